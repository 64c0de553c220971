/*
 * Operations that keep stored parameter values in step with OMParameter changes: insertion by an
 * active object class's inheritance, reordering by index, renaming, removal and re-resolving
 * against another class.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

public interface IParamValueStore {

	public void insertAccordingAOCInheritance(OMActiveObjectClass aoc, OMParameter newParameter);

	public void changeOrder(int index, int from);

	public void onParameterRenamed(String oldName, String newName);

	public void removeParameter(OMParameter dies);

	public void resolveParameters(OMActiveObjectClass newAoc);

	@Deprecated
	public void clearParamNameValues();

}
