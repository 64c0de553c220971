package com.miremex.views.conversionlog;

import com.miremex.ui.LogEntry;

public interface ILogEntryLocationListener
{
	/**
	 * Called with a double-clicked entry whose element is non-null.
	 */
	void locale(LogEntry p_logEntry);
}
