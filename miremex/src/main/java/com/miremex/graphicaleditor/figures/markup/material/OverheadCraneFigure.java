/*
 * Draws an overhead crane as two parallel rails, with a band for each bridge and a trolley stroke
 * across each bridge, in a frame translated to the crane position and rotated by its rotation.
 * update rebuilds the cached bridge wrappers and their colours from the model. It also recomputes
 * the rotated bounds and sets the overlapping flag through findOverlapPath. paintFigure and
 * containsPoint both read the bridge list that update fills, so no bridges are drawn or hit before
 * the first update. dispose releases the body, trolley and bridge colours.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.markup.CraneFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.ui.CoordinateRounder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class OverheadCraneFigure extends AbstractFigure implements Disposable {

	private OverheadCrane crane;
	private EditableOverheadCrane editableCrane;

	private FigureColor bodyColor = new FigureColor();
	private FigureColor trolleyColor = new FigureColor();

	/**
	 * Set by update when findOverlapPath finds an element at the crane's centre. paintFigure then
	 * shades the whole body rectangle at reduced alpha.
	 */
	boolean overlapping = false;

	/**
	 * bridges and bridgeColors are filled together in update, so every wrapper in the list has a
	 * colour entry that paintFigure can look up.
	 */
	private List<EditableSingleBridge> bridges = new ArrayList<EditableSingleBridge>();
	private Map<EditableSingleBridge, FigureColor> bridgeColors = new HashMap<EditableSingleBridge, FigureColor>();

	/**
	 * Property names that make the figure refresh. They must match the model's property names
	 * exactly, "RIGTH_BEAM_WIDTH" spelling included.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y",
			"Width", "Height", "Length", "LEFT_BEAM_WIDTH", "RIGTH_BEAM_WIDTH", "BRIDGE_WIDTH",
			"OVERHEAD_CRANE_NUMBER_OF_BRIDGES", "Child added", "Child removed", "BRIDGE_LOCATION",
			"TROLLEY_LOCATION", "CRANE_COLOR_PROP", "CRANE_STYLE", "CRANE_TROLLEY_COLOR_PROP", "GIRDER_TYPE",
			"BRIDGE_SAFETY_GAP", "Rotation" });

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	public OverheadCraneFigure(OverheadCrane c) {

		super(c);

		crane = c;
		editableCrane = new EditableOverheadCrane(crane);
	}

	@Override
	protected void paintFigure(Graphics g) {

		double scale = 1.0;
		g.setAntialias(SWT.ON);

		DrawUtilities.translateGraphics(g, crane, scale);
		DrawUtilities.rotateGraphics(g, editableCrane.getRotation());

		float w = (float) editableCrane.getWidth();
		float h = (float) editableCrane.getHeight();
		// The bridge width is clamped to at least 1, so a zero or negative model width still gives
		// a visible bridge.
		float bw = (float) Math.max(1, editableCrane.getBridgeWidth());

		// draw background
		if (bodyColor.isVisible()) {
			bodyColor.setForeground(g);
			bodyColor.setBackground(g);
			Path p = new Path(null);
			// The moveTo between the two lines keeps the top edge and the bottom edge as separate
			// strokes; no side lines are drawn.
			p.moveTo(0, 0);
			p.lineTo(w, 0);
			p.moveTo(0, h);
			p.lineTo(w, h);

			// For the gantry type the rail stroke is switched to gray after the body colour was
			// applied.
			if (crane.getType() == OverheadCraneType.gantry) {
				g.setForegroundColor(ColorConstants.gray);
			}

			g.setLineWidth(2);
			g.drawPath(p);
			p.dispose();

			bodyColor.setBackground(g);
			if (overlapping) {
				// The shading alpha is 50/255 of the figure alpha, so alpha 255 gives 50 and alpha
				// 128 gives 25. The figure alpha is restored afterwards.
				g.setAlpha((int) (50 * getAlpha() / 255.));
				g.fillRectangle(0, 0, (int) w, (int) h);
				g.setAlpha(getAlpha());
			}
		}

		// The safety gap is split half to each side of a bridge. Example: bridge width 10 and gap
		// 4 give gap2 = 2 and a band width of 14. A bridge at location 100 then spans x from 93 to
		// 107.
		float gap2 = (float) (editableCrane.getBridgeSafetyGap() / 2.);
		float bw2 = bw / 2.f;
		float bridgeHeight = 2;
		float

		bridgeWidth = gap2 * 2 + bw;

		for (EditableSingleBridge b : bridges) {

			FigureColor bColor = bridgeColors.get(b);
			if (bColor.isVisible()) {
				bColor.setForeground(g);
				bColor.setBackground(g);

				float bridgePos = (float) b.getBridgeLocation();
				float bridgeX = bridgePos - bw2 - gap2;

				g.setLineWidth(2);
				Path bridge = new Path(null);
				// Two caps 2 units high, one on the top rail and one on the bottom rail, span the
				// bridge plus its safety gap.
				bridge.addRectangle(bridgeX, 0, bridgeWidth, bridgeHeight);
				bridge.addRectangle(bridgeX, h - bridgeHeight, bridgeWidth, bridgeHeight);

				g.fillPath(bridge);
				g.drawPath(bridge);
				bridge.dispose();

				Path bridgeInternal = new Path(null);
				// The girder body spans the full crane height at the plain bridge width, without
				// the gap.
				bridgeInternal.addRectangle(bridgePos - bw / 2, 0, bw, h);
				// A doubleTie girder is only outlined, with a thicker line. Every other girder
				// type is outlined thinly and filled.
				if (crane.getGirderType() == OverheadCraneGirderType.doubleTie) {
					g.setLineWidth(2);
					g.drawPath(bridgeInternal);
				} else {
					g.setLineWidth(1);
					g.drawPath(bridgeInternal);
					g.fillPath(bridgeInternal);
				}
				bridgeInternal.dispose();
			}
		}

		if (trolleyColor.isVisible()) {
			g.setLineWidth(2);
			trolleyColor.setForeground(g);
			final Path p = new Path(null);
			float hbw = 0.5f * bw;
			// Each bridge gets one horizontal stroke, the width of the bridge, centred on the
			// bridge location at its trolley location. All strokes share a single path drawn once.
			bridges.forEach(b -> {
				float x = (float) b.getBridgeLocation();
				float y = (float) b.getTrolleyLocation();

				p.moveTo(x - hbw, y);
				p.lineTo(x + hbw, y);
			});

			g.setLineStyle(SWT.LINE_SOLID);
			g.setLineWidth(3);
			g.drawPath(p);
			p.dispose();
		}

	}

	/**
	 * Computes the crane centre in level coordinates: the local point (w/2, h/2) is rotated about
	 * the origin, then shifted by l. The search radius is half the diagonal, so w = 30 and h = 40
	 * give 25.
	 */
	public static OMAbstractModelElement findOverlapPath(OMLevel level, Point l, double w, double h, float rotation) {

		PrecisionPoint center = new PrecisionPoint(w / 2, h / 2);
		CoordinateRounder.rotatePoint(center, rotation);
		center.translate(l);

		return CraneFigure.findOverlapPath(level, center, Math.hypot(w, h) / 2);
	}

	@Override
	public void update() {

		bodyColor.createColor(this, crane.getColor(), null);
		trolleyColor.createColor(this, crane.getTrolleyColor(), null);

		// model has changed, refresh cache of editable bridges
		bridges.clear();
		// The old bridge colours are disposed before the map is cleared, because update replaces
		// them all on every call.
		bridgeColors.values().forEach(FigureColor::dispose);
		bridgeColors.clear();

		crane.getBridges().forEach(b -> {

			EditableSingleBridge eb = new EditableSingleBridge(b);
			bridges.add(eb);

			FigureColor c = new FigureColor();
			c.createColor(this, b.getColor(), null);
			bridgeColors.put(eb, c);
		});

		double scale = 1;

		double w = editableCrane.getWidth() * scale;
		double h = editableCrane.getHeight() * scale;
		// The bridge width plus the safety gap is used only to pad the bounds. Width 10 and gap 4
		// expand each side by 5 + 7 = 12.
		double bw = (editableCrane.getBridgeWidth() + editableCrane.getBridgeSafetyGap()) * scale;

		// add corners of picture
		double coords[] = CoordinateRounder.rectangleCorners(w, h);
		// The corners are rotated about the local origin and then moved to the crane position, the
		// same transform paintFigure applies, so the bounds cover the rotated body.
		Utilities.rotatePoints(coords, editableCrane.getRotation(), 0, 0);
		Utilities.translatePoints(coords, editableCrane.getX(), editableCrane.getY());
		Utilities.findBoundsOfPoints(bounds, coords);

		bounds.expand(5 + bw / 2., 5 + bw / 2.);

		CoordinateRounder.roundLocation(crane, location);
		// The overlap query uses the rounded location and the unscaled width and height.
		overlapping = findOverlapPath(crane.getLevel(), location, w, h, editableCrane.getRotation()) != null;

	}

	@Override
	public boolean containsPoint(double px, double py, int tolerance) {
		double pp[] = new double[] { px, py };
		// Undoes the rotation by rotating the point by the negative angle around the crane
		// position. The crane position is then subtracted to get crane-local coordinates.
		CoordinateRounder.rotateCoords(pp, -crane.getRotation(), crane.getX(), crane.getY());

		double localX = pp[0] - crane.getX();
		double localY = pp[1] - crane.getY();
		// Widens the caller's tolerance by 2 before any test.
		tolerance += 2;
		double h = editableCrane.getHeight();
		double w = editableCrane.getWidth();
		double bw = editableCrane.getBridgeWidth();

		if (localX >= -tolerance && localX <= w + tolerance && localY >= -tolerance && localY <= h + tolerance) {
			// check if point lies on crane body (top and bottom side)
			if ((localY >= -tolerance && localY <= tolerance)
					|| (localY >= h - tolerance && tolerance <= h + tolerance)) {
				return true;
			}
			// check if point lies on bridge
			else {
				// A point between the rails hits only within a bridge's own width plus tolerance.
				// Example: location 50, width 10 and tolerance 2 accept local x from 43 to 57.
				for (EditableSingleBridge b : bridges) {
					double bx = b.getBridgeLocation();
					if (localX >= bx - bw / 2. - tolerance && localX <= bx + bw / 2. + tolerance) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public void dispose() {
		// Releases every colour this figure created. The body and trolley colours are reused
		// across updates, so they are only disposed here.
		bodyColor.dispose();
		trolleyColor.dispose();
		bridgeColors.values().forEach(FigureColor::dispose);
	}
}
