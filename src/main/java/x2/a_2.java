package x2;

import E2.F;
import E2.o0;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import s2.n_2;

import t2.e_2;

public abstract class a_2 {
   public static final int a;

   static {
      a = 0;
      A2.c_2[] factories = new A2.c_2[]{new A2.c_2(s2.c_2.class, 11)};
      HashMap map = new HashMap();
      A2.c_2 factory = factories[0];
      // A second factory for the same primitive class would throw here; with a single factory the
      // check cannot fire.
      boolean duplicate = map.containsKey(factory.a);
      Class primitiveClass = factory.a;
      if (duplicate) {
         throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive " + primitiveClass.getCanonicalName());
      }

      map.put(primitiveClass, factory);
      Class firstPrimitiveClass = factories[0].a;
      Collections.unmodifiableMap(map);
      int configNameField = o0.CONFIG_NAME_FIELD_NUMBER;

      try {
         n_2.h(c_2.b);
         // Registration is skipped when this flag is set.
         if (!w2.a_2.b.get()) {
            A2.c_2[] keyFactories = new A2.c_2[]{new A2.c_2(s2.c_2.class, 11)};
            n_2.f(new e_2(F.class, keyFactories, 8), true);
         }
      } catch (GeneralSecurityException e) {
         // A security failure during static setup becomes ExceptionInInitializerError, and later
         // uses of the class fail.
         throw new ExceptionInInitializerError(e);
      }
   }
}
