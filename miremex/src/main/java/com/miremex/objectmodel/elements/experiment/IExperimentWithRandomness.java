package com.miremex.objectmodel.elements.experiment;

/**
 * An experiment that sets up the random number generator of its runs.
 */
public interface IExperimentWithRandomness {
	public RandomNumberGenerationType getRandomNumberGenerationType();

	public void setRandomNumberGenerationType(final RandomNumberGenerationType randomNumberGenerationType);

	public long getSeedValue();

	public void setSeedValue(final long seedValue);

	public String getCustomGeneratorCode();

	public void setCustomGeneratorCode(final String customGeneratorCode);
}
