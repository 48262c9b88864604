/*
 * A checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.quadalor.BandManager;

public class GBException extends Exception {

  public GBException() {

  }
}
