/*
 * Removes agents from a rack storage by handing them to an embedded RackCommandExecutor, whose in
 * and out ports are mapped onto this block's own ports in doCreate. When the executor needs a
 * program for an agent, buildProgramInfo collects the agent's current cell, seized resource,
 * speeds, timings, right-side accessibility and free-space flag into an AbstractProgramInfo. The
 * storage controller for the agent's storage, obtained from the shared RackModuleHelper, then
 * turns that info into the remove program. The executor's enter, exit and remove callbacks toggle
 * the agent's inside-remove flag, call the hook methods and register the removal with the same
 * controller. The helper must therefore be resolved before the executor runs.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RackRemoveInternal extends FlowchartBlock
{
	/**
	 * Static, so one array built by getParameterNames is shared by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;
	 // Whether unit accessibility is ignored when building the remove program.
	public boolean ignoreAccessibility;
	/**
	 * Resolved in initHelper from doCreate and setupPlainVariables_xjal; buildProgram and
	 * removeAgent fail with a NullPointerException if it is still null.
	 */
	private RackModuleHelper helper;
	@MireMexInternalCodegenAPI
	private static Map <String,IElementDescriptor> elementDescriptors = createElementDescriptors(RackRemoveInternal.class);
	@MireMexCustomProposalPriority(type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	//  Embedded executor that runs the remove programs. 
	public RackCommandExecutor executor;
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _text4_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 9);
	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 1;
	@MireMexInternalCodegenAPI
	protected static final int _text4 = 2;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 3;
	protected ShapeRectangle rectangle;
	protected ShapeText text4;
	protected Level level_default;
	private Level[] levels;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	 //  Input port of this block. 
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	 //  Output port of this block. 
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);
	/**
	 * Drawn only in the under-agents pass of drawLinksToAgents, with the shared black, solid,
	 * arrowless settings above.
	 */
	public LinkToAgentCollection<Agent, Agent> connections = (LinkToAgentCollection<Agent, Agent>)	new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
	//  Callback called when an agent enters this block. 
	public  void onEnter(Agent agent_){
		// enterAgent calls this hook after setting the agent's inside-remove flag; its body has no
		// effect here.
		RackRemoveInternal rackRemoveInternal = this;
	}
	//  Callback called when an agent exits this block. 
	public  void onExit(Agent agent_){
		// exitAgent calls this hook after clearing the agent's inside-remove flag.
		RackRemoveInternal rackRemoveInternal = this;
	}
	//  Code returning whether the selected space is free. 
	public Boolean isFreeSpace(Agent agent_){
		// Returning false means buildProgramInfo always passes freeSpace as false.
		RackRemoveInternal rackRemoveInternal = this;
		return false;
	}
	//  Time between the resource depositing the agent and moving to the new position. A value of -1 is treated as a disabled delay on removal. Default value is 0. 
	public double delayTime(Agent agent_){
		RackRemoveInternal rackRemoveInternal = this;
		// Returns 0 rather than -1, so isDelayDisabled is false and removeAgent registers removals
		// with the delay flag set to true.
		return 0;
	}
	//  Speed in meters per second at which resource moves up and down. 
	public double liftSpeed(Agent agent_, Agent resource_){
		RackRemoveInternal rackRemoveInternal = this;
		// buildProgramInfo passes the agent's seized resource here, and the result becomes the
		// lift speed in the program info.
		return 0;
	}
	//  The time between the resource deciding to retrieve a box and detaching it. 
	public int detachTime(Agent agent_){
		RackRemoveInternal rackRemoveInternal = this;
		// Becomes the detach time of the program info.
		return 0;
	}
	@MireMexInternalCodegenAPI
	public boolean _ignoreAccessibility_DefaultValue_xjal(){
				final RackRemoveInternal rackRemoveInternal = this;
		// Default used by setParametersToDefaultValues.
		return false;
	}
	@MireMexInternalCodegenAPI
	protected  void onChange_ignoreAccessibility_xjal(boolean previousValue){
	}
	@Override
		public  void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		ignoreAccessibility = _ignoreAccessibility_DefaultValue_xjal();
	}

	@Override
	public  boolean setParameter(String parameterName, Object newValue, boolean doOnChange) {
		// Only "ignoreAccessibility" is handled here, and every other name goes to the superclass.
		// With doOnChange the setter skips equal values and fires the change callbacks. Without it
		// the field is assigned silently. A non-Boolean newValue throws ClassCastException, and
		// null throws NullPointerException on unboxing.
		switch (parameterName) {
			case "ignoreAccessibility":
				if (doOnChange) {
					set_ignoreAccessibility((boolean)newValue);
				}
				else {
					ignoreAccessibility = (boolean)newValue;
				}
				return true;
		}
		return super.setParameter(parameterName, newValue, doOnChange);
	}

	@Override
	public  <T extends Object> T getParameter(String parameterName) {
		switch (parameterName) {
			case "ignoreAccessibility":
				// Boxes the field so it can be cast to the caller's T, which must be Boolean or
				// one of its supertypes.
				return (T)(Boolean)(ignoreAccessibility);
		}
		return super.getParameter(parameterName);
	}

	@Override
	public String [] getParameterNames() {
		// Built lazily from the superclass names with "ignoreAccessibility" appended. Later calls
		// return the same cached array object, so a change to it is seen by every caller.
		String[] parameterNames  = RackRemoveInternal.parameterNamesCache;
		if (parameterNames == null) {
			List<String> parameterNamesList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			parameterNamesList.add("ignoreAccessibility");
			parameterNames = parameterNamesList.toArray(new String[parameterNamesList.size()]);
			RackRemoveInternal.parameterNamesCache = parameterNames;
		}
		return parameterNames;
	}

	public  void set_ignoreAccessibility(boolean newValue){
		// An equal value returns at once with no callbacks. Otherwise the field is stored, the
		// internal hook receives the previous value, and then onChange runs.
		if (newValue == ignoreAccessibility) {
			return;
		}
		boolean previousValue = ignoreAccessibility;
		ignoreAccessibility = newValue;
		onChange_ignoreAccessibility_xjal(previousValue);
		onChange();
	}
	
	protected  void onChange_ignoreAccessibility(){
		onChange_ignoreAccessibility_xjal(ignoreAccessibility);
	}
	@MireMexInternalCodegenAPI
	public Map <String,IElementDescriptor> getElementDesciptors(){
		return elementDescriptors;
	}
	
		
	public Scale getScale(){
		return scale;
	}
	public String getNameOf(Agent agent){
		// The executor is recognised by reference identity.
		if(agent == executor) return "executor";
		return super.getNameOf(agent);
	}
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent){
		return super.getAnimationSettingsOf(agent);
	}
	public String getNameOf(AgentList<?> agentList){
		return super.getNameOf(agentList);
	}
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList){
		return super.getAnimationSettingsOf(agentList);
	}
		
	@MireMexInternalCodegenAPI
	protected RackCommandExecutor instantiate_executor_xjal(){
		// Builds the executor owned by this block. Its program request and its enter, exit and
		// remove callbacks are forwarded to this block's private methods, which receive the
		// executor itself as an argument.
		return new RackCommandExecutor(getEngine(),this,null){
			@Override
			public RackProgram program(Agent robot){
				return RackRemoveInternal.this.getProgram(this, robot);
			}
			@Override
			public  void onEnter(Agent agent){
				RackRemoveInternal.this.enterAgent(this, agent);
			}
			@Override
			public  void onExit(Agent agent){
				RackRemoveInternal.this.exitAgent(this, agent);
			}
			@Override
			public  void onRemove(Agent agent){
				RackRemoveInternal.this.removeAgent(this, agent);
			}
		};
	}
	private  void initReleaseBlock(RackCommandExecutor executor, TableInput table){
		// Sets the executor's releaseBlock to the executor's own default; doCreate calls this
		// before createAsEmbedded.
		executor.releaseBlock = executor._releaseBlock_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private  void initTableInput(RackCommandExecutor executor, TableInput table){
	}
	private  RackProgram getProgram(RackCommandExecutor executor, Agent agent){
		// Called by the executor each time it needs a program for an agent.
		return buildProgram(agent);
	}
	private  void enterAgent(RackCommandExecutor executor, Agent agent){
		// The flag is set before the hook runs, so onEnter already sees the agent as inside this
		// block.
		RackItemExtension.ext(agent).setInsideRemoveInternal(true);
		onEnter(agent);
	}
	private  void exitAgent(RackCommandExecutor executor, Agent agent){
		RackItemExtension ext = agent.ext(RackItemExtension.class);
		// The flag is cleared before onExit runs.
		ext.setInsideRemoveInternal(false);
        Agent seizedResource = ext.getSeizedResource();
		onExit(agent);
	}
	private  void removeAgent(RackCommandExecutor executor, Agent agent){
		RackItemExtension ext = agent.ext(RackItemExtension.class);
		// The second argument is true unless delayTime returns exactly -1. With the default
		// delayTime of 0 it is true.
		helper.getStorageController(ext.getStorage()).registerAgentRemoval(agent, !isDelayDisabled(agent));
	}
	private  RackProgram buildProgram(Agent agent){
		RackItemExtension ext = RackItemExtension.ext(agent);
		IProgramInfo info = buildProgramInfo(agent);
		// The controller is looked up for the storage recorded in the agent's extension, and it
		// builds the remove program using the current ignoreAccessibility value.
		return helper.getStorageController(ext.getStorage()).getProgramRemove(info, ignoreAccessibility);
	}
	private  IProgramInfo buildProgramInfo(Agent agent){
		RackItemExtension ext = agent.ext(RackItemExtension.class);
		
        // The storage used for speeds and accessibility comes from the agent's current cell, not
        // from the extension's storage field.
        CellPointer cp = ext.getCurrentCell();
        Agent assigned = ext.getSeizedResource();

        Storage storage = cp.getStorage();
        double inslotSpeed;
        // A storage-specified in-slot speed is read in MPS units. Otherwise the speed saved on the
        // agent's extension is used.
        if (storage.isSpecifiedInslotSpeed()) {
            inslotSpeed = storage.getInslotSpeed( MPS );
        } else {
            inslotSpeed = ext.getSavedSpeed();
        }

        // The resource passed to liftSpeed is the same seized resource stored as assigned.
        double liftSpeed = liftSpeed(agent, RackItemExtension.ext(agent).getSeizedResource());
        int detachTime = detachTime(agent);
        // Whether the cell's unit can be reached from the right side when removing, as judged by
        // the storage.
        boolean accessibleFromRight = storage.isUnitAccessibleFromRightRemove(cp.getUnit());
        boolean freeSpace = isFreeSpace(agent);
        double delayTime = delayTime( agent );

        // A new Point with its default coordinates is passed as the common resource point.
        Point commonResourcePoint =new Point();

        return new AbstractProgramInfo(agent, assigned, storage, detachTime, inslotSpeed, liftSpeed, accessibleFromRight, freeSpace, delayTime, commonResourcePoint);
	}
	private  boolean isDelayDisabled( Agent agent ){
		// Only exactly -1 disables the delay. For example, -2 or -0.5 still count as enabled.
		double delayTime = delayTime( agent );
		return delayTime == -1;
	}
	private  double currentTime(){
		return time();
	}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	private void initLevelElements(){
		// Adds no elements, so the default level holds only what is attached to it elsewhere.
		level_default.addAll(
		);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int collisionIndex, double x, double y){
		// A click on the rectangle is consumed with no action. Clicks on other shapes go to the
		// superclass.
		switch (shapeId){
		case _rectangle :
			return true;
		}
		return super.onShapeClick(shapeId, collisionIndex, x, y);
	}
	public Level[] getLevels(){
		return levels;
	}
		
	
	@MireMexInternalCodegenAPI
	private  void createShapes(){
		// Rectangle at (280, -95), 40 by 30, forwarding clicks to onShapeClick with _rectangle.
		// The white text sits just inside it at (282, -92). Both are grouped into the icon in
		// doCreate.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 280.0, -95.0, 0.0, 0.0, null, ColorConstants.mediumOrchid, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return RackRemoveInternal.this.onShapeClick(_rectangle, 0, x, y);
		}
	};
		text4 = new ShapeText(SHAPE_DRAW_2D, true, 282.0, -92.0, 0.0, 0.0, ColorConstants.white, "rack rem\ninternal", _text4_Font, ALIGNMENT_LEFT);
	}
	@MireMexInternalCodegenAPI
	private  void initSpace(){
	}
	@MireMexInternalCodegenAPI
	private  void afterCreate(){
	}
	private  void createLevels(){
		// The level is created before createShapes runs, and both exist before doCreate
		// initialises the level and builds the icon.
		level_default = new Level(this, "level_default", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = new Level[] {level_default,};
		createShapes();
	}
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}
		
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		// Ports are matched by reference identity.
		if(port == in) return "in";
		if(port == out) return "out";
		return super.getNameOf(port);
	}
	@SuppressWarnings("unchecked")
	public RackRemoveInternal(Engine engine_,Agent owner_,AgentList<? extends RackRemoveInternal> population_){
		// Builds the executor and the shapes immediately. The no-argument constructors leave them
		// null until instantiateBaseStructure_xjal calls initStructure.
		super( engine_, owner_, population_ );
		initStructure();
	}

	@MireMexInternalCodegenAPI	
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwnerChange();
	}

	@MireMexInternalCodegenAPI	
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@MireMexInternalCodegenAPI	
	private void initStructure() {
		// The executor is created first because doCreate, doStart, onDestroy and doFinish all use
		// it.
		executor = instantiate_executor_xjal();
		createLevels();
		initOwnerChange();
	}
	
	@MireMexInternalCodegenAPI	
	private void initOwnerChange() {
	}

	public RackRemoveInternal() {
	}

	public RackRemoveInternal( boolean _ignoreAccessibility_ ) {
		markParametersAreSet();
		ignoreAccessibility = _ignoreAccessibility_;
	}

	@MireMexInternalCodegenAPI
	private  void resetState() {
	}

	@MireMexInternalCodegenAPI
	public  void doCreate(){
		
		
		super.doCreate();
		resetState();
		// The helper is resolved early so it is ready before the executor can request programs.
		initHelper();

		// Fetches the root agent's custom object under this key, passing a supplier that yields a
		// new LinkedHashMap.
		Map customObject = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject( "UsdCollections" , () -> {return new LinkedHashMap();});
		initSpace();
		initLevelElements();
		// Initialised only after initLevelElements has added its elements.
		level_default.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this,
			true, 0.0, 0.0, 0.0, 0.0, new Object[] {
			level_default,
		});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		resetState();
		// Groups the rectangle and the text from createShapes into the block's icon, offset to
		// (280, -90).
		icon = new ShapeModelElementsGroup(this , (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.modules.rack_system_module.RackRemoveInternal.icon", "modelElementDescriptors"), new Object[] {
			rectangle, 
			text4, 
		});
		icon.setIconOffsets(280.0, -90.0);
		setupSpace(500.0, 500.0, 0.0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(Agent.LAYOUT_USER_DEFINED);
		// The executor is configured, then created as embedded, and only then are its ports
		// mapped. After that, agents sent to in reach the executor, and agents leaving the
		// executor leave through out.
		initReleaseBlock(executor, null);
		initTableInput(executor, null);
		executor.createAsEmbedded();
		out.map((Port)executor.out);
		in.map((Port)executor.in);
		setupInitialConditions_xjal(RackRemoveInternal.class);
		afterCreate();
	}
	
	@MireMexInternalCodegenAPI
	public  void doStart(){
		super.doStart();
		// The executor is started after the block's own start.
		executor.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Resolves the helper again for this path, which does not go through doCreate.
		initHelper();
	}

	@MireMexInternalCodegenAPI
	private void initHelper() {
		this.helper = RackModuleHelper.getHelper(this);
	}

	@MireMexInternalCodegenAPI
	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal(){
		return connections;
	}
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean underAgents, LinkToAgentAnimator animator){
		super.drawLinksToAgents(underAgents, animator);
		// The link is drawn only during the pass under the agents.
		if(underAgents) {
				animator.drawLink(this, connections, true, true);
		}
	}

	public List<Object> getEmbeddedObjects(){
		// The superclass may return null, in which case a new list is created so the executor can
		// always be appended.
		List<Object> list = super.getEmbeddedObjects();
		if (list == null) {
			list = new LinkedList<>();
		}
		list.add(executor);
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends RackRemoveInternal> getPopulation() {
		return (AgentList<? extends RackRemoveInternal>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends RackRemoveInternal> agentsInRange(double range) {
		return (List<? extends RackRemoveInternal>) super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	public  void onDestroy(){
		
		// Both ports and the executor are torn down before the superclass.
		in.onDestroy();
		out.onDestroy();
		executor.onDestroy();
		super.onDestroy();
	}
	
	@MireMexInternalCodegenAPI
	public  void doFinish(){
		super.doFinish();
		// The executor finishes after the block's own finish.
		executor.doFinish();
	}
}
