/*
 * Exposes a transfer table node whose runtime behaviour lives in a library descriptor. The
 * descriptor is either made by the factory or passed in by generated code, and each constructor
 * then binds it back to this table with setMarkup. Speed, switching delay, agent contents, edge
 * events, failure state and priority recalculation all forward to that descriptor unchanged. This
 * class itself keeps only the obstacle flag, which can change only before initialization, and the
 * outline that 3D export builds lazily.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * Transitional node connecting two mutually perpendicular linear conveyor paths (90-, 180- and 270-degrees).
 * <p>
 * 2 つの直線的で相互に直交するコンベア（90 度、180 度、270 度）を接続する遷移ノード。
 * <br /><br>The user can control behavior of transfer table by using functions available in the
 * {@link com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor} descriptor.
 *
 */
public class ConveyorTransferTable<T extends Agent> extends ConveyorTransitionalNode<T>
	implements IConveyorTransferTableDescriptor<T> {

	/** serialVersionUID */
	private static final long serialVersionUID = 6507512048866457303L;

	/**
	 * Owns every piece of runtime state reached through the descriptor methods below; this class
	 * keeps no copy of any of it.
	 */
	private IConveyorTransferTableDescriptor<T> libraryDescriptor;

	/**
	 * Settable only before initialization; the export code here does not write it.
	 */
	private boolean obstacle;

	public ConveyorTransferTable() {
		super();
		// The factory picks the descriptor implementation; setMarkup then lets it call back into
		// this table.
		this.libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTransferTableDescriptor.class);
		this.libraryDescriptor.setMarkup(this);
	}

	@Deprecated
	public ConveyorTransferTable(Agent owner, ShapeDrawMode drawMode, boolean visible) {
		super(owner, drawMode, visible);
		this.libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTransferTableDescriptor.class);
		this.libraryDescriptor.setMarkup(this);
	}

	@SafeVarargs
	@MireMexInternalCodegenAPI
	public ConveyorTransferTable(Agent owner, ShapeDrawMode drawMode, boolean visible,
			boolean obstacle,
			double x, double y, double z,
			Paint fillColor, Paint lineColor,
			IConveyorTransferTableDescriptor<T> description,
			PathEnd<ConveyorPath<?>>... paths) {
		super(owner, drawMode, visible, x, y, z, fillColor, lineColor, paths);
		// Uses the caller's descriptor as is; a null description fails on the next line with a
		// NullPointerException.
		this.libraryDescriptor = description;
		this.libraryDescriptor.setMarkup(this);
		this.obstacle = obstacle;
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	void doInitialize() {
		// Adds nothing to the parent's initialization.
		super.doInitialize();
	}

	@Override
	public boolean isTakeSpeedOfConnectedConveyors() {
		// Both this flag and the speed below are stored by the descriptor, so reading one after
		// setting it goes through the descriptor.
		return libraryDescriptor.isTakeSpeedOfConnectedConveyors();
	}

	@Override
	public void setTakeSpeedOfConnectedConveyors(boolean takeSpeedOfConnectedConveyors) {
		libraryDescriptor.setTakeSpeedOfConnectedConveyors(takeSpeedOfConnectedConveyors);
	}

  @MireMexInternalAPI
  public IConveyorTransferTableDescriptor<T> getLibraryDescriptor() {
		return libraryDescriptor;
	}

	@Override
	public double getSpeed(SpeedUnits unit) {
		return libraryDescriptor.getSpeed(unit);
	}

	@Override
	public void setSpeed(double speed, SpeedUnits speedUnits) {
		libraryDescriptor.setSpeed(speed, speedUnits);
	}

	@Override
	public void setSwitchingDelay(double switchingDelay, TimeUnits unit) {
		libraryDescriptor.setSwitchingDelay(switchingDelay, unit);
	}

	@Override
	public double getSwitchingDelay(TimeUnits unit) {
		return libraryDescriptor.getSwitchingDelay(unit);
	}

	@Override
	public int size() {
		// The agents on the table are tracked by the descriptor; size, index lookup, list,
		// contains and removal all read the same collection there.
		return libraryDescriptor.size();
	}

	@Override
	public T getAgent(int index) {
		return libraryDescriptor.getAgent(index);
	}

	@Override
	public List<T> getAgents() {
		return libraryDescriptor.getAgents();
	}

	@Override
	public boolean contains(Agent agent) {
		return libraryDescriptor.contains(agent);
	}

	@Override
	public boolean removeAgent(Agent agent) {
		return libraryDescriptor.removeAgent(agent);
	}

	@Override
	public void onLeadingEdgeEnter(T agent) {
		// Agent edge events pass straight to the descriptor, which decides how the table reacts.
		libraryDescriptor.onLeadingEdgeEnter(agent);
	}

	@Override
	public void onTrailingEdgeEnter(T agent) {
		libraryDescriptor.onTrailingEdgeEnter(agent);
	}

	@Override
	public void onLeadingEdgeExit(T agent) {
		libraryDescriptor.onLeadingEdgeExit(agent);
	}

	@Override
	public void onTrailingEdgeExit(T agent) {
		libraryDescriptor.onTrailingEdgeExit(agent);
	}

	@Override
	public boolean isFailed() {
		// Failure state lives in the descriptor; fail and repair change what this returns.
		return libraryDescriptor.isFailed();
	}

	@Override
	public void fail() {
		libraryDescriptor.fail();
	}

	@Override
	public void repair() {
		libraryDescriptor.repair();
	}

	@Override
	public void recalculatePriorities() {
		libraryDescriptor.recalculatePriorities();
	}

	/**
	 * @return if true, then barrier blocks entities
	 */
	public boolean isObstacle() {
		return obstacle;
	}

	/**
	 * Indicates whether or not the barrier is impassible for entities.
	 *
	 * @param isObstacle
	 */
	public void setObstacle(boolean isObstacle) {
		// Rejected once the table is initialized.
		ensureNotInitialized();
		this.obstacle = isObstacle;
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupConveyorTransferTable";
	}

	@Override
	protected void collectAttributes(List<String> attrNameBuffer, List<String> attrValueBuffer) {
		super.collectAttributes(attrNameBuffer, attrValueBuffer);
		if (hasFlag(PresentationUtils.FLAG_3D)) {
			// The outline is built on first 3D export and then reused.
			if (segments == null) {
				segments = new ArrayList<>();
				buildOutlineSegments(segments);
			}
			// Area and 3D area are written from the same segment list, so the 2D and 3D shapes
			// always match.
			PresentationUtils.addAttribute(attrNameBuffer, attrValueBuffer, "area", MarkupGeometry.buildPathString(segments));
			PresentationUtils.addAttribute(attrNameBuffer, attrValueBuffer, "3d-area", MarkupGeometry.buildPathString3D(segments));
		}
	}

}
