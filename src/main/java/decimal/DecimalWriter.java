/*
 * Formats float and double values as shortest decimal text into a byte buffer, next to a set of
 * big-endian byte writers. shortestFloat and shortestDouble scale the value and its two rounding
 * bounds by a table factor and pick the fewest digits that stay inside the bounds. They pass those
 * digits to writeFloatDigits or writeDoubleDigits, which lay out plain or E-notation text through
 * writeDigit, writeByte and writeEightDigits and then trim trailing zeros. pos follows two
 * conventions: the digit writers pre-increment it, so it marks the last byte written, while the
 * multi-byte writers store at pos and leave it on the next free slot.
 */
package decimal;

public final class DecimalWriter {
   /**
    * grow replaces this array with a larger one, so a reference read before a write may no longer
    * be the live buffer.
    */
   public byte[] buffer;
   /**
    * Fixed at construction; the byte/mode constructor uses it to choose the buffer size.
    */
   public final int mode;
   /**
    * Starts at 0 unless given, so with writeByte and writeDigit the first byte lands at index 1.
    */
   public int pos;

   public DecimalWriter(byte[] buffer, int pos, int mode) {
      this.mode = mode;
      this.pos = pos;
      this.buffer = buffer;
   }

   /**
    * Mode is 4 and pos stays 0, so the multi-byte writers fill from index 0.
    */
   public DecimalWriter(int capacity) {
      this.mode = 4;
      this.buffer = new byte[capacity];
   }

   /**
    * Mode 1 gets a 15-byte buffer and any other mode gets 24; writeByte and writeDigit never grow
    * it, so a formatted number must fit.
    */
   public DecimalWriter(byte marker, int mode) {
      this.mode = mode;
      switch(mode) {
      case 1:
         this.buffer = new byte[15];
         break;
      default:
         this.buffer = new byte[24];
      }

   }

   // High part of the product with the discarded low bits folded in as a sticky bit.
   public static int mulRoundHigh(long factor, long value) {
      long high = DecimalMath.multiplyHigh(factor, value);
      // (low32 + 0xFFFFFFFF) >>> 32 is 1 only when the low 32 bits are non-zero: for 0 the sum
      // stays 0xFFFFFFFF and shifts to 0, for 1 it reaches 2^32 and shifts to 1. OR-ing that into
      // high >>> 31 keeps any lost bits visible in bit 0.
      return (int)((high & 4294967295L) + 4294967295L >>> 32 | high >>> 31);
   }

   // High part of a 128-bit factor times value, with a sticky bit for the remainder.
   public static long mulHighBit(long factorHigh, long factorLow, long value) {
      long lowProduct = DecimalMath.multiplyHigh(factorLow, value);
      long highProduct = DecimalMath.multiplyHigh(factorHigh, value);
      // middle adds the low word of factorHigh*value, halved for headroom, to the high word of
      // factorLow*value.
      long middle = (factorHigh * value >>> 1) + lowProduct;
      // Bit 63 of middle is the carry into highProduct; adding Long.MAX_VALUE to middle's low 63
      // bits sets bit 63 only when those bits are non-zero, which supplies the sticky bit.
      return (middle >>> 63) + highProduct | (Long.MAX_VALUE & middle) + Long.MAX_VALUE >>> 63;
   }

   /**
    * No capacity check. pos is advanced before the store, so it ends on the byte just written.
    */
   public void writeByte(int value) {
      switch(this.mode) {
      case 0:
         this.buffer[++this.pos] = (byte)value;
         break;
      default:
         this.buffer[++this.pos] = (byte)value;
      }

   }

   /**
    * Always emits exactly eight digits, leading zeros included. value becomes a fraction held in
    * the low 28 bits; each pass multiplies by ten, takes the bits above bit 28 as the next digit
    * and masks off the remainder.
    */
   public void writeEightDigits(int value) {
      long product;
      int scaled;
      int index;
      int step;
      switch(this.mode) {
      case 0:
         product = DecimalMath.multiplyHigh((long)(value + 1) << 28, 193428131138340668L);
         scaled = (int)(product >>> 20) - 1;

         for(index = 0; index < 8; ++index) {
            step = scaled * 10;
            this.writeDigit(step >>> 28);
            scaled = step & 268435455;
         }

         return;
      default:
         product = DecimalMath.multiplyHigh((long)(value + 1) << 28, 193428131138340668L);
         scaled = (int)(product >>> 20) - 1;

         for(index = 0; index < 8; ++index) {
            step = scaled * 10;
            this.writeDigit(step >>> 28);
            scaled = step & 268435455;
         }

      }
   }

   /**
    * Adds 48 to get the ASCII digit; like writeByte it pre-increments pos and does not grow the
    * buffer.
    */
   public void writeDigit(int digit) {
      switch(this.mode) {
      case 0:
         this.buffer[++this.pos] = (byte)(digit + 48);
         break;
      default:
         this.buffer[++this.pos] = (byte)(digit + 48);
      }

   }

   /**
    * The new size is the larger of double the old length and pos + extra. Only the first pos bytes
    * are copied, so callers grow before storing at pos.
    */
   public void grow(int extra) {
      byte[] grown = new byte[Math.max(this.buffer.length * 2, this.pos + extra)];
      System.arraycopy(this.buffer, 0, grown, 0, this.pos);
      this.buffer = grown;
   }

   /**
    * Appends the eight low digits of a double only when they are non-zero, then trims. Example:
    * text ending '2.00000000' is scanned back to '.', and the step forward keeps '2.0'.
    */
   public void writeExponentTrimmed(int lowDigits) {
      if (lowDigits != 0) {
         this.writeEightDigits(lowDigits);
      }

      while(this.buffer[this.pos] == 48) {
         --this.pos;
      }

      // Keeps one zero after the point, so a whole number never ends in a bare '.'.
      if (this.buffer[this.pos] == 46) {
         ++this.pos;
      }

   }

   public void writeTwoBytes(int first, int second) {
      int start = this.pos;
      if (start + 2 > this.buffer.length) {
         this.grow(2);
      }

      this.buffer[start] = (byte)first;
      this.buffer[start + 1] = (byte)second;
      this.pos = start + 2;
   }

   public void writeThreeBytes(int first, int value) {
      int start = this.pos;
      if (start + 3 > this.buffer.length) {
         this.grow(3);
      }

      // target is read after grow, so it refers to the array that is live after any replacement.
      byte[] target = this.buffer;
      int next = start + 1;
      target[start] = (byte)first;
      target[next] = (byte)(value >>> 8);
      this.buffer[++next] = (byte)value;
      this.pos = start + 3;
   }

   public void writeFiveBytes(int first, int value1, int value2) {
      int start = this.pos;
      if (start + 5 > this.buffer.length) {
         this.grow(5);
      }

      this.buffer[start] = (byte)first;
      this.buffer[start + 1] = (byte)(value1 >>> 8);
      this.buffer[start + 2] = (byte)value1;
      this.buffer[start + 3] = (byte)(value2 >>> 8);
      this.buffer[start + 4] = (byte)value2;
      this.pos = start + 5;
   }

   public void writeSingleByte(int value) {
      int start = this.pos;
      if (start + 1 > this.buffer.length) {
         this.grow(1);
      }

      this.buffer[start] = (byte)value;
      this.pos = start + 1;
   }

   /**
    * A null source still advances pos by length and leaves whatever bytes that range already
    * holds.
    */
   public void writeBytes(int length, byte[] source) {
      if (this.pos + length > this.buffer.length) {
         this.grow(length);
      }

      if (source != null) {
         System.arraycopy(source, 0, this.buffer, this.pos, length);
      }

      this.pos += length;
   }

   public void writeFourBytes(int value) {
      int start = this.pos;
      if (start + 4 > this.buffer.length) {
         this.grow(4);
      }

      // Big-endian: the most significant byte comes first.
      this.buffer[start] = (byte)(value >>> 24);
      this.buffer[start + 1] = (byte)(value >>> 16);
      this.buffer[start + 2] = (byte)(value >>> 8);
      this.buffer[start + 3] = (byte)value;
      this.pos = start + 4;
   }

   public void writeTwoByteInt(int value) {
      int start = this.pos;
      if (start + 2 > this.buffer.length) {
         this.grow(2);
      }

      this.buffer[start] = (byte)(value >>> 8);
      this.buffer[start + 1] = (byte)value;
      this.pos = start + 2;
   }

   /**
    * The scan stops at the latest at the '.' that every formatting path writes before calling
    * this.
    */
   public void trimTrailingZeros() {
      while(this.buffer[this.pos] == 48) {
         --this.pos;
      }

      if (this.buffer[this.pos] == 46) {
         ++this.pos;
      }

   }

   /**
    * pointPos counts the digits before the decimal point. Values 1 to 7 print plainly, -2 to 0
    * print as '0.' plus leading zeros, and any other value prints one digit, a fraction and an E
    * exponent.
    */
   public void writeFloatDigits(int significand, int exponent) {
      // Estimates the digit count from the bit length; the check below raises it by one when the
      // estimate is short.
      int length = (int)((32 - Integer.numberOfLeadingZeros(significand)) * 661971961083L >> 41);
      long value = significand;
      long[] pow10 = DecimalMath.POW10;
      if (value >= pow10[length]) {
         ++length;
      }

      // Pads the significand to nine digits. head is the first digit, and tail is normalized minus
      // head times 100000000, the eight digits after it.
      int normalized = (int)(value * pow10[9 - length]);
      int pointPos = exponent + length;
      int head = (int)(normalized * 1441151881L >>> 57);
      int tail = normalized - 100000000 * head;
      if (pointPos > 0 && pointPos <= 7) {
         this.writeDigit(head);
         int scaled = (int)(DecimalMath.multiplyHigh((long)(tail + 1) << 28, 193428131138340668L) >>> 20) - 1;

         int step;
         int index;
         // Both loops share one running fraction: digits before the point first, then the rest up
         // to eight after it.
         for(index = 1; index < pointPos; ++index) {
            step = scaled * 10;
            this.writeDigit(step >>> 28);
            scaled = step & 268435455;
         }

         this.writeByte(46);

         for(; index <= 8; ++index) {
            step = scaled * 10;
            this.writeDigit(step >>> 28);
            scaled = step & 268435455;
         }

         this.trimTrailingZeros();
      } else if (-3 < pointPos && pointPos <= 0) {
         this.writeDigit(0);
         this.writeByte(46);

         // Example: pointPos -2 writes '0.00' before head, so the first significant digit is third
         // after the point.
         while(pointPos < 0) {
            this.writeDigit(0);
            ++pointPos;
         }

         this.writeDigit(head);
         this.writeEightDigits(tail);
         this.trimTrailingZeros();
      } else {
         this.writeDigit(head);
         this.writeByte(46);
         this.writeEightDigits(tail);
         this.trimTrailingZeros();
         int exp = pointPos - 1;
         this.writeByte(69);
         if (exp < 0) {
            this.writeByte(45);
            exp = -exp;
         }

         // Example: exp 38 gives 38 * 103 = 3914, shifted right by 10 to 3, then 38 - 30 = 8,
         // writing '38'.
         if (exp < 10) {
            this.writeDigit(exp);
         } else {
            int tens = exp * 103 >>> 10;
            this.writeDigit(tens);
            this.writeDigit(exp - tens * 10);
         }

      }
   }

   public void writeDoubleDigits(int exponent, long significand) {
      int length = (int)((64 - Long.numberOfLeadingZeros(significand)) * 661971961083L >> 41);
      long[] pow10 = DecimalMath.POW10;
      if (significand >= pow10[length]) {
         ++length;
      }

      // Pads to seventeen digits. The code below splits them into head, eight middle digits and
      // eight lowDigits, and the low digits are appended only when non-zero.
      long normalized = significand * pow10[17 - length];
      int pointPos = exponent + length;
      long upper = DecimalMath.multiplyHigh(normalized, 193428131138340668L) >>> 20;
      int lowDigits = (int)(normalized - 100000000L * upper);
      int head = (int)(1441151881L * upper >>> 57);
      int middle = (int)(upper - 100000000 * head);
      if (pointPos > 0 && pointPos <= 7) {
         this.writeDigit(head);
         int scaled = (int)(DecimalMath.multiplyHigh((long)(middle + 1) << 28, 193428131138340668L) >>> 20) - 1;

         int step;
         int index;
         for(index = 1; index < pointPos; ++index) {
            step = scaled * 10;
            this.writeDigit(step >>> 28);
            scaled = step & 268435455;
         }

         this.writeByte(46);

         for(; index <= 8; ++index) {
            step = scaled * 10;
            this.writeDigit(step >>> 28);
            scaled = step & 268435455;
         }

         this.writeExponentTrimmed(lowDigits);
      } else if (-3 < pointPos && pointPos <= 0) {
         this.writeDigit(0);
         this.writeByte(46);

         while(pointPos < 0) {
            this.writeDigit(0);
            ++pointPos;
         }

         this.writeDigit(head);
         this.writeEightDigits(middle);
         this.writeExponentTrimmed(lowDigits);
      } else {
         this.writeDigit(head);
         this.writeByte(46);
         this.writeEightDigits(middle);
         this.writeExponentTrimmed(lowDigits);
         int exp = pointPos - 1;
         this.writeByte(69);
         if (exp < 0) {
            this.writeByte(45);
            exp = -exp;
         }

         if (exp < 10) {
            this.writeDigit(exp);
         } else {
            if (exp >= 100) {
               // Example: exp 308 gives 308 * 1311 = 403788, shifted right by 17 to 3. exp becomes
               // 8, whose tens digit 8 * 103 >>> 10 is 0, so the output is '308'.
               int hundreds = exp * 1311 >>> 17;
               this.writeDigit(hundreds);
               exp -= hundreds * 100;
            }

            int tens = exp * 103 >>> 10;
            this.writeDigit(tens);
            this.writeDigit(exp - tens * 10);
         }

      }
   }

   // Picks the shortest decimal digits inside the rounding interval of a float.
   public void shortestFloat(int exponent, int significand, int exponentShift) {
      // odd makes the bound tests exclusive for odd significands and inclusive for even ones,
      // because one is added to the low side and to the candidate side.
      int odd = significand & 1;
      // Scaling by four makes room for bounds half a unit away: upper is +2, lower is -2, or -1 in
      // the uneven case.
      long scaled = significand << 2;
      long upperBound = scaled + 2L;
      int k;
      long lowerBound;
      // The non-short-circuit | evaluates both sides. The else branch runs only when the
      // significand equals that constant and the exponent is not the listed minimum, and there the
      // gap below is half the gap above.
      if (significand != 8388608 | exponent == -149) {
         k = (int)(exponent * 661971961083L >> 41);
         lowerBound = scaled - 2L;
      } else {
         lowerBound = scaled - 1L;
         k = (int)(exponent * 661971961083L + -274743187321L >> 41);
      }

      int shift = (int)(-k * 913124641741L >> 38) + exponent + 33;
      // Only the first word of the table pair is used, plus one. k is the decimal exponent passed
      // on for writing.
      long factor = DecimalMath.SPLIT_POW5[k + 324 << 1] + 1L;
      int mid = mulRoundHigh(factor, scaled << shift);
      int low = mulRoundHigh(factor, lowerBound << shift);
      int high = mulRoundHigh(factor, upperBound << shift);
      int digits = mid >> 2;
      // First tries dropping a digit. Example: digits 123 gives 123 * 1717986919 >>> 34 = 12, so
      // down is 120 and up is 130; if exactly one of them lies inside the bounds, that one is
      // written.
      if (digits >= 100) {
         int down = (int)(digits * 1717986919L >>> 34) * 10;
         int up = down + 10;
         boolean downInside = low + odd <= down << 2;
         if (downInside != ((up << 2) + odd <= high)) {
            this.writeFloatDigits(downInside ? down : up, k);
            return;
         }
      }

      int next = digits + 1;
      boolean digitsInside = low + odd <= digits << 2;
      // If exactly one of digits and digits+1 fits inside the bounds, that one is written.
      if (digitsInside != ((next << 2) + odd <= high)) {
         this.writeFloatDigits(digitsInside ? digits : next, k + exponentShift);
         return;
      }

      // Otherwise the value is rounded to nearest. diff compares mid with the scaled midpoint
      // 4*digits+2: a positive diff picks next, and a tie picks whichever of the two is even.
      int diff = mid - (digits + next << 1);
      this.writeFloatDigits(diff >= 0 && (diff != 0 || (digits & 1) != 0) ? next : digits, k + exponentShift);
   }

   // Picks the shortest decimal digits inside the rounding interval of a double.
   public void shortestDouble(long significand, int exponent, int exponentShift) {
      // Same selection as shortestFloat, with two-word factors and long arithmetic.
      int odd = (int)significand & 1;
      long scaled = significand << 2;
      long upperBound = scaled + 2L;
      long lowerBound;
      long kScaled;
      if (significand != 4503599627370496L | exponent == -1074) {
         lowerBound = scaled - 2L;
         kScaled = exponent * 661971961083L;
      } else {
         lowerBound = scaled - 1L;
         kScaled = exponent * 661971961083L + -274743187321L;
      }

      int k = (int)(kScaled >> 41);
      int shift = (int)(-k * 913124641741L >> 38) + exponent + 2;
      long[] pow5 = DecimalMath.SPLIT_POW5;
      // index is even, so index | 1 is the next entry; the pair supplies the high and low words of
      // one factor.
      int index = k + 324 << 1;
      long factorHigh = pow5[index];
      long factorLow = pow5[index | 1];
      long mid = mulHighBit(factorHigh, factorLow, scaled << shift);
      long low = mulHighBit(factorHigh, factorLow, lowerBound << shift);
      long high = mulHighBit(factorHigh, factorLow, upperBound << shift);
      long digits = mid >> 2;
      if (digits >= 100L) {
         // down is digits with its last digit set to zero, so up is the next multiple of ten.
         long down = DecimalMath.multiplyHigh(digits, 1844674407370955168L) * 10L;
         long up = down + 10L;
         long oddBit = odd;
         boolean downInside = low + oddBit <= down << 2;
         if (downInside != ((up << 2) + oddBit <= high)) {
            this.writeDoubleDigits(k, downInside ? down : up);
            return;
         }
      }

      long next = digits + 1L;
      long oddBit = odd;
      boolean digitsInside = low + oddBit <= digits << 2;
      if (digitsInside != ((next << 2) + oddBit <= high)) {
         this.writeDoubleDigits(k + exponentShift, digitsInside ? digits : next);
         return;
      }

      long diff = mid - (digits + next << 1);
      this.writeDoubleDigits(k + exponentShift, diff >= 0L && (diff != 0L || (digits & 1L) != 0L) ? next : digits);
   }
}
