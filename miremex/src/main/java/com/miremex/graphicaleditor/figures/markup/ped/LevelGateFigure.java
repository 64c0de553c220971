/*
 * Draws a level gate as a 2 pixel dashed line from its position to the position plus (dX, dY), and
 * tests hits against that line. update sets the bounds and the line colour that paintFigure uses.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * A level gate: a dashed line from its position by (dX, dY), in its line colour.
 */
public class LevelGateFigure extends AbstractShapeFigure {
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "dX", "dY", "Line Color");

	private final LevelGate gate;

	public LevelGateFigure(LevelGate gate) {
		super(gate);
		this.gate = gate;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Spans the origin and (dX, dY) whatever their signs; e.g. dX -30 and dY 10 give x -30, y
		// 0, width 30, height 10 before moving to the position.
		bounds.setPreciseBounds(Math.min(0, gate.getDX()), Math.min(0, gate.getDY()), Math.abs(gate.getDX()), Math.abs(gate.getDY()));
		bounds.translate(gate.getX(), gate.getY());
		// Grows 4 each side so the 2 pixel line is not clipped, and a flat gate still gets an
		// area.
		bounds.expand(4, 4);
		createLineColor(gate.getLineColor());
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(2);
		graphics.setLineStyle(SWT.LINE_DASH);
		// With no colour set, the current foreground colour is kept.
		if (lineColor != null) {
			graphics.setForegroundColor(lineColor);
		}
		graphics.translate((float) gate.getX(), (float) gate.getY());
		graphics.drawLine(0, 0, (int) Math.round(gate.getDX()), (int) Math.round(gate.getDY()));
	}

	@Override
	public boolean containsPoint(double x, double y, int d) {
		GPointList<?> line = new GPointList<>(new int[] { 0, 0, (int) Math.round(gate.getDX()), (int) Math.round(gate.getDY()) });
		// The point is made relative to the position and rounded, then tested against the line
		// with tolerance d.
		return line.polylineContainsPoint((int) Math.round(x - gate.getX()), (int) Math.round(y - gate.getY()), d);
	}
}
