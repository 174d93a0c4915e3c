/*
 * Immutable outcome holding a success flag and a message, for subclasses to extend.
 */
package com.jalverix.guishui.result;

public abstract class Result {
    public final boolean success;
    public final String message;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
