/*
 * Holds a product edition and its restrictions. The list starts empty, and getRestrictions returns
 * that live list rather than a copy.
 */
package com.miremex.objectmodel.elements.library;

import java.util.ArrayList;
import java.util.List;

/**
 * The restrictions a library puts on the models of one product edition.
 */
public class LibraryPolicy implements OMLibraryPolicy {

	private String productEdition;

	private List<OMRestriction> restrictions = new ArrayList<>();

	@Override
	public String getProductEdition() {
		return productEdition;
	}

	@Override
	public void setProductEdition(String productEdition) {
		this.productEdition = productEdition;
	}

	@Override
	public List<OMRestriction> getRestrictions() {
		return restrictions;
	}

	@Override
	public void setRestrictions(List<OMRestriction> restrictions) {
		// The given list is kept as it is, so addRestriction appends to it. A null list makes that
		// call throw NullPointerException.
		this.restrictions = restrictions;
	}

	public void addRestriction(OMRestriction restriction) {
		restrictions.add(restriction);
	}
}
