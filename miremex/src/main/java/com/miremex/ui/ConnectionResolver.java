package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.util.SDUtils;

import java.util.Set;

/**
 * Chooses where a connection of a system dynamics diagram attaches: to a variable itself or to
 * the one of its shadows that is drawn nearest to the other end.
 */
public class ConnectionResolver {

	private ConnectionResolver() {
	}

	/**
	 * @return the element, or its shadow nearest to the given other end of the connection
	 */
	public static AbstractGraphicalElement findConnectionEnd(AbstractGraphicalElement otherEnd, AbstractGraphicalElement element) {
		AbstractGraphicalElement result = element;
		if (element instanceof IShadowable) {
			double best = distance(otherEnd, element);
			for (OMShadow shadow : ((IShadowable) element).getShadows()) {
				AbstractGraphicalElement candidate = (AbstractGraphicalElement) shadow;
				double d = distance(otherEnd, candidate);
				if (d < best) {
					best = d;
					result = candidate;
				}
			}
		}
		return result;
	}

	/**
	 * Fills ends[0] (source) and ends[1] (target) of a link between the variable and the element:
	 * the link runs from the variable to the element when the element's formula names the
	 * variable, otherwise from the element to the variable.
	 */
	public static void findLinkEnds(AbstractGraphicalElement variable, AbstractGraphicalElement element, AbstractGraphicalElement[] ends) {
		Set<String> ids = SDUtils.getIdentifiers(element);
		boolean fromVariable = ids != null && ids.contains(variable.getName());
		AbstractGraphicalElement source = fromVariable ? variable : element;
		AbstractGraphicalElement target = fromVariable ? element : variable;
		ends[0] = findConnectionEnd(target, source);
		ends[1] = findConnectionEnd(ends[0], target);
	}

	private static double distance(AbstractGraphicalElement a, AbstractGraphicalElement b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}
}
