/*
 * Road part tied to one side of its road, forward or backward. Initialization checks for a road, a
 * non-negative offset and, on the forward side, at least one forward lane. The lane segments and
 * visibility of the part are taken from the road.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

@MireMexInternalAPI
public abstract class AbstractRoadSidePart extends AbstractRoadPart {

	private static final long serialVersionUID = -2894423674984517573L;

	protected boolean onForwardSide;

	private void validate() {
		if (road == null)
			error("Error while creating road part: Road cannot be null.");
		if (offset < 0)
			error("Error while creating road part: Offset cannot be negative.");
		// Only the forward side needs a lane; the backward side's lane count is not checked here.
		if (onForwardSide && road.getForwardLanesCount() < 1)
			error("No lanes on forward side of road");
	}

	public AbstractRoadSidePart() {
	}

	public AbstractRoadSidePart(final Road road,
							 final ShapeDrawMode drawMode,
							 final boolean visible,
							 final boolean isOnSide,
							 final double offset) {
		super(road, drawMode, visible, offset);
		this.onForwardSide = isOnSide;
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		validate();
	}

	public boolean isOnForwardSide() {
		return onForwardSide;
	}

	public void setOnForwardSide(final boolean forwardSide) {
		ensureNotInitialized();
		this.onForwardSide = forwardSide;
	}

	/**
	 * Returns the markup segments of lane 0 on the chosen side.
	 */
	protected List<MarkupSegment> resetTransientState() {
		return onForwardSide
				? road.getForwardLaneMarkupSegments(0)
				: road.getBackwardLaneMarkupSegments(0);
	}

	@MireMexInternalLibraryAPI
	public abstract double getLength();

	@Override @MireMexInternalAPI
	protected boolean isEffectivelyVisible() {
		// A hidden road hides the part whatever its own setting, so the part shows only when both
		// the road and the part are effectively visible.
		if (!road.isEffectivelyVisible())
			return false;
		if (!super.isEffectivelyVisible())
			return false;
		return true;
	}
}
