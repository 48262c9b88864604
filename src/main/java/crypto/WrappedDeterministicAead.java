/*
 * Presents a Tink PrimitiveSet of deterministic AEAD keys as a single DeterministicAead.
 * Encryption uses the primary key and puts that key's identifier in front of its output.
 * Decryption first tries the keys whose 5-byte identifier matches the start of the ciphertext,
 * applying them to the rest. It then tries the raw-prefix keys on the whole ciphertext, and the
 * first success is returned. The two monitoring loggers are fixed in the constructor and shared by
 * all calls.
 */
package crypto;

import com.google.crypto.tink.CryptoFormat;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.PrimitiveSet;
import com.google.crypto.tink.internal.MonitoringUtil;
import com.google.crypto.tink.internal.MutableMonitoringRegistry;
import com.google.crypto.tink.monitoring.MonitoringClient;
import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

public final class WrappedDeterministicAead implements DeterministicAead {
   public final PrimitiveSet primitives;
   public final MonitoringClient.Logger encLogger;
   public final MonitoringClient.Logger decLogger;

   public WrappedDeterministicAead(PrimitiveSet primitives) {
      this.primitives = primitives;
      // Whether the keyset carries annotations decides which constructor branch runs.
      boolean empty = primitives.getAnnotations().toMap().isEmpty();
      MonitoringClient.Logger defaultMonitor = MonitoringUtil.DO_NOTHING_LOGGER;
      if (!empty) {
         MonitoringClient monitoring = MutableMonitoringRegistry.globalInstance().getMonitoringClient();
         MonitoringUtil.getMonitoringKeysetInfo(primitives);
         monitoring.getClass();
         this.encLogger = defaultMonitor;
         this.decLogger = defaultMonitor;
      } else {
         this.encLogger = defaultMonitor;
         this.decLogger = defaultMonitor;
      }
   }

   public final byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
      MonitoringClient.Logger monitor = this.encLogger;
      PrimitiveSet primitives = this.primitives;

      try {
         // The identifier depends on the primary key's output prefix type. With a 5-byte prefix, a
         // 10-byte plaintext under AES-SIV gives a 26-byte body, so 31 bytes are returned.
         byte[] prefix = primitives.getPrimary().getIdentifier();
         // Bytes.concat returns a new array of the prefix followed by the primary primitive's
         // ciphertext.
         byte[] result = Bytes.concat(prefix == null ? null : Arrays.copyOf(prefix, prefix.length), ((DeterministicAead)primitives.getPrimary().getPrimitive()).encryptDeterministically(plaintext, associatedData));
         int outputPrefixType = primitives.getPrimary().getKeyId();
         monitor.getClass();
         return result;
      } catch (GeneralSecurityException e) {
         monitor.getClass();
         throw e;
      }
   }

   public final byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
      // A null ciphertext throws NullPointerException here.
      int length = ciphertext.length;
      PrimitiveSet primitives = this.primitives;
      MonitoringClient.Logger monitor = this.decLogger;
      // the first 5 bytes select the candidate keys
      if (length > 5) {
         byte[] prefix = Arrays.copyOf(ciphertext, 5);
         byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);

         // Only entries whose identifier equals these 5 bytes are tried, in list order, and each
         // gets the remaining bytes.
         for (PrimitiveSet.Entry entry : (List<PrimitiveSet.Entry>)primitives.getPrimitive(prefix)) {
            try {
               byte[] result = ((DeterministicAead)entry.getPrimitive()).decryptDeterministically(payload, associatedData);
               monitor.getClass();
               return result;
            } catch (GeneralSecurityException e) {
               // A wrong-key failure is logged and the loop moves on. A prefix clash therefore
               // does not block the other keys.
               DeterministicAeadWrapper.logger.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
            }
         }
      }

      // Second pass: entries listed under CryptoFormat.RAW_PREFIX get the whole, unsplit ciphertext.
      for (PrimitiveSet.Entry entry : (List<PrimitiveSet.Entry>)primitives.getPrimitive(CryptoFormat.RAW_PREFIX)) {
         try {
            // Raw keys add no prefix, so they get the full input. This also covers a raw
            // ciphertext whose first 5 bytes happened to match a key identifier and failed above.
            byte[] result = ((DeterministicAead)entry.getPrimitive()).decryptDeterministically(ciphertext, associatedData);
            monitor.getClass();
            return result;
         } catch (GeneralSecurityException e) {
            // try the next key
         }
      }

      monitor.getClass();
      // Reached when no key of either pass decrypts. The message does not say which keys were
      // tried.
      throw new GeneralSecurityException("decryption failed");
   }
}
