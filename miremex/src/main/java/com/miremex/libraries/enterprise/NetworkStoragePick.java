/*
 * Picks an entity out of a storage cell and sends it to a destination node through a fixed chain
 * of embedded flowchart blocks, with optional network resources and an optional delay after
 * picking. An entity coming in through port in reaches needSeize, whose enter hook records the
 * entity's storage, cell, resources and delay in entityToParamsMap. The entity then goes through
 * seize if resources are used, delay if it is enabled, attach if resources are used, then
 * moveToDest, and finally release before it leaves through out. Every later hook reads the
 * per-entity map entry, and the entry is removed when the entity exits. The four boolean flags
 * decide each branch; the rest of the class provides generic parameter access, the icon shapes and
 * the editor drawing.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the entity type carried by every embedded block. The overridable methods that take a
 * traveller are evaluated for each entity, while the boolean flags are read by the branch
 * conditions at the moment an entity reaches them.
 */
public class NetworkStoragePick<T extends Entity> extends Agent {
	/**
	 * Specifies the storage from which the entities should be picked.
	 * 
	 * @see #destination
	 */
	public StorageAccess<T> storage(T traveller) {
		// The default returns null, and evaluateParameters reports ERROR_STORAGE_NULL for a null
		// storage, so a working element needs an override that returns the storage actually
		// holding the entity.
		return null;
	}

	/**
	 * Specifies the node to which the entity should move after it is picked.
	 * 
	 * @see #storage
	 */
	public ShapeRectangle destination(T traveller) {
		// This is not evaluated at entry. moveToDest asks for it only when the entity starts its
		// final move, so the result reflects model state at that moment, after any seizing, delay
		// and attaching.
		return null;
	}

	/**
	 * If true, it indicates that the entity uses a defined set of resources in order
	 * to travel.
	 * 
	 * @see #resources
	 */
	public boolean useResources;

	/**
	 * Supplies the value that setParametersToDefaultValues assigns; resources are off by default.
	 */
	@MireMexInternalCodegenAPI
	public boolean _useResources_DefaultValue_xjal() {return false;}

	/**
	 * Specifies the set of resources that follow the entity.
	 * 
	 * @see #useResources
	 */
	public NetworkResourcePool[] resources(T traveller) {
		// Called only from evaluateParameters, and only while useResources is true. The returned
		// array is stored per entity and handed unchanged to seize, attach and release, so all
		// three work with the same pools for one entity.
		return null;
	}

	/**
	 * If true, the resources return back home after delivering the entity.
	 * 
	 * @see #useResources
	 */
	public boolean resourcesGoHome;
	
	/**
	 * Defaults to true. setupParameters_release also copies this flag into release.movingGoHome.
	 */
	@MireMexInternalCodegenAPI
	public boolean _resourcesGoHome_DefaultValue_xjal() {return true;}
	
	
	/**
	 * If true, it indicates that after being picked, the entity is delayed before
	 * it moves to the destination.
	 * 
	 * @see #delayTime
	 */
	public boolean useDelay;
	
	/**
	 * Defaults to false, so an entity passes needDelay on its true branch and skips the delay
	 * block unless the flag is enabled.
	 */
	@MireMexInternalCodegenAPI
	public boolean _useDelay_DefaultValue_xjal() {return false;}

	/**
	 * Specifies the duration for which the entity is delayed after it was picked from the shelf.
	 * 
	 * @see #useDelay
	 */
	public double delayTime(T traveller, StorageAccess storage, int row, int position, int level) {
		// Evaluated once per entity inside evaluateParameters, and only when useDelay is true,
		// with the cell the entity occupies at entry. The Delay block later reads the stored
		// number through getDelayTime and does not call this method again.
		return triangular(0.5, 1, 1.5);
	}

	/**
	 * If true, it indicates that the entity should move to the actual picking point
	 * rather than just to the aisle where this storage is located.
	 */
	public boolean moveAllTheWay;
	
	/**
	 * Defaults to true, meaning resources are sent to the entity's own network location rather
	 * than to the aisle point of its cell.
	 */
	@MireMexInternalCodegenAPI
	public boolean _moveAllTheWay_DefaultValue_xjal() {return true;}
	
	
	/**
	 * Custom code that will be executed when the entity enters this element.
	 */
	public void onEnter(T entity){
		// Runs from needSeize's enter hook before evaluateParameters. At this point nothing is
		// recorded for the entity yet, so getResources or getLocation would report
		// ERROR_NO_INFO_ABOUT_ENTITY.
		return;
	}
	
	/**
	 * Custom code that will be executed when the resources bringing the entity arrive at the storage
	 * but before the entity is picked.
	 */
	public void onResourcesArrived(T entity, StorageAccess storage, int row, int position, int level){
		// Fires from seize's exit hook with the cell stored at entry. It is reached only by
		// entities that went through seize, which means useResources was false at needSeize's
		// decision.
		return;
	}
	
	/**
	 * Custom code that will be executed when the delay delaying the entity (after it has been
	 * picked) starts. 
	 */
	public void onDelayStarts(T entity, double delayTime, StorageAccess storage, int row, int position, int level){
		// The delayTime argument is the value the Delay block passes on entry; that block takes it
		// from the number stored by evaluateParameters.
		return;
	}
	
	/**
	 * Custom code that will be executed when the delay delaying the entity ends.
	 */
	public void onDelayEnds(T entity){
		// Invoked when the entity leaves the delay block, before needAttach decides whether to
		// attach resources.
		return;
	}

	/**
	 * Custom code that will be executed before the entity exits this element.
	 */
	public void onExit(T entity){
		// Called after the entity's map entry has been removed, from either needRelease's true
		// exit or release's exit. Stored data for the entity can no longer be queried here.
		return;
	}

	/**
	 * Resets the inherited parameters through super first, then applies the four default providers
	 * of this class.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		useResources = _useResources_DefaultValue_xjal();
		resourcesGoHome = _resourcesGoHome_DefaultValue_xjal();
		useDelay = _useDelay_DefaultValue_xjal();
		moveAllTheWay = _moveAllTheWay_DefaultValue_xjal();
	}
	
	/**
	 * Known names are handled here and return true; any other name falls through to the
	 * superclass. With mayCallOnChange the matching setter runs, and it fires change hooks only
	 * when the value differs. Otherwise the field is written directly with no hook. A null or
	 * non-Boolean value fails the (boolean) cast at run time.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean mayCallOnChange) {
		switch(name) {
		case "useResources":
			if(mayCallOnChange)
				set_useResources((boolean)value);
			else
				useResources = (boolean)value;
			return true;
		case "resourcesGoHome":
			if(mayCallOnChange)
				set_resourcesGoHome((boolean)value);
			else
				resourcesGoHome = (boolean)value;
			return true;
		case "useDelay":
			if(mayCallOnChange)
				set_useDelay((boolean)value);
			else
				useDelay = (boolean)value;
			return true;
		case "moveAllTheWay":
			if(mayCallOnChange)
				set_moveAllTheWay((boolean)value);
			else
				moveAllTheWay = (boolean)value;
			return true;
		}
		return super.setParameter(name, value, mayCallOnChange);
	}
		
	/**
	 * This method's own T shadows the class's entity type. Each flag is boxed to Boolean and cast
	 * unchecked, so if the caller expects another type, the ClassCastException surfaces at the
	 * caller's assignment and not here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String parameterName) {
		switch(parameterName) {
		case "useResources":
			return (T)(Boolean)useResources;
		case "resourcesGoHome":
			return (T)(Boolean)resourcesGoHome;
		case "useDelay":
			return (T)(Boolean)useDelay;
		case "moveAllTheWay":
			return (T)(Boolean)moveAllTheWay;
		default:
			return super.getParameter(parameterName);
		}
	}
	
	/**
	 * A static cache shared by every instance. It stays null until the first call to
	 * getParameterNames.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	@Override
	public String[] getParameterNames() {
		// The first call copies the superclass names and appends the four flags in a fixed order.
		// Later calls return that same array, so a change a caller makes to it would be seen by
		// all later callers.
		String[] names = parameterNames;
		if(names == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("useResources");
			list.add("resourcesGoHome");
			list.add("useDelay");
			list.add("moveAllTheWay");
			names = parameterNames = list.toArray(new String[list.size()]);
		}	
		return names;
	}
	
	
	/**
	 * A snapshot of what was evaluated for one entity at entry. resources stays null when
	 * useResources is off, and delay stays 0.0 when useDelay is off. It is a non-static inner
	 * class, so each instance also refers to its enclosing element.
	 */
	private class Parameters implements Serializable {
		NetworkResourcePool[] resources;
		StorageAccess<T> storage;
		/**
		 * Copied from the three-element array returned by storage.getCellOf, in the order row,
		 * position, level.
		 */
		int row, position, level;
		double delay;

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Keyed by entity, filled by evaluateParameters and cleared on exit. An entity that enters
	 * again while its entry still exists overwrites that entry, because HashMap keeps one value
	 * per key. The map is created in setupPlainVariables_NetworkStoragePick during doCreate and is
	 * null before that.
	 */
	private HashMap<T,Parameters> entityToParamsMap;

	/**
	 * Called when a parameter changes. 
	 */
	protected void onChange_useResources() {
		// Passes the current value to the hook, which does nothing for this flag.
		onChange_useResources_xjal(useResources);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_useResources_xjal(boolean oldValue) {
		return;
	}
	
	/**
	 * A call with the unchanged value is ignored. Otherwise the field is updated before the hook
	 * runs with the old value, and onChange() runs after that, so both already see the new value.
	 */
	public void set_useResources(boolean value) {
		if(value != useResources) {
			boolean oldValue = useResources;
			useResources = value;
			onChange_useResources_xjal(oldValue);
			onChange();
		}
	}

	/**
	 * Called when a parameter changes. 
	 */
	protected void onChange_resourcesGoHome() {
		onChange_resourcesGoHome_xjal(resourcesGoHome);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_resourcesGoHome_xjal(boolean oldValue) {
		// Keeps the embedded release block in step when the flag changes after creation; at
		// creation setupParameters_release copies the value only once.
		release.set_movingGoHome((boolean)(resourcesGoHome));
	}
	
	/**
	 * Same pattern as set_useResources. The hook also pushes the new value into release.
	 */
	public void set_resourcesGoHome(boolean value) {
		if(value != resourcesGoHome) {
			boolean oldValue = resourcesGoHome;
			resourcesGoHome = value;
			onChange_resourcesGoHome_xjal(oldValue);
			onChange();
		}
	}

	/**
	 * Called when a parameter changes. 
	 */
	protected void onChange_useDelay() {
		onChange_useDelay_xjal(useDelay);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_useDelay_xjal(boolean oldValue) {
		return;
	}
	
	/**
	 * Same pattern as set_useResources. The new value affects only entities that reach needDelay
	 * after the change.
	 */
	public void set_useDelay(boolean value) {
		if(value != useDelay) {
			boolean oldValue = useDelay;
			useDelay = value;
			onChange_useDelay_xjal(oldValue);
			onChange();
		}
	}

	/**
	 * Called when a parameter changes. 
	 */
	protected void onChange_moveAllTheWay() {
		onChange_moveAllTheWay_xjal(moveAllTheWay);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_moveAllTheWay_xjal(boolean oldValue) {
		return;
	}
	
	/**
	 * Same pattern as set_useResources. The new value affects seize's destination choice and
	 * needAttach's relocation for entities reaching those blocks after the change.
	 */
	public void set_moveAllTheWay(boolean value) {
		if(value != moveAllTheWay) {
			boolean oldValue = moveAllTheWay;
			moveAllTheWay = value;
			onChange_moveAllTheWay_xjal(oldValue);
			onChange();
		}
	}

	
	/**
	 * This code is used to get the metadata of the elementary objects.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDesciptors = null;
	@MireMexInternalCodegenAPI
	protected final static short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/*
	 * Elementary Blocks
	 */
	
	public NetworkRelease<T> release;

	/**
	 * Its true branch, taken when resources are not used, feeds port out directly; its false
	 * branch leads into release.
	 */
	public SelectOutput<T> needRelease;

	/**
	 * Moves the entity to destination(). Entering this block is the point where the entity is
	 * removed from its storage cell.
	 */
	public NetworkMoveTo<T> moveToDest;

	/**
	 * Seizes the entity's stored pools and sends them to the node from _seize_destinationNode.
	 * Entities bypass it when useResources is false.
	 */
	public NetworkSeize<T> seize;

	/**
	 * The entry block mapped to port in. Its enter hook records the per-entity parameters, and its
	 * true branch skips seize.
	 */
	public SelectOutput<T> needSeize;

	/**
	 * Holds the entity for the stored delay after picking. Only entities taking needDelay's false
	 * branch enter it.
	 */
	public Delay<T> delay;

	/**
	 * Its true branch, taken when useDelay is false, goes straight to needAttach.
	 */
	public SelectOutput<T> needDelay;

	/**
	 * Its true branch skips attach. Its enter hook may also move the entity's network location to
	 * the aisle point.
	 */
	public SelectOutput<T> needAttach;

	/**
	 * Attaches the entity's stored resources before the final move.
	 */
	public NetworkAttach<T> attach;

	
	/**
	 * A static lazy cache, built once from the superclass descriptors plus this class and then
	 * reused by all instances.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors() {
		if(elementDesciptors == null){
			elementDesciptors = createElementDescriptors(super.getElementDesciptors(), NetworkStoragePick.class); 
		}
		return elementDesciptors;
	}

	/**
	 * Compares by identity and returns the field name of the matching embedded block. Any other
	 * agent is passed to the superclass.
	 */
	@Override
	public String getNameOf(Agent ao) {
		if(ao==release) return "release";
		if(ao==needRelease) return "needRelease";
		if(ao==moveToDest) return "moveToDest";
		if(ao==seize) return "seize";
		if(ao==needSeize) return "needSeize";
		if(ao==delay) return "delay";
		if(ao==needDelay) return "needDelay";
		if(ao==needAttach) return "needAttach";
		if(ao==attach) return "attach";
		return super.getNameOf(ao);
	}

	/**
	 * Adds nothing of its own. The result equals the superclass's, including null.
	 */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent ao) {
		AgentAnimationSettings as = super.getAnimationSettingsOf(ao);
		if(as !=null) return as; 
		return null;
	}

	@Override
	public String getNameOf(AgentList<?> aolist) {
		return super.getNameOf(aolist);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist) {
		AgentAnimationSettings as = super.getAnimationSettingsOf(aolist);
		if(as !=null) return as; 
		return null;
	}

	/**
	 * Each embedded block is an anonymous subclass that turns off database logging and forwards
	 * its callbacks to the private _release_... style methods below. A block's behaviour is
	 * therefore defined in this element, and the same pattern applies to every instantiate method
	 * here.
	 */
	protected NetworkRelease<T> instantiate_release_xjal() {
		NetworkRelease<T> block = new NetworkRelease<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667778L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public NetworkResourcePool[] resources(T traveller) {
				return _release_resources(this, traveller);
			}

			@Override
			public void onExit(T traveller) {
				_release_onExit(this, traveller);
			}

		};
		return block;
	}

	/**
	 * These short overloads pass a null table, and none of the table-taking bodies read that
	 * argument.
	 */
	private void setupParameters_release(NetworkRelease<T> block){
		setupParameters_release(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_release(NetworkRelease<T> block){
		create_release(block,null);
	}

	/**
	 * releaseAll keeps the block's default, while movingGoHome takes this element's
	 * resourcesGoHome.
	 */
	private void setupParameters_release(NetworkRelease<T> block, TableInput table){
		block.releaseAll = block._releaseAll_DefaultValue_xjal();
		block.movingGoHome = (boolean)(resourcesGoHome);
		
	}

	@MireMexInternalCodegenAPI
	private void create_release(NetworkRelease<T> block, TableInput table){
		block.create();

	}

	protected SelectOutput<T> instantiate_needRelease_xjal() {
		SelectOutput<T> block = new SelectOutput<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667778L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public boolean condition(T traveller) {
				return _needRelease_condition(this, traveller);
			}

			@Override
			public void onExitTrue(T traveller) {
				_needRelease_onExitTrue(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_needRelease(SelectOutput<T> block){
		setupParameters_needRelease(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_needRelease(SelectOutput<T> block){
		create_needRelease(block,null);
	}

	/**
	 * With conditionIsProbabilistic false, condition() is treated as a true/false test and not as
	 * a probability; the same setting is used for needSeize, needDelay and needAttach.
	 */
	private void setupParameters_needRelease(SelectOutput<T> block, TableInput table){
		block.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needRelease(SelectOutput<T> block, TableInput table){
		block.create();

	}

	protected NetworkMoveTo<T> instantiate_moveToDest_xjal() {
		NetworkMoveTo<T> block = new NetworkMoveTo<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667782L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public ShapeRectangle destinationNode(T traveller) {
				return _moveToDest_destinationNode(this, traveller);
			}

			@Override
			public void onEnter(T traveller) {
				_moveToDest_onEnter(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_moveToDest(NetworkMoveTo<T> block){
		setupParameters_moveToDest(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_moveToDest(NetworkMoveTo<T> block){
		create_moveToDest(block,null);
	}

	/**
	 * Keeps the block's default setting for how the destination is interpreted. The node itself
	 * comes from _moveToDest_destinationNode.
	 */
	private void setupParameters_moveToDest(NetworkMoveTo<T> block, TableInput table){
		block.destinationIsNode = block._destinationIsNode_DefaultValue_xjal();
		
	}

	@MireMexInternalCodegenAPI
	private void create_moveToDest(NetworkMoveTo<T> block, TableInput table){
		block.create();

	}

	/**
	 * seize forwards three callbacks: the resource list, the exit hook and the node that resources
	 * are sent to.
	 */
	protected NetworkSeize<T> instantiate_seize_xjal() {
		NetworkSeize<T> block = new NetworkSeize<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667782L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public NetworkResourcePool[] resources(T traveller) {
				return _seize_resources(this, traveller);
			}

			@Override
			public void onExit(T traveller) {
				_seize_onExit(this, traveller);
			}

			@Override
			public ShapeRectangle destinationNode(T traveller) {
				return _seize_destinationNode(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_seize(NetworkSeize<T> block){
		setupParameters_seize(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_seize(NetworkSeize<T> block){
		create_seize(block,null);
	}

	/**
	 * seize gets maximum capacity and sendResources set to true. Every other setting takes the
	 * block's own default.
	 */
	private void setupParameters_seize(NetworkSeize<T> block, TableInput table){
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
		block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
		block.sendResources = true;
		block.destinationType = block._destinationType_DefaultValue_xjal();
		block.attachResources = block._attachResources_DefaultValue_xjal();
		block.animationGuide = block._animationGuide_DefaultValue_xjal();
		block.animationType = block._animationType_DefaultValue_xjal();
		block.animationForward = block._animationForward_DefaultValue_xjal();
		block.enableStats = block._enableStats_DefaultValue_xjal();
		
	}

	@MireMexInternalCodegenAPI
	private void create_seize(NetworkSeize<T> block, TableInput table){
		block.create();

	}

	protected SelectOutput<T> instantiate_needSeize_xjal() {
		SelectOutput<T> block = new SelectOutput<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667794L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public boolean condition(T traveller) {
				return _needSeize_condition(this, traveller);
			}

			@Override
			public void onEnter(T traveller) {
				_needSeize_onEnter(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_needSeize(SelectOutput<T> block){
		setupParameters_needSeize(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_needSeize(SelectOutput<T> block){
		create_needSeize(block,null);
	}

	private void setupParameters_needSeize(SelectOutput<T> block, TableInput table){
		block.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needSeize(SelectOutput<T> block, TableInput table){
		block.create();

	}

	/**
	 * delay forwards its duration and its enter and exit hooks to this element.
	 */
	protected Delay<T> instantiate_delay_xjal() {
		Delay<T> block = new Delay<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667794L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public double delayTime(T traveller) {
				return _delay_delayTime(this, traveller);
			}

			@Override
			public void onEnter(T traveller, double delayTime) {
				_delay_onEnter(this, traveller, delayTime);
			}

			@Override
			public void onExit(T traveller) {
				_delay_onExit(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_delay(Delay<T> block){
		setupParameters_delay(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_delay(Delay<T> block){
		create_delay(block,null);
	}

	/**
	 * delay is set to maximum capacity; its other settings are block defaults.
	 */
	private void setupParameters_delay(Delay<T> block, TableInput table){
		block.delayTimeDefinedByPath = block._delayTimeDefinedByPath_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.animationGuide = block._animationGuide_DefaultValue_xjal();
		block.animationType = block._animationType_DefaultValue_xjal();
		block.animationForward = block._animationForward_DefaultValue_xjal();
		block.enableStats = block._enableStats_DefaultValue_xjal();
		
	}

	@MireMexInternalCodegenAPI
	private void create_delay(Delay<T> block, TableInput table){
		block.create();

	}

	/**
	 * needDelay overrides only its condition and adds no enter hook.
	 */
	protected SelectOutput<T> instantiate_needDelay_xjal() {
		SelectOutput<T> block = new SelectOutput<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667798L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public boolean condition(T traveller) {
				return _needDelay_condition(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_needDelay(SelectOutput<T> block){
		setupParameters_needDelay(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_needDelay(SelectOutput<T> block){
		create_needDelay(block,null);
	}

	private void setupParameters_needDelay(SelectOutput<T> block, TableInput table){
		block.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needDelay(SelectOutput<T> block, TableInput table){
		block.create();

	}

	protected SelectOutput<T> instantiate_needAttach_xjal() {
		SelectOutput<T> block = new SelectOutput<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667798L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public boolean condition(T traveller) {
				return _needAttach_condition(this, traveller);
			}

			@Override
			public void onEnter(T traveller) {
				_needAttach_onEnter(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_needAttach(SelectOutput<T> block){
		setupParameters_needAttach(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_needAttach(SelectOutput<T> block){
		create_needAttach(block,null);
	}

	private void setupParameters_needAttach(SelectOutput<T> block, TableInput table){
		block.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needAttach(SelectOutput<T> block, TableInput table){
		block.create();

	}

	/**
	 * attach forwards only its resource list, which is the same array seize and release receive.
	 */
	protected NetworkAttach<T> instantiate_attach_xjal() {
		NetworkAttach<T> block = new NetworkAttach<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			private final static long serialVersionUID = 722970384540667794L;
				
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType stat){ return false; }
			
			@Override
			public NetworkResourcePool[] resources(T traveller) {
				return _attach_resources(this, traveller);
			}

		};
		return block;
	}

	private void setupParameters_attach(NetworkAttach<T> block){
		setupParameters_attach(block,null);
	}

	@MireMexInternalCodegenAPI
	private void create_attach(NetworkAttach<T> block){
		create_attach(block,null);
	}

	/**
	 * attachAll keeps the block's default.
	 */
	private void setupParameters_attach(NetworkAttach<T> block, TableInput table){
		block.attachAll = block._attachAll_DefaultValue_xjal();
		
	}

	@MireMexInternalCodegenAPI
	private void create_attach(NetworkAttach<T> block, TableInput table){
		block.create();

	}

	/**
	 * Returns the array stored at entry, so seize, attach and release share it for a given entity.
	 */
	private NetworkResourcePool[] _release_resources(NetworkRelease<T> block, T traveller) {
		NetworkResourcePool[] __res = (NetworkResourcePool[])(getResources(traveller));
		return __res;
	}

	/**
	 * The entry is removed before onExit runs, so user code in onExit cannot query stored data for
	 * this entity.
	 */
	private void _release_onExit(NetworkRelease<T> block, T traveller) {
		entityToParamsMap.remove(traveller);
		
		onExit(traveller);
	}

	/**
	 * True when resources are not used. outT then goes straight to out, and outF passes through
	 * release first.
	 */
	private boolean _needRelease_condition(SelectOutput<T> block, T traveller) {
		return !((boolean)(useResources));
	}

	/**
	 * Same cleanup as release's exit. An entity leaving through out takes exactly one of these two
	 * paths, so its entry is removed once.
	 */
	private void _needRelease_onExitTrue(SelectOutput<T> block, T traveller) {
		entityToParamsMap.remove(traveller);
		
		onExit(traveller);
	}

	/**
	 * Evaluated when moveToDest asks for its target, not at entry.
	 */
	private ShapeRectangle _moveToDest_destinationNode(NetworkMoveTo<T> block, T traveller) {
		ShapeRectangle __res = (ShapeRectangle)(destination(traveller));
		return __res;
	}

	/**
	 * The storage gives up the entity only when the final move begins. Its cell therefore stays
	 * occupied while resources are seized, while it waits for them, and during the delay.
	 */
	private void _moveToDest_onEnter(NetworkMoveTo<T> block, T traveller) {
		Parameters params = entityToParamsMap.get(traveller);
		params.storage.remove(traveller);
	}

	private NetworkResourcePool[] _seize_resources(NetworkSeize<T> block, T traveller) {
		NetworkResourcePool[] __res = (NetworkResourcePool[])(getResources(traveller));
		return __res;
	}

	/**
	 * Fires when the entity leaves seize and passes along the storage and cell stored at entry.
	 */
	private void _seize_onExit(NetworkSeize<T> block, T traveller) {
		Parameters params = entityToParamsMap.get(traveller);
		onResourcesArrived(traveller, params.storage, params.row, params.position, params.level);
	}

	/**
	 * When moveAllTheWay is true, resources go to the entity's current network location; otherwise
	 * they go to the aisle point for its row and position.
	 */
	private ShapeRectangle _seize_destinationNode(NetworkSeize<T> block, T traveller) {
		ShapeRectangle __res = (ShapeRectangle)((boolean)(moveAllTheWay) ? traveller.getNetworkLocation() : getLocationInAisle(traveller));
		return __res;
	}

	/**
	 * Same negation as the other conditions: outT bypasses seize and continues to needDelay.
	 */
	private boolean _needSeize_condition(SelectOutput<T> block, T traveller) {
		return !((boolean)(useResources));
	}

	/**
	 * onEnter runs first, then evaluateParameters. The entry written there must exist before the
	 * entity reaches seize, delay, attach or release, because each of them reads it.
	 */
	private void _needSeize_onEnter(SelectOutput<T> block, T traveller) {
		onEnter(traveller);
		evaluateParameters(traveller);
	}

	/**
	 * Returns the stored value. If useDelay was off at entry and switched on before needDelay, the
	 * stored value is 0.0.
	 */
	private double _delay_delayTime(Delay<T> block, T traveller) {
		double __res = getDelayTime(traveller);
		return __res;
	}

	/**
	 * onDelayStarts gets the delay time together with the stored storage and cell.
	 */
	private void _delay_onEnter(Delay<T> block, T traveller, double delayTime) {
		Parameters params = entityToParamsMap.get(traveller);
		onDelayStarts(traveller, delayTime, params.storage, params.row, params.position, params.level);
	}

	private void _delay_onExit(Delay<T> block, T traveller) {
		onDelayEnds(traveller);
	}

	/**
	 * outT skips the delay when useDelay is false; outF enters the delay block.
	 */
	private boolean _needDelay_condition(SelectOutput<T> block, T traveller) {
		return !((boolean)(useDelay));
	}

	/**
	 * outT skips attaching and goes to moveToDest; outF attaches the stored resources first.
	 */
	private boolean _needAttach_condition(SelectOutput<T> block, T traveller) {
		return !((boolean)(useResources));
	}

	/**
	 * When not moving all the way, the entity's network location is set to the aisle point before
	 * its final move. That is the same point seize sent the resources to, so the move starts from
	 * there.
	 */
	private void _needAttach_onEnter(SelectOutput<T> block, T traveller) {
		if(!((boolean)(moveAllTheWay))) {
			traveller.setNetworkLocation(getLocationInAisle(traveller));
		}
	}

	/**
	 * Same stored array that seize used for this entity.
	 */
	private NetworkResourcePool[] _attach_resources(NetworkAttach<T> block, T traveller) {
		NetworkResourcePool[] __res = (NetworkResourcePool[])(getResources(traveller));
		return __res;
	}

	
	/**
	 * Returns the number of entities currently in the seize block of this element.
	 */
	public int queueSize() {
		// Entities that bypass seize because resources are not used are not counted here.
		return seize.size();
	}

	/**
	 * Returns the resources evaluated for the specified entity.
	 */
	private NetworkResourcePool[] getResources(T traveller) {
		// A missing entry means the entity did not come through needSeize, or has already left.
		// That case is reported through error with ERROR_NO_INFO_ABOUT_ENTITY.
		Parameters params = entityToParamsMap.get(traveller);
		if(params == null)
			error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, traveller));
		return params.resources;
	}

	/**
	 * Returns the delay time computed for specified entity.
	 * @param traveller - the entity. If no information about it is stored in this element, a runtime error is thrown
	 */
	private double getDelayTime(T traveller) {
		// Gives the stored delay, which is 0.0 if useDelay was false when the entity entered.
		Parameters params = entityToParamsMap.get(traveller);
		if(params == null)
			error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, traveller));
		return params.delay;
	}

	/**
	 * Evaluates all required parameters and stores it in internal structure
	 */
	private void evaluateParameters(T traveller){
		// Order matters. Resources are evaluated first, then the storage is checked for null
		// before getCellOf is called on it, and the cell must be found before its entries are
		// read. For example, a cell {2, 5, 1} gives row 2, position 5 and level 1. The entry is
		// stored only after every check passes.
		Parameters params = new Parameters();
		if((boolean)(useResources))
				params.resources = resources(traveller);
		// The storage is evaluated whatever the flags are, because later steps always need it for
		// the cell and the removal.
		params.storage = storage(traveller);
		
		if(params.storage == null)
			error(Messages.get(Messages.ERROR_STORAGE_NULL));
				
		int[] cell = params.storage.getCellOf(traveller);
		
		if(cell == null)
			error(Messages.format(Messages.ERROR_NETSTORPICK_NO_ENTITY, ((Agent) params.storage).getFullName())); 
		
		params.row = cell[0];
		params.position = cell[1];
		params.level = cell[2];
		
		// delayTime is called only when the delay is enabled, so user code there is skipped
		// otherwise.
		if((boolean)(useDelay)){
				params.delay = delayTime(traveller, params.storage, params.row, params.position, params.level);
		}
		entityToParamsMap.put(traveller, params);
	}

	/**
	 * Returns the string with description of the block state with statistics.
	 */
	@Override
	public String toString() {
		String s;

		// Begins with the element's full name, followed by its type label on the same line.
		s = getFullName() + ": NetworkStoragePick\n";

		s += Messages.get(Messages.NETSTORAGE_TOSTR_RESOURCES) + (useResources ? Messages.get(Messages.NETSTORAGE_TOSTR_RESOURCES_USED) : Messages.get(Messages.NETSTORAGE_TOSTR_RESOURCES_NOT_USED)) + "\n";
		s += Messages.get(Messages.NETSTORAGE_TOSTR_DELAY) + (useDelay ? Messages.get(Messages.NETSTORAGE_TOSTR_DELAY_ON) : Messages.get(Messages.NETSTORAGE_TOSTR_DELAY_OFF)) + "\n";
		s += Messages.get(Messages.TOSTR_STD_IN) + needSeize.in + "\n";
		// The out counter shown depends on useResources, matching which block feeds port out.
		s += Messages.get(Messages.TOSTR_STD_OUT) + (useResources ? release.out : needRelease.outT) + "\n";
		// The seize queue and the delay contents are printed only when their branch is in use.
		if(useResources)
			s += Messages.get(Messages.NETSTORAGE_TOSTR_SEIZE_QUEUE_CONTAINS) + format(seize.queue.size()) + "\n";
		s += Messages.get(Messages.NETSTORAGE_TOSTR_MOVING_ENTITIES) + format(moveToDest.size()) + "\n";
		if(useDelay)
			s += Messages.get(Messages.NETSTORAGE_TOSTR_DELAY_CONTAINS) + format(delay.size()) + "\n";
		return s;
	}
	/**
	 * Only row and position are passed; the level does not affect the aisle point.
	 */
	private ShapeRectangle getLocationInAisle(T traveller) {
		Parameters params = entityToParamsMap.get(traveller);
		if(params == null)
			error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, traveller));
		return params.storage.getLocationInAisle(params.row, params.position);
	}
	
	/**
	 * Package-private accessor that returns the cell's own location instead of the aisle point,
	 * and reports the same error for a missing entry.
	 */
	ShapeRectangle getLocation(T traveller) {
		Parameters params = entityToParamsMap.get(traveller);
		if(params == null)
			error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, traveller));
		return params.storage.getLocationOfCell(params.row, params.position);
	}

	/**
	 * One 8-point plain SansSerif font, shared by all four counter texts.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = _textInCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSizeQueue_Font = _textInCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font = _textInCount_Font;
	/**
	 * The same colour value is used for the outlines of all six of these shapes.
	 */
	protected static final Color _line_Line_Color = new Color(0xFF1B42AA, true);
	protected static final Color _rectangle4_Line_Color = new Color(0xFF1B42AA, true);
	protected static final Color _line3_Line_Color = new Color(0xFF1B42AA, true);
	protected static final Color _rectangle3_Line_Color = new Color(0xFF1B42AA, true);
	protected static final Color _rectangle2_Line_Color = new Color(0xFF1B42AA, true);
	protected static final Color _line4_Line_Color = new Color(0xFF1B42AA, true);
	
	/*
	 * Shapes
	 */
	protected final static int rectFill = 1;
	protected final static int line = 2;
	protected final static int rectangle4 = 3;
	protected final static int polyline1 = 4;
	protected final static int line3 = 5;
	protected final static int rectangle3 = 6;
	protected final static int rectangle2 = 7;
	protected final static int polyline = 8;
	protected final static int line4 = 9;
	protected final static int textInCount = 10;
	protected final static int textOutCount = 11;
	protected final static int line1 = 12;
	protected final static int line5 = 13;
	protected final static int textSizeQueue = 14;
	protected final static int poly = 15;
	protected final static int cannotExitIndicator = 16;
	protected final static int clickSensitiveArea = 17;
	protected final static int textSize = 18;
	/**
	 * One past the highest shape id; textSize is 18.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 19; 	
	/**
	 * Ids for the persistent presentation and icon groups, resolved in getPersistentShape. They
	 * lie outside the 1 to 18 range of drawn shapes.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _presentation = 0;
	@MireMexInternalCodegenAPI
	protected final static int _icon = -1;
	
	/**
	 * No public presentation is defined for this element.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent a){
		return super.isEmbeddedAgentPresentationVisible(a);
	}	

	/// methods for polygon points

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX_xjal() {
		// The offsets are relative to the shape's position from getShapeX and getShapeY. Paired
		// with the DY array, polyline1 runs through (0,0), (5,0), (8,5) and (11,5).
		return new double[] {
				0,
				5,
				8,
				11,
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY_xjal() {
		return new double[] {
				0,
				0,
				5,
				5,
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// With its DY array this gives (0,0), (5,4), (0,8), a right-pointing triangle filled black
		// in getShapeFillColor.
		return new double[] {
				0,
				5,
				0,
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] {
				0,
				4,
				8,
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() {
		// With its DY array this gives the 8 by 8 square (0,0), (8,0), (8,8), (0,8).
		return new double[] {
				0,
				8,
				8,
				0,
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() {
		return new double[] {
				0,
				0,
				8,
				8,
		};
	}
	/**
	 * Clicks on clickSensitiveArea are consumed here; clicks on other ids go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int i, double x, double y){
		switch (id) {
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(id,i,x,y);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id) {
		switch (id) {
			case rectFill: return "rectFill";
			case line: return "line";
			case rectangle4: return "rectangle4";
			case polyline1: return "polyline1";
			case line3: return "line3";
			case rectangle3: return "rectangle3";
			case rectangle2: return "rectangle2";
			case polyline: return "polyline";
			case line4: return "line4";
			case textInCount: return "textInCount";
			case textOutCount: return "textOutCount";
			case line1: return "line1";
			case line5: return "line5";
			case textSizeQueue: return "textSizeQueue";
			case poly: return "poly";
			case cannotExitIndicator: return "cannotExitIndicator";
			case clickSensitiveArea: return "clickSensitiveArea";
			case textSize: return "textSize";
		}
		return super.getNameOfShape(id);
	}

	/**
	 * Maps each id to its drawing kind. cannotExitIndicator is an oval, and the click area is a
	 * rounded rectangle.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		switch (id) {
			case rectFill: return SHAPE_RECTANGLE;
			case line: return SHAPE_LINE;
			case rectangle4: return SHAPE_RECTANGLE;
			case polyline1: return SHAPE_POLYLINE;
			case line3: return SHAPE_LINE;
			case rectangle3: return SHAPE_RECTANGLE;
			case rectangle2: return SHAPE_RECTANGLE;
			case polyline: return SHAPE_POLYLINE;
			case line4: return SHAPE_LINE;
			case textInCount: return SHAPE_TEXT;
			case textOutCount: return SHAPE_TEXT;
			case line1: return SHAPE_LINE;
			case line5: return SHAPE_LINE;
			case textSizeQueue: return SHAPE_TEXT;
			case poly: return SHAPE_POLYLINE;
			case cannotExitIndicator: return SHAPE_OVAL;
			case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
			case textSize: return SHAPE_TEXT;
		}
		return super.getShapeType(id);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id) {
		switch (id) {
			// The red indicator appears when either exit that feeds out reports a time violation.
			case cannotExitIndicator: return (needRelease.outT.timeViolation() || release.out.timeViolation());
			default: return super.isShapeVisible(id);
		}
	}
	/**
	 * Positions are in the element's own coordinates. The icon spans roughly x 55 to 100 and y 33
	 * to 60, between the ports drawn at (50,50) and (100,50).
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int i) {
		switch (id) {
			case rectFill: return 64;
			case line: return 71;
			case rectangle4: return 73;
			case polyline1: return 79;
			case line3: return 75;
			case rectangle3: return 79;
			case rectangle2: return 73;
			case polyline: return 90;
			case line4: return 81;
			case textInCount: return 60;
			case textOutCount: return 90;
			case line1: return 55;
			case line5: return 64;
			case textSizeQueue: return 70;
			case poly: return 61;
			case cannotExitIndicator: return 100;
			case clickSensitiveArea: return 55;
			case textSize: return 72;
		}
		return super.getShapeX(id, i);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int i) {
		switch (id) {
			case rectFill: return 46;
			case line: return 50;
			case rectangle4: return 43;
			case polyline1: return 45;
			case line3: return 47;
			case rectangle3: return 53;
			case rectangle2: return 53;
			case polyline: return 46;
			case line4: return 49;
			case textInCount: return 56;
			case textOutCount: return 56;
			case line1: return 50;
			case line5: return 46;
			case textSizeQueue: return 36;
			case poly: return 46;
			case cannotExitIndicator: return 50;
			case clickSensitiveArea: return 40;
			case textSize: return 33;
		}
		return super.getShapeY(id, i);
	}
	/**
	 * A null here means no outline, which applies to rectFill, polyline and the click area.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int i) {
		switch (id) {
			case rectFill: return null;
			case line: return _line_Line_Color;
			case rectangle4: return _rectangle4_Line_Color;
			case polyline1: return UtilitiesColor.black;
			case line3: return _line3_Line_Color;
			case rectangle3: return _rectangle3_Line_Color;
			case rectangle2: return _rectangle2_Line_Color;
			case polyline: return null;
			case line4: return _line4_Line_Color;
			case line1: return UtilitiesColor.black;
			case line5: return UtilitiesColor.black;
			case poly: return UtilitiesColor.black;
			case cannotExitIndicator: return UtilitiesColor.red;
			case clickSensitiveArea: return null;
		}
		return super.getShapeLineColor(id, i);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int i) {
		switch (id) {
			// Shows how full the seize queue is. For example, with capacity 5, size 0 gives white,
			// size 3 gives light sky blue, and size 5 gives gold.
			case rectFill: return seize.queue.size()==0?UtilitiesColor.white:(seize.queue.size()<seize.queue.capacity)?UtilitiesColor.lightSkyBlue:UtilitiesColor.gold;
			case rectangle4: return UtilitiesColor.lightSkyBlue;
			case polyline: return UtilitiesColor.black;
			case textInCount: return UtilitiesColor.royalBlue;
			case textOutCount: return UtilitiesColor.royalBlue;
			case textSizeQueue: return UtilitiesColor.green;
			case textSize: return UtilitiesColor.green;
		}
		return super.getShapeFillColor(id, i);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shape, int i) {
		switch (shape) {
			case rectFill: return LINE_STYLE_SOLID;
			case line: return LINE_STYLE_SOLID;
			case rectangle4: return LINE_STYLE_SOLID;
			case polyline1: return LINE_STYLE_SOLID;
			case line3: return LINE_STYLE_SOLID;
			case rectangle3: return LINE_STYLE_SOLID;
			case rectangle2: return LINE_STYLE_SOLID;
			case polyline: return LINE_STYLE_SOLID;
			case line4: return LINE_STYLE_SOLID;
			case line1: return LINE_STYLE_SOLID;
			case line5: return LINE_STYLE_SOLID;
			case poly: return LINE_STYLE_SOLID;
			case cannotExitIndicator: return LINE_STYLE_SOLID;
			case clickSensitiveArea: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shape, i);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shape, int i) {
		switch (shape) {
			// The indicator ring is drawn 3 units thick.
			case cannotExitIndicator: return 3;
		}
		return super.getShapeLineWidth(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shape, int i) {
		// Together with getShapeLineDy: line runs 13 right, line1 runs 6 right, and line3, line4
		// and line5 run straight down by 6, 4 and 8.
		switch (shape) {
			case line: return 13;
			case line3: return 0;
			case line4: return 0;
			case line1: return 6;
			case line5: return 0;
		}
		return super.getShapeLineDx(shape, i);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shape, int i) {
		switch (shape) {
			case line: return 0;
			case line3: return 6;
			case line4: return 4;
			case line1: return 0;
			case line5: return 8;
		}
		return super.getShapeLineDy(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shape, int i) {
		switch (shape) {
			case rectFill: return 5;
			case rectangle4: return 4;
			case rectangle3: return 4;
			case rectangle2: return 4;
			case cannotExitIndicator: return 20;
			case clickSensitiveArea: return 40;
		}
		return super.getShapeWidth(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shape, int i) {
		switch (shape) {
			case rectFill: return 8;
			case rectangle4: return 4;
			case rectangle3: return 4;
			case rectangle2: return 4;
			case cannotExitIndicator: return 20;
			case clickSensitiveArea: return 20;
		}
		return super.getShapeHeight(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shape, int i) {
		switch (shape) {
			case cannotExitIndicator: return 10;
			case clickSensitiveArea: return 5;
		}
		return super.getShapeRadiusX(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shape, int i) {
		switch (shape) {
			// The Y radius follows the X radius of 10, so with width and height 20 the indicator
			// is a circle.
			case cannotExitIndicator: return getShapeRadiusX(shape, i);
			case clickSensitiveArea: return 5;
		}
		return super.getShapeRadiusY(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shape, int i) {
		// These counts match the lengths of the point arrays: 4, 3 and 4.
		switch (shape) {
			case polyline1: return 4;
			case polyline: return 3;
			case poly: return 4;
		}
		return super.getShapeNPoints(shape, i);
	}
	
	/**
	 * Computed once when the class loads. The same arrays are returned on every call, so editing
	 * them would change the shape for every instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shape, int i) {
		switch (shape) {
			case polyline1: return _polyline1_pointsDX;
			case polyline: return _polyline_pointsDX;
			case poly: return _poly_pointsDX;
		}
		return super.getShapePointsDx(shape, i);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shape, int i) {
		switch (shape) {
			case polyline1: return _polyline1_pointsDY;
			case polyline: return _polyline_pointsDY;
			case poly: return _poly_pointsDY;
		}
		return super.getShapePointsDy(shape, i);
	}
	/**
	 * textInCount shows entries into needSeize. textOutCount reads release.out or needRelease.outT
	 * to match the block feeding out. textSize adds the entities in delay to those moving.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shape, int i) {
		switch (shape) {
			case textInCount: return needSeize.in.count();
			case textOutCount: return useResources?release.out.count() : needRelease.outT.count();
			case textSizeQueue: return seize.queue.size();
			case textSize: return delay.size()+moveToDest.size();
		}
		return super.getShapeText(shape, i);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shape, int i) {
		switch (shape) {
			case textInCount: return _textInCount_Font;
			case textOutCount: return _textOutCount_Font;
			case textSizeQueue: return _textSizeQueue_Font;
			case textSize: return _textSize_Font;
		}
		return super.getShapeFont(shape, i);
	}
	/**
	 * The in count is right-aligned so it ends at its anchor left of the icon, and the out count
	 * starts at its anchor on the right.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shape, int i) {
		switch (shape) {
			case textInCount: return ALIGNMENT_RIGHT;
			case textOutCount: return ALIGNMENT_LEFT;
			case textSizeQueue: return ALIGNMENT_RIGHT;
			case textSize: return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(shape, i);
	}
	// Persistent shapes
	/** Presentation */
	protected ShapeTopLevelPresentationGroup presentation;
	/** Icon */
	protected ShapeGroup icon;

	/**
	 * Resolves the two persistent group ids, 0 and -1; other ids go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeID) {
		switch (shapeID) {
			case _presentation: return presentation;
			case _icon: return icon;
		}
		return super.getPersistentShape(shapeID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		// A null shape yields null, and any exception thrown during the lookup also yields null
		// instead of propagating.
		try {
			if(shape == null) return null;
			String name;
			if(null != (name = checkNameOfShape_xjal(shape, presentation, "presentation"))) return name;
			if(null != (name = checkNameOfShape_xjal(shape, icon, "icon"))) return name;
		} catch(Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports(Panel panel, Graphics2D gr, boolean forExport, boolean thisClass) {
		// Ports are skipped only when exporting this class's own drawing.
		if (thisClass && forExport)
			return;
		// in is drawn at (50,50) and out at (100,50). onClickModelAt_Ports hit-tests the same
		// coordinates.
		drawPort(panel, gr, 50, 50, -20, 10, null, in);
		drawPort(panel, gr, 100, 50, 10, 10, null, out);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters(Panel panel, Graphics2D gr, boolean forExport, boolean thisClass) {
		// Every parameter and handler is listed at x 900 in 50-unit steps, and none is drawn in
		// export. moveAllTheWay sits at y 300, between resourcesGoHome and useDelay. Only the four
		// flags pass a value.
		if (!forExport)
			drawParameter(panel, gr, 900, 50, 10, 0, "storage", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 100, 10, 0, "destination", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 150, 10, 0, "useResources", useResources, 0);
		if (!forExport)
			drawParameter(panel, gr, 900, 200, 10, 0, "resources", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 250, 10, 0, "resourcesGoHome", resourcesGoHome, 0);
		if (!forExport)
			drawParameter(panel, gr, 900, 350, 10, 0, "useDelay", useDelay, 0);
		if (!forExport)
			drawParameter(panel, gr, 900, 400, 10, 0, "delayTime", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 300, 10, 0, "moveAllTheWay", moveAllTheWay, 0);
		if (!forExport)
			drawParameter(panel, gr, 900, 450, 10, 0, "onEnter", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 500, 10, 0, "onResourcesArrived", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 550, 10, 0, "onDelayStarts", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 600, 10, 0, "onDelayEnds", null, 4096);
		if (!forExport)
			drawParameter(panel, gr, 900, 650, 10, 0, "onExit", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions(Panel panel, Graphics2D gr, boolean forExport, boolean thisClass) {
		// queueSize is listed in its own column at (1050,50).
		if (!forExport)
			drawFunction(panel, gr, 1050, 50, 10, 0, "queueSize");
	}
	@Override
	@MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D gr, boolean forExport, boolean thisClass) {
        // The superclass is drawn with thisClass set to true, and this class's ports, parameters
        // and functions are drawn on top.
        super.drawModelElements(panel, gr, forExport, true);
        drawModelElements_Ports(panel, gr, forExport, thisClass);
        drawModelElements_Parameters(panel, gr, forExport, thisClass);
        drawModelElements_Functions(panel, gr, forExport, thisClass);
    }

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters(Panel panel, double x, double y, int clickCount, boolean forExport, boolean thisClass) {
		// Only the four flags open an inspector when clicked, at the same points where they are
		// drawn.
		if (!forExport && modelElementContains(x, y, 900, 150)) {
			panel.addInspect(900, 150, this, "useResources");
			return true;
		}
			
		if (!forExport && modelElementContains(x, y, 900, 250)) {
			panel.addInspect(900, 250, this, "resourcesGoHome");
			return true;
		}
			
		if (!forExport && modelElementContains(x, y, 900, 350)) {
			panel.addInspect(900, 350, this, "useDelay");
			return true;
		}
			
		if (!forExport && modelElementContains(x, y, 900, 300)) {
			panel.addInspect(900, 300, this, "moveAllTheWay");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports(Panel panel, double x, double y, int clickCount, boolean forExport, boolean thisClass) {
		if (thisClass && forExport)
			return false;
		// Port hit tests use the drawing coordinates from drawModelElements_Ports.
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}
		
	@Override
	@MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean forExport, boolean thisClass) {
        // Parameters are hit-tested first, then ports, then the superclass with thisClass set to
        // true.
        if (onClickModelAt_Parameters(panel, x, y, clickCount, forExport, thisClass))
            return true;
        if (onClickModelAt_Ports(panel, x, y, clickCount, forExport, thisClass))
            return true;
        return super.onClickModelAt(panel, x, y, clickCount, forExport, true);
    }

	/**
	 * Mapped to needSeize.in in createAgentsSecondPart.
	 */
	public Port<Object, Object> in = new Port<Object, Object>(this);

	/**
	 * Mapped to both needRelease.outT and release.out, so entities leave here whichever branch
	 * they took.
	 */
	public Port<Object, Object> out = new Port<Object, Object>(this);

	/** This is the port access function - it returns name of the port when given the object */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Compares by identity.
		if(port==in) return "in";
		if(port==out) return "out";
		return super.getNameOf(port);
	}



	/**
	 * Instantiates embedded or owned objects.
	 * 
	 */
	@Override
	@MireMexInternalCodegenAPI
  	public void instantiateBaseStructure_xjal() {
		// Creates the inherited structure first, then this element's blocks.
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis() {
		// The blocks are only instantiated here; their parameters and connections are set later in
		// doCreate.
		release = instantiate_release_xjal();
		needRelease = instantiate_needRelease_xjal();
		moveToDest = instantiate_moveToDest_xjal();
		seize = instantiate_seize_xjal();
		needSeize = instantiate_needSeize_xjal();
		delay = instantiate_delay_xjal();
		needDelay = instantiate_needDelay_xjal();
		needAttach = instantiate_needAttach_xjal();
		attach = instantiate_attach_xjal();
		setupReferences();
	}

	/**
	 * This method is called when the owner agent is changed
	 * and it can be used to update references to the owner. 
	 */
	@Override
	@MireMexInternalCodegenAPI
  	public void onOwnerChanged_xjal() {
		// References are set up again after an owner change, though setupReferences has an empty
		// body here.
		super.onOwnerChanged_xjal();
		setupReferences();
	}

	@MireMexInternalCodegenAPI
  	private void setupReferences() {
	}

    /** Returns list of objects embedded to this agent, both owned and inlined */
    @Override
    public List<Object> getEmbeddedObjects() {
    	List<Object> list = super.getEmbeddedObjects();
    	// The superclass may return null, so a new list is created in that case before the nine
    	// blocks are appended.
    	if(list == null) list = new LinkedList<Object>();
		list.add(release);
		list.add(needRelease);
		list.add(moveToDest);
		list.add(seize);
		list.add(needSeize);
		list.add(delay);
		list.add(needDelay);
		list.add(needAttach);
		list.add(attach);
    	return list;
    }
	
	/**
	 * Basic constructor.
	 * @param engine the engine of the agent
	 * @param owner owner of the agent or null if this agent is a top level agent
	 * @param ownerPopulation owner population or null if this agent is not a top level agent
	 */
	public NetworkStoragePick(Engine engine, Agent owner, AgentList<? extends NetworkStoragePick> ownerPopulation) {
		// This constructor instantiates the embedded blocks immediately.
		super(engine, owner, (AgentList)ownerPopulation);
		instantiateBaseStructureThis();
    }
	/**
	 * Basic constructor.
	 */
	public NetworkStoragePick() {
		// Creates no embedded blocks itself.
		super();
	}

	/**
	 * Constructor that sets the primitive parameters of this agent.
	 */
	public NetworkStoragePick(
		boolean useResources,
		boolean resourcesGoHome,
		boolean useDelay,
		boolean moveAllTheWay) {
		// Marks the parameters as set, then stores the four flags. No embedded blocks are created
		// here.
		markParametersAreSet();
		this.useResources = useResources;
		this.resourcesGoHome = resourcesGoHome;
		this.useDelay = useDelay;
		this.moveAllTheWay = moveAllTheWay;
    }

		
	/**
	 * This method creates finite populations associated with this agent.
	 * 
	 */
    @MireMexInternalCodegenAPI
    private void instantiatePopulations() {
	}

	/**
	 * Creates the presentation and the embedded blocks and connects them.
	 */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order: the superclass first, then the populations (none here), then the per-entity map.
        // After that the presentation and icon groups are built, and finally the blocks are set
        // up, created and wired.
        super.doCreate();
        instantiatePopulations();
        setupPlainVariables_NetworkStoragePick();
        			            			// The top-level presentation group starts with no
        			            			// shapes.
        			            			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
            			// The icon group holds all 18 shape ids, so they render together as the
            			// icon.
            			icon = new ShapeGroup(this, true, 0, 0, 0, 
            			    		Integer.valueOf(rectFill),
            			    		Integer.valueOf(line),
            			    		Integer.valueOf(rectangle4),
            			    		Integer.valueOf(polyline1),
            			    		Integer.valueOf(line3),
            			    		Integer.valueOf(rectangle3),
            			    		Integer.valueOf(rectangle2),
            			    		Integer.valueOf(polyline),
            			    		Integer.valueOf(line4),
            			    		Integer.valueOf(textInCount),
            			    		Integer.valueOf(textOutCount),
            			    		Integer.valueOf(line1),
            			    		Integer.valueOf(line5),
            			    		Integer.valueOf(textSizeQueue),
            			    		Integer.valueOf(poly),
            			    		Integer.valueOf(cannotExitIndicator),
            			    		Integer.valueOf(clickSensitiveArea),
            			    		Integer.valueOf(textSize));
                	    instantiatePopulations();
		createAgentsFirstPart();
		createAgentsSecondPart();
	}
	
	/**
	 * Sets up the parameters of the embedded blocks and creates them.
	 */
    private void createAgentsFirstPart() {
		// Each block's parameters are assigned before its create() call, so the block is created
		// with them.
		setupParameters_release(release);
    	create_release(release);
		setupParameters_needRelease(needRelease);
    	create_needRelease(needRelease);
		setupParameters_moveToDest(moveToDest);
    	create_moveToDest(moveToDest);
		setupParameters_seize(seize);
    	create_seize(seize);
		setupParameters_needSeize(needSeize);
    	create_needSeize(needSeize);
		setupParameters_delay(delay);
    	create_delay(delay);
		setupParameters_needDelay(needDelay);
    	create_needDelay(needDelay);
		setupParameters_needAttach(needAttach);
    	create_needAttach(needAttach);
		setupParameters_attach(attach);
    	create_attach(attach);
    }
	/**
	 * Connects the ports of the embedded blocks.
	 */
    private void createAgentsSecondPart() {
    	// Wiring: needSeize false goes to seize and then needDelay, needSeize true goes to
    	// needDelay. needDelay false goes to delay and then needAttach, needDelay true goes to
    	// needAttach. needAttach false goes to attach and then moveToDest, needAttach true goes to
    	// moveToDest. moveToDest goes to needRelease, whose false branch goes through release to
    	// out and whose true branch goes to out.
    	needRelease.outF.connect(release.in);
    	seize.out.connect(needDelay.in);
    	moveToDest.out.connect(needRelease.in);
    	needSeize.outF.connect(seize.in);
    	needSeize.outT.connect(needDelay.in);
    	in.map(needSeize.in);
    	out.map(needRelease.outT);
    	out.map(release.out);
    	delay.out.connect(needAttach.in);
    	needDelay.outT.connect(needAttach.in);
    	needDelay.outF.connect(delay.in);
    	needAttach.outT.connect(moveToDest.in);
    	needAttach.outF.connect(attach.in);
    	attach.out.connect(moveToDest.in);
		// Initial conditions are applied only after every port is connected.
		setupInitialConditions_xjal(NetworkStoragePick.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Speed is set only when the extension implements both interfaces. For example, with 10
		// pixels per meter the speed is 10 / 10 / 60, about 0.0167 in MPS units.
		if ((ext instanceof ExtAgentWithSpatialMetrics) && (ext instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(10/getScale().pixelsPerUnit(METER)/60, MPS);
		}
	}

	/**
	 * Starts the embedded blocks.
	 */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
    	super.doStart();
		// Each embedded block is started after the superclass.
		release.start();
		needRelease.start();
		moveToDest.start();
		seize.start();
		needSeize.start();
		delay.start();
		needDelay.start();
		needAttach.start();
		attach.start();
    }

	@MireMexInternalCodegenAPI
  	public void setupPlainVariables_xjal() {
  		// Calling this replaces the map with a new empty one, which drops every stored per-entity
  		// entry.
  		setupPlainVariables_NetworkStoragePick();
	}
  
	@MireMexInternalCodegenAPI
  	private void setupPlainVariables_NetworkStoragePick() {
		// Creating the map here, in doCreate, means it exists before the first entity can arrive
		// at needSeize.
		entityToParamsMap = new HashMap<>();
	}
    
    @Override
	public AgentList<? extends NetworkStoragePick> getPopulation() {
	    return super.getPopulation();
 	}

    @Override
	public List<? extends NetworkStoragePick> agentsInRange(double distance) {
		return super.agentsInRange(distance);
 	}
    
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy(){
		// Ports are destroyed first, then the nine blocks, and the superclass last.
		in.onDestroy();
		out.onDestroy();
		release.onDestroy();
		needRelease.onDestroy();
		moveToDest.onDestroy();
		seize.onDestroy();
		needSeize.onDestroy();
		delay.onDestroy();
		needDelay.onDestroy();
		needAttach.onDestroy();
		attach.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 722970384340470723L;

}
