/*
 * Implements a composite block that holds entities in an inner queue until the network resources
 * they request are granted, then routes them through optional send and attach stages to a single
 * out port. Entities arrive at in, which is mapped onto the queue. When the queue reports an
 * entity through onAtExit, that entity's request goes to its network, and granted() moves the
 * queue head into the enter block. From enter, two SelectOutput blocks read sendResources and
 * attachResources live to decide whether the entity passes through sendTo and attach, and both
 * final paths are mapped onto out. Timed-out and preempted entities leave through outTimeout and
 * outPreempted after their requests are cancelled.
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
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Block that queues entities moving in a Network until the network resources they request are seized,
 * then optionally sends the seized resources to a destination and optionally attaches them to the entity.
 * </p>
 *
 */
public class NetworkSeize<T extends Entity> extends Agent {

	// resources

	/**
	 * <p>
	 * Function defining the network resources to be seized for the given entity.
	 * If it returns null, the entity is granted immediately.
	 * </p>
	 *
	 */
	public NetworkResourcePool[] resources(T entity) {
		// Returning null makes requestResource call granted() at once, so the entity never
		// involves the network. A non-null array is sent with the request. sendTo and attach call
		// this same function again for the entity through _sendTo_resources and _attach_resources,
		// so an override should give the same pools for an entity each time it is asked.
		return null;
	}

	/**
	 * <p>
	 * Code to be executed when an entity enters the block.
	 * </p>
	 *
	 */
	public void onEnter(T entity) {
	}

	// timeout

	/**
	 * <p>
	 * Function defining the patience time of an entity, i.e. the time it is ready to wait for getting the resources,
	 * after which the entity leaves the block through the <i>outTimeout</i> port.
	 * </p>
	 *
	 */
	public double timeout(T entity) {
		// With the default infinite patience, no entity reaches its timeout even when
		// enableTimeout is set. The queue receives this value through _queue_timeout.
		return Double.POSITIVE_INFINITY;
	}

	// preemption

	/**
	 * <p>
	 * Function defining the priority of a particular entity in the queue.
	 * </p>
	 *
	 */
	public double priority(T entity) {
		// Every entity gets the same value 0 by default. The queue reads it through
		// _queue_priority, and with preemption enabled it decides which entity can land at index 0
		// and trigger cancelRequestPreempted.
		return 0;
	}

	// sending and attaching resources

	/**
	 * <p>
	 * Code to be executed when an entity leaves the block through the <i>out</i> port.
	 * </p>
	 *
	 */
	public void onExit(T entity) {
	}

	/**
	 * <p>
	 * If true, the seized resources are sent to the destination defined by <i>destinationType</i>.
	 * </p>
	 *
	 */
	public boolean sendResources;

	/**
	 * <p>
	 * Defines how the destination of the sent resources is determined.
	 * </p>
	 *
	 */
	public int destinationType;

	/**
	 * <p>
	 * Function defining the destination node for the sent resources.
	 * </p>
	 *
	 */
	public ShapeRectangle destinationNode(T entity) {
		// Reached only through sendTo's destinationNode callback, so it matters only for entities
		// routed through sendTo, that is when sendResources is true.
		return null;
	}

	/**
	 * <p>
	 * Function defining the destination resource for the sent resources.
	 * </p>
	 *
	 */
	public NetworkResourcePool destinationResource() {
		// Takes no entity argument, so one destination resource applies to every entity sent;
		// sendTo reaches it through _sendTo_destinationResource.
		return null;
	}

	/**
	 * <p>
	 * If true, the seized resources are attached to the entity.
	 * </p>
	 *
	 */
	public boolean attachResources;

	// Animation
	/**
	 * <p>
	 * Animation guide shape of the inner queue.
	 * </p>
	 *
	 */
	public Shape animationGuide;

	/**
	 * <p>
	 * Specifies the <b>type of animation</b> of the inner queue.
	 * </p>
	 *
	 */
	public int animationType;

	/**
	 * <p>
	 * Defines whether entities are moved along the animation guide from its start to the end, or vice versa.
	 * </p>
	 *
	 */
	public boolean animationForward;

	// Statistics

	/**
	 * <p>
	 * If true, the inner queue collects statistics.
	 * </p>
	 *
	 */
	public boolean enableStats;

	// capacity
	/**
	 * <p>
	 * Capacity of the inner queue of the <b>NetworkSeize</b> block.
	 * </p>
	 *
	 */
	public int capacity;

	/**
	 * setParametersToDefaultValues reads these _DefaultValue_xjal methods, giving capacity 100,
	 * maximumCapacity false, destinationType 0, animationType 1, animationForward true and false
	 * for the remaining flags.
	 */
	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 100;
	}

	/**
	 * This is the pattern for all setters. An unchanged value returns early, so onChange() fires
	 * only on real changes. Otherwise the field is stored first, then the _xjal hook pushes the
	 * new value into the embedded block, then onChange() runs. Example: set_capacity(50) on a
	 * block holding 100 stores 50, calls queue.set_capacity(50), then onChange().
	 */
	public void set_capacity(int capacity) {
		if (capacity == this.capacity) {
			return;
		}
		int oldValue = this.capacity;
		this.capacity = capacity;
		onChange_capacity_xjal(oldValue);
		onChange();
	}

	/**
	 * Passes the current value in the oldValue slot and skips onChange(), so it re-pushes capacity
	 * to the queue without notifying the agent.
	 */
	protected void onChange_capacity() {
		onChange_capacity_xjal(capacity);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(int oldValue) {
		// Only the queue holds a capacity, so the change goes there; toString and the rectFill
		// colour later read queue.capacity rather than this field.
		queue.set_capacity(capacity);
	}

	/**
	 * <p>
	 * If true, the inner queue is given the maximum capacity.
	 * </p>
	 *
	 */
	public boolean maximumCapacity;

	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public void set_maximumCapacity(boolean maximumCapacity) {
		if (maximumCapacity == this.maximumCapacity) {
			return;
		}
		boolean oldValue = this.maximumCapacity;
		this.maximumCapacity = maximumCapacity;
		onChange_maximumCapacity_xjal(oldValue);
		onChange();
	}

	protected void onChange_maximumCapacity() {
		onChange_maximumCapacity_xjal(maximumCapacity);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maximumCapacity_xjal(boolean oldValue) {
		// maximumCapacity is forwarded separately from capacity, so the queue receives both
		// values; this block does not combine them itself.
		queue.set_maximumCapacity(maximumCapacity);
	}

	// timeout

	/**
	 * <p>
	 * If enabled, an entity waiting in the queue longer than the time returned by the <i>timeout</i> function
	 * leaves the block through the <i>outTimeout</i> port.
	 * </p>
	 *
	 */
	public boolean enableTimeout;

	@MireMexInternalCodegenAPI
	public boolean _enableTimeout_DefaultValue_xjal() {
		return false;
	}

	public void set_enableTimeout(boolean enableTimeout) {
		if (enableTimeout == this.enableTimeout) {
			return;
		}
		boolean oldValue = this.enableTimeout;
		this.enableTimeout = enableTimeout;
		onChange_enableTimeout_xjal(oldValue);
		onChange();
	}

	protected void onChange_enableTimeout() {
		onChange_enableTimeout_xjal(enableTimeout);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableTimeout_xjal(boolean oldValue) {
		// Only the queue receives the flag. This block supplies the patience value through
		// timeout() and handles the exit in _queue_onExitTimeout.
		queue.set_enableTimeout(enableTimeout);
	}

	/**
	 * <p>
	 * Code to be executed when an entity leaves through the <i>outTimeout</i> port.
	 * Its resource request is cancelled before this code runs.
	 * </p>
	 *
	 */
	public void onExitTimeout(T entity) {
	}

	// preemption

	/**
	 * <p>
	 * If enabled, entities waiting in the queue can be preempted and leave the block through the
	 * <i>outPreempted</i> port.
	 * </p>
	 *
	 */
	public boolean enablePreemption;

	@MireMexInternalCodegenAPI
	public boolean _enablePreemption_DefaultValue_xjal() {
		return false;
	}

	public void set_enablePreemption(boolean enablePreemption) {
		if (enablePreemption == this.enablePreemption) {
			return;
		}
		boolean oldValue = this.enablePreemption;
		this.enablePreemption = enablePreemption;
		onChange_enablePreemption_xjal(oldValue);
		onChange();
	}

	protected void onChange_enablePreemption() {
		onChange_enablePreemption_xjal(enablePreemption);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enablePreemption_xjal(boolean oldValue) {
		// The queue gets the flag here, and cancelRequestPreempted also reads the field directly,
		// so both see the new value after this setter runs.
		queue.set_enablePreemption(enablePreemption);
	}

	/**
	 * <p>
	 * Code to be executed when an entity leaves through the <i>outPreempted</i> port.
	 * Its resource request is cancelled before this code runs.
	 * </p>
	 *
	 */
	public void onExitPreempted(T entity) {
	}

	@MireMexInternalCodegenAPI
	public boolean _sendResources_DefaultValue_xjal() {
		return false;
	}

	public void set_sendResources(boolean sendResources) {
		if (sendResources == this.sendResources) {
			return;
		}
		boolean oldValue = this.sendResources;
		this.sendResources = sendResources;
		onChange_sendResources_xjal(oldValue);
		onChange();
	}

	protected void onChange_sendResources() {
		onChange_sendResources_xjal(sendResources);
	}

	/**
	 * Nothing needs pushing: _sendOrNot_condition reads sendResources on every routing decision,
	 * so a new value applies to the next entity that leaves enter.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_sendResources_xjal(boolean oldValue) {

	}

	@MireMexInternalCodegenAPI
	public int _destinationType_DefaultValue_xjal() {
		return 0;
	}

	public void set_destinationType(int destinationType) {
		if (destinationType == this.destinationType) {
			return;
		}
		int oldValue = this.destinationType;
		this.destinationType = destinationType;
		onChange_destinationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_destinationType() {
		onChange_destinationType_xjal(destinationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_destinationType_xjal(int oldValue) {
		// destinationType is pushed into sendTo rather than the queue; setupParameters_sendTo
		// copies the same field when the block is created.
		sendTo.set_destinationType(destinationType);
	}

	@MireMexInternalCodegenAPI
	public boolean _attachResources_DefaultValue_xjal() {
		return false;
	}

	public void set_attachResources(boolean attachResources) {
		if (attachResources == this.attachResources) {
			return;
		}
		boolean oldValue = this.attachResources;
		this.attachResources = attachResources;
		onChange_attachResources_xjal(oldValue);
		onChange();
	}

	protected void onChange_attachResources() {
		onChange_attachResources_xjal(attachResources);
	}

	/**
	 * Like sendResources, attachResources is read live by _attachOrNot_condition, so no embedded
	 * block has to be updated here.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_attachResources_xjal(boolean oldValue) {

	}

	@MireMexInternalCodegenAPI
	public Shape _animationGuide_DefaultValue_xjal() {
		return null;
	}

	public void set_animationGuide(Shape animationGuide) {
		// The comparison is by reference, so passing an equal but distinct Shape still counts as a
		// change and is forwarded to the queue.
		if (animationGuide == this.animationGuide) {
			return;
		}
		Shape oldValue = this.animationGuide;
		this.animationGuide = animationGuide;
		onChange_animationGuide_xjal(oldValue);
		onChange();
	}

	protected void onChange_animationGuide() {
		onChange_animationGuide_xjal(animationGuide);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationGuide_xjal(Shape oldValue) {
		queue.set_animationGuide(animationGuide);
	}

	@MireMexInternalCodegenAPI
	public int _animationType_DefaultValue_xjal() {
		return 1;
	}

	public void set_animationType(int animationType) {
		if (animationType == this.animationType) {
			return;
		}
		int oldValue = this.animationType;
		this.animationType = animationType;
		onChange_animationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_animationType() {
		onChange_animationType_xjal(animationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationType_xjal(int oldValue) {
		queue.set_animationType(animationType);
	}

	@MireMexInternalCodegenAPI
	public boolean _animationForward_DefaultValue_xjal() {
		return true;
	}

	public void set_animationForward(boolean animationForward) {
		if (animationForward == this.animationForward) {
			return;
		}
		boolean oldValue = this.animationForward;
		this.animationForward = animationForward;
		onChange_animationForward_xjal(oldValue);
		onChange();
	}

	protected void onChange_animationForward() {
		onChange_animationForward_xjal(animationForward);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationForward_xjal(boolean oldValue) {
		queue.set_animationForward(animationForward);
	}

	@MireMexInternalCodegenAPI
	public boolean _enableStats_DefaultValue_xjal() {
		return false;
	}

	public void set_enableStats(boolean enableStats) {
		if (enableStats == this.enableStats) {
			return;
		}
		boolean oldValue = this.enableStats;
		this.enableStats = enableStats;
		onChange_enableStats_xjal(oldValue);
		onChange();
	}

	protected void onChange_enableStats() {
		onChange_enableStats_xjal(enableStats);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableStats_xjal(boolean oldValue) {
		// Statistics are switched only on the queue; none of the other embedded blocks receives
		// this flag.
		queue.set_enableStats(enableStats);
	}
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		// Fields are assigned directly rather than through the setters, so no onChange hooks run
		// and no embedded block is touched here. The blocks get these values when doCreate copies
		// the fields in setupParameters_queue and setupParameters_sendTo.
		capacity = _capacity_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		enableTimeout = _enableTimeout_DefaultValue_xjal();
		enablePreemption = _enablePreemption_DefaultValue_xjal();
		sendResources = _sendResources_DefaultValue_xjal();
		destinationType = _destinationType_DefaultValue_xjal();
		attachResources = _attachResources_DefaultValue_xjal();
		animationGuide = _animationGuide_DefaultValue_xjal();
		animationType = _animationType_DefaultValue_xjal();
		animationForward = _animationForward_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		// callOnChange chooses between the setter, which forwards to embedded blocks and calls
		// onChange, and a bare field write. Numeric parameters accept any Number and truncate
		// through intValue, so a Double 150.7 becomes capacity 150. Booleans and the Shape are
		// cast directly. Returning true marks the name as handled, and unknown names go to the
		// superclass.
		switch (name) {
		case "capacity":
			if (callOnChange) set_capacity(((Number)value).intValue()); else capacity = ((Number) value).intValue();
			return true;
		case "maximumCapacity":
			if (callOnChange) set_maximumCapacity((Boolean) value); else maximumCapacity = (Boolean) value;
			return true;
		case "enableTimeout":
			if (callOnChange) set_enableTimeout((Boolean) value); else enableTimeout = (Boolean) value;
			return true;
		case "enablePreemption":
			if (callOnChange) set_enablePreemption((Boolean) value); else enablePreemption = (Boolean) value;
			return true;
		case "sendResources":
			if (callOnChange) set_sendResources((Boolean) value); else sendResources = (Boolean) value;
			return true;
		case "destinationType":
			if (callOnChange) set_destinationType(((Number)value).intValue()); else destinationType = ((Number) value).intValue();
			return true;
		case "attachResources":
			if (callOnChange) set_attachResources((Boolean) value); else attachResources = (Boolean) value;
			return true;
		case "animationGuide":
			if (callOnChange) set_animationGuide((Shape) value); else animationGuide = (Shape) value;
			return true;
		case "animationType":
			if (callOnChange) set_animationType(((Number)value).intValue()); else animationType = ((Number) value).intValue();
			return true;
		case "animationForward":
			if (callOnChange) set_animationForward((Boolean) value); else animationForward = (Boolean) value;
			return true;
		case "enableStats":
			if (callOnChange) set_enableStats((Boolean) value); else enableStats = (Boolean) value;
			return true;
		}
		return super.setParameter(name, value, callOnChange);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name)
	{
		// The method's own type parameter T shadows the class's T. Each field is boxed through
		// Object and cast unchecked, so a caller who assigns the result to a mismatched type gets
		// a ClassCastException at that assignment, not inside this method. Names not listed go to
		// the superclass.
		T t;
		switch( name )
		{
			case "capacity":
				t = (T)(Object)capacity;
				return t;
			case "maximumCapacity":
				t = (T)(Object)maximumCapacity;
				return t;
			case "enableTimeout":
				t = (T)(Object)enableTimeout;
				return t;
			case "enablePreemption":
				t = (T)(Object)enablePreemption;
				return t;
			case "sendResources":
				t = (T)(Object)sendResources;
				return t;
			case "destinationType":
				t = (T)(Object)destinationType;
				return t;
			case "attachResources":
				t = (T)(Object)attachResources;
				return t;
			case "animationGuide":
				t = (T)(Object)animationGuide;
				return t;
			case "animationType":
				t = (T)(Object)animationType;
				return t;
			case "animationForward":
				t = (T)(Object)animationForward;
				return t;
			case "enableStats":
				t = (T)(Object)enableStats;
				return t;
		}
		t = super.getParameter(name);
		return t;
	}

	/**
	 * Static, so one array is built and then shared by every NetworkSeize instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames;

	@Override
	public String[] getParameterNames()
	{
		// Built on the first call from the superclass names followed by the eleven parameters of
		// this class, in the same order setParameter handles them. Later calls return the cached
		// array.
		if (_parameterNames == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("capacity");
			list.add("maximumCapacity");
			list.add("enableTimeout");
			list.add("enablePreemption");
			list.add("sendResources");
			list.add("destinationType");
			list.add("attachResources");
			list.add("animationGuide");
			list.add("animationType");
			list.add("animationForward");
			list.add("enableStats");
			_parameterNames = list.toArray(new String[list.size()]);
		}
		return _parameterNames;
	}

	// Embedded objects
	public Queue<T> queue;
	/**
	 * The six embedded blocks form the internal pipeline wired in doCreate: queue, then enter,
	 * sendOrNot, sendTo, attachOrNot and attach. enter is typed Enter<Entity>, while the others
	 * use T.
	 */
	public NetworkSendTo<T> sendTo;
	public SelectOutput<T> sendOrNot;
	public Enter<Entity> enter;
	public SelectOutput<T> attachOrNot;
	public NetworkAttach<T> attach;

	// Embedded [queue]
	protected Queue<T> instantiate_queue_xjal() {
		// The anonymous subclass routes each queue callback back into the private _queue_ methods,
		// so overrides of onEnter, timeout, priority and the exit hooks on this block take effect
		// inside the queue. Database logging is turned off for this inner block.
		Queue<T> r = new Queue<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 182397650700511414L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onEnter(T entity) {
				NetworkSeize.this._queue_onEnter(this, entity);
			}

			@Override
			public void onAtExit(T entity) {
				NetworkSeize.this._queue_onAtExit(this, entity);
			}

			@Override
			public double timeout(T entity) {
				return NetworkSeize.this._queue_timeout(this, entity);
			}

			@Override
			public void onExitTimeout(T entity) {
				NetworkSeize.this._queue_onExitTimeout(this, entity);
			}

			@Override
			public double priority(T entity) {
				return NetworkSeize.this._queue_priority(this, entity);
			}

			@Override
			public void onExitPreempted(T entity) {
				NetworkSeize.this._queue_onExitPreempted(this, entity);
			}
		};
		return r;
	}

	private void setupParameters_queue( Queue<T> self ) {
        setupParameters_queue( self, null );
    }

	@MireMexInternalCodegenAPI
    private void create_queue( Queue<T> self ) {
        create_queue( self, null );
    }

	private void setupParameters_queue( Queue<T> self, TableInput t ) {
        // Copies the current parameter fields straight into the queue's fields without calling its
        // setters. doCreate runs this just before create_queue, so the queue is created with this
        // block's values.
        self.capacity = capacity;
		self.maximumCapacity = maximumCapacity;
		self.enableTimeout = enableTimeout;
		self.enablePreemption = enablePreemption;
		self.animationGuide = animationGuide;
		self.animationType = animationType;
		self.animationForward = animationForward;
		self.enableStats = enableStats;

	}

	@MireMexInternalCodegenAPI
    private void create_queue( Queue<T> self, TableInput t ) {
        self.create();
    }

	// Embedded [sendTo]
	protected NetworkSendTo<T> instantiate_sendTo_xjal() {
		// sendTo asks this block for the resources() array, the destination node and the
		// destination resource, each through a private forwarding method.
		NetworkSendTo<T> r = new NetworkSendTo<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 182397649944570038L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public NetworkResourcePool[] resources(T entity) {

				return NetworkSeize.this._sendTo_resources(this, entity);

			}

			@Override
			public ShapeRectangle destinationNode(T entity) {

				return NetworkSeize.this._sendTo_destinationNode(this, entity);

			}

			@Override
			public NetworkResourcePool destinationResource() {

				return NetworkSeize.this._sendTo_destinationResource(this);

			}
		};
		return r;
	}

	private void setupParameters_sendTo( NetworkSendTo<T> self ) {
        setupParameters_sendTo( self, null );
    }

	@MireMexInternalCodegenAPI
    private void create_sendTo( NetworkSendTo<T> self ) {
        create_sendTo( self, null );
    }

	private void setupParameters_sendTo( NetworkSendTo<T> self, TableInput t ) {
        self.destinationType = destinationType;

	}

	@MireMexInternalCodegenAPI
    private void create_sendTo( NetworkSendTo<T> self, TableInput t ) {
        self.create();
    }

	// Embedded [sendOrNot]
	protected SelectOutput<T> instantiate_sendOrNot_xjal() {
		SelectOutput<T> r = new SelectOutput<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 182397649944554994L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public boolean condition(T entity) {

				return NetworkSeize.this._sendOrNot_condition(this, entity);

			}
		};
		return r;
	}

	private void setupParameters_sendOrNot( SelectOutput<T> self ) {
        setupParameters_sendOrNot( self, null );
    }

	@MireMexInternalCodegenAPI
    private void create_sendOrNot( SelectOutput<T> self ) {
        create_sendOrNot( self, null );
    }

	private void setupParameters_sendOrNot( SelectOutput<T> self, TableInput t ) {
        // Both selectors route by evaluating condition as a plain boolean rather than as a
        // probability.
        self.conditionIsProbabilistic = false;

	}

	@MireMexInternalCodegenAPI
    private void create_sendOrNot( SelectOutput<T> self, TableInput t ) {
        self.create();
    }

	// Embedded [enter]
	protected Enter<Entity> instantiate_enter_xjal() {
		// enter has no callbacks. It receives the entities that granted() hands over with take()
		// and emits them to sendOrNot.
		Enter<Entity> r = new Enter<Entity>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 182397649893910951L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
		};
		return r;
	}

	private void setupParameters_enter( Enter<Entity> self ) {
        setupParameters_enter( self, null );
    }

	@MireMexInternalCodegenAPI
    private void create_enter( Enter<Entity> self ) {
        create_enter( self, null );
    }

	private void setupParameters_enter( Enter<Entity> self, TableInput t ) {

	}

	@MireMexInternalCodegenAPI
    private void create_enter( Enter<Entity> self, TableInput t ) {
        self.create();
    }

	// Embedded [attachOrNot]
	protected SelectOutput<T> instantiate_attachOrNot_xjal() {
		SelectOutput<T> r = new SelectOutput<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 182397649891077282L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public boolean condition(T entity) {

				return NetworkSeize.this._attachOrNot_condition(this, entity);

			}

			// Entities that skip attaching leave through outT and get onExit here. Entities sent
			// on to attach get onExit from attach's own onExit callback instead, so each path to
			// out triggers onExit once.
			@Override
			public void onExitTrue(T entity) {

				NetworkSeize.this._attachOrNot_onExitTrue(this, entity);

			}
		};
		return r;
	}

	private void setupParameters_attachOrNot( SelectOutput<T> self ) {
        setupParameters_attachOrNot( self, null );
    }

	@MireMexInternalCodegenAPI
    private void create_attachOrNot( SelectOutput<T> self ) {
        create_attachOrNot( self, null );
    }

	private void setupParameters_attachOrNot( SelectOutput<T> self, TableInput t ) {
        self.conditionIsProbabilistic = false;

	}

	@MireMexInternalCodegenAPI
    private void create_attachOrNot( SelectOutput<T> self, TableInput t ) {
        self.create();
    }

	// Embedded [attach]
	protected NetworkAttach<T> instantiate_attach_xjal() {
		NetworkAttach<T> r = new NetworkAttach<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 182397649891011046L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public NetworkResourcePool[] resources(T entity) {

				return NetworkSeize.this._attach_resources(this, entity);

			}

			@Override
			public void onExit(T entity) {

				NetworkSeize.this._attach_onExit(this, entity);

			}
		};
		return r;
	}

	private void setupParameters_attach( NetworkAttach<T> self ) {
        setupParameters_attach( self, null );
    }

	@MireMexInternalCodegenAPI
    private void create_attach( NetworkAttach<T> self ) {
        create_attach( self, null );
    }

	private void setupParameters_attach( NetworkAttach<T> self, TableInput t ) {
        // attachAll is set to attach's own default rather than taken from a parameter of this
        // block; the pools to attach come from resources().
        self.attachAll = self._attachAll_DefaultValue_xjal();

	}

	@MireMexInternalCodegenAPI
    private void create_attach( NetworkAttach<T> self, TableInput t ) {
        self.create();
    }

	// Callbacks of the embedded blocks

	private void _queue_onEnter( Queue<T> queue, T entity ) {
		// User onEnter runs first. cancelRequestPreempted then compares the entity with
		// queue.get(0), which relies on the entity already being placed in the queue when this
		// callback fires.
		onEnter(entity);
		cancelRequestPreempted(entity);
	}

	private void _queue_onAtExit( Queue<T> queue, T entity ) {
		// The network request is sent only from this callback, so an entity asks for resources
		// when the queue reports it at the exit, not when it enters.
		requestResource(entity);
	}

	private double _queue_timeout( Queue<T> queue, T entity ) {
		double ret = timeout(entity);
		return ret;
	}

	private void _queue_onExitTimeout( Queue<T> queue, T entity ) {
		// cancelRequest looks the network up from the entity again, so the entity must still
		// report its network when it times out.
		cancelRequest(entity);
		onExitTimeout(entity);
	}

	private double _queue_priority( Queue<T> queue, T entity ) {
		double ret = priority(entity);
		return ret;
	}

	private void _queue_onExitPreempted( Queue<T> queue, T entity ) {
		// Same order as the timeout path. Here the entity leaves the queue, unlike in
		// cancelRequestPreempted, which only withdraws a request and leaves the entity queued.
		cancelRequest(entity);
		onExitPreempted(entity);
	}

	private NetworkResourcePool[] _sendTo_resources( NetworkSendTo<T> networkSendTo, T entity ) {
		// This is the second call of resources() for the entity, after the one in requestResource;
		// the array is not stored between calls.
		NetworkResourcePool[] ret = resources(entity);
		return ret;
	}

	private ShapeRectangle _sendTo_destinationNode( NetworkSendTo<T> networkSendTo, T entity ) {
		ShapeRectangle ret = destinationNode(entity);
		return ret;
	}

	private NetworkResourcePool _sendTo_destinationResource( NetworkSendTo<T> networkSendTo ) {
		NetworkResourcePool ret = destinationResource();
		return ret;
	}

	private boolean _sendOrNot_condition( SelectOutput<T> selectOutput, T entity ) {
		// The flag is inverted: true means do not send, so the entity takes outT straight to
		// attachOrNot. Example: with sendResources true this returns false and the entity goes
		// through outF into sendTo first.
		boolean ret = !sendResources;
		return ret;
	}

	private boolean _attachOrNot_condition( SelectOutput<T> selectOutput, T entity ) {
		// With attachResources false this returns true, so the entity leaves through outT to out.
		// With true, outF carries it into attach.
		boolean ret = !attachResources;
		return ret;
	}

	private void _attachOrNot_onExitTrue( SelectOutput<T> selectOutput, T entity ) {
		onExit(entity);
	}

	private NetworkResourcePool[] _attach_resources( NetworkAttach<T> networkAttach, T entity ) {
		// This is the third call of resources() for an entity that is both sent and attached, and
		// the second for one only attached.
		NetworkResourcePool[] ret = resources(entity);
		return ret;
	}

	private void _attach_onExit( NetworkAttach<T> networkAttach, T entity ) {
		onExit(entity);
	}

	// Internal service methods
	void granted() {
		// Takes no entity: it removes whatever entity heads the queue, so it must be called only
		// while the entity whose request was satisfied is at index 0. It is package-private, so
		// other classes in this package can call it. The removed entity starts the send and attach
		// pipeline through enter.take.
		T entity = queue.removeFirst();
		enter.take(entity);
	}

	private void requestResource(final T entity) {
		Network network = entity.getNetwork();
		// Every requesting entity must belong to a network; otherwise error() is called with the
		// localized message, and that check comes before resources() is consulted.
		if (network == null) error(Messages.get(Messages.ERROR_ENTITY_NOT_IN_NETWORK));

		// resources() is evaluated at request time. A null array grants at once through granted(),
		// and a non-null array goes to the network together with this block as the requester.
		NetworkResourcePool[] res = resources(entity);
		if (res == null) {
			granted();
		} else {
			network.request(this, entity, res);
		}
	}

	private void cancelRequest(final T entity) {
		// The network is found from the entity at cancel time, and cancel receives only the
		// entity, not this block or the pools.
		Network network = entity.getNetwork();
		network.cancel(entity);
	}

	// Engine callbacks

	public NetworkSeize(Engine engine, Agent owner, AgentList<? extends NetworkSeize> ownerPopulation) {
		super(engine, owner, (AgentList)ownerPopulation);
		// Persistent text shapes are built first, then the four ports, then the embedded blocks;
		// the ports must exist before doCreate maps them onto inner ports.
		_createPersistentElementsBP0();
		in = new Port( this );
		outTimeout = new Port( this );
		outPreempted = new Port( this );
		out = new Port( this );
		instantiateBaseStructureThis();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis() {
		// Only instantiates the six blocks. Their parameters, create() calls and port wiring wait
		// until doCreate.
		queue = instantiate_queue_xjal();
		sendTo = instantiate_sendTo_xjal();
		sendOrNot = instantiate_sendOrNot_xjal();
		enter = instantiate_enter_xjal();
		attachOrNot = instantiate_attachOrNot_xjal();
		attach = instantiate_attach_xjal();
		setupReferences();
	}

	@MireMexInternalCodegenAPI
	private void setupReferences() {
	}

	@Override
	public String getNameOf(Agent ao) {
		// Reference comparison maps each embedded block to its field name; anything else falls
		// back to the superclass.
		if( ao == queue ) return "queue";
		if( ao == sendTo ) return "sendTo";
		if( ao == sendOrNot ) return "sendOrNot";
		if( ao == enter ) return "enter";
		if( ao == attachOrNot ) return "attachOrNot";
		if( ao == attach ) return "attach";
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


	public NetworkSeize() {
		// Unlike the engine constructor, this one and the parameter constructor do not call
		// instantiateBaseStructureThis, so queue and the other embedded fields stay null until
		// instantiateBaseStructure_xjal runs.
		_createPersistentElementsBP0();
		in = new Port( this );
		outTimeout = new Port( this );
		outPreempted = new Port( this );
		out = new Port( this );

	}

	public NetworkSeize(int capacity, boolean maximumCapacity, boolean enableTimeout, boolean enablePreemption,
			boolean sendResources, int destinationType, boolean attachResources, Shape animationGuide,
			int animationType, boolean animationForward, boolean enableStats) {
		_createPersistentElementsBP0();
		in = new Port( this );
		outTimeout = new Port( this );
		outPreempted = new Port( this );
		out = new Port( this );
		// markParametersAreSet precedes the field writes. The values are stored directly, so no
		// setter or onChange hook fires, and the embedded blocks receive them in doCreate.
		markParametersAreSet();
		this.capacity = capacity;
		this.maximumCapacity = maximumCapacity;
		this.enableTimeout = enableTimeout;
		this.enablePreemption = enablePreemption;
		this.sendResources = sendResources;
		this.destinationType = destinationType;
		this.attachResources = attachResources;
		this.animationGuide = animationGuide;
		this.animationType = animationType;
		this.animationForward = animationForward;
		this.enableStats = enableStats;
	}

	@MireMexInternalCodegenAPI
	private void instantiatePopulations() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		instantiatePopulations();
		setupPlainVariables_NetworkSeize();
		_createPersistentElementsAP0();
		instantiatePopulations();
		// Each block has its parameters copied and its create() run in pipeline order before any
		// port is connected.
		setupParameters_queue( queue );
		create_queue(queue);
		setupParameters_sendTo( sendTo );
		create_sendTo(sendTo);
		setupParameters_sendOrNot( sendOrNot );
		create_sendOrNot(sendOrNot);
		setupParameters_enter( enter );
		create_enter(enter);
		setupParameters_attachOrNot( attachOrNot );
		create_attachOrNot(attachOrNot);
		setupParameters_attach( attach );
		create_attach(attach);

		// in is mapped onto the queue's input, and the queue's timeout and preempted exits become
		// outTimeout and outPreempted. Granted entities go from enter to sendOrNot, whose outF
		// passes through sendTo and whose outT bypasses it; both reach attachOrNot.
		in.map( queue.in );
		outTimeout.map( queue.outTimeout );
		outPreempted.map( queue.outPreempted );
		enter.out.connect( sendOrNot.in );
		sendOrNot.outF.connect( sendTo.in );
		// out is mapped twice, once per final path, so entities reach it whether or not they were
		// attached; toString and textOutCount add the two inner counts for the same reason.
		out.map( attachOrNot.outT );
		out.map( attach.out );
		sendTo.out.connect( attachOrNot.in );
		sendOrNot.outT.connect( attachOrNot.in );
		attachOrNot.outF.connect( attach.in );
		setupInitialConditions_xjal(NetworkSeize.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Applied only when the extension supports both spatial metrics and space type. The
		// default is 10 pixels per minute converted to meters per second. With a scale of 20
		// pixels per meter, 10 / 20 gives 0.5 m per minute, and 0.5 / 60 gives about 0.00833 m/s.
		if ((ext instanceof ExtAgentWithSpatialMetrics) && (ext instanceof ExtWithSpaceType)) {
			// default speed: 10 pixels per minute
			double eps = (10 / getScale().pixelsPerUnit(METER)) / 60;
			((ExtAgentWithSpatialMetrics) ext).setSpeed(eps, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Embedded blocks start after the agent's own start, in the order they were created.
		queue.start();
		sendTo.start();
		sendOrNot.start();
		enter.start();
		attachOrNot.start();
		attach.start();
	}

	// Plain Java methods
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		setupPlainVariables_NetworkSeize();

	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_NetworkSeize(){
	}

	@Override
	public String toString() {

		/*
		 * Simulation status
		 */

		String toReturn = getFullName() + ": NetworkSeize\n";
		// The capacity shown is the queue's field, which set_capacity and setupParameters_queue
		// keep equal to this block's capacity.
		toReturn += Messages.get(Messages.TOSTR_CAPACITY) + format(queue.capacity) + "\n";
		toReturn += Messages.get(Messages.TOSTR_TIMEOUT) + ( ( enableTimeout ) ? Messages.get( Messages.TOSTR_ENABLED ) : Messages.get( Messages.TOSTR_DISABLED ) ) + "\n";
		toReturn += Messages.get(Messages.TOSTR_PREEMPTION) + ( ( enablePreemption ) ? Messages.get( Messages.TOSTR_ENABLED ) : Messages.get( Messages.TOSTR_DISABLED ) ) + "\n";
		toReturn += Messages.get(Messages.NETSEIZE_TOSTR_SEND_SEIZED) + ( ( sendResources ) ? Messages.get(Messages.NETSEIZE_TOSTR_SEND_SEIZED_TO) + NetworkSendTo.destTypeToString(destinationType) : Messages.get( Messages.TOSTR_NO ) ) + "\n";
		toReturn += Messages.get(Messages.NETSEIZE_TOSTR_ATTACH_SEIZED) + ( ( attachResources ) ? Messages.get( Messages.TOSTR_YES ) : Messages.get( Messages.TOSTR_NO ) ) + "\n";
		toReturn += Messages.get(Messages.TOSTR_STD_IN) + queue.in + "\n";
		// Sums the two inner exits mapped to out. Example: 7 entities leaving without attaching
		// plus 5 through attach prints 12.
		toReturn += Messages.get(Messages.TOSTR_STD_OUT) + format(attachOrNot.outT.count() + attach.out.count()) + "\n";
		// Timeout and preemption counts are printed only when the matching feature is enabled.
		if( enableTimeout )
			toReturn += Messages.get(Messages.TOSTR_OUTTIMEOUT) + queue.outTimeout + "\n";
		if( enablePreemption )
			toReturn += Messages.get(Messages.TOSTR_OUTPREEMPTED) + queue.outPreempted + "\n";
		toReturn += Messages.get(Messages.NETSEIZE_TOSTR_QUEUE_CONTAINS) + format(queue.size()) + "\n";

		// Lists at most 100 queued entities, because the counter breaks after the 100th. The
		// ellipsis is added only when more than 100 are queued, so exactly 100 prints them all
		// with no ellipsis, while 150 prints the first 100 followed by the ellipsis.
		int i = 0;
		for(Entity entity : queue.queue)
			{
			toReturn += "  " + entity + "\n";
			i++;
			if( i >= 100 ) break;
			}

		if( queue.size() > 100 )
			{
			toReturn += "  ...";
			}

		return toReturn;
	}

	/**
	 * Index access into the queue; index 0 is the entity that granted() would remove next.
	 */
	T get(int index) {
		return queue.get(index);
	}

	public T remove( T entity ) {
		// The request is cancelled only when the queue actually held the entity. A null result
		// leaves the network untouched and is returned to the caller as is.
		T ret = queue.remove( entity );
		if (ret != null) this.cancelRequest(ret);
		return ret;
	}

	public int size() {
		return this.queue.size();
	}

	// with preemption, a newly entered first entity cancels the request of the entity behind it
	private void cancelRequestPreempted(T entity) {
		// Example: the queue holds A, whose request is pending, and B enters and is placed at
		// index 0, giving B, A. All three guards pass (preemption on, B at index 0, size 2), so
		// A's request is cancelled while A stays queued. If B had landed behind A, or B were
		// alone, nothing is cancelled.
		if (!enablePreemption) return;
		if (entity != queue.get(0)) return;
		if (queue.size() <= 1) return;

		cancelRequest(queue.get(1));
	}

	public NetworkStoragePick get_NetworkStoragePick() {
		// Returns the owner only when it is a NetworkStoragePick and null otherwise, so callers
		// can tell which storage block, if any, contains this seize; get_NetworkStoragePut does
		// the same for NetworkStoragePut.
		Agent tmp = getOwner();
		if (tmp instanceof NetworkStoragePick) return (NetworkStoragePick) tmp;
		return null;
	}

	public NetworkStoragePut get_NetworkStoragePut() {
		Agent tmp = getOwner();
		if (tmp instanceof NetworkStoragePut) return (NetworkStoragePut) tmp;
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// Starts from the superclass list, or a new LinkedList when that is null, and appends the
		// six blocks in creation order.
		List<Object> childs = super.getEmbeddedObjects();
		if(childs == null) childs = new LinkedList<Object>();
		childs.add(queue);
		childs.add(sendTo);
		childs.add(sendOrNot);
		childs.add(enter);
		childs.add(attachOrNot);
		childs.add(attach);
		return childs;
	}

	@Override
	public AgentList<? extends NetworkSeize> getPopulation() {
		return (AgentList<? extends NetworkSeize>)super.getPopulation();
	}

	@Override
	public List<? extends NetworkSeize> agentsInRange(double distance) {
		return (List<? extends NetworkSeize>)super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are destroyed first, then the six embedded blocks in creation order, and the
		// superclass last.
		in.onDestroy();
		outTimeout.onDestroy();
		outPreempted.onDestroy();
		out.onDestroy();
		queue.onDestroy();
		sendTo.onDestroy();
		sendOrNot.onDestroy();
		enter.onDestroy();
		attachOrNot.onDestroy();
		attach.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 182397653903916198L;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Descriptors are built once and held in a static field, so all instances share them.
		if(elementDesciptors == null)
		{
			elementDesciptors = createElementDescriptors(super.getElementDesciptors(), NetworkSeize.class);
		}
		return elementDesciptors;
	}
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors = null;

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	//------------------------------------- PRESENTATION -------------------------------------//

	/*
	 * Presentation and icon enumeration
	 */

	@MireMexInternalCodegenAPI
	protected static final int _text1 = 1;

	/**
	 * Shape ids 1 to 21 key every getShape switch below, and _SHAPE_NEXT_ID_xjal is one past the
	 * last. The group ids presentation 0 and icon -1 lie outside that range.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _text = 2;

	protected static final int rectFill = 3;

	protected static final int line = 4;

	protected static final int line1 = 5;

	protected static final int textOutCount = 6;

	protected static final int textInCount = 7;

	protected static final int textSize = 8;

	protected static final int poly = 9;

	protected static final int line3 = 10;

	protected static final int line4 = 11;

	protected static final int oval = 12;

	protected static final int poly1 = 13;

	protected static final int textOutTimeoutCount = 14;

	protected static final int clickSensitiveArea = 15;

	protected static final int cannotExitIndicator = 16;

	protected static final int oval1 = 17;

	protected static final int oval2 = 18;

	protected static final int oval3 = 19;

	protected static final int polyline = 20;

	protected static final int textOutPreemptedCount = 21;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 22;

	/**
	 * The presentation group is empty, and isPublicPresentationDefined returns false; only the
	 * icon group has members.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {};


	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	protected static final int presentation = 0;

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent obj) {
		return super.isEmbeddedAgentPresentationVisible(obj);
	}

	/**
	 * The icon group lists all 21 shape ids, so getShapeGroupContent(icon) returns every shape the
	 * switches below describe.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = new int[] {
		_text1,
		_text,
		rectFill,
		line,
		line1,
		textOutCount,
		textInCount,
		textSize,
		poly,
		line3,
		line4,
		oval,
		poly1,
		textOutTimeoutCount,
		clickSensitiveArea,
		cannotExitIndicator,
		oval1,
		oval2,
		oval3,
		polyline,
		textOutPreemptedCount
	};

	protected static final int icon = -1;

	/**
	 * Two fonts serve all text: 7-point for the P and T labels and 8-point, shared by reference,
	 * for the five counters.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _text1_Font = new Font("SansSerif", Font.PLAIN, 7);

	@MireMexInternalCodegenAPI
	protected static final Font _text_Font = _text1_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);

	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font = _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font = _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textOutTimeoutCount_Font = _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textOutPreemptedCount_Font = _textOutCount_Font;

	/**
	 * The three small ovals and the polyline use one colour value built with hasalpha true, so the
	 * top byte of the int supplies the alpha.
	 */
	protected static final Color _oval1_Fill_Color = new Color(-14990678,  true);

	protected static final Color _oval2_Fill_Color = new Color(-14990678,  true);

	protected static final Color _oval3_Fill_Color = new Color(-14990678,  true);

	protected static final Color _polyline_Line_Color = new Color(-14990678,  true);

	/**
	 * Offsets are relative to the position from getShapeX and getShapeY. poly's points (0,0),
	 * (13,0), (13,8), (0,8) outline a 13 by 8 box, which at (63,46) spans x 63 to 76 and y 46 to
	 * 54.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() {
		return new double[] { 0, 13, 13, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() {
		return new double[] { 0, 0, 8, 8 };
	}

	/**
	 * The offsets (0,0), (4,-5), (8,0) form a triangle. At (76,61) its corners fall at (76,61),
	 * (80,56) and (84,61), and it is filled red.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX_xjal() {
		return new double[] { 0, 4, 8 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY_xjal() {
		return new double[] { 0, -5, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// At (85,70) the offsets give (85,70), (80,65) and (75,70), which are the positions of
		// oval3, oval2 and oval1, so the polyline joins the three small ovals.
		return new double[] { 0, -5, -10 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] { 0, -5, 0 };
	}


	// Array of shape group's content and group's shape properties.
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(final int shapeId, final int gid, final double absoluteX, final double absoluteY)
	{
		// A click on clickSensitiveArea is consumed by returning true with no further action, so
		// the superclass never sees it; other shapes fall through.
		switch(shapeId) {
			case clickSensitiveArea:
			return true;
		}

		return super.onShapeClick(shapeId, gid, absoluteX, absoluteY);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(final int shapeId)
	{
		switch(shapeId) {
			case icon:
			return _icon_content;
			case presentation:
			return _presentation_content;
		}

		return super.getShapeGroupContent(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(final int shapeId)
	{
		// Gives each numbered icon shape its constant's name; the persistent texts text1 and text
		// are named through getNameOfShape_xjal instead.
		switch(shapeId) {
			case cannotExitIndicator: // shape
			return "cannotExitIndicator";

			case textOutTimeoutCount: // shape
			return "textOutTimeoutCount";

			case line4: // shape
			return "line4";

			case line3: // shape
			return "line3";

			case rectFill: // shape
			return "rectFill";

			case clickSensitiveArea: // shape
			return "clickSensitiveArea";

			case oval: // shape
			return "oval";

			case polyline: // shape
			return "polyline";

			case line: // shape
			return "line";

			case textOutPreemptedCount:
			return "textOutPreemptedCount";

			case textSize: // shape
			return "textSize";

			case textInCount: // shape
			return "textInCount";

			case oval3: // shape
			return "oval3";

			case line1: // shape
			return "line1";

			case oval1: // shape
			return "oval1";

			case poly1: // shape
			return "poly1";

			case oval2: // shape
			return "oval2";

			case textOutCount: // shape
			return "textOutCount";

			case poly: // shape
			return "poly";
		}

		return super.getNameOfShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(final int shapeId)
	{
		switch(shapeId) {

			case icon:
			return SHAPE_GROUP;
			case presentation:
			return SHAPE_GROUP;

			case clickSensitiveArea: // shape
			return SHAPE_ROUNDED_RECTANGLE;

			case line: // shape
			return SHAPE_LINE;

			case line1: // shape
			return SHAPE_LINE;

			case oval1: // shape
			return SHAPE_OVAL;

			case oval2: // shape
			return SHAPE_OVAL;

			case oval3: // shape
			return SHAPE_OVAL;

			case textInCount: // shape
			return SHAPE_TEXT;

			case textOutTimeoutCount: // shape
			return SHAPE_TEXT;

			case textOutPreemptedCount:
			return SHAPE_TEXT;

			case textOutCount: // shape
			return SHAPE_TEXT;

			case textSize: // shape
			return SHAPE_TEXT;

			case rectFill: // shape
			return SHAPE_RECTANGLE;

			case poly: // shape
			return SHAPE_POLYLINE;

			case poly1: // shape
			return SHAPE_POLYLINE;

			case line3: // shape
			return SHAPE_LINE;

			case line4: // shape
			return SHAPE_LINE;

			case oval: // shape
			return SHAPE_OVAL;

			case cannotExitIndicator: // shape
			return SHAPE_OVAL;

			case polyline: // shape
			return SHAPE_POLYLINE;

		}

		return super.getShapeType(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(final int shapeId)
	{
		switch(shapeId) {

			case textOutTimeoutCount: // shape
			// These three shapes take their visibility from shapes of embedded blocks, given by
			// those blocks' shape ids. cannotExitIndicator shows when either the sendOrNot or the
			// sendTo shape is visible; other shapes use the superclass rule.
			return queue.isShapeVisible(13);

			case cannotExitIndicator: // shape
			return (sendOrNot.isShapeVisible(11) || sendTo.isShapeVisible(5));

			case textOutPreemptedCount:
			return queue.isShapeVisible(15);

		}

		return super.isShapeVisible(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(final int shapeId, final int gid)
	{
		// Adding getShapeLineDx, line runs from x 55 to 61 and line1 from 83 to 95 at y 50,
		// between the in port at x 50 and the out port at x 100, where cannotExitIndicator is
		// centred.
		switch(shapeId) {

			case line: // shape
			return 55;

			case line1: // shape
			return 83;

			case oval1: // shape
			return 75;

			case oval2: // shape
			return 80;

			case oval3: // shape
			return 85;

			case textInCount: // shape
			return 60;

			case textOutTimeoutCount: // shape
			return 86;

			case textOutPreemptedCount:
			return 54;

			case textOutCount: // shape
			return 90;

			case textSize: // shape
			return 70;

			case clickSensitiveArea: // shape
			return 55;

			case rectFill: // shape
			return 66;

			case poly: // shape
			return 63;

			case poly1: // shape
			return 76;

			case line3: // shape
			return 66;

			case line4: // shape
			return 71;

			case oval: // shape
			return 80;

			case cannotExitIndicator: // shape
			return 100;

			case polyline: // shape
			return 85;

		}

		return super.getShapeX(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case line: // shape
			return 50;

			case line1: // shape
			return 50;

			case oval1: // shape
			return 70;

			case oval2: // shape
			return 65;

			case oval3: // shape
			return 70;

			case textInCount: // shape
			return 56;

			case textOutTimeoutCount: // shape
			return 32;

			case textOutPreemptedCount:
			return 32;

			case textOutCount: // shape
			return 56;

			case textSize: // shape
			return 28;

			case clickSensitiveArea: // shape
			return 40;

			case rectFill: // shape
			return 46;

			case poly: // shape
			return 46;

			case poly1: // shape
			return 61;

			case line3: // shape
			return 46;

			case line4: // shape
			return 46;

			case oval: // shape
			return 50;

			case cannotExitIndicator: // shape
			return 50;

			case polyline: // shape
			return 70;

		}

		return super.getShapeY(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(final int shapeId, final int gid)
	{
		// null means no outline for that shape. cannotExitIndicator gets a red outline three units
		// wide through getShapeLineWidth.
		switch(shapeId) {

			case clickSensitiveArea: // shape
			return null;

			case line: // shape
			return UtilitiesColor.black;

			case line1: // shape
			return UtilitiesColor.black;

			case oval1: // shape
			return null;

			case oval2: // shape
			return null;

			case oval3: // shape
			return null;

			case rectFill: // shape
			return null;

			case poly: // shape
			return UtilitiesColor.black;

			case poly1: // shape
			return null;

			case line3: // shape
			return UtilitiesColor.black;

			case line4: // shape
			return UtilitiesColor.black;

			case oval: // shape
			return UtilitiesColor.black;

			case cannotExitIndicator: // shape
			return UtilitiesColor.red;

			case polyline: // shape
			return _polyline_Line_Color;

		}

		return super.getShapeLineColor(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case oval1: // shape
			return _oval1_Fill_Color;

			case oval2: // shape
			return _oval2_Fill_Color;

			case oval3: // shape
			return _oval3_Fill_Color;

			case textInCount: // shape
			return UtilitiesColor.royalBlue;

			case textOutTimeoutCount: // shape
			return UtilitiesColor.royalBlue;

			case textOutPreemptedCount:
			return UtilitiesColor.royalBlue;

			case textOutCount: // shape
			return UtilitiesColor.royalBlue;

			case textSize: // shape
			return UtilitiesColor.green;

			case rectFill: // shape
			// Shows how full the queue is: white when empty, light sky blue while size is below
			// queue.capacity, and gold once it reaches it. With capacity 100, size 0 gives white,
			// 40 light sky blue and 100 gold.
			return (queue.size() == 0) ? UtilitiesColor.white : (queue.size() < queue.capacity) ? UtilitiesColor.lightSkyBlue : UtilitiesColor.gold;

			case oval: // shape
			return UtilitiesColor.white;

			case poly1: // shape
			return UtilitiesColor.red;

		}

		return super.getShapeFillColor(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case clickSensitiveArea: // shape
			return LINE_STYLE_SOLID;

			case line: // shape
			return LINE_STYLE_SOLID;

			case line1: // shape
			return LINE_STYLE_SOLID;

			case oval1: // shape
			return LINE_STYLE_SOLID;

			case oval2: // shape
			return LINE_STYLE_SOLID;

			case oval3: // shape
			return LINE_STYLE_SOLID;

			case rectFill: // shape
			return LINE_STYLE_SOLID;

			case poly: // shape
			return LINE_STYLE_SOLID;

			case poly1: // shape
			return LINE_STYLE_SOLID;

			case line3: // shape
			return LINE_STYLE_SOLID;

			case line4: // shape
			return LINE_STYLE_SOLID;

			case oval: // shape
			return LINE_STYLE_SOLID;

			case cannotExitIndicator: // shape
			return LINE_STYLE_SOLID;

			case polyline: // shape
			return LINE_STYLE_SOLID;

		}

		return super.getShapeLineStyle(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case cannotExitIndicator: // shape
			return 3;

		}

		return super.getShapeLineWidth(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(final int shapeId, final int gid)
	{
		// line and line1 are horizontal (dy 0), while line3 and line4 are vertical with dx 0 and
		// dy 8, matching the 8-unit height of rectFill and poly at y 46.
		switch(shapeId) {

			case line: // shape
			return 6;

			case line1: // shape
			return 12;

			case line3: // shape
			return 0;

			case line4: // shape
			return 0;

		}

		return super.getShapeLineDx(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case line: // shape
			return 0;

			case line1: // shape
			return 0;

			case line3: // shape
			return 8;

			case line4: // shape
			return 8;

		}

		return super.getShapeLineDy(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(final int shapeId, final int gid)
	{
		// rectFill at (66,46) is 10 by 8, spanning x 66 to 76 inside poly's outline, with line3
		// and line4 at x 66 and 71 crossing it vertically.
		switch(shapeId) {

			case cannotExitIndicator: // shape
			return 20;

			case clickSensitiveArea: // shape
			return 40;

			case oval: // shape
			return 6;

			case oval1: // shape
			return 4;

			case oval2: // shape
			return 4;

			case oval3: // shape
			return 4;

			case rectFill: // shape
			return 10;

		}

		return super.getShapeWidth(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case cannotExitIndicator: // shape
			return 20;

			case clickSensitiveArea: // shape
			return 20;

			case oval: // shape
			return 6;

			case oval1: // shape
			return 4;

			case oval2: // shape
			return 4;

			case oval3: // shape
			return 4;

			case rectFill: // shape
			return 8;

		}

		return super.getShapeHeight(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(final int shapeId, final int gid)
	{
		// Each oval's radius is half its width, so 20 wide gives radius 10, and getShapeRadiusY
		// reuses getShapeRadiusX for them, which makes them circles. clickSensitiveArea is a 40 by
		// 20 rounded rectangle with corner radius 5 in both directions.
		switch(shapeId) {

			case cannotExitIndicator: // shape
			return 10;

			case clickSensitiveArea: // shape
			return 5;

			case oval: // shape
			return 3;

			case oval1: // shape
			return 2;

			case oval2: // shape
			return 2;

			case oval3: // shape
			return 2;

		}

		return super.getShapeRadiusX(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case clickSensitiveArea: // shape
			return 5;

			case oval: // shape
			return getShapeRadiusX(shapeId, gid);

			case oval1: // shape
			return getShapeRadiusX(shapeId, gid);

			case oval2: // shape
			return getShapeRadiusX(shapeId, gid);

			case oval3: // shape
			return getShapeRadiusX(shapeId, gid);

			case cannotExitIndicator: // shape
			return getShapeRadiusX(shapeId, gid);

		}

		return super.getShapeRadiusY(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(final int shapeId, final int gid)
	{
		// Point counts must equal the lengths of the matching offset arrays: 4 for poly, and 3 for
		// poly1 and polyline.
		switch(shapeId) {

			case poly: // shape
			return 4;

			case poly1: // shape
			return 3;

			case polyline: // shape
			return 3;

		}

		return super.getShapeNPoints(shapeId, gid);
	}

	/**
	 * These static copies are computed once when the class loads, and getShapePointsDx and
	 * getShapePointsDy return these shared arrays.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case poly: // shape
			return _poly_pointsDX;

			case poly1: // shape
			return _poly1_pointsDX;

			case polyline: // shape
			return _polyline_pointsDX;

		}

		return super.getShapePointsDx(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(final int shapeId, final int gid)
	{
		switch(shapeId) {

			case poly: // shape
			return _poly_pointsDY;

			case poly1: // shape
			return _poly1_pointsDY;

			case polyline: // shape
			return _polyline_pointsDY;

		}

		return super.getShapePointsDy(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(final int shapeId, final int gid) {

		switch(shapeId) {

			case textInCount: // shape
			// The in, timeout and preempted counters reuse the queue's text shapes 7, 13 and 15.
			// Size and out counts are formatted here, and the out count sums both inner exits
			// mapped to out.
			return queue.getShapeText(7);

			case textSize: // shape
			return format(queue.size());

			case textOutTimeoutCount: // shape
			return queue.getShapeText(13);

			case textOutPreemptedCount:
			return queue.getShapeText(15);

			case textOutCount: // shape
			return format(attachOrNot.outT.count() + attach.out.count());

		}

		return super.getShapeText(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(final int shapeId, final int gid) {

		switch(shapeId) {

			case textInCount: // shape
			return _textInCount_Font;

			case textSize: // shape
			return _textSize_Font;

			case textOutTimeoutCount: // shape
			return _textOutTimeoutCount_Font;

			case textOutPreemptedCount:
			return _textOutPreemptedCount_Font;

			case textOutCount: // shape
			return _textOutCount_Font;

		}

		return super.getShapeFont(shapeId, gid);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(final int shapeId, final int gid) {

		switch(shapeId) {

			case textInCount: // shape
			return ALIGNMENT_RIGHT;

			case textSize: // shape
			return ALIGNMENT_CENTER;

			case textOutTimeoutCount: // shape
			return ALIGNMENT_LEFT;

			case textOutPreemptedCount:
			return ALIGNMENT_RIGHT;

			case textOutCount: // shape
			return ALIGNMENT_LEFT;

		}

		return super.getShapeTextAlignment(shapeId, gid);
	}

	// persistent text shapes
	protected ShapeText text1;
	protected ShapeText text;

	// Background elements creation
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0() {
		// Built in every constructor before the ports, so getPersistentShape can return them as
		// soon as the object exists. 'P' sits at x 63 and 'T' at x 77, both at y 29.
		text1 = new ShapeText(SHAPE_DRAW_2D, true, 63, 29, 0, 0, UtilitiesColor.dimGray, "P", _text1_Font, ALIGNMENT_CENTER);
		text = new ShapeText(SHAPE_DRAW_2D, true, 77, 29, 0, 0, UtilitiesColor.dimGray, "T", _text_Font, ALIGNMENT_CENTER);

	}

	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0() {

	}

	// persistent presentation element access
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) {
			// presentation resolves to null because no persistent object stands for it; only text1
			// and text are stored as objects.
			case presentation:
			return null;

			case _text1:
			return text1;

			case _text:
			return text;

		}

		return super.getPersistentShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape)
	{
		try
		{
			// Matches the two persistent texts by checkNameOfShape_xjal. An exception during the
			// check yields null, while a shape matching neither falls through to the superclass.
			if(shape == null) {
				return null;
			}
			String name = checkNameOfShape_xjal(shape, text1, "text1");
			if(name != null) {
				return name;
			}
			name = checkNameOfShape_xjal(shape, text, "text");
			if(name != null) {
				return name;
			}
		}
		catch(Exception e) {
			return null;
		}

		return super.getNameOfShape_xjal(shape);
	}

	// Communication : ports
	public Port<Object, Object> in;
	/**
	 * The ports are created in each constructor, mapped onto inner ports in doCreate and destroyed
	 * first in onDestroy.
	 */
	public Port<Object, Object> outTimeout;
	public Port<Object, Object> outPreempted;
	public Port<Object, Object> out;

	// Presentation
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports(final Panel panel,final Graphics2D g2d, final boolean publicPresentationOnly,final boolean callSuperFirst)
	{
		// Ports are skipped when only the public presentation is drawn during a superclass pass.
		// The positions match the hit tests in onClickModelAt_Ports.
		if(callSuperFirst && publicPresentationOnly) {
			return;
		}
		drawPort(panel,g2d,50, 50, -10, -20, null, in);
		drawPort(panel,g2d,80, 40, 10, 0, null, outTimeout);
		drawPort(panel,g2d,60, 40, -80, -15, null, outPreempted);
		drawPort(panel,g2d,100, 50, 10, 0, null, out);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters(final Panel panel,final Graphics2D g2d, final boolean publicPresentationOnly,final boolean callSuperFirst)
	{
		if(!publicPresentationOnly) {
			// Parameters are drawn in a column at x 350, 50 units apart from y 50 to 1000.
			// Function-like entries pass null with the flag 0x00001000, and value entries pass the
			// current field.
			drawParameter(panel,g2d,350, 50, 10, 0, "resources", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 100, 10, 0, "onEnter", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 150, 10, 0, "onExit", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 200, 10, 0, "capacity", capacity, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 250, 10, 0, "maximumCapacity", maximumCapacity, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 300, 10, 0, "enableTimeout", enableTimeout, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 350, 10, 0, "timeout", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 400, 10, 0, "onExitTimeout", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 450, 10, 0, "enablePreemption", enablePreemption, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 500, 10, 0, "priority", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 550, 10, 0, "onExitPreempted", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 600, 10, 0, "sendResources", sendResources, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 650, 10, 0, "destinationType", destinationType, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 700, 10, 0, "destinationNode", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 750, 10, 0, "destinationResource", null, 0x00001000);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 800, 10, 0, "attachResources", attachResources, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 850, 10, 0, "animationGuide", animationGuide, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 900, 10, 0, "animationType", animationType, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 950, 10, 0, "animationForward", animationForward, 0);
		}
		if(!publicPresentationOnly) {
			drawParameter(panel,g2d,350, 1000, 10, 0, "enableStats", enableStats, 0);
		}
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions(final Panel panel,final Graphics2D g2d, final boolean publicPresentationOnly,final boolean callSuperFirst)
	{
		if(!publicPresentationOnly) {
			// The two functions are drawn at x 500, with size at y 50 and remove at y 150.
			drawFunction(panel,g2d,500, 150, 10, 0, "remove");
		}
		if(!publicPresentationOnly) {
			drawFunction(panel,g2d,500, 50, 10, 0, "size");
		}
	}
	/**
	 * Draws model elements on a canvas.
	 * @param panel  - a panel to draw
	 * @param g2d  - the 2D context
	 * @param publicPresentationOnly  - check if only public presentation should be drawn
	 * @param callSuperFirst        - true when drawing is requested for a superclass part
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(final Panel panel,final Graphics2D g2d, final boolean publicPresentationOnly,final boolean callSuperFirst)
	{
		// The superclass part is always drawn first with callSuperFirst true, then this class's
		// ports, parameters and functions.
		super.drawModelElements(panel,g2d, publicPresentationOnly, true);
		drawModelElements_Ports(panel,g2d,publicPresentationOnly,callSuperFirst);
		drawModelElements_Parameters(panel,g2d,publicPresentationOnly,callSuperFirst);
		drawModelElements_Functions(panel,g2d,publicPresentationOnly,callSuperFirst);
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters(final Panel panel,final double x,final double y,final int clicks,final boolean publicPresentationOnly,final boolean callSuperFirst) {
		// Hit tests use the same coordinates as drawModelElements_Parameters, so an entry moved
		// there must move here too. Only value parameters open an inspection, and the
		// function-like entries at y 50, 100, 150, 350, 400, 500, 550, 700 and 750 are drawn but
		// not clickable. The first match wins.
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 200)) {
			panel.addInspect(350, 200, this, "capacity");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 250)) {
			panel.addInspect(350, 250, this, "maximumCapacity");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 300)) {
			panel.addInspect(350, 300, this, "enableTimeout");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 450)) {
			panel.addInspect(350, 450, this, "enablePreemption");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 600)) {
			panel.addInspect(350, 600, this, "sendResources");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 650)) {
			panel.addInspect(350, 650, this, "destinationType");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 800)) {
			panel.addInspect(350, 800, this, "attachResources");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 850)) {
			panel.addInspect(350, 850, this, "animationGuide");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 900)) {
			panel.addInspect(350, 900, this, "animationType");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 950)) {
			panel.addInspect(350, 950, this, "animationForward");
			return true;
		}
		if(!publicPresentationOnly && modelElementContains(x, y, 350, 1000)) {
			panel.addInspect(350, 1000, this, "enableStats");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports(final Panel panel,final double x,final double y,final int clicks,final boolean publicPresentationOnly,final boolean callSuperFirst) {
		if(callSuperFirst && publicPresentationOnly) {
			return false;
		}
		// Ports are tested in the order in, outTimeout, outPreempted, out, and the first one whose
		// area contains the point gets the inspection.
		if(modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if(modelElementContains(x, y, 80, 40)) {
			panel.addInspect(80, 40, this, "outTimeout");
			return true;
		}
		if(modelElementContains(x, y, 60, 40)) {
			panel.addInspect(60, 40, this, "outPreempted");
			return true;
		}
		if(modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(final Panel panel,final double x,final double y,final int clicks,final boolean publicPresentationOnly,final boolean callSuperFirst) {
		// Parameters are tested before ports, and the superclass only when neither matches, so an
		// overlapping hit goes to the parameter.
		if(onClickModelAt_Parameters(panel, x, y, clicks, publicPresentationOnly, callSuperFirst)) {
			return true;
		}
		if(onClickModelAt_Ports(panel, x, y, clicks, publicPresentationOnly, callSuperFirst)) {
			return true;
		}
		return super.onClickModelAt(panel, x, y, clicks, publicPresentationOnly, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> p)
	{
		if(p == in) return "in";
		if(p == outTimeout) return "outTimeout";
		if(p == outPreempted) return "outPreempted";
		if(p == out) return "out";
		return super.getNameOf(p);
	}

}
