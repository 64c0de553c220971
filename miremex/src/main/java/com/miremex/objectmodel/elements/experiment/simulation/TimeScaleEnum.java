package com.miremex.objectmodel.elements.experiment.simulation;

/**
 * The real-time scales that older model files may name instead of giving the number: scale_1_2
 * runs the model at half the speed of real time, scale_2_1 at twice it. Nothing in the program
 * lists these names, so they are the powers of two, named as CPURatioEnum names its ratios.
 */
public enum TimeScaleEnum {
	scale_1_16(1.0 / 16), scale_1_8(1.0 / 8), scale_1_4(1.0 / 4), scale_1_2(1.0 / 2), scale_1_1(1),
	scale_2_1(2), scale_4_1(4), scale_8_1(8), scale_16_1(16);

	private final double value;

	TimeScaleEnum(double value) {
		this.value = value;
	}

	/**
	 * @return the scale as the presentation properties keep it
	 */
	public double getDouble() {
		return value;
	}
}
