package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.ui.PreprocessedObject3D;
import com.miremex.ui.PreprocessedSDVariables;

/**
 * What a source manager gives its element generators while one model is generated: the
 * preprocessed 3D objects and system dynamics variables, the 3D objects to show, and the mode.
 */
public interface IModelGenerationContext {

	PreprocessedObject3D getPreprocessedObject3D(OMObject3D obj);

	boolean isVisible3DObject(OMObject3D obj);

	PreprocessedSDVariables getPreprocessedSDVariables(OMActiveObjectClass aoc);

	long getMode();

	OMActiveObjectClass getTopLevelActiveObjectClass();
}
