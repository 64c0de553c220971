/*
 * Moves agents from a flowchart onto a transporter path through an embedded input block and output
 * block that are wired to the in and out ports. When an agent arrives at the input, it is
 * registered as a PathEntry with its path offset and handed to the path's controller and to the
 * agent's Optimizer. Each time the input asks whether to forward, every pending entry is
 * re-checked and marked ready or not ready on the output. When the output releases an agent, the
 * path controller places it on the path and the entry is dropped. The embedded blocks must exist
 * before doCreate maps the ports and before doStart starts them.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.InputBlock;
import com.miremex.libraries.processmodeling.OutputBlock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the type of agent passing through; the same type is used by both embedded blocks and as the
 * key of the pending-entry map.
 */
public class TransporterPathEnter_xjal<T extends Agent> extends MHLBlock_xjal
{
	/**
	 * Pending entries keyed by agent, so each agent has at most one entry. A second registration
	 * of the same agent replaces the first. Insertion order decides the order in which
	 * processEntries re-checks them.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<T, TransporterPathEnter_xjal<T>.PathEntry> entries;
	{
		
		// Filled in an instance initializer so the map exists before the constructor's
		// initializeStructure creates blocks that may call back into it.
		entries = new LinkedHashMap<>();
	}
		
	/**
	 * Hook that supplies the path and offset for an agent. registerAgent passes its result to the
	 * new PathEntry, whose constructor looks up the path controller from the offset's path; this
	 * base version returns null.
	 */
	public LocationPathOffset location( final T agent) {
		return null;
	}
		
	/**
	 * Hook called from handleEnter each time the input block reports an entry.
	 */
	public void onEnter( final T agent) {
	}
		
	/**
	 * Hook called last in handleOutputExit, after the agent has been placed on the path and its
	 * entry removed.
	 */
	public void onExit( final T agent) {
	}
		
	/**
	 * Sets all the parameters (variables that have some default value within their
	 * definition) of this element to their default values.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		
	}
		
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterPathEnter_xjal.class);
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		return elementDescriptors;
	}
	
	@Override
	public String getNameOf(Agent agent)
	{
		// Compared by identity, so only these two embedded blocks get these names; anything else
		// falls through to the superclass.
		if( agent == output )
			return "output";
		if( agent == input )
			return "input";
		return super.getNameOf(agent);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
	{
		return super.getAnimationSettingsOf( agent );
	}
	
	@Override
	public String getNameOf(AgentList<?> list)
	{
		return super.getNameOf( list );
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
	{
		return super.getAnimationSettingsOf( list );
	}

	/**
	 * Created in initializeStructure. Reached by getOutputBlock as the forwarding target and by
	 * PathEntry to announce or withdraw readiness.
	 */
	public OutputBlock<T> output;
	public InputBlock<T> input;
	
	/**
	 * <a name="codeBlock:TransporterPathEnter:OutputBlockCreation"></a>
	 * Creates the embedded output block.
	 */
	protected OutputBlock<T> createOutputBlock(){
		// The anonymous subclass routes each callback to a private method of the enclosing block,
		// so the path logic stays here and not in the embedded agent.
		return new OutputBlock<T>(getEngine(), this, null){
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType)
			{
				return false;
			}
			
			public boolean instantTransmissionFromInput()
			{
				return canTransmitInstantly(this);
			}
			
			public InputBlock inputBlock()
			{
				return getInputBlock(this);
			}
				
			public void onExit(T agent)
			{
				handleOutputExit(this, agent);
			}
		};
	}
	
	/**
	 * Always true, so the output accepts agents from the input without delay.
	 */
	private boolean canTransmitInstantly( final OutputBlock<T> outputBlock)
			
	{ 
		return true;
	}
	
	/**
	 * Links the output back to the enclosing block's input.
	 */
	private InputBlock getInputBlock( final OutputBlock<T> outputBlock)
			
	{ 
		return input;
	}
	
	/**
	 * The agent is placed on the path first, because placeAgentOnPath reads the entry that
	 * unregisterAgent removes; only then is it unregistered and the user hook run.
	 */
	private void handleOutputExit( final OutputBlock<T> outputBlock,T agent)
			
	{ 
		placeAgentOnPath(	agent);
		unregisterAgent(agent);
		onExit(agent);
	}
	
	/**
	 * Copies the output block's default protocol settings; called from doCreate before the block
	 * is created as embedded.
	 */
	private void configureOutputBlock( final OutputBlock<T> outputBlock,TableInput input) {
		outputBlock.pushProtocol = outputBlock._pushProtocol_DefaultValue_xjal();
		outputBlock.allowDisconnectedOutPort = outputBlock._allowDisconnectedOutPort_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setOutputBlockSpeed(OutputBlock<T> outputBlock, TableInput _inputData) {
		// Fixed speed of 10 in MPS units, independent of any table input.
		outputBlock.setSpeed(10, MPS);
	}
		
	/**
	 * <a name="codeBlock:TransporterPathEnter:InputBlockCreation"></a>
	 * Creates an input block.
	 */
	protected InputBlock<T> createInputBlock(){
		// The input's callbacks delegate to the enclosing block, the same way as the output's.
		return new InputBlock<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType)
			{
				return false;
			}
  		
			/**
  			 * Re-evaluates the pending path entries; never forwards the agent immediately.
  			 */
  			public boolean forwardImmediatelyToOutput(T agent, boolean justEntered) {
  				// Every forwarding query re-evaluates all pending entries, not just this agent's.
  				// Agents then leave only after the output has been told they are ready.
  				return shouldForwardImmediately(this, agent, justEntered);
  			}
 
			/**
	 		 * Returns the output block used as a target for the agent.
	 		 */
	 		public OutputBlock outputBlock(T agent, boolean justEntered) {
	 			return getOutputBlock(this, agent, justEntered);
  			}
  		
			public void onAtEnter(T agent)
			{
				handleAtEnter(this, agent);
			}
			
			public void onCancelEnter(T agent, boolean justEntered)
			{
				handleCancelEnter(this, agent, justEntered);
			}
			
			public void onEnter(T agent, boolean justEntered)
			{
				handleEnter(this, agent, justEntered);
			}
		};
	}
	
	/**
	 * No settings are applied; kept so doCreate configures both blocks the same way.
	 */
	private void configureInputBlock( final InputBlock<T> inputBlock,TableInput _inputData) {
	}
	
	@MireMexInternalCodegenAPI
	private void setInputBlockSpeed(InputBlock<T> inputBlock, TableInput _inputData) {
		inputBlock.setSpeed(10, MPS);
	}
	
	private boolean shouldForwardImmediately( final InputBlock<T> inputBlock,T agent, boolean justEntered)
			
	{ 
		// Re-checks each pending entry against its Optimizer. The false result keeps the agent in
		// the input until readiness is announced on the output.
		processEntries();
		
		return false;
	}
	
	private OutputBlock getOutputBlock( final InputBlock<T> inputBlock,T agent, boolean justEntered)
			
	{ 
		// Every agent targets the single embedded output, whatever its state.
		return output;
	}
	
	private void handleAtEnter( final InputBlock<T> inputBlock,T agent)
			
	{ 
		// Registration happens at the at-enter stage, so the entry exists before any forwarding
		// query for this agent.
		registerAgent(agent);
	}
	
	private void handleCancelEnter( final InputBlock<T> inputBlock,T agent, boolean justEntered)
			
	{
		// The ready mark is withdrawn before unregistering, while the entry can still be found, so
		// the output drops any readiness it was told about.
		PathEntry entry = entries.get(agent);
		if (entry != null) {
		  entry.cancelReadyMark();
		}
		unregisterAgent(agent);
	}
	
	private void handleEnter( final InputBlock<T> inputBlock,T agent, boolean justEntered)
			
	{ 
		onEnter(agent);
	}
	
	/**
	 * Builds the entry from the location hook, stores it, then registers it with the agent's
	 * Optimizer and with the path controller as an enter command.
	 */
	private void registerAgent( final T agent)
			
	{ 
		  LocationPathOffset locationPathOffset = location(agent);
		  PathEntry entry = new PathEntry( agent, locationPathOffset );
		  entries.put(agent, entry);
		  Optimizer.of(agent).add(entry);
		  entry.controller.addEnterCommand(entry);
	}
	
	private void unregisterAgent( final T agent)
			
	{
		// Removes the entry from the map and withdraws it from the controller and the Optimizer,
		// undoing registerAgent.
		PathEntry entry = entries.remove(agent);
		entry.controller.removeEnterCommand(entry);
		Optimizer.of(agent).remove(entry);
		TransporterExtension ext = TransporterExtension.ext(agent);
		Optimizer.of(agent).remove(entry);
		
	}
	
	/**
	 * Asks the controller to enter the path for this entry, then moves the agent into the path
	 * agent's space.
	 */
	private void placeAgentOnPath( final T agent)
			
	{
		PathEntry entry = entries.get(agent);
		TransporterPathItem info = entry.controller.enterPath(entry);
		
		agent.setSpace(info.getPathAgent());
		// Clears the agent's network node and sets the network to the path markup's network, so
		// the agent sits on the path rather than at a node. Its location then becomes the entry's
		// offset.
		agent.setNetworkNode((INode)null);
		agent.setNetwork((INetwork)info.getMarkup().getNetwork());
		AgentBinding.of(agent).setLocation(ILocation.convert(entry.offset));
	}
	
	private void processEntries()
			
	{
		// Iterates over the live values view; updateEntry only changes readiness and does not
		// remove entries.
		Iterator<PathEntry> it = entries.values().iterator();
		 while (it.hasNext()) {
		       PathEntry entry = it.next();
		       updateEntry( entry );
		 }
	}
	
	private void updateEntry( final TransporterPathEnter_xjal<T>.PathEntry entry)
			
	{ 
		// Readiness follows the Optimizer's current verdict. If an entry was ready and the agent
		// can no longer enter, the ready mark is withdrawn, so the output tracks the latest state.
		if(Optimizer.of(entry.agent).canEnter(entry)) {
			entry.markReady();
		}
		else {
			entry.cancelReadyMark();
		}
			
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
	
	@MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(LoggingType logType) {
		return false;
	}
	
	//doubles used as coordinates for the lines repeated in arrowLine and arrowTip
	@MireMexInternalCodegenAPI
	protected static final double[] arrowXOffsets()
	{
		// Points of the open arrow line relative to its position: (0,0), (-4,4), (-8,0), a V two
		// units deep per step.
		return new double[] {  0,	-4,    -8   };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] arrowYOffsets()
	{
		return new double[] {  0,    4,     0   };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] arrowZeroOffsets()
	{
		// All z values are zero, so both arrows lie flat in 2D.
		return new double[] {  0,    0,     0   };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] arrowTipXOffsets()
	{
		// Points of the arrow tip: (0,0), (10,0), (10,7), drawn from the tip shape's position at
		// (-4,-8).
		return new double[] {  0,    10,   10   };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] arrowTipYOffsets()
	{
		return new double[] {  0,    0,     7   };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] arrowTipZeroOffsets()
	{
		return new double[] {  0,    0,     0   };
	}

	@MireMexInternalCodegenAPI
	protected static final int MODE_IDLE = 0;
	@MireMexInternalCodegenAPI
	protected static final int MODE_WAITING = 2;
	@MireMexInternalCodegenAPI
	protected static final int MODE_MOVING = 3;
	@MireMexInternalCodegenAPI
	protected static final int MODE_ARRIVED = 4;
	@MireMexInternalCodegenAPI
	protected static final int MODE_LEAVING = 5;
	@MireMexInternalCodegenAPI
	protected static final int MODE_DONE = 6;
	@MireMexInternalCodegenAPI
	protected static final int MODE_BLOCKED = 7;
	
	@MireMexInternalCodegenAPI
	protected static final int STATE_ARROW_A = 8;
	@MireMexInternalCodegenAPI
	protected static final int STATE_ARROW_B = 9;
	@MireMexInternalCodegenAPI
	protected static final int STATE_ARROW_C = 10;
	
	protected ShapeRectangle body;
	protected ShapeLine inLine;
	protected ShapePolyLine arrowLine;
	protected ShapeOval dot;
	protected ShapeArc frontArc;
	protected ShapeArc rearArc;
	protected ShapePolyLine arrowTip;
	protected ShapeGroup shapeGroup;
	
	/**
	 * Outer ports are mapped in doCreate to the input block's in and the output block's out, so
	 * flowchart connections reach the embedded blocks.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	
	/**
	 * Store and Retrieve are kept as references only and are re-read from the owner by
	 * linkStoreAndRetrieve.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Store store;
	
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
	    // add graphical elements to the level
	    level.addAll(
	    		// add public shape elements - visible and to be used by user
	    		new LevelElement[] {
	    		}
	    );
	    
	}
	
	@MireMexInternalCodegenAPI
	private void createShapes() {
		// The body rectangle is 40 by 30 at (180,-215). The icon offset set in doCreate is
		// (180,-210).
		body = new ShapeRectangle(SHAPE_DRAW_2D, true, 180, -215, 0, 0, null, UtilitiesColor.purple, 40, 30, 10, 1, LINE_STYLE_SOLID);
		inLine = new ShapeLine(SHAPE_DRAW_2D, true, -16, 9, 0, UtilitiesColor.white, 29, 0, 0, 2, 10, LINE_STYLE_SOLID);
		arrowLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 10, 0, 0, UtilitiesColor.white, null, 3, arrowXOffsets(), arrowYOffsets(), arrowZeroOffsets(), false, 10, 2, LINE_STYLE_SOLID);
		dot = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0, 0, null, UtilitiesColor.white, 2, 2, 10, 1, LINE_STYLE_SOLID);
		frontArc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0, 0, UtilitiesColor.white, null, 5, 5, 10, 0, Math.PI, Math.PI / 2, 2, LINE_STYLE_SOLID);
		rearArc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0, 0, UtilitiesColor.white, null, 8, 8, 10, 0, Math.PI, Math.PI / 2, 2, LINE_STYLE_SOLID);
		arrowTip = new ShapePolyLine(SHAPE_DRAW_2D, true, -4, -8, 0, UtilitiesColor.white, null, 3, arrowTipXOffsets(), arrowTipYOffsets(), arrowTipZeroOffsets(), false, 10, 2, LINE_STYLE_SOLID);
	}
	
	@MireMexInternalCodegenAPI
	private void createShapeGroup() {
		// Groups every icon shape except the body. The body is added to the icon directly in
		// doCreate.
		shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 202, -198, 0, 0, new Object[] { inLine, arrowLine, dot, frontArc, rearArc, arrowTip });
	}
	
	@MireMexInternalCodegenAPI
	private void afterCreate() { 
	}
	
	
	protected Level level;
	
	// levels of the superclass followed by this block's own level
	private Level[] levels;
	
	private void createLevels(){
		// This block's level is built first. The array of levels is the superclass's levels
		// followed by this one, and shapes are created after both exist.
		level = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true) ;
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level });
		createShapes();
	}
	
	@Override
	public Level[] getLevels(){
		return levels;
	}
	
	/**
	 * Returns embedded presentation
	 * @return top-level presentation group
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){return  presentation;}
	
	/**
	 * Returns an overlay presentation for this element.
	 * @return icon presentation group
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}
	
	@MireMexInternalCodegenAPI @Override public String getNameOf(Port<?, ?> port) {
		if( port == in ) {
			return  "in" ;
		}
		if( port == out ) {
			return  "out" ;
		}
		return super.getNameOf(port);
	}
	
	/**
	 * Building the structure in the constructor means the embedded blocks and levels exist from
	 * the start.
	 */
	public TransporterPathEnter_xjal(Engine engine, Agent owner, AgentList<? extends TransporterPathEnter_xjal> ownerPopulation){
	    super(engine, owner, ownerPopulation);
	    
	    initializeStructure();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		// Store and Retrieve are found through the owner, so they are looked up again whenever the
		// owner changes.
		super.onOwnerChanged_xjal();
		linkStoreAndRetrieve();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		
		// Used with the no-argument constructor, which builds no structure itself.
		initializeStructure();
	}
	
	@MireMexInternalCodegenAPI
	private void initializeStructure()
	{
	    // creating embedded agents
		output = createOutputBlock();
		input = createInputBlock();
		
	    createLevels();
	    linkStoreAndRetrieve();
	}
	
	@MireMexInternalCodegenAPI
	private void linkStoreAndRetrieve()
	{
		retrieve  = get_Retrieve();
	    store  = get_Store();
	}
	
	public TransporterPathEnter_xjal(){
		super();
	}
	
	@MireMexInternalCodegenAPI
	private void afterStructure(){
		
	}
	
	/**
	 * Order matters: the shape group and level elements come before level.initialize, the
	 * presentation and icon are set up from them, and the embedded blocks are configured and given
	 * their speeds before createAsEmbedded.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		
		afterStructure();
		
	    // collections, statistics and plain variables
	    afterPlainVariables();
	
		// embedded agents graphical elements
	    createShapeGroup();
		addLevelElements();
	    level.initialize();
	    
	    // initializing hierarchical shape with given presentation elements
	    presentation.initialize_xjal(false, false, new Object[] { level });
	    
		// postponed shapes graphical elements
	    afterStructure();
	    
	    // initializing model elements shape with given presentation
	    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.TransporterPathEnter_xjal.icon", "modelElementDescriptors"), true, true, 
	        new Object[] { body, shapeGroup });
	    
	    icon.setIconOffsets(180, -210);
	    
	
		// initializing embedded agents
		configureOutputBlock(output, null);
		setOutputBlockSpeed(output, null);
		output.createAsEmbedded();
		configureInputBlock(input, null);
		setInputBlockSpeed(input, null);
		input.createAsEmbedded();
		
		//map flowchart ports to embedded agents
		in.map(input.in);
		out.map(output.out);
		
	 	// initializing initial conditions
		setupInitialConditions_xjal(TransporterPathEnter_xjal.class);
		afterCreate();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	    // Both embedded blocks are started after the superclass start, output first.
	    output.startAsEmbedded();
	    input.startAsEmbedded();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		super.setupPlainVariables_xjal();
		afterPlainVariables();
	}
	
	@MireMexInternalCodegenAPI
	private void afterPlainVariables() {
	}
	
	/**
	 * Returns the owner only when it is a TransporterTransfer_xjal; every other owner type gives
	 * null.
	 */
	public TransporterTransfer_xjal get_TransporterTransfer_xjal(){
		Agent owner = getOwner();
		if(	owner  instanceof TransporterTransfer_xjal) {
			return (TransporterTransfer_xjal) owner;
		}
		else{
			return null;
		}
	}
	
	public LiftController_xjal get_LiftController_xjal(){
		Agent owner = getOwner();
		if(	owner  instanceof LiftController_xjal) {
			return (LiftController_xjal) owner;
		}
		else{
			return null;
		}
	}
	
	/**
	 * Lookups of this kind go through the TransporterTransfer_xjal owner and return null when
	 * there is no such owner or it has no such element.
	 */
	public TransporterSendTo_xjal get_TransporterSendTo_xjal(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			TransporterSendTo_xjal sendTo;
			sendTo = transfer.get_TransporterSendTo_xjal();
			if( sendTo  != null) {
				return sendTo;
			}
		}
		return null;
	}
	
	public SeizeTransporter get_SeizeTransporter(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			SeizeTransporter seizeTransporter;
			seizeTransporter = transfer.get_SeizeTransporter();
			if( seizeTransporter  != null) {
				return seizeTransporter;
			}
		}
		return null;
	}
	
	public MoveByTransporter get_MoveByTransporter(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			MoveByTransporter moveByTransporter;
			moveByTransporter = transfer.get_MoveByTransporter();
			if( moveByTransporter  != null) {
				return moveByTransporter;
			}
		}
		return null;
	}
	
	public Store get_Store(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			Store foundStore;
			foundStore = transfer.get_Store();
			if( foundStore  != null) {
				return foundStore;
			}
		}
		return null;
	}
	
	public Retrieve get_Retrieve(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			Retrieve foundRetrieve;
			foundRetrieve = transfer.get_Retrieve();
			if( foundRetrieve  != null) {
				return foundRetrieve;
			}
		}
		return null;
	}
	
	public ReleaseTransporter get_ReleaseTransporter(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			ReleaseTransporter releaseTransporter;
			releaseTransporter = transfer.get_ReleaseTransporter();
			if( releaseTransporter  != null) {
				return releaseTransporter;
			}
		}
		return null;
	}
	
	public TransporterNodeController_xjal get_TransporterNodeController_xjal(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			TransporterNodeController_xjal nodeController;
			nodeController = transfer.get_TransporterNodeController_xjal();
			if( nodeController  != null) {
				return nodeController;
			}
		}
		return null;
	}
	
	public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			TransporterNetworkSystem_xjal networkSystem;
			networkSystem = transfer.get_TransporterNetworkSystem_xjal();
			if( networkSystem  != null) {
				return networkSystem;
			}
		}
		return null;
	}
	
	/**
	 * Tries the transfer owner's settings first, then the lift controller's, and returns null if
	 * neither gives settings.
	 */
	public MHLSettings get_MHLSettings(){
		TransporterTransfer_xjal transfer;
		transfer = get_TransporterTransfer_xjal();
		if( transfer  != null) {
			MHLSettings transferSettings;
			transferSettings = transfer.get_MHLSettings();
			if( transferSettings  != null) {
				return transferSettings;
			}
		}
		LiftController_xjal liftController;
		liftController = get_LiftController_xjal();
		if( liftController  != null) {
			MHLSettings liftSettings;
			liftSettings = liftController.get_MHLSettings();
			if( liftSettings  != null) {
				return liftSettings;
			}
		}
		return null;
	}
	
	@Override
	public List<Object> getEmbeddedObjects() {
		List embeddedObjects = super.getEmbeddedObjects();
		// A null list from the superclass is replaced so both embedded blocks can still be added,
		// output then input.
		if (embeddedObjects == null) {
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(output);
		embeddedObjects.add(input);
		return embeddedObjects;
	}
	
	@Override
	public AgentList<? extends TransporterPathEnter_xjal> getPopulation() {
		return (AgentList<? extends TransporterPathEnter_xjal>) super.getPopulation();
	}
	
	@Override
	public List<? extends TransporterPathEnter_xjal> agentsInRange(double distance) {
		return (List<? extends TransporterPathEnter_xjal>) super.agentsInRange(distance);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are torn down before the embedded blocks, and the superclass last.
		in.onDestroy();
		out.onDestroy();
		output.onDestroy();
		input.onDestroy();
		super.onDestroy();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// The superclass finishes before the embedded output and input.
		super.doFinish();
		output.doFinish();
		input.doFinish();
	}
	
	@Override
	public void onStartup() {
		super.onStartup();
		// Builds at startup only when settings exist and ask for it.
		MHLSettings settings = getStartupConf().getSettings();
		if (settings != null && settings.isBuildOnStartup()) {
			build();
		}
	}
	
	
	/**
	 * One pending entry for an agent waiting to enter the path. It binds the agent's offset to the
	 * path controller that owns the offset's path and remembers whether readiness has been
	 * announced.
	 */
	class PathEntry extends AgentPathEntry {
		private static final long serialVersionUID = 1L;
		
		@MireMexCustomSerialization
		private final transient TransporterPathController_xjal controller;
		/**
		 * True while the output has been told the agent is ready. It keeps notifyReady and
		 * cancelReady paired, with at most one of each per change of state.
		 */
		private boolean entered;
		{ entered = false; }
		PathEntry(Agent agent, LocationPathOffset offset)
		{
			super(agent, offset);
			// The controller is fixed at construction from the settings and the offset's path, and
			// is used for enter commands and for entering the path.
			controller = getSettings().getPathController(offset.getPath());
		}
		
		@Override
		void checkRegistered() {
			// if the enter has been canceled, updateEntry() shouldn't be called any more
			if (entries.containsKey(agent)) updateEntry(this);
		}
		
		private void markReady() {
		  // Repeated calls while ready send no further notifications.
		  if (!entered) {
		    output.notifyReady((T) agent);
		    entered = true;
		  }
		}
		
		private void cancelReadyMark() {
		  // Does nothing unless readiness was announced, so cancelling an unready entry is
		  // harmless.
		  if (entered) {
		    output.cancelReady((T) agent);
		    entered = false;
		  }
		};
	}
		
}
