package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The values that new model elements get: colours (ARGB) of states, markup and inspection windows,
 * where an embedded agent is placed at start, and the body of a new function.
 */
public final class ModelDefaultValues {
	/** No colour: a state filled with it shows what lies behind (a composite state's content). */
	public static final Integer TRANSPARENT = 0x00FFFFFF;

	public static final Integer DEFAULT_STATE_COLOR = 0xFFFFE4B5;

	public static final Integer DEFAULT_MARKUP_COLOR = 0xFF0000FF;

	public static final Integer DEFAULT_PED_MARKUP_COLOR = 0xFF808080;

	public static final Integer DEFAULT_RESTRICTED_AREA_COLOR = 0xFFFF0000;

	public static final Integer DEFAULT_PALLET_RACK_COLOR = 0xFFC0C0C0;

	public static final Integer DEFAULT_CONVEYOR_COLOR = 0xFF808080;

	public static final Integer DEFAULT_ELEVATOR_WALL_COLOR = 0xFF696969;

	public static final Integer DEFAULT_ELEVATOR_PLATFORM_COLOR = 0xFFD3D3D3;

	public static final Integer DEFAULT_INSPECTION_WINDOW_FILL_COLOR = 0xFFFFFFFF;

	public static final Integer DEFAULT_INSPECTION_WINDOW_BORDER_COLOR = 0xFF808080;

	public static final Integer DEFAULT_INSPECTION_WINDOW_HEADER_COLOR = 0xFFDCDCDC;

	public static final Integer DEFAULT_INSPECTION_WINDOW_TEXT_COLOR = 0xFF000000;

	public static final Integer DEFAULT_INSPECTION_WINDOW_BUTTONS_COLOR = 0xFFA9A9A9;

	public static final AgentInitialLocationEnum DEFAULT_EO_INITIAL_LOCATION_TYPE = AgentInitialLocationEnum.XYZ;

	/** The width of a crane's cabin, as the engine draws it. */
	public static final UnitValue<Double, LengthUnits> DEFAULT_CRANE_CABIN_WIDTH = new UnitValue<>(1.0, LengthUnits.METER);

	// members used by ser

	/** The speed of a new agent type's agents. */
	public static final CodeUnitValue<SpeedUnits> DEFAULT_AGENT_VELOCITY_CODE_UNIT_VALUE = new CodeUnitValue<>("10", SpeedUnits.MPS);

	private ModelDefaultValues() {
	}

	/**
	 * @return the body of a new function: empty for one that returns nothing, else a return of the
	 *         Java default value of its return type (<code>false</code>, zero or <code>null</code>)
	 */
	public static String getFunctionDefaultCode(ReturnModificatorEnum returnModificator, String returnType) {
		if (returnModificator != ReturnModificatorEnum.RETURNS_VALUE)
			return "";
		String type = returnType == null ? "" : returnType.trim();
		switch (type) {
		case "boolean":
			return "return false;";
		case "char":
			return "return '\\0';";
		case "byte":
		case "short":
		case "int":
		case "long":
		case "float":
		case "double":
			return "return 0;";
		default:
			return "return null;";
		}
	}
}
