/*
 * Registers deterministic AEAD support with Tink's Registry once, when the class is loaded. The
 * primitive wrapper is registered first. The AES-SIV key manager is registered next, unless Tink
 * is in FIPS-only mode. A GeneralSecurityException from either step becomes an
 * ExceptionInInitializerError, so loading the class fails.
 */
package crypto;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.Registry;
import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.daead.AesSivKeyManager;
import com.google.crypto.tink.proto.RegistryConfig;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class DeterministicAeadConfig {
   public static final int a;

   static {
      a = 0;
      Class[] factories = new Class[]{DeterministicAead.class};
      HashMap map = new HashMap();
      Class factory = factories[0];
      boolean duplicate = map.containsKey(factory);
      Class primitiveClass = factory;
      if (duplicate) {
         throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive " + primitiveClass.getCanonicalName());
      }

      map.put(primitiveClass, factory);
      Class firstPrimitiveClass = factories[0];
      Collections.unmodifiableMap(map);
      int configNameField = RegistryConfig.CONFIG_NAME_FIELD_NUMBER;

      try {
         Registry.registerPrimitiveWrapper(DeterministicAeadWrapper.WRAPPER);
         // In FIPS-only mode the key manager is skipped, and only the wrapper is registered.
         if (!TinkFipsUtil.useOnlyFips()) {
            // The true argument lets new keys of this type be generated through the registry.
            AesSivKeyManager.register(true);
         }
      } catch (GeneralSecurityException e) {
         // A static initializer cannot throw a checked exception. After this error, later uses of
         // the class fail with NoClassDefFoundError.
         throw new ExceptionInInitializerError(e);
      }
   }
}
