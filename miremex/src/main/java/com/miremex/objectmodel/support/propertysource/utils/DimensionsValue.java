/*
 * Holds the dimensions currently chosen for a property alongside all the available ones, and shows
 * the chosen ones as a comma-separated list of names in braces.
 */
package com.miremex.objectmodel.support.propertysource.utils;

import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DimensionsValue {
	private List<OMDimension> currentList;
	private Collection<OMDimension> fullList;

	public DimensionsValue(List<OMDimension> currentList, Collection<OMDimension> fullList) {
		this.currentList = currentList;
		this.fullList = fullList;
	}

	public List<OMDimension> getCurrentList() {
		return currentList;
	}

	public Collection<OMDimension> getFullList() {
		return fullList;
	}

	@Override
	public String toString() {
		// Every element of the current list must be a Dimension for the cast below; an empty list
		// gives "{}", and names A and B give "{A,B}".
		String s = "{";
		Iterator<OMDimension> iterator = currentList.iterator();
		while (iterator.hasNext()) {
			Dimension currDim = (Dimension) iterator.next();
			s += currDim.getName();
			if (iterator.hasNext()) {
				s+=",";
			}
		}
		s +="}";
		return s;
	}

	public void setCurrentList(List<OMDimension> currentList) {
		this.currentList = currentList;
	}
}
