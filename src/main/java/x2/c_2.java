package x2;

import java.util.logging.Logger;

import s2.m_2;

/**
 * Wraps a primitive set in a b_2; both the input and the output class are s2.c_2.
 */
public final class c_2 implements m_2 {
   public static final Logger a = Logger.getLogger(c_2.class.getName());
   public static final c_2 b = new c_2();

   public final Class a() {
      return s2.c_2.class;
   }

   public final Object b(A2.a_2 primitives) {
      return new b_2(primitives);
   }

   public final Class c() {
      return s2.c_2.class;
   }
}
