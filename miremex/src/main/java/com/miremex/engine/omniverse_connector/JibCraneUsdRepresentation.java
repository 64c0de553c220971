package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.MarkupShape;

import java.util.Objects;
import java.util.function.Function;

/**
 * External representation of {@link JibCrane}.
 */
public class JibCraneUsdRepresentation extends AbstractUsdRepresentation<JibCrane<?>> {

	private final String cranePrimPath;
	/**
	 * Default part paths are relative to the crane root. They are read once, when the first frame
	 * is filled.
	 */
	private String trolleyPath = "/TROLLEY";
	private String jibPath = "/JIB";
	private String hookPath = "/HOOK";
	private boolean init;
	private boolean updateCraneRootPosition;
	private final AbstractPositionWatcher<MarkupShape> markupPositionWather;
	private String craneVarset;
	private String jibVarset;
	private String trolleyVarset;
	private String hookVarset;

	private Function<JibCrane<?>, String> craneVariantProvider;
	private Function<JibCrane<?>, String> jibVariantProvider;
	private Function<JibCrane<?>, String> trolleyVariantProvider;
	private Function<JibCrane<?>, String> hookVariantProvider;

	/**
	 * Creates a new instance of {@link JibCraneUsdRepresentation}.
	 *
	 * @param context      Usd context
	 * @param object       The source object
	 * @param leveledPath  The leveled path
	 */
	public JibCraneUsdRepresentation(UsdContext context, JibCrane<?> object, String leveledPath) {
		super(context, object, leveledPath);
		init = false;
		cranePrimPath = leveledPath;

		// Shared by all part position getters below to turn a model position into the position
		// sent to USD.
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

	@MireMexInternalAPI
	@Override
	public void fillFrame(OmniFrame frame) {
		// Updaters are built lazily on the first frame, so variant updaters set after construction
		// but before that frame are still registered. After this point the variant setters throw.
		if (!init) initUpdaters();
		super.fillFrame(frame);
	}

	private void initUpdaters() {
		if (updateCraneRootPosition) {
			addPositionUpdater(cranePrimPath, this::getCranePosition, null, AbstractPositionWatcher.BasisType.WORLD);
		}
		if (craneVariantProvider != null) {
			// The lambda reads the provider field on each call. The field cannot change after init
			// because its setter throws then.
			addVariantUpdater(cranePrimPath, craneVarset, (crane) -> craneVariantProvider.apply(crane));
		}

		addPositionUpdater(jibPath, this::getJibPosition, null, AbstractPositionWatcher.BasisType.WORLD);
		if (jibVariantProvider != null) {
			addVariantUpdater(jibPath, jibVarset, (crane) -> jibVariantProvider.apply(crane));
		}

		addPositionUpdater(trolleyPath, this::getTrolleyPosition, null, AbstractPositionWatcher.BasisType.WORLD);
		if (trolleyVariantProvider != null) {
			addVariantUpdater(trolleyPath, trolleyVarset, (crane) -> trolleyVariantProvider.apply(crane));
		}

		addPositionUpdater(hookPath, this::getHookPosition, null, AbstractPositionWatcher.BasisType.WORLD);
		if (hookVariantProvider != null) {
			addVariantUpdater(hookPath, hookVarset, (crane) -> hookVariantProvider.apply(crane));
		}
		init = true;
	}

	private PositionAndScale getCranePosition(JibCrane<?> crane) {
		Position position = new Position(crane.getXYZ());
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather, crane, position);
	}

	private PositionAndScale getJibPosition(JibCrane<?> crane) {
		Position position = new Position(crane.getXYZ());
		// The jib pivots at the crane base but takes the hook's rotation, so it turns with the
		// hook.
		position.rotation = crane.getAbsoluteHookPosition().rotation;
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather, crane, position);
	}

	private PositionAndScale getTrolleyPosition(JibCrane<?> crane) {
		var absoluteHookPosition = crane.getAbsoluteHookPosition();
		// The trolley runs at the top of the crane, above the hook's x and y. For example, crane
		// height 10 on a base at z 2 gives z 12, whatever the hook's own z is.
		absoluteHookPosition.z = crane.getCraneHeight() + crane.getZ();
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather, crane, absoluteHookPosition);
	}

	private PositionAndScale getHookPosition(JibCrane<?> crane) {
		var absoluteHookPosition = crane.getAbsoluteHookPosition();
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather, crane, absoluteHookPosition);
	}

	private void checkNotInitialized() {
		// Guards the variant setters, because a provider set after the updaters are built would
		// never be registered.
		if (init) throw new RuntimeException("The method available only before initialization");
	}

	/**
	 * Defines updater for trolley variant set.
	 *
	 * @param varset  the name of variant set on trolley
	 * @param provider  Trolley variant provider
	 *
	 * @return Itself
	 */
	public JibCraneUsdRepresentation setTrolleyVariantUpdater(String varset, Function<JibCrane<?>, String> provider) {
		// Throws if a frame has already been filled. A null provider or varset throws
		// NullPointerException.
		checkNotInitialized();
		// Both arguments are checked before either field is assigned, so a failed call leaves the
		// previous provider and varset in place.
		Objects.requireNonNull(provider);
		Objects.requireNonNull(varset);
		this.trolleyVariantProvider = provider;
		this.trolleyVarset = varset;
		return this;
	}

	/**
	 * Defines updater for jib variant set.
	 *
	 * @param varset                Jib variant set name
	 * @param jibVariantProvider  Jib variant provider
	 *
	 * @return Itself
	 */
	public JibCraneUsdRepresentation setJibVariantUpdater(String varset, Function<JibCrane<?>, String> jibVariantProvider) {
		checkNotInitialized();
		Objects.requireNonNull(jibVariantProvider);
		Objects.requireNonNull(varset);
		this.jibVariantProvider = jibVariantProvider;
		this.jibVarset = varset;
		return this;
	}

	/**
	 * Defines updater for hooks variant set.
	 *
	 * @param varset                 hooks variant set name
	 * @param hookVariantProvider  hooks variant provider
	 *
	 * @return Itself
	 */
	public JibCraneUsdRepresentation setHookVariantUpdater(String varset, Function<JibCrane<?>, String> hookVariantProvider) {
		checkNotInitialized();
		Objects.requireNonNull(hookVariantProvider);
		Objects.requireNonNull(varset);
		this.hookVariantProvider = hookVariantProvider;
		this.hookVarset = varset;
		return this;
	}

	/**
	 * Defines updater for crane variant set.
	 *
	 * @param varset                 crane variant set name
	 * @param craneVariantProvider  crane variant provider
	 *
	 * @return Itself
	 */
	public JibCraneUsdRepresentation setCraneVariantUpdater(String varset, Function<JibCrane<?>, String> craneVariantProvider) {
		checkNotInitialized();
		Objects.requireNonNull(craneVariantProvider);
		Objects.requireNonNull(varset);
		this.craneVariantProvider = craneVariantProvider;
		this.craneVarset = varset;
		return this;
	}

	/**
	 * Sets trolley relative path.
	 *
	 * @param trolleyPath Trolley path connected to root
	 */
	public void setTrolleyPath(String trolleyPath) {
		// Takes effect only if called before the first fillFrame, when the updaters capture the
		// path. The same holds for the jib and hook paths.
		this.trolleyPath = trolleyPath;
	}

	/**
	 * Sets jib relative path.
	 *
	 * @param jibPath Jib path connected to root
	 */
	public void setJibPath(String jibPath) {
		this.jibPath = jibPath;
	}

	/**
	 * Sets hook relative path.
	 *
	 * @param hookPath Hook path connected to root
	 */
	public void setHookPath(String hookPath) {
		this.hookPath = hookPath;
	}
}
