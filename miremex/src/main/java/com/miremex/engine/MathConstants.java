package com.miremex.engine;

/**
 * Constants of the engine's math functions
 */
final class MathConstants {

	private MathConstants() {
	}

	/** Powers of ten from 1e-10 to 1e10: POWERS_OF_TEN[10 + n] is 10^n */
	static final double[] POWERS_OF_TEN = new double[21];

	static {
		for (int i = 0; i < POWERS_OF_TEN.length; i++)
			POWERS_OF_TEN[i] = Double.parseDouble("1e" + (i - 10));
	}

	/** 0.5 * ln(2 pi) */
	static final double HALF_LOG_TWO_PI = 0.91893853320467274178;

	/** Coefficients of the Lanczos approximation of the gamma function for g = 607/128 */
	static final double[] LANCZOS_COEFFICIENTS = {
			0.99999999999999709182,
			57.156235665862923517,
			-59.597960355475491248,
			14.136097974741747174,
			-0.49191381609762019978,
			.33994649984811888699e-4,
			.46523628927048575665e-4,
			-.98374475304879564677e-4,
			.15808870322491248884e-3,
			-.21026444172410488319e-3,
			.21743961811521264320e-3,
			-.16431810653676389022e-3,
			.84418223983852743293e-4,
			-.26190838401581408670e-4,
			.36899182659531622704e-5,
	};
}
