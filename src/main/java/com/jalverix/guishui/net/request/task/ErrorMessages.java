/*
 * Maps a request failure to a short user-facing message by testing the exception type in a fixed
 * order.
 */
package com.jalverix.guishui.net.request.task;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

public class ErrorMessages {

  public static boolean isConnectException(Exception error) {
    return error instanceof ConnectException;
  }

  public static boolean isSocketTimeout(Exception error) {
    return error instanceof SocketTimeoutException;
  }

  public static boolean isProtocolError(Exception error) {
    return error instanceof ProtocolException;
  }

  public static boolean isFileNotFound(Exception error) {
    return error instanceof FileNotFoundException;
  }

  public static boolean isMalformedUrl(Exception error) {
    return error instanceof MalformedURLException;
  }

  /**
   * Matches the exception PostRequest raises when a reply signature check fails.
   */
  public static boolean isInvalidData (Exception error) {
    return error instanceof InvalidDataException;
  }

  /**
   * The first matching type wins. For example, a SocketTimeoutException gives "网络不是太好", an
   * InvalidDataException passes its own message through, a NullPointerException gets a fixed text,
   * and any other exception yields an empty string.
   */
  public static String getErrorMessage(Exception error) {
    return isConnectException(error) ? "网络不可用"
        : (isSocketTimeout(error) ? "网络不是太好"
            : (isProtocolError(error) ? "协议不可用"
                : (isFileNotFound(error) ? "远程服务未开启"
                    : (isMalformedUrl(error) ? "无效的URL"
                        : (isInvalidData(error) ? error.getMessage() :
                            (error instanceof NullPointerException ? "存在无效引用": ""))))));
  }
}
