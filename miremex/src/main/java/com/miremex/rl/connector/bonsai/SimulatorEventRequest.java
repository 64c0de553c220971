package com.miremex.rl.connector.bonsai;

import com.miremex.rl.data.Observation;

/** 
 * Simulator event request carrying the current state of the session.
 */
public class SimulatorEventRequest<T extends Observation> {

	/** The id of the session. */
	public String sessionId;

	/** Sequence id of the event. */
	public int sequenceId;
	
	/** Whether the simulator is halted. */
 	public boolean halted;
	
	/** The state of the simulator for the current sequence. */
	public T state;
	
	public SimulatorEventRequest(){
		
	}
	
	/**
	 * The state is not set here and stays null until assigned.
	 */
	public SimulatorEventRequest(String sessionId, int sequenceId) {
		this.sessionId = sessionId;
		this.sequenceId = sequenceId;
		this.halted = false;
	}

	@Override
	public String toString() {
		// Includes the full state object through its own toString.
		return new StringBuilder("SimulatorEventRequest [sessionId=").append(sessionId).append(", sequenceId=")
				.append(sequenceId).append(", state=").append(state).append(", halted=").append(halted).append("]")
				.toString();
	}

	
}
