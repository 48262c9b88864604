package crypto;

import java.util.logging.Logger;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.PrimitiveSet;
import com.google.crypto.tink.PrimitiveWrapper;

/**
 * Wraps a primitive set in a WrappedDeterministicAead; both the input and the output class are
 * DeterministicAead.
 */
public final class DeterministicAeadWrapper implements PrimitiveWrapper {
   public static final Logger logger = Logger.getLogger(DeterministicAeadWrapper.class.getName());
   public static final DeterministicAeadWrapper WRAPPER = new DeterministicAeadWrapper();

   public final Class getPrimitiveClass() {
      return DeterministicAead.class;
   }

   public final Object wrap(PrimitiveSet primitives) {
      return new WrappedDeterministicAead(primitives);
   }

   public final Class getInputPrimitiveClass() {
      return DeterministicAead.class;
   }
}
