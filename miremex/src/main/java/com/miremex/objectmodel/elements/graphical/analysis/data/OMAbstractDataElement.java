/*
 * Root of the analysis data elements: it joins engine-class presentation with the analysis element
 * type and adds no members.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.analysis.OMAbstractAnalysisElement;

public interface OMAbstractDataElement extends IEngineClassPresenter, OMAbstractAnalysisElement {

}
