package com.miremex.objectmodel.support.temporaryelements;

/**
 * Told when the elements of a set of temporary model elements change.
 */
public interface TemporaryModelElementsSetListener {

	void setChanged();
}
