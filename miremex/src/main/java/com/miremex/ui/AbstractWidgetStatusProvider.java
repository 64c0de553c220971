package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractWidgetStatusProvider implements WidgetStatusProvider {

	/**
	 * Subclasses supply only the message. Non-null gives ERROR, null gives OK, and the plugin id
	 * is always "unknown".
	 */
	@Override
	public final IStatus validate(Widget widget) {
		String message = describeWidget(widget);
		return new Status(message != null ? IStatus.ERROR : IStatus.OK, "unknown", message);
	}

	/**
	 * @param widget
	 * @return an error message for the widget, or null if there is no error
	 */
	protected abstract String describeWidget(Widget widget);
}
