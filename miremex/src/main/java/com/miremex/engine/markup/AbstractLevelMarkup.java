/*
 * Ties a markup shape to one Level, which also serves as its aggregator, so the level's visibility
 * and draw mode apply to the shape. The level is assigned once, before initialization, and the
 * markup takes its owner from the level.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Common superclass for markup that belongs to a {@link Level}.
 */
public abstract class AbstractLevelMarkup extends MarkupShape implements LevelMarkup {
	
	private static final long serialVersionUID = -5910188374672335371L;
	
	/**
	 * Transient, so it is null after deserialization.
	 */
	private transient Level level;
	
	public AbstractLevelMarkup() {}

	public AbstractLevelMarkup(Agent owner, ShapeDrawMode drawMode, boolean visible) {
		super(owner, drawMode, visible);
	}


	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		return level;
	}

	@Override
	public ShapeDrawMode getDrawMode() {
		ShapeDrawMode result = super.getDrawMode();
		// The level's draw mode limits the shape's own mode through limitBy; without a level, the
		// shape's own mode is returned unchanged.
		return level != null ? level.getDrawMode().limitBy(result) : result;
	}

	@Override
	@MireMexInternalAPI
	public void setLevel(Level level) {
		ensureNotInitialized();
		if (level == null) {
			formatError(ErrorMessages.NULL_ARGUMENT, "level");
		}
		if (this.level != null) {
			formatError("This space markup element is already contained in some level: %s", this.level.getName());
		}
		this.level = level;
		// The owner follows the level, so the markup shares its level's owner.
		setOwner(level.getOwner());
	}

}
