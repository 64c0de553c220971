package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.presentation.ShapeDrawMode;

@MireMexInternalAPI
public abstract class AbstractRoadPart extends AbstractRoadMarkup {

	private static final long serialVersionUID = 5519429797973084932L;

	protected transient Road road;
	protected double offset;

	/**
	 * Checked at initialization rather than in the setters, so road and offset can be set in any
	 * order before then.
	 */
	private void validate() {
		if (road == null)
			error("Error while creating road part: Road cannot be null.");
		if (offset < 0)
			error("Error while creating road part: Offset cannot be negative.");
	}

	public AbstractRoadPart() {
	}

	public AbstractRoadPart(final Road road, final ShapeDrawMode drawMode, final boolean visible, final double offset) {
		// Reads road.owner, so the road passed here must not be null.
		super(road.owner, drawMode, visible);
		this.road = road;
		this.offset = offset;
	}

	@Override void doInitialize() {
		super.doInitialize();
		validate();
	}

	public Road getRoad() {
		return road;
	}

	public void setRoad(final Road road) {
		ensureNotInitialized();
		this.road = road;
		if (road != null) {
			// The road's agent is also taken for unit conversions; a null road leaves owner
			// unchanged.
			owner = road.owner;
		}
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getOffset() {
		return offset;
	}

	public double getOffset(final LengthUnits units) {
		return owner.toLengthUnits(offset, units);
	}

	public void setOffset(double offset) {
		ensureNotInitialized();
		this.offset = offset;
	}

	/**
	 * Converts through owner, so owner must already be set by a constructor or setRoad.
	 */
	public void setOffset(double offset, LengthUnits units) {
		setOffset(owner.toPixels(offset, units));
	}
}
