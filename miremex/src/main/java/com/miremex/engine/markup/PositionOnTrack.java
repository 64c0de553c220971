package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.descriptors.IDescriptorFactory;
import com.miremex.engine.markup.rail.IRailStopLineDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
 * Represents the <i>position on the rail track</i> space markup element.
 * <br>
 * The element has a fixed position on a {@link RailwayTrack}, determined by the following properties:
 * <ul>
 * <li>{@link #getTrack() track} - the track with which this marker is associated.
 * <li>{@link #getOffset() offset} - the offset on which this marker is located.
 * </ul>
 */
public class PositionOnTrack<T extends Agent> extends AbstractRailwayMarkup implements AbstractPositionalMarkup,
		IRailStopLineDescriptor<T> {
	/**
	 * Written with the element on serialization; transient fields such as the track are not.
	 */
	private static final long serialVersionUID = 8506143208882019538L;

	private IRailStopLineDescriptor<T> descriptor;
	/**
	 * Transient, so the track is not written with the element when it is serialized.
	 */
	private transient RailwayTrack track;
	/**
	 * pointX, pointY and rotation are filled once in doInitialize from the track at the given
	 * offset; later changes to the track do not update them.
	 */
	private double pointX;
	private double pointY;
	private double offset;
	private double rotation;
	private Paint color = UtilitiesColor.markupDefaultPointOnTrack;

	public PositionOnTrack() {
		// A factory descriptor is always present, so onTrainEnter and onTrainExit never dispatch
		// to a null target.
		descriptor = IDescriptorFactory.create(IRailStopLineDescriptor.class);
	}

	/**
	 * @param owner owner agent
	 * @param drawMode draw mode
	 * @param visibility visibility
	 * @param color color of the marker
	 * @param track the track associated with this marker
	 * @param offset offset on the track
	 * @deprecated use {@link PositionOnTrack#PositionOnTrack(Agent, IRailStopLineDescriptor, ShapeDrawMode, boolean, Paint, RailwayTrack, double)}
	 */
	@Deprecated
	public PositionOnTrack(Agent owner, ShapeDrawMode drawMode, boolean visibility,
						   Paint color, RailwayTrack track, double offset) {
		super(owner, drawMode, visibility);
		// Keeps a descriptor already assigned, otherwise creates the factory default.
		this.descriptor = this.descriptor != null ? this.descriptor : IDescriptorFactory.create(IRailStopLineDescriptor.class);
		this.color = color;
		setPointOnTrack(track, offset);
	}

	/**
	 * @param owner owner agent
	 * @param descriptor the element descriptor
	 * @param drawMode draw mode
	 * @param visibility visibility
	 * @param color color of the marker
	 * @param track the track associated with this marker
	 * @param offset offset on the track
	 */
	@MireMexInternalCodegenAPI
	public PositionOnTrack(Agent owner, IRailStopLineDescriptor<T> descriptor, ShapeDrawMode drawMode, boolean visibility,
						   Paint color, RailwayTrack track, double offset) {
		super(owner, drawMode, visibility);
		// A null descriptor falls back to the factory default.
		this.descriptor = descriptor != null ? descriptor : IDescriptorFactory.create(IRailStopLineDescriptor.class);
		this.color = color;
		setPointOnTrack(track, offset);
	}

	@Override
	void setDefaultFill() {
		// Goes through setColor so the color flag is raised when the value changes.
		setColor(UtilitiesColor.red);
	}

	/**
	 * Allowed only before initialization. The offset is not range-checked here; that happens in
	 * doInitialize, once the track length can be read.
	 */
	public void setPointOnTrack(RailwayTrack track, double offset) {
		ensureNotInitialized();
		if (track == null) {
			error("Argument 'track' is null");
		}
		this.track = track;
		this.offset = offset;
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		if (track == null) {
			error("Paremeter 'track' is not specified");
		}
		// Both ends are inclusive: on a track of length 100, offsets 0 and 100 pass and 100.5 is
		// reported.
		if (offset < 0 || offset > track.length()) {
			formatError("Parameter 'offset=%s' should be in the range [%s, %s]", offset, 0, track.length());
		}
		Position offsetPos = track.getPositionAtOffset(offset, new Position());
		pointX = offsetPos.x;
		pointY = offsetPos.y;
		rotation = offsetPos.rotation;
		// Registration comes last, after the track and offset checks.
		track.addPositionOnTrack(this);
	}

	public RailwayTrack getTrack() {
		ensureInitialized();
		return track;
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		// Goes through getTrack, so it also requires an initialized element.
		return getTrack().getAggregator();
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getOffset() {
		ensureInitialized();
		return offset;
	}

	public double getOffset(LengthUnits lengthUnits) {
		ensureInitialized();
		return getSpace().toLengthUnits(getOffset(), lengthUnits);
	}

	@Override
	public double getX() {
		ensureInitialized();
		return pointX;
	}

	@Override
	public double getY() {
		ensureInitialized();
		return pointY;
	}

	@Override
	public double getZ() {
		// Always 0; the z of the track position is not used.
		return 0;
	}

	public Paint getColor() {
		return color;
	}

	public void setColor(Paint color) {
		// Equal values return early, so the color flag is set only on a real change; null is
		// compared via Objects.equals.
		if (Objects.equals(color, this.color))
			return;
		this.color = color;
		setFlag(PresentationUtils.COLOR_FLAG);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onTrainEnter(T t) {
		descriptor.onTrainEnter(t);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onTrainExit(T t) {
		descriptor.onTrainExit(t);
	}


	@Override
	public boolean contains(double x, double y) {
		// Exact match with the cached point, with no tolerance.
		if (x == pointX && y == pointY)
			return true;
		return false;
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupPositionOnTrack";
	}

	@Override
	protected void collectAttributes(List<String> keys, List<String> values) {
		super.collectAttributes(keys, values);
		if (hasFlag(PresentationUtils.GEOMETRY_FLAG)) {
			// Scale is the track width over 10, at least 0.625. Width 20 gives 2; width 4 gives
			// 0.625.
			final float markWidth = Math.max((float)(track.getWidth() / 10.), 5 / 8.0f);
			PresentationUtils.addTransform(keys, values, pointX, pointY, rotation);
			PresentationUtils.addScale(keys, values, markWidth, markWidth);
			// Divided by the scale so the drawn stroke is the clamped value. Width 20: min(2, 2)/2
			// = 1 scaled, 2 on screen. Width 4: 0.7/0.625 = 1.12 scaled, 0.7 on screen.
			PresentationUtils.addAttribute(keys, values, "stroke-width", Math.min(2, Math.max(0.7f, markWidth)) / markWidth);
		}
		if (hasFlag(PresentationUtils.COLOR_FLAG)) {
			PresentationUtils.addColorAttribute(keys, values, "stroke", this.color);
		}
	}
}
