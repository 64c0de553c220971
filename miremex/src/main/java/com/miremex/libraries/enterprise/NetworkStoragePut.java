/*
 * Puts each arriving entity into a storage cell, optionally seizing resources first, moving it to
 * the cell or to the cell's place in the aisle, and delaying it before the put. Entities enter at
 * needSeize, where the user onEnter runs and evaluateParameters stores a Parameters record in
 * entityToParamsMap. From there they pass through seize (only with useResources), moveToCell,
 * delay (only with useDelay) and needRelease, where storage.put is called. They then leave through
 * release, or straight through needRelease.outT, to the out port. The setters push resourcesGoHome
 * and the queue animation settings into release and seize, and doCreate configures and creates
 * each block before wiring its ports.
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
import com.miremex.engine.presentation.Shape;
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
 * T is bounded by Entity so the exit paths can read and set the entity's network location. The
 * overridable methods storage, row, position, level, resources and delayTime, and the on*
 * callbacks, are the user hooks. The embedded blocks reach them only through the private delegate
 * methods further down, which read the record stored for each entity.
 */
public class NetworkStoragePut<T extends Entity> extends Agent {
	/**
	* If true, a free cell is chosen automatically; otherwise the cell is given by row, position and level.
	*/
	public boolean autoChooseCell;
	/**
	* When choosing a cell automatically, prefer the cell closest to the front of the aisle.
	*/
	public boolean closeToFront;
	/**
	* If true, resources are seized for the storage operation.
	*/
	public boolean useResources;
	/**
	* If true, released resources return home.
	*/
	public boolean resourcesGoHome;
	/**
	* If true, the entity moves to the cell location; otherwise to the cell's position in the aisle.
	*/
	public boolean moveAllTheWay;
	/**
	* If true, a delay is applied before the entity is put into the cell.
	*/
	public boolean useDelay;
	/**
	* Animation guide of the seize queue.
	*/
	public Shape animationGuideQueue;
	/**
	* Animation type of the seize queue.
	*/
	public int animationTypeQueue;
	/**
	* Animation direction of the seize queue.
	*/
	public boolean animationForwardQueue;

	/**
	* Specifies the storage to put the entity into.
	* @param   entity  entity being put
	* @return  the storage to put the given entity into
	*/
	public StorageAccess<T> storage(T entity) {
	     // The default returns null, so unless this is overridden, evaluateParameters reports the
	     // storage-null error for every entity that enters.
	     return null;
	}


	@MireMexInternalCodegenAPI
	public boolean _autoChooseCell_DefaultValue_xjal() {
		// Assigned by setParametersToDefaultValues. True means a free cell is picked with
		// getFreeCell and then reserved, rather than taken from row, position and level.
		return true;
	}

	/**
	 * Every setter here follows the same pattern. An equal value returns early, so no callback
	 * fires. Otherwise the old value is kept, the field is updated, the per-parameter hook
	 * receives the old value, and onChange runs last.
	 */
	public void set_autoChooseCell(boolean autoChooseCell) {
		if (autoChooseCell == this.autoChooseCell) {
			return;
		}
		boolean _oldValue_xjal = this.autoChooseCell;
		this.autoChooseCell = autoChooseCell;
		onChange_autoChooseCell_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Replays the hook with the current value passed as the old-value argument. For parameters
	 * whose hook forwards the value into an embedded block, this re-pushes the current setting
	 * without changing the field.
	 */
	protected void onChange_autoChooseCell() {
		onChange_autoChooseCell_xjal(autoChooseCell);
	}

	/**
	 * Empty because evaluateParameters reads autoChooseCell from the field each time an entity
	 * enters. A change therefore affects only entities that enter afterwards.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_autoChooseCell_xjal(boolean _oldValue_xjal) {
	}

	/**
	* Row index of the cell, used when the cell is specified explicitly.
	*/
	public int row(T entity) {
	     // Called only when autoChooseCell is false. The default 0, like the defaults of position
	     // and level, sends every entity to cell (0, 0, 0) unless overridden.
	     return 0;
	}

	/**
	* Position index of the cell, used when the cell is specified explicitly.
	*/
	public int position(T entity) {
	     return 0;
	}

	/**
	* Level index of the cell, used when the cell is specified explicitly.
	*/
	public int level(T entity) {
	     return 0;
	}

	@MireMexInternalCodegenAPI
	public boolean _closeToFront_DefaultValue_xjal() {
		// Passed as the argument of getFreeCell when a cell is chosen automatically. It has no
		// effect when autoChooseCell is false.
		return true;
	}

	public void set_closeToFront(boolean closeToFront) {
		if (closeToFront == this.closeToFront) {
			return;
		}
		boolean _oldValue_xjal = this.closeToFront;
		this.closeToFront = closeToFront;
		onChange_closeToFront_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_closeToFront() {
		onChange_closeToFront_xjal(closeToFront);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_closeToFront_xjal(boolean _oldValue_xjal) {
	}

	@MireMexInternalCodegenAPI
	public boolean _useResources_DefaultValue_xjal() {
		// The default false makes both needSeize and needRelease take their true branch, so seize
		// and release are bypassed.
		return false;
	}

	public void set_useResources(boolean useResources) {
		// Changing this at run time changes the routing only for entities that reach needSeize or
		// needRelease afterwards. The resources array itself is evaluated at entry.
		if (useResources == this.useResources) {
			return;
		}
		boolean _oldValue_xjal = this.useResources;
		this.useResources = useResources;
		onChange_useResources_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_useResources() {
		onChange_useResources_xjal(useResources);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_useResources_xjal(boolean _oldValue_xjal) {
	}

	/**
	* Defines the resources required for the storage operation of the given entity.
	* @param   entity  entity being put
	* @return  the resources to seize
	*/
	public NetworkResourcePool[] resources(T entity) {
	     // Evaluated once per entity in evaluateParameters, and only when useResources is true.
	     // The same array is then handed to both seize and release through getResources, so both
	     // act on the identical pools.
	     return null;
	}


	@MireMexInternalCodegenAPI
	public boolean _resourcesGoHome_DefaultValue_xjal() {
		// The default true is copied into release.movingGoHome in setupParameters_release_xjal,
		// and later changes reach release through the setter's hook.
		return true;
	}

	public void set_resourcesGoHome(boolean resourcesGoHome) {
		if (resourcesGoHome == this.resourcesGoHome) {
			return;
		}
		boolean _oldValue_xjal = this.resourcesGoHome;
		this.resourcesGoHome = resourcesGoHome;
		onChange_resourcesGoHome_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_resourcesGoHome() {
		onChange_resourcesGoHome_xjal(resourcesGoHome);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_resourcesGoHome_xjal(boolean _oldValue_xjal) {
		// Forwards the new value into the embedded release block, so a run-time change affects
		// later releases. Without this, release would keep the value copied when it was set up.
		boolean _value_xjal2 = this.resourcesGoHome;
		this.release.set_movingGoHome(_value_xjal2);
	}

	@MireMexInternalCodegenAPI
	public boolean _moveAllTheWay_DefaultValue_xjal() {
		// The default true makes moveToCell target the cell rectangle itself. False makes it
		// target the cell's location in the aisle.
		return true;
	}

	public void set_moveAllTheWay(boolean moveAllTheWay) {
		if (moveAllTheWay == this.moveAllTheWay) {
			return;
		}
		boolean _oldValue_xjal = this.moveAllTheWay;
		this.moveAllTheWay = moveAllTheWay;
		onChange_moveAllTheWay_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_moveAllTheWay() {
		onChange_moveAllTheWay_xjal(moveAllTheWay);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_moveAllTheWay_xjal(boolean _oldValue_xjal) {
	}

	@MireMexInternalCodegenAPI
	public boolean _useDelay_DefaultValue_xjal() {
		// With the default false, delayTime is never called, the stored delay stays 0.0 and
		// needDelay routes around the delay block.
		return false;
	}

	public void set_useDelay(boolean useDelay) {
		if (useDelay == this.useDelay) {
			return;
		}
		boolean _oldValue_xjal = this.useDelay;
		this.useDelay = useDelay;
		onChange_useDelay_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_useDelay() {
		onChange_useDelay_xjal(useDelay);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_useDelay_xjal(boolean _oldValue_xjal) {
	}

	/**
	* Defines the delay of the storage operation.
	* @param   entity    entity being put
	* @param   storage   storage
	* @param   row       row
	* @param   position  position in row
	* @param   level     level
	* @return  delay time for the given cell
	*/
	public double delayTime(T entity, StorageAccess storage, int row, int position, int level) {
	     // The default draws a random value between 0.5 and 1.5 from a triangular distribution. It
	     // is evaluated once per entity inside evaluateParameters, after the cell is known, and
	     // not when the delay begins. The value passed to onDelayStarts is this stored draw.
	     return triangular(0.5, 1, 1.5);
	}

	/**
	* Executed when an entity enters the block.
	* @param   entity  entity which entered
	*/
	public void onEnter(T entity) {
	}

	/**
	* Executed when the required resources have been seized.
	* @param   entity  entity being put
	*/
	public void onResourcesArrived(T entity) {
	}

	/**
	* Executed when the delay of the storage operation starts.
	* @param   entity     entity being put
	* @param   delayTime  delay duration
	* @param   storage    storage
	* @param   row        row
	* @param   position   position in row
	* @param   level      level
	*/
	public void onDelayStarts(T entity, double delayTime, StorageAccess storage, int row, int position, int level) {
	}

	/**
	* Executed when the delay of the storage operation ends.
	* @param   entity  entity being put
	*/
	public void onDelayEnds(T entity) {
	}

	/**
	* Executed when an entity leaves the block.
	* @param   entity    entity which was put
	* @param   storage   storage
	* @param   row       row
	* @param   position  position in row
	* @param   level     level
	*/
	public void onExit(T entity, StorageAccess storage, int row, int position, int level) {
	}

	@MireMexInternalCodegenAPI
	public Shape _animationGuideQueue_DefaultValue_xjal() {
		// The default null guide is copied into seize.animationGuide in
		// setupParameters_seize_xjal.
		return null;
	}

	public void set_animationGuideQueue(Shape animationGuideQueue) {
		if (animationGuideQueue == this.animationGuideQueue) {
			return;
		}
		Shape _oldValue_xjal = this.animationGuideQueue;
		this.animationGuideQueue = animationGuideQueue;
		onChange_animationGuideQueue_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_animationGuideQueue() {
		onChange_animationGuideQueue_xjal(animationGuideQueue);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationGuideQueue_xjal(Shape _oldValue_xjal) {
		// Keeps the seize block's queue animation guide in step with this parameter after
		// creation.
		Shape _value_xjal2 = this.animationGuideQueue;
		this.seize.set_animationGuide(_value_xjal2);
	}

	@MireMexInternalCodegenAPI
	public int _animationTypeQueue_DefaultValue_xjal() {
		// The default type is copied unchanged into seize.animationType; its meaning is defined by
		// that block.
		return 1;
	}

	public void set_animationTypeQueue(int animationTypeQueue) {
		if (animationTypeQueue == this.animationTypeQueue) {
			return;
		}
		int _oldValue_xjal = this.animationTypeQueue;
		this.animationTypeQueue = animationTypeQueue;
		onChange_animationTypeQueue_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_animationTypeQueue() {
		onChange_animationTypeQueue_xjal(animationTypeQueue);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationTypeQueue_xjal(int _oldValue_xjal) {
		// Pushes the new queue animation type into seize so the running block uses it.
		int _value_xjal2 = this.animationTypeQueue;
		this.seize.set_animationType(_value_xjal2);
	}

	@MireMexInternalCodegenAPI
	public boolean _animationForwardQueue_DefaultValue_xjal() {
		return true;
	}

	public void set_animationForwardQueue(boolean animationForwardQueue) {
		if (animationForwardQueue == this.animationForwardQueue) {
			return;
		}
		boolean _oldValue_xjal = this.animationForwardQueue;
		this.animationForwardQueue = animationForwardQueue;
		onChange_animationForwardQueue_xjal(_oldValue_xjal);
		onChange();
	}

	protected void onChange_animationForwardQueue() {
		onChange_animationForwardQueue_xjal(animationForwardQueue);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationForwardQueue_xjal(boolean _oldValue_xjal) {
		// Pushes the new queue animation direction into seize so the running block uses it.
		boolean _value_xjal2 = this.animationForwardQueue;
		this.seize.set_animationForward(_value_xjal2);
	}

	/**
	 * Per-entity record store. It is filled in evaluateParameters, read by getResources,
	 * getLocation, getLocationInAisle, getDelayTime and the delay's onEnter, and removed when the
	 * entity leaves through release or needRelease.outT. As a HashMap it uses the entity's equals
	 * and hashCode, so a key that enters again before leaving overwrites its earlier record. It is
	 * created in setupPlainVariables_NetworkStoragePut_xjal and stays null before that.
	 */
	private HashMap<T, Parameters> entityToParamsMap;

	/**
	* Sets all the parameters to their default values.
	*/
	@Override
	public void setParametersToDefaultValues() {
		// Runs the parent defaults first, then writes the fields directly and bypasses the
		// setters. No hooks fire here, so release and seize receive these values only through
		// their setupParameters methods in doCreate.
		super.setParametersToDefaultValues();
		this.autoChooseCell = this._autoChooseCell_DefaultValue_xjal();
		this.closeToFront = this._closeToFront_DefaultValue_xjal();
		this.useResources = this._useResources_DefaultValue_xjal();
		this.resourcesGoHome = this._resourcesGoHome_DefaultValue_xjal();
		this.moveAllTheWay = this._moveAllTheWay_DefaultValue_xjal();
		this.useDelay = this._useDelay_DefaultValue_xjal();
		this.animationGuideQueue = this._animationGuideQueue_DefaultValue_xjal();
		this.animationTypeQueue = this._animationTypeQueue_DefaultValue_xjal();
		this.animationForwardQueue = this._animationForwardQueue_DefaultValue_xjal();
	}

	/**
	* Sets a parameter by name.
	*/
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		// With _callOnChange_xjal true, the setter runs: it skips equal values, forwards to
		// release or seize where a hook exists, and calls onChange. With false, the field is
		// written directly and embedded blocks keep their previous copy. The Boolean casts unbox,
		// so a null value throws NullPointerException and a value of another type throws
		// ClassCastException.
		switch (_name_xjal) {
			case "autoChooseCell": {
				if (_callOnChange_xjal) {
					set_autoChooseCell(((Boolean)_value_xjal));
				} else {
					this.autoChooseCell = ((Boolean)_value_xjal);
				}
				return true;
			}
			case "closeToFront": {
				if (_callOnChange_xjal) {
					set_closeToFront(((Boolean)_value_xjal));
				} else {
					this.closeToFront = ((Boolean)_value_xjal);
				}
				return true;
			}
			case "useResources": {
				if (_callOnChange_xjal) {
					set_useResources(((Boolean)_value_xjal));
				} else {
					this.useResources = ((Boolean)_value_xjal);
				}
				return true;
			}
			case "resourcesGoHome": {
				if (_callOnChange_xjal) {
					set_resourcesGoHome(((Boolean)_value_xjal));
				} else {
					this.resourcesGoHome = ((Boolean)_value_xjal);
				}
				return true;
			}
			case "moveAllTheWay": {
				if (_callOnChange_xjal) {
					set_moveAllTheWay(((Boolean)_value_xjal));
				} else {
					this.moveAllTheWay = ((Boolean)_value_xjal);
				}
				return true;
			}
			case "useDelay": {
				if (_callOnChange_xjal) {
					set_useDelay(((Boolean)_value_xjal));
				} else {
					this.useDelay = ((Boolean)_value_xjal);
				}
				return true;
			}
			case "animationGuideQueue": {
				if (_callOnChange_xjal) {
					set_animationGuideQueue(((Shape)_value_xjal));
				} else {
					this.animationGuideQueue = ((Shape)_value_xjal);
				}
				return true;
			}
			case "animationTypeQueue": {
				if (_callOnChange_xjal) {
					// Accepts any Number. intValue truncates, so 2.9 becomes 2 and -1.5 becomes
					// -1.
					set_animationTypeQueue(((Number)_value_xjal).intValue());
				} else {
					this.animationTypeQueue = ((Number)_value_xjal).intValue();
				}
				return true;
			}
			case "animationForwardQueue": {
				if (_callOnChange_xjal) {
					set_animationForwardQueue(((Boolean)_value_xjal));
				} else {
					this.animationForwardQueue = ((Boolean)_value_xjal);
				}
				return true;
			}
		}
		// Names not handled above are passed to the superclass, and its result is returned.
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}

	/**
	* Returns the value of a parameter by name.
	*/
	@Override
	public <T> T getParameter(String _name_xjal) {
		// The method's own type parameter T hides the class's entity type here. Primitive fields
		// are boxed, and the unchecked cast means a wrong expected type fails only where the
		// caller uses the result.
		switch (_name_xjal) {
			case "autoChooseCell": {
				return ((T)Boolean.valueOf(this.autoChooseCell));
			}
			case "closeToFront": {
				return ((T)Boolean.valueOf(this.closeToFront));
			}
			case "useResources": {
				return ((T)Boolean.valueOf(this.useResources));
			}
			case "resourcesGoHome": {
				return ((T)Boolean.valueOf(this.resourcesGoHome));
			}
			case "moveAllTheWay": {
				return ((T)Boolean.valueOf(this.moveAllTheWay));
			}
			case "useDelay": {
				return ((T)Boolean.valueOf(this.useDelay));
			}
			case "animationGuideQueue": {
				return ((T)this.animationGuideQueue);
			}
			case "animationTypeQueue": {
				return ((T)Integer.valueOf(this.animationTypeQueue));
			}
			case "animationForwardQueue": {
				return ((T)Boolean.valueOf(this.animationForwardQueue));
			}
		}
		return super.<T>getParameter(_name_xjal);
	}

	@Override
	public String[] getParameterNames() {
		// The cache is a static field. The list is therefore built on the first call from any
		// instance and shared by all instances afterwards. The nine names follow the superclass's
		// names, in declaration order.
		String[] result_xjal = this._parameterNames_xjal;
		if (result_xjal == null) {
			List<String> list_xjal = new ArrayList<String>((Arrays.<String>asList(super.getParameterNames())));
			list_xjal.add("autoChooseCell");
			list_xjal.add("closeToFront");
			list_xjal.add("useResources");
			list_xjal.add("resourcesGoHome");
			list_xjal.add("moveAllTheWay");
			list_xjal.add("useDelay");
			list_xjal.add("animationGuideQueue");
			list_xjal.add("animationTypeQueue");
			list_xjal.add("animationForwardQueue");
			result_xjal = list_xjal.toArray(new String[list_xjal.size()]);
			this._parameterNames_xjal = result_xjal;
		}
		return result_xjal;
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built lazily once and kept in a static field shared by all instances. The superclass's
		// descriptors are merged with those found on NetworkStoragePut.class.
		if (NetworkStoragePut.elementDesciptors_xjal == null) {
			NetworkStoragePut.elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), NetworkStoragePut.class);
		}
		return NetworkStoragePut.elementDesciptors_xjal;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	@Override
	public String getNameOf(Agent ao) {
		// Matches each embedded block by reference identity. Any other agent falls through to the
		// superclass.
		if (ao == release) return "release";
		if (ao == moveToCell) return "moveToCell";
		if (ao == needRelease) return "needRelease";
		if (ao == needSeize) return "needSeize";
		if (ao == seize) return "seize";
		if (ao == needDelay) return "needDelay";
		if (ao == delay) return "delay";
		return super.getNameOf(ao);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent ao) {
		return super.getAnimationSettingsOf(ao);
	}

	@Override
	public String getNameOf(AgentList<?> aolist) {
		return super.getNameOf(aolist);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist) {
		return super.getAnimationSettingsOf(aolist);
	}

	public NetworkRelease<T> release;

	/**
	* Releases the seized resources and sends the entity on.
	*/
	protected NetworkRelease<T> instantiate_release_xjal() {
			// The anonymous subclass forwards resources and onExit to private methods of this
			// agent. Release therefore frees the same stored pool array that seize took. Database
			// logging is switched off for this internal block.
			NetworkRelease<T> _result_xjal = new NetworkRelease<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315561L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public NetworkResourcePool[] resources(T entity) {
					return _release_resources_xjal(entity);
				}
			
				@Override
				public void onExit(T entity) {
					_release_onExit_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_release_xjal(NetworkRelease<T>self) {
		// Overload used by doCreate; it passes null as the table input.
		setupParameters_release_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_release_xjal(NetworkRelease<T>self) {
		create_release_xjal(self, null);
	}

	private void setupParameters_release_xjal(NetworkRelease<T>self, TableInput _t) {
		// releaseAll keeps release's own default. movingGoHome is copied from resourcesGoHome at
		// this moment, and later changes arrive through the setter hook.
		self.releaseAll = self._releaseAll_DefaultValue_xjal();
		self.movingGoHome = this.resourcesGoHome;
	}

	@MireMexInternalCodegenAPI
	private void create_release_xjal(NetworkRelease<T>self, TableInput _t) {
		// create() must come after setupParameters so the block is built with the values just
		// assigned. doCreate keeps this pair order for every block.
		self.create();
	}

	public NetworkMoveTo<T> moveToCell;

	/**
	* Moves the entity to the cell location or to the cell's position in the aisle.
	*/
	protected NetworkMoveTo<T> instantiate_moveToCell_xjal() {
			// destinationNode is computed per entity from the stored cell. It chooses the cell or
			// aisle location according to moveAllTheWay as it stands when the entity asks for its
			// destination.
			NetworkMoveTo<T> _result_xjal = new NetworkMoveTo<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315561L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public ShapeRectangle destinationNode(T entity) {
					return _moveToCell_destinationNode_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_moveToCell_xjal(NetworkMoveTo<T>self) {
		setupParameters_moveToCell_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_moveToCell_xjal(NetworkMoveTo<T>self) {
		create_moveToCell_xjal(self, null);
	}

	private void setupParameters_moveToCell_xjal(NetworkMoveTo<T>self, TableInput _t) {
		// destinationIsNode keeps NetworkMoveTo's own default; no other setting is changed.
		self.destinationIsNode = self._destinationIsNode_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void create_moveToCell_xjal(NetworkMoveTo<T>self, TableInput _t) {
		self.create();
	}

	public SelectOutput<T> needRelease;

	/**
	* Puts the entity into the cell on enter and routes it to release when resources are used.
	*/
	protected SelectOutput<T> instantiate_needRelease_xjal() {
			// The condition is !useResources. True means no resources are held, so the entity
			// leaves directly through outT; false sends it to release. onEnter performs the actual
			// put into the cell for both branches.
			SelectOutput<T> _result_xjal = new SelectOutput<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315565L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public boolean condition(T entity) {
					return _needRelease_condition_xjal(entity);
				}
			
				@Override
				public void onEnter(T entity) {
					_needRelease_onEnter_xjal(entity);
				}
			
				@Override
				public void onExitTrue(T entity) {
					_needRelease_onExitTrue_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_needRelease_xjal(SelectOutput<T>self) {
		setupParameters_needRelease_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_needRelease_xjal(SelectOutput<T>self) {
		create_needRelease_xjal(self, null);
	}

	private void setupParameters_needRelease_xjal(SelectOutput<T>self, TableInput _t) {
		// Makes the branch deterministic: the condition result decides the exit rather than a
		// probability.
		self.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needRelease_xjal(SelectOutput<T>self, TableInput _t) {
		self.create();
	}

	public SelectOutput<T> needSeize;

	/**
	* Evaluates the entity's parameters on enter and routes it to seize when resources are used.
	*/
	protected SelectOutput<T> instantiate_needSeize_xjal() {
			// This is the entry block, since the in port is mapped to its input. onEnter runs the
			// user onEnter and then evaluateParameters, which writes the record that every later
			// block reads. True skips seize.
			SelectOutput<T> _result_xjal = new SelectOutput<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315565L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public boolean condition(T entity) {
					return _needSeize_condition_xjal(entity);
				}
			
				@Override
				public void onEnter(T entity) {
					_needSeize_onEnter_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_needSeize_xjal(SelectOutput<T>self) {
		setupParameters_needSeize_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_needSeize_xjal(SelectOutput<T>self) {
		create_needSeize_xjal(self, null);
	}

	private void setupParameters_needSeize_xjal(SelectOutput<T>self, TableInput _t) {
		self.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needSeize_xjal(SelectOutput<T>self, TableInput _t) {
		self.create();
	}

	public NetworkSeize<T> seize;

	/**
	* Seizes the resources required for the storage operation.
	*/
	protected NetworkSeize<T> instantiate_seize_xjal() {
			// Seize takes its pools from the stored record. Its onExit fires the user
			// onResourcesArrived as the entity leaves seize toward moveToCell.
			NetworkSeize<T> _result_xjal = new NetworkSeize<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315561L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public NetworkResourcePool[] resources(T entity) {
					return _seize_resources_xjal(entity);
				}
			
				@Override
				public void onExit(T entity) {
					_seize_onExit_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_seize_xjal(NetworkSeize<T>self) {
		setupParameters_seize_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_seize_xjal(NetworkSeize<T>self) {
		create_seize_xjal(self, null);
	}

	private void setupParameters_seize_xjal(NetworkSeize<T>self, TableInput _t) {
		// capacity, timeout, preemption and stats keep NetworkSeize defaults. maximumCapacity,
		// sendResources and attachResources are forced true and destinationType is set to 1. The
		// three queue animation settings are copied from this agent's parameters.
		self.capacity = self._capacity_DefaultValue_xjal();
		self.maximumCapacity = true;
		self.enableTimeout = self._enableTimeout_DefaultValue_xjal();
		self.enablePreemption = self._enablePreemption_DefaultValue_xjal();
		self.sendResources = true;
		self.destinationType = 1;
		self.attachResources = true;
		self.animationGuide = this.animationGuideQueue;
		self.animationType = this.animationTypeQueue;
		self.animationForward = this.animationForwardQueue;
		self.enableStats = self._enableStats_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void create_seize_xjal(NetworkSeize<T>self, TableInput _t) {
		self.create();
	}

	public SelectOutput<T> needDelay;

	/**
	* Routes the entity to the delay when a delay is used.
	*/
	protected SelectOutput<T> instantiate_needDelay_xjal() {
			// The condition is !useDelay. True goes straight to needRelease; false goes through
			// delay first.
			SelectOutput<T> _result_xjal = new SelectOutput<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315561L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public boolean condition(T entity) {
					return _needDelay_condition_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_needDelay_xjal(SelectOutput<T>self) {
		setupParameters_needDelay_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_needDelay_xjal(SelectOutput<T>self) {
		create_needDelay_xjal(self, null);
	}

	private void setupParameters_needDelay_xjal(SelectOutput<T>self, TableInput _t) {
		self.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private void create_needDelay_xjal(SelectOutput<T>self, TableInput _t) {
		self.create();
	}

	public Delay<T> delay;

	/**
	* Delays the entity for the duration of the storage operation.
	*/
	protected Delay<T> instantiate_delay_xjal() {
			// delayTime returns the value stored by evaluateParameters. onEnter hands the stored
			// cell to onDelayStarts, and onExit calls onDelayEnds.
			Delay<T> _result_xjal = new Delay<T>(this.getEngine(), this, null) {
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = 192145375057315565L;

				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType loggingType) {
					return false;
				}
			
				@Override
				public double delayTime(T entity) {
					return _delay_delayTime_xjal(entity);
				}
			
				@Override
				public void onEnter(T entity, double delayTime) {
					_delay_onEnter_xjal(entity, delayTime);
				}
			
				@Override
				public void onExit(T entity) {
					_delay_onExit_xjal(entity);
				}
			
			};
			return _result_xjal;
		}

	private void setupParameters_delay_xjal(Delay<T>self) {
		setupParameters_delay_xjal(self, null);
	}

	@MireMexInternalCodegenAPI
	private void create_delay_xjal(Delay<T>self) {
		create_delay_xjal(self, null);
	}

	private void setupParameters_delay_xjal(Delay<T>self, TableInput _t) {
		// Every setting keeps Delay's default except maximumCapacity, which is forced true.
		self.delayTimeDefinedByPath = self._delayTimeDefinedByPath_DefaultValue_xjal();
		self.capacity = self._capacity_DefaultValue_xjal();
		self.maximumCapacity = true;
		self.animationGuide = self._animationGuide_DefaultValue_xjal();
		self.animationType = self._animationType_DefaultValue_xjal();
		self.animationForward = self._animationForward_DefaultValue_xjal();
		self.enableStats = self._enableStats_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void create_delay_xjal(Delay<T>self, TableInput _t) {
		self.create();
	}

	private NetworkResourcePool[] _release_resources_xjal(T entity) {
		// Returns the same stored array that seize received, which is null when useResources was
		// false at entry.
		NetworkResourcePool[] _value_xjal = this.getResources(entity);
		return _value_xjal;
	}

	private void _release_onExit_xjal(T entity) {
		// Sets the entity's network location to the cell rectangle only when it differs, since
		// moveToCell may have stopped at the aisle. It then removes the record before calling the
		// user onExit, so the entity is unknown to every getter from then on.
		ShapeRectangle celllocation_xjal = this.getLocation(entity);
		if((entity.getNetworkLocation() != celllocation_xjal)) {
			entity.setNetworkLocation(celllocation_xjal);
		}
		Parameters params_xjal = this.entityToParamsMap.remove(entity);
		this.onExit(entity, params_xjal.storage, params_xjal.row, params_xjal.position, params_xjal.level);
	}

	private ShapeRectangle _moveToCell_destinationNode_xjal(T entity) {
		ShapeRectangle _value_xjal;
		// Example: with moveAllTheWay true, the result is storage.getLocationOfCell(row,
		// position); with false, it is storage.getLocationInAisle(row, position). Level takes part
		// in neither lookup.
		if(this.moveAllTheWay) {
			_value_xjal = this.getLocation(entity);
		} else {
			_value_xjal = this.getLocationInAisle(entity);
		}
		return _value_xjal;
	}

	private boolean _needRelease_condition_xjal(T entity) {
		// Read when the entity reaches needRelease, not at entry, so toggling useResources in
		// between changes the exit it takes.
		boolean _value_xjal = (!this.useResources);
		return _value_xjal;
	}

	private void _needRelease_onEnter_xjal(T entity) {
		Parameters params_xjal = this.entityToParamsMap.get(entity);
		// Puts the entity into its stored cell on both branches, before it leaves needRelease. The
		// record stays in the map until the exit callback removes it.
		params_xjal.storage.put(params_xjal.row, params_xjal.position, params_xjal.level, entity);
	}

	private void _needRelease_onExitTrue_xjal(T entity) {
		// Exit path used without resources. It mirrors _release_onExit_xjal, so onExit fires once
		// per entity from whichever branch it takes.
		ShapeRectangle celllocation_xjal = this.getLocation(entity);
		if((entity.getNetworkLocation() != celllocation_xjal)) {
			entity.setNetworkLocation(celllocation_xjal);
		}
		Parameters params_xjal = this.entityToParamsMap.remove(entity);
		this.onExit(entity, params_xjal.storage, params_xjal.row, params_xjal.position, params_xjal.level);
	}

	private boolean _needSeize_condition_xjal(T entity) {
		// Same test as needRelease: true bypasses seize and goes straight to moveToCell.
		boolean _value_xjal = (!this.useResources);
		return _value_xjal;
	}

	private void _needSeize_onEnter_xjal(T entity) {
		// The order matters. The user onEnter runs before storage(entity) is called or any cell is
		// reserved, so at that point the map holds no record for the entity.
		this.onEnter(entity);
		this.evaluateParameters(entity);
	}

	private NetworkResourcePool[] _seize_resources_xjal(T entity) {
		NetworkResourcePool[] _value_xjal = this.getResources(entity);
		return _value_xjal;
	}

	private void _seize_onExit_xjal(T entity) {
		// Runs as each entity leaves seize, after its resources have been seized.
		this.onResourcesArrived(entity);
	}

	private boolean _needDelay_condition_xjal(T entity) {
		// Read when each entity reaches needDelay, independently of whether delayTime was
		// evaluated at entry.
		boolean _value_xjal = (!this.useDelay);
		return _value_xjal;
	}

	private double _delay_delayTime_xjal(T entity) {
		double _value_xjal = this.getDelayTime(entity);
		return _value_xjal;
	}

	private void _delay_onEnter_xjal(T entity, double delayTime) {
		// Looks up the record so onDelayStarts receives the same storage, row, position and level
		// that the entity will be put into.
		Parameters params_xjal = this.entityToParamsMap.get(entity);
		this.onDelayStarts(entity, delayTime, params_xjal.storage, params_xjal.row, params_xjal.position, params_xjal.level);
	}

	private void _delay_onExit_xjal(T entity) {
		this.onDelayEnds(entity);
	}

	/**
	* Computes and stores the storage, cell, resources and delay for the entity;
	* an automatically chosen cell is reserved.
	*/
	private void evaluateParameters(T entity) {
		// Evaluation order is resources (only with useResources), then storage, then the cell,
		// then the delay, so delayTime can see the chosen cell. The record is stored in the map
		// last. A null storage is reported through error.
		Parameters params_xjal = new Parameters();
		if(this.useResources) {
			params_xjal.resources = this.resources(entity);
		}
		params_xjal.storage = this.storage(entity);
		if((params_xjal.storage == null)) {
			this.error(Messages.get(Messages.ERROR_STORAGE_NULL));
		}
		if(this.autoChooseCell) {
			// getFreeCell returns row, position and level as elements 0, 1 and 2, and null means
			// no free cell, which is reported through errorInModel with the storage's full name.
			// Example: {2, 5, 0} gives row 2, position 5, level 0. That cell is then reserved at
			// once, because the put itself happens only later in needRelease.
			int[] cell_xjal = params_xjal.storage.getFreeCell(this.closeToFront);
			if((cell_xjal == null)) {
				this.errorInModel(Messages.format(Messages.ERROR_NETSTORPUT_NO_EMPTY_CELLS, ((Agent) params_xjal.storage).getFullName()));
			}
			params_xjal.row = cell_xjal[0];
			params_xjal.position = cell_xjal[1];
			params_xjal.level = cell_xjal[2];
			params_xjal.storage.reserve(params_xjal.row, params_xjal.position, params_xjal.level);
		} else {
			// Explicit cells are neither reserved nor checked here. The three hooks are called in
			// row, position, level order.
			params_xjal.row = this.row(entity);
			params_xjal.position = this.position(entity);
			params_xjal.level = this.level(entity);
		}
		if(this.useDelay) {
			// Without a delay, the stored delay stays 0.0 and this hook is never called.
			params_xjal.delay = this.delayTime(entity, params_xjal.storage, params_xjal.row, params_xjal.position, params_xjal.level);
		}
		this.entityToParamsMap.put(entity, params_xjal);
	}

	private NetworkResourcePool[] getResources(T entity) {
		// A missing record, for an entity that did not enter through needSeize or has already
		// left, is reported through error with the entity.
		Parameters params_xjal = this.entityToParamsMap.get(entity);
		if((params_xjal == null)) {
			this.error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, entity));
		}
		return params_xjal.resources;
	}

	private ShapeRectangle getLocation(T entity) {
		Parameters params_xjal = this.entityToParamsMap.get(entity);
		if((params_xjal == null)) {
			this.error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, entity));
		}
		// Only row and position select the location; the level does not affect positioning.
		return params_xjal.storage.getLocationOfCell(params_xjal.row, params_xjal.position);
	}

	public int queueSize() {
		// Delegates to the embedded seize block's size.
		return this.seize.size();
	}

	private double getDelayTime(T entity) {
		Parameters params_xjal = this.entityToParamsMap.get(entity);
		if((params_xjal == null)) {
			this.error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, entity));
		}
		return params_xjal.delay;
	}

	@Override
	public String toString() {
		// Builds a multi-line summary: the cell choice, the resource and delay modes, then the in
		// and out ports and current counts. The out port shown is release.out with resources and
		// needRelease.outT without, matching the exit in use. The seize queue line appears only
		// with useResources, and the delay line only with useDelay.
		String s_xjal = this.getFullName() + ": NetworkStoragePut\n";
		s_xjal = s_xjal + Messages.get(Messages.NETSTORPUT_TOSTR_CELL_TO_PUT);
		if(this.autoChooseCell) {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST);
			if(this.closeToFront) {
				s_xjal = s_xjal + Messages.get(Messages.NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_FRONT);
			} else {
				s_xjal = s_xjal + Messages.get(Messages.NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_BACK);
			}
		} else {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORPUT_TOSTR_CELL_TO_PUT_SPECIFIED_EXPLICITLY);
		}
		s_xjal = s_xjal + "\n";
		s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_RESOURCES);
		if(this.useResources) {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_RESOURCES_USED);
		} else {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_RESOURCES_NOT_USED);
		}
		s_xjal = s_xjal + "\n";
		s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_DELAY);
		if(this.useDelay) {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_DELAY_ON);
		} else {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_DELAY_OFF);
		}
		s_xjal = s_xjal + "\n";
		s_xjal = s_xjal + Messages.get(Messages.TOSTR_STD_IN) + this.needSeize.in + "\n";
		s_xjal = s_xjal + Messages.get(Messages.TOSTR_STD_OUT) + (this.useResources ? this.release.out : this.needRelease.outT) + "\n";
		if(this.useResources) {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_SEIZE_QUEUE_CONTAINS) + format(this.seize.queue.size()) + "\n";
		}
		s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_MOVING_ENTITIES) + format(this.moveToCell.size()) + "\n";
		if(this.useDelay) {
			s_xjal = s_xjal + Messages.get(Messages.NETSTORAGE_TOSTR_DELAY_CONTAINS) + format(this.delay.size()) + "\n";
		}
		return s_xjal;
	}

	private ShapeRectangle getLocationInAisle(T entity) {
		// Same lookup and error pattern as getLocation, but returns the cell's location in the
		// aisle, which moveToCell uses when moveAllTheWay is false.
		Parameters params_xjal = this.entityToParamsMap.get(entity);
		if((params_xjal == null)) {
			this.error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, entity));
		}
		return params_xjal.storage.getLocationInAisle(params_xjal.row, params_xjal.position);
	}

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font("SansSerif", 0, 8);
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font = NetworkStoragePut._textOutCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSizeQueue_Font = NetworkStoragePut._textOutCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font = NetworkStoragePut._textOutCount_Font;
	/**
	 * The six outline shapes use one packed ARGB value. The true argument makes Color read the
	 * alpha bits from it.
	 */
	protected static final Color _rectangle4_Line_Color = new Color(-14990678, true);
	protected static final Color _line2_Line_Color = new Color(-14990678, true);
	protected static final Color _line_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle2_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle1_Line_Color = new Color(-14990678, true);
	protected static final Color _line3_Line_Color = new Color(-14990678, true);
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
			// Returns false: no public presentation is defined for this agent.
			return false;
		}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
			// Delegates unchanged to the superclass.
			return super.isEmbeddedAgentPresentationVisible(_a);
		}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// Point offsets are relative to the shape's position from getShapeX and getShapeY.
		// polyline sits at (77, 42), so its points are (77, 42), (82, 46) and (77, 50).
		return new double[]{
			0,
			5,
			0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[]{
			0,
			4,
			8
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX_xjal() {
		// polyline1 sits at (71, 49), so its points are (71, 49), (74, 46) and (78, 46).
		return new double[]{
			0,
			3,
			7
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY_xjal() {
		return new double[]{
			0,
			(-3),
			(-3)
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() {
		// poly sits at (61, 46), and with these offsets it traces an 8 by 8 square from (61, 46)
		// to (69, 54).
		return new double[]{
			0,
			8,
			8,
			0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() {
		return new double[]{
			0,
			0,
			8,
			8
		};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		// Shape 17, the click-sensitive area, consumes clicks by returning true. Every other id
		// goes to the superclass.
		switch (_shape) {
			case 17: {
				return true;
			}
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}

	/**
	 * Top-level presentation group created empty in doCreate and returned for persistent shape 0.
	 */
	protected ShapeTopLevelPresentationGroup presentation;
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape) {
		// Maps numeric ids to names. It must stay in step with the int constants below and with
		// the cases in every getShape method.
		switch (_shape) {
			case 1: {
				return "rectFill";
			}
			case 2: {
				return "rectangle4";
			}
			case 3: {
				return "line2";
			}
			case 4: {
				return "line";
			}
			case 5: {
				return "rectangle2";
			}
			case 6: {
				return "rectangle1";
			}
			case 7: {
				return "line3";
			}
			case 8: {
				return "polyline";
			}
			case 9: {
				return "polyline1";
			}
			case 10: {
				return "textOutCount";
			}
			case 11: {
				return "textInCount";
			}
			case 12: {
				return "poly";
			}
			case 13: {
				return "line4";
			}
			case 14: {
				return "line1";
			}
			case 15: {
				return "textSizeQueue";
			}
			case 16: {
				return "cannotExitIndicator";
			}
			case 17: {
				return "clickSensitiveArea";
			}
			case 18: {
				return "textSize";
			}
		}
		return super.getNameOfShape(_shape);
	}

	/**
	 * Shape ids 1 to 18. _SHAPE_NEXT_ID_xjal is 19, one past the highest.
	 */
	protected static final int rectFill = 1;
	protected static final int rectangle4 = 2;
	protected static final int line2 = 3;
	protected static final int line = 4;
	protected static final int rectangle2 = 5;
	protected static final int rectangle1 = 6;
	protected static final int line3 = 7;
	protected static final int polyline = 8;
	protected static final int polyline1 = 9;
	protected static final int textOutCount = 10;
	protected static final int textInCount = 11;
	protected static final int poly = 12;
	protected static final int line4 = 13;
	protected static final int line1 = 14;
	protected static final int textSizeQueue = 15;
	protected static final int cannotExitIndicator = 16;
	protected static final int clickSensitiveArea = 17;
	protected static final int textSize = 18;
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape) {
		// Types for each id. The geometry getters below supply only what each type needs: line ids
		// get dx and dy, polyline ids get points, and rectangle and oval ids get width and height.
		switch (_shape) {
			case 1: {
				return SHAPE_RECTANGLE;
			}
			case 2: {
				return SHAPE_RECTANGLE;
			}
			case 3: {
				return SHAPE_LINE;
			}
			case 4: {
				return SHAPE_LINE;
			}
			case 5: {
				return SHAPE_RECTANGLE;
			}
			case 6: {
				return SHAPE_RECTANGLE;
			}
			case 7: {
				return SHAPE_LINE;
			}
			case 8: {
				return SHAPE_POLYLINE;
			}
			case 9: {
				return SHAPE_POLYLINE;
			}
			case 10: {
				return SHAPE_TEXT;
			}
			case 11: {
				return SHAPE_TEXT;
			}
			case 12: {
				return SHAPE_POLYLINE;
			}
			case 13: {
				return SHAPE_LINE;
			}
			case 14: {
				return SHAPE_LINE;
			}
			case 15: {
				return SHAPE_TEXT;
			}
			case 16: {
				return SHAPE_OVAL;
			}
			case 17: {
				return SHAPE_ROUNDED_RECTANGLE;
			}
			case 18: {
				return SHAPE_TEXT;
			}
		}
		return super.getShapeType(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int _shape) {
		switch (_shape) {
			case 16: {
				// cannotExitIndicator (16) is shown only while needRelease.outT or release.out
				// reports a time violation. Both are checked because the out port is mapped to
				// both.
				if ((this.needRelease.outT.timeViolation() || this.release.out.timeViolation())) {
					return true;
				} else {
					return false;
				}
			}
		}
		return super.isShapeVisible(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int index) {
		// Absolute icon coordinates per shape; the polyline points and line ends are offsets from
		// these.
		switch (_shape) {
			case 1: {
				return 64D;
			}
			case 2: {
				return 86D;
			}
			case 3: {
				return 82D;
			}
			case 4: {
				return 80D;
			}
			case 5: {
				return 86D;
			}
			case 6: {
				return 80D;
			}
			case 7: {
				return 88D;
			}
			case 8: {
				return 77D;
			}
			case 9: {
				return 71D;
			}
			case 10: {
				return 90D;
			}
			case 11: {
				return 60D;
			}
			case 12: {
				return 61D;
			}
			case 13: {
				return 64D;
			}
			case 14: {
				return 55D;
			}
			case 15: {
				return 70D;
			}
			case 16: {
				return 100D;
			}
			case 17: {
				return 55D;
			}
			case 18: {
				return 72D;
			}
		}
		return super.getShapeX(_shape, index);
	}

	/**
	 * Static arrays built once at class initialization from the factory methods above and returned
	 * by reference from getShapePointsDx and getShapePointsDy.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX = NetworkStoragePut._polyline_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY = NetworkStoragePut._polyline_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX = NetworkStoragePut._polyline1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY = NetworkStoragePut._polyline1_pointsDY_xjal();
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int index) {
		switch (_shape) {
			case 1: {
				return 46D;
			}
			case 2: {
				return 43D;
			}
			case 3: {
				return 49D;
			}
			case 4: {
				return 50D;
			}
			case 5: {
				return 53D;
			}
			case 6: {
				return 53D;
			}
			case 7: {
				return 47D;
			}
			case 8: {
				return 42D;
			}
			case 9: {
				return 49D;
			}
			case 10: {
				return 56D;
			}
			case 11: {
				return 56D;
			}
			case 12: {
				return 46D;
			}
			case 13: {
				return 46D;
			}
			case 14: {
				return 50D;
			}
			case 15: {
				return 36D;
			}
			case 16: {
				return 50D;
			}
			case 17: {
				return 40D;
			}
			case 18: {
				return 33D;
			}
		}
		return super.getShapeY(_shape, index);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = NetworkStoragePut._poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = NetworkStoragePut._poly_pointsDY_xjal();
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int _shape, int index) {
		// Null line colors for rectFill, polyline and clickSensitiveArea mean no outline is drawn.
		// The indicator is outlined in red.
		switch (_shape) {
			case 1: {
				return null;
			}
			case 2: {
				return NetworkStoragePut._rectangle4_Line_Color;
			}
			case 3: {
				return NetworkStoragePut._line2_Line_Color;
			}
			case 4: {
				return NetworkStoragePut._line_Line_Color;
			}
			case 5: {
				return NetworkStoragePut._rectangle2_Line_Color;
			}
			case 6: {
				return NetworkStoragePut._rectangle1_Line_Color;
			}
			case 7: {
				return NetworkStoragePut._line3_Line_Color;
			}
			case 8: {
				return null;
			}
			case 9: {
				return UtilitiesColor.black;
			}
			case 12: {
				return UtilitiesColor.black;
			}
			case 13: {
				return UtilitiesColor.black;
			}
			case 14: {
				return UtilitiesColor.black;
			}
			case 16: {
				return UtilitiesColor.red;
			}
			case 17: {
				return null;
			}
		}
		return super.getShapeLineColor(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int _shape, int index) {
		switch (_shape) {
			case 1: {
				// rectFill shows the seize queue load: white when empty, light sky blue when below
				// capacity, gold otherwise. Example: with capacity 10, three queued gives light
				// sky blue and ten queued gives gold.
				if ((this.seize.queue.size() == 0)) {
					return UtilitiesColor.white;
				} else if ((this.seize.queue.size() < this.seize.queue.capacity)) {
					return UtilitiesColor.lightSkyBlue;
				} else {
					return UtilitiesColor.gold;
				}
			}
			case 2: {
				return UtilitiesColor.lightSkyBlue;
			}
			case 8: {
				return UtilitiesColor.black;
			}
			case 10: {
				return UtilitiesColor.royalBlue;
			}
			case 11: {
				return UtilitiesColor.royalBlue;
			}
			case 15: {
				return UtilitiesColor.green;
			}
			case 18: {
				return UtilitiesColor.green;
			}
		}
		return super.getShapeFillColor(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int index) {
		// Each shape that has an outline is drawn with a solid line.
		switch (_shape) {
			case 1: {
				return LINE_STYLE_SOLID;
			}
			case 2: {
				return LINE_STYLE_SOLID;
			}
			case 3: {
				return LINE_STYLE_SOLID;
			}
			case 4: {
				return LINE_STYLE_SOLID;
			}
			case 5: {
				return LINE_STYLE_SOLID;
			}
			case 6: {
				return LINE_STYLE_SOLID;
			}
			case 7: {
				return LINE_STYLE_SOLID;
			}
			case 8: {
				return LINE_STYLE_SOLID;
			}
			case 9: {
				return LINE_STYLE_SOLID;
			}
			case 12: {
				return LINE_STYLE_SOLID;
			}
			case 13: {
				return LINE_STYLE_SOLID;
			}
			case 14: {
				return LINE_STYLE_SOLID;
			}
			case 16: {
				return LINE_STYLE_SOLID;
			}
			case 17: {
				return LINE_STYLE_SOLID;
			}
		}
		return super.getShapeLineStyle(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int index) {
		switch (_shape) {
			case 16: {
				// The indicator's 3-unit outline is the only width set here.
				return 3D;
			}
		}
		return super.getShapeLineWidth(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int index) {
		// Line ends are offsets from the start. line (4) runs 14 across from (80, 50) to (94, 50);
		// line2 (3) runs 4 down from (82, 49) to (82, 53).
		switch (_shape) {
			case 3: {
				return 0D;
			}
			case 4: {
				return 14D;
			}
			case 7: {
				return 0D;
			}
			case 13: {
				return 0D;
			}
			case 14: {
				return 6D;
			}
		}
		return super.getShapeLineDx(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int index) {
		switch (_shape) {
			case 3: {
				return 4D;
			}
			case 4: {
				return 0D;
			}
			case 7: {
				return 6D;
			}
			case 13: {
				return 8D;
			}
			case 14: {
				return 0D;
			}
		}
		return super.getShapeLineDy(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int index) {
		// rectFill is 5 by 8, and the small rectangles are 4 by 4. cannotExitIndicator is 20 by 20
		// and clickSensitiveArea is 40 by 20.
		switch (_shape) {
			case 1: {
				return 5D;
			}
			case 2: {
				return 4D;
			}
			case 5: {
				return 4D;
			}
			case 6: {
				return 4D;
			}
			case 16: {
				return 20D;
			}
			case 17: {
				return 40D;
			}
		}
		return super.getShapeWidth(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int index) {
		switch (_shape) {
			case 1: {
				return 8D;
			}
			case 2: {
				return 4D;
			}
			case 5: {
				return 4D;
			}
			case 6: {
				return 4D;
			}
			case 16: {
				return 20D;
			}
			case 17: {
				return 20D;
			}
		}
		return super.getShapeHeight(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int index) {
		// The indicator's radius of 10 is half of its 20 by 20 size. The click area's rounded
		// corners have radius 5.
		switch (_shape) {
			case 16: {
				return 10D;
			}
			case 17: {
				return 5D;
			}
		}
		return super.getShapeRadiusX(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int index) {
		switch (_shape) {
			case 16: {
				// Reuses the X radius so the indicator stays circular if that value changes.
				return this.getShapeRadiusX(_shape, index);
			}
			case 17: {
				return 5D;
			}
		}
		return super.getShapeRadiusY(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int index) {
		// Point counts must equal the lengths of the matching offset arrays: 3, 3 and 4.
		switch (_shape) {
			case 8: {
				return 3;
			}
			case 9: {
				return 3;
			}
			case 12: {
				return 4;
			}
		}
		return super.getShapeNPoints(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int _shape, int index) {
		switch (_shape) {
			case 8: {
				return NetworkStoragePut._polyline_pointsDX;
			}
			case 9: {
				return NetworkStoragePut._polyline1_pointsDX;
			}
			case 12: {
				return NetworkStoragePut._poly_pointsDX;
			}
		}
		return super.getShapePointsDx(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int _shape, int index) {
		switch (_shape) {
			case 8: {
				return NetworkStoragePut._polyline_pointsDY;
			}
			case 9: {
				return NetworkStoragePut._polyline1_pointsDY;
			}
			case 12: {
				return NetworkStoragePut._poly_pointsDY;
			}
		}
		return super.getShapePointsDy(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int _shape, int index) {
		switch (_shape) {
			case 10: {
				// These are live counters. 10 counts exits through whichever port useResources
				// currently selects, 11 counts entries at needSeize.in, 15 is the seize queue
				// size, and 18 adds moving and delaying entities. Example: two moving and one in
				// delay shows 3.
				return (this.useResources ? this.release.out.count() : this.needRelease.outT.count());
			}
			case 11: {
				return this.needSeize.in.count();
			}
			case 15: {
				return this.seize.queue.size();
			}
			case 18: {
				return (this.moveToCell.size() + this.delay.size());
			}
		}
		return super.getShapeText(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int _shape, int index) {
		switch (_shape) {
			case 10: {
				return NetworkStoragePut._textOutCount_Font;
			}
			case 11: {
				return NetworkStoragePut._textInCount_Font;
			}
			case 15: {
				return NetworkStoragePut._textSizeQueue_Font;
			}
			case 18: {
				return NetworkStoragePut._textSize_Font;
			}
		}
		return super.getShapeFont(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int _shape, int index) {
		// The out count is left-aligned and the in count right-aligned, so each sits beside its
		// end of the icon.
		switch (_shape) {
			case 10: {
				return ALIGNMENT_LEFT;
			}
			case 11: {
				return ALIGNMENT_RIGHT;
			}
			case 15: {
				return ALIGNMENT_RIGHT;
			}
			case 18: {
				return ALIGNMENT_LEFT;
			}
		}
		return super.getShapeTextAlignment(_shape, index);
	}

	protected ShapeGroup icon;
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape) {
		// 0 returns presentation and -1 returns the icon group, matching _presentation and _icon.
		switch (_shape) {
			case 0: {
				return presentation;
			}
			case -1: {
				return icon;
			}
		}
		return super.getPersistentShape(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object _shape) {
		// Checks the presentation tree, then the icon. Any exception during the lookup yields null
		// instead of propagating.
		try {
			if((_shape == null)) {
				return null;
			}
			String _name_xjal = this.checkNameOfShape_xjal(_shape, presentation, "presentation");
			if((_name_xjal != null)) {
				return _name_xjal;
			}
			_name_xjal = this.checkNameOfShape_xjal(_shape, icon, "icon");
			if((_name_xjal != null)) {
				return _name_xjal;
			}
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(_shape);
	}

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 19;
	@MireMexInternalCodegenAPI
	protected static final int _presentation = 0;
	@MireMexInternalCodegenAPI
	protected static final int _icon = (-1);
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// When drawn as a superclass with publicOnly, the ports are skipped.
		if((_isSuperClass && _publicOnly)) {
			return;
		}
		// in is drawn at (50, 50) and out at (100, 50). onClickModelAt_Ports_xjal hit-tests the
		// same coordinates.
		drawPort(_panel, _g, 50, 50, (-20), 10, null, this.in);
		drawPort(_panel, _g, 100, 50, 10, 10, null, this.out);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// Parameters are stacked at x 700, every 50 units from y 50. Function-valued ones such as
		// storage and row are drawn with a null value, and only the value-holding ones get a click
		// target in onClickModelAt_Parameters_xjal.
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 50, 10, 0, "storage", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 100, 10, 0, "autoChooseCell", this.autoChooseCell, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 150, 10, 0, "row", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 200, 10, 0, "position", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 250, 10, 0, "level", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 300, 10, 0, "closeToFront", this.closeToFront, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 350, 10, 0, "useResources", this.useResources, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 400, 10, 0, "resources", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 450, 10, 0, "resourcesGoHome", this.resourcesGoHome, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 500, 10, 0, "moveAllTheWay", this.moveAllTheWay, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 550, 10, 0, "useDelay", this.useDelay, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 600, 10, 0, "delayTime", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 650, 10, 0, "onEnter", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 700, 10, 0, "onResourcesArrived", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 750, 10, 0, "onDelayStarts", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 800, 10, 0, "onDelayEnds", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 850, 10, 0, "onExit", null, 0x1000);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 900, 10, 0, "animationGuideQueue", this.animationGuideQueue, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 950, 10, 0, "animationTypeQueue", this.animationTypeQueue, 0);
		}
		if(!_publicOnly) {
			drawParameter(_panel, _g, 700, 1000, 10, 0, "animationForwardQueue", this.animationForwardQueue, 0);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if(!_publicOnly) {
			// The queueSize function is listed beside the parameters at x 850.
			drawFunction(_panel, _g, 850, 50, 10, 0, "queueSize");
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// Draws the superclass elements first, passing _isSuperClass as true, then this class's
		// ports, parameters and function.
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		// Each hit opens an inspect at the parameter's drawn position, and the first match wins.
		// The y values must match those used in drawModelElements_Parameters_xjal.
		if((!_publicOnly && modelElementContains(_x, _y, 700, 100))) {
			_panel.addInspect(700, 100, this, "autoChooseCell");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 300))) {
			_panel.addInspect(700, 300, this, "closeToFront");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 350))) {
			_panel.addInspect(700, 350, this, "useResources");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 450))) {
			_panel.addInspect(700, 450, this, "resourcesGoHome");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 500))) {
			_panel.addInspect(700, 500, this, "moveAllTheWay");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 550))) {
			_panel.addInspect(700, 550, this, "useDelay");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 900))) {
			_panel.addInspect(700, 900, this, "animationGuideQueue");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 950))) {
			_panel.addInspect(700, 950, this, "animationTypeQueue");
			return true;
		}
		if((!_publicOnly && modelElementContains(_x, _y, 700, 1000))) {
			_panel.addInspect(700, 1000, this, "animationForwardQueue");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if((_isSuperClass && _publicOnly)) {
			return false;
		}
		if(modelElementContains(_x, _y, 50, 50)) {
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		if(modelElementContains(_x, _y, 100, 50)) {
			_panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		// Parameters are tested before ports, and the superclass is tried last with _isSuperClass
		// true.
		if(onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) {
			return true;
		}
		if(onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) {
			return true;
		}
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}

	/**
	 * The ports are created as field initializers, so they exist before doCreate maps them onto
	 * the embedded blocks.
	 */
	public Port<Object, Object> in = new Port<>(this);
	public Port<Object, Object> out = new Port<>(this);
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> _p) {
		if(_p == in) return "in";
		if(_p == out) return "out";
		return super.getNameOf(_p);
	}

	/**
	 * Builds the embedded blocks immediately so they exist before doCreate sets them up.
	 */
	public NetworkStoragePut(Engine engine, Agent owner, AgentList<? extends NetworkStoragePut> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// Re-runs setupReferences_xjal, which is empty here, after the owner changes.
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		// The seven blocks are created here but stay unconfigured and unconnected until doCreate.
		this.release = instantiate_release_xjal();
		this.moveToCell = instantiate_moveToCell_xjal();
		this.needRelease = instantiate_needRelease_xjal();
		this.needSeize = instantiate_needSeize_xjal();
		this.seize = instantiate_seize_xjal();
		this.needDelay = instantiate_needDelay_xjal();
		this.delay = instantiate_delay_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}

	/**
	 * Leaves the embedded blocks null until instantiateBaseStructure_xjal runs.
	 */
	public NetworkStoragePut() {
		super();
	}

	public NetworkStoragePut(boolean autoChooseCell, boolean closeToFront, boolean useResources,
	boolean resourcesGoHome, boolean moveAllTheWay, boolean useDelay, Shape animationGuideQueue,
	int animationTypeQueue, boolean animationForwardQueue) {
		// Marks the parameters as set and writes the fields directly, so no setter hooks run. The
		// embedded blocks receive the values later, in doCreate, through their setupParameters
		// methods.
		markParametersAreSet();
		this.autoChooseCell = autoChooseCell;
		this.closeToFront = closeToFront;
		this.useResources = useResources;
		this.resourcesGoHome = resourcesGoHome;
		this.moveAllTheWay = moveAllTheWay;
		this.useDelay = useDelay;
		this.animationGuideQueue = animationGuideQueue;
		this.animationTypeQueue = animationTypeQueue;
		this.animationForwardQueue = animationForwardQueue;
	}

	@MireMexInternalCodegenAPI
	private void instantiatePopulations_xjal() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// The entity map is created before any block, so records can be stored as soon as entities
		// arrive. Each block gets its parameters and then create() before any port is connected.
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_NetworkStoragePut_xjal();
		// The presentation group is empty; the icon group lists all eighteen shape ids.
		this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
		this.icon = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
			rectFill, rectangle4, line2, line, rectangle2, rectangle1, line3, polyline, polyline1, textOutCount, textInCount, poly, line4, line1, textSizeQueue, cannotExitIndicator, clickSensitiveArea, textSize
		});
		instantiatePopulations_xjal();
		setupParameters_release_xjal(this.release);
		create_release_xjal(this.release);
		setupParameters_moveToCell_xjal(this.moveToCell);
		create_moveToCell_xjal(this.moveToCell);
		setupParameters_needRelease_xjal(this.needRelease);
		create_needRelease_xjal(this.needRelease);
		setupParameters_needSeize_xjal(this.needSeize);
		create_needSeize_xjal(this.needSeize);
		setupParameters_seize_xjal(this.seize);
		create_seize_xjal(this.seize);
		setupParameters_needDelay_xjal(this.needDelay);
		create_needDelay_xjal(this.needDelay);
		setupParameters_delay_xjal(this.delay);
		create_delay_xjal(this.delay);
		// Wiring: in goes to needSeize, whose false branch goes to seize and true branch to
		// moveToCell; seize feeds moveToCell, which feeds needDelay. needDelay true and delay both
		// feed needRelease, whose false branch goes to release. out is mapped to both release.out
		// and needRelease.outT.
		this.moveToCell.out.connect(this.needDelay.in);
		this.in.map(this.needSeize.in);
		this.out.map(this.release.out);
		this.needRelease.outF.connect(this.release.in);
		this.out.map(this.needRelease.outT);
		this.needSeize.outF.connect(this.seize.in);
		this.seize.out.connect(this.moveToCell.in);
		this.needSeize.outT.connect(this.moveToCell.in);
		this.needDelay.outT.connect(this.needRelease.in);
		this.needDelay.outF.connect(this.delay.in);
		this.delay.out.connect(this.needRelease.in);
		// Initial conditions are applied only after every block is created and wired.
		setupInitialConditions_xjal(NetworkStoragePut.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if((_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType)) {
			// The speed is 10 pixels per minute in metres per second: 10 pixels are divided by
			// pixels per metre, then by 60 seconds. Example: at 10 pixels per metre this gives 10
			// / 10 / 60 ≈ 0.0167 m/s.
			double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Each embedded block is started after the superclass start, in instantiation order.
		this.release.start();
		this.moveToCell.start();
		this.needRelease.start();
		this.needSeize.start();
		this.seize.start();
		this.needDelay.start();
		this.delay.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_NetworkStoragePut_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_NetworkStoragePut_xjal() {
		// A fresh map, so records from any earlier setup are discarded.
		this.entityToParamsMap = new HashMap<>();
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass list may be null, in which case a new LinkedList is used. The seven
		// blocks are appended in instantiation order.
		List<Object> list = super.getEmbeddedObjects();
		if(list == null) {
			list = new LinkedList<>();
		}
		list.add(this.release);
		list.add(this.moveToCell);
		list.add(this.needRelease);
		list.add(this.needSeize);
		list.add(this.seize);
		list.add(this.needDelay);
		list.add(this.delay);
		return list;
	}

	@Override
	public AgentList<? extends NetworkStoragePut> getPopulation() {
		// Narrows the superclass population to this agent type with an unchecked cast.
		return (AgentList<? extends NetworkStoragePut>) super.getPopulation();
	}

	@Override
	public List<? extends NetworkStoragePut> agentsInRange(double distance) {
		return (List<? extends NetworkStoragePut>) super.agentsInRange(distance);
	}

	/**
	* Storage, cell, resources and delay evaluated for an entity.
	*/
	private class Parameters implements Serializable {
		/**
		 * resources is null and delay is 0.0 unless the matching flag was on at entry. row,
		 * position and level are the cell indices passed to put and reserve; only row and position
		 * are used for the location lookups.
		 */
		NetworkResourcePool[] resources;
		StorageAccess<T> storage;
		int row;
		int position;
		int level;
		double delay;
		private static final long serialVersionUID = 1L;
		private Parameters() {
			super();
		}
	
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroys the ports first, then the seven blocks, then the superclass.
		this.in.onDestroy();
		this.out.onDestroy();
		this.release.onDestroy();
		this.moveToCell.onDestroy();
		this.needRelease.onDestroy();
		this.needSeize.onDestroy();
		this.seize.onDestroy();
		this.needDelay.onDestroy();
		this.delay.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 192145373766272684L;
}
