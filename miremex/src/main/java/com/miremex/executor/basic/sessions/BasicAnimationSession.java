package com.miremex.executor.basic.sessions;

import java.io.IOException;

/**
 * Defines behaviour of a session that conducts an execution of an MireMex model
 * supplied with a basic animation
 * 
 * Also, this interface determines behaviour of all session objects that are used
 * as entry points for both media (jpg image) animation and interactive JS animation.
 * All these session objects running the models should implement this interface YET extend
 * other interfaces regarding to a type of the animation they have to support.
 */
public interface BasicAnimationSession {
	
	/**
	 * 
	 * @param synchronous
	 * 			any implementation may ignore this flag but implementations that 
	 * 			allow asynchronous frames should return CompletableFuture/Future 
	 * 			in the asynchronous mode (when the flag is false)
	 */
	public Object getFrames(boolean synchronous);
	
	/**
	 * @return a configuration that should be sent at the very beginning of a session to
	 * 			any WS client when it establishes connection
	 */
	public Object getConfiguration();
	
	/**
	 * @return contents of a resource from resources folder.
	 * 			this is the folder in the executor (Docker image). 
	 * 			Thus the method accesses resources of MireMex environment hosting the model
	 */
	public byte[] getInternalResource(String resourcePath) throws IOException;
	
	/**
	 * @return contents of a resource that is placed in the model's directory. 
	 * 			the method accesses a folder common for all runs of the model
	 * 			and files (that are uploaded by users typically)
	 */
	public byte[] getResource(String resourcePath) throws IOException;
		
	public String getModelHomeDir();
	
	/**
	 * @return -1 means that the model has finished 
	 */
	public long getNextFrameNumber();

	public void onStop();

	public void onAction(long actionId, String actionString);
	
	/**
	 * @param jsonParameters JSON that contains parameters related with the command
	 */
	public void onCommand(String action, String jsonParameters);
	
	/**
	 * The limit arrives from the client as a double and is passed on unchanged.
	 */
	public void onMaxFPSChanged(double maxFPSfromClient);
}
