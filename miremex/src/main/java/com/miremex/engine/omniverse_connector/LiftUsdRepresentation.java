/*
 * Turns a Lift into updates for its USD prim: on the first fillFrame call it registers one
 * position updater, and after that the base class fills each frame. The updater builds a Position
 * from the lift's X, Y, platform Z and rotation and passes it through the shape position watcher.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.MarkupShape;

/**
 * External representation of {@link Lift}.
 */
public class LiftUsdRepresentation extends AbstractUsdRepresentation<Lift<?>> {

	private boolean init;
	private Lift<?> lift;
	private final AbstractPositionWatcher<MarkupShape> markupPositionWather;

	/**
	 * Creates a new instance of {@link LiftUsdRepresentation}.
	 *
	 * @param context      Usd context
	 * @param object       The source object
	 * @param leveledPath  The leveled path
	 */
	public LiftUsdRepresentation(UsdContext context, Lift<?> object, String leveledPath) {
		super(context, object, leveledPath);
		lift = object;
		markupPositionWather = new AbstractPositionWatcher<>(context.getCache()) {
			private PositionAndScale getMarkupPosition(MarkupShape markup) {
				return null;
			}

			@Override
			PositionAndScale getPosition(MarkupShape object) {
				return getMarkupPosition(object);
			}
		};
	}

	private void initUpdaters() {
		// The lambda's own argument is ignored; the position always comes from the lift field,
		// which the constructor sets to the represented object.
		addPositionUpdater(lift -> getLiftPosition());
		init = true;
	}

	private void checkNotInitialized() {
		if (init) throw new RuntimeException("The method available only before initialization");
	}

	private PositionAndScale getLiftPosition() {
		// Height is the platform's Z, so the prim tracks the platform rather than a fixed base
		// height.
		var z = lift.getPlatformZ();
		var position = new Position(lift.getX(), lift.getY(), z, lift.getRotation(), 0.0);
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather, lift, position);
	}

	@MireMexInternalAPI
	@Override
	public void fillFrame(OmniFrame frame) {
		// Updaters are registered lazily on the first frame, and init then stays true so they are
		// never added twice.
		if (!init) initUpdaters();
		super.fillFrame(frame);
	}
}
