package com.miremex.components.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Paints the background image of the composites it listens to, anew at each resize; subclasses say what is
 * painted. One painter may serve several composites; dispose frees their images.
 */
public abstract class CompositeBackgroundPainter implements ControlListener {

	private final Map<Composite, Image> images = new HashMap<>();

	/**
	 * Paints the background of the area (the composite's client area, at 0, 0).
	 */
	protected abstract void paint(GC gc, Rectangle area, Composite composite);

	public void refreshBackground(Composite composite) {
		Rectangle area = composite.getClientArea();
		Image old = images.remove(composite);
		if (area.width > 0 && area.height > 0) {
			Image image = new Image(composite.getDisplay(), area.width, area.height);
			GC gc = new GC(image);
			try {
				gc.setAntialias(SWT.ON);
				paint(gc, new Rectangle(0, 0, area.width, area.height), composite);
			} finally {
				gc.dispose();
			}
			images.put(composite, image);
			composite.setBackgroundImage(image);
		} else {
			composite.setBackgroundImage(null);
		}
		if (old != null) {
			old.dispose();
		}
	}

	@Override
	public void controlResized(ControlEvent e) {
		refreshBackground((Composite) e.widget);
	}

	@Override
	public void controlMoved(ControlEvent e) {
	}

	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}
}
