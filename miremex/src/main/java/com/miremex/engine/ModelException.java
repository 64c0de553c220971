package com.miremex.engine;

/**
 * Exception that is thrown from the model by user when the model is incorrect in some way.
 */
public class ModelException extends RuntimeException {

    private static final long serialVersionUID = 3706356419149304539L;

    /**
     * False by default; only setSystemMessage changes it, and only this package can read it.
     */
    private boolean systemMessage = false;

    public ModelException() {
        super();
    }

    public ModelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModelException(String message) {
        super(message);
    }

    public ModelException(Throwable cause) {
        super(cause);
    }

    public @MireMexInternalAPI void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    boolean isSystemMessage() {
        return systemMessage;
    }

}
