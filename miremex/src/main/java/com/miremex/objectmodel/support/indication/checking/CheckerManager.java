/*
 * Builds and hands out the validators used by the model indication system. The constructor fills a
 * per-class table of checkers and a list of common checkers (name, then USD properties), each rule
 * built from Link, MandatoryPropertyChecker or CompoundChecker pieces. getChecker merges, for an
 * element class, the common checkers with the class's own checker, found directly or through its
 * hierarchy, into one CompoundChecker. Lookups write back into the table, so it grows as new
 * classes are asked for.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.bd;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** This class is intended to provide a single point of access to all available AMEChecker instances inside the Model Indication System.
 *  Its purpose is to provide the correct checkers for an arbitrary AME. */
public class CheckerManager {
	
	/**
	 * Keys are element classes; besides the constructor's entries, getChecker stores every
	 * looked-up class here, mapped to the inherited checker or to emptyChecker.
	 */
	private Map<Class<? extends OMAbstractModelElement>, AMEChecker> checkers = new HashMap<>();
	/**
	 * Applied to every element class that is not an OMLibraryElementController.
	 */
	private Collection<AMEChecker> commonCheckers = new LinkedList<>();
	
	public CheckerManager() {
		commonCheckers.add(new NameChecker());
		commonCheckers.add(new UsdPropertiesChecker());
		
		// A parameter whose Unit Type is UnitType.NONE must have a non-empty Type, and one whose
		// Type is HyperArray must list at least one dimension reference.
		checkers.put(OMParameter.class, new LinkBasedAMEChecker(new Link[] {
				new Link("Unit Type", "Type", new IsEqual(UnitType.NONE), new ValueIsNotEmptyChecker(), bd.i),
				new Link("Type", "Dimension References", new IsEqual("HyperArray"), new CollectionIsEmptyChecker(), bd.gg)
		}));
		checkers.put(OMExcelFile.class, new MandatoryPropertyChecker("EXCEL_RESOURCE_PROP", new ValueIsNotNullChecker(), bd.m));
		checkers.put(OMCADDrawing.class, new MandatoryPropertyChecker("File Name", new ValueIsNotEmptyChecker(), bd.m));
		// Both checks run in turn: Type is mandatory, and a variable marked Constant must have an
		// Initial Value.
		checkers.put(OMPlainVariable.class, new CompoundChecker(Arrays.asList(
				new MandatoryPropertyChecker("Type", new ValueIsNotEmptyChecker(), bd.gh),
				new LinkBasedAMEChecker(new Link[] {
						new Link("Constant", "Initial Value", new IsTrueCondition(), new ValueIsNotEmptyChecker(), bd.cm)
				}))));
		checkers.put(OMLocalVariable.class, new MandatoryPropertyChecker("Type", new ValueIsNotEmptyChecker(), bd.gh));
		checkers.put(OMActionChart.class, new MandatoryPropertyChecker("ReturnType", new ValueIsNotEmptyChecker(), bd.h));
		checkers.put(OMStatisticsItem.class, new LinkBasedAMEChecker(new Link[] {
				new Link("Type", "Item Expression", new IsNotEqual(StatisticsTypeEnum.count), new ValueIsNotEmptyChecker(), bd.d)
		}));
		checkers.put(OMDynamicEvent.class, new LinkBasedAMEChecker(new Link[] {
				new Link("Parameters", "Parameters", new TrueCondition(), new ParametersListChecker(), bd.i)
		}));
		checkers.put(OMFunction.class, new LinkBasedAMEChecker(new Link[] {
				new Link("Parameters", "Parameters", new TrueCondition(), new ParametersListChecker(), bd.i),
				new Link("ReturnType", "ReturnType", new TrueCondition(), new ValueIsNotEmptyChecker(), bd.h)
		}));
		// One instance is shared by OMFlow, OMAuxVariable and OMStockVariable: when Array is true,
		// Dimension References must not be empty.
		LinkBasedAMEChecker checker = new LinkBasedAMEChecker(new Link[] {
				new Link("Array", "Dimension References", new IsTrueCondition(), new CollectionIsEmptyChecker(), bd.j)
		});
		checkers.put(OMFlow.class, checker);
		checkers.put(OMAuxVariable.class, checker);
		checkers.put(OMStockVariable.class, checker);
		checkers.put(OMActiveObjectClass.class, new LinkBasedAMEChecker(new Link[] {
				new Link("Generic", "Generic Parameters", new IsTrueCondition(), new GenericParametersChecker(), bd.f)
		}));
		// The database type selects which connection fields are required; e.g. MS_SQL_SERVER runs
		// the host and database-name links, so an entry with both empty yields two problems.
		checkers.put(OMDatabase.class, new LinkBasedAMEChecker(new Link[] {
				new Link("DB Type", "DB_RESOURCE_PROP", new IsEqual(DatabaseTypeEnum.EXCEL_ACCESS), new ValueIsNotNullChecker(), bd.c),
				new Link("DB Type", "DB Host", new IsEqual(DatabaseTypeEnum.MS_SQL_SERVER), new ValueIsNotEmptyChecker(), bd.k),
				new Link("DB Type", "DB Database Name", new IsEqual(DatabaseTypeEnum.MS_SQL_SERVER), new ValueIsNotEmptyChecker(), bd.e),
				new Link("DB Type", "DB Database Name", new IsEqual(DatabaseTypeEnum.POSTGRESQL), new ValueIsNotEmptyChecker(), bd.e),
				new Link("DB Type", "DB Database Name", new IsEqual(DatabaseTypeEnum.ORACLE), new ValueIsNotEmptyChecker(), bd.e),
				new Link("DB Type", "DB Database Name", new IsEqual(DatabaseTypeEnum.MARIADB), new ValueIsNotEmptyChecker(), bd.e),
				new Link("DB Type", "DB Connection Url", new IsEqual(DatabaseTypeEnum.OTHER), new ValueIsNotEmptyChecker(), bd.gj)
		}));
	}
	
	/**
	 * Sentinel cached for classes with no mapping; it is never added to a returned
	 * CompoundChecker.
	 */
	private static final AMEChecker emptyChecker = new CompoundChecker(Collections.emptyList());
	
	/**
	 * Returns a new CompoundChecker on each call; e.g. for OMFlow it holds the name, USD and Array
	 * checkers, while for a class with no mapping it holds only the two common ones.
	 */
	public AMEChecker getChecker(Class<? extends OMAbstractModelElement> clazz) {
		Collection<AMEChecker> cs = new LinkedList<>();
		if (!OMLibraryElementController.class.isAssignableFrom(clazz))
			cs.addAll(commonCheckers);
		AMEChecker checker = checkers.get(clazz);
		if (checker == null) {
			// Falls back to ModelUtilities.findFirstMappingFromHierarchy, handing it the table's
			// get as the lookup.
			checker = ModelUtilities.findFirstMappingFromHierarchy(clazz, checkers::get);
			if (checker == null) // to avoid performing the same costly operation again if there is no corresponding mapping
				checker = emptyChecker;
			// Caches the outcome under the requested class, so the next call for it is a direct
			// hit.
			checkers.put(clazz, checker);
		}
		if (checker != emptyChecker)
			cs.add(checker);
		
		return new CompoundChecker(cs);
	}
}
