/*
 * Adds a draw mode, set at most once, to an agent-owned markup aggregator. The constructor may
 * leave it null, setDrawMode fills it once, and getDrawMode falls back to
 * MarkupShape.DEFAULT_DRAW_MODE.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

@MireMexInternalAPI
public abstract class AbstractDrawableMarkupAggregator extends AbstractMarkupAggregator<Agent> {

	private static final long serialVersionUID = -8365368803465127740L;
	private ShapeDrawMode drawMode = null;

	protected AbstractDrawableMarkupAggregator(Agent owner, String name, ShapeDrawMode drawMode) {
		super(owner, name);
		this.drawMode = drawMode;
	}

	public void setDrawMode(ShapeDrawMode dm) {
		if (dm == null) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NULL_ARGUMENT, "drawMode"));
		}
		if (dm == this.drawMode) {
			return;
		}
		// Once a mode is stored, only that same mode is accepted again; any other mode throws.
		if (this.drawMode != null) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DRAW_MODE_ALREADY_SET, this.drawMode, dm, getName()));
		}
		this.drawMode = dm;
	}

	public ShapeDrawMode getDrawMode() {
		if (drawMode == null) {
			// The default is stored, not just returned, so after this call setDrawMode rejects
			// every other mode.
			drawMode = MarkupShape.DEFAULT_DRAW_MODE;
		}
		return drawMode;
	}
}
