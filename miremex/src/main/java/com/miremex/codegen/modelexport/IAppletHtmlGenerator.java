/*
 * Contract for producing a String from an export type, experiment, mode list, main-frame
 * visibility flag and application title.
 */
package com.miremex.codegen.modelexport;

import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;

import java.util.List;

public interface IAppletHtmlGenerator {

    String generate(ExportType type, IExperiment experiment, List<String> mode, boolean mainFrameVisible, String applicationTitle);

}
