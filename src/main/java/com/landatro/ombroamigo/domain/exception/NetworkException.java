/*
 * Closed hierarchy of checked network failures. The private constructor lets only the nested
 * ConnectionException and TimeoutException extend it, and each wraps an underlying cause.
 */
package com.landatro.ombroamigo.domain.exception;

public abstract class NetworkException extends Exception {

  private NetworkException(Throwable cause) {
    super(cause);
  }

  public static final class ConnectionException extends NetworkException {
    public ConnectionException(Throwable cause) {
      super(cause);
    }
  }

  public static final class TimeoutException extends NetworkException {
    public TimeoutException(Throwable cause) {
      super(cause);
    }
  }
}
