package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.ObjectCache;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractPositionalMarkup;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.UsdElement;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.joml.Matrix4d;

/**
 * Use this class to connect your model to Omniverse.
 * Call 
 * {@link #addUsdRepresentation(UsdRepresentation)}, 
 * {@link #createUsdRepresentation(ReplicatedShape, String)} or 
 * {@link #createShapesUsdRepresentation(Iterable, String)} 
 * to add 
 * {@link UsdRepresentation} into synchronisation. Each representation 
 * refers to the object and USD path for it (you can use 
 * {@link OmniverseHelper#combineUsdPaths} to build path to the prim).
 * 
 * <p> The connection is configured with 
 * {@link #setConnectionParameters(String, String, UsdRepresentation...)}.
 */
public class UsdContext {

	/**
	 * Created lazily by getCache() and replaced by a new instance on every setConnectionParameters
	 * call, which drops whatever it had cached.
	 */
	private ObjectCache objectCache = null;
	
	/**
	 * Static, so all contexts share one counter. It goes up once per generated frame and reset()
	 * sets it back to 0.
	 */
	public static volatile long currentVersion = 0;

	private final OmniverseSyncParameters parameters = new OmniverseSyncParameters();
	
	/**
	 * Maps an agent type name (UsdItem.parent) to the prim name of its population representation.
	 * Inner items of that type read it as their container, so the population item must be
	 * processed first; otherwise their container is null.
	 */
	private Map<String, String> agentContainers = new HashMap<String, String>();
	
	/**
	 * Resets the synchronisation parameters and the frame version.
	 */
	@MireMexInternalAPI
	public void reset() {
		parameters.reset();
		currentVersion = 0;
	}

	/**
	 * Registers the representation for synchronisation.
	 * @param representation representation to register
	 * @return the given representation
	 */
	public <T extends UsdRepresentation<?>> T addUsdRepresentation(T representation) {
		// Registered with an empty full path, so it cannot be found by the name-based
		// getUsdRepresentation lookups.
		parameters.addUsdRepresentation(representation, "");
		return representation;
	}

	/**
	 * Creates a new {@link UsdRepresentation} from the {@link ReplicatedShape}.
	 * @param elements replicated shape whose shapes should be synchronized
	 * @param usdPath path to the USD model
	 */
	public <T extends Shape> UsdRepresentation<T> createUsdRepresentation(
			ReplicatedShape<T> elements, 
			final String usdPath) {
		// A random UUID gives each call its own prim name, so two representations using the same
		// USD model do not collide.
		String primName = OmniverseHelper.formatPrimName(UUID.randomUUID().toString(), "");
		return addUsdRepresentation(new ShapeCollectionUsdRepresentation<>(this, elements, List.of(usdPath), primName, "", "", false));
	}
	
	/**
	 * Creates a new {@link UsdRepresentation} for the given shapes.
	 * 
	 * @param elements list of all shapes for population
	 * @param usdPath path to the USD model used for every shape
	 */
	public <T extends Shape> UsdRepresentation<T> createShapesUsdRepresentation(
			final Iterable<T> elements, 
			final String usdPath) {
		String primName = OmniverseHelper.formatPrimName(UUID.randomUUID().toString(), "");
		return addUsdRepresentation(new ShapeCollectionUsdRepresentation<>(this, elements, List.of(usdPath), primName, "", "", false));
	}
	
	public <T extends AbstractPositionalMarkup> UsdRepresentation<T> createMarkupsUsdRepresentation(Iterable<T> elements, final String usdPath) {
		String primName = OmniverseHelper.formatPrimName(UUID.randomUUID().toString(), "");
		return addUsdRepresentation(new PositionalMarkupCollectionUsdRepresentation<>(this, elements, List.of(usdPath), primName, "", ""));
	}
	
	public <T extends UsdElement> UsdRepresentation<T> createUsdRepresentation(Iterable<T> elements, final String usdPath) {
		String primName = OmniverseHelper.formatPrimName(UUID.randomUUID().toString(), "");
		return addUsdRepresentation(new UsdElementCollectionUsdRepresentation<>(this, elements, List.of(usdPath), primName, "", ""));
	}

	public PopulationUsdRepresentation createAgentsUsdRepresentation(
			final Iterable<? extends Agent> agents,
			final String usdPath) {
		String primName = OmniverseHelper.formatPrimName(UUID.randomUUID().toString(), "");
		return addUsdRepresentation(new PopulationUsdRepresentation<>(this, agents, List.of(usdPath), primName));
	}
	
	/**
	 * Branches are tested in order and the first match wins, so narrower types must stay above the
	 * broader ones they extend. A null element throws NullPointerException, and an unsupported
	 * type throws InvalidParameterException.
	 */
	public <E, T extends UsdRepresentation<E>> T createUsdRepresentation(E element, final String usdPath) {
		Class<?> elementClass = element.getClass();
		
		if (OverheadCrane.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new OverheadCraneUsdRepresentation(this, (OverheadCrane<?>)element, usdPath));
		}
		else if (JibCrane.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new JibCraneUsdRepresentation(this, (JibCrane<?>)element, usdPath));
		}
		else if (Elevator.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new ElevatorUsdRepresentation(this, (Elevator<?>)element, usdPath));
		}
		else if (Lift.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new LiftUsdRepresentation(this, (Lift<?>)element, usdPath));
		}
		else if (Camera3D.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new CameraUsdRepresentation(this, (Camera3D)element, usdPath));
		}
		else if (Shape.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new ShapeUsdRepresentation<>(this, (Shape)element, usdPath));
		}
		else if (AbstractPositionalMarkup.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new PositionalMarkupUsdRepresentation<>(this, (AbstractPositionalMarkup)element, usdPath));
		}
		else if (AbstractMarkup.class.isAssignableFrom(elementClass)) {			
			AbstractUsdRepresentation usdRepresentation = new AbstractUsdRepresentation<>(this, (AbstractMarkup)element, usdPath);
			// Plain markup gets only a visibility updater here.
			usdRepresentation.addAttrUpdater("visibility", e -> AbstractUsdRepresentation.visibilityLabel(((AbstractMarkup)element).isVisible()));
			return (T) addUsdRepresentation(usdRepresentation);
		}
		else if (Agent.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new AgentUsdRepresentation<>(this, (Agent)element, usdPath));
		}
		else if (UsdElement.class.isAssignableFrom(elementClass)) {
			return (T) addUsdRepresentation(new AbstractUsdRepresentation<>(this, (UsdElement)element, usdPath));
		}
		throw new InvalidParameterException("element");
	}
	
	/**
	 * By default, we update position of objects and fix mirroring of the basis. 
	 * This method disables mirroring fix.
	 * 
	 * @return this {@link UsdContext}
	 */
	public UsdContext disableBasisMirroring()
	{
		// This is a static setting, so it affects every context, not just this one.
		AbstractPositionWatcher.setFixBasisMirroring(false);
		return this;
	}

	/**
	 * Any failure is printed and null is returned, so callers must handle null.
	 */
	@MireMexInternalAPI
	public InstancingUsdRepresentation<?> generateAndRegisterUsdRepresentation(
			Agent ag,
			UsdContext.UsdItem item,
			int cacheSize,
			boolean canBeInstanced,
			Consumer<UsdRepresentation<?>> reg) {
		try {
			return createInstancingRepresentation(ag, item, cacheSize, canBeInstanced, reg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An empty objectName stands for a population of agents of type parent. Otherwise the field
	 * objectName of class packageName.parent is read by reflection, and its declared type picks
	 * the representation. Returns null when no branch matches.
	 */
	private InstancingUsdRepresentation<?> createInstancingRepresentation(
			Agent ag,
			UsdItem item,
			int cacheSize,
			boolean canBeInstanced,
			Consumer<UsdRepresentation<?>> reg) throws Exception {
		InstancingUsdRepresentation<?> usdRepresentation = null;
		String primName = OmniverseHelper.formatPrimName(item.objectName, item.parent);
		final String usdPath = parameters.getScenePath();
		List<String> usdModelPaths = OmniverseHelper.formatAssetPath(item.modelUsdPath, usdPath);
		String container = agentContainers.get(item.parent);

		// The element set is kept on the root agent under a key such as "pkg.Truck.body". Repeated
		// calls for the same item therefore share one set, and LinkedHashSet keeps insertion order
		// without duplicates.
		@SuppressWarnings("unchecked")
		Collection ctx = (Collection)ag.ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", LinkedHashMap<String, LinkedHashSet<AbstractMarkup>>::new)
				.computeIfAbsent(item.packageName + "." + item.parent + "." + item.objectName, 
								 n -> new LinkedHashSet<AbstractMarkup>());		
		boolean isReplicated = false;
		if (item.objectName == null || item.objectName.length() == 0) {
			PopulationUsdRepresentation populationUsdRepresentation = 
					new PopulationUsdRepresentation<Agent>(this, (Collection<Agent>)ctx, usdModelPaths, primName);
			populationUsdRepresentation.setBasis(AbstractPositionWatcher.BasisType.LOCAL);
			// Record the prim name so that later items of this agent type use it as their
			// container.
			agentContainers.put(item.parent, primName);
			usdRepresentation = populationUsdRepresentation;
		}
		else
		{
			// A missing class or field throws here; generateAndRegisterUsdRepresentation catches
			// it and returns null.
			Class<?> clazz = Class.forName(String.format("%s.%s", item.packageName, item.parent));
			Field field = clazz.getDeclaredField(item.objectName);
			Class<?> type = field.getType();
			if (ReplicatedShape.class.isAssignableFrom(type))
			{
				isReplicated = true;
				// For a ReplicatedShape field, the first type argument is the element type. A raw
				// ReplicatedShape field fails this cast with ClassCastException.
				ParameterizedType genericType = (ParameterizedType) field.getGenericType();
				Class<?> itemCls = (Class<?>)genericType.getActualTypeArguments()[0];
				type = itemCls;
			}

			if (OverheadCrane.class.isAssignableFrom(type)) {
				// The factory builds one representation per sub-prim and also registers each one
				// through reg.
				usdRepresentation = new BatchMarkupUsdRepresentation(this, ctx, usdModelPaths, primName, 
					item.innerUsdPath,
					container,
					(m, ref) -> { //create strategy for a single sub-prim (for later updates)
						OverheadCraneUsdRepresentation rep = new OverheadCraneUsdRepresentation(this, (OverheadCrane<?>)m, (String) ref);
						//add strategy for a sub-prim creation
						reg.accept(rep);
						return rep;
					});
			}
			else if (JibCrane.class.isAssignableFrom(type)) {
				usdRepresentation = new BatchMarkupUsdRepresentation(this, ctx, usdModelPaths, primName, 
					item.innerUsdPath, 
					container,
					(m, ref) -> { 
						JibCraneUsdRepresentation rep = new JibCraneUsdRepresentation(this, (JibCrane<?>)m, (String) ref);
						reg.accept(rep);
						return rep;
					});
			}
			else if (Elevator.class.isAssignableFrom(type)) {
				usdRepresentation = new BatchMarkupUsdRepresentation(this, ctx, usdModelPaths, primName, 
					item.innerUsdPath,
					container,
					(m, ref) -> { 
						ElevatorUsdRepresentation rep = new ElevatorUsdRepresentation(this, (Elevator<?>)m, (String) ref);
						reg.accept(rep);
						return rep;
					});
			}
			else if (Lift.class.isAssignableFrom(type)) {
				usdRepresentation = new BatchMarkupUsdRepresentation(this, ctx, usdModelPaths, primName, 
					item.innerUsdPath,
					container,
					(m, ref) -> { 
						LiftUsdRepresentation rep = new LiftUsdRepresentation(this, (Lift<?>)m, (String) ref);
						reg.accept(rep);
						return rep;
					});
			}
			else if (Shape3DObject.class.isAssignableFrom(type) && item.autogenerated && parameters.isUseAutoGeneratedObjects())
			{
				usdRepresentation = new Shape3DObjectCollectionUsdRepresentation(this, (Collection<Shape3DObject>)ctx, usdModelPaths, primName, item.innerUsdPath, container);
			}
			else if (Shape.class.isAssignableFrom(type)) {
				usdRepresentation = new ShapeCollectionUsdRepresentation<Shape>(this, (Collection<Shape>)ctx, usdModelPaths, primName, item.innerUsdPath, container);
			}
			else if (AbstractPositionalMarkup.class.isAssignableFrom(type)) {
				usdRepresentation = new PositionalMarkupCollectionUsdRepresentation<AbstractPositionalMarkup>(this, (Iterable<AbstractPositionalMarkup>)ctx, usdModelPaths, primName, item.innerUsdPath, container);
			}
			else if (AbstractMarkup.class.isAssignableFrom(type)) {
				usdRepresentation = new MarkupCollectionUsdRepresentation<AbstractMarkup>(this, ctx, usdModelPaths, primName, item.innerUsdPath, container);
			}
			else if (UsdElement.class.isAssignableFrom(type)) {
				usdRepresentation = new UsdElementCollectionUsdRepresentation<UsdElement>(this, (Iterable<UsdElement>)ctx, usdModelPaths, primName, item.innerUsdPath, container);
			}
		}

		// Nothing is registered when no branch matched.
		if (usdRepresentation != null) {
	  		reg.accept(usdRepresentation);
	  		// Without model paths caching is disabled, and cacheSize is ignored.
	  		if (usdModelPaths.size() == 0) {
				usdRepresentation.disableCache();
			}
			else {
				usdRepresentation.setCacheSize(cacheSize);
			}

			usdRepresentation.setInstanceable(canBeInstanced);
			// The replicated flag is applied only when the representation is a
			// CollectionUsdRepresentation.
			if (isReplicated) {
				AbstractInstancingUsdRepresentation updatedInstancingRepesentation = (AbstractInstancingUsdRepresentation)usdRepresentation;
				if (updatedInstancingRepesentation instanceof CollectionUsdRepresentation) {
					CollectionUsdRepresentation collectionRepresentation = (CollectionUsdRepresentation<?>)updatedInstancingRepesentation;
					collectionRepresentation.useReplicatedShapes(true);
				}
			}	
			// Registered under the item's full path, such as "Truck.body", or "Truck" for a
			// population. This is the key the name-based getUsdRepresentation overloads build.
			parameters.addUsdRepresentation(usdRepresentation, item.getFullPath());
		}
		return usdRepresentation;
	}

	@MireMexInternalAPI
	public OmniFrame generateOmniFrame(boolean generateAll) {
		// Until the parameters are ready, the shared NULL_FRAME is returned and the version does
		// not advance.
		if(!parameters.isReady())
		{
			return OmniFrame.NULL_FRAME;
		}
		// Incremented before the frame is built, so the first frame after reset() has version 1.
		currentVersion++;
		getCache().clear();
		OmniFrame frame = new OmniFrame(currentVersion, generateAll);
		parameters.fillFrame(frame);
		return frame;
	}
	
	public ObjectCache getCache() {
		if	(objectCache == null) {
			objectCache = new ObjectCache();
		}
		return objectCache;
	}
	
	/**
	 * Returns the representation registered for the object. 
	 * @param object the represented object
	 */
	public UsdRepresentation<?> getUsdRepresentation(Object object) {
		return parameters.getUsdRepresentation(object);
	}

	@MireMexInternalAPI
	public OmniverseSyncParameters getParameters() {
		return parameters;
	}

	/**
	 * The key is the simple class name plus the item name, for example "Truck.body". The cast
	 * fails if the registered representation is not instancing.
	 */
	public InstancingUsdRepresentation<?> getUsdRepresentation(Class agentClass, String modelItemName) {
		return (InstancingUsdRepresentation<?>) parameters.getUsdRepresentation(agentClass.getSimpleName() + "." + modelItemName);
	}
	
	/**
	 * Populations are registered under the bare simple class name.
	 */
	public <T extends Agent> PopulationUsdRepresentation<T> getUsdRepresentation(Class<T> agentClass) {
		return (PopulationUsdRepresentation<T>) parameters.getUsdRepresentation(agentClass.getSimpleName());
	}
	
	/**
	 * Shifts, rotates, scales object according to transformator. Translations and rotations are added
	 * to the current values, scales are multiplied by them.
	 * 
	 * @param translateX Additional coordinate to move the object.
	 * @param translateY
	 * @param translateZ
	 * @param rotateX
	 * @param rotateY
	 * @param rotateZ
	 * @param scaleX Additional scalar value to make the object bigger or smaller.
	 * @param scaleY
	 * @param scaleZ
	 * @return {@link UsdContext} instance
	 */
	public UsdContext setGlobalCoordinateTransform(
			Function<PositionAndScale, Double> translateX, 
			Function<PositionAndScale, Double> translateY, 
			Function<PositionAndScale, Double> translateZ, 
			Function<PositionAndScale, Double> rotateX, 
			Function<PositionAndScale, Double> rotateY, 
			Function<PositionAndScale, Double> rotateZ, 
			Function<PositionAndScale, Double> scaleX, 
			Function<PositionAndScale, Double> scaleY, 
			Function<PositionAndScale, Double> scaleZ) {
		// The transformator changes data in place, step by step. The rotation functions see the
		// already translated coordinates, and the scale functions see the translated and rotated
		// values. The matrix becomes T·R·S·old, so the existing transform applies first, then
		// scale, rotation and translation. For example, with sX = 3 and tX = 2, a local x of 1
		// maps to 5. JOML's rotateXYZ takes its angles in radians.
		AbstractPositionWatcher.addGlobalTransformator(data -> {
			
			double tX = translateX.apply(data).doubleValue();
			double tY = translateY.apply(data).doubleValue();
			double tZ = translateZ.apply(data).doubleValue();
			data.x = data.x + tX;
			data.y = data.y + tY;
			data.z = data.z + tZ;
			
			double rX = rotateX.apply(data).doubleValue();
			double rY = rotateY.apply(data).doubleValue();
			double rZ = rotateZ.apply(data).doubleValue();
			
			data.rotationX = data.rotationX + rX;
			data.rotationY = data.rotationY + rY;
			data.rotationZ = data.rotationZ + rZ;
			
			double sX = scaleX.apply(data).doubleValue();
			double sY = scaleY.apply(data).doubleValue();
			double sZ = scaleZ.apply(data).doubleValue();
			
			data.scaleX = data.scaleX * sX;
			data.scaleY = data.scaleY * sY;
			data.scaleZ = data.scaleZ * sZ;
			
			// The matrix is rebuilt only when the object already has one.
			if	(data.transformMatrix != null) {
				data.transformMatrix = new Matrix4d()
						.translate(tX, tY, tZ)
						.rotateXYZ(rX, rY, rZ)
						.scale(sX, sY, sZ)
						.mul(data.transformMatrix);
			}
		});
		return this;
	}

	/**
	 * Set parameters used for USD scene connection. Please don't forget to include all representations for you agents.
	 * @param scenePath path to the USD scene to connect with (e.g. C:/Projects/1/CityAnim/Saved/VehicleOutput/USD/city_full.usd).
	 * @param password password to the USD for the connection
	 * @param startLocalConnector should Local connector be started
	 * @param openScene should the scene be opened
	 * @param useAutoGeneratedObjects whether auto-generated 3D objects get a dedicated collection representation
	 * @param representations {@link UsdRepresentation} for simple agents
	 * @return {@link UsdContext} instance
	 */
	public UsdContext setConnectionParameters(String scenePath, String password, boolean startLocalConnector, boolean openScene, boolean useAutoGeneratedObjects,
			UsdRepresentation<?>... representations) {
		// In a render-model run, all settings are ignored, including the given representations.
		if (OmniverseHelper.isRenderModelRun()) {
			return this;
		}
		
		// A blank path is only reported; it is still stored, and setup continues.
		if (scenePath == null || scenePath.isBlank()) {
			System.err.println(ErrorMessages.SCENE_PATH_NOT_SET);
		}
		
		parameters.setScenePath(scenePath);
		parameters.setPassword(password);
		parameters.setStartLocalConnector(startLocalConnector);
		parameters.setOpenScene(openScene);
		parameters.setUseAutoGeneratedObjects(useAutoGeneratedObjects);
		Arrays.stream(representations).forEach(representation -> {
			// These representations get a null full path, so the name lookups do not find them.
			parameters.addUsdRepresentation(representation, null);
		});
		objectCache = new ObjectCache();
		return this;
	}

	/**
	 * Same as the full variant with all flags set to false.
	 * @param scenePath path to the USD scene to connect with
	 * @param password password to the USD for the connection
	 * @param representations {@link UsdRepresentation} for simple agents
	 * @return {@link UsdContext} instance
	 */
	public UsdContext setConnectionParameters(String scenePath, String password, UsdRepresentation<?>... representations) {
		return setConnectionParameters(scenePath, password, false, false, false, representations);
	}
	
	@MireMexInternalAPI
	public record UsdItem(String objectName, String innerUsdPath, String modelUsdPath, 
			String parent, String fieldName, String packageName,
			boolean autogenerated) {

		/**
		 * Examples: parent "Truck" and objectName "body" give "Truck.body"; an empty parent
		 * returns objectName, which may be null; an empty objectName returns parent.
		 */
		public String getFullPath() {
			if (parent == null || parent.length() == 0) {
				return objectName;
			}

			if (objectName == null || objectName.length() == 0) {
				return parent;
			}
			
			return parent + "." + objectName;
		}
	}
}
