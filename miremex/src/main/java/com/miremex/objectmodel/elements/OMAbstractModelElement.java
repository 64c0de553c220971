/*
 * Base model element contract: a name, description, id and parent link, plus deprecated access to
 * build exclusion, library, model, module and engine version.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;

public interface OMAbstractModelElement extends IModelElement, IUnique {

	@Override
	public String getDescription();

	public void setDescription(String description);

	@Deprecated
	public String getEngineVersion();

	@Deprecated
	public boolean isExcludeFromBuild();

	@Deprecated
	public void setExcludeFromBuild(boolean excludeFromBuild);

	/**
	 * Default alias of the deprecated exclude-from-build flag; isIgnored and setIgnored read and
	 * write that same flag unless an implementation overrides them.
	 */
	public default boolean isIgnored() {
		return isExcludeFromBuild();
	}

	public default void setIgnored(boolean ignored) {
		setExcludeFromBuild(ignored);
	}

	@Override
	public long getId();

	public void setId(Long id);

	@Deprecated
	public OMLibrary getLibrary();

	@Override
	public String getName();

	public void setName(String name);

	public String getObjectTypeName();

	public OMAbstractModelElement getParent();

	public void setParent(OMAbstractModelElement parent);

	@Deprecated
	public OMModel getModel();

	@Deprecated
	public IModule getModule();
}
