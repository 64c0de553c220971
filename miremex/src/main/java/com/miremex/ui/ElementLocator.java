package com.miremex.ui;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Finds where elements stand in the coordinates of the container they are drawn in: an element
 * inside groups, the origin of an agent type's icon, a port of an embedded object.
 */
public class ElementLocator
{
	/**
	 * The element's location with the positions and rotations (degrees, about their own origin)
	 * of the groups around it applied, innermost first.
	 *
	 * @return <code>out</code>
	 */
	public static GPoint getLocation(OMAbstractGraphicalElement element, GPoint out)
	{
		double x = element.getX(), y = element.getY();
		for (OMAbstractModelElement e = element.getParent(); e instanceof OMGroup; e = e.getParent())
		{
			OMGroup group = (OMGroup) e;
			double a = Math.toRadians(group.getRotation());
			double rx = x * Math.cos(a) - y * Math.sin(a), ry = x * Math.sin(a) + y * Math.cos(a);
			x = rx + group.getX();
			y = ry + group.getY();
		}
		return out.setLocation(x, y);
	}

	public static GPoint locate(OMAbstractGraphicalElement element, GPoint out)
	{
		return getLocation(element, out);
	}

	/**
	 * The origin of the agent type's icon: the least x and least y of the locations of the
	 * elements shown as its embedded icon, labels aside; (0, 0) when none is. An embedded object
	 * draws its icon with this point at its own position.
	 *
	 * @param out the point to set, or <code>null</code> for a new one
	 * @return the point set
	 */
	public static GPoint getContentOffset(OMActiveObjectClass aoc, GPoint out)
	{
		if (out == null)
		{
			out = new GPrecisionPoint();
		}
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE };
		collectIconOrigin(aoc, new GPrecisionPoint(), min);
		return min[0] == Double.MAX_VALUE ? out.setLocation(0, 0) : out.setLocation(min[0], min[1]);
	}

	private static void collectIconOrigin(IReadContainer container, GPoint scratch, double[] min)
	{
		for (OMAbstractModelElement child : container.getChildren())
		{
			if (child instanceof OMAbstractGraphicalElement graphical && !(child instanceof OMLabel) && ModelUtilities.isEmbeddedIcon(graphical))
			{
				getLocation(graphical, scratch);
				min[0] = Math.min(min[0], scratch.preciseX());
				min[1] = Math.min(min[1], scratch.preciseY());
			}
			if (child instanceof IReadContainer nested)
			{
				collectIconOrigin(nested, scratch, min);
			}
		}
	}

	public static GPoint getPivot(OMActiveObjectClass aoc, GPoint out)
	{
		return getContentOffset(aoc, out);
	}

	public static GPoint locate(OMActiveObjectClass aoc, GPoint out)
	{
		return getContentOffset(aoc, out);
	}

	/**
	 * The location of a port of the embedded object's agent type where the object stands: the
	 * object's position plus the port's location less the origin of the type's icon.
	 *
	 * @return <code>out</code>
	 */
	public static GPoint getPortLocation(OMEmbeddedObject object, OMPort port, GPoint out)
	{
		OMActiveObjectClass aoc = object.getAocReference().getElement();
		GPoint offset = aoc == null ? new GPrecisionPoint() : getContentOffset(aoc, null);
		getLocation(port, out);
		return out.setLocation(object.getX() + out.preciseX() - offset.preciseX(), object.getY() + out.preciseY() - offset.preciseY());
	}

	public static GPoint locatePort(OMEmbeddedObject object, OMPort port, GPoint out)
	{
		return getPortLocation(object, port, out);
	}

	public static GPoint locate(OMEmbeddedObject object, OMPort port, GPoint out)
	{
		return getPortLocation(object, port, out);
	}
}
