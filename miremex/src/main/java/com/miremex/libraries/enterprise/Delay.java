package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds entities coming from process flowcharts for a delay time, as a delay
 * element of the flowchart.
 * <p>
 * <b><i>Assembler, NetworkStoragePick</i></b> elements also use this agent for
 * modeling.
 */
public class Delay<T extends Entity> extends Agent {
	/**
	 * If set to "true", the time delay of an entity in this agent is
	 * calculated as the length of the path guide divided by
	 * {@link #speed speed} of the entity.
	 * <p>
	 * If this parameter is set to "true" and the animator is not a path
	 * animator, the model raises an error.
	 */
	public boolean delayTimeDefinedByPath;

	@MireMexInternalCodegenAPI
	public boolean _delayTimeDefinedByPath_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setting the same value returns early, so change hooks and onChange fire only on a real
	 * change.
	 */
	public void set_delayTimeDefinedByPath(final boolean delayTimeDefinedByPath) {
		if (delayTimeDefinedByPath == this.delayTimeDefinedByPath)
			return;

		final boolean oldValue = this.delayTimeDefinedByPath;
		this.delayTimeDefinedByPath = delayTimeDefinedByPath;

		onChange_delayTimeDefinedByPath_xjal(oldValue);
		onChange();
	}

	protected void onChange_delayTimeDefinedByPath() {
		// This passes the current value as the old value, because there is no earlier value to
		// report here.
		onChange_delayTimeDefinedByPath_xjal(delayTimeDefinedByPath);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_delayTimeDefinedByPath_xjal(final boolean oldValue) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * Defines delay time for entities arriving in delay (Triangular distribution
	 * with parameters 0.5, 1, 1.5 by default).
	 * <p>
	 * This field is ignored if {@link #set_delayTimeDefinedByPath
	 * delayTimeDefinedByPath} is set to "true". Otherwise, the delay time of an
	 * entity equals to this value.
	 *
	 * @param entity the entity entering the delay
	 */
	public double delayTime(final T entity) {
		// By default the delay is drawn from a triangular distribution with minimum 0.5, mode 1
		// and maximum 1.5.
		return triangular(0.5, 1, 1.5);
	}

	/**
	 * Specifies the speed of the entities moving in the delay stage.
	 * <p>
	 * This field is ignored if {@link #set_delayTimeDefinedByPath
	 * delayTimeDefinedByPath} parameter is set to "false".<br/>
	 * Otherwise, the delay time of an entity is calculated as the length of
	 * the move path divided by the speed set in this field.
	 */
	public double speed(final T entity) {
		// By default every entity moves at speed 10.
		return 10;
	}

	/**
	 * Specifies the maximum number of entities that can be placed in this
	 * agent.
	 */
	public int capacity;

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	public void set_capacity(final int capacity) {
		if (capacity == this.capacity)
			return;

		final int oldValue = this.capacity;
		this.capacity = capacity;

		onChange_capacity_xjal(oldValue);
		onChange();
	}

	protected void onChange_capacity() {
		onChange_capacity_xjal(capacity);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(final int oldValue) {
		// Only the arranged animator depends on capacity, because its cell count is capacity.
		// Other animator types ignore capacity changes.
		if (this.animator instanceof AnimatorArranged) {
			((AnimatorArranged) this.animator).setCapacity(capacity);
		}
	}

	/**
	 * Switches on maximum capacity mode. If the field is set to "true", the
	 * capacity is set to {@link Integer#MAX_VALUE} at startup, so the
	 * "capacity" field value does not limit the number of entities.
	 */
	public boolean maximumCapacity;

	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public void set_maximumCapacity(final boolean maximumCapacity) {
		if (maximumCapacity == this.maximumCapacity)
			return;

		final boolean oldValue = this.maximumCapacity;
		this.maximumCapacity = maximumCapacity;

		onChange_maximumCapacity_xjal(oldValue);
		onChange();
	}

	protected void onChange_maximumCapacity() {
		onChange_maximumCapacity_xjal(maximumCapacity);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maximumCapacity_xjal(final boolean oldValue) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * Action to be called when entity enters the delay element. Delay time of
	 * the entity in the element is set as its parameter. This field is not
	 * used for setting entity delay time.
	 *
	 * @see #delayTime
	 */
	public void onEnter(final T entity, final double delayTime) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * Action to be called when an entity exits the delay element.
	 */
	public void onExit(final T entity) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * Graphical object in the agent space. Used to provide guidance for
	 * entities during animation.
	 */
	public Shape animationGuide;

	@MireMexInternalCodegenAPI
	public Shape _animationGuide_DefaultValue_xjal() {
		return null;
	}

	public void set_animationGuide(final Shape animationGuide) {
		if (animationGuide == this.animationGuide)
			return;

		final Shape oldValue = this.animationGuide;
		this.animationGuide = animationGuide;

		onChange_animationGuide_xjal(oldValue);
		onChange();
	}

	protected void onChange_animationGuide() {
		onChange_animationGuide_xjal(animationGuide);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationGuide_xjal(final Shape oldValue) {
		// A new guide throws the old animator away and builds another. setupAnimator leaves
		// animator null when the guide is null.
		if (animator != null) {
			animator.onDestroy();
			animator = null;
		}
		setupAnimator();
	}

	/**
	 * Animation type.
	 *
	 * <ul>
	 * <li><b>0</b> - entities are drawn by an {@link AnimatorSingle} at the
	 * guide.</li>
	 * <li><b>1 (Path)</b> - entities move along the "Animation guide", which must
	 * be a polyline and not a curve.</li>
	 * <li><b>2 (Area, bag arrangement)</b> - entities are placed within a
	 * rectangular "Animation guide".</li>
	 * <li><b>3 (Area, in ordered cells)</b> - entities are arranged in cells of
	 * a rectangular "Animation guide". Number of cells is specified as
	 * "Capacity".</li>
	 * <li><b>4 (Set)</b> - entities are placed on a polyline "Animation
	 * guide".</li>
	 * </ul>
	 */
	public int animationType;

	@MireMexInternalCodegenAPI
	public int _animationType_DefaultValue_xjal() {
		return 1;
	}

	public void set_animationType(final int animationType) {
		if (animationType == this.animationType)
			return;

		final int oldValue = this.animationType;
		this.animationType = animationType;

		onChange_animationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_animationType() {
		onChange_animationType_xjal(animationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationType_xjal(final int oldValue) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * Defines the moving direction of entities along the path guide for type
	 * "Path".
	 */
	public boolean animationForward;

	@MireMexInternalCodegenAPI
	public boolean _animationForward_DefaultValue_xjal() {
		return true;
	}

	public void set_animationForward(final boolean animationForward) {
		if (animationForward == this.animationForward)
			return;

		final boolean oldValue = this.animationForward;
		this.animationForward = animationForward;

		onChange_animationForward_xjal(oldValue);
		onChange();
	}

	protected void onChange_animationForward() {
		onChange_animationForward_xjal(animationForward);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_animationForward_xjal(final boolean oldValue) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * If set to "true", the agent will collect its utilization statistics
	 * during the simulation. The statistics collected are available in
	 * {@link #statsUtilization}.
	 *
	 * @see StatisticsContinuous
	 * @see #statsUtilization
	 */
	public boolean enableStats;

	@MireMexInternalCodegenAPI
	public boolean _enableStats_DefaultValue_xjal() {
		return false;
	}

	public void set_enableStats(final boolean enableStats) {
		if (enableStats == this.enableStats)
			return;

		final boolean oldValue = this.enableStats;
		this.enableStats = enableStats;

		onChange_enableStats_xjal(oldValue);
		onChange();
	}

	protected void onChange_enableStats() {
		onChange_enableStats_xjal(enableStats);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableStats_xjal(final boolean oldValue) {
		// dummy method to be overriden by descendants if necessary
	}

	/**
	 * Resets model parameters to the default values set by the parameter
	 * initializers.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();

		delayTimeDefinedByPath = _delayTimeDefinedByPath_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		animationGuide = _animationGuide_DefaultValue_xjal();
		animationType = _animationType_DefaultValue_xjal();
		animationForward = _animationForward_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(final String parameterName, final Object parameterValue, final boolean callOnChange) {
		switch (parameterName) {
		case "delayTimeDefinedByPath":
			// When callOnChange is false, the field is assigned directly and every hook is
			// skipped. For example, a new guide does not rebuild the animator, and a new capacity
			// is not passed on to an arranged animator.
			if (callOnChange)
				set_delayTimeDefinedByPath((boolean) parameterValue);
			else
				delayTimeDefinedByPath = (boolean) parameterValue;
			return true;
		case "capacity":
			if (callOnChange)
				set_capacity(((Number) parameterValue).intValue());
			else
				capacity = ((Number) parameterValue).intValue();
			return true;
		case "maximumCapacity":
			if (callOnChange)
				set_maximumCapacity((boolean) parameterValue);
			else
				maximumCapacity = (boolean) parameterValue;
			return true;
		case "animationGuide":
			if (callOnChange)
				set_animationGuide((Shape) parameterValue);
			else
				animationGuide = (Shape) parameterValue;
			return true;
		case "animationType":
			if (callOnChange)
				set_animationType(((Number) parameterValue).intValue());
			else
				animationType = ((Number) parameterValue).intValue();
			return true;
		case "animationForward":
			if (callOnChange)
				set_animationForward((boolean) parameterValue);
			else
				animationForward = (boolean) parameterValue;
			return true;
		case "enableStats":
			if (callOnChange)
				set_enableStats((boolean) parameterValue);
			else
				enableStats = (boolean) parameterValue;
			return true;
		default:
			return super.setParameter(parameterName, parameterValue, callOnChange);
		}
	}

	@Override
	public <T> T getParameter(final String parameterName) {
		switch (parameterName) {
		case "delayTimeDefinedByPath":
			return (T) (Object) delayTimeDefinedByPath;
		case "capacity":
			return (T) (Object) capacity;
		case "maximumCapacity":
			return (T) (Object) maximumCapacity;
		case "animationGuide":
			return (T) (Object) animationGuide;
		case "animationType":
			return (T) (Object) animationType;
		case "animationForward":
			return (T) (Object) animationForward;
		case "enableStats":
			return (T) (Object) enableStats;
		default:
			return (T) super.getParameter(parameterName);
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal = null;

	@Override
	public String[] getParameterNames() {
		// The name list is built once and cached in a static field shared by every Delay instance.
		String[] res = _parameterNames_xjal;
		if (res == null) {
			final List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("delayTimeDefinedByPath");
			list.add("capacity");
			list.add("maximumCapacity");
			list.add("animationGuide");
			list.add("animationType");
			list.add("animationForward");
			list.add("enableStats");
			res = list.toArray(new String[list.size()]);
			_parameterNames_xjal = res;
		}
		return res;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDesciptors_xjal == null) {
			// The descriptors are built lazily on first request and shared by all instances.
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Delay.class);
		}
		return elementDesciptors_xjal;
	}

	/**
	 * This condition is used to pull entities from the "in" input port. When
	 * the condition becomes "true" there is at least one arriving entity which
	 * is ready to enter the delay and the delay can accept it.
	 */
	public EventCondition inMonitor = new EventCondition(this);

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(final EventCondition _e) {
		if (_e == inMonitor)
			return "inMonitor";

		return super.getNameOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(final EventCondition _e) {
		if (_e == inMonitor)
			return in.isEntityReady() && canEnter();

		return super.testConditionOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(final EventCondition _e) {
		if (_e == inMonitor) {
			action(_e);

			return;
		}

		super.executeActionOf(_e);
	}

	/**
	 * The action associated with the condition.
	 */
	private void action(final EventCondition _root_e) {
		final T entity = (T) in.getEntity();

		if (entity != null) {
			// Retrieve the delay time
			double delayTimeValue;
			if (delayTimeDefinedByPath) {
				// Defining the delay by path length requires the path animator, which is the only
				// one that gives a path length.
				if (animator == null || !(animator instanceof AnimatorPath))
					error(Messages.format(Messages.ERROR_PATH_REQUIRED_FOR_DELAY_TIME_DEFINED_AS_PATH_LENGTH));
				// With a path guide, the delay is the path length divided by the entity's speed.
				// For example, a path of 100 at speed 10 gives a delay of 10.
				delayTimeValue = ((AnimatorPath) animator).getPathLength() / speed(entity);
			} else
				delayTimeValue = delayTime(entity);

			// Negative delays are reported as an error. A zero delay is allowed.
			if (delayTimeValue < 0)
				error(Messages.format(Messages.ERROR_NEGATIVE_DELAY_TIME, delayTimeValue));

			// The entity goes to the delay
			create_DelayedEntity(delayTimeValue, entity, delayTimeValue);
			// The animator is told about the entity only after its event exists, so anything that
			// reads the dynamic events can already find it.
			if (animator != null)
				animator.add(entity);

			// Call the delay entry action
			onEnter(entity, delayTimeValue);
			updateStats();
		}

		// The condition is restarted after every firing, so one entity is pulled per firing and
		// the next pull needs a fresh check of readiness and capacity.
		inMonitor.restart();
	}

	public static class DelayedEntity<T extends Entity> extends DynamicEvent {
		public DelayedEntity(final Delay agent, final double dt, final Entity entity, final double totalTime) {
			this(agent, dt, false, entity, totalTime);
		}

		public DelayedEntity(final Delay agent, final double dt, final TimeUnits units, final Entity entity,
				final double totalTime) {
			this(agent, dt, units, false, entity, totalTime);
		}

		public DelayedEntity(final Delay agent, final double t, final boolean absolute, final Entity entity,
				final double totalTime) {
			super(agent, t, absolute);
			this.entity = entity;
			this.totalTime = totalTime;
		}

		public DelayedEntity(final Delay agent, final double t, final TimeUnits units, final boolean absolute,
				final Entity entity, final double totalTime) {
			super(agent, t, units, absolute);
			this.entity = entity;
			this.totalTime = totalTime;
		}

		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			// The base event handling runs before the entity is released from this delay.
			super.execute();
			((Delay) getAgent()).on_DelayedEntity_xjal(entity, totalTime);
		}

		public Entity entity;
		public double totalTime;

		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 36742571462907479L;
	}

	public DelayedEntity create_DelayedEntity(final double dt, final Entity entity, final double totalTime) {
		return new DelayedEntity(this, dt, entity, totalTime);
	}

	public DelayedEntity create_DelayedEntity(final double dt, final TimeUnits units, final Entity entity,
			final double totalTime) {
		return new DelayedEntity(this, dt, units, entity, totalTime);
	}

	@MireMexInternalAPI
	public DelayedEntity create_DelayedEntity_absoluteTime_xjal(final double t, final Entity entity,
			final double totalTime) {
		return new DelayedEntity(this, t, true, entity, totalTime);
	}

	@MireMexInternalCodegenAPI
	public void on_DelayedEntity_xjal(final Entity entity, final double totalTime) {
		if (animator != null)
			animator.remove(entity);

		// On exit, the entity is taken off the animation first, then onExit runs, then the entity
		// is pushed to the out port, and utilization is recorded last.
		this.onExit((T) entity);
		out.take(entity);
		updateStats();
	}

	/**
	 * Returns the number of entities that are currently in the Delay.
	 *
	 * @return the number of entities currently on the delay.
	 */
	public int size() {
		// Each entity in the delay is one dynamic event of this agent, so the count of events is
		// the count of entities. The casts to DelayedEntity in get, remove, getRemainingTime,
		// toString and the animators depend on this agent never scheduling any other kind of
		// dynamic event.
		return getDynamicEvents() == null ? 0 : getDynamicEvents().size();
	}

	/**
	 * Checks whether agent is ready to accept one more entity.
	 *
	 * @return "true" if current size is less than capacity, "false" otherwise.
	 */
	public boolean canEnter() {
		// With a capacity of zero or less, no entity can ever enter.
		if (size() < capacity)
			return true;
		return false;
	}

	/**
	 * Creates animator according to current parameters of the agent.
	 * <p>
	 * The guide is checked for the shape type the chosen animation type
	 * requires.
	 */
	private void setupAnimator() {
		if (animationGuide != null) {
			switch (animationType) {
			case 0:
				this.animator = new AnimatorSingle(animationGuide) {
					@Override
					public void draw2D(final Panel panel, final Graphics2D g, final AffineTransform xform, final boolean publicOnly) {
						// Unlike the other animators, the single animator also returns early when
						// the delay is empty.
						if (Delay.this.getDynamicEvents() == null || Delay.this.getDynamicEvents().size() == 0)
							return;
						for (final DynamicEvent dyne : Delay.this.getDynamicEvents()) {
							final DelayedEntity de = (DelayedEntity) dyne;
							drawItem2D(panel, g, xform, publicOnly, de.entity);
						}
					}

					private static final long serialVersionUID = 4013579204420231980L;
				};
				break;
			case 1:
				// Path animation needs a polyline guide. A curve is rejected separately with its
				// own message even if it passes the polyline test.
				if (!(animationGuide instanceof ShapePolyLine))
					error(Messages.get(Messages.ERROR_INVALID_GUIDE_PATH));
				if (animationGuide instanceof ShapeCurve)
					error(Messages.get(Messages.ERROR_INVALID_GUIDE_CURVE));

				this.animator = new AnimatorPath((ShapePolyLine) animationGuide, animationForward) {
					@Override
					public void draw2D(final Panel panel, final Graphics2D g, final AffineTransform xform, final boolean publicOnly) {
						if (Delay.this.getDynamicEvents() == null)
							return;
						for (final DynamicEvent dyne : Delay.this.getDynamicEvents()) {
							final DelayedEntity de = (DelayedEntity) dyne;
							// Position along the path is the elapsed share of the delay. For
							// example, with totalTime 4 and 1 remaining, the fraction is 1 - 1/4 =
							// 0.75.
							drawItem2D(panel, g, xform, publicOnly, de.entity, 1.0 - de.getRest() / de.totalTime);
						}
					}

					@Override
					double getFractionOf(final AnimatableItem item) {
						if (Delay.this.getDynamicEvents() == null)
							return 0;
						for (final DynamicEvent dyne : Delay.this.getDynamicEvents()) {
							final DelayedEntity de = (DelayedEntity) dyne;
							if (de.entity == item)
								return 1.0 - de.getRest() / de.totalTime;
						}
						return 0.0;
					}

					private static final long serialVersionUID = 4013579204420231980L;
				};
				break;
			case 2:
				if (!(animationGuide instanceof ShapeRectangle))
					error(Messages.get(Messages.ERROR_INVALID_GUIDE_BAG));

				this.animator = new AnimatorBag((ShapeRectangle) animationGuide) {
					@Override
					public void draw2D(final Panel panel, final Graphics2D g, final AffineTransform xform, final boolean publicOnly) {
						if (Delay.this.getDynamicEvents() == null)
							return;
						for (final DynamicEvent dyne : Delay.this.getDynamicEvents()) {
							final DelayedEntity de = (DelayedEntity) dyne;
							drawItem2D(panel, g, xform, publicOnly, de.entity);
						}
					}

					private static final long serialVersionUID = 4013579204420231980L;
				};
				break;
			case 3:
				if (!(animationGuide instanceof ShapeRectangle))
					error(Messages.get(Messages.ERROR_INVALID_GUIDE_ARRANGED));

				// The cell count is fixed from capacity here. Later changes reach it only through
				// the capacity change hook.
				this.animator = new AnimatorArranged((ShapeRectangle) animationGuide, capacity);
				break;
			case 4:
				if (!(animationGuide instanceof ShapePolyLine))
					error(Messages.get(Messages.ERROR_INVALID_GUIDE_SET));

				this.animator = new AnimatorSet((ShapePolyLine) animationGuide);
				break;
			default:
				error(Messages.format(Messages.ERROR_UNSUPPOTED_ANIM_TYPE, animationType));
			}
		}
	}

	/**
	 * Returns the entity with the given index.
	 *
	 * @param index index of the entity you want to access
	 * @return the entity with the given index, or <i>null</i> if there is none
	 */
	public T get(final int index) {
		// The entity is found by walking the event collection, so the index follows that
		// collection's iteration order and the cost grows with the index. Out-of-range indexes
		// return null.
		if (index < 0 || getDynamicEvents() == null || index >= getDynamicEvents().size())
			return null;

		int i = 0;
		for (final DynamicEvent dyne : getDynamicEvents()) {
			if (i == index) {
				final DelayedEntity de = (DelayedEntity) dyne;
				return (T) de.entity;
			}
			i++;
		}
		return null;
	}

	/**
	 * Removes entity passed from the set of entities on the delay.
	 *
	 * @param entity entity to remove
	 * @return the removed entity or <i>null</i> if not found
	 */
	public T remove(final T entity) {
		if (getDynamicEvents() == null)
			return null;
		for (final DynamicEvent dyne : getDynamicEvents()) {
			final DelayedEntity de = (DelayedEntity) dyne;
			if (de.entity == entity) {
				// Resetting the event takes the entity out of the delay without firing it. So
				// onExit is not called and the entity is not passed to the out port. The onChange
				// call lets inMonitor see the freed place.
				de.reset();
				if (animator != null)
					animator.remove(entity);
				updateStats();
				onChange();
				return entity;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		String s = getFullName() + ": Delay\n";
		s += Messages.get(Messages.TOSTR_CAPACITY) + format(capacity) + "\n";
		s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
		s += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
		if (enableStats && statsUtilization != null)
			s += Messages.get(Messages.TOSTR_UTILIZATION) + format(statsUtilization.mean()) + "\n";
		s += Messages.get(Messages.TOSTR_CONTAINS) + format(size()) + "\n";
		if (size() == 0)
			return s;

		int count = 0;
		for (final DynamicEvent dyne : getDynamicEvents()) {
			final DelayedEntity de = (DelayedEntity) dyne;
			s += "  " + format(de.getRest()) + "\t" + de.entity + "\n";
			// The listing stops after 100 entities. The trailing "..." marks that more exist.
			if (++count >= 100)
				break;
		}
		if (size() > 100)
			s += "  ...";
		return s;
	}

	/**
	 * Utilization statistics collector object.
	 * <p>
	 * The statistics are only collected if the parameter {@link #enableStats
	 * enableStats} is set to "true".
	 * </p>
	 */
	public StatisticsContinuous statsUtilization;

	/**
	 * Resets collected statistics. Call this function to remove the
	 * statistical data accumulated to the moment in
	 * {@link #statsUtilization utilization statistics}.
	 *
	 * @see #statsUtilization
	 * @see #enableStats
	 */
	public void resetStats() {
		if (statsUtilization != null)
			statsUtilization.reset();
	}

	void updateStats() {
		if (statsUtilization != null) {
			// Utilization is the share of capacity in use. For example, 3 entities with capacity 4
			// give 0.75. Zero capacity records 0 rather than dividing by zero. Under maximum
			// capacity, capacity is Integer.MAX_VALUE, so values stay close to 0.
			final double utilization = capacity == 0 ? 0 : (double) size() / (double) capacity;
			statsUtilization.add(utilization, time());
		}
	}

	/**
	 * Returns the remaining time of the entity with the given index.
	 *
	 * @param index index of the entity in the agent.
	 * @return remaining time of the entity with specified index, or -1 if there
	 *         is none
	 */
	public double getRemainingTime(final int index) {
		// This uses the same index order as get(). An out-of-range index returns -1 rather than a
		// time.
		if (index < 0 || getDynamicEvents() == null || index >= getDynamicEvents().size())
			return -1;

		int i = 0;
		for (final DynamicEvent dyne : getDynamicEvents()) {
			if (i == index) {
				final DelayedEntity de = (DelayedEntity) dyne;
				return de.getRest();
			}
			i++;
		}
		return -1;
	}

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font  = _textOutCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font     = _textOutCount_Font;
	// shape IDs
	protected static final int ovalFill = 1;
	protected static final int line = 2;
	protected static final int line1 = 3;
	protected static final int textOutCount = 4;
	protected static final int textInCount = 5;
	protected static final int textSize = 6;
	protected static final int line2 = 7;
	protected static final int line3 = 8;
	protected static final int clickSensitiveArea = 9;
	protected static final int cannotExitIndicator = 10;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 11;

	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {
	};

	// group IDs
	protected static final int presentation = 0;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(final Agent _a) {
		return super.isEmbeddedAgentPresentationVisible(_a);
	}

	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = {
		ovalFill,
		line,
		line1,
		textOutCount,
		textInCount,
		textSize,
		line2,
		line3,
		clickSensitiveArea,
		cannotExitIndicator
	};

	// group IDs
	protected static final int icon = -1;

	@MireMexInternalCodegenAPI
	public boolean onShapeClick(final int _shape, final int index, final double clickx, final double clicky) {
		switch (_shape) {
		case clickSensitiveArea:
			return true;
		default:
			return super.onShapeClick(_shape, index, clickx, clicky);
		}
	}

	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(final int _shape) {
		switch (_shape) {
		case icon:
			return _icon_content;
		case presentation:
			return _presentation_content;
		}

		return super.getShapeGroupContent(_shape);
	}

	@MireMexInternalCodegenAPI
	public String getNameOfShape(final int _shape) {
		switch (_shape) {
		case ovalFill:
			return "ovalFill";
		case line:
			return "line";
		case line1:
			return "line1";
		case textOutCount:
			return "textOutCount";
		case textInCount:
			return "textInCount";
		case textSize:
			return "textSize";
		case line2:
			return "line2";
		case line3:
			return "line3";
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case cannotExitIndicator:
			return "cannotExitIndicator";
		}

		return super.getNameOfShape(_shape);
	}

	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(final int _shape) {
		switch (_shape) {
		case icon:
			return SHAPE_GROUP;
		case presentation:
			return SHAPE_GROUP;
		case ovalFill:
			return SHAPE_OVAL;
		case line:
			return SHAPE_LINE;
		case line1:
			return SHAPE_LINE;
		case textOutCount:
			return SHAPE_TEXT;
		case textInCount:
			return SHAPE_TEXT;
		case textSize:
			return SHAPE_TEXT;
		case line2:
			return SHAPE_LINE;
		case line3:
			return SHAPE_LINE;
		case clickSensitiveArea:
			return SHAPE_ROUNDED_RECTANGLE;
		case cannotExitIndicator:
			return SHAPE_OVAL;
		}

		return super.getShapeType(_shape);
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(final int _shape) {
		switch (_shape) {
		case cannotExitIndicator:
			// The red indicator shows only while the out port reports a time violation.
			return out.timeViolation();
		default:
			return super.isShapeVisible(_shape);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeX(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return 75.0;
		case line:
			return 55.0;
		case line1:
			return 85.0;
		case textOutCount:
			return 90.0;
		case textInCount:
			return 60.0;
		case textSize:
			return 75.0;
		case line2:
			return 75.0;
		case line3:
			return 79.0;
		case clickSensitiveArea:
			return 55.0;
		case cannotExitIndicator:
			return 100.0;
		}

		return super.getShapeX(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeY(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return 50.0;
		case line:
			return 50.0;
		case line1:
			return 50.0;
		case textOutCount:
			return 56.0;
		case textInCount:
			return 56.0;
		case textSize:
			return 30.0;
		case line2:
			return 51.0;
		case line3:
			return 51.0;
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 50.0;
		}

		return super.getShapeY(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return UtilitiesColor.black;
		case line:
			return UtilitiesColor.black;
		case line1:
			return UtilitiesColor.black;
		case line2:
			return UtilitiesColor.black;
		case line3:
			return UtilitiesColor.black;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return UtilitiesColor.red;
		}

		return super.getShapeLineColor(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			// The fill shows occupancy: white when empty, khaki when partly full, orange at
			// capacity.
			return size() == 0? UtilitiesColor.WHITE: size() < capacity? UtilitiesColor.KHAKI: UtilitiesColor.ORANGE;
		case textOutCount:
			return UtilitiesColor.royalBlue;
		case textInCount:
			return UtilitiesColor.royalBlue;
		case textSize:
			return UtilitiesColor.green;
		}

		return super.getShapeFillColor(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return LINE_STYLE_SOLID;
		case line:
			return LINE_STYLE_SOLID;
		case line1:
			return LINE_STYLE_SOLID;
		case line2:
			return LINE_STYLE_SOLID;
		case line3:
			return LINE_STYLE_SOLID;
		case clickSensitiveArea:
			return LINE_STYLE_SOLID;
		case cannotExitIndicator:
			return LINE_STYLE_SOLID;
		}

		return super.getShapeLineStyle(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(final int _shape, final int index) {
		switch (_shape) {
		case cannotExitIndicator:
			return 3.0;
		}

		return super.getShapeLineWidth(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDx(final int _shape, final int index) {
		switch (_shape) {
		case line:
			return 10.0;
		case line1:
			return 10.0;
		case line2:
			return 1.0;
		case line3:
			return -5.0;
		}

		return super.getShapeLineDx(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDy(final int _shape, final int index) {
		switch (_shape) {
		case line:
			return 0.0;
		case line1:
			return 0.0;
		case line2:
			return -8.0;
		case line3:
			return -1.0;
		}

		return super.getShapeLineDy(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeWidth(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return 20.0;
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 20.0;
		}

		return super.getShapeWidth(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeHeight(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return 20.0;
		case clickSensitiveArea:
			return 20.0;
		case cannotExitIndicator:
			return 20.0;
		}

		return super.getShapeHeight(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return 10.0;
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return 10.0;
		}

		return super.getShapeRadiusX(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(final int _shape, final int index) {
		switch (_shape) {
		case ovalFill:
			return getShapeRadiusX(_shape, index);
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return getShapeRadiusX(_shape, index);
		}

		return super.getShapeRadiusY(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public Object getShapeText(final int _shape, final int index) {
		switch (_shape) {
		case textOutCount:
			return format(out.count);
		case textInCount:
			return format(in.count);
		case textSize:
			// This shows the same count as size(), including "0" when there are no events.
			return getDynamicEvents() == null ? "0" : format(getDynamicEvents().size());
		}

		return super.getShapeText(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public Font getShapeFont(final int _shape, final int index) {
		switch (_shape) {
		case textOutCount:
			return _textOutCount_Font;
		case textInCount:
			return _textInCount_Font;
		case textSize:
			return _textSize_Font;
		}

		return super.getShapeFont(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(final int _shape, final int index) {
		switch (_shape) {
		case textOutCount:
			return ALIGNMENT_LEFT;
		case textInCount:
			return ALIGNMENT_RIGHT;
		case textSize:
			return ALIGNMENT_CENTER;
		}

		return super.getShapeTextAlignment(_shape, index);
	}

	@MireMexInternalCodegenAPI
	public Object getPersistentShape(final int _shape) {
		switch (_shape) {
		case presentation:
			return null;
		}

		return super.getPersistentShape(_shape);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
		// Ports are not drawn for a superclass in public-only mode.
		if (_isSuperClass && _publicOnly)
			return;

		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 50, 10, 0, "delayTimeDefinedByPath", delayTimeDefinedByPath, 0);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 100, 10, 0, "delayTime", null, 4096);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 150, 10, 0, "speed", null, 4096);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 200, 10, 0, "capacity", capacity, 0);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 250, 10, 0, "maximumCapacity", maximumCapacity, 0);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 300, 10, 0, "onEnter", null, 4096);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 350, 10, 0, "onExit", null, 4096);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 400, 10, 0, "animationGuide", animationGuide, 0);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 450, 10, 0, "animationType", animationType, 0);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 500, 10, 0, "animationForward", animationForward, 0);
		if(!_publicOnly)
			drawParameter(_panel, _g, 350, 550, 10, 0, "enableStats", enableStats, 0);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_PlainVariables_xjal(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
		if(!_publicOnly)
			drawPlainVariable(_panel, _g, 200, 150, 10, 0, "animator", animator, false);
		if(!_publicOnly)
			drawPlainVariable(_panel, _g, 500, 350, 10, 0, "statsUtilization", statsUtilization, false);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
		if(!_publicOnly)
			drawFunction(_panel, _g, 500, 100, 10, 0, "size");
		if(!_publicOnly)
			drawFunction(_panel, _g, 500, 50, 10, 0, "canEnter");
		if(!_publicOnly)
			drawFunction(_panel, _g, 500, 150, 10, 0, "get");
		if(!_publicOnly)
			drawFunction(_panel, _g, 500, 300, 10, 0, "remove");
		if(!_publicOnly)
			drawFunction(_panel, _g, 500, 400, 10, 0, "resetStats");
		if(!_publicOnly)
			drawFunction(_panel, _g, 500, 200, 10, 0, "getRemainingTime");
	}

	@MireMexInternalCodegenAPI
	public void drawModelElements(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
		// The base agent's elements are drawn first, with the superclass flag set.
		super.drawModelElements(_panel, _g, _publicOnly, true);

		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_PlainVariables_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
		if (!_publicOnly && modelElementContains(_x, _y, 350, 50)) {
			_panel.addInspect(350, 50, this, "delayTimeDefinedByPath");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 200)) {
			_panel.addInspect(350, 200, this, "capacity");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 250)) {
			_panel.addInspect(350, 250, this, "maximumCapacity");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 400)) {
			_panel.addInspect(350, 400, this, "animationGuide");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 450)) {
			_panel.addInspect(350, 450, this, "animationType");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 500)) {
			_panel.addInspect(350, 500, this, "animationForward");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 550)) {
			_panel.addInspect(350, 550, this, "enableStats");
			return true;
		}

		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_PlainVariables_xjal(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
		if (!_publicOnly && modelElementContains(_x, _y, 200, 150)) {
			_panel.addInspect(200, 150, this, "animator");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 500, 350)) {
			_panel.addInspect(500, 350, this, "statsUtilization");
			return true;
		}

		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
		// Port clicks are ignored for a superclass in public-only mode, matching the drawing rule.
		if (_isSuperClass && _publicOnly)
			return false;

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

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
		if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
			return true;
		if (onClickModelAt_PlainVariables_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
			return true;
		if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
			return true;

		// The base agent handles the click only if none of this agent's own elements took it.
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}

	/**
	 * Input port through which entities enter the delay.
	 */
	public InPort in = new InPort(this);

	/**
	 * Output port through which entities leave the delay.
	 */
	public OutPortPush out = new OutPortPush(this);

	@MireMexInternalCodegenAPI
	public String getNameOf(final Port<?, ?> _p) {
		if (_p == in)
			return "in";
		if (_p == out)
			return "out";

		return super.getNameOf(_p);
	}

	/**
	 * Constructs a new instance of {@link Delay Delay} with the specified
	 * parameters.
	 *
	 * @param delayTimeDefinedByPath value for the top-level parameter {@link #delayTimeDefinedByPath}.
	 * @param capacity               value for the top-level parameter {@link #capacity}.
	 * @param maximumCapacity        value for the top-level parameter {@link #maximumCapacity}.
	 * @param animationGuide         value for the top-level parameter {@link #animationGuide}.
	 * @param animationType          value for the top-level parameter {@link #animationType}.
	 * @param animationForward       value for the top-level parameter {@link #animationForward}.
	 * @param enableStats            value for the top-level parameter {@link #enableStats}.
	 */
	public Delay(
		final boolean delayTimeDefinedByPath,
		final int capacity,
		final boolean maximumCapacity,
		final Shape animationGuide,
		final int animationType,
		final boolean animationForward,
		final boolean enableStats
	) {
		// The constructor marks the parameters as set and assigns the fields directly, so no
		// change hooks run during construction.
		markParametersAreSet();
		this.delayTimeDefinedByPath = delayTimeDefinedByPath;
		this.capacity = capacity;
		this.maximumCapacity = maximumCapacity;
		this.animationGuide = animationGuide;
		this.animationType = animationType;
		this.animationForward = animationForward;
		this.enableStats = enableStats;
	}

	/**
	 * Constructs a new instance of
	 * {@link Delay Delay} with default values
	 * for all parameters.
	 */
	public Delay() {
	}

	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}

	@Override
	public AgentList<? extends Delay> getPopulation() {
		return (AgentList<? extends Delay>) super.getPopulation();
	}

	/**
	 * Agent's animation object, created from the animation guide.
	 * <p>
	 * The value depends on the {@link #animationType animation type}:
	 * <ul>
	 * <li>{@link AnimatorSingle} for 0,</li>
	 * <li>{@link AnimatorPath} for 1,</li>
	 * <li>{@link AnimatorBag} for 2,</li>
	 * <li>{@link AnimatorArranged} for 3 and</li>
	 * <li>{@link AnimatorSet} for 4.</li>
	 * </ul>
	 * It is <i>null</i> if no animation guide is set.
	 *
	 * @see Animator
	 */
	public Animator animator;

	@Override
	public List<? extends Delay> agentsInRange(final double distance) {
		return super.agentsInRange(distance);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(final EventOriginator _e) {
		if (_e == inMonitor)
			return false;

		// Neither the pull condition nor the per-entity delay events are logged to the database.
		if (_e instanceof DelayedEntity)
			return false;

		return super.isLoggingToDB(_e);
	}

	/**
	 * Releases the condition, the ports and the animator of this agent.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// The condition and ports are released and unregistered before the animator and the base
		// agent.
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		in.unregister();
		out.unregister();
		if (animator != null)
			animator.onDestroy();
		super.onDestroy();
	}

	public Delay(final Engine engine, final Agent owner, final AgentList<? extends Delay> ownerPopulation) {
		// The population is passed as a raw list to satisfy the base constructor's type.
		super(engine, owner, (AgentList) ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 36742572536370710L;

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_Delay_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Delay_xjal() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setupPlainVariables_Delay_xjal();

		setupInitialConditions_xjal(Delay.class);
	}

	/**
	 * Sets the default speed of a spatial agent extension.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if (_ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType) {
			// The default speed is 10 divided by pixels per meter, divided by 60, and set in
			// meters per second. For example, at 10 pixels per meter it is 10 / 10 / 60, about
			// 0.0167.
			final double _value = 10 / getScale().pixelsPerUnit(METER) / (60);
			((ExtAgentWithSpatialMetrics) _ext).setSpeed(_value, MPS);
		}
	}

	/**
	 * Returns the {@link Service} this Delay is a part of, or <i>null</i> if
	 * the owner is not a Service.
	 */
	public Service get_Service() {
		Agent _owner = getOwner();
		// The result is null when this delay is not owned by a Service.
		return _owner instanceof Service ? (Service) _owner : null;
	}

	/**
	 * Returns the {@link NetworkStoragePick} this Delay is a part of.
	 */
	public NetworkStoragePick get_NetworkStoragePick() {
		Agent _owner = getOwner();
		return _owner instanceof NetworkStoragePick ? (NetworkStoragePick) _owner : null;
	}

	/**
	 * Returns the {@link NetworkStoragePut}, this Delay is a part of.
	 */
	public NetworkStoragePut get_NetworkStoragePut() {
		Agent _owner = getOwner();
		return _owner instanceof NetworkStoragePut ? (NetworkStoragePut) _owner : null;
	}

	/**
	 * Returns the {@link Assembler Assembler}, this Delay is a part of.
	 */
	public Assembler get_Assembler() {
		// The Assembler is reached through the owning Service. The result is null when there is no
		// Service owner.
		Service _ownerAccessor = get_Service();

		if(_ownerAccessor != null) {
			Assembler _owner = _ownerAccessor.get_Assembler();
			return _owner != null ? _owner : null;
		}
		return null;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup() {
		super.onStartup();

		// The ports are registered at startup to match the unregister calls in onDestroy.
		in.register();
		out.register();
		// The animator is built before the capacity override above, so an arranged animator is
		// sized with the capacity value held at that moment.
		setupAnimator();
		// The maximum-capacity switch overwrites the capacity field at startup. The positivity
		// check runs after it, so it only rejects a user-set capacity of zero or less.
		if (maximumCapacity)
			capacity = Integer.MAX_VALUE;
		if (capacity <= 0)
			error(Messages.get(Messages.ERROR_CAPACITY));
		// The statistics object exists only if stats were enabled at startup. Turning enableStats
		// on later creates nothing, which is why updateStats and resetStats check for null.
		if (enableStats) {
			statsUtilization = new StatisticsContinuous();
			updateStats();
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();

		// The pull condition starts only when the agent starts, so no entity is pulled before
		// that.
		inMonitor.start();
	}

	@Override
	public void onChange() {
		super.onChange();

		// Forwarding onChange lets inMonitor re-test its condition, for example after capacity is
		// raised or an entity is removed.
		inMonitor.onChange();
	}
}
