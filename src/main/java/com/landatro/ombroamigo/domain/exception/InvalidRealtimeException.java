/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package com.landatro.ombroamigo.domain.exception;

public final class InvalidRealtimeException extends Exception {
  public InvalidRealtimeException(String message) {
    super(message);
  }
}
