/*
 * A checked exception that carries the HTTP status code and response body of a failed call, and
 * puts both into its message and its string form.
 */
package com.lannofen.common.tool.http;

public class CommunicatorException extends Exception {
  private static final long serialVersionUID = 1L;

  private int httpCode;
  private String response;

  public CommunicatorException(int httpCode, String response) {
    this.httpCode = httpCode;
    this.response = response;
  }

  public CommunicatorException(Throwable cause, int httpCode, String response) {
    super(cause);
    this.httpCode = httpCode;
    this.response = response;
  }

  public CommunicatorException(String message, Throwable cause, int httpCode, String response) {
    super(message, cause);
    this.httpCode = httpCode;
    this.response = response;
  }

  public int getHttpCode() {
    return httpCode;
  }

  public String getResponse() {
    return response;
  }

  /**
   * Built only from httpCode and response, so the text given to the four-argument constructor is
   * not in the result. A null response prints as "null".
   */
  @Override
  public String getMessage() {
    StringBuilder sb = new StringBuilder("erreur Http: ");
    sb.append(httpCode).append('\n');
    sb.append("Response: ").append(response);
    return sb.toString();
  }

  /**
   * Example: code 500, response "boom", cause IOException("x") gives "erreur Http: 500\nResponse:
   * boom\njava.io.IOException: x", followed by one "\n\tat ..." line per frame of the cause's
   * stack.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("erreur Http: ");
    sb.append(httpCode).append('\n');
    sb.append("Response: ").append(response);
    Throwable e = getCause();
    if (e != null) {
      String s = e.getClass().getName();
      String message = e.getLocalizedMessage();
      sb.append('\n').append((message != null) ? (s + ": " + message) : s);
    }
    else {
      // With no cause, the frames printed are this exception's own.
      e = this;
    }
    StackTraceElement[] st = e.getStackTrace();
    for (int i = 0; i < st.length; i++) {
      sb.append("\n\tat ").append(st[i].toString());
    }
    return sb.toString();
  }
}
