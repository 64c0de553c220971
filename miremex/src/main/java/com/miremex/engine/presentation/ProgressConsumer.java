package com.miremex.engine.presentation;

/**
 * Receiver of progress updates; no range for the value is defined here.
 */
public interface ProgressConsumer {
	
	/** Sets progress value. */
	void setProgress(int value);
	
	/** Sets progress message. */
	void setMessage(String message);

}
