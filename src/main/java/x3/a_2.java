package x3;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;

public final class a_2 extends Observable {
   public final ObservableSource a;

   public a_2(ObservableSource source) {
      this.a = source;
   }

   /**
    * Subscribing forwards the observer straight to the wrapped source.
    */
   protected final void subscribeActual(Observer observer) {
      this.a.subscribe(observer);
   }
}
