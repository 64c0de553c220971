package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.ServiceWArea;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * A component used to described a particular service in {@link PedServices} block.
 * <p/>
 */

public class PedService_service_xjal<T extends Agent>

	extends PedBlock_xjal
	
	{
		/**
		 * A collection of services for which the service block is specified.
		 */
		public   PedServices_xjal<T>	container;

		/**
		 * Markup element where the service is located 
		 * 
		 * <p> It can be one of:
		 * <li> Markup Point (ServicePoint) or
		 * <li> Markup Line (ServiceLine)
		 * 
		 * @see ServicePoint
		 * @see ServiceLine
		 */
		public   ServiceUnit	serviceUnit;
		
		/**
		 * Pedestrian would decide that he arrived to the target point if it within this 
		 * tolerance.
		 * 	
		 */
		public   double	targetReachTolerance;
		
		/**
		 * Whether pedestrian should wait until the space ahead is empty before entering the 
		 * next model block. 
		 * <p> By default, pedestrian is moving out from the markup element when his target is 
		 * reached. However, if there is another pedestrian on the way, he will stop and wait 
		 * until the tile ahead becomes available. With this check on, pedestrian waits until 
		 * the space ahead of him becomes empty.
		 */
		public   boolean	waitForPedToExit;
		
		/**
		 * Cached parameter names, filled on first request.
		 */
		@MireMexInternalCodegenAPI
		private static String[] parameterNames;
		@MireMexCustomSerialization
		private transient List<PedService_queue_xjal>	sortedQueues;
		/** Queue iteration state. */
		private RoundRobinIterator	queueIterator;
		/** Cached list of queue entries for priority-based queue selection. Lazily initialized on first use. */
		private List<QueueEntry>	queueEntries;
		/** Policy for selecting among queues feeding pedestrians to this service. */
		private ServiceQueueChoicePolicy	queueChoicePolicy;
		/** Timestamp when busy time tracking was last started. */
		private double	lastTrackTime;
		/** Whether the service point is currently occupied by a pedestrian. */
		private boolean	busy;
		/** Accumulated busy time since last reset. */
		private double	busyTime;
		/** Simulation time when utilization statistics were last reset. */
		private double	statsStartTime;
		
		/**
		 * Saves list of element descriptors for elements of the corresponding lists of superset agents.
		 */
		@MireMexInternalCodegenAPI
		private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedService_service_xjal.class);
		
		@MireMexInternalCodegenAPI
		protected static final int _STATECHART_COUNT_xjal = 0;


		/**
		 * Selective output that directs pedestrians to the service selection block of the container.
		 */
		public   SelectOutputOut<T>	enterBlock;

		
		/**
		
		This element describes a service at a point on the markup. 
		
		A pedestrian enters the service and spends some time there. The duration of the service can be configured by editing its delay time. 
		
		There can be an optional line for service recovery.
		
		After the service and recovery are complete, pedestrian leaves the Service and carries on his journey in the model.
		
		 */
		
		
		public   PedServicePoint_xjal<T>	service;

		
		/**
		
		Represents an agent holding area that can be opened or closed
		
		 */
		
		
		public   Hold<Agent>	suspendedBlock;
		
		@MireMexInternalCodegenAPI
		protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
		@MireMexInternalCodegenAPI
		protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
		@MireMexInternalCodegenAPI
		protected static final int _ParametersLabel = 2;
		@MireMexInternalCodegenAPI
		protected static final int _FunctionsLabel = 3;
		@MireMexInternalCodegenAPI
		protected static final int _SHAPE_NEXT_ID_xjal = 4;
		
		// Shapes
		protected ShapeText ParametersLabel;
		protected ShapeText FunctionsLabel;
		
		
		// Levels
		protected Level	level1;
		
		private Level[] levels10;
		
		
		@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
		public transient  PedLevel_xjal pedLevel_xjal; 
		@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
		public transient  PedSettings pedSettings; 
		
		public   Port<Object, Object> out = new Port(this);

		public   Port<Object, Object> ccl = new Port(this);

		/**
		 * Initializes an instance of class {@link PedService } copying values of specified parameters.
		 * Can be used for creating a nested population agent.
		 *
		 */
		public PedService_service_xjal(PedServices_xjal<T> container, ServiceUnit serviceUnit, 
				double targetReachTolerance, boolean waitForPedToExit) {
			super();
			markParametersAreSet();
			this.container = container;
			this.serviceUnit = serviceUnit;
			this.targetReachTolerance = targetReachTolerance;
			this.waitForPedToExit = waitForPedToExit;
		}
		
		@MireMexInternalCodegenAPI
		public PedServices_xjal<T> _container_DefaultValue_xjal() {
			PedService_service_xjal self = this;
			return (PedServices_xjal<T>)(null);
		}

		public void set_container(PedServices_xjal<T> container) {
			if(container==this.container) return;
			PedServices_xjal container_old = this.container;
			this.container = container;
			onChange_container_xjal(container_old);
			onChange();
		}
		/**
		 * Callback function that is called when property {@link #container} is changed.
		 */
		
		protected void onChange_container() {
			onChange_container_xjal(this.container);
		}
		
		
		@MireMexInternalCodegenAPI
		protected void onChange_container_xjal(PedServices_xjal<T>  oldValue) {
			// This rewires the entry block to the new container's selection block. It needs a
			// non-null container and an enterBlock that already exists.
			enterBlock.set_selectOutputIn(container.selectServiceBlock);
		}
		

		@MireMexInternalCodegenAPI
		public ServiceUnit _serviceUnit_DefaultValue_xjal() {
			PedService_service_xjal self = this;
			return (ServiceUnit)null;
		}

		public void set_serviceUnit(ServiceUnit serviceUnit) {
			if(serviceUnit==this.serviceUnit) return;
			ServiceUnit serviceUnit_old = this.serviceUnit;
			this.serviceUnit = serviceUnit;
			onChange_serviceUnit_xjal(serviceUnit_old);
			onChange();
		}
		/**
		 * Callback function that is called when property {@link #serviceUnit} is changed.
		 */
		
		protected void onChange_serviceUnit() {
			onChange_serviceUnit_xjal(this.serviceUnit);
		}
		
		
		@MireMexInternalCodegenAPI
		protected void onChange_serviceUnit_xjal(ServiceUnit oldValue) {
		}
		

		@MireMexInternalCodegenAPI
		public double _targetReachTolerance_DefaultValue_xjal() {
			PedService_service_xjal self = this;
			return 0.25;
		}

		public void set_targetReachTolerance(double targetReachTolerance) {
			// Unchanged values return early and fire no callbacks. A NaN never compares equal, so
			// setting NaN always fires them.
			if(targetReachTolerance==this.targetReachTolerance) return;
			double targetReachTolerance_old = this.targetReachTolerance;
			this.targetReachTolerance = targetReachTolerance;
			onChange_targetReachTolerance_xjal(targetReachTolerance_old);
			onChange();
		}
		/**
		 * Callback function that is called when property {@link #targetReachTolerance} is changed.
		 */
		
		protected void onChange_targetReachTolerance() {
			onChange_targetReachTolerance_xjal(this.targetReachTolerance);
		}
		
		
		@MireMexInternalCodegenAPI
		protected void onChange_targetReachTolerance_xjal(double oldValue) {
			// Only this setter path pushes the value to the embedded service. setParameter with
			// callOnChange false changes the field alone, and the service keeps its old value
			// after creation.
			service.set_targetReachTolerance(targetReachTolerance);
		}
		
		
		
		
		/**
		 * Agent specifics on how much time to spend on the service.
		 */
		public   double delay(T agent) {
			PedService_service_xjal self = this;
			// The default service time is uniform between 2 and 3 seconds, converted to model time
			// units by second().
			return uniform(2*second(), 3*second());
		}

		/**
		 * agent specific delay before entering the next service
		 */
		public   double recoveryDelay(T agent) {
			PedService_service_xjal self = this;
			// A zero recovery delay lets the pedestrian move on immediately after service.
			return 0;
		}

		@MireMexInternalCodegenAPI
		public boolean _waitForPedToExit_DefaultValue_xjal() {
			PedService_service_xjal self = this;
			return false;
		}

		public void set_waitForPedToExit(boolean waitForPedToExit) {
			if(waitForPedToExit==this.waitForPedToExit) return;
			boolean waitForPedToExit_old = this.waitForPedToExit;
			this.waitForPedToExit = waitForPedToExit;
			onChange_waitForPedToExit_xjal(waitForPedToExit_old);
			onChange();
		}
		/**
		 * Callback function that is called when property {@link #waitForPedToExit} is changed.
		 */
		
		protected void onChange_waitForPedToExit() {
			onChange_waitForPedToExit_xjal(this.waitForPedToExit);
		}
		
		
		@MireMexInternalCodegenAPI
		protected void onChange_waitForPedToExit_xjal(boolean oldValue) {
			// This forwards the new value to the embedded service in the same way as the
			// tolerance.
			service.set_waitForPedToExit(waitForPedToExit);
		}
		
		
		
		/**
		 * Agent specifics on defining pedestrian direction at the entrance.
		 */
		public   boolean straightDirection(T agent) {
			PedService_service_xjal self = this;
			return true;
		}

		/**
		 * On enter
		 * 
		 * <p> The code in this property will be executed as soon as the agent enters
		 * the model element.
		 */
		public   void onEnter(T agent) {
			PedService_service_xjal self = this;
		}

		/**
		 * On leave
		 * 
		 * <p> The code in this property will be executed when pedestrian leaves the 
		 * model element and enters the next block
		 */
		public   void onExit(T agent) {
			PedService_service_xjal self = this;
		}

		/**
		 * On cancel
		 */
		public   void onCancel(T agent) {
			PedService_service_xjal self = this;
		}

		/**
		 * On begin service
		 * <p> The code in this property will be executed when the agent begins the 
		 * service.
		 */
		public   void onBeginService(T agent) {
			PedService_service_xjal self = this;
		}

		/**
		 * On end service
		 * <p> The code in this property will be executed when the agent ends the service.
		 */
		public   void onEndService(T agent) {
			PedService_service_xjal self = this;
		}

		/**
		 * On become idle
		 * <p> The code in this property will be executed when service becomes IDLE.
		 */
		public   void onBecomeIdle() {
			PedService_service_xjal self = this;
		}
		
		
		
		@Override
		public void setParametersToDefaultValues()
		{
			super.setParametersToDefaultValues();
			this.container = _container_DefaultValue_xjal();
			this.serviceUnit = _serviceUnit_DefaultValue_xjal();
			this.targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
			this.waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
		}
		
		@Override
		public boolean setParameter(String paramName, Object paramValue, boolean callOnChange)
		{
			String key = paramName;
			// Dispatch is on the name's hash for speed. The equals check sends a different name
			// with a colliding hash on to the superclass.
			switch(key.hashCode())
			{
				case -1928351271 /*"serviceUnit"*/:
				{
					if(!key.equals("serviceUnit")) return super.setParameter(paramName, paramValue, callOnChange);
					if(callOnChange) set_serviceUnit((ServiceUnit)paramValue);
					else { this.serviceUnit = (ServiceUnit)paramValue; }
					return true;
				}
				case 2055492555 /*"targetReachTolerance"*/:
				{
					if(!key.equals("targetReachTolerance")) return super.setParameter(paramName, paramValue, callOnChange);
					if(callOnChange) set_targetReachTolerance(((Number)paramValue).doubleValue());
					else { this.targetReachTolerance = ((Number)paramValue).doubleValue(); }
					return true;
				}
				case -1586094220 /*"waitForPedToExit"*/:
				{
					if(!key.equals("waitForPedToExit")) return super.setParameter(paramName, paramValue, callOnChange);
					if(callOnChange) set_waitForPedToExit((Boolean)paramValue);
					else { this.waitForPedToExit = (Boolean)paramValue; }
					return true;
				}
				case -410956671 /*"container"*/:
				{
					if(!key.equals("container")) return super.setParameter(paramName, paramValue, callOnChange);
					if(callOnChange) set_container((PedServices_xjal)paramValue);
					else { this.container = (PedServices_xjal)paramValue; }
					return true;
				}
			}
			return super.setParameter(paramName, paramValue, callOnChange);
		}
		
		@Override
		public <T>T getParameter(String paramName)
		{
			String key = paramName;
			switch(key.hashCode())
			{
				case -1928351271 /*"serviceUnit"*/:
				{
					if(!key.equals("serviceUnit")) return super.getParameter(paramName);
                    return (T)serviceUnit;
				}
				case 2055492555 /*"targetReachTolerance"*/:
				{
					if(!key.equals("targetReachTolerance")) return super.getParameter(paramName);
                    return (T)Double.valueOf(targetReachTolerance);
				}
				case -1586094220 /*"waitForPedToExit"*/:
				{
					if(!key.equals("waitForPedToExit")) return super.getParameter(paramName);
                    return (T)Boolean.valueOf(waitForPedToExit);
				}
				case -410956671 /*"container"*/:
				{
					if(!key.equals("container")) return super.getParameter(paramName);
                    return (T)container;
				}
			}
			return super.getParameter(paramName);
		}
		
		@Override
		public String[] getParameterNames() {
			// The names are built once per class and shared by all instances. The superclass names
			// come first, then this block's four parameters.
			String[] _parameterNames = parameterNames;
			if(_parameterNames == null)
			{
				ArrayList<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
				list.add("container");
				list.add("serviceUnit");
				list.add("targetReachTolerance");
				list.add("waitForPedToExit");
				_parameterNames = list.toArray(new String[list.size()]);
				parameterNames = _parameterNames;
			}
			return _parameterNames;
		}
		
		@MireMexInternalCodegenAPI
		@Override
		public Map<String, IElementDescriptor> getElementDesciptors() {
			return elementDescriptors;
		}
		
		@Override
		public String getNameOf(Agent obj)
		{
			if(obj == this.enterBlock) return "enterBlock";
			if(obj == this.service) return "service";
			if(obj == this.suspendedBlock) return "suspendedBlock";
			return super.getNameOf(obj);
		}
		
		@Override
		public AgentAnimationSettings getAnimationSettingsOf(Agent obj)
		{
			return super.getAnimationSettingsOf(obj);
		}
		
		@Override
		public String getNameOf(AgentList<?> obj)
		{
			return super.getNameOf(obj);
		}
		
		@Override
		public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> obj)
		{
			return super.getAnimationSettingsOf(obj);
		}
		
		
		protected SelectOutputOut<T> instantiate_enterBlock_xjal()
		{
			return new SelectOutputOut<T>(getEngine(), this, null)
			{
				@MireMexInternalCodegenAPI
				@Override
				public boolean isLoggingToDB(LoggingType logToDB) {
					return false;
				}
				
			};
		}

		
		private void configureEnterBlock(SelectOutputOut<T>  block, TableInput tableInput) {
			// This reads container directly, so the container must be set before doCreate().
			block.selectOutputIn = container.selectServiceBlock;
		}

		@MireMexInternalCodegenAPI
		private void setEnterBlockSpeed(SelectOutputOut<T>  block, TableInput tableInput) {
			block.setSpeed(10.0, MPS);
		}
		protected PedServicePoint_xjal<T> instantiate_service_xjal()
		{
			return new PedServicePoint_xjal<T>(getEngine(), this, null)
			{
				@Override
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType logToDB) {
					return false;
				}

				@Override
				public double delay(T agent) {
					return getServiceDelay(this, agent);
				}

				@Override
				public double recoveryDelay(T agent) {
					return getServiceRecoveryDelay(this, agent);
				}

				@Override
				public boolean straightDirection(T agent) {
					return isStraightDirection(this, agent);
				}

				@Override
				public void onEnter(T agent) {
					fireOnEnter(this, agent);
				}

				@Override
				public void onExit(T agent) {
					fireOnExit(this, agent);
				}

				@Override
				public void onCancel(T agent) {
					fireOnCancel(this, agent);
				}

				@Override
				public void onBeginService(T agent) {
					fireOnBeginService(this, agent);
				}

				@Override
				public void onEndService(T agent) {
					fireOnEndService(this, agent);
				}

				@Override
				public void onBecomeIdle() {
					checkBecomeIdle(this);
				}
			};
		}

		
		private void configureServicePoint(PedServicePoint_xjal<T> point, TableInput tableInput) {
			point.serviceType = point._serviceType_DefaultValue_xjal();
			point.servicePoint = point._servicePoint_DefaultValue_xjal();
			point.serviceLine = point._serviceLine_DefaultValue_xjal();
			// The embedded service copies these two values at creation. Later changes reach it
			// only through the setters above.
			point.waitForPedToExit = waitForPedToExit;
			point.targetReachTolerance = targetReachTolerance;
		}

		@MireMexInternalCodegenAPI
		private void configureServicePointDefaults(PedServicePoint_xjal<T>  point, TableInput tableInput) {
		}
		protected Hold<Agent> instantiate_suspendedBlock_xjal()
		{
			return new Hold<Agent>(getEngine(), this, null)
			{
				@MireMexInternalCodegenAPI
				@Override
				public boolean isLoggingToDB(LoggingType logToDB) {
					return false;
				}
				
			};
		}

		
		private void configureSuspendedBlock(Hold<Agent>  hold, TableInput tableInput) {
			hold.mode = hold._mode_DefaultValue_xjal();
			hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
			hold.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
		}

		@MireMexInternalCodegenAPI
		private void setSuspendedBlockSpeed(Hold<Agent>  hold, TableInput tableInput) {
			hold.setSpeed(10.0, MPS);
		}
		
		
		
		/**
		 * From PedService.service
		 */
		private double getServiceDelay(PedServicePoint_xjal<T> _subj, T agent) 
		{
			return delay(agent);
		}

		
		/**
		 * From PedService.service
		 */
		private double getServiceRecoveryDelay(PedServicePoint_xjal<T> _subj, T agent) 
		{
			return recoveryDelay(agent);
		}

		
		/**
		 * From PedService.service
		 */
		private boolean isStraightDirection(PedServicePoint_xjal<T> _subj, T agent) 
		{
			return straightDirection(agent);
		}

		
		/**
		 * From PedService.service
		 */
		private void fireOnEnter(PedServicePoint_xjal<T> _obj, T agent) {
			onEnter(agent);}

		
		/**
		 * From PedService.service
		 */
		private void fireOnExit(PedServicePoint_xjal<T> _obj, T agent) {
			onExit(agent);}

		
		/**
		 * From PedService.service
		 */
		private void fireOnCancel(PedServicePoint_xjal<T> _obj, T agent) {
			onCancel(agent);}

		
		/**
		 * From PedService.service
		 */
		private void fireOnBeginService(PedServicePoint_xjal<T> _obj, T agent) {
			onBeginService(agent);
			setBusy(true);
		}

		
		/**
		 * From PedService.service
		 */
		private void fireOnEndService(PedServicePoint_xjal<T> _obj, T agent) {
			onEndService(agent);
			setBusy(false);
		}

		
		/**
		 * From PedService.service
		 */
		private void checkBecomeIdle(PedServicePoint_xjal<T> _obj) {
			// The inner service reports idle even while entry is blocked. The user callback only
			// fires when entry is open and resetPlainVariables() reports false.
			if(!resetPlainVariables()) onBecomeIdle();}

		
		
		

		
		
	public void cancel(T agent){ 
		this.service.cancel(agent);
	}


	public void cancelAll(){ 
		this.service.cancelAll();
	}

	
	/**
	 * Target point of the service for the given direction
	 */
	Point getTargetPoint(boolean reverse) {
		// The reverse flag picks the service's path point for a queue that approaches from the
		// opposite direction.
		return service.getPathPoint(reverse);
	}

	
	/**
	 * Type of the service (point or passage)
	 */
	PedConstants.ServiceType currentTime() {
		return service.serviceType;
	}

	
	/**
	 * Policy for choosing the queue that feeds this service
	 */
	ServiceQueueChoicePolicy initLabels() {
		return queueChoicePolicy;
	}

	
	/**
	 * Sets up the queue choice policy and the service location from the service unit
	 */
	void onLevelsCreated() {
		// A policy set on the unit itself takes precedence. Otherwise a ServiceWArea owner gives
		// the strict closest-queue policy, and a ServiceWLine owner supplies its own. For any
		// other owner the policy stays null.
		queueChoicePolicy = serviceUnit.getCustomQueueChoicePolicy();
		if(queueChoicePolicy==null) {
			MarkupShape owner = serviceUnit.getOwner();
			if(owner instanceof ServiceWArea) queueChoicePolicy = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT;
			else if(owner instanceof ServiceWLine) {
				ServiceWLine serviceWLine = (ServiceWLine)owner;
				queueChoicePolicy = serviceWLine.getQueueChoicePolicy();
			}
		}
		// A ServicePoint unit gives a POINT service, and a ServiceLine unit gives a PASSAGE
		// service. Any other unit leaves the service type untouched.
		if(serviceUnit instanceof ServicePoint) {
			ServicePoint serviceToJoin = (ServicePoint)serviceUnit;
			service.serviceType = PedConstants.ServiceType.POINT;
			service.servicePoint = serviceToJoin;
			service.currentTime();
		}
		else if(serviceUnit instanceof ServiceLine) {
			ServiceLine serviceToJoin = (ServiceLine)serviceUnit;
			service.serviceType = PedConstants.ServiceType.PASSAGE;
			service.serviceLine = serviceToJoin;
			service.currentTime();
		}
		// Utilization is measured from this moment. Time before the levels are set up does not
		// count.
		statsStartTime = time();
	}

	
	/**
	 * Blocks or unblocks entry to the service
	 */
	void setBlocked(boolean v) {
		// Changing the block state re-checks idleness. Unblocking an idle service therefore fires
		// onBecomeIdle() straight away.
		suspendedBlock.setBlocked(v);
		if(!resetPlainVariables()) onBecomeIdle();
	}

	
	/**
	 * Whether entry to the service is blocked
	 */
	boolean onPresentationCreated() {
		return suspendedBlock.isBlocked();
	}

	
	/**
	 * Closest queue; of the two closest queues facing opposite directions, the longer one
	 */
	PedService_queue_xjal onCreated() {
		// Queues come in distance order. The closest queue wins unless the second closest faces
		// the other way and holds more pedestrians; on equal size the closest one is kept. With
		// one queue it is returned as is, and with none the result is null.
		List<PedService_queue_xjal> queues = refreshOwner();
		if(queues.isEmpty()) return null;
		PedService_queue_xjal selectedQueue = queues.get(0);
		if(queues.size()==1) return selectedQueue;
		PedService_queue_xjal queue1 = queues.get(1);
		if(selectedQueue.reverse!=queue1.reverse) {
			if(selectedQueue.setupBlock().size()<queue1.setupBlock().size()) selectedQueue = queue1;
		}
		return selectedQueue;
	}

	
	/**
	 * First non-empty queue, in order of distance
	 */
	PedService_queue_xjal createLevels() {
		for(PedService_queue_xjal queue: refreshOwner()) {
			if(queue.setupBlock().isEmpty()) continue;
			return queue;
		}
		return null;
	}

	
	/**
	 * Longest queue
	 */
	PedService_queue_xjal setupBlock() {
		PedService_queue_xjal longestQueueBlock = null;
		// Starting at Integer.MIN_VALUE means the first queue is always taken, even when it is
		// empty. So null comes back only when there are no queues. On equal length the closer
		// queue is kept.
		int longestBlockSize = Integer.MIN_VALUE;
		for(PedService_queue_xjal queue: refreshOwner()) {
			int s = queue.setupBlock().size();
			if(s>longestBlockSize) {
				longestBlockSize = s;
				longestQueueBlock = queue;
			}
		}
		return longestQueueBlock;
	}

	
	/**
	 * Queues of the container sorted by distance to the service, cached on first call
	 */
	List<PedService_queue_xjal> refreshOwner() {
		// The sorted list is built once, on first use, and reused after that, so queues added to
		// the container later are never seen here. The field is transient, so after restore it is
		// rebuilt from the container on the next call.
		if(sortedQueues==null) {
			sortedQueues = new ArrayList<>(container.queues.size());
			for(int i=0; i<container.queues.size(); i++) sortedQueues.add(container.queues.get(i));
			// This sorts ascending by distance from each queue's point to this service's target
			// point for that queue's direction. Every selection method below relies on this order
			// to prefer the closer queue.
			Collections.sort(sortedQueues, new QueueComparator(this));
		}
		return sortedQueues;
	}

	
	/**
	 * Whether the service is blocked or busy
	 */
	boolean resetPlainVariables() {
		// This returns true when entry is held closed or when service.onCreated() reports true. In
		// both cases no idle callback is raised.
		if(!suspendedBlock.isBlocked() && !service.onCreated()) return false;
		return true;
	}

	
	/**
	 * Calls onBecomeIdle() if the service is neither blocked nor busy
	 */
	void getTopBlock() { if(!resetPlainVariables()) onBecomeIdle(); }

	
	/**
	 * Next non-empty queue in round-robin order
	 */
	PedService_queue_xjal getNextQueueRoundRobin() {
		// The iterator shares the cached sorted list and keeps its index between calls. Each call
		// therefore resumes right after the queue returned last time.
		if(queueIterator==null) queueIterator = new RoundRobinIterator(refreshOwner());
		// The counter caps the scan at one full cycle, because the iterator itself never runs out
		// while the list is non-empty. If every queue is empty, the result is null.
		for(int i=0; queueIterator.hasNext() && i<refreshOwner().size(); i++) {
			PedService_queue_xjal queue = queueIterator.nextQueue();
			if(queue.setupBlock().isEmpty()) continue;
			return queue;
		}
		return null;
	}

	
	/**
	 * Queue chosen by the custom queue choice policy, if that policy is used
	 */
	PedService_queue_xjal getCustomQueue() {
		QueueUnit serviceQueue = null;
		// A custom choice is only made under the custom policy. Without a policy on the unit
		// itself, the container's markup is asked instead, and that markup is expected to be a
		// ServiceWLine.
		if(initLabels()==ServiceQueueChoicePolicy.SERVICE_QUEUE_CUSTOM) {
			if(serviceUnit.getCustomQueueChoicePolicy()==null) {
				ServiceWLine owner = (ServiceWLine)container.markup;
				serviceQueue = (QueueUnit)owner.customSelectQueue(serviceUnit);
			}else {
				serviceQueue = serviceUnit.customSelectQueue();	
			}
		}
		// A null pick from the custom code means no queue is chosen.
		if(serviceQueue==null) return null;
		return container.getQueueFor(serviceQueue);
	}

	
	/**
	 * Select the non-empty queue with the highest priority; among equal priorities, the longest one
	 */
	PedService_queue_xjal getPriorityQueue() {
		// Entries are cached once, but their priorities are recomputed on every call. This is
		// because the markup can report a different priority each time.
		if(queueEntries==null) {
			queueEntries = new ArrayList<>(refreshOwner().size());
			for(PedService_queue_xjal queue: refreshOwner()) queueEntries.add(new QueueEntry(queue));
		}
		PedService_queue_xjal selected = null;
		int maxPriority = Integer.MIN_VALUE;
		int maxQueueSize = Integer.MIN_VALUE;
		for(QueueEntry e: queueEntries) {
			// Empty queues are skipped before their priority is read, so they can never be
			// selected.
			if(e.queue.setupBlock().isEmpty()) continue;
			e.updatePriority();
			// On equal priority, the strictly longer queue wins. If size is also equal, the
			// earlier (closer) queue stays selected.
			if(maxPriority==e.priority) {
				int s = e.queue.setupBlock().size();
				if(maxQueueSize>=s) continue;
				selected = e.queue;
				maxPriority = e.priority;
				maxQueueSize = s;
			}
			else if(maxPriority<e.priority) {
				selected = e.queue;
				maxPriority = e.priority;
				maxQueueSize = e.queue.setupBlock().size();
			}
		}
		return selected;
	}

	
	/**
	 * Returns service utilization - the ratio of the time, during which the service is busy, to the total time.
	 */
	public double getUtilization() {
		// Busy time is first brought up to now, so a service that is still running is counted. If
		// no time has passed since the stats start, zidz returns 0 rather than dividing by zero.
		// Example: 30 s busy over 120 s gives 0.25.
		double utilization = Utilities.zidz(updateBusyTime(), time()-statsStartTime);
		return utilization;
	}

	
	/**
	 * Resets service utilization statistics.
	 */
	public void resetStats() {
		// All three values are restarted together. A service that is currently busy starts
		// counting its busy time again from now.
		lastTrackTime = time();
		busyTime = 0;
		statsStartTime = time();
	}

	
	/**
	 * Recalculates current busy time
	 */
	private double updateBusyTime() {
		// Moving lastTrackTime forward after adding the interval keeps the same stretch from being
		// counted twice on the next call.
		if(busy) {
			busyTime += time()-lastTrackTime;
			lastTrackTime = time();
		}
		return busyTime;
	}

	
	private void setBusy(boolean v) {
		// The start of a busy period stamps the time. Ending one first adds the finished
		// interval to busyTime.
		if(v) lastTrackTime = time();
		else updateBusyTime();
		busy = v;
	}

	
	private double getCurrentTime() {
		return time();
	}

	
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
  		return super.isEmbeddedAgentPresentationVisible(agent);
  	}

	/**
	 * Add shapes to level
	 */
	@MireMexInternalCodegenAPI
	private void addLabelsToLevel() {
		level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel});
	}
	
	
	
	@Override
	public Level[] getLevels() {
		return levels10;
	}
	@MireMexInternalCodegenAPI
	/**
	 * Create shape of labels
	 */
	private void createLabels() {
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
	}
	@MireMexInternalCodegenAPI
	private void createOptionalShapes() {
		
	}
	
	@MireMexInternalCodegenAPI
	private void postCreateHook() {
	}


	private void createLevels7() {
		{
			level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
			// The level list is the superclass levels followed by level1. getLevels() returns this
			// combined array.
			levels10 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		}
		createLabels();
	}
	
	
	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if(port == this.out) return "out";
		if(port == this.ccl) return "ccl";
		return super.getNameOf(port);
	}
	
	/**
	 * Creates the agent inside the given owner and instantiates its embedded elements.
	 */
	public PedService_service_xjal(Engine engine, Agent owner, AgentList<? extends PedService_service_xjal> selfList)
	{
		super(engine, owner, selfList);
		instantiateElements();
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
		updateOwnerReferences();
	}
	
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateElements();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateElements(){
		enterBlock = instantiate_enterBlock_xjal();
		service = instantiate_service_xjal();
		suspendedBlock = instantiate_suspendedBlock_xjal();
		createLevels7();
		updateOwnerReferences();
	}
	
	@MireMexInternalCodegenAPI
	private void updateOwnerReferences(){
		pedLevel_xjal = get_PedLevel_xjal(); 
		pedSettings = get_PedSettings(); 
	}
	
	public PedService_service_xjal(){
	}
	
	@MireMexInternalCodegenAPI
	private void initBeforeCreate(){
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate(){
		super.doCreate();
		initBeforeCreate();
		resetVariables();
		@SuppressWarnings ("unchecked")
		Map<Long, Object> usdMap = (Map<Long, Object>) (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", ()->new LinkedHashMap<>());
		createOptionalShapes();
		addLabelsToLevel();
		level1.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level1});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		initBeforeCreate();
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedService_service_xjal.icon", "modelElementDescriptors"), true, true, new Object[]{});
		icon.setIconOffsets(310, -250);

		// Each element is configured before it is created as embedded, so it starts with its final
		// settings.
		configureEnterBlock(enterBlock,(TableInput)null);
		setEnterBlockSpeed(enterBlock,(TableInput)null);


		enterBlock.createAsEmbedded();

		configureServicePoint(service,(TableInput)null);
		configureServicePointDefaults(service,(TableInput)null);


		service.createAsEmbedded();

		configureSuspendedBlock(suspendedBlock,(TableInput)null);
		setSuspendedBlockSpeed(suspendedBlock,(TableInput)null);


		suspendedBlock.createAsEmbedded();

		// This block's ports are mapped onto the embedded service, so the service's exits act as
		// this block's exits.
		out.map(service.out);
		ccl.map(service.ccl);
	
		// Pedestrians pass enterBlock, then the hold, then the service. Closing the hold therefore
		// stops new entries without touching anyone already in service.
		enterBlock.out.connect((Port)suspendedBlock.in);
		suspendedBlock.out.connect((Port) service.in);
		setupInitialConditions_xjal(PedService_service_xjal.class);
		this.postCreateHook();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();

		enterBlock.startAsEmbedded();

		service.startAsEmbedded();

		suspendedBlock.startAsEmbedded();

	}
		
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetVariables();
	}
	@MireMexInternalCodegenAPI
	private void resetVariables(){
		// The queue choice policy is cleared here and only set again by onLevelsCreated(). That
		// call must therefore come after doCreate(), which runs this reset.
		queueChoicePolicy = null;
		lastTrackTime = time();
		busy = false;
		busyTime = 0;
		statsStartTime = time();

	}

	

	public PedServices_xjal get_PedServices_xjal() {
		Agent owner  = getOwner();
		return owner instanceof PedServices_xjal? (PedServices_xjal)owner : null;
	}
	public PedLevel_xjal get_PedLevel_xjal(){
		PedServices_xjal owner = get_PedServices_xjal();
		if(owner== null)return null;
		PedLevel_xjal level = owner.get_PedLevel_xjal();
		if (level!=null)return level;
		return null;
	}
	public PedSettings get_PedSettings(){
		PedServices_xjal owner = get_PedServices_xjal();
		if(owner== null)return null;
		PedSettings settings = owner.get_PedSettings();
		if (settings!=null)return settings;
		return null;
	}
	
	
	@Override
	public List<Object> getEmbeddedObjects()
	{
		List<Object> superEmbeddedObjects = super.getEmbeddedObjects();
		// The superclass may return null, so a fresh list is used in that case.
		if (superEmbeddedObjects == null) superEmbeddedObjects = new LinkedList<Object>();
		superEmbeddedObjects.add(enterBlock);
		superEmbeddedObjects.add(service);
		superEmbeddedObjects.add(suspendedBlock);
		return superEmbeddedObjects;
	}
	
	
	@Override
	public AgentList<? extends PedService_service_xjal> getPopulation() {
		return (AgentList<? extends PedService_service_xjal>)super.getPopulation();
	}
	@Override
	public List<? extends PedService_service_xjal> agentsInRange(double range) {
		return (List<? extends PedService_service_xjal>)super.agentsInRange(range);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType logToDB)
	{
		return false;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {

		// Ports and embedded blocks are destroyed before the superclass.
		out.onDestroy();
		ccl.onDestroy();
		enterBlock.onDestroy();
		service.onDestroy();
		suspendedBlock.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {

		super.doFinish();

		enterBlock.doFinish();
		service.doFinish();
		suspendedBlock.doFinish();
	}

	
	class QueueComparator implements Comparator {

		 @MireMexCustomSerialization private final transient PedService_service_xjal service;

		QueueComparator(PedService_service_xjal owner) {
			service = owner;
		}

		public int compareQueues(PedService_queue_xjal q1, PedService_queue_xjal q2) {
			// Each queue is measured to the target point for its own direction. So queues in both
			// directions are compared fairly.
			return Double.compare(PedGeometry.distance(q1.onLevelsCreated(), service.getTargetPoint(q1.reverse)),
								  PedGeometry.distance(q2.onLevelsCreated(), service.getTargetPoint(q2.reverse)));
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareQueues((PedService_queue_xjal)o1, (PedService_queue_xjal)o2);
		}
	}

	
	class QueueEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		final transient PedService_queue_xjal queue;
		int priority;

		QueueEntry(PedService_queue_xjal queue) {
			this.queue = queue;
		}

		void updatePriority() {
			// Without a unit-level policy, the priority comes from the owning markup, which must
			// then be a ServiceWLine. The queue's unit must then be a QueuePath.
			if(serviceUnit.getCustomQueueChoicePolicy()==null) {
				ServiceWLine markup = (ServiceWLine)serviceUnit.getOwner();
				priority = markup.queuePriority((QueuePath)queue.queueUnit);
			}
			else priority = serviceUnit.queuePriority(queue.queueUnit);
		}
	}

	
	class RoundRobinIterator implements Serializable, Iterator {
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient List<PedService_queue_xjal> queues;
		private int index = 0;

		RoundRobinIterator(List<PedService_queue_xjal> queues) {
			this.queues = queues;
		}

		public PedService_queue_xjal nextQueue() {
			PedService_queue_xjal queue = queues.get(index);
			index++;
			// The index wraps to 0 after the last queue, so the iteration cycles forever.
			if(index>=queues.size()) index = 0;
			return queue;
		}

		@Override
		public boolean hasNext() {
			// This reports true whenever the list is non-empty, so callers must bound their own
			// loops.
			return !queues.isEmpty();
		}

		int getQueueCount() {
			return queues.size();
		}

		@Override
		public Object next() {
			return nextQueue();
		}
	}

}
