/*
 * Wraps an ObservableSource as an Observable by passing each subscribing observer straight to the
 * source, with no added checks or wrapping.
 */
package observables;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;

public final class ObservableFromUnsafeSource extends Observable {
   public final ObservableSource source;

   public ObservableFromUnsafeSource(ObservableSource source) {
      this.source = source;
   }

   protected final void subscribeActual(Observer observer) {
      this.source.subscribe(observer);
   }
}
