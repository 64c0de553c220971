package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Representation crane to USD console<br>
 * <pre>
 * {@code 
 * 	myCraneRep = new OverheadCraneUsdRepresentation(usdContext, myCrane, "craneUUID")
					.setHookVariantUpdater("HOOK_STATE", index -> myCrane.getBridge(index).getState().toString())
					.setTrolleyVariantUpdater("TROLLEY_STATE", index -> myCrane.getBridge(index).getState().toString())
					.setBrigdeVariantUpdater("BRIDGE_STATE", index -> myCrane.getBridge(index).getState().toString())
					.enableCraneVariant("CRANE_STATE", crane -> myCrane.getState().toString());}</pre>
 */
public class OverheadCraneUsdRepresentation extends AbstractUsdRepresentation<OverheadCrane<?>>
{
	private static final String bridgePrimName = "/BRIDGE_";
	private static final String trolleyPrimName = "/TROLLEY";
	private static final String hookPrimName = "/HOOK";
	
	private final OverheadCrane<?> crane;
	
	private boolean init = false;
	
	private final String cranePrimPath;
	private boolean updateCraneRootPosition = false;
	/**
	 * Defaults for index 2: /BRIDGE_2, /BRIDGE_2/TROLLEY and /BRIDGE_2/TROLLEY/HOOK.
	 */
	private Function<Integer, String> bridgePathProvider = 
			index -> bridgePrimName + index;
	/**
	 * The default lambdas read the provider fields when applied, so replacing bridgePathProvider
	 * also moves the default trolley and hook paths.
	 */
	private Function<Integer, String> trolleyPathProvider = 
			index -> bridgePathProvider.apply(index) + trolleyPrimName;
	private Function<Integer, String> hookPathProvider =
			index -> trolleyPathProvider.apply(index) + hookPrimName;
	private Consumer<PositionAndScale> cranePositionTransformator = null;
	
	private boolean enableBridgeVariant = false;
	private boolean enableTrolleyVariant = false;
	private boolean enableHookVariant = false;
	private boolean enableCraneVariant = false;
	/**
	 * All three default to the bridge state. Enabling a trolley or hook variant without its own
	 * provider publishes the bridge state.
	 */
	private Function<Integer, String> bridgeVariantProvider = this::computeBridgeVariant;
	private Function<Integer, String> trolleyVariantProvider = this::computeBridgeVariant;
	private Function<Integer, String> hookVariantProvider = this::computeBridgeVariant;
	/**
	 * Null until enableCraneVariant sets it.
	 */
	private Function<OverheadCrane<?>, String> craneVariantProvider;
	
	private String craneVarset;
	
	private static final String DEFAULT_VARSET_NAME = "miremex_state";
	private String bridgeVarset = DEFAULT_VARSET_NAME;
	private String trolleyVarset = DEFAULT_VARSET_NAME;
	private String hookVarset = DEFAULT_VARSET_NAME;
	
	private final AbstractPositionWatcher<MarkupShape> markupPositionWather;
	
	public OverheadCraneUsdRepresentation(UsdContext context, OverheadCrane<?> crane, String cranePrimPath)
	{
		super(context, crane, cranePrimPath);
		this.crane = crane;
		this.cranePrimPath = cranePrimPath;
		this.markupPositionWather = 
		new AbstractPositionWatcher(context.getCache())
		{
			PositionAndScale getMarkupPosition(MarkupShape shape)
			{
				return null;
			}
			
			@Override
			PositionAndScale getPosition(Object object) 
			{
				return getMarkupPosition((MarkupShape)object);
			}
		};
	}

	@Override
	@MireMexInternalAPI
	public void fillFrame(OmniFrame target) 
	{
		// Updaters are built lazily on the first frame. Configuration methods must be called
		// before it; afterwards ensureNotInitialized throws.
		if (!init)
			initUpdaters();
		super.fillFrame(target);
	}
	
	
	private void initUpdaters()
	{
		if (updateCraneRootPosition)
			addPositionUpdater(cranePrimPath, this::computeCranePosition, cranePositionTransformator, AbstractPositionWatcher.BasisType.WORLD);
		
		if (enableCraneVariant)
			addVariantUpdater(cranePrimPath, craneVarset, crane -> craneVariantProvider.apply(crane));
		
		// Bridges are enumerated only once, here, so bridges added after the first frame get no
		// updaters.
		for (OverheadCraneBridge bridge : crane.getBridges())
		{
			int index = bridge.getIndex();
			
			String bridgePath = bridgePathProvider.apply(index);
			addPositionUpdater(bridgePath, (omcb) -> computeBridgePosition(bridge), null, AbstractPositionWatcher.BasisType.WORLD);
			if (enableBridgeVariant)
				addVariantUpdater(bridgePath, bridgeVarset, crane -> bridgeVariantProvider.apply(index));
			
			String trolleyPath = trolleyPathProvider.apply(index);
			addPositionUpdater(trolleyPath, (omcb) -> computeTrolleyPosition(bridge), null, AbstractPositionWatcher.BasisType.WORLD);
			if (enableTrolleyVariant)
				addVariantUpdater(trolleyPath, trolleyVarset, crane -> trolleyVariantProvider.apply(index));
			
			String hookPath = hookPathProvider.apply(index);
			addPositionUpdater(hookPath, (omcb) -> computeHookPosition(bridge), null, AbstractPositionWatcher.BasisType.WORLD);
			if (enableHookVariant)
				addVariantUpdater(hookPath, hookVarset, crane -> hookVariantProvider.apply(index));
		}
		
		// Set only after every updater has been added.
		init = true;
	}
	
	/**
	 * This variant will be used for updating state of Crane<br>
	 * <code>
	 * <pre>
	 * {@code
	 * 	myCraneRep = new OverheadCraneUsdRepresentation(usdContext, myCrane, "craneUUID")
					.enableCraneVariant("CRANE_STATE", crane -> myCrane.getState().toString());
	 * }
	 * </pre>
	 * </code>
	 * @param craneVarset name of the USD variant set of the root crane prim
	 * @param craneVariantProvider returns concrete variant state value that supposed to be applied to root crane prim USD variant set
	 * @return this
	 */
	public OverheadCraneUsdRepresentation enableCraneVariant(String craneVarset, Function<OverheadCrane<?>, String> craneVariantProvider)
	{
		ensureNotInitialized();
		Objects.requireNonNull(craneVariantProvider);
		Objects.requireNonNull(craneVarset);
		this.enableCraneVariant = true;
		this.craneVariantProvider = craneVariantProvider;
		this.craneVarset = craneVarset;
		return this;
	}
	
	/**
	 * This variant will be used for updating state of bridge model<br>
	 * <code>
	 * <pre>
	 * {@code
	 * 	myCraneRep = new OverheadCraneUsdRepresentation(usdContext, myCrane, "craneUUID")
					.setBrigdeVariantUpdater("BRIDGE_STATE", index -> myCrane.getBridge(index).getState().toString());
	 * }
	 * </pre>
	 * </code>
	 * @param bridgeVarset name of the bridge USD variant set
	 * @param bridgeVariantProvider returns concrete variant state value that supposed to be applied to bridge USD variant set
	 * @return this
	 */
	public OverheadCraneUsdRepresentation setBrigdeVariantUpdater(String bridgeVarset, Function<Integer, String> bridgeVariantProvider)
	{
		// Called first so that a late call throws before any field changes.
		enableBridgeVariant();
		Objects.requireNonNull(bridgeVariantProvider);
		Objects.requireNonNull(bridgeVarset);
		this.bridgeVariantProvider = bridgeVariantProvider;
		this.bridgeVarset = bridgeVarset;
		return this;
	}
	
	/**
	 * Presence of real USD variant set would be not validated and can lead to internal errors. 
	 */
	public OverheadCraneUsdRepresentation enableBridgeVariant()
	{
		ensureNotInitialized();
		enableBridgeVariant = true;
		return this;
	}
	
	/**
	 * This variant will be used for updating state of trolley model<br>
	 * <code>
	 * <pre>
	 * {@code
	 * 	myCraneRep = new OverheadCraneUsdRepresentation(usdContext, myCrane, "craneUUID")
					.setTrolleyVariantUpdater("TROLLEY_STATE", index -> myCrane.getBridge(index).getState().toString());
	 * }
	 * </pre>
	 * </code>
	 * @param trolleyVarset name of the trolley USD variant set
	 * @param trolleyVariantProvider returns concrete variant state value that supposed to be applied to trolley USD variant set
	 * @return this
	 */
	public OverheadCraneUsdRepresentation setTrolleyVariantUpdater(String trolleyVarset, Function<Integer, String> trolleyVariantProvider)
	{
		enableTrolleyVariant();
		Objects.requireNonNull(trolleyVariantProvider);
		Objects.requireNonNull(trolleyVarset);
		this.trolleyVariantProvider = trolleyVariantProvider;
		this.trolleyVarset = trolleyVarset;
		return this;
	}
	
	/**
	 * Presence of real USD variant set would be not validated and can lead to internal errors. 
	 */
	public OverheadCraneUsdRepresentation enableTrolleyVariant()
	{
		ensureNotInitialized();
		enableTrolleyVariant = true;
		return this;
	}
	
	/**
	 * This variant will be used for updating state of hook model<br>
	 * <code>
	 * <pre>
	 * {@code
	 * 	myCraneRep = new OverheadCraneUsdRepresentation(usdContext, myCrane, "craneUUID")
					.setHookVariantUpdater("HOOK_STATE", index -> myCrane.getBridge(index).getState().toString());
	 * }
	 * </pre>
	 * </code>
	 * @param hookVarset name of the hook USD variant set
	 * @param hookVariantProvider returns concrete variant state value that supposed to be applied to hook USD variant set
	 * @return this
	 */
	public OverheadCraneUsdRepresentation setHookVariantUpdater(String hookVarset, Function<Integer, String> hookVariantProvider)
	{
		enableHookVariant();
		Objects.requireNonNull(hookVariantProvider);
		Objects.requireNonNull(hookVarset);
		this.hookVariantProvider = hookVariantProvider;
		this.hookVarset = hookVarset;
		return this;
	}
	
	/**
	 * Presence of real USD variant set would be not validated and can lead to internal errors. 
	 */
	public OverheadCraneUsdRepresentation enableHookVariant()
	{
		ensureNotInitialized();
		enableHookVariant = true;
		return this;
	}
	
	/**
	 * Enables root prim position synchronization
	 * @return this
	 */
	public OverheadCraneUsdRepresentation syncCraneRootPosition()
	{
		ensureNotInitialized();
		updateCraneRootPosition = true;
		return this;
	}
	
	private PositionAndScale computeBridgePosition(OverheadCraneBridge bridge)
	{
		Position position = bridge.getBridgePosition();
		// Lowered by the crane height before conversion: bridge z 10 with height 8 becomes 2.
		position.z -= crane.getCraneHeight();
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather,crane, position);
	}
	
	private String computeBridgeVariant(Integer index)
	{
		return crane.getBridge(index).getState().toString();
	}
	
	private PositionAndScale computeTrolleyPosition(OverheadCraneBridge bridge)
	{
		Position position = bridge.getTrolleyPosition();
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather,crane,position);
	}
	private PositionAndScale computeHookPosition(OverheadCraneBridge bridge)
	{
		Position position = bridge.getHookPosition();
		return AbstractPositionWatcher.getPositionForShape(markupPositionWather,crane,position);
	}
	
	private PositionAndScale computeCranePosition(OverheadCrane<?> object)
	{
		return 
				new PositionAndScale(object.getX(), object.getY(), object.getZ(), 0, 0, object.getRotation(), 1);
	}
	
	private void ensureNotInitialized()
	{
		// Guards every builder method once initUpdaters has run.
		if (init)
			throw new RuntimeException("The method available only before initialization");
	}
	
	
	/**
	 * Set transformator from bridge index to bridge prim name
	 * @param bridgePathProvider transformator from bridge index to bridge prim name
	 * @return this
	 */
	public OverheadCraneUsdRepresentation setBridgePathProvider(Function<Integer, String> bridgePathProvider)
	{
		ensureNotInitialized();
		// Null is not rejected here; it fails when initUpdaters builds the paths.
		this.bridgePathProvider = bridgePathProvider;
		return this;
	}
	
	/**
	 * Set transformator from bridge index to trolley prim name
	 * @param trolleyPathProvider transformator from bridge index to trolley prim name
	 * @return this
	 */
	public OverheadCraneUsdRepresentation setTrolleyPathProvider(Function<Integer, String> trolleyPathProvider)
	{
		ensureNotInitialized();
		this.trolleyPathProvider = trolleyPathProvider;
		return this;
	}
	
	/**
	 * Set transformator from bridge index to hook prim name
	 * @param hookPathProvider transformator from bridge index to hook prim name
	 * @return this
	 */
	public OverheadCraneUsdRepresentation setHookPathProvider(Function<Integer, String> hookPathProvider)
	{
		ensureNotInitialized();
		this.hookPathProvider = hookPathProvider;
		return this;
	}
}
