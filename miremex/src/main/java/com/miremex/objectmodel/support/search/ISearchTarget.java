package com.miremex.objectmodel.support.search;

/**
 * Something a search walks through: it shows its values, and those of the elements that depend on
 * it if asked, to a search visitor.
 */
public interface ISearchTarget {
	void accept(ISearchVisitor visitor, boolean showDependentElements);
}
