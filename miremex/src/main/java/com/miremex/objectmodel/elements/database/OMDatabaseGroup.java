package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PeerReference;

import java.util.List;

/**
 * Supports only referencing by user. No new group will be created with wrong id
 */
public interface OMDatabaseGroup
		extends NotEngineClass, OMAbstractModelElement, IDatabaseChildObject {

	/**
	 * @forGeneratedApiUse
	 */
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	List<OMDatabaseTable> getTables();

	/**
	 * @forGeneratedApiUse
	 */
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	List<OMDatabaseView> getViews();

}
