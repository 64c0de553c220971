/*
 * Wraps an Object3D for the editor as a groupable, rotatable, centerable element that also keeps a
 * separate origin model. getScaledBounds asks the 3D renderer registered for the model's file for
 * bounds in the model's axis order. The scale it uses is the origin's display scale times the
 * ratio of the model scale to the origin scale. When no valid renderer is found, a fixed box is
 * used instead. Size reads always report 100 by 100.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableRotatableEditable;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

public class EditableObject3D extends AbstractGroupableRotatableEditable<Object3D> implements ICenterable, IOriginable {

	/**
	 * Starts as the wrapped model itself and can be replaced through setOrigin; getScaledBounds
	 * uses it as the scale reference.
	 */
	private Object3D origin;

	public EditableObject3D(Object3D model) {
		super(model);
		this.origin = model;
	}

	public Dimension getSize() {
		return new Dimension(getWidth(), getHeight());
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public void setSize(int w, int h) {
		setWidth(w);
		setHeight(h);
	}

	public int getHeight() {
		return 100;
	}

	public void setHeight(int h) {
	}

	public int getWidth() {
		return 100;
	}

	public void setWidth(int w) {
	}

	private double[] centerDelta = new double[] {0d, 0d};

	@Override
	public double[] getCenterDelta() {
		return centerDelta;
	}

	@Override
	public Object3D getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement originModel) {
		origin = (Object3D) originModel;
	}

	public boolean hasValidRenderer() {
		Renderer renderer = RendererRegistry.getRendererForFile(model.getAbsoluteFileName());
		return renderer.isValid();
	}

	/**
	 * Writes into the rectangle the caller supplies and returns that same rectangle, so no new
	 * object is allocated per call.
	 */
	public Rectangle getScaledBounds(Rectangle result) {
		Object3D m = getModel();
		Object3D o = getOrigin();

		Renderer renderer = RendererRegistry.getRendererForFile(m.getAbsoluteFileName());
		double scale = ScaleUtilities.getObject3DScale(o);
		// Worked example: with an origin display scale of 2, a model scale of 3 and an origin
		// scale of 1.5, the result is 2 * (3 / 1.5) = 4.
		scale = scale * (m.getScale() / o.getScale());

		if (renderer != null && renderer.isValid()) {
			OMRectangle rect = renderer.getScaledBounds(m.getAxisOrder().ordinal(), scale);
			result.setLocation(rect.getX(), rect.getY());
			result.setSize(rect.getWidth(), rect.getHeight());
		} else {
			// Without a valid renderer, result becomes a 40 by 30 placeholder centered on the
			// origin, spanning -20,-15 to 20,15.
			result.setLocation(-20, -15);
			result.setSize(40, 30);
		}

		return result;
	}
}
