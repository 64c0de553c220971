/*
 * Chooses how a model element may be renamed: not at all, by a plain name change only, or with
 * references rewritten. get checks fixed element types first, then database tables and columns,
 * then any reason from getSimpleRenameReason. getSimpleRenameReason first asks
 * getElementRenameWarning and then tests element kinds that cannot be referenced. The text it
 * returns is both the user message and the signal for SIMPLE_RENAME.
 */
package com.miremex.objectmodel.support.refactoring;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;

public enum RenameAbility {
	DISABLED,
	SIMPLE_RENAME,
	REFACTORING;

	private static final String SIMPLY_RENAMED_SUFFIX = ", so it will be simply renamed";

	/**
	 * The order of checks decides the result. Model, class, frame, link, database and resource are
	 * always DISABLED. A table, or a column judged by its parent table, is DISABLED for log tables
	 * and REFACTORING otherwise. A DatabaseGroup is SIMPLE_RENAME.
	 */
	public static RenameAbility get(OMAbstractModelElement element) {
		if (element instanceof OMModel) return DISABLED;
		if (element instanceof OMJavaClass) return DISABLED;
		if (element instanceof Frame) return DISABLED;
		if (element instanceof Link) return DISABLED;
		if (element instanceof MireMexDatabase) return DISABLED;
		if (element instanceof OMResource) return DISABLED;

		// Databases Related elements
		if(element instanceof OMAbstractDatabaseTable
				|| element instanceof OMAbstractDatabaseColumn) {
			// A column's parent is cast to a table, so a column whose parent is not a table throws
			// ClassCastException.
			OMAbstractDatabaseTable tbl = element instanceof OMAbstractDatabaseTable
					? (OMAbstractDatabaseTable)element
					: (OMAbstractDatabaseTable)((OMAbstractDatabaseColumn)element).getParent();

			if (tbl.isLog())
				return DISABLED; // Log tables cannot be renamed

			return REFACTORING;
		}

		if(element instanceof DatabaseGroup) return SIMPLE_RENAME;

		String simpleRenameReason = getSimpleRenameReason(element);
		if (simpleRenameReason != null)
			return SIMPLE_RENAME;

		// Only reached when there is no simple-rename reason, so a RunConfiguration for which
		// getSimpleRenameReason gives a reason becomes SIMPLE_RENAME, not DISABLED.
		if (element instanceof RunConfiguration)
			return DISABLED;

		return REFACTORING;
	}

	/**
	 * Returns a message explaining why the element gets only a plain rename, or null when nothing
	 * rules out refactoring. The warning check runs first, so its message wins when both apply.
	 */
	public static String getSimpleRenameReason(OMAbstractModelElement element) {
		String warning = getElementRenameWarning(element);
		if (warning != null)
			return warning;
		if (ModelUtilities.isInitialStatePointer(element))
			return element.getObjectTypeName() + " cannot be referenced" + SIMPLY_RENAMED_SUFFIX;

		if (element instanceof OMTransition && ModelUtilities.isTransitionExitsFromBranch((OMTransition)element))
			return "Branch exit cannot be referenced, so it will be simply renamed";

		if (element instanceof OMConnector)
			return element.getObjectTypeName() + " cannot be referenced" + SIMPLY_RENAMED_SUFFIX;

		if (element instanceof OMDimensionItem)
			return element.getObjectTypeName() + " refactor is not supported" + SIMPLY_RENAMED_SUFFIX;

		if (element instanceof Code
				|| element instanceof AbstractLoop
				|| element instanceof Decision
				|| element instanceof Return)
			return element.getObjectTypeName() + " cannot be referenced" + SIMPLY_RENAMED_SUFFIX;

		return null;
	}

	/**
	 * Initial state pointers and branch exit transitions return null here before the statechart
	 * check. They then receive their "cannot be referenced" message in getSimpleRenameReason
	 * instead of the unresolved warning. Other statechart elements without a statechart get the
	 * unresolved warning.
	 */
	public static String getElementRenameWarning(OMAbstractModelElement element) {
		if (ModelUtilities.isInitialStatePointer(element))
			return null;
		else if (element instanceof OMTransition && ModelUtilities.isTransitionExitsFromBranch((OMTransition)element))
			return null;
		else if (element instanceof OMAbstractStateChartElement && ((OMAbstractStateChartElement)element).getStatechart() == null)
			return "Statechart element is unresolved, so it will be simply renamed";

		return null;
	}
}
