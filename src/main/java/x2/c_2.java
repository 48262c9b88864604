package x2;

import java.util.logging.Logger;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.PrimitiveSet;
import com.google.crypto.tink.PrimitiveWrapper;

/**
 * Wraps a primitive set in a b_2; both the input and the output class are DeterministicAead.
 */
public final class c_2 implements PrimitiveWrapper {
   public static final Logger a = Logger.getLogger(c_2.class.getName());
   public static final c_2 b = new c_2();

   public final Class getPrimitiveClass() {
      return DeterministicAead.class;
   }

   public final Object wrap(PrimitiveSet primitives) {
      return new b_2(primitives);
   }

   public final Class getInputPrimitiveClass() {
      return DeterministicAead.class;
   }
}
