/*
 * Holds an empty main method that does nothing when started.
 */
package com.miremex.application;

public class DummyRun {

	public static void main(String[] args) {
	}

}
