package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * Base for markup shapes. An owner agent must be set before initialization, or doInitialize()
 * throws.
 */
public abstract class MarkupShape extends AbstractMarkup implements HasLevel {
	/* package-local */ static final boolean LEGACY_MODE_FLAG = false;
	/* package-local */ static final boolean STRICT_MODE_FLAG = false;
	private static final long serialVersionUID = 7870224610102917563L;

	/**
	 * null means no mode has been chosen yet. The first getDrawMode() call stores the default, and
	 * from then on it counts as set.
	 */
	private ShapeDrawMode drawMode = null; // default is `DEFAULT_DRAW_MODE`

	protected boolean publicFlag = true;

	@Override public boolean isPublic() {
		// The shape counts as public only if both the inherited check and publicFlag agree.
		return (super.isPublic() && this.publicFlag);
	}

	/**
	 * Transient, so it is null after deserialization until setOwner() is called again.
	 */
	transient Agent owner;

	public MarkupShape() {
	}

	public MarkupShape(Agent owner) {
		this.owner = owner;
	}

	public MarkupShape(Agent owner, ShapeDrawMode drawMode, boolean publicFlag) {
		this.owner = owner;
		this.drawMode = drawMode;
		this.publicFlag = publicFlag;
	}

	//By default, initialize() method does nothing
	@Deprecated
	public final void initialize() { }

	@Override
	/* package-local */ void doInitialize() {
		if(owner == null) throw error(ErrorMessages.OWNER_NOT_SET);
	}

	public void setOwner(Agent owner) {
		this.owner = owner;
	}

	/**
	 * Indicates whether this shape absorbs click events that occurred on it.
	 * If the value is <code>false</code>, then there will be an attempt to delegate
	 * click event to overlapping shapes that are behind this one.
	 */
	@MireMexInternalAPI
	public boolean isClickHandled() {
		return clickHandled;
	}

	protected boolean clickHandled;

	/**
	 Add code to respond to clicking the shape here.
	@param  xLoc  x-coordinate of the point in shape's parent coordiante system
	@param  yLoc  y-coordinate of the point in shape's parent coordiante system
	@return  true if shape reacted to mouse-click
	*/
	@MireMexInternalCodegenAPI
	public boolean onClick(double xLoc, double yLoc) {
		return false;
	}

	/**
	 * Returns true if the given point is inside this shape.
	 */
	public abstract boolean contains(double x, double y);

	@Override
	public abstract Level getLevel();

	/**
	 * The draw mode can be set only once. null throws, and repeating the current mode is a no-op.
	 * Any other mode throws once a mode is stored, including the default stored by a previous
	 * getDrawMode().
	 */
	public void setDrawMode(ShapeDrawMode drawMode) {
		if (drawMode == null) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NULL_ARGUMENT, "drawMode"));
		} else if (drawMode == this.drawMode) {
			return; // optimization
		} else if (this.drawMode != null) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DRAW_MODE_ALREADY_SET, this.drawMode, drawMode, this.getName()));
		}
		this.drawMode = drawMode;
	}

	@Override
	@MireMexCustomProposalPriority(-100)
	public ShapeDrawMode getDrawMode() {
		if (this.drawMode == null) {
			this.drawMode = DEFAULT_DRAW_MODE;
		}
		return this.drawMode;
	}

	static final ShapeDrawMode DEFAULT_DRAW_MODE = ShapeDrawMode.SHAPE_DRAW_2D3D;
	@Override
	public boolean isOnly3D() { return !getDrawMode().has2D(); }

	public String getFullName() {
		if (owner != null) {
			return owner.getFullName() + '.' + getName();
		} else {
			return getName();
		}
	}
	@Override @MireMexInternalAPI public Agent getPresentable() {
		return owner;
	}
	@Override public Agent getSpace() {
		return owner;
	}

	@MireMexInternalAPI
	public double getOutsideLevelZ() {
		return this.getLevel() == null ? 0 : this.getLevel().getZ() ;
	}

	@Override
	public void remove() {
		Shape ps = getPresentationShape();
		// Assumes the presentation shape is a top-level presentation group; any other type fails
		// the cast.
		if(ps != null) ((ShapeTopLevelPresentationGroup)ps).remove(this);
	}

	@Override
	final public RuntimeException error(String s) {
		// The fill is reset before the message is built. The message is prefixed with the name and
		// public class name. When an owner exists, it creates the exception so its own context is
		// added.
		setDefaultFill();
		s = getName() + " (" + ExceptionFactory.getPublicClass(getClass()).getSimpleName() + ") : " + s;
		return (owner != null) ? owner.error(s) : ExceptionFactory.createException(s);
	}
	final RuntimeException formatError(String format, Object... args) {
		return error(SharedUtils.formatSafe(format, args));
	}


	void setDefaultFill() {}
}
