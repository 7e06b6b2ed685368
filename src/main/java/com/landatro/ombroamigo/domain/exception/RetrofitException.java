/*
 * Unchecked exception pairing a message with a status code and a response body string, both
 * exposed through getters.
 */
package com.landatro.ombroamigo.domain.exception;

public final class RetrofitException extends RuntimeException {
  private final int code;
  private final String body;

  public RetrofitException(String message, int code, String body) {
    super(message);
    this.code = code;
    this.body = body;
  }

  public final int getCode() {
    return code;
  }

  public final String getBody() {
    return body;
  }
}
