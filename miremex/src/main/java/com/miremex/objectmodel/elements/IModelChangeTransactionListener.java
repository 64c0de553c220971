package com.miremex.objectmodel.elements;

/**
 * Told when a transaction of model changes on the workspace begins and ends.
 */
@Deprecated
public interface IModelChangeTransactionListener {
	void begin();

	void end();
}
