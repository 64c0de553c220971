package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IConveyorSimpleStationDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
 * <p>Simple markup element used to model stand-alone stations on a conveyor.</p>
 * <p>Station processing modes affect the way how this element processes agents.</p>
 *
 * <table>
 *     <tr><th>Processing when agent enters</th><td>immediate processing</td></tr>
 *     <tr><th>Processing when capacity full</th><td>batch processing</td></tr>
 * </table>
 *
 * <p>The {@link #setLoadingMode(ConveyorSimpleStationLoadingMode) loading mode}
 * affects the way how this element tries to load a waiting agent.</p>
 * <table>
 *     <tr><th>After unloading</th><td>waiting loading requests are executed right before actual processing starts,
 *     i.e. fetching agents and resources starts right after an agent has actually left the station</td></tr>
 *     <tr><th>Simultaneous with unloading</th><td>agent waiting for loading can be loaded onto the station
 *     while station still unloads a completed agent</td></tr>
 * </table>
 * @param <T> the type of agents on the conveyor.
 */
public class ConveyorSimpleStation<T extends Agent> extends ConveyorStation<T> implements
    IMaintenanceableMarkup, IConveyorSimpleStationDescriptor<T> {

    private static final long serialVersionUID = 5240806769910675756L;
    /**
     * Almost all station behaviour lives in this descriptor. Nearly every method below only
     * forwards to it.
     */
    private IConveyorSimpleStationDescriptor<T> descriptor;

    /**
     * Null by default, so both getFillColor and getFillTexture return null until a fill is set.
     */
    protected Paint fillPaint = null;
    protected Paint linePaint = ColorConstants.markupDefaultNetwork;

    /**
     * Constructs an empty ConveyorSimpleStation element.
     *
     * @param parentPath Parent conveyor.
     * @see #onTaskSuspended(Agent, List, Agent)
     * @see #onTaskTerminated(Agent, List, Agent)
     * @see #onTaskResumed(Agent, List, Agent)
     * @see #taskPreemptionPolicy(Agent, List)
     * @see #priority(Agent, List)
     */
    public ConveyorSimpleStation(ConveyorPath<? extends T> parentPath){
        super(parentPath);
        // The descriptor comes from the factory and is bound back to this station, so its
        // callbacks can reach the markup.
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorSimpleStationDescriptor.class);
        descriptor.setMarkup(this);
    }

    /**
     * @deprecated
     * Construct ConveyorSimpleStation element.
     * Use {@link #ConveyorSimpleStation(ConveyorPath)}, {@link #setShapeDrawMode} and {@link #setWidth(double, LengthUnits)}
     * instead
     *
     * @param path      Parent conveyor.
     * @param shapeDrawMode   Shape draw mode.
     * @param visible    Visibility for animation.
     * @param width      Station length along conveyor, meters.
     * @param offset     Offset along conveyor, pixels.
     */
    @Deprecated
    public ConveyorSimpleStation(ConveyorPath<? extends T> path, ShapeDrawMode shapeDrawMode, boolean visible, double width, double offset) {
        // Width is given in meters and converted to pixels here, while offset is already in
        // pixels.
        super(path, shapeDrawMode, visible, path.owner.toPixels(width, LengthUnits.METER), offset);
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorSimpleStationDescriptor.class);
        descriptor.setMarkup(this);
    }

    /**
     * @deprecated
     * Constructs ConveyorSimpleStation element.
     * Use {@link #ConveyorSimpleStation(ConveyorPath)}, {@link #setShapeDrawMode}, {@link #setWidth(double, LengthUnits)}
     * and other setters instead
     *
     * @param path          Parent conveyor.
     * @param shapeDrawMode   Shape draw mode.
     * @param visible        Visibility for animation.
     * @param width          Station length along conveyor, pixels.
     * @param offset         Offset along conveyor, pixels.
     * @param fillPaint      Station fill color.
     * @param linePaint      Station outline color.
     * @param descriptor implementation of library element descriptor
     */
    @MireMexInternalAPI
    @Deprecated
    public ConveyorSimpleStation(ConveyorPath<? extends T> path, ShapeDrawMode shapeDrawMode, boolean visible, double width, double offset, Paint fillPaint, Paint linePaint, IConveyorSimpleStationDescriptor<T> descriptor) {
        // Unlike the other deprecated constructor, width here is already in pixels and is passed
        // on unchanged.
        super(path, shapeDrawMode, visible, width, offset);
        this.descriptor = descriptor;
        // The descriptor passed in must be non-null: it is bound back to this station at once.
        this.descriptor.setMarkup(this);
        this.fillPaint = fillPaint;
        this.linePaint = linePaint;
    }

    /**
     * Returns color of the element border.
     *
     * <p><strong>The method returns NULL if a texture is set.</strong></p>
     *
     * @see #getLineTexture()
     * @return color of the element border.
     */
    public Color getLineColor() {
        // A Paint that is neither a Color nor a Texture, or null, makes both line getters return
        // null.
        return linePaint instanceof Color ? (Color)linePaint : null;
    }

    /**
     * Returns line texture.
     *
     * <p><strong>The method returns NULL if a color is set.</strong></p>
     *
     * @return the texture or null.
     */
    public Texture getLineTexture() {
        return linePaint instanceof Texture ? (Texture)linePaint : null;
    }

    /**
     * Sets color of the element border.
     * @param c color
     */
    public void setLineColor(Paint c){
        // Equal values return early, so the flag is set only on a real change.
        if (Objects.equals(c, linePaint)) return;

        this.linePaint = c;
        // The flag makes collectAttributes emit the stroke attribute.
        setFlag(PresentationUtils.LINE_COLOR);
    }

    /**
     * Returns color of the element.
     *
     * <p><strong>The method returns NULL if a texture is set.</strong></p>
     *
     * @see #getFillTexture()
     * @return color of the element.
     */
    public Color getFillColor() {
        return fillPaint instanceof Color ? (Color)fillPaint : null;
    }

    /**
     * Returns fill texture.
     *
     * <p><strong>The method returns NULL if a color is set.</strong></p>
     *
     * @return the texture or null.
     */
    public Texture getFillTexture() {
        return fillPaint instanceof Texture ? (Texture)fillPaint : null;
    }

    /**
     * Sets color of the element.
     * @param c color
     */
    public void setFillColor(Paint c){
        if (Objects.equals(c, fillPaint)) return;

        this.fillPaint = c;
        // The flag makes collectAttributes emit the fill attribute.
        setFlag(PresentationUtils.FILL_COLOR);
    }

    @Override
    protected void collectAttributes(List<String> attributeNames, List<String> attributeValues){
        super.collectAttributes(attributeNames, attributeValues);
        // Only paints changed through the setters are emitted as attributes; defaults are left
        // out.
        if (hasFlag(PresentationUtils.FILL_COLOR)) PresentationUtils.addPaintAttribute(attributeNames, attributeValues, "fill", fillPaint);
        if (hasFlag(PresentationUtils.LINE_COLOR)) PresentationUtils.addPaintAttribute(attributeNames, attributeValues, "stroke", linePaint);
    }

    @MireMexInternalAPI
    public IConveyorSimpleStationDescriptor<T> getLibraryDescriptor() {
        return descriptor;
    }

    /**
     * Returns the capacity of the station.
     *
     * @return capacity of the station.
     */
    @Override
    public int getCapacity(){
        // In capacity-full processing mode, this count also sets how many agents must gather
        // before the batch starts.
        return descriptor.getCapacity();
    }

    /**
     * Sets the capacity of the station.
     *
     * @param capacity new capacity.
     */
    @Override
    public void setCapacity(int capacity){
        descriptor.setCapacity(capacity);
    }

    /**
     * Returns the capacity of the station.
     * @deprecated
     * Use {@link #getCapacity()}  instead.
     * @return capacity of the station.
     */
    @Deprecated
    public int getQuantity(){
        // Same value as getCapacity; the deprecated name is kept for older callers.
        return descriptor.getCapacity();
    }

    /**
     * Sets the capacity of the station.
     *
     * @deprecated Use {@link #setCapacity(int)}  instead.
     * @param quantity new capacity.
     */
    @Deprecated
    public void setQuantity(int quantity){
        // Same effect as setCapacity.
        descriptor.setCapacity(quantity);
    }

    /**
     * Returns element's utilization.
     * @return Utilization
     */
    @Override
    public double getUtilization(){
        return descriptor.getUtilization();
    }

    /**
     * Returns the current state of the element.
     * @return Current processing state
     */
    @Override
    public ConveyorSimpleStationState getState(){
        return descriptor.getState();
    }

    /**
     * Returns the selected loading mode.
     * @return current loading mode.
     */
    @Override
    public ConveyorSimpleStationLoadingMode getLoadingMode() {
        return descriptor.getLoadingMode();
    }

    /**
     * Selects the mode of loading the agent onto the station after the previous agent leaves the station.
     * @param loadingMode new loading mode
     */
    @Override
    public void setLoadingMode(ConveyorSimpleStationLoadingMode loadingMode) {
        descriptor.setLoadingMode(loadingMode);
    }

    /**
     * Returns the selected processing mode.
     * @return current processing mode
     */
    @Override
    public ConveyorSimpleStationProcessingMode getProcessingMode() {
        return descriptor.getProcessingMode();
    }

    /**
     * Sets the processing mode of this station.
     * This option cannot be changed once the element has been initialized.
     * @param mode new processing mode
     */
    @Override
    public void setProcessingMode(ConveyorSimpleStationProcessingMode mode) {
        // The processing mode is locked at initialization. Capacity, loading mode and delay type
        // have no such guard here and can change later.
        ensureNotInitialized();
        descriptor.setProcessingMode(mode);
    }

    /**
     * Returns the selected delay type of the station.
     * @return current delay type
     */
    @Override
    public ConveyorSimpleStationDelayType getDelayType() {
        return descriptor.getDelayType();
    }

    /**
     * <p>Allows choosing which method the station uses to generate delay when processing agents on the station.
     * Selecting <i>Timeout</i> generates a timeout of defined duration. If <i>Manual</i> option is selected,
     * the station waits for an explicit call of its {@link #stopProcess()} or {@link #stopProcess(Agent)} methods.</p>
     * @param delayType new delay type
     */
    @Override
    public void setDelayType(ConveyorSimpleStationDelayType delayType) {
        // With the manual delay type, processing ends only through stopProcess or
        // stopProcess(Agent).
        descriptor.setDelayType(delayType);
    }

    /**
     * Stops processing on the station.
     * @see #stopProcess(Agent)
     */
    @Override
    public void stopProcess() {
        descriptor.stopProcess();
    }

    /**
     * Stops processing for a specified agent on the station.
     *
     * @param agent the exact agent whose processing to stop
     * @see #stopProcess()
     */
    @Override
    public void stopProcess(Agent agent) {
        descriptor.stopProcess(agent);
    }

    /**
     * Returns {@code true} if the station is currently processing any agent, {@code false} otherwise.
     * @return if there is an agent being processed
     */
    @Override
    public boolean isProcessing(){
        return descriptor.isProcessing();
    }

    /**
     * Returns if a specified agent is being processed on the station.
     *
     * @param agent the target agent
     * @return if the target agent is being processed on the station
     */
    @Override
    public boolean isProcessing(Agent agent){
        return descriptor.isProcessing(agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double processTime(T agent, List<T> agents, TimeUnits timeUnits){
        // Codegen hook: the descriptor supplies the delay for this agent, with the other agents on
        // the station passed alongside.
        return descriptor.processTime(agent, agents, timeUnits);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onProcessStarted(T agent, List<T> others){
        descriptor.onProcessStarted(agent, others);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onProcessFinished(T agent, List<T> others){
        descriptor.onProcessFinished(agent, others);
    }

    /**
     * Returns current size of this element.
     * @return Current size of this element.
     */
    @Override
    public int size(){
        return descriptor.size();
    }

    /**
     * Returns the i-th agent from this element.
     * @return The i-th agent.
     */
    @Override
    public T getAgent(int i){
        return descriptor.getAgent(i);
    }

    /**
     * Returns a list of all agents currently in this element.
     *
     * @return list of agents
     */
    @Override
    public List<T> getAgents(){
        return descriptor.getAgents();
    }

    /**
     * Returns true if agent is at the station.
     * @param agent The agent in question.
     * @return True if agent is at this station.
     */
    @Override
    public boolean contains(Agent agent){
        return descriptor.contains(agent);
    }

    /**
     * Removes an agent from the station.
     *
     * @param agent Agent to be removed.
     * @return {@code true} if the agent was removed
     * @see #stopProcess(Agent)
     */
    @Override
    public boolean removeAgent(Agent agent){
        // Forwards to the descriptor, which decides whether the agent was present and removed.
        return descriptor.removeAgent(agent);
    }

    @Override
    public void onLeadingEdgeEnter(T agent){
        // Edge events from the conveyor are forwarded to the descriptor, which tracks agents
        // entering and leaving the station.
        descriptor.onLeadingEdgeEnter(agent);
    }

    @Override
    public void onTrailingEdgeEnter(T agent){
        descriptor.onTrailingEdgeEnter(agent);
    }

    @Override
    public void onLeadingEdgeExit(T agent){
        descriptor.onLeadingEdgeExit(agent);
    }

    @Override
    public void onTrailingEdgeExit(T agent){
        descriptor.onTrailingEdgeExit(agent);
    }

    /**
     * Returns <code>true</code> if the element is in FAILED state
     * @return true if element is in FAILED state
     */
    @Override
    public boolean isFailed(){
        return descriptor.isFailed();
    }

    /**
     * Sends the element into FAILED state.
     */
    @Override
    public void fail(){
        // fail and repair are forwarded; the resulting state can be read with isFailed and
        // getState.
        descriptor.fail();
    }

    /**
     * Repairs/restores the element and continues its operation.
     */
    @Override
    public void repair(){
        descriptor.repair();
    }

    /**
     * Returns whether resources should be captured.
     * @return whether resources should be captured
     */
    @Override
    public boolean isUseResources(){
        return descriptor.isUseResources();
    }

    /**
     * Controls whether resources should be captured.
     *
     * @param useResources control flag
     */
    @Override
    public void setUseResources(boolean useResources){
        descriptor.setUseResources(useResources);
    }

    /**
     * Gets whether the resources are to be captured from one of the specified resource pools.
     *
     * @return where resources get captured from.
     */
    @Override
    public boolean isSeizeFromOnePool(){
        return descriptor.isSeizeFromOnePool();
    }

    /**
     * Sets whether the resources are to be captured from one of the specified resource pools.
     *
     * @param seizeFromOnePool where resources get captured from
     */
    @Override
    public void setSeizeFromOnePool(boolean seizeFromOnePool){
        descriptor.setSeizeFromOnePool(seizeFromOnePool);
    }

    /**
     * Resource sets required to accept the agent.
     *
     * @return resources required to accept the {@code agent}
     * @see #resourceQuantity(Agent, List)
     */
    @Override
    public Object[][] resourceSets(T agent, List<T> agents) {
        // Resource sets and the single pool are both offered; the descriptor decides which one
        // applies.
        return descriptor.resourceSets(agent, agents);
    }

    /**
     * Resources required to accept the agent.
     *
     * @return resources required to accept the {@code agent}
     * @see #resourceQuantity(Agent, List)
     */
    @Override
    public Object resourcePool(T agent, List<T> agents) {
        return descriptor.resourcePool(agent, agents);
    }

    /**
     * Returns the amount of resources required to accept the {@code agent} in this station.
     *
     * @param agent the agent that is about to be accepted
     * @return quantity of resources required to accept the agent
     */
    @Override
    public int resourceQuantity(T agent, List<T> agents) {
        return descriptor.resourceQuantity(agent, agents);
    }

    /**
     * Decides whether to send resources.
     *
     * @param agent an agent that is leaving this station
     * @param agents agents on the station
     * @param resource a resource in question
     * @return whether to send associated resources
     */
    @Override
    public boolean sendResources(T agent, List<T> agents, Agent resource){
        return descriptor.sendResources(agent, agents, resource);
    }

    /**
     * Current type of resource destination.
     *
     * @return type of resource destination
     */
    @Override
    public Object getResourceDestinationType(){
        return descriptor.getResourceDestinationType();
    }

    /**
     * Sets new {@link #getResourceDestinationType() destination type of resources}.
     *
     * @param type new destination type
     */
    @Override
    public void setResourceDestinationType(Object type){
        descriptor.setResourceDestinationType(type);
    }

    /**
     * Destination network node for resources.
     *
     * @param agent agent that is released from the station
     * @param agents other agents on the station
     * @return destination node
     */
    @Override
    public INode<?, ?> resourceDestinationNode(T agent, List<T> agents, Agent resource){
        // Node, attractor and X/Y/Z destinations are all offered; which one is used depends on
        // getResourceDestinationType.
        return descriptor.resourceDestinationNode(agent, agents, resource);
    }

    /**
     * Destination attractor for resources.
     *
     * @param agent agent that is released from the station
     * @param agents other agents on the station
     * @return destination attractor
     */
    @Override
    public Attractor resourceDestinationAttractor(T agent, List<T> agents, Agent resource){
        return descriptor.resourceDestinationAttractor(agent, agents, resource);
    }

    /**
     * Destination X coordinate for resources.
     *
     * @param agent agent that is released from the station
     * @param agents other agents on the station
     * @return X coordinate
     */
    @Override
    public double resourceDestinationX(T agent, List<T> agents, Agent resource){
        return descriptor.resourceDestinationX(agent, agents, resource);
    }

    /**
     * Destination Y coordinate for resources.
     *
     * @param agent agent that is released from the station
     * @param agents other agents on the station
     * @return Y coordinate
     */
    @Override
    public double resourceDestinationY(T agent, List<T> agents, Agent resource){
        return descriptor.resourceDestinationY(agent, agents, resource);
    }

    /**
     * Destination Z coordinate for resources.
     *
     * @param agent agent that is released from the station
     * @param agents other agents on the station
     * @return Z coordinate
     */
    @Override
    public double resourceDestinationZ(T agent, List<T> agents, Agent resource){
        return descriptor.resourceDestinationZ(agent, agents, resource);
    }

    /**
     * Whether the resource moves to its home location.
     *
     * @param agent agent that is released from the station
     * @param others other agents on the station
     * @param resource a resource in question
     * @return whether the resource goes home
     */
    @Override
    public boolean movingGoHome(T agent, List<T> others, Agent resource){
        return descriptor.movingGoHome(agent, others, resource);
    }

    /**
     * Whether a custom choice function for resources is passed.
     *
     * @return if a custom choice function for resources is set
     */
    @Override
    public boolean isCustomizeResourceChoice(){
        return descriptor.isCustomizeResourceChoice();
    }

    /**
     * Custom choice function for resources.
     *
     * @param agent a agent that is about to be released from the station
     * @param agents agents on the station
     * @param resource a resource in question
     * @param type type of resource to check
     * @return condition if the resource of provided {@code type} satisfies the custom condition
     */
    @Override
    public boolean getResourceChoiceCondition(T agent, List<T> agents, Agent resource, Object type){
        // Consulted for each candidate resource, together with isCustomizeResourceChoice.
        return descriptor.getResourceChoiceCondition(agent, agents, resource, type);
    }

    /**
     * Returns the time when the collection of statistics was last cleared.
     *
     * @return start time
     */
    @Override
    @MireMexInternalAPI
    public double getStatisticsStartTime() {
        return descriptor.getStatisticsStartTime();
    }

    /**
     * Resets the station's statistics.
     */
    @Override
    public void resetStats(){
        descriptor.resetStats();
    }

    /**
     * Returns the total time that the element was in a particular state.
     * @param state      A state.
     * @param timeUnits  Time units.
     * @return Duration.
     */
    @Override
    public double totalStateTime(ConveyorSimpleStationState state, TimeUnits timeUnits){
        // State times are accumulated from getStatisticsStartTime, which resetStats moves forward.
        return descriptor.totalStateTime(state, timeUnits);
    }

    /**
     * Returns mean duration of the specified state.
     * @param state A state.
     * @param units  Time units.
     * @return          Duration value.
     */
    @Override
    public double meanStateTime(ConveyorSimpleStationState state, TimeUnits units){
        return descriptor.meanStateTime(state, units);
    }

    /**
     * Priority to suspend other tasks that involve the station.
     *
     * @param agent a agent that is about to be released from the station
     * @param agents agents on the station
     * @return new priority
     */
    @Override
    public double priority(T agent, List<T> agents){
        return descriptor.priority(agent, agents);
    }

    /**
     * Whether existing tasks involving the station can be suspended.
     *
     * @return if existing tasks involving the station can be suspended
     */
    @Override
    public boolean getTaskMayPreemptOtherTasks() {
        return descriptor.getTaskMayPreemptOtherTasks();
    }

    /**
     * Sets whether existing tasks involving the station can be suspended.
     *
     * @param taskMayOtherTasks new value for this property
     */
    @Override
    public void setTaskMayPreemptOtherTasks(boolean taskMayOtherTasks){
        descriptor.setTaskMayPreemptOtherTasks(taskMayOtherTasks);
    }

    /**
     * Preemption policy to resolve conflict between tasks, involving this station.
     *
     * @param conflictResolution an agent that is about the released from the station
     * @param agents other agents on the station
     * @return new task preemption policy
     */
    @Override
    public TaskPreemptionPolicy taskPreemptionPolicy(T conflictResolution, List<T> agents){
        // Decides how conflicts are resolved between tasks that involve this station, together
        // with priority and getTaskMayPreemptOtherTasks.
        return descriptor.taskPreemptionPolicy(conflictResolution, agents);
    }

    /**
     * Callback method invoked when a task, involving this conveyor station is suspended.
     *
     * @param suspended a suspended agent
     * @param agents other agents on the station
     * @param conflictResolution a resource in question
     */
    @Override
    public void onTaskSuspended(T suspended, List<T> agents, Agent conflictResolution){
        descriptor.onTaskSuspended(suspended, agents, conflictResolution);
    }

    /**
     * Callback method invoked when a task, involving this conveyor station is resumed.
     *
     * @param resumed a resumed agent
     * @param agents other agents on the station
     * @param conflictResolution a resource in question
     *
     */
    @Override
    public void onTaskResumed(T resumed, List<T> agents, Agent conflictResolution){
        descriptor.onTaskResumed(resumed, agents, conflictResolution);
    }

    /**
     * Callback method invoked when a task, involving this conveyor station is terminated.
     *
     * @param terminated a terminated agent
     * @param agents other agents on the station
     * @param conflictResolution a resource in question
     */
    @Override
    public void onTaskTerminated(T terminated, List<T> agents, Agent conflictResolution){
        descriptor.onTaskTerminated(terminated, agents, conflictResolution);
    }

    /**
     * Returns all downtime blocks defined for the station.
     *
     * @return an array of downtime blocks
     */
    @Override
    public IDowntime<?>[] getDowntimeBlocks(){
        return descriptor.getDowntimeBlocks();
    }

    /**
     * Defines downtime blocks for the station.
     *
     * @param downtimes new downtimes
     * @see IMaintenanceableMarkup
     */
    @Override
    public void setDowntimeBlocks(IDowntime<?>[] downtimes) {
        // Downtime blocks can only be replaced before initialization.
        ensureNotInitialized();
        descriptor.setDowntimeBlocks(downtimes);
    }

    @MireMexInternalAPI
    @Override
    public void restartMaintenanceTriggers(IDowntime<?> downtime) {
        // Maintenance control for a single downtime block is forwarded; each call names the block
        // it acts on.
        descriptor.restartMaintenanceTriggers(downtime);
    }

    /**
     * For internal use only
     */
    @MireMexInternalAPI
    @Override
    public void startMaintenanceManually(IDowntime<?> downtime) {
        descriptor.startMaintenanceManually(downtime);
    }

    /**
     * For internal use only
     */
    @MireMexInternalAPI
    @Override
    public void stopMaintenanceManually(IDowntime<?> downtime) {
        descriptor.stopMaintenanceManually(downtime);
    }

    /**
     * For internal use only
     */
    @MireMexInternalAPI
    @Override
    public boolean isMaintenanceActive(IDowntime<?> downtime) {
        return descriptor.isMaintenanceActive(downtime);
    }

    /**
     * Returns mean time to repair for this element.
     *
     * @return mean time to repair for this element.
     */
    @Override
    public double mttr(){
        return descriptor.mttr();
    }

    /**
     * Returns mean time between failures for this element.
     *
     * @return mean time between failures for this element.
     */
    @Override
    public double mtbf(){
        return descriptor.mtbf();
    }

    /**
     * Returns mean time between failures for this element.
     *
     * @param units time units
     * @return mean time between failures for this element in the specified time units.
     */
    @Override
    public double mtbf(TimeUnits units){
        return descriptor.mtbf(units);
    }

    /**
     * Returns mean time to repair for this element.
     *
     * @param units time units
     * @return mean time to repair for this element in the specified time units.
     */
    @Override
    public double mttr(TimeUnits units){
        return descriptor.mttr(units);
    }

    /**
     * Returns mean time to repair for this element.
     *
     * @param downtime passed downtime
     * @return mean time to repair for this element.
     */
    @Override
    public double mttr(IDowntime<?> downtime){
        // Per-downtime overloads restrict mttr and mtbf to one block; the others cover the whole
        // element.
        return descriptor.mttr(downtime);
    }

    /**
     * Returns mean time to repair for this element.
     *
     * @param downtime passed downtime
     * @param units time units
     * @return mean time to repair for this element in the specified time units.
     */
    @Override
    public double mttr(IDowntime<?> downtime, TimeUnits units){
        return descriptor.mttr(downtime, units);
    }

    /**
     * Returns mean time between failures for this element.
     *
     * @param downtime passed downtime
     * @return mean time between failures for this element.
     */
    @Override
    public double mtbf(IDowntime<?> downtime){
        return descriptor.mtbf(downtime);
    }

    /**
     * Returns mean time between failures for this element.
     *
     * @param downtime passed downtime
     * @param units time units
     * @return mean time between failures for this element in the specified time units.
     */
    @Override
    public double mtbf(IDowntime<?> downtime, TimeUnits units){
        return descriptor.mtbf(downtime, units);
    }

    @MireMexInternalAPI
    @Override
    public Object getPMLProxy(){
        // The descriptor also supplies the proxy object for this station.
        return descriptor.getPMLProxy();
    }
}
