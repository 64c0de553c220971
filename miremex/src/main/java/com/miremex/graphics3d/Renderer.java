/*
 * Contract for drawing a loaded model frame at a scale: validity, scaled bounds, sizes and an SWT
 * Image, with the two-argument getImage passing an empty type.
 */
package com.miremex.graphics3d;

import com.miremex.objectmodel.elements.geometry.OMRectangle;

import org.eclipse.swt.graphics.Image;

public interface Renderer {
	public boolean isValid();

    public OMRectangle getScaledBounds(int frameNum, double scale);

    public double[] getSizes(int frameNum, double scale);

    public Image getImage(int frameNum, double scale, String type);

    public default Image getImage(int frameNum, double scale){
        return getImage(frameNum, scale, "");
    };
}
