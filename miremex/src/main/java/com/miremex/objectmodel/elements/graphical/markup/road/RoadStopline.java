/*
 * Describes a stop line on a road: the span of lanes it covers, given as left and right lane
 * numbers, the junction it belongs to, a speed-limit value with start and end flags, a yield flag
 * and an optional library controller. Each setter fires a change event with the old and new value.
 * The road is not stored but read from the parent, and the controller, when set, is reported as
 * the only child. RoadJunction.getStopLines asks each road for its stop lines and compares their
 * getJunction to itself, so setJunction decides which junction lists this line.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * A stop line across lanes of a road (from its left to its right lane) at an offset: where cars stop
 * before a junction, yield, or a speed limit starts or ends.
 */
public class RoadStopline extends AbstractRoadMarkup implements OMRoadStopline {

	/**
	 * Not an annotated property, so it has no editor entry here; setJunction still fires a
	 * "Junction" event.
	 */
	private OMRoadJunction junction;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Forward Side")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.LEFT_LANE)
	@Property("Left Lane")
	private int leftLane;

	/**
	 * Held as a plain field and exposed to the tree only through getChildren.
	 */
	private OMLibraryElementController libraryController;

	/**
	 * Both lane numbers start at 0 and are stored as given; nothing here checks that the left lane
	 * is not past the right one.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Left Lane")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.RIGHT_LANE)
	@Property("Right Lane")
	private int rightLane;

	/**
	 * Null until a limit is set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Right Lane")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.SPEED_LIMIT_VALUE)
	@Property("Speed Limit Value")
	private IUnitValue<Double, SpeedUnits> speedLimitValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Speed Limit Value")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.END_OF_SPEED_LIMIT_SIGN)
	@Property("End Of Speed Limit Sign")
	private boolean endOfSpeedLimitSign;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("End Of Speed Limit Sign")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.START_SPEED_LIMIT_SIGN)
	@Property("Start Speed Limit Sign")
	private boolean startSpeedLimitSign;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Start Speed Limit Sign")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.YIELD_SIGN)
	@Property("Yield Sign")
	private boolean yieldSign;

	public RoadStopline() {
		super();
	}

	public RoadStopline(String name) {
		super(name);
	}

	@Override
	public OMRoadJunction getJunction() {
		return junction;
	}

	@Override
	public void setJunction(OMRoadJunction junction) {
		// The previous junction is read first so the event reports both; passing null detaches the
		// line, and RoadJunction.getStopLines then drops it.
		OMRoadJunction old = this.junction;
		this.junction = junction;
		firePropertyChange("Junction", old, junction);
	}

	@Override
	public int getLeftLane() {
		return leftLane;
	}

	@Override
	public void setLeftLane(int leftLane) {
		int old = this.leftLane;
		this.leftLane = leftLane;
		firePropertyChange("Left Lane", old, leftLane);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public int getRightLane() {
		return rightLane;
	}

	@Override
	public void setRightLane(int rightLane) {
		int old = this.rightLane;
		this.rightLane = rightLane;
		firePropertyChange("Right Lane", old, rightLane);
	}

	@Override
	public IUnitValue<Double, SpeedUnits> getSpeedLimitValue() {
		return speedLimitValue;
	}

	@Override
	public void setSpeedLimitValue(IUnitValue<Double, SpeedUnits> speedLimitValue) {
		IUnitValue<Double, SpeedUnits> old = this.speedLimitValue;
		this.speedLimitValue = speedLimitValue;
		firePropertyChange("Speed Limit Value", old, speedLimitValue);
	}

	@Override
	public boolean isEndOfSpeedLimitSign() {
		return endOfSpeedLimitSign;
	}

	@Override
	public void setEndOfSpeedLimitSign(boolean endOfSpeedLimitSign) {
		boolean old = this.endOfSpeedLimitSign;
		this.endOfSpeedLimitSign = endOfSpeedLimitSign;
		firePropertyChange("End Of Speed Limit Sign", old, endOfSpeedLimitSign);
	}

	@Override
	public boolean isStartSpeedLimitSign() {
		return startSpeedLimitSign;
	}

	@Override
	public void setStartSpeedLimitSign(boolean startSpeedLimitSign) {
		boolean old = this.startSpeedLimitSign;
		this.startSpeedLimitSign = startSpeedLimitSign;
		firePropertyChange("Start Speed Limit Sign", old, startSpeedLimitSign);
	}

	@Override
	public boolean isYieldSign() {
		return yieldSign;
	}

	@Override
	public void setYieldSign(boolean yieldSign) {
		boolean old = this.yieldSign;
		this.yieldSign = yieldSign;
		firePropertyChange("Yield Sign", old, yieldSign);
	}

	/**
	 * No library class name or generic parameter names are given: this method and the next two
	 * return null.
	 */
	@Override
	public String getFullLibraryClassName() {
		return null;
	}

	@Override
	public String getInputGenericParameterName() {
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	/**
	 * @return the library controller, its only child
	 */
	@Override
	public List<OMAbstractModelElement> getChildren() {
		// List.of builds an immutable list, empty when no controller is set, so no child can be
		// added through it.
		return libraryController != null ? List.of(libraryController) : List.of();
	}

	@Override
	public OMRoad getRoad() {
		// Null when the stop line is not placed under a road.
		return getParent() instanceof OMRoad road ? road : null;
	}
}
