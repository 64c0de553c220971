/*
 * Data object pairing a product edition name with the list of restrictions that apply under that
 * edition.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.OMDataObject;

import java.util.List;

public interface OMLibraryPolicy extends OMDataObject {

	String getProductEdition();

	void setProductEdition(String productEdition);


	List<OMRestriction> getRestrictions();


	void setRestrictions(List<OMRestriction> restrictions);

}
