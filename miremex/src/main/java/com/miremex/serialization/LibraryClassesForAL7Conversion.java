/*
 * A static initializer builds all lookup tables once, when the class loads. Each of the five
 * tables is filled by its add*Classes helper through addClassNames. The rail, rail6 and pedestrian
 * helpers add the enterprise names first, so those tables also resolve enterprise classes unless a
 * later name overwrites one. getClassNames is the only read path.
 */
package com.miremex.serialization;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * For each library package, maps a simple class name to the package that defines the class. Both
 * the com.miremex and com.xj.miremex spellings of a package are keys.
 */
public class LibraryClassesForAL7Conversion {
	/**
	 * Each pair of spellings points at one shared inner map instance, not two copies.
	 */
	private static final Map<String, Map<String, String>> classNamesByLibrary;
	
	static {
		// Each block below builds one inner map, wraps it read-only and registers it under both
		// spellings. The outer map is wrapped at the end, so neither level can be changed through
		// what getClassNames returns.
		Map<String, Map<String, String>> m = new HashMap<>();
		
		{
			Map<String, String> classNames = new HashMap<>();
			addEnterpriseClasses(classNames);
			Map<String, String> unmodifiableClassNames = Collections.unmodifiableMap(classNames);
			m.put("com.miremex.libraries.enterprise", unmodifiableClassNames);
			m.put("com.xj.miremex.libraries.enterprise", unmodifiableClassNames);
		}
		{
			Map<String, String> classNames = new HashMap<>();
			addProcessModelingClasses(classNames);
			Map<String, String> unmodifiableClassNames = Collections.unmodifiableMap(classNames);
			m.put("com.miremex.libraries.processmodeling", unmodifiableClassNames);
			m.put("com.xj.miremex.libraries.processmodeling", unmodifiableClassNames);
		}
		{
			Map<String, String> classNames = new HashMap<>();
			addRailClasses(classNames);
			Map<String, String> unmodifiableClassNames = Collections.unmodifiableMap(classNames);
			m.put("com.miremex.libraries.rail", unmodifiableClassNames);
			m.put("com.xj.miremex.libraries.rail", unmodifiableClassNames);
		}
		{
			Map<String, String> classNames = new HashMap<>();
			addRail6Classes(classNames);
			Map<String, String> unmodifiableClassNames = Collections.unmodifiableMap(classNames);
			m.put("com.miremex.libraries.rail6", unmodifiableClassNames);
			m.put("com.xj.miremex.libraries.rail6", unmodifiableClassNames);
		}
		{
			Map<String, String> classNames = new HashMap<>();
			addPedestrianClasses(classNames);
			Map<String, String> unmodifiableClassNames = Collections.unmodifiableMap(classNames);
			m.put("com.miremex.libraries.pedestrian", unmodifiableClassNames);
			m.put("com.xj.miremex.libraries.pedestrian", unmodifiableClassNames);
		}
		
		classNamesByLibrary = Collections.unmodifiableMap(m);
	}
	
	/**
	 * Returns null for any package other than the ten registered keys, including a package with a
	 * trailing dot. Callers must check for null, and any put on the result throws
	 * UnsupportedOperationException.
	 */
	public static Map<String, String> getClassNames(String libraryPackage) {
		return classNamesByLibrary.get(libraryPackage);
	}
	
	/**
	 * Later puts overwrite earlier ones, so the order in which helpers run decides which package
	 * wins a shared name. A name repeated within one array is harmless.
	 */
	private static void addClassNames(Map<String, String> classNames, String libraryDescriptor, String[] names) {
		for (String s : names) {
			classNames.put(s, libraryDescriptor);
		}
	}
	
	private static void addEnterpriseClasses(Map<String, String> classNames) {
		// Every helper passes the com.miremex spelling as the value, so tables stored under
		// com.xj.miremex keys still resolve to com.miremex packages.
		addClassNames(classNames, "com.miremex.libraries.enterprise", new String[] {
				"Batch", 
				"Clock", 
				"Combine", 
				"Conveyor", 
				"Delay", 
				"Dropoff", 
				"Enter", 
				"Exit", 
				"Hold", 
				"Match", 
				"Network", 
				"NetworkAttach", 
				"NetworkDetach", 
				"NetworkEnter", 
				"NetworkExit",
				"NetworkMoveTo",
				"NetworkRelease",
				"NetworkResourcePool", 
				"NetworkSeize", 
				"NetworkSendTo", 
				"Pickup", 
				"Queue", 
				"Release", 
				"ResourcePool", 
				"RestrictedAreaEnd", 
				"RestrictedAreaStart", 
				"Seize", 
				"SelectOutput", 
				"Service" , 
				"Sink", 
				"Source", 
				"Split", 
				"Unbatch", 
				"NetworkStorage", 
				"NetworkStoragePick",
				"NetworkStoragePut",
				"NetworkStorageZone",
				"Assembler",
				"SelectOutput5",
				"TimeMeasureEnd",
				"TimeMeasureStart",
				
				"AnimatableItem", 
				"Animator", 
				"AnimatorArranged", 
				"AnimatorBag", 
				"AnimatorDiscretePoints", 
				"AnimatorPath", 
				"AnimatorSet", 
				"AnimatorSingle", 
				"EnterpriseLibraryPort", 
				"Entity", 
				"InPort", 
				"NetworkResourceAccessPort" , 
				"NetworkResourcePoolPort", 
				"OutPort",
				"OutPortPush",
				"PathPositionLocator" , 
				"ResourceAccessPort", 
				"ResourcePoolPort", 
				"ResourceUnit" , 
				"Segment" , 
				"Position" , 
				"ResourceUnitAggregated" , 
				"StorageAccess",
				
				"Shape3DAnimatableItem" ,
				"Utils3D",
				
				"Shape3DAnimatableNetworkItem" ,
				"Messages_ru",
				"Messages",
				"Utils3DImpl_xjal",
				"UtilsInternal_xjal"
		});
	}
	
	/**
	 * Enterprise names go in first, then pedestrian names overwrite the overlaps. In this table
	 * "Messages", "Messages_ru", "Utils3D" and "Utils3DImpl_xjal" resolve to the pedestrian
	 * package, while "Queue" stays with enterprise.
	 */
	private static void addPedestrianClasses(Map<String, String> classNames) {
		addEnterpriseClasses(classNames);
		addClassNames(classNames, "com.miremex.libraries.pedestrian", new String[] {
				"PedArea",
				"PedAttractor",
				"PedChangeGround",
				"PedCmdGoTo",
				"PedCmdQueue",
				"PedCmdService",
				"PedCmdWait",
				"PedConfiguration",
				"PedEnter",
				"PedExit",
				"PedFlowCombine",
				"PedFlowSplit",
				"PedGoTo",
				"PedGround",
				"PedGroupDisassemble",
				"PedSelectOutput",
				"PedService",
				"PedServices",
				"PedSink",
				"PedSource",
				"PedTie",
				"PedTraceLines",
				"PedWait",
				"PedTracePed",

				"Cache2L",
				"GraphPathLookup",
				"PedMGGoTo",
				"PedMGGrounds",

				"PedAlgorithmSFM",
				"PedGroupAssemble",
				"PedGroupChangeForm",
				"PedDensityMap",
				"PedDensityMapLegend",
				"PedFlowStatistics",

				"Algorithm", 
				"Messages",
				"Obstacle", 
				"Ped" , 
				"PedActiveObject" , 
				"PedAnimator", 
				"PedCmdActiveObject" , 
				"PedFlowObject" , 
				"Tie", 

				"UnreachableTargetException", 
				"UtilitiesMath", 
				"UtilitiesShape" ,
				"Point",
				"GroundCell",
				"GroundGrid",
				"Group",
				"GroupFormation",
				"GroupListener",
				"ObfuscatedString",
				"Counter",
				
				"Messages_ru",
				
				"Utils3D",
				"Utils3DImpl_xjal",
				"Shape3DPed",
				
				"PGGraphBuilderOld",
				"PGAStarAlgorithmCostsImpls",
				"PGGraphPathCache",
				"PGGraphContainer",
				"PGGraphOptions",
				"PGEdgeGroundInfo",
				"PGEdgeGroundInfoImpl",
				"PedGroundNodeBuilder",
				"PGGraphUtils",
				"PGVertexGeometryInfoImpl",
				"PGGeometryInfoFactoryImpl",
				"PGTriangulationFragmentator",
				"PGTriangulationDualGraphBuilder",
				"PGGraphBuilder",
				"PGGraphObstacleContourBuilder",
				"PGAbstractGraphBuilder",
				"PGGraphNodeInfos",
				
				"PedUtilities",
				
				"PGGroundGrid",
				"PGGroundCell",
				"PGRectangle",
				"PGGroundDensityGrid",
				"PGGroundDensityCell",
				"PGGroundDensityMap",
				"PGGroundDensityMapAnimator",
				"PGGroundGridManager"
		});
	}
	
	/**
	 * Enterprise names are added first, and none of the rail names collide with them, so every
	 * enterprise name keeps the enterprise package here.
	 */
	private static void addRailClasses(Map<String, String> classNames) {
		addEnterpriseClasses(classNames);
		
		addClassNames(classNames, "com.miremex.libraries.rail", new String[] {		
			"RailBlock_xjal",
			"RailSettings",
			"RailShapeManager_xjal",
			"RailYard_xjal",
			"TrainCouple",
			"TrainExit",
			"TrainSource",
			"TrainDecouple",
			"TrainMoveTo",
			"TrainEnter",
			"TrainDispose",
			"IRaiCar",
			"ITrain",
			"Route",
			"RailConstants"
		});
	}
	
	/**
	 * Same layering as rail, but "Utils3D" and "Utils3DImpl_xjal" appear in both lists, so in this
	 * table they resolve to the rail6 package.
	 */
	private static void addRail6Classes(Map<String, String> classNames) {
		addEnterpriseClasses(classNames);
		
		addClassNames(classNames, "com.miremex.libraries.rail6", new String[] {		
			"RailYard",
			"TrainCouple",
			"TrainExit",
			"TrainSource",
			"TrainDecouple",
			"TrainMoveTo",
			"TrainEnter",
			"TrainDispose",
			"RailCar",
			"Switch",
			"Track",
			"Route",
			"Train",
			"Utils",
			"Utils3D",
			"RailCarAnimation3D",
			"Utils3DImpl_xjal",
			"ShortestRouteAlgorithm",
			"ShortestRouteCache",
			"ShortestRouteDijkstraAlgorithm"
		});
	}
	
	/**
	 * Unlike the three helpers above, this one adds only its own names. "Source" and "Queue" map
	 * to the processmodeling package, and enterprise-only names such as "Network" are absent from
	 * this table.
	 */
	private static void addProcessModelingClasses(Map<String, String> classNames) {
		addClassNames(classNames, "com.miremex.libraries.processmodeling", new String[] {
				"Source",
				"Sink", 
				"Delay", 
				"SelectOutput", 
				"Queue", 
				"Enter", 
				"Exit", 
				"Combine", 
				"Split" , 
				"Hold", 
				"Batch", 
				"Unbatch" , 
				"EntitiesPerSecondMeter",
				"Dropoff", 
				"Pickup", 
				"Match", 
				"RestrictedAreaEnd", 
				"RestrictedAreaStart", 
				"Conveyor" , 
				"SelectOutput5", 
				"TestSelectOutput5",
				
				"ConveyorBase_xjal",
				
				"ResourcePool", 
				"Service", 
				"Seize", 
				"Release", 
				"MoveTo", 
				"ResourceStart", 
				"ResourceEnd" , 
				"Buffer_xjal",
				
				"Configuration",
				"Wait",
				"ExtEntityImpl",
				"OutPort",
				"InPort",
				"DEPort",
				
				"Messages",
				"Messages_ru",
				"Utils",
				"GraphAnalysisData",
				
				"Dispatcher",
				"EntityContainer",
				"ReadOnlyCompoundIterator",
				"EntityLocationUpdater",
				"EntityDrawer",
				"DEBlock",
				"ArrayDequeList",
				"ResourceTask",
				"ResourceRequest",
				"ResourceUnit",
				"Entity2",
				"ExtResourceUnit",
				"ResourceCompatibleBlock",
				"Counter",
				"ResourceSubtask",
				"DEBlockResCompatible",
				"ResourceUnitTask",
				"TaskPreemptionPolicy",
				"BlockSpecificData",
				"ReadOnlyCompoundCollectionIterator"
				
		});
	}
	
}
