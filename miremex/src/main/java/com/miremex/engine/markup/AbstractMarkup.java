/*
 * Base for markup shapes: it tracks the shape's own visibility, one-time initialization and
 * aggregator, and turns attribute changes into SVG commands for the frame producer. Setters mark
 * changed attributes with setFlag. updateSVGProperties collects the flagged attributes, emits a
 * create command on the first draw or an update command later, and then clears the flags.
 * resetSVGState drops the SVG id and sets every flag, so the next update recreates the element
 * with all of its attributes.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.AbstractSVGComponent;
import com.miremex.engine.internal.presentation.CanvasBounds;
import com.miremex.engine.internal.presentation.GeometryUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.UsdElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Common superclass for markup shapes.
 */
@MireMexInternalAPI
public abstract class AbstractMarkup implements 
	AggregatableAnimationElement,
	SVGElement, UsdElement, Serializable {
	
	private static final long serialVersionUID = 3610361678816800383L;
	
	/**
	 * 0 means no SVG element exists yet; the frame producer assigns the id on first draw.
	 */
	protected transient long svgId;
	/**
	 * 0 means no id yet; getOrGenerateUSDId fills it lazily.
	 */
	protected transient long usdId;
	/**
	 * Bitmask of attributes changed since the last SVG update; -1 marks them all as changed.
	 */
	private transient int flags;

	protected boolean visible;

	protected boolean initialized;
	
	/**
	 * Tolerance that AbstractCurve uses to clamp offsets that slightly overrun a curve.
	 */
	static final double LENGTH_EPSILON = 1e-4;
	
	static final double TINY_EPSILON = 1e-8;


	/**
	 * Created lazily by getSVGComponent; because it is transient, it is rebuilt after
	 * deserialization.
	 */
	protected transient MarkupSVGComponent svgComponent;

	private ShapeInspect inspect;

	public AbstractMarkup() {
		resetTransientState();
		this.visible = true;
		this.initialized = false;
	}

	public String getName() {
		return ExceptionFactory.nameOf(this);
	}
	
	public abstract Agent getSpace();

	public abstract void remove();
	
	/**
	 * Control whether to generate graphics only in 2D/3D world.
	 * @return default: {@link MarkupShape#DEFAULT_DRAW_MODE}
	 */
	@MireMexCustomProposalPriority(-100)
	public ShapeDrawMode getDrawMode() {
		return MarkupShape.DEFAULT_DRAW_MODE;
	}

	/**
	 * Control whether to show this object at all in the current animation.
	 */
	public void setVisible(boolean visible) {
		if (visible == this.visible) {
			return;
		}
		this.visible = visible;
		if (!this.visible) {
			// Hiding asks removeSVGFromOwner to delete the drawn element and zero svgId. Showing
			// again emits nothing here; the next updateSVGProperties call creates the element
			// anew.
			removeSVGFromOwner(getPresentationShape());
		}
	}

	/**
	 * See {@link #setVisible(boolean)}
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Returns true if this markup has no aggregator or its aggregator is public.
	 */
	public boolean isPublic() {
		// Reads the aggregator's enabled field, not its visibility.
		return getAggregator() == null || getAggregator().enabled;
	}
	
	// --- initialization ---

	@Override
	@MireMexInternalAPI
	public final void initializeInternal() {
		// initialized is set only after doInitialize returns, so an exception leaves the markup
		// uninitialized and a later call retries.
		if (!initialized) {
			doInitialize();
			initialized = true;
		}
	}

	void doInitialize() {}

	final void ensureInitialized() {
		if (!initialized) {
			error(ErrorMessages.NOT_INITIALIZED);
		}
	}
	
	final void ensureNotInitialized() {
		if (initialized) {
			throw error(ErrorMessages.ALREADY_INITIALIZED);
		}
	}

	@MireMexInternalAPI
	public void onAggregatorInitialized() {
		// Flags visibility so that the next update sends the effective value, which depends on the
		// aggregator.
		setFlag(PresentationUtils.VISIBILITY_FLAG);
	}

	@Override
	@MireMexInternalAPI
	public void onAggregatorVisibilityChanged() {
		setFlag(PresentationUtils.VISIBILITY_FLAG);
	}
	
	/**
	 * Accounts for aggregator visibility.
	 */
	@MireMexInternalAPI
	protected boolean isEffectivelyVisible() {
		if (!isVisible()) {
			return false;
		}
		AbstractMarkupAggregator<?> aggregator = getAggregator();
		if (aggregator != null && !aggregator.isDisplayed()) {
			return false;
		}
		return true;
	}

	@MireMexInternalCodegenAPI
	public void updateDynamicProperties() {}

	/**
	 * Updates the dynamic properties unless only public markup is requested and this markup is not public.
	 */
	@MireMexInternalAPI
	public boolean updateDynamicPropertiesStructural(boolean onTop) {
		// With onTop set, non-public markup is skipped, and false tells the caller that nothing
		// was updated.
		if (onTop && !isPublic()) {
			return false;
		}
		updateDynamicProperties();
		return true;
	}
	
	protected abstract AbstractMarkupAggregator<?> getAggregator();
		
	public abstract RuntimeException error(String reason);
	
	// --- SVG presentation ---
	
	@Override
	@MireMexInternalAPI
	public long getSVGId() {
		return this.svgId;
	}

	@Override
	@MireMexInternalAPI
	public long getOrGenerateUSDId() {
		// The space's host is cast to ExperimentHost to obtain a new id.
		if (usdId == 0L) {
			this.usdId = ((ExperimentHost) this.getSpace().getExperimentHost()).generateNewUsdId();
		}
		return this.usdId;
	}

	/**
	 * To be implemented by concrete markup shapes.
	 * Not returning null guarantees that the markup is going display its own SVG.
	 */
	protected String getSvgElementName() {
		return null;
	}
	
	protected boolean shouldDraw(ShapeDrawMode dm, boolean onlyPublic) {
		// Draws only if the markup is visible, its draw mode overlaps dm, and it passes the public
		// filter. In addition, either both the mode and the host have 3D, or the mode has 2D and
		// the SVG component is enabled for the current frame.
		if (
				this.visible
				&& getDrawMode().intersects(dm)
				&& (!onlyPublic || this.isPublic())
				&& (
						(getDrawMode().has3D() && getPresentable().getExperimentHost().has3D())
						|| (getDrawMode().has2D() && getSVGComponent().isEnabledForFrame(getPresentable().getExperimentHost().getFrameFlag()))
						)) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the SVG element at the first call, later reports changed properties to the frame producer.
	 * @return the given context element, or null if nothing was drawn
	 */
	@Override
	@MireMexInternalAPI
	public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode dm, boolean onlyPublic, SVGElement curContext, SVGElement grandContext, boolean hidden) {
		if (!shouldDraw(dm, onlyPublic)) {
			return null;
		}
		String elementName = getSvgElementName();
		
		if (elementName == null) {
			return null;
		}
		
		// The inspect overlay is updated before this markup's own attributes are collected.
		if (inspect != null) {
			inspect.updateSVGProperties(commands, dm, onlyPublic, this, null, hidden);
		}

		// Calculate 2D drawing properties
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		collectAttributes(names, values);

		// On the first draw, adds the creation attributes, takes a new id and emits a C command;
		// flags start at -1, so every attribute is included.
		if (svgId == 0L) {
			PresentationUtils.addCreationAttributes(names, values, elementName, curContext, grandContext, getDrawMode().intersection(dm), PresentationUtils.describe(this));
			this.svgId = this.getSpace().getExperimentHost().getFrameProducer().generateNewId();
			
			int size = names.size();
			commands.add(new SVGCommand("C", String.valueOf(svgId), names.toArray(new String[size]), values.toArray(new String[size]), isOnly3D()));
		} else {
			int size = names.size();
			// Later draws emit a U command only when at least one flagged attribute was collected.
			if (size > 0) {
				commands.add(new SVGCommand("U", String.valueOf(svgId), names.toArray(new String[size]), values.toArray(new String[size]), isOnly3D()));
			}
		}
		// Clears all change flags so that the next update sends only new changes.
		this.flags = 0;
		return curContext;
	}

	@Override
	@MireMexInternalAPI
	public void resetSVGState(SVGElement markupContainer, boolean delete2d, Consumer<SVGCommand> sink) {
		if (inspect != null) {
			inspect.resetSVGState(markupContainer, delete2d, sink);
		}
		
		// D is emitted only when this markup is its own container, deletion was requested, and an
		// element exists.
		if (markupContainer == this && delete2d && svgId != 0L) {
			sink.accept(new SVGCommand("D", String.valueOf(svgId), null, null, isOnly3D()));
		}
		
		this.svgId = 0L;
		// -1 sets every flag, so a recreated element receives all of its attributes.
		this.flags = -1;
	}
	
	/*
	 * Indicate that particular attributes are modified.
	 */
	protected final void setFlag(int f) {
		this.flags |= f;
	}
	
	protected final boolean hasFlag(int f) {
		// True only when all the bits of f are set, not just some of them.
		if ((this.flags & f) == f) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * <code>@Override</code> when the shape has attributes of its own.
	 */
	protected void collectAttributes(List<String> names, List<String> values) {
		if (hasFlag(PresentationUtils.VISIBILITY_FLAG)) {
			PresentationUtils.addAttribute(names, values, "visibility", isEffectivelyVisible() ? "inherit" : "hidden");
		}
	}

	@Override
	public SVGElement findSVGElement(long id) {
		// Matches the id of this markup or the id of its inspect overlay.
		if (id == svgId) {
			return this;
		} else if (inspect != null && inspect.getSVGId() == id) {
			return inspect;
		}
		return null;
	}

	@Override
	public void executeUserAction(String eventName) {
	}

	/**
	 * Returns the presentation shape of the space.
	 */
	protected Shape getPresentationShape() {
		return this.getSpace().getPresentationShape();
	}

	/**
	 * Detaches this markup from its current owner shape.
	 */
	@MireMexInternalAPI
	public void discardOwner() {
		moveToOwner(getPresentationShape(), null);
	}

	/**
	 * Removes SVG from the old owner; moving directly between two owners is not allowed.
	 */
	void moveToOwner(Shape oldOwner, Shape newOwner) {
		if (newOwner == oldOwner) {
			return;
		}
		// One side must be null; moving between two non-null owners throws, and otherwise only the
		// old owner's SVG is removed, if there is an old owner.
		if (oldOwner != null && newOwner != null) {
			throw ExceptionFactory.formatError("INTERNAL ERROR: moving markup from one owner directly to another: %s -> %s", new Object[]{oldOwner, newOwner});
		}
		removeSVGFromOwner(oldOwner);
	}
	
	@Override
	@MireMexInternalAPI
	public void removeSVGFromOwner(Shape currentOwner) {
		// Acts only when an owner is given, both this markup and the owner have SVG ids, and the
		// host has a frame producer; the delete command then goes straight to that producer.
		if (currentOwner != null && svgId != 0 && currentOwner.getSVGId() != 0) {
			IExperimentHost host = currentOwner.getPresentable().getExperimentHost();
			if (host.getFrameProducer() != null) {
				this.resetSVGState(this, true, host.getFrameProducer()::addCommand);
			}
		}
	}

	/**
	 * Reinit transient state at Deserialization
	 */
	private void readObject(java.io.ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Transient fields come back as 0; resetting sets flags to -1 so that all attributes are
		// sent again.
		resetTransientState();
	}
	
	private void resetTransientState() {
		svgId = 0;
		flags = -1;
	}

	static private class MarkupSVGComponent extends AbstractSVGComponent<AbstractMarkup> {

		public MarkupSVGComponent(AbstractMarkup annotation) {
			super(annotation);
		}

		@Override
		protected boolean isInsideFrame(CanvasBounds frameBoundaries) {
			// Shapes with a bounding rectangle are tested against the frame using its width and
			// height; all other shapes count as inside the frame.
			if (shape instanceof HasBoundingRectangle) {
				HasBoundingRectangle bm = (HasBoundingRectangle)shape;
				BoundingRectangle b = bm.getBoundingRectangle();
				return GeometryUtils.intersectsFrame(frameBoundaries, b.getMinX(), b.getMinY(), b.getMaxX() - b.getMinX(), b.getMaxY() - b.getMinY(), 0, 1, 1);
			} else {
				return true;
			}
		}


		@Override
		public boolean isPublic2() {
			return shape.isPublic();
		}

		@Override
		public boolean isVisible2() {
			return shape.isVisible();
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		protected boolean is3D() {
			return shape.getDrawMode().has3D();
		}
	}

	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent() {
		if (this.svgComponent == null) {
			svgComponent = new MarkupSVGComponent(this);
		}
		return svgComponent;
	}

	@Override
	public void resetSVGComponent() {
		this.svgComponent = null;
	}
	
	@Override
	@MireMexInternalAPI
	public Shape getGroupOrOwner() {		
		return getPresentationShape();
	}

	/**
	 * @return object description for inspection windows
	 */
	public String getInspectionWindowString() {
		return toString();
	}

	@MireMexInternalAPI
	public void setInspect(ShapeInspect inspect) {
		this.inspect = inspect;
	}

	@MireMexInternalAPI
	public ShapeInspect getInspect() {
		return inspect;
	}
}
