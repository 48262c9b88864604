package decimal;

import java.math.BigInteger;

/**
 * Arithmetic tables for DecimalWriter's shortest-decimal conversion.
 */
public final class DecimalMath {
   // 10^0 .. 10^18
   public static final long[] POW10 = new long[19];

   /*
    * For k from -324 to 292, 10^-k = beta * 2^r with 2^125 <= beta < 2^126; g = floor(beta) + 1,
    * stored at (k + 324) << 1 as its high 63 bits followed by its low 63 bits.
    */
   public static final long[] SPLIT_POW5 = new long[(292 + 324 + 1) << 1];

   static {
      // The loop stops at 10^18, the last power that fits a long; the product after the final
      // store overflows but is never read.
      long p = 1L;
      for (int i = 0; i < POW10.length; i++) {
         POW10[i] = p;
         p *= 10L;
      }
      // Mask for the low 63 bits of g.
      BigInteger low63 = BigInteger.ONE.shiftLeft(63).subtract(BigInteger.ONE);
      for (int k = -324; k <= 292; k++) {
         BigInteger beta;
         if (k <= 0) {
            BigInteger n = BigInteger.TEN.pow(-k);
            // r brings 10^-k to exactly 126 bits, e.g. k = 0 gives n = 1, r = -125, beta = 2^125.
            int r = n.bitLength() - 126;
            beta = r >= 0 ? n.shiftRight(r) : n.shiftLeft(-r);
         } else {
            BigInteger d = BigInteger.TEN.pow(k);
            // The first shift only estimates the quotient's width; the two loops move s until beta
            // has exactly 126 bits.
            int s = 125 + d.bitLength();
            beta = BigInteger.ONE.shiftLeft(s).divide(d);
            while (beta.bitLength() > 126) {
               s--;
               beta = BigInteger.ONE.shiftLeft(s).divide(d);
            }
            while (beta.bitLength() < 126) {
               s++;
               beta = BigInteger.ONE.shiftLeft(s).divide(d);
            }
         }
         // Adding one puts g above the exact beta.
         BigInteger g = beta.add(BigInteger.ONE);
         SPLIT_POW5[k + 324 << 1] = g.shiftRight(63).longValue();
         SPLIT_POW5[k + 324 << 1 | 1] = g.and(low63).longValue();
      }
   }

   private DecimalMath() {
   }

   // The high 64 bits of the signed 128-bit product x * y.
   public static long multiplyHigh(long x, long y) {
      // x and y split into signed high and unsigned low 32-bit halves, e.g. x = y = 2^32 gives x1
      // = y1 = 1, low halves 0, result 1.
      long x1 = x >> 32;
      long x2 = x & 4294967295L;
      long y1 = y >> 32;
      long y2 = y & 4294967295L;
      long z2 = x2 * y2;
      long t = x1 * y2 + (z2 >>> 32);
      long z1 = (t & 4294967295L) + x2 * y1;
      return x1 * y1 + (t >> 32) + (z1 >> 32);
   }
}
