/*
 * Lets an experiment get and set its active object class; OMExperiment and OMRLExperiment both
 * extend it.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

public interface IExperimentWithRoot {

    public OMActiveObjectClass getActiveObjectClass();
    public void setActiveObjectClass(final OMActiveObjectClass activeObjectClass);
}
