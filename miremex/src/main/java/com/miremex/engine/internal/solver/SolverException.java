package com.miremex.engine.internal.solver;

/**
 * An error while the equations are evaluated or solved
 */
public class SolverException extends RuntimeException {

	private static final long serialVersionUID = -6044927711526203937L;

	public SolverException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public SolverException(String message) {
		super(message);
	}
}
