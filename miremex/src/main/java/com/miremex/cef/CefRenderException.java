package com.miremex.cef;

/**
 * Failure to start or reach the render server.
 */
public class CefRenderException extends RuntimeException {
    public CefRenderException(String message) {
        super(message);
    }

    public CefRenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
