/*
 * Wraps a pedestrian queue as a composite block: pedestrians arriving through enterBlock pass into
 * the embedded PedQueue_xjal and then into exitHold, whose out port is exposed as this block's
 * out, while the ccl port is mapped onto the queue's ccl. The parameters container, queueUnit and
 * reverse decide which block feeds enterBlock, where the queue is laid out and how services are
 * ordered. currentTime copies the queueUnit's kind, geometry and capacity into the queue;
 * refreshOwner caches the container's services ordered by distance from the queue point; onCreated
 * unblocks exitHold to let pedestrians leave. Children are built in createChildren, configured and
 * wired in doCreate, then started in doStart. Every queue callback is routed back to this block's
 * overridable spaceForOnePed and on* methods.
 */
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
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.QueueArea;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic in the pedestrian type T, which is shared by enterBlock and the queue; the
 * location-updater role is met by handing each update to the queue.
 */
public class PedService_queue_xjal<T extends Agent> extends PedBlock_xjal implements com.miremex.libraries.processmodeling.EntityLocationUpdater {
    /**
     * Group of services that owns this queue: its selectQueueBlock feeds enterBlock, and its
     * services list is what refreshOwner sorts.
     */
    public PedServices_xjal<T> container;

    // Orders services by the distance between the queue point and each service's point
    class ServiceDistanceComparator implements Comparator {
        @MireMexCustomSerialization
        private final transient PedService_queue_xjal owner;

        ServiceDistanceComparator(PedService_queue_xjal owner) {
            this.owner = owner;
        }

        public int compareByDistance(PedService_service_xjal a, PedService_service_xjal b) {
            // Example: if distance gives 5 for service a and 10 for service b, the result is
            // negative and a sorts first; equal distances compare as 0, and Collections.sort is
            // stable, so such services keep their order in container.services.
            return Double.compare(PedGeometry.distance(owner.onLevelsCreated(), a.getTargetPoint(owner.reverse)), PedGeometry.distance(owner.onLevelsCreated(), b.getTargetPoint(owner.reverse)));
        }

        @Override
        public int compare(Object a, Object b) {
            return compareByDistance((PedService_service_xjal) a, (PedService_service_xjal) b);
        }
    }

    /**
     * Markup the queue is laid out on; currentTime handles it only when it is a QueuePath or a
     * QueueArea.
     */
    public QueueUnit queueUnit;

    /**
     * Passed to each service's getTargetPoint when sorting; setQueuePath overwrites it with the
     * path's own direction.
     */
    public boolean reverse;
        
    @MireMexInternalCodegenAPI  
    private static String[] parameterNames;
    
    @MireMexCustomSerialization
    private transient List<PedService_service_xjal> sortedServices;

    @MireMexInternalCodegenAPI
    private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors9  = createElementDescriptors(PedService_queue_xjal.class);

    // Agent classes ---------------------------------------------------------------------
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * Entry block whose input is the container's selectQueueBlock and whose out port feeds the
     * queue.
     */
    public SelectOutputOut<T> enterBlock;
    /**
     * The queue proper; its out port feeds exitHold, and its ccl port is reached through this
     * block's ccl.
     */
    public PedQueue_xjal<T> queue;
    /**
     * Holds pedestrians leaving the queue until onCreated unblocks it.
     */
    public Hold<Agent> exitHold;

    // Level element ---------------------------------------------------------------------
    @MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
    @MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

    // Indexes of level elements ---------------------------------------------------------
    @MireMexInternalCodegenAPI protected static final int _ParametersLabel = 2;
    @MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 3;
    @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 4;

    // Presentation elements -------------------------------------------------------------
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;

    // Top-level groups ------------------------------------------------------------------
    protected Level level1;

    // Levels ----------------------------------------------------------------------------
    private Level[] levels9;

    // Port elements ---------------------------------------------------------------------
    public Port<java.lang.Object, java.lang.Object> out = new Port<java.lang.Object, java.lang.Object>(this);
    /**
     * Mapped onto the queue's ccl in doCreate, so connections made to this port reach the queue.
     */
    public Port<java.lang.Object, java.lang.Object> ccl = new Port<java.lang.Object, java.lang.Object>(this);
    // Parameters ------------------------------------------------------------------------
    @MireMexInternalCodegenAPI  
    public PedServices_xjal<T> _container_DefaultValue_xjal() {
        return null ;
    }
    /**
     * Returns at once for the same reference; otherwise stores the new value before calling the
     * hook, so the hook reads the new container, and then calls onChange.
     */
    public void set_container(final PedServices_xjal<T> val) {
        if(val == this.container)
            return;

        final PedServices_xjal<T> _oldValue = this.container;
        this.container = val;
        onChange_container_xjal(_oldValue);
        onChange();
    }

    protected void onChange_container() {
        // Reruns the hook with the current value in the old-value slot; the hook does not read its
        // argument.
        onChange_container_xjal(this.container);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_container_xjal(PedServices_xjal<T> _oldValue) {
        // Rewires enterBlock's input to the new container's selectQueueBlock, so the container
        // must be non-null here.
        this.enterBlock.set_selectOutputIn(this.container.selectQueueBlock);
    }

    @MireMexInternalCodegenAPI  
    public QueueUnit _queueUnit_DefaultValue_xjal() {
        return null ;
    }
    public void set_queueUnit(final QueueUnit val) {
        if(val == this.queueUnit)
            return;

        final QueueUnit _oldValue = this.queueUnit;
        this.queueUnit = val;
        onChange_queueUnit_xjal(_oldValue);
        onChange();
    }

    protected void onChange_queueUnit() {
        onChange_queueUnit_xjal(this.queueUnit);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_queueUnit_xjal(QueueUnit _oldValue) {
    }

    @MireMexInternalCodegenAPI  
    public boolean _reverse_DefaultValue_xjal() {
        return false ;
    }
    public void set_reverse(final boolean val) {
        if(val == this.reverse)
            return;

        final boolean _oldValue = this.reverse;
        this.reverse = val;
        onChange_reverse_xjal(_oldValue);
        onChange();
    }

    protected void onChange_reverse() {
        onChange_reverse_xjal(this.reverse);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_reverse_xjal(boolean _oldValue) {
    }

    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient PedLevel_xjal pedLevel_xjal;
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient PedSettings pedSettings;

    /**
     * Space one pedestrian takes in the queue; the embedded queue asks for it through
     * spaceForOnePedInQueue, so overriding this method changes the queue. The default gives 0.5
     * for every pedestrian.
     */
    public double spaceForOnePed(T p) {
        return 0.5 ;
    }
    /**
     * Empty hooks for subclasses; the embedded queue calls each through its handle* method when a
     * pedestrian enters, queues up, reaches the exit, leaves or is cancelled.
     */
    public void onEnter(T p) {

    }
    public void onQueueUp(T p) {

    }
    public void onAtExit(T p) {

    }
    public void onExit(T p) {

    }
    public void onCancel(T p) {

    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        container = _container_DefaultValue_xjal();
        queueUnit = _queueUnit_DefaultValue_xjal();
        reverse = _reverse_DefaultValue_xjal();
    }
    
    @Override
    public boolean setParameter(String name, Object value, boolean setWithCallbacks){
        switch(name){
            case "container":
                if (setWithCallbacks) set_container((PedServices_xjal<T>)value); else container = (PedServices_xjal<T>) value;
                return true;
            case "queueUnit":
                if (setWithCallbacks) set_queueUnit((QueueUnit)value); else queueUnit = (QueueUnit) value;
                return true;
            case "reverse":
                if (setWithCallbacks) set_reverse((Boolean)value); else reverse = (Boolean) value;
                return true;
            default: 
                return super.setParameter(name, value, setWithCallbacks);
        }
    }
    
    @Override
    public <T> T getParameter(String name){
        switch(name){
            case "container":
                return (T) container;
            case "queueUnit":
                return (T) queueUnit;
            case "reverse":
                return (T) (Boolean) reverse;
            default: 
                return super.getParameter(name);
        }
    }

    @Override
    public String[] getParameterNames(){
        // On the first call the array is built from the superclass names followed by container,
        // queueUnit and reverse, in that order, and stored in the static cache.
        String[] result = parameterNames;
        if(result == null){
            List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            list.add("container");
            list.add("queueUnit");
            list.add("reverse");
            parameterNames = result = list.toArray(new String[list.size()]);
        }
        return result;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors(){
        return elementDescriptors9;
    }

    // Service methods -------------------------------------------------------------------
    @Override
    public String getNameOf(Agent agent) {
        // Compared by reference against the three embedded blocks, so only these exact instances
        // get these names.
        if(agent == enterBlock)
            return "enterBlock";
        if(agent == queue)
            return "queue";
        if(agent == exitHold)
            return "exitHold";
        return super.getNameOf(agent);
    }

    @Override
    public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(com.miremex.engine.AgentList<?> list) {
        return super.getNameOf(list);
    }

    @Override
    public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    // Data elements' builder sub-methods ------------------------------------------------
    protected SelectOutputOut<T> instantiate_enterBlock_xjal() {
        // Anonymous subclass that only turns off database logging for this entry block.
        return new SelectOutputOut<T>(getEngine(), this, null)  {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType entityStat) {
                return false;
            }
        };
    }

    private void configureEnterBlock(SelectOutputOut<T> enterBlock, TableInput tableInput) {
        // Assigns the input directly rather than through set_selectOutputIn; reads container,
        // which must be set before doCreate reaches this step.
        enterBlock.selectOutputIn = container.selectQueueBlock;
    }

    @MireMexInternalCodegenAPI
    private void applyEnterBlockSpeed(SelectOutputOut<T> enterBlock, TableInput tableInput) {
        enterBlock.setSpeed(10.0, MPS);
    }

    protected PedQueue_xjal<T> instantiate_queue_xjal() {
        // Subclass that turns off logging and forwards every callback to this block, so the hooks
        // overridden on this block take effect inside the queue.
        return new PedQueue_xjal<T>(getEngine(), this, null)  {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType entityStat) {
                return false;
            }

            @Override
            public double spaceForOnePed(T p) {
                return PedService_queue_xjal.this.spaceForOnePedInQueue(this, p);
            }

            @Override
            public void onEnter(T p) {
                PedService_queue_xjal.this.handleEnter(this, p);
            }

            @Override
            public void onQueueUp(T p) {
                PedService_queue_xjal.this.handleQueueUp(this, p);
            }

            @Override
            public void onExit(T p) {
                PedService_queue_xjal.this.handleExit(this, p);
            }

            @Override
            public void onAtExit(T p) {
                PedService_queue_xjal.this.handleAtExit(this, p);
            }

            @Override
            public void onCancel(T p) {
                PedService_queue_xjal.this.handleCancel(this, p);
            }
        };
    }

    private void configureQueue(PedQueue_xjal<T> queue, TableInput tableInput) {
        // Resets each queue setting to its own default except maximumCapacity, which is forced
        // off; currentTime can then override type, geometry and capacity from queueUnit.
        queue.queueType = queue._queueType_DefaultValue_xjal();
        queue.queuePathSFM = queue._queuePathSFM_DefaultValue_xjal();
        queue.queuePathPM = queue._queuePathPM_DefaultValue_xjal();
        queue.queueArea = queue._queueArea_DefaultValue_xjal();
        queue.maximumCapacity = false;
        queue.capacity = queue._capacity_DefaultValue_xjal();
        queue.exceededQueuePolicy = queue._exceededQueuePolicy_DefaultValue_xjal();
        queue.targetReachTolerance = queue._targetReachTolerance_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initQueueSettings(PedQueue_xjal<T> queue, TableInput tableInput) {
    }

    protected Hold<Agent> instantiate_exitHold_xjal() {
        return new Hold<Agent>(getEngine(), this, null)  {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType entityStat) {
                return false;
            }
        };
    }

    private void configureExitHold(Hold<Agent> exitHold, TableInput tableInput) {
        // Starts blocked in BLOCK_AFTER_N_ENTITIES mode, so nothing leaves the queue through
        // exitHold until onCreated calls unblock.
        exitHold.mode = Hold.BLOCK_AFTER_N_ENTITIES;
        exitHold.nEntitiesForSelfBlock = exitHold._nEntitiesForSelfBlock_DefaultValue_xjal();
        exitHold.initiallyBlocked = true;
    }

    @MireMexInternalCodegenAPI
    private void applyExitHoldSpeed(Hold<Agent> exitHold, TableInput tableInput) {
        exitHold.setSpeed(10.0, MPS);
    }

    // Children builder sub-methods ------------------------------------------------------
    private double spaceForOnePedInQueue(PedQueue_xjal<T> queue,T p) {
        return this.spaceForOnePed(p);
    }

    private void handleEnter(PedQueue_xjal<T> queue,T p) {
        this.onEnter(p);
    }

    private void handleQueueUp(PedQueue_xjal<T> queue,T p) {
        this.onQueueUp(p);
    }

    private void handleExit(PedQueue_xjal<T> queue,T p) {
        this.onExit(p);
    }

    private void handleAtExit(PedQueue_xjal<T> queue,T p) {
        this.onAtExit(p);
    }

    private void handleCancel(PedQueue_xjal<T> queue,T p) {
        this.onCancel(p);
    }
    
    // Agent code ------------------------------------------------------------------------
    

void currentTime(){
	// Picks the queue's setup from the runtime class of queueUnit; any other value, null included,
	// leaves type and geometry as configureQueue set them, but initLabels still runs.
	if( queueUnit instanceof QueuePath ) {
		setQueuePath( (QueuePath) queueUnit );
	} else if( queueUnit instanceof QueueArea ) {
		setQueueArea( (QueueArea) queueUnit );
	}	
	queue.initLabels();
}

void setQueuePath(QueuePath queuePath) {
	PedConstants.QueueType queueType;
	// A QueueSerpentine goes to the PATH_PM slot with type PATH_PM; any other path goes to the
	// PATH_SFM slot.
	if ((Object) queuePath instanceof QueueSerpentine) {
		queueType = PedConstants.QueueType.PATH_PM;
		queue.queuePathPM = (QueueSerpentine) (Object) queuePath;
	} else {
		queueType = PedConstants.QueueType.PATH_SFM;
		queue.queuePathSFM = queuePath;
	}
	queue.queueType=queueType;
	// Plain assignment, so no change hook runs; the path's own direction replaces the reverse
	// parameter and is used by later service sorting.
	reverse = queuePath.isReverse();

	// Sets the field directly, unlike setQueueCapacity, which goes through set_capacity.
	queue.capacity = queuePath.capacity();
}

void setQueueArea(QueueArea<?> queueArea) {
	queue.queueType = PedConstants.QueueType.AREA;
	// The area both sets the AREA type and supplies the capacity below.
	queue.queueArea = queueArea;

	queue.capacity = queueArea.capacity();
}

boolean initLabels() {
	return queue.onLevelsCreated();
}
		
/**
 * The returned Point is the queue point that ServiceDistanceComparator measures from.
 */
Point onLevelsCreated() {
		return queue.onPresentationCreated();
	}
	/**
	 * Cancels one pedestrian through the queue, which then calls onCancel through handleCancel.
	 */
	public void cancel(T ped)
	{
		queue.cancel(ped);
	}
	public void cancelAll()
	{
		queue.cancelAll();
	}

Point getQueuePoint() {
	return queue.onCreated();
}

/**
 * Releases exitHold; because it runs in BLOCK_AFTER_N_ENTITIES mode, the hold blocks again after
 * passing its set number of pedestrians.
 */
void onCreated() {
	exitHold.unblock();
}

/**
 * Every pedestrian the queue reports through getPeds.
 */
Set<T> createLevels() {
	return queue.getPeds();
}

/**
 * Only the pedestrians the queue reports through getPedsInsideQueue.
 */
Set<T> setupBlock() {
	return queue.getPedsInsideQueue();
}

/**
 * Built only while the cache is null, so later changes to container.services or to the queue point
 * do not reorder it. Example: services A, B and C at distances 8, 2 and 5 give the list [B, C, A].
 */
List<PedService_service_xjal> refreshOwner(){
	if (sortedServices == null) {
		// Presized to the service count; each element is cast, so container.services must hold
		// PedService_service_xjal instances.
		sortedServices = new ArrayList<PedService_service_xjal>(container.services.size());
		for (int i = 0; i < container.services.size(); i++) {
			sortedServices.add((PedService_service_xjal) container.services.get(i));
		}

		Collections.sort(sortedServices, new ServiceDistanceComparator(PedService_queue_xjal.this));
	}
	
	return sortedServices;
}

/**
 * First pedestrian inside the queue in the set's iteration order, or null when none are inside.
 */
T resetPlainVariables(){
	Set<T> peds = setupBlock();
	return peds.isEmpty() ? null : peds.iterator().next();
}

/**
 * Reports true whatever the queue's update does.
 */
public boolean updateCoordinates(Agent agent, boolean force) {
	queue.updateCoordinates(agent, force);
	return true;
}	

void setQueueCapacity(int capacity) {
	queue.set_capacity(capacity);
}

/**
 * Reads the field directly, so it reflects both setQueueCapacity and the capacity taken from
 * queueUnit.
 */
int getTopBlock() {
	return queue.capacity;
}

private double currentTime3()
{
	// Current model time of this agent.
	return time();
}


    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI  
    private void addLevelElements() {
        level1.addAll(new LevelElement[] {
            ParametersLabel,
            FunctionsLabel,
        });
    }

    @Override
    public Level[] getLevels()
    {
        return levels9 ;
    }

    @MireMexInternalCodegenAPI  
    private void createLabels() {
        ParametersLabel = new ShapeText(
            SHAPE_DRAW_2D,
            false,
            70.0,
            60.0,
            0.0,
            0.0,
            ColorConstants.gray,
            "Parameters",
            _ParametersLabel_Font,
            ALIGNMENT_LEFT
        );
        FunctionsLabel = new ShapeText(
            SHAPE_DRAW_2D,
            false,
            370.0,
            60.0,
            0.0,
            0.0,
            ColorConstants.gray,
            "Functions",
            _FunctionsLabel_Font,
            ALIGNMENT_LEFT
        );
    }

    @MireMexInternalCodegenAPI  
    private void prepareCreate() {
    }

    @MireMexInternalCodegenAPI  
    private void finishCreate() {
    }

    private void createLevels6() {
        // level1 is appended after the inherited levels, so getLevels returns the superclass
        // levels first; the labels are created afterwards and added to level1 in doCreate.
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels9 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });
        createLabels();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if(port == out)
            return "out";
        if(port == ccl)
            return "ccl";
        return super.getNameOf(port);
    }
    
    /**
     * Builds the children at once so they exist before doCreate configures them.
     */
    public PedService_queue_xjal(Engine engine, Agent rootAgent, AgentList<? extends PedService_queue_xjal> population) {
        super(engine, rootAgent, population);
        createChildren();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // Level and settings are looked up through the owner, so they are resolved again whenever
        // it changes.
        updateOwnerReferences();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        createChildren();
    }

    @MireMexInternalCodegenAPI
    private void createChildren() {
        // The three blocks come first, then levels and labels, then owner references; doCreate and
        // the hooks assume all of these already exist.
        enterBlock = instantiate_enterBlock_xjal();
        queue = instantiate_queue_xjal();
        exitHold = instantiate_exitHold_xjal();
        createLevels6();
        updateOwnerReferences();
    }

    @MireMexInternalCodegenAPI
    private void updateOwnerReferences() {
        // Both stay null when the owner is not a PedServices_xjal.
        pedLevel_xjal = get_PedLevel_xjal();
        pedSettings = get_PedSettings();
    }

    public PedService_queue_xjal() {
    }

    /**
     * Stores the parameters without hooks, so enterBlock is not rewired, and creates no embedded
     * blocks; instantiateBaseStructure_xjal is the shown path that does.
     */
    public PedService_queue_xjal(PedServices_xjal<T> container, QueueUnit queueUnit, boolean reverse) {
        markParametersAreSet();
        this.container = container;
        this.queueUnit = queueUnit;
        this.reverse = reverse;

    }

    @MireMexInternalCodegenAPI  
    private void prepareShapes() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Presentation and icon are set up first; then each child is configured before its
        // createAsEmbedded call, and ports are connected only after all three children exist.
        super.doCreate();
        prepareShapes();
        initPlainVariables();
        // Looks up the root agent's custom object under this key, passing a factory that makes an
        // empty LinkedHashMap.
        Map<?, ?> usdCollections = (Map<?, ?>)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        prepareCreate();
        addLevelElements();
        level1.initialize();
        presentation.initialize_xjal(
            false,
            false,
            new Object[] { level1 }
        );
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        prepareShapes();
        icon.initialize_xjal(
            (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedService_queue_xjal.icon", "modelElementDescriptors"),
            true,
            true,
            new Object[0]
        );
        icon.setIconOffsets(
            310.0,
            -250.0
        );
        configureEnterBlock(enterBlock, null);
        applyEnterBlockSpeed(enterBlock, null);
        enterBlock.createAsEmbedded();
        configureQueue(queue, (TableInput)null);
        initQueueSettings(queue, (TableInput)null);
        queue.createAsEmbedded();
        configureExitHold(exitHold, null);
        applyExitHoldSpeed(exitHold, null);
        exitHold.createAsEmbedded();
        // Wires the chain: this ccl to the queue's ccl, enterBlock to queue to exitHold, and
        // exitHold's out to this block's out.
        ccl.map(queue.ccl);
        enterBlock.out.connect(queue.in);
        queue.out.connect((Port) exitHold.in);
        out.map((Port) exitHold.out);
        setupInitialConditions_xjal(PedService_queue_xjal.class);
        finishCreate();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Children start after the parent, in flow order: entry, queue, exit hold.
        super.doStart();
        enterBlock.startAsEmbedded();
        queue.startAsEmbedded();
        exitHold.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }

    public PedServices_xjal get_PedServices_xjal() {
        // Returns the owner only when it is a PedServices_xjal, otherwise null, which makes both
        // lookups below return null too.
        Agent owner = getOwner();
        if (owner instanceof PedServices_xjal) {
            return (PedServices_xjal) owner;
        }
        return null;
    }

    
    public PedLevel_xjal get_PedLevel_xjal() {
        PedServices_xjal services = get_PedServices_xjal();
        if (services != null) {
            PedLevel_xjal level = services.get_PedLevel_xjal();
            if (level != null) {
                return level;
            }
        }
        return null;
    }

    
    public PedSettings get_PedSettings() {
        PedServices_xjal services = get_PedServices_xjal();
        if (services != null) {
            PedSettings settings = services.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }
        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects()
    {
        // Extends the superclass list, or a new LinkedList when that returns null, with the three
        // blocks in flow order.
        List<Object> result = super.getEmbeddedObjects();
        if(result == null)
            result = new LinkedList<Object>();
        result.add(enterBlock);
        result.add(queue);
        result.add(exitHold);
        return result;
    }

    @Override
    public com.miremex.engine.AgentList<? extends PedService_queue_xjal> getPopulation() {
        return (com.miremex.engine.AgentList<? extends PedService_queue_xjal>)super.getPopulation();
    }

    @Override
    public List<? extends PedService_queue_xjal> agentsInRange(double range) {
        return (List<? extends PedService_queue_xjal>) super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI 
    public boolean isLoggingToDB(LoggingType entityStat) {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Ports and children are torn down before the superclass.
        out.onDestroy();
        ccl.onDestroy();
        enterBlock.onDestroy();
        queue.onDestroy();
        exitHold.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        // The superclass finishes before the children, the reverse of the order used in onDestroy.
        super.doFinish();
        enterBlock.doFinish();
        queue.doFinish();
        exitHold.doFinish();
    }

}
