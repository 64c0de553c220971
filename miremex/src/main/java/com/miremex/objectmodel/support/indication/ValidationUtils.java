/*
 * Static checks on user-entered strings, each returning an Eclipse IStatus: integer and double
 * parsing, positivity, bounds, and element names checked against taken names, two reserved
 * collections and Java identifier rules. canConnectClasses decides whether one agent class may
 * embed another by searching depth-first for a cycle through embedded objects and superclasses.
 * Errors carry a message from bd. Success is either Status.OK_STATUS or a new OK status with an
 * empty message.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.internal.util.k;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.bd;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidationUtils {
	private ValidationUtils() {
		// utils class
	}

	/**
	 * Integer.parseInt rejects null, empty text, decimals such as "1.5" and values outside the int
	 * range, so each of these gives an ERROR status.
	 */
	public static IStatus validateNumber(String str) {
		int severity = IStatus.OK;
		String message = "";
		
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			severity = IStatus.ERROR;
			message = bd.kb;
		}
		
		return new Status(severity, "unknown", message);
	}
	
	public static IStatus validateDouble(String str) {
		
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return new Status(IStatus.ERROR, "unknown", bd.kb);
		}
		
		return Status.OK_STATUS;
	}
	
	public static IStatus validatePositiveNumber(String str) {
		// The && short-circuits, so the string is parsed again only after it is known to be a
		// valid int.
		if (  (validateNumber(str).getSeverity() == IStatus.OK)
		    && (Integer.parseInt(str) > 0))
			return new Status(IStatus.OK, "unknown", "");
		else
		    return new Status(IStatus.ERROR, "unknown", bd.kb);
	}
	
	public static IStatus validatePositiveDouble(String str) {
		// Double.parseDouble accepts "NaN" and "Infinity": NaN fails the greater-than-zero test
		// and is rejected, while "Infinity" passes.
		if (  (validateDouble(str).getSeverity() == IStatus.OK)
		    && (Double.parseDouble(str) > 0))
			return new Status(IStatus.OK, "unknown", "");
		else
		    return new Status(IStatus.ERROR, "unknown", bd.kb);
	}
	
	/**
	 * @param isGreater true if valueToCompare must be greater (or equals) than str
	 */
	public static IStatus validateNumber(String str, int valueToCompare, boolean isGreater) {
		int severity = IStatus.OK;
		
		if (validateNumber(str).getSeverity() != IStatus.OK)
			return new Status(IStatus.ERROR, "unknown", bd.kb);
		
		int val = Integer.parseInt(str);
		// Example with valueToCompare 10 and isGreater true: 5 passes because 5 < 10 is true, 12
		// fails, and 10 passes through the equality term. With isGreater false, 12 passes and 5
		// fails.
		boolean correct = (val < valueToCompare) == isGreater;
		correct |= val == valueToCompare;
		if (!correct)
			return new Status(IStatus.ERROR, "unknown", bd.kb);
		
		return Status.OK_STATUS;
	}
	
	/**
	 * @param valString - number to check
	 * @param min - lbound
	 * @param max - ubound
	 * @return OK if lbound <= valString <= ubound
	 */
	public static IStatus validateNumber(String valString, int min, int max) {
		// value starts as IStatus.OK but is overwritten by the parsed number before use. Bounds
		// are inclusive, so min greater than max rejects every number.
		int value = IStatus.OK;
		if (validateNumber(valString).getSeverity() == IStatus.OK) {
			value = Integer.parseInt(valString);
		} else {
			return new Status(IStatus.ERROR, "unknown", bd.kb);
		}
		if (value >= min && value <= max) {
			return new Status(IStatus.OK, "unknown", "");
		} else {
			return new Status(IStatus.ERROR, "unknown", bd.kb);
		}
	}
	
	public static IStatus validateName(IContainer container, String str) {
		int severity = IStatus.OK;
		String message = "";
		// If the container's getFreeElementName returns a different name, str is treated as
		// already taken.
		if (!str.equals(container.getFreeElementName(str))) {
			severity = IStatus.ERROR;
			message = bd.dc;
		}
		else {
			IStatus status = ElementNameValidation.validateFieldNameForValidJavaIdentifier(str);
			// The Java identifier check runs only for a free name; a null status from it counts as
			// OK.
			if (status != null && !status.isOK()) return status;
		}
		
		return new Status(severity, "unknown", message);
	}
	
	public static IStatus validateName(Collection<String> existedNames, String str) {
		if (existedNames.contains(str)) {
			return new Status(IStatus.ERROR, "unknown", bd.dc);
		}

		// Duplicates are reported first. A name found in either of the two collections is rejected
		// with its own message, plug-in id and code 0.
		if (k.e.contains(str) || k.c.contains(str)) {
			return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.hk, null);
		}

		return ElementNameValidation.validateFieldNameForValidJavaIdentifier(str);
	}

	/**
	 * The agent class is seeded as in progress before the search starts from the object class.
	 * Reaching it again means the object class leads back to the agent, so embedding it would
	 * close a cycle.
	 */
	public static boolean canConnectClasses(OMActiveObjectClass agentType, OMActiveObjectClass objectType) {
		if (agentType == objectType) {
			return false;
		}
		
		Map<OMActiveObjectClass, Integer> verticesVisited = new HashMap<OMActiveObjectClass, Integer>();
		// If marker was set then cycle exists
		verticesVisited.put(agentType, 0);
		
		return !hasCycle(verticesVisited, objectType);
	}
	
	/**
	 * Marker 0 means the class is on the current search path and 1 means it is finished. Meeting a
	 * 0 reports a cycle, and a finished class is not expanded again. The agent seed is never
	 * marked finished, so any path back to it counts.
	 */
	private static boolean hasCycle(Map<OMActiveObjectClass, Integer> verticesVisited, OMActiveObjectClass vertex) {
		if (verticesVisited.containsKey(vertex) && verticesVisited.get(vertex) == 0) {
			return true;
		}
		
		boolean result = false;
		if (!verticesVisited.containsKey(vertex)) {
			verticesVisited.put(vertex, 0);
			
			for (OMEmbeddedObject embeddedObject : vertex.getEmbeddedObjects()) {
				// Unresolved embedded-object references are skipped. The non-short-circuit | still
				// visits every child after a cycle is found.
				if (embeddedObject.getAocReference().isResolved()) {
					OMActiveObjectClass aoc = embeddedObject.getAocReference().getElement();
					result = result | hasCycle(verticesVisited, aoc);
				}
			}
			
			// Follow the superclass as well
			if (ModelUtilities.isAOCExtendsAOC(vertex)) {
				// The superclass is followed only when ModelUtilities reports that this class
				// extends another agent class, which makes the cast hold.
				OMActiveObjectClass aoc = (OMActiveObjectClass) vertex.getExtendsReference().getElement();
				result = result | hasCycle(verticesVisited, aoc);
			}
			
			// The class is marked finished only after all of its children are explored, so later
			// paths reaching it are not reported as cycles.
			verticesVisited.put(vertex, 1);
		}
		
		return result;
	}

	
}
