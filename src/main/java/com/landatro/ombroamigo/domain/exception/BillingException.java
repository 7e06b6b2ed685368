/*
 * Checked exception carrying an integer code, with its message formatted as "Code <code>:
 * <debug>".
 */
package com.landatro.ombroamigo.domain.exception;

public final class BillingException extends Exception {
  private final int code;

  public BillingException(int code, String debug) {
    super("Code " + code + ": " + debug);
    this.code = code;
  }
}
