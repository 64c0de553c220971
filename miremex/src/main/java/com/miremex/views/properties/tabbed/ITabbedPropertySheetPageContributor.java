package com.miremex.views.properties.tabbed;

/**
 * A part whose selection the tabbed property sheet page shows; the id names the contributor
 * whose tabs and sections the page uses.
 */
public interface ITabbedPropertySheetPageContributor {

	public String getContributorId();
}
