package com.miremex.views.search;

/**
 * A view that locates search results and notifies its location listeners.
 */
public interface ISearchLocationProvider {

	public void addLocationListener(ISearchLocationListener listener);

	public void removeLocationListener(ISearchLocationListener listener);
}
