package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.JibCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.LiftPlatformDrawingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.InternalLightingEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Map;

/**
 * The values that the generated code gives the engine for the editor's settings: the engine
 * constant of an editor constant, a scale in pixels a metre, a storage's cells and rack type, and
 * the package prefix of a container's resources.
 */
public final class EngineSettingValues {

	/**
	 * The engine constants of the editor's enums whose constants the engine names otherwise, in
	 * the order of the editor's constants; other constants keep their name. A null entry has no
	 * engine counterpart.
	 */
	private static final Map<Class<?>, String[]> ENGINE_CONSTANTS = Map.ofEntries(
		Map.entry(EnumLineStyle.class, new String[] { "LineStyle.LINE_STYLE_SOLID", "LineStyle.LINE_STYLE_DOTTED",
			"LineStyle.LINE_STYLE_DASHED" }),
		Map.entry(AlignmentEnum.class, new String[] { "TextAlignment.ALIGNMENT_LEFT", "TextAlignment.ALIGNMENT_CENTER",
			"TextAlignment.ALIGNMENT_RIGHT" }),
		Map.entry(AxisOrderEnum.class, new String[] { "Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER",
			"Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER", "Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER" }),
		Map.entry(InternalLightingEnum.class, new String[] { "Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF",
			"Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_INSIDE",
			"Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_GLOBAL" }),
		Map.entry(WallFillingTypeEnum.class, new String[] { "WallFillingType.WALL_FILL_NONE",
			"WallFillingType.WALL_FILL_SOLID", "WallFillingType.WALL_FILL_HATCHING" }),
		Map.entry(PathTypeEnum.class, new String[] { "PathDrawingType.PATH_DASHEDLINE", "PathDrawingType.PATH_LINE",
			"PathDrawingType.PATH_ROAD", "PathDrawingType.PATH_RAILROAD", "PathDrawingType.PATH_CONVEYOR" }),
		Map.entry(ParkingTypeEnum.class, new String[] { "ParkingLotType.PARKING_LOT_PARALLEL",
			"ParkingLotType.PARKING_LOT_PERPENDICULAR", "ParkingLotType.PARKING_LOT_DIAGONAL" }),
		Map.entry(OverheadCraneType.class, new String[] { "OverheadCraneDrawingType.OVERHEAD_CRANE_BRIDGE",
			"OverheadCraneDrawingType.OVERHEAD_CRANE_GANTRY" }),
		Map.entry(OverheadCraneGirderType.class, new String[] {
			"OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_SINGLE_FLAT",
			"OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_DOUBLE_TIE" }),
		Map.entry(JibCraneType.class, new String[] { "JibCraneDrawingType.JIB_CRANE_INDUSTRIAL",
			"JibCraneDrawingType.JIB_CRANE_CAT_HEAD", "JibCraneDrawingType.JIB_CRANE_FLAT_TOP" }),
		Map.entry(LiftPlatformDrawingTypeEnum.class, new String[] { "LiftPlatformDrawingType.LIFT_PLATFORM_FLAT",
			"LiftPlatformDrawingType.LIFT_PLATFORM_ROLLER" }),
		// gravity flow racks are first in, first out; push-back racks last in, first out
		Map.entry(RackTypeEnum.class, new String[] { "RackType.RACK_TYPE_FIFO_FLOW", "RackType.RACK_TYPE_LIFO_FLOW", null,
			"RackType.RACK_TYPE_DRIVE_IN", "RackType.RACK_TYPE_SELECTIVE" }),
		Map.entry(RackConfigurationTypeEnum.class, new String[] { "RackPlacement.RACK_PLACEMENT_STAND_ALONE",
			"RackPlacement.RACK_PLACEMENT_BACK_TO_BACK" }),
		Map.entry(StorageDirectionEnum.class, new String[] { "PalletRackDirection.PALLET_RACK_NO_DIRECTION",
			"PalletRackDirection.PALLET_RACK_LEFT_TO_RIGHT", "PalletRackDirection.PALLET_RACK_RIGHT_TO_LEFT" }),
		Map.entry(ServiceWithLineTypeEnum.class, new String[] { "ServiceWLineType.SERVICE_TYPE_POINT",
			"ServiceWLineType.SERVICE_TYPE_LINEAR" }),
		Map.entry(ServiceQueueChoicePolicyEnum.class, new String[] { "ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST",
			"ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT",
			"ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_NON_EMPTY",
			"ServiceQueueChoicePolicy.SERVICE_QUEUE_NEXT_ROUND_ROBIN", "ServiceQueueChoicePolicy.SERVICE_QUEUE_PRIORITY",
			"ServiceQueueChoicePolicy.SERVICE_QUEUE_CUSTOM" }),
		Map.entry(ServiceGroupBehaviorModeEnum.class, new String[] {
			"ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS",
			"ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP" }),
		Map.entry(ServiceGroupBehaviorEnum.class, new String[] { "ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING",
			"ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE",
			"ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA" }));

	private EngineSettingValues() {
	}

	/**
	 * @return the code of the engine constant of an editor constant, as "Class.NAME"
	 * @throws IllegalArgumentException for a constant the engine has no counterpart of
	 */
	public static String engineConstant(Enum<?> constant) {
		String[] names = ENGINE_CONSTANTS.get(constant.getDeclaringClass());
		if (names == null) {
			return constant.getDeclaringClass().getSimpleName() + "." + constant.name();
		}
		if (names[constant.ordinal()] == null) {
			throw new IllegalArgumentException("No engine constant for " + constant);
		}
		return names[constant.ordinal()];
	}

	/**
	 * @return the scale of the ruler in pixels a metre
	 */
	public static double pixelsPerMeter(OMScale scale) {
		return scale.getCanonicalScale();
	}

	/**
	 * @return the scale the image of a 3D object is rendered at: its own scale in pixels a metre
	 *         of its agent type's ruler (the object as set when the type has none)
	 */
	public static float object3DScale(OMObject3D object) {
		OMActiveObjectClass aoc = ModelUtilities.getParentAoc(object);
		OMScale scale = aoc != null ? aoc.getScale() : null;
		return scale != null ? (float) (object.getScale() * pixelsPerMeter(scale)) : object.getScale();
	}

	/**
	 * @return the number of cells of the storage: as set, or as many of the set width as fit (at
	 *         least one)
	 */
	public static int numberOfCells(OMStorage storage) {
		if (storage.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH && storage.getCellWidth() > 0) {
			return Math.max(1, (int) Math.floor(storage.getWidth() / storage.getCellWidth()));
		}
		return storage.getNumberOfCells();
	}

	/**
	 * @return the width of a cell of the storage: as set, or the width shared out among the set
	 *         number of cells
	 */
	public static double cellWidth(OMStorage storage) {
		if (storage.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
			return storage.getCellWidth();
		}
		return storage.getWidth() / Math.max(1, storage.getNumberOfCells());
	}

	/**
	 * @return the name of the engine's pallet rack type of a storage of that type; a storage with
	 *         one aisle has it on its left where the aisle lies above the rack (a negative aisle
	 *         height), else on its right
	 */
	public static String palletRackType(StorageTypeEnum type, OMStorage storage) {
		return switch (type) {
			case oneAisle -> storage.getAisleHeight() < 0 ? "PALLET_RACK_SINGLE_AISLE_LEFT" : "PALLET_RACK_SINGLE_AISLE_RIGHT";
			case twoAisles -> "PALLET_RACK_TWO_AISLES";
			case twoStorages -> "PALLET_RACK_TWO_PALLET_RACKS";
		};
	}

	/**
	 * @return the prefix of the container's resources: the Java package of its model with slashes,
	 *         ending in a slash
	 */
	public static String resourcePrefix(AbstractContainerElement container) {
		return container.getModel().getJavaPackageName().replace('.', '/') + "/";
	}
}
