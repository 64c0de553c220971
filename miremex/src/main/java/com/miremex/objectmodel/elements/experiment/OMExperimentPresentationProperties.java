package com.miremex.objectmodel.elements.experiment;

public interface OMExperimentPresentationProperties extends OMAbstractAnimationProperties {


    /**
     * Adds only a title to the inherited animation switches.
     */
    public String getTitle();

    public void setTitle(final String title);

    /**
     * Sets a named on/off setting of the experiment window.
     */
    public void setUIPropertyValue(String name, boolean value);
}
