package com.miremex.engine.markup;

/**
 * States returned by OverheadCraneBridge.getState(). FAILED, MAINTENANCE and CUSTOM_DOWNTIME are
 * separate values, so each kind of unavailability is reported on its own.
 */
public enum OverheadCraneBridgeState {

		/**
		 * Bridge without any responsibility
		 */
		IDLE,
		
		/**
		 * Bridge is waiting in queue dedicated
		 * to place waiting for particular action - loading/unloading
		 */
		WAITING,
		
		/**
		 * Bridge is at dedicated location for loading Agent
		 * or waits for queue to enable movement
		 */
		LOADING,
		
		/**
		 * Bridge is at dedicated location for unloading Agent
		 * or waits for queue to enable movement
		 */
		UNLOADING,
		
		/**
		 * Bridge performs travel of its hook without Agent
		 * to Target point by default program 
		 */
		MOVING_UNLOADED,
		
		/**
		 * Bridge performs travel of its hook with Agent
		 * to Target point by default program
		 */
		MOVING_LOADED,
		
		/**
		 * Bridge performs travel of its hook without Agent
		 * to position at PortBurger or IdlePoint. 
		 */
		MOVING_HOME,
		
		/**
		 * Bridge is broken
		 */
		FAILED,
		
		/**
		 * Bridge is under maintenance
		 */
		MAINTENANCE,
		
		/**
		 * Bridge is under downtime
		 */
		CUSTOM_DOWNTIME;
}
