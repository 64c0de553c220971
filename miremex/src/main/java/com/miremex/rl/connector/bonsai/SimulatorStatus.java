/*
 * Lifecycle states of a simulator session; toString gives each state's own name.
 */
package com.miremex.rl.connector.bonsai;

public enum SimulatorStatus {
	Unregistered("Unregistered"), Idle("Idle"), Halted("Halted"), Working("Working");
	
	String text;
	SimulatorStatus(String text) { this.text = text; }
	public String toString() { return text; }
}
