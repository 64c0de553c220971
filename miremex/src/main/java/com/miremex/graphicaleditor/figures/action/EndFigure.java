/*
 * Draws a return element as a capsule with rounded ends, optionally with the return code centred
 * inside. update rebuilds the outline path and decides, from the first element of the chain,
 * whether the code is shown. paintFigure fills and strokes that path relative to the element's X
 * and Y, and dispose releases the path.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

public class EndFigure extends AbstractActionFigure implements Disposable {

	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Decision Return Code");
	}

	private Return returnElement;
	/**
	 * This is a native SWT resource; it is rebuilt on every update and released in dispose.
	 */
	private Path path;
	private boolean showReturnCode;

	public EndFigure(Return returnElement) {
		super(returnElement);
		this.returnElement = returnElement;
	}

	@Override
	public void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidth(1);
		g.setForegroundColor(ColorConstants.black);
		paintLink(g);

		g.translate((float) returnElement.getX(), (float) returnElement.getY());

		// Same fill scheme as the other action figures: a flat color on Windows XP, a disposable
		// gradient elsewhere, or the explicit color at its alpha.
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				g.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				g.fillPath(path);
			} else {
				Pattern fillPattern = createPattern((int) returnElement.getWidth() / 2, 0,
						-(int) returnElement.getWidth() / 2, (int) returnElement.getHeight());
				g.setBackgroundPattern(fillPattern);
				//paint the rounded shape filled with gradient
				g.fillPath(path);
				fillPattern.dispose();
			}
		} else {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPath(path);
			g.setAlpha(255);
		}

		g.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);

		g.drawPath(path);

		if (showReturnCode) {
			Dimension codeSize = FigureUtilities.getTextExtents(returnElement.getReturnCode(),
					FigureConstants.ACTIONCHART_CODE_FONT);
			g.setForegroundColor(ColorConstants.black);
			g.setFont(FigureConstants.ACTIONCHART_CODE_FONT);
			// The code is centred on x = 0 and on the shape's vertical middle.
			g.drawText(returnElement.getReturnCode(), -codeSize.width / 2,
					(int) returnElement.getHeight() / 2 - codeSize.height / 2);
		}
	}

	@Override
	public void update() {
		super.update();
		// Walks the previous links to the first element of the chain. The code is shown only if
		// that element is an action chart that is not action-only and whose return type is not the
		// empty string; a null return type passes this test.
		OMAbstractActionElement root = returnElement;
		while (root.getPrevious() != null) {
			root = root.getPrevious();
		}
		showReturnCode = root != null && root instanceof OMActionChart
				&& !ModelUtilities.isActionOnly((OMActionChart) root)
				&& !"".equals(((OMActionChart) root).getReturnType());

		// The old path is disposed before it is replaced, so its native handle is not left behind.
		if (path != null) {
			path.dispose();
		}
		path = new Path(null);
		// arc is the diameter of the end caps. Example: width 100 and height 30 give arc 30. The
		// right arc, in box x 20..50, sweeps from bottom to top through the right side. The left
		// arc, in box -50..-20, sweeps from top to bottom. close adds the final straight edge.
		int arc = (int) Math.min(returnElement.getHeight(), (int) returnElement.getWidth());
		path.addArc((int) returnElement.getWidth() / 2f - arc, 0, arc, (int) returnElement.getHeight(), -90, 180);
		path.addArc(-(int) returnElement.getWidth() / 2f, 0, arc, (int) returnElement.getHeight(), 90, 180);
		path.close();
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void dispose() {
		// path is null if update never ran.
		if (path != null) {
			path.dispose();
		}
	}
}
