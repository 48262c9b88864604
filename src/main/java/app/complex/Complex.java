/*
 * Mutable pair of doubles holding the real and imaginary parts of one complex value.
 */
package app.complex;

public final class Complex 
{
  public double real;
  public double imag;
}
