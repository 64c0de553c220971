package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Widget;

/**
 * Validates the value of a widget that {@link ValidatedControls} created; the status decides the
 * widget's decoration and message.
 */
public interface WidgetStatusProvider {

	IStatus validate(Widget widget);
}
