package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractImage;

/**
 * What the work support of one model shares with its subclasses: the model, the context it is open
 * in, and which of its elements get a Java source file of their own.
 */
public abstract class AbstractModelWorkSupport {

	/**
	 * When set, a model opened keeps the projects and generated files already on disk instead of
	 * recreating them.
	 */
	public static boolean PRESERVE_ALREADY_EXISTING_FILES = false;

	protected final IWorkspaceContext context;

	protected final OMModel model;

	protected AbstractModelWorkSupport(IWorkspaceContext context, OMModel model) {
		this.context = context;
		this.model = model;
	}

	public OMModel getModel() {
		return model;
	}

	public IWorkspaceContext getContext() {
		return context;
	}

	public abstract JavaResource getJavaResource(OMAbstractModelElement element, GenerationMode mode);

	/**
	 * The model and each element the source manager generates on its own get a file; dimensions
	 * are generated into the model's file and images into none.
	 */
	protected boolean isSupportedByJavaResource(OMAbstractModelElement element) {
		return element instanceof OMModel
				|| element instanceof IGeneratable && !(element instanceof OMDimension) && !(element instanceof OMAbstractImage);
	}

	/**
	 * @return the model database's file, DBDescriptor.java, the class its generator writes and the
	 *         model's properties, the indicators and the rename find; null for the other elements,
	 *         so the file is named after the element
	 */
	protected String getCustomSourceFileName(OMAbstractModelElement element) {
		return element instanceof OMMireMexDatabase ? "DBDescriptor.java" : null;
	}
}
