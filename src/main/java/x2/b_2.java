package x2;

import I0.G_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import s2.k_2;

import z2.f_2;
import z2.g;
import z2.h_2;
import z2.q_2;

/**
 * Encrypts with the primary entry of the primitive set and decrypts by trying matching entries in
 * turn.
 */
public final class b_2 implements s2.c_2 {
   public final A2.a_2 a;
   public final f_2 b;
   public final f_2 c;

   public b_2(A2.a_2 primitives) {
      this.a = primitives;
      // Both branches assign the same monitor; the non-empty branch only adds the lookups.
      boolean empty = ((C2.a_2)primitives.e).a.isEmpty();
      f_2 defaultMonitor = q_2.a;
      if (!empty) {
         g registered = (g)h_2.b.a.get();
         g monitoring = registered == null ? h_2.c : registered;
         q_2.a(primitives);
         monitoring.getClass();
         this.b = defaultMonitor;
         this.c = defaultMonitor;
      } else {
         this.b = defaultMonitor;
         this.c = defaultMonitor;
      }
   }

   public final byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
      f_2 monitor = this.b;
      A2.a_2 primitives = this.a;

      try {
         byte[] prefix = ((k_2)primitives.g_2).c;
         // The primary prefix is copied before joining, so callers never share the stored array.
         byte[] result = G_2.k(prefix == null ? null : Arrays.copyOf(prefix, prefix.length), ((s2.c_2)((k_2)primitives.g_2).b).a(plaintext, associatedData));
         int outputPrefixType = ((k_2)primitives.g_2).f;
         monitor.getClass();
         return result;
      } catch (GeneralSecurityException e) {
         monitor.getClass();
         throw e;
      }
   }

   public final byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
      int length = ciphertext.length;
      A2.a_2 primitives = this.a;
      f_2 monitor = this.c;
      // the first 5 bytes select the candidate keys
      if (length > 5) {
         byte[] prefix = Arrays.copyOf(ciphertext, 5);
         byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);

         // Entries matching the prefix decrypt only the bytes after index 5; each failure is
         // logged and the next entry tried.
         for (k_2 entry : (List<k_2>)primitives.v(prefix)) {
            try {
               byte[] result = ((s2.c_2)entry.b).b(payload, associatedData);
               monitor.getClass();
               return result;
            } catch (GeneralSecurityException e) {
               c_2.a.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
            }
         }
      }

      // Second pass: entries listed under s2.b_2.a get the whole, unsplit ciphertext.
      for (k_2 entry : (List<k_2>)primitives.v(s2.b_2.a)) {
         try {
            byte[] result = ((s2.c_2)entry.b).b(ciphertext, associatedData);
            monitor.getClass();
            return result;
         } catch (GeneralSecurityException e) {
            // try the next key
         }
      }

      monitor.getClass();
      // Reached only when no entry in either pass decrypted.
      throw new GeneralSecurityException("decryption failed");
   }
}
