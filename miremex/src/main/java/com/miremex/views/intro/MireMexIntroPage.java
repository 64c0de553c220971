package com.miremex.views.intro;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Intro page for MireMex Editor
 */
public interface MireMexIntroPage {

	/**
	 * These colors are created without a device and, being interface constants, are shared by
	 * every implementation.
	 */
	public static final Color pageColor = new Color(null, 255, 255, 255);
	public static final Color headingColor = new Color(null, 57, 111, 164);
	public static final Color linkColor = new Color(null, 57, 111, 164);
	public static final Color blackColor = new Color(null, 0, 0, 0);
	public static final Color whiteColor = new Color(null, 255, 255, 255);

	/**
	 * Page controls creation.
	 */
	void createControls(Composite parent);

	/**
	 * Resets the view to the basic state of the intro page.
	 */
	void resetView();
}
