package com.miremex.rl.connector.bonsai;

/**
 * Represent a Event response from the Bonsai Brain.
 */
interface Response {
	/**
	 * Tells the simulator loop which branch to take after each event.
	 */
	ResponseType getResponseType();
	
	enum ResponseType{
		/**
		 * Bonsai Brain to run a new step.
		 */
		NEW_STEP, 
		/**
		 * Bonsai Brain to reset the connected agent and start a new episode. 
		 */
		NEW_EPISODE, 
		/**
		 * Bonsai Brain to stop the model and stop the session.
		 */
		STOP_LEARNING;
	}
}
