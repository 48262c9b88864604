package x3;

import j3.x_2;
import j3.y_2;
import j3.z_2;

public final class a_2 extends x_2 {
   public final z_2 a;

   public a_2(z_2 source) {
      this.a = source;
   }

   /**
    * Subscribing forwards the observer straight to the wrapped source.
    */
   public final void c(y_2 observer) {
      ((x_2)this.a).b(observer);
   }
}
