/*
 * Checked exception for response data that failed validation; its message reaches users unchanged.
 */
package com.jalverix.guishui.net.request.task;

public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
