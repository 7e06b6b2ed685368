/*
 * Checked exception that keeps a status code next to the wrapped cause. Callers branch on the
 * ClientError or ServerError subtype and read getCode.
 */
package com.landatro.ombroamigo.domain.exception;

public abstract class RestException extends Exception {
  private final int code;

  /**
   * Private, so only the two nested classes can subclass it.
   */
  private RestException(int code, Throwable cause) {
    super(cause);
    this.code = code;
  }

  public final int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "RestException - code: " + code;
  }

  public static final class ClientError extends RestException {
    public ClientError(int code, Throwable cause) {
      super(code, cause);
    }
  }

  public static final class ServerError extends RestException {
    public ServerError(int code, Throwable cause) {
      super(code, cause);
    }
  }
}
