/*
 * Registration of location listeners; the log view rejects null and ignores duplicates.
 */
package com.miremex.views.conversionlog;

public interface ILogEntryLocationProvider
{
	void addLogEntryLocationListener(ILogEntryLocationListener p_listener);
	void removeLogEntryLocationListener(ILogEntryLocationListener p_listener);
}
