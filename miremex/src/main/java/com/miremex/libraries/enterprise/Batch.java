/*
 * Collects entities arriving on the in port into an internal queue and, each time the queue holds
 * batchSize of them, removes that many from its front, wraps them in a new batch entity and pushes
 * the batch out through the out port. Arrivals run through the queue's onEnter override, which
 * calls the onEnter hook and then checkBatch; checkBatch calls newBatch, entityShape, onAdd once
 * per member and onExit, in that order. Animation and statistics parameters are copied into the
 * queue when it is set up and forwarded again whenever they change. The rest of the class draws a
 * fixed icon from numbered shapes and handles parameter inspection.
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
 * Waits for batchSize incoming entities and groups them into a batch entity.
 */
public class Batch<T extends Entity, TBatch extends Entity> extends Agent {
	/**
	 * Builds the queue right away through instantiateBaseStructureThis_xjal, so queue is non-null
	 * as soon as this constructor returns and before doCreate maps the in port onto it.
	 */
	public Batch(final Engine engine, final Agent owner,
			final AgentList<? extends Batch> ownerPopulation) {
		super(engine, owner, (AgentList) ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}

	/**
	 * Leaves queue null; it is built only when instantiateBaseStructure_xjal is called later, so
	 * nothing that touches queue may run before that.
	 */
	public Batch() {
	}

	/**
	 * Marks the parameters as set before assigning them, so a later setParametersToDefaultValues
	 * pass can tell they were supplied. The fields are assigned directly, so no onChange hook runs
	 * and the queue is not touched here.
	 */
	public Batch(int batchSize, boolean permanent, boolean uniqueShape, boolean enableRotation,
			boolean enableVerticalRotation, Shape animationGuide, int animationType, boolean animationForward,
			boolean enableStats) {
		markParametersAreSet();
		this.batchSize = batchSize;
		this.permanent = permanent;
		this.uniqueShape = uniqueShape;
		this.enableRotation = enableRotation;
		this.enableVerticalRotation = enableVerticalRotation;
		this.animationGuide = animationGuide;
		this.animationType = animationType;
		this.animationForward = animationForward;
		this.enableStats = enableStats;
	}

	/**
	 * Number of entities per batch. It is checked at startup and on every change, where a value of
	 * zero or below reports an error. checkBatch compares it with the queue size and also uses it
	 * as the loop count.
	 */
	public int batchSize;

	/**
	 * When true, members are only handed to onAdd and leave the flow. When false, each member is
	 * also stored in the batch's contents.
	 */
	public boolean permanent;

	/**
	 * Hook called for each arrival after it is already in the queue and before checkBatch runs, so
	 * queue.size() here counts the arrived entity.
	 */
	public void onEnter(T arrived) {
	}

	/**
	 * Makes the container entity for one batch. checkBatch casts the result to TBatch without a
	 * check, so whatever object this returns is what onAdd, onExit and the out port receive.
	 */
	public Entity newBatch() {
		return new Entity();
	}

	/**
	 * Hook called once per member, in queue order, after the member has been removed from the
	 * queue and before it is added to the batch contents.
	 */
	public void onAdd(T actor, TBatch batch) {
	}

	/**
	 * Hook called once the batch holds all its members and just before it is pushed to the out
	 * port.
	 */
	public void onExit(TBatch batch) {
	}

	/**
	 * Called once per batch, right after newBatch and before any member is removed, so the batch
	 * is still empty when this runs.
	 */
	public Shape entityShape(TBatch batch) {
		// null keeps the batch entity's own shape
		return null;
	}

	/**
	 * When true, a shape returned by entityShape is taken out of its group and cloned, so each
	 * batch draws its own copy instead of sharing one shape object.
	 */
	public boolean uniqueShape;

	/**
	 * Passed together with enableVerticalRotation to batch.enableRotation for each new batch.
	 * Changing either flag affects only batches made afterwards.
	 */
	public boolean enableRotation;

	public boolean enableVerticalRotation;




	/**
	 * Assigns every default straight into the fields without calling the set_ methods, so no
	 * onChange hook runs and no queued entities are flushed here.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		batchSize = _batchSize_DefaultValue_xjal();
		permanent = _permanent_DefaultValue_xjal();
		uniqueShape = _uniqueShape_DefaultValue_xjal();
		enableRotation = _enableRotation_DefaultValue_xjal();
		enableVerticalRotation = _enableVerticalRotation_DefaultValue_xjal();
		animationGuide = _animationGuide_DefaultValue_xjal();
		animationType = _animationType_DefaultValue_xjal();
		animationForward = _animationForward_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	/**
	 * Default batch size of 10. The local self is not used.
	 */
	@MireMexInternalCodegenAPI
	public int _batchSize_DefaultValue_xjal() {
		Batch self = this;
		return 10;
	}

	/**
	 * Returns at once when the value is unchanged, so no hook fires. Otherwise the change hook
	 * receives the previous value, then the general onChange runs.
	 */
	public void set_batchSize(int batchSize) {
		if(batchSize==this.batchSize) return;		int _oldValue_xjal=this.batchSize;
		this.batchSize = batchSize;
		onChange_batchSize_xjal(_oldValue_xjal);		this.onChange();}

	/**
	 * Passes the current value, not the old one, as the hook argument. The hook below does not
	 * read its argument, so this makes no difference.
	 */
	protected void onChange_batchSize()
	{ onChange_batchSize_xjal(batchSize);
	}

	/**
	 * Validates the new size and then releases as many full batches as the queue already holds.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_batchSize_xjal(int oldValue)
	{
		if (batchSize <= 0) {
			error(Messages.get(Messages.ERROR_BATCH_INVALID_SIZE));
		}
		// Lowering the size can leave several full batches waiting at once. With 7 entities queued
		// and the size changed from 10 to 3, the loop builds one batch (4 left), a second (1
		// left), then stops because 1 < 3.
		while (queue.size() >= batchSize) {
			checkBatch();
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _permanent_DefaultValue_xjal() {
		Batch self = this;
		return true;
	}

	/**
	 * The new value only affects batches built after this call; batches already sent out keep
	 * whatever contents they were given.
	 */
	public void set_permanent(boolean permanent) {
		if(permanent==this.permanent) return;		boolean _oldValue_xjal=this.permanent;
		this.permanent = permanent;
		onChange_permanent_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_permanent()
	{ onChange_permanent_xjal(permanent);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_permanent_xjal(boolean oldValue)
	{
	}

	@MireMexInternalCodegenAPI
	public boolean _uniqueShape_DefaultValue_xjal() {
		Batch self = this;
		return false;
	}

	public void set_uniqueShape(boolean uniqueShape) {
		if(uniqueShape==this.uniqueShape) return;		boolean _oldValue_xjal=this.uniqueShape;
		this.uniqueShape = uniqueShape;
		onChange_uniqueShape_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_uniqueShape()
	{ onChange_uniqueShape_xjal(uniqueShape);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_uniqueShape_xjal(boolean oldValue)
	{
	}

	@MireMexInternalCodegenAPI
	public boolean _enableRotation_DefaultValue_xjal() {
		Batch self = this;
		return false;
	}

	public void set_enableRotation(boolean enableRotation) {
		if(enableRotation==this.enableRotation) return;		boolean _oldValue_xjal=this.enableRotation;
		this.enableRotation = enableRotation;
		onChange_enableRotation_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_enableRotation()
	{ onChange_enableRotation_xjal(enableRotation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableRotation_xjal(boolean oldValue)
	{
	}

	@MireMexInternalCodegenAPI
	public boolean _enableVerticalRotation_DefaultValue_xjal() {
		Batch self = this;
		return true;
	}

	public void set_enableVerticalRotation(boolean enableVerticalRotation) {
		if(enableVerticalRotation==this.enableVerticalRotation) return;		boolean _oldValue_xjal=this.enableVerticalRotation;
		this.enableVerticalRotation = enableVerticalRotation;
		onChange_enableVerticalRotation_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_enableVerticalRotation()
	{ onChange_enableVerticalRotation_xjal(enableVerticalRotation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableVerticalRotation_xjal(boolean oldValue)
	{
	}

	/**
	 * Sets a parameter by name. With _callOnChange_xjal true it goes through the matching set_
	 * method, so change hooks run and the value is forwarded to the queue. Otherwise it writes the
	 * field directly and skips them. Names not listed here go to the superclass.
	 */
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		switch (_name_xjal) {
		//Properties
		case "batchSize":
			if (_callOnChange_xjal) {
				// Accepts any Number and takes its int value, so a Long or Double is truncated to
				// an int. A value of another type fails the cast with ClassCastException.
				set_batchSize(((Number) _value_xjal).intValue());
			} else {
				this.batchSize = ((Number) _value_xjal).intValue();
			}
			return true;
		case "permanent":
			if (_callOnChange_xjal) {
				set_permanent((Boolean) _value_xjal);
			} else {
				this.permanent = (Boolean) _value_xjal;
			}
			return true;
		case "uniqueShape":
			if (_callOnChange_xjal) {
				set_uniqueShape((Boolean) _value_xjal);
			} else {
				this.uniqueShape = (Boolean) _value_xjal;
			}
			return true;
		case "enableRotation":
			if (_callOnChange_xjal) {
				set_enableRotation((Boolean) _value_xjal);
			} else {
				this.enableRotation = (Boolean) _value_xjal;
			}
			return true;
		case "enableVerticalRotation":
			if (_callOnChange_xjal) {
				set_enableVerticalRotation((Boolean) _value_xjal);
			} else {
				this.enableVerticalRotation = (Boolean) _value_xjal;
			}
			return true;
		case "animationGuide":
			if (_callOnChange_xjal) {
				set_animationGuide((Shape) _value_xjal);
			} else {
				this.animationGuide = (Shape) _value_xjal;
			}
			return true;
		case "animationType":
			if (_callOnChange_xjal) {
				set_animationType(((Number) _value_xjal).intValue());
			} else {
				this.animationType = ((Number) _value_xjal).intValue();
			}
			return true;
		case "animationForward":
			if (_callOnChange_xjal) {
				set_animationForward((Boolean) _value_xjal);
			} else {
				this.animationForward = (Boolean) _value_xjal;
			}
			return true;
		case "enableStats":
			if (_callOnChange_xjal) {
				set_enableStats((Boolean) _value_xjal);
			} else {
				this.enableStats = (Boolean) _value_xjal;
			}
			return true;
		default:
			return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
		}
	}

	/**
	 * Boxes primitive fields so they fit the generic return type. The caller's T is unchecked, so
	 * a wrong expected type only fails where the result is used.
	 */
	@Override
	public <T> T getParameter(String _name_xjal) {
		switch (_name_xjal) {
		//Properties
		case "batchSize":
			return (T)(Integer)batchSize;
		case "permanent":
			return (T)(Boolean)permanent;
		case "uniqueShape":
			return (T)(Boolean)uniqueShape;
		case "enableRotation":
			return (T)(Boolean)enableRotation;
		case "enableVerticalRotation":
			return (T)(Boolean)enableVerticalRotation;
		case "animationGuide":
			return (T)animationGuide;
		case "animationType":
			return (T)(Integer)animationType;
		case "animationForward":
			return (T)(Boolean)animationForward;
		case "enableStats":
			return (T)(Boolean)enableStats;
		default:
			return super.getParameter(_name_xjal);
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	/**
	 * Builds the name list once, with the superclass names first and this class's nine names after
	 * them, then keeps it in a static field shared by all Batch instances.
	 */
	@Override
	public String[] getParameterNames() {
		String[] result = _parameterNames_xjal;
		if (result == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("batchSize");
			list.add("permanent");
			list.add("uniqueShape");
			list.add("enableRotation");
			list.add("enableVerticalRotation");
			list.add("animationGuide");
			list.add("animationType");
			list.add("animationForward");
			list.add("enableStats");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built lazily on first request and then shared by all instances through the static field.
		if (elementDesciptors_xjal == null) {
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Batch.class);
		}
		return elementDesciptors_xjal;
	}

	@MireMexInternalCodegenAPI
	protected final static short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	/**
	 * Reports the embedded queue under the name "queue"; any other agent is named by the
	 * superclass.
	 */
	public String getNameOf(final Agent ao) {
		if (ao == queue) return "queue";
		return super.getNameOf(ao);
	}

	public AgentAnimationSettings getAnimationSettingsOf(final Agent ao) {
		AgentAnimationSettings _result = super.getAnimationSettingsOf(ao);
		return _result;
	}

	public String getNameOf(final AgentList<?> aolist) {
		return super.getNameOf(aolist);
	}

	public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> aolist) {
		AgentAnimationSettings _result = super.getAnimationSettingsOf(aolist);
		return _result;
	}

	/**
	 * Holds entities that have arrived but are not yet batched. Its in port is the target of this
	 * agent's in port.
	 */
	public Queue<T> queue;
	protected Queue<T> instantiate_queue_xjal() {
		// Anonymous subclass that turns off database logging and routes every arrival back into
		// this Batch.
		final Queue<T> _result_xjal = new Queue<T>(getEngine(), this, null) {

			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 3073895507108946898L;

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) { return false; }

			// Called by the queue for each entity it accepts; hands the entity to
			// _queue_onEnter_xjal together with the queue itself.
			@Override
			public void onEnter(T entity) {
				Batch.this._queue_onEnter_xjal(this, entity);
			}
		};
		return _result_xjal;}private void setupParameters_queue_xjal(final Queue<T> self) {
			setupParameters_queue_xjal(self, null);
		}
		@MireMexInternalCodegenAPI private void create_queue_xjal(final Queue<T> self) {
			create_queue_xjal(self, null);
		}
		/**
		 * Copies this agent's animation and statistics settings into the queue, which is why later
		 * changes must be forwarded by the onChange hooks below.
		 */
		private void setupParameters_queue_xjal(final Queue<T> self, TableInput _t) {
			self.capacity = self._capacity_DefaultValue_xjal();
			// Capacity is not limited and timeouts are off, so every arrival stays in the queue
			// until checkBatch removes it.
			self.maximumCapacity = true;
			self.enableTimeout = false;
			self.enablePreemption = self._enablePreemption_DefaultValue_xjal();
			self.animationGuide = animationGuide;
			self.animationType = animationType;
			self.animationForward = animationForward;
			self.enableStats = enableStats;
		}
		@MireMexInternalCodegenAPI private void create_queue_xjal(final Queue<T> self, TableInput _t) {
			self.create();
		}
		/**
		 * Runs the user hook first and then checkBatch, so onEnter can inspect or change the queue
		 * before a batch is built from it.
		 */
		private void _queue_onEnter_xjal(Queue<T> _this_xjal, T arrived) {
			onEnter(arrived);
			// At most one batch is built per arrival. Since each arrival adds one entity, the
			// queue never holds more than batchSize entities here unless batchSize is lowered, and
			// that case is handled by the batch size change hook.
			checkBatch();

		}

	public Shape animationGuide;
	@MireMexInternalCodegenAPI
	public Shape _animationGuide_DefaultValue_xjal() {
		Batch self = this;
		return 	null;
	}

	public void set_animationGuide(Shape animationGuide) {
		if(animationGuide==this.animationGuide) return;		Shape _oldValue_xjal=this.animationGuide;
		this.animationGuide = animationGuide;
		onChange_animationGuide_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_animationGuide()
	{ onChange_animationGuide_xjal(animationGuide);
	}

	/**
	 * Forwards the new guide shape to the queue. This needs queue to exist, so a set_ call made
	 * before the queue is built fails.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_animationGuide_xjal(Shape oldValue)
	{
		Queue<T> self = this.queue;
		Shape _value = animationGuide;
		this.queue.set_animationGuide(_value);
	}

	public int animationType;
	@MireMexInternalCodegenAPI
	public int _animationType_DefaultValue_xjal() {
		Batch self = this;
		return 	1;
	}

	public void set_animationType(int animationType) {
		if(animationType==this.animationType) return;		int _oldValue_xjal=this.animationType;
		this.animationType = animationType;
		onChange_animationType_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_animationType()
	{ onChange_animationType_xjal(animationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationType_xjal(int oldValue)
	{
		Queue<T> self = this.queue;
		int _value = animationType;
		this.queue.set_animationType(_value);
	}

	public boolean animationForward;
	@MireMexInternalCodegenAPI
	public boolean _animationForward_DefaultValue_xjal() {
		Batch self = this;
		return 	true;
	}

	public void set_animationForward(boolean animationForward) {
		if(animationForward==this.animationForward) return;		boolean _oldValue_xjal=this.animationForward;
		this.animationForward = animationForward;
		onChange_animationForward_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_animationForward()
	{ onChange_animationForward_xjal(animationForward);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationForward_xjal(boolean oldValue)
	{
		Queue<T> self = this.queue;
		boolean _value = animationForward;
		this.queue.set_animationForward(_value);
	}

	public boolean enableStats;
	@MireMexInternalCodegenAPI
	public boolean _enableStats_DefaultValue_xjal() {
		Batch self = this;
		return 	false;
	}

	public void set_enableStats(boolean enableStats) {
		if(enableStats==this.enableStats) return;		boolean _oldValue_xjal=this.enableStats;
		this.enableStats = enableStats;
		onChange_enableStats_xjal(_oldValue_xjal);		this.onChange();}

	protected void onChange_enableStats()
	{ onChange_enableStats_xjal(enableStats);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableStats_xjal(boolean oldValue)
	{
		Queue<T> self = this.queue;
		boolean _value = enableStats;
		this.queue.set_enableStats(_value);
	}

	/**
	 * Package-private lookup by position in the queue, with 0 as the first entity to be batched.
	 */
	T get(int index) {
		return queue.get(index);
	}

	/**
	 * Takes a specific entity out of the waiting queue so it never becomes part of a batch, and
	 * returns the queue's result.
	 */
	public T remove(T e) {
		T r = queue.remove(e);
		return r;
	}

	/**
	 * Number of entities waiting; always below batchSize between arrivals once checkBatch has run.
	 */
	public int size() {
		return queue.size();
	}

	/**
	 * Builds a multi-line description with the size, the permanent flag, both ports, the waiting
	 * count and the waiting entities.
	 */
	@Override
	public String toString() {
		String result = getFullName() + ": Batch\n";
		result += Messages.get(Messages.BATCH_TOSTR_SIZE) + format(batchSize) + "\n";
		result += Messages.get(Messages.BATCH_TOSTR_PERMANENT) + (permanent ? Messages.get(Messages.TOSTR_YES) : Messages.get(Messages.TOSTR_NO)) + "\n";
		result += Messages.get(Messages.TOSTR_STD_IN) + queue.in + "\n";
		result += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
		result += Messages.get(Messages.TOSTR_CONTAINS) + format(queue.size()) + "\n";

		// Lists at most 100 waiting entities. With 150 waiting, 100 lines are printed and then "
		// ...". With exactly 100, all are printed and no ellipsis is added.
		int count = 0;
		for (Entity e : queue.queue) {
			result += "  " + e + "\n";
			if (++count >= 100) break;
		}
		if (queue.size() > 100) {
			result += "  ...";
		}

		return result;
	}

	/**
	 * Builds and sends exactly one batch when the queue holds at least batchSize entities, and
	 * does nothing otherwise.
	 */
	void checkBatch() {
		if (queue.size() < batchSize) {
			return;
		}

		// The batch is created before any member is removed, so newBatch and entityShape can still
		// see the full queue.
		TBatch batch = (TBatch)newBatch();

		Shape shape = entityShape(batch);

		if (shape != null) {
			// Without cloning, every batch would hold the same shape object, and a change to one
			// batch's shape would show on all of them.
			if (uniqueShape) {
				// detach the shape from its group and give this batch its own copy
				UtilsInternal_xjal.removeFromGroup_xjal(shape);
				shape = shape.clone();
			}
			batch.setShape(shape);
		}

		// Applies the rotation flags to every batch, whether or not a shape was set above.
		batch.enableRotation(enableRotation, enableVerticalRotation);

		// Removes members from the front of the queue, oldest first. The early return above
		// guarantees at least batchSize entities, so removeFirst always has an entity here.
		for (int i = 0; i < batchSize; i++) {
			T entity = queue.removeFirst();

			onAdd(entity, batch);

			// Permanent batching drops the members after onAdd; only temporary batching keeps them
			// inside the batch contents.
			if (!permanent) {
				batch.addEntityToContents(entity);
			}
		}

		onExit(batch);

		// The batch leaves last, after onExit, so the hook sees the batch exactly as it will be
		// delivered.
		out.take(batch);
	}

	/**
	 * Push port that sends each finished batch onward. It is registered in onStartup and
	 * unregistered in onDestroy, and its count is shown in the icon.
	 */
	public OutPortPush out = new OutPortPush(this);

	/**
	 * Entry port. doCreate maps it onto queue.in, so entities sent here land in the queue and
	 * trigger its onEnter.
	 */
	public Port<Object, Object> in = new Port(this);

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 3073895553342677911L;


	//***************************************
	// Animation
	//***************************************

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font;

	protected static final Color _poly2_Fill_Color;
	static {
		_textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
		_textInCount_Font = _textOutCount_Font;
		_textSize_Font = _textOutCount_Font;
		_poly2_Fill_Color = new Color(-2967269, true);
	}

	/**
	 * Shape ids used by the shape callbacks below. Each id has its own case in those switches, and
	 * _SHAPE_NEXT_ID_xjal is one above the highest id.
	 */
	protected static final int rectFill = 1;
	protected static final int line = 2;
	protected static final int line1 = 3;
	protected static final int textOutCount = 4;
	protected static final int textInCount = 5;
	protected static final int textSize = 6;
	protected static final int poly = 7;
	protected static final int line2 = 8;
	protected static final int line3 = 9;
	protected static final int clickSensitiveArea = 10;
	protected static final int cannotExitIndicator = 11;
	protected static final int poly1 = 12;
	protected static final int poly2 = 13;
	protected static final int poly3 = 14;
	protected static final int poly4 = 15;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 16;

	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {};

	/**
	 * Group ids: presentation is 0 and empty, icon is -1 and holds every shape listed in
	 * _icon_content.
	 */
	protected static final int presentation = 0;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		return super.isEmbeddedAgentPresentationVisible(_a);
	}

	/**
	 * Draws all fifteen icon shapes, in this order.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = {rectFill, line, line1, textOutCount, textInCount, textSize, poly, line2, line3, clickSensitiveArea, cannotExitIndicator, poly1, poly2, poly3, poly4};
	protected static final int icon = -1;

	/**
	 * Polyline points are offsets from the shape's position. poly's four points form a 15 by 14
	 * outline, so at (61, 43) it spans x 61 to 76 and y 43 to 57.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() { return new double[] {0.0, 15.0, 15.0, 0.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() { return new double[] {0.0, 0.0, 14.0, 14.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX_xjal() { return new double[] {0.0, 0.0, 5.0, 5.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY_xjal() { return new double[] {0.0, 6.0, 9.0, 3.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDX_xjal() { return new double[] {0.0, 0.0, 5.0, 5.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDY_xjal() { return new double[] {0.0, 6.0, 3.0, -3.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDX_xjal() { return new double[] {0.0, -5.0, 0.0, 5.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDY_xjal() { return new double[] {0.0, 3.0, 6.0, 3.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDX_xjal() { return new double[] {0.0, -5.0, -5.0, 0.0, 5.0, 5.0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDY_xjal() { return new double[] {0.0, 3.0, 9.0, 12.0, 9.0, 3.0};}

	/**
	 * A click on clickSensitiveArea is reported as handled. Clicks on every other shape go to the
	 * superclass.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(final int _shape, final int index, final double clickx, final double clicky) {
		switch (_shape) {
		case clickSensitiveArea : return true;
		default : return super.onShapeClick(_shape, index, clickx, clicky);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(final int _shape){
		switch (_shape) {
		case icon : return _icon_content;
		case presentation : return _presentation_content;
		default : return super.getShapeGroupContent(_shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(final int _shape){
		switch (_shape) {
		case rectFill : return "rectFill";
		case line : return "line";
		case line1 : return "line1";
		case textOutCount : return "textOutCount";
		case textInCount : return "textInCount";
		case textSize : return "textSize";
		case poly : return "poly";
		case line2 : return "line2";
		case line3 : return "line3";
		case clickSensitiveArea : return "clickSensitiveArea";
		case cannotExitIndicator : return "cannotExitIndicator";
		case poly1 : return "poly1";
		case poly2 : return "poly2";
		case poly3 : return "poly3";
		case poly4 : return "poly4";
		default : return super.getNameOfShape(_shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(final int _shape) {
		switch (_shape) {
		case icon : return SHAPE_GROUP;
		case presentation : return SHAPE_GROUP;
		case rectFill : return SHAPE_RECTANGLE;
		case line : return SHAPE_LINE;
		case line1 : return SHAPE_LINE;
		case textOutCount : return SHAPE_TEXT;
		case textInCount : return SHAPE_TEXT;
		case textSize : return SHAPE_TEXT;
		case poly : return SHAPE_POLYLINE;
		case line2 : return SHAPE_LINE;
		case line3 : return SHAPE_LINE;
		case clickSensitiveArea : return SHAPE_ROUNDED_RECTANGLE;
		case cannotExitIndicator : return SHAPE_OVAL;
		case poly1 : return SHAPE_POLYLINE;
		case poly2 : return SHAPE_POLYLINE;
		case poly3 : return SHAPE_POLYLINE;
		case poly4 : return SHAPE_POLYLINE;
		default : return super.getShapeType(_shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeVisible(final int _shape) {
		switch (_shape) {
		// The red ring is shown only while the out port reports a time violation.
		case cannotExitIndicator : return out.timeViolation();
		default : return super.isShapeVisible(_shape);
		}
	}

	/**
	 * Fixed icon coordinates. clickSensitiveArea starts at (55, 40) and is 40 by 20, so it covers
	 * the icon from x 55 to 95 and y 40 to 60.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(final int _shape, final int index){
		switch (_shape) {
		case rectFill : return 66.0;
		case line : return 55.0;
		case line1 : return 89.0;
		case textOutCount : return 90.0;
		case textInCount : return 60.0;
		case textSize : return 72.0;
		case poly : return 61.0;
		case line2 : return 66.0;
		case line3 : return 71.0;
		case clickSensitiveArea : return 55.0;
		case cannotExitIndicator : return 100.0;
		case poly1 : return 78.0;
		case poly2 : return 83.0;
		case poly3 : return 83.0;
		case poly4 : return 83.0;
		default : return super.getShapeX(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(final int _shape, final int index){
		switch (_shape) {
		case rectFill : return 43.0;
		case line : return 50.0;
		case line1 : return 50.0;
		case textOutCount : return 56.0;
		case textInCount : return 56.0;
		case textSize : return 33.0;
		case poly : return 43.0;
		case line2 : return 43.0;
		case line3 : return 43.0;
		case clickSensitiveArea : return 40.0;
		case cannotExitIndicator : return 50.0;
		case poly1 : return 47.0;
		case poly2 : return 50.0;
		case poly3 : return 44.0;
		case poly4 : return 44.0;
		default : return super.getShapeY(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(final int _shape, final int index) {
		switch (_shape) {
		case rectFill : return null;
		case line : return UtilitiesColor.black;
		case line1 : return UtilitiesColor.black;
		case poly : return UtilitiesColor.black;
		case line2 : return UtilitiesColor.black;
		case line3 : return UtilitiesColor.black;
		case clickSensitiveArea :
			return null;
		case cannotExitIndicator :
			return UtilitiesColor.red;
		case poly1 :
			return null;
		case poly2 :
			return null;
		case poly3 :
			return null;
		case poly4 : return UtilitiesColor.black;
		default : return super.getShapeLineColor(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(final int _shape, final int index) {
		switch (_shape) {
		// The rectangle's fill comes from the queue's shape with id 3, so it changes whenever the
		// queue's shape changes.
		case rectFill : return queue.getShapeFillColor(3);
		case textOutCount :
			return UtilitiesColor.royalBlue;
		case textInCount :
			return UtilitiesColor.royalBlue;
		case textSize :
			return UtilitiesColor.green;
		case poly1 : return UtilitiesColor.khaki;
		case poly2 : return _poly2_Fill_Color;
		case poly3 : return UtilitiesColor.lemonChiffon;
		default : return super.getShapeFillColor(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(final int _shape, final int index) {
		switch (_shape) {
		case rectFill : return LINE_STYLE_SOLID;
		case line : return LINE_STYLE_SOLID;
		case line1 : return LINE_STYLE_SOLID;
		case poly : return LINE_STYLE_SOLID;
		case line2 : return LINE_STYLE_SOLID;
		case line3 : return LINE_STYLE_SOLID;
		case clickSensitiveArea : return LINE_STYLE_SOLID;
		case cannotExitIndicator : return LINE_STYLE_SOLID;
		case poly1 : return LINE_STYLE_SOLID;
		case poly2 : return LINE_STYLE_SOLID;
		case poly3 : return LINE_STYLE_SOLID;
		case poly4 : return LINE_STYLE_SOLID;
		default : return super.getShapeLineStyle(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth(final int _shape, final int index) {
		switch (_shape) {
		case cannotExitIndicator :
			return 3.0;
		case poly4 : return 0.0;
		default : return super.getShapeLineWidth(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx(final int _shape, final int index) {
		switch (_shape) {
		case line : return 6.0;
		case line1 : return 6.0;
		case line2 : return 0.0;
		case line3 : return 0.0;
		default : return super.getShapeLineDx(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy(final int _shape, final int index) {
		switch (_shape) {
		case line : return 0.0;
		case line1 : return 0.0;
		case line2 : return 14.0;
		case line3 : return 14.0;
		default : return super.getShapeLineDy(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(final int _shape, final int index){
		switch (_shape) {
		case rectFill : return 10.0;
		case clickSensitiveArea : return 40.0;
		case cannotExitIndicator : return 20.0;
		default : return super.getShapeWidth(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(final int _shape, final int index){
		switch (_shape) {
		case rectFill : return 14.0;
		case clickSensitiveArea : return 20.0;
		case cannotExitIndicator : return 20.0;
		default : return super.getShapeHeight(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(final int _shape, final int index) {
		switch (_shape) {
		case clickSensitiveArea : return 5.0;
		case cannotExitIndicator : return 10.0;
		default : return super.getShapeRadiusX(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(final int _shape, final int index) {
		switch (_shape) {
		case clickSensitiveArea : return 5.0;
		// Reuses the X radius, so the 20 by 20 indicator gets radius 10 on both axes and is drawn
		// as a circle.
		case cannotExitIndicator : return getShapeRadiusX(_shape, index);
		default : return super.getShapeRadiusY(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints(final int _shape, final int index){
		switch (_shape) {
		case poly : return 4;
		case poly1 : return 4;
		case poly2 : return 4;
		case poly3 : return 4;
		case poly4 : return 6;
		default : return super.getShapeNPoints(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeClosed(final int _shape, final int index) {
		switch (_shape) {
		case poly1 : return true;
		case poly2 : return true;
		case poly3 : return true;
		case poly4 : return true;
		default : return super.isShapeClosed(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDX = _poly2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDY = _poly2_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDX = _poly3_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDY = _poly3_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDX = _poly4_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDY = _poly4_pointsDY_xjal();

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(final int _shape, final int index){
		switch (_shape) {
		case poly : return _poly_pointsDX;
		case poly1 : return _poly1_pointsDX;
		case poly2 : return _poly2_pointsDX;
		case poly3 : return _poly3_pointsDX;
		case poly4 : return _poly4_pointsDX;
		default : return super.getShapePointsDx(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(final int _shape, final int index){
		switch (_shape) {
		case poly : return _poly_pointsDY;
		case poly1 : return _poly1_pointsDY;
		case poly2 : return _poly2_pointsDY;
		case poly3 : return _poly3_pointsDY;
		case poly4 : return _poly4_pointsDY;
		default : return super.getShapePointsDy(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(final int _shape, final int index) {
		switch (_shape) {
		// The out count and the waiting size are formatted here. The in count is the text of the
		// queue's shape with id 7, so it shows whatever the queue counts.
		case textOutCount : return format(out.count);
		case textInCount : return queue.getShapeText(7);
		case textSize : return format(queue.size());
		default : return super.getShapeText(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont(final int _shape, final int index) {
		switch (_shape) {
		case textOutCount : return _textOutCount_Font;
		case textInCount : return _textInCount_Font;
		case textSize : return _textSize_Font;
		default : return super.getShapeFont(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(final int _shape, final int index) {
		switch (_shape) {
		case textOutCount : return ALIGNMENT_LEFT;
		case textInCount : return ALIGNMENT_RIGHT;
		case textSize : return ALIGNMENT_CENTER;
		default : return super.getShapeTextAlignment(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(final int _shape){
		switch (_shape) {
		case presentation :
			return null;
		default : return super.getPersistentShape(_shape);
		}
	}

	/**
	 * Draws the in port at (50, 50) and the out port at (100, 50). Nothing is drawn when this
	 * class is drawn as a superclass in public-only mode.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(final Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if (_isSuperClass && _publicOnly) return;
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
	}

	/**
	 * Draws each parameter only in non-public mode, stacked 50 units apart starting at (350, 50).
	 * The hook methods are drawn with a null value.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(final Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 50, 10, 0, "batchSize", batchSize, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 100, 10, 0, "permanent", permanent, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 150, 10, 0, "onEnter", null, 4096);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 200, 10, 0, "newBatch", null, 4096);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 250, 10, 0, "onAdd", null, 4096);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 300, 10, 0, "onExit", null, 4096);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 350, 10, 0, "entityShape", null, 4096);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 400, 10, 0, "uniqueShape", uniqueShape, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 450, 10, 0, "enableRotation", enableRotation, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 500, 10, 0, "enableVerticalRotation", enableVerticalRotation, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 550, 10, 0, "animationGuide", animationGuide, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 600, 10, 0, "animationType", animationType, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 650, 10, 0, "animationForward", animationForward, 0);
		}
		if (!_publicOnly) {
			drawParameter(_panel, _g, 350, 700, 10, 0, "enableStats", enableStats, 0);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(final Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if (!_publicOnly) {
			drawFunction(_panel, _g, 500, 150, 10, 0, "remove");
		}
		if (!_publicOnly) {
			drawFunction(_panel, _g, 500, 50, 10, 0, "size");
		}
	}

	/**
	 * The superclass is drawn first with _isSuperClass true, then this class's ports, parameters
	 * and functions on top.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(final Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}

	/**
	 * Only value parameters open an inspect window. The hook entries drawn at y 150 to 350 have no
	 * case here, so clicks on them fall through.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(final Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (!_publicOnly && modelElementContains(_x, _y, 350, 50)) {
			_panel.addInspect(350, 50, this, "batchSize");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 100)) {
			_panel.addInspect(350, 100, this, "permanent");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 400)) {
			_panel.addInspect(350, 400, this, "uniqueShape");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 450)) {
			_panel.addInspect(350, 450, this, "enableRotation");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 500)) {
			_panel.addInspect(350, 500, this, "enableVerticalRotation");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 550)) {
			_panel.addInspect(350, 550, this, "animationGuide");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 600)) {
			_panel.addInspect(350, 600, this, "animationType");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 650)) {
			_panel.addInspect(350, 650, this, "animationForward");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 700)) {
			_panel.addInspect(350, 700, this, "enableStats");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(final Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (_isSuperClass && _publicOnly) return false;
		if (modelElementContains(_x, _y, 50, 50)) {
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(_x, _y, 100, 50)) {
			_panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}

	/**
	 * Checks parameters, then ports, then the superclass, and stops at the first one that handles
	 * the click.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(final Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(final Port<?, ?> _p) {
		if (_p == in) return "in";
		if (_p == out) return "out";
		return super.getNameOf(_p);
	}


	/**
	 * References are set up again whenever the owner changes. setupReferences_xjal currently has
	 * nothing to do.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();

		setupReferences_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();

		instantiateBaseStructureThis_xjal();
	}

	/**
	 * Creates the queue and then sets up references; both constructors and the superclass
	 * structure step reach queue creation through here.
	 */
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		queue = instantiate_queue_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}

	@MireMexInternalCodegenAPI
	private void instantiatePopulations_xjal() {
	}

	/**
	 * Order matters: the queue must get its parameters and be created before in.map(queue.in)
	 * links the ports, and the initial conditions are applied last.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_Batch_xjal();

		instantiatePopulations_xjal();
		setupParameters_queue_xjal(queue);
		create_queue_xjal(queue);
		// After this mapping, anything that reaches this agent's in port goes straight into the
		// queue.
		in.map(queue.in);
		setupInitialConditions_xjal(Batch.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if (_ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType<?>) {
			// Divides 10 by the pixels per meter and then by 60, and sets the result as a speed in
			// meters per second. With 10 pixels per meter, that is 10 / 10 / 60, about 0.0167.
			double _value = 10 / this.getScale().pixelsPerUnit(METER) / 60;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_Batch_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Batch_xjal() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		queue.start();
	}

	/**
	 * The out port is registered before the size check, and the same error as in the batch size
	 * change hook is raised for a size of zero or below.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();

		out.register();

		if (batchSize <= 0) {
			error(Messages.get(Messages.ERROR_BATCH_INVALID_SIZE));
		}

	}

	/**
	 * Starts a new list when the superclass returns null, then adds the queue so it is reported as
	 * an embedded object.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> result = super.getEmbeddedObjects();
		if (result == null) {
			result = new LinkedList<Object>();
		}
		result.add(queue);
		return result;
	}

	@Override
	public AgentList<? extends Batch> getPopulation() {
		return (AgentList<? extends Batch>)super.getPopulation();
	}

	@Override
	public List<? extends Batch> agentsInRange(double distance){
		return (List<? extends Batch>)super.agentsInRange(distance);
	}

	/**
	 * The ports and the queue are destroyed and the out port unregistered before the superclass is
	 * destroyed.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();
		queue.onDestroy();
		out.unregister();
		super.onDestroy();
	}

}
