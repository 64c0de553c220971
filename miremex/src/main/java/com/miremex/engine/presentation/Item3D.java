package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.AggregatableAnimationElement;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.Level;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * An item of a group's 3D scene that is not a shape: a light or a camera. It belongs to a
 * {@link ShapeGroup}, from which it takes its presentable and level, and it is updated together
 * with the dynamic properties of that group.
 */
public abstract class Item3D implements AggregatableAnimationElement, HasLevel, Serializable, Cloneable {

	private static final long serialVersionUID = 3266511707395043128L;

	/** The group that holds this item, null while the item is in no group */
	ShapeGroup group;

	/** A non-interactive item is skipped by structural updates */
	protected boolean interactive;

	protected Item3D(boolean interactive) {
		this.interactive = interactive;
	}

	/**
	 * Updates the dynamic properties of the item
	 */
	public abstract void update();

	abstract void setGroup(ShapeGroup group);

	public abstract void resetSVGState(SVGElement parent, boolean delete, Consumer<SVGCommand> sink);

	public Presentable getPresentable() {
		return group == null ? null : group.getPresentable();
	}

	@Override
	public Level getLevel() {
		return group == null ? null : group.getLevel();
	}

	/**
	 * The z of the level the item stands on (0 without a level)
	 */
	public double getBaseZ() {
		Level level = getLevel();
		return level == null ? 0 : level.getZ();
	}

	/**
	 * Updates the dynamic properties unless this is a structural update of a non-interactive item
	 *
	 * @return whether the item was updated
	 */
	public boolean updateDynamicPropertiesStructural(boolean structural) {
		if (structural && !interactive) {
			return false;
		}
		update();
		return true;
	}

	/**
	 * A copy of this item in the given group; the copy has its own frame element, made on its
	 * next update
	 */
	Item3D copy(ShapeGroup newGroup) {
		Item3D copy;
		try {
			copy = (Item3D) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.cloneFailed, getClass().getName()), e);
		}
		copy.group = newGroup;
		copy.resetSVGState(null, false, command -> {
		});
		return copy;
	}
}
