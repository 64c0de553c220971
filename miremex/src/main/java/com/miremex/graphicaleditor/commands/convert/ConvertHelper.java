/*
 * Static helpers that carry position, rotation, line geometry and colors from an editor shape to
 * the element that replaces it. Position and rotation are made absolute by walking up the chain of
 * enclosing groups. Each group's rotation is added, and the coordinates are mapped through each
 * group with Utilities.convertToAbsolute. copyGraphicalProperties combines these for animation
 * layer elements. copyAppearance transfers colors, width and line style only where they differ
 * from the defaults black, white and 1.0.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConvertHelper {

	/**
	 * Boxed Integers, so they are compared with equals; a source value equal to one of them counts
	 * as unset and is not copied.
	 */
	private final static Integer BLACK = 0xff000000;
	private final static Integer WHITE = 0xffffffff;

	public static float getRotaion(OMAbstractGraphicalElement elem) {

		float rotation = 0f;

		// Non-rotatable elements start from 0; e.g. own rotation 30 inside groups of 10 and 5
		// gives 45.
		if (elem instanceof IRotatable) {
			IRotatable rotatable = (IRotatable) elem;
			rotation = rotatable.getRotation();
		}

		OMAbstractModelElement parent = elem.getParent();
		while (parent instanceof Group) {
			Group group = (Group) parent;
			rotation += group.getRotation();
			parent = parent.getParent();
		}
		return rotation;
	}

	public static double getX(OMAbstractGraphicalElement elem) {

		double x = elem.getX();
		double y = elem.getY();
		double[] coords = { x, y };
		OMAbstractModelElement parent = elem.getParent();
		// Each pass maps coords into the next outer group's frame, stopping at the first parent
		// that is not a Group.
		while (parent instanceof Group) {

			Utilities.convertToAbsolute(coords, (Group) parent);
			parent = parent.getParent();
		}
		return coords[0];
	}

	public static double getY(OMAbstractGraphicalElement elem) {

		// Same walk as getX, returning the y component instead.
		double x = elem.getX();
		double y = elem.getY();
		double[] coords = { x, y };
		OMAbstractModelElement parent = elem.getParent();
		while (parent instanceof Group) {

			Utilities.convertToAbsolute(coords, (Group) parent);
			parent = parent.getParent();
		}
		return coords[1];
	}

	public static void copyRotation(OMAbstractGraphicalElement source, OMAbstractModelElement target) {

		if (target instanceof IRotatable) {
			((IRotatable) target).setRotation(getRotaion(source));
		}
	}

	
	public static void copyGraphicalProperties(OMAbstractModelElement source,
															OMAbstractModelElement target) {
		
		// Copies nothing unless both are animation layer elements, so a null source or target also
		// copies nothing.
		if (source instanceof OMAbstractAnimationLayerElement
				&& target instanceof OMAbstractAnimationLayerElement) {
		
			OMAbstractAnimationLayerElement e_source
					= (OMAbstractAnimationLayerElement) source;
			OMAbstractAnimationLayerElement e_target
					= (OMAbstractAnimationLayerElement) target;
			
			// X and Y are absolute values, flattened through all enclosing groups.
			e_target.setX(getX(e_source));
			e_target.setY(getY(e_source));
			copyRotation(e_source, e_target);
			e_target.setDrawMode(e_source.getDrawMode());
			target.setName(e_source.getName());
		}
	}

	/**
	 * Returns vertices in the line's local frame, or null for any other BaseLine subtype.
	 */
	public static PointList getPointList(BaseLine line) {

		PointList pointList = null;

		if (line instanceof Polyline) {

			pointList = EclipseGeometry.fromPointList(((Polyline) line).getPointList());
		} else if (line instanceof Line) {

			Line straightLine = (Line) line;
			// A straight line becomes two points, its origin and its end offset; e.g. dx 40 and dy
			// 10 give (0,0) and (40,10).
			pointList = new EclipsePrecisionPointList();
			pointList.addPoint(new PrecisionPoint());
			pointList.addPoint(new PrecisionPoint(straightLine.getDX(), straightLine.getDY()));
		}
		return pointList;
	}
	
	public static void copyAppearance(OMAbstractModelElement source, OMAbstractModelElement target) {

		// These defaults remain when the source has no line style or fill, so the checks below
		// then copy nothing.
		Integer lineColor = BLACK;
		Integer fillColor = WHITE;
		EnumLineStyle style = null;
		double lineWidth = 1.0;

		if (source instanceof AbstractLineStyledShape) {
			AbstractLineStyledShape layer = (AbstractLineStyledShape) source;
			lineColor = layer.getLineColor();
			style = layer.getLineStyle();
			lineWidth = layer.getLineWidth();
		}

		if (source instanceof IFillableStatic) {
			IFillableStatic layer = (IFillableStatic) source;
			fillColor = layer.getFillColor();
		}

		// Path, PointNode and AbstractAreaMarkup targets may have the same color set again below.
		if (target instanceof ILineColorable && !BLACK.equals(lineColor)) {
			((ILineColorable) target).setLineColor(lineColor);
		}
		
		// set appearance to networks
		
		if (target instanceof Path) {
			Path path = (Path) target;
			if (!BLACK.equals(lineColor)) {
				path.setLineColor(lineColor);
			}
			// Width and path type are copied only for a non-default width, so a width-1 dashed
			// source leaves the path type unchanged.
			if (lineWidth != 1.0)
			{
				path.setLineWidth(lineWidth);
				if (style != null) {
					// SOLID maps to a plain line, and DOTTED and DASHED both map to a dashed line;
					// any other style leaves the type unchanged.
					switch (style) {
					case SOLID:
						path.setPathType(PathTypeEnum.line);
						break;
					case DOTTED:
					case DASHED:
						path.setPathType(PathTypeEnum.dashedLine);
						break;
					default:
						break;
					}
				}
			}
		}
		
		if (target instanceof PointNode) {
			PointNode pointNode = (PointNode) target;
			if (!BLACK.equals(lineColor)) {
				pointNode.setColor(lineColor);
			}
		}

		if (target instanceof AbstractAreaMarkup) {
			AbstractAreaMarkup areaElement = (AbstractAreaMarkup) target;
			if (!BLACK.equals(lineColor)) {
				areaElement.setLineColor(lineColor);
			}
			if (!WHITE.equals(fillColor)) {
				areaElement.setFillColor(fillColor);
			}
			// As for paths, the line style is applied only together with a non-default width.
			if (lineWidth != 1.0) {
				areaElement.setLineWidth(lineWidth);
				if (style != null) {
					areaElement.setLineStyle(style);
				}
			}
		}
	}
}
