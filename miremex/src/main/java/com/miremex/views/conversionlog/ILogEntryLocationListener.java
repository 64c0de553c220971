/*
 * Callback the log view invokes with a double-clicked entry that has an element.
 */
package com.miremex.views.conversionlog;

import com.miremex.ui.ModelLogEntry;

public interface ILogEntryLocationListener
{
	void locale(ModelLogEntry p_logEntry);
}
