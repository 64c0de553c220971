/*
 * Removes trains from the model: a train entering the public port `in` is passed to an embedded
 * Sink, whose entry callback goes through onSinkEnter to disposeTrain. disposeTrain releases the
 * train's track reservations, detaches and deletes its cars front-first, and clears its yard link.
 * Setup runs in a fixed order. initStructure (from the constructor or
 * instantiateBaseStructure_xjal) creates the sink, the level and the leaf shapes. doCreate then
 * builds the shape groups, initializes the presentation and the icon, and wires `in` to the sink.
 * doStart, doFinish and onDestroy forward to the sink. The icon shows the entry count and a
 * colored indicator, and clicks on it toggle the counters.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Takes trains out of the model and disposes them.
 */
public class TrainDispose<T extends Agent> extends RailBlock_xjal {
	/**
	 * Built once per class from TrainDispose.class and handed out unchanged by
	 * getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors4 = createElementDescriptors(TrainDispose.class);

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;


	/**
	 * The disposing sink itself.
	 */
	public Sink<T> sink;

	/**
	 * Mapped onto sink.in in doCreate, so a train arriving here goes straight into the sink; the
	 * icon text shows this port's count.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI
	protected static final Font _text16_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font;

	protected static final Color _roundRectangle_Fill_Color;
	protected static final Color _iconBackground_Fill_Color;

	/**
	 * Runtime shape ids matched by onShapeClick; only _iconInfo and _iconBackground have handlers,
	 * and each id must stay distinct and below _SHAPE_NEXT_ID_xjal.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 2;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 3;
	@MireMexInternalCodegenAPI
	protected static final int _text16 = 4;
	@MireMexInternalCodegenAPI
	protected static final int _group10 = 5;
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 6;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconFakeShape = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 11;
	@MireMexInternalCodegenAPI
	protected static final int _line3 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _line4 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 14;

	// When you add custom shapes into this agent type,
	// increase their number starting from here:
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 15;

	protected ShapeRoundedRectangle roundRectangle1;

	protected ShapeRoundedRectangle roundRectangle;

	protected ShapeText text16;

	protected ShapeGroup group10;

	protected ShapeText ParametersLabel;

	protected ShapeText FunctionsLabel;

	protected ShapeLine iconFakeShape;

	protected ShapeText iconInfoIn;

	protected ShapeGroup iconInfo;

	protected ShapeOval iconBackground;

	protected ShapeLine line3;

	protected ShapeLine line4;

	protected ShapeGroup iconMnemonic;

	protected Level level1;

	/**
	 * Null until createLevels runs; getLevels returns it, so the level list exists only after
	 * initStructure.
	 */
	private Level[] levels4;

	public void onEnter(T train) {
		TrainDispose dispose = this;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors4;
	}

	/**
	 * Matches by reference, so only the exact sink instance created by instantiate_sink_xjal is
	 * named "sink".
	 */
	@Override
	public String getNameOf(Agent child) {
		if (child == sink) {
			return "sink";
		}
		return super.getNameOf(child);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
		return super.getAnimationSettingsOf(child);
	}

	@Override
	public String getNameOf(AgentList<?> child) {
		return super.getNameOf(child);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> child) {
		return super.getAnimationSettingsOf(child);
	}

	/**
	 * The anonymous subclass turns database logging off for every logging type and routes each
	 * entering agent to onSinkEnter, which is how arrivals reach disposeTrain.
	 */
	protected Sink<T> instantiate_sink_xjal() {
		return new Sink<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType t) {
				return false;
			}

			public void onEnter(T agent) {
				onSinkEnter(this, agent);
			}
		};
	}
	private void configureSink(Sink<T> sink,TableInput table) {
	}
	/**
	 * Called from doCreate before sink.createAsEmbedded, fixing the sink speed at 10 metres per
	 * second.
	 */
	@MireMexInternalCodegenAPI
	private void setSinkSpeed(Sink<T> sink,TableInput table) {
		sink.setSpeed(10, MPS);
	}
	private void onSinkEnter(Sink<T> thisSink,T train) {
		disposeTrain(train);
	}
	/**
	 * With three trains through the sink, the result is the full name, then ": TrainDispose", a
	 * line break and "Trains exited: 3".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFullName());
		buffer.append(": TrainDispose\n");
		buffer.append("Trains exited: ");
		buffer.append(sink.in.count());
		return buffer.toString();
	}
	/**
	 * Counts entries at the sink's own input port, not at `in`; updateCountColor uses this value
	 * for the indicator.
	 */
	public long count(){
		return sink.in.count();
	}
	/**
	 * Runs for each train the sink receives; the steps below depend on trainExt staying valid
	 * until the car loop has emptied it.
	 */
	private void disposeTrain(T train) {
		TrainExtension trainExt = TrainExtensions.get(train);
		// A train still in motion is highlighted and reported through error before anything is
		// released.
		if(trainExt.isMoving()) {
			trainExt.highlight(true);
			error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
		}
		onEnter(train);

		// Iterates a List.copyOf snapshot, so removeReservation changing registeredTracks cannot
		// disturb the loop; List.copyOf also rejects a null element with a NullPointerException.
		List.copyOf(train.ext(TrainExtension.class).registeredTracks).stream()
			.forEach(o -> o.removeReservation(train));

		RailYard_xjal yard = trainExt.getYardImpl();

		// Without a yard, cars are disposed and deleted one after another with no decoupling step.
		if (yard == null){
			while(!trainExt.isEmpty()){
				Agent removedCar = trainExt.removeFrontCar();
				RailCarExtension carExt = RailCarExtensions.get(removedCar);
				carExt.dispose();
				removedCar.deleteSelf();
			}
		} else {
			while(!trainExt.isEmpty()){
				Agent removedCar = trainExt.removeFrontCar();
				RailCarExtension carExt = RailCarExtensions.get(removedCar);
				// Inside a yard, each removed car is first decoupled at whichever of its two ends,
				// true or false, still has a coupled car, then disposed and deleted.
				if(carExt.getCoupledCar(true) != null){
					carExt.decoupleAt(true);
				}
				if(carExt.getCoupledCar(false) != null){
					carExt.decoupleAt(false);
				}
				carExt.dispose();
				removedCar.deleteSelf();
			}

			// Detach the emptied train from its rail yard
			trainExt.setYard((RailYard_xjal) null);

		}
	}
	private double currentModelTime() {
		return time();
	}
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedObject) {
		return super.isEmbeddedAgentPresentationVisible(embeddedObject);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level1.addAll(new LevelElement[] {  
			group10, 
			ParametersLabel, 
			FunctionsLabel});
	}

	/**
	 * Runtime ids from the shapes' onClick overrides arrive here, and every id not handled below
	 * goes to the superclass. Both handled cases return false.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeRuntimeId, int option, double x, double y) {
		switch (shapeRuntimeId) {
			case _iconInfo:
				ShapeGroup shape10 = iconInfo;
				{
					// A click on the count group hides the counters and turns the marker line red.
					setCountersVisible(false);
				}
				iconFakeShape.setColor(ColorConstants.red);
				return false;
			case _iconBackground:
				ShapeOval shape11 = iconBackground;
				{
					setCountersVisible(!isCountersVisible());
				}
				// After the toggle, the marker line is yellow while counters are visible and red
				// while they are hidden, so it always reflects the new state.
				iconFakeShape.setColor(isCountersVisible()?ColorConstants.yellow:ColorConstants.red);
				return false;
		}
		return super.onShapeClick(shapeRuntimeId, option, x, y);
	}

	/**
	 * Runs on every dynamic update of iconInfoIn. It moves the text to (-1, 0) inside the iconInfo
	 * group at (200, -250), which overrides the (14, -5) given at construction, and shows the
	 * count of `in`.
	 */
	@MireMexInternalCodegenAPI
	private void updateCountText(ShapeText thisShape) {
		thisShape.setX(-1);
		thisShape.setY(0);
		thisShape.setText(in.count());
	}
	@MireMexInternalCodegenAPI
	private void updateGroupVisibility(ShapeGroup thisShape) {
		// Keeps the count group's visibility in line with the flag that onShapeClick toggles.
		thisShape.setVisible(isCountersVisible());
	}
	@MireMexInternalCodegenAPI
	private void updateCountColor(ShapeOval thisShape) {
		// The indicator color depends only on whether at least one train has reached the sink:
		// zero gives the false state and one or more gives the true state.
		thisShape.setFillColor(RailColors.indicatorColor(count()>0));
	}

	@Override
	public Level[] getLevels() {
		return levels4;
	}


	/**
	 * Builds every leaf shape that initCollections and the icon use later, so it must finish
	 * before doCreate runs; createLevels calls it right after level1 is built.
	 */
	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
		// Creating shape roundRectangle1
		roundRectangle1 = new ShapeRoundedRectangle(
			true,
			-350.0, // x
			-190.0, // y
			0.0,
			null, // lineColor
			ColorConstants.maroon, // fillColor
			250.0, // width
			30.0, // height
			10.0,
			1.0,
			LINE_STYLE_SOLID // lineStyle
		);

		// This shape and its siblings in group10 start hidden, and group10 is hidden as well in
		// initCollections.
		roundRectangle1.setVisible(false);

		// Creating shape roundRectangle
		roundRectangle = new ShapeRoundedRectangle(
			true,
			-350.0, // x
			-190.0, // y
			0.0,
			ColorConstants.black, // lineColor
			_roundRectangle_Fill_Color, // fillColor
			250.0, // width
			230.0, // height
			10.0,
			1.0,
			LINE_STYLE_SOLID // lineStyle
		);

		roundRectangle.setVisible(false);

		// Creating shape text16
		text16 = new ShapeText(
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			-340.0, // x
			-184.0, // y
			0.0,
			0.0,
			ColorConstants.white, // color
			"Flowchart", // text
			_text16_Font, // font
			ALIGNMENT_LEFT // alignment
		);

		text16.setVisible(false);

		// Creating shape ParametersLabel
		ParametersLabel = new ShapeText(
			SHAPE_DRAW_2D, // drawTypeHint
			false,
			70.0, // x
			60.0, // y
			0.0,
			0.0,
			ColorConstants.gray, // color
			"Parameters", // text
			_ParametersLabel_Font, // font
			ALIGNMENT_LEFT // alignment
		);

		// Creating shape FunctionsLabel
		FunctionsLabel = new ShapeText(
			SHAPE_DRAW_2D, // drawTypeHint
			false,
			370.0, // x
			60.0, // y
			0.0,
			0.0,
			ColorConstants.gray, // color
			"Functions", // text
			_FunctionsLabel_Font, // font
			ALIGNMENT_LEFT // alignment
		);

		// Creating shape iconFakeShape
		iconFakeShape = new ShapeLine(
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			205.0, // x
			-250.0, // y
			0.0, // z
			ColorConstants.red, // color
			14.0, // dx
			0.0, // dy
			0.0, // dz
			2.0, // lineWidth
			0.0,
			LINE_STYLE_SOLID // lineStyle
		);

		// Creating shape iconInfoIn
		iconInfoIn = new ShapeText(
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			14.0, // x
			-5.0, // y
			0.0,
			0.0,
			ColorConstants.blue, // color
			"0", // text
			_iconInfoIn_Font, // font
			ALIGNMENT_RIGHT // alignment
		) {
			// The count text is refreshed before the superclass update, so the new value is the
			// one drawn.
			@Override
			public void updateDynamicProperties() {
				updateCountText(this);
				super.updateDynamicProperties();                }
		};

		// Creating shape iconBackground
		iconBackground = new ShapeOval(
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			210.0, // x
			-250.0, // y
			0.0,
			0.0,
			null, // lineColor
			_iconBackground_Fill_Color, // fillColor
			12.0,
			12.0,
			10.0,
			1.0,
			LINE_STYLE_SOLID // lineStyle
		) {
			@Override
			public void updateDynamicProperties() {
				// The fill is recomputed before the superclass update on each redraw.
				updateCountColor(this);
				super.updateDynamicProperties();                }
			// The click is forwarded with the _iconBackground id, which onShapeClick handles by
			// toggling the counters.
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return TrainDispose.this.onShapeClick(
					_iconBackground, // shapeRuntimeId
					0, // option
					x,
					y
				);
			}
		};

		// Creating shape line3
		line3 = new ShapeLine(
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			-6.0, // x
			-6.0, // y
			0.0, // z
			ColorConstants.maroon, // color
			10.0, // dx
			10.0, // dy
			0.0, // dz
			2.0, // lineWidth
			0.0,
			LINE_STYLE_SOLID // lineStyle
		);

		// Creating shape line4
		line4 = new ShapeLine(
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			-6.0, // x
			4.0, // y
			0.0, // z
			ColorConstants.maroon, // color
			10.0, // dx
			-10.0, // dy
			0.0, // dz
			2.0, // lineWidth
			0.0,
			LINE_STYLE_SOLID // lineStyle
		);

	}

	/**
	 * Called from doCreate after onLevelsCreated. The groups take the already-built leaf shapes as
	 * children, so running it earlier would put null children in the groups.
	 */
	@MireMexInternalCodegenAPI
	private void initCollections() {
		// Creating shape group10
		group10 = new ShapeGroup(
			this, // owner
			SHAPE_DRAW_2D, // drawTypeHint
			false,
			450.0, // x
			-140.0, // y
			0.0,
			0.0,
			new Object[] { // childs array
				roundRectangle1,
				roundRectangle,
				text16
			}
		);

		group10.setVisible(false);

		// Creating shape iconInfo
		iconInfo = new ShapeGroup(
			this, // owner
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			200.0, // x
			-250.0, // y
			0.0,
			0.0,
			new Object[] { // childs array
				iconInfoIn
			}
		){
			@Override
			public void updateDynamicProperties() {
				// Visibility is applied before the superclass update, so the group hides as soon
				// as the counter flag turns off.
				updateGroupVisibility(this);
				super.updateDynamicProperties();                }

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				// Forwards the click with the _iconInfo id, which hides the counters.
				return TrainDispose.this.onShapeClick(
					_iconInfo, // shapeRuntimeId
					0, // option
					x,
					y
				);
			}
		};

		// Creating shape iconMnemonic
		iconMnemonic = new ShapeGroup(
			this, // owner
			SHAPE_DRAW_2D, // drawTypeHint
			true,
			211.0, // x
			-249.0, // y
			0.0,
			0.0,
			new Object[] { // childs array
				line3,
				line4
			}
		);

	}

	@MireMexInternalCodegenAPI
	private void onCreated() {
	}

	/**
	 * The new level is appended after any levels from the superclass, so getLevels returns the
	 * inherited levels first and level1 last.
	 */
	private void createLevels() {
		level1 = new Level(
			this, // owner
			"level1", // name
			SHAPE_DRAW_2D3D, // drawTypeHint
			0.0,
			true,
			true
		);

		levels4 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });
		onLevelsCreated();
	}

	static {
		_text16_Font = new Font("SansSerif", Font.BOLD, 14);
		_ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
		// Both labels share one Font object, so they always have the same face and size.
		_FunctionsLabel_Font = _ParametersLabel_Font;
		_iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
		_roundRectangle_Fill_Color = new Color(0x6DFFD700, true);
		_iconBackground_Fill_Color = new Color(0xFFFEB701, true);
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
	public String getNameOf(Port<?, ?> child) {
		if (child == in) {
			return "in";
		}
		return super.getNameOf(child);
	}

	/**
	 * Runs initStructure, so the sink, level and leaf shapes exist before doCreate; the
	 * no-argument constructor does none of this.
	 */
	public TrainDispose(Engine root, Agent owner, AgentList<? extends TrainDispose> list) {
		super(root, owner, list);
		// Embedded object inits
		initStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwnerState();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Embedded object inits
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		// The sink is created first, then the levels and shapes, then the owner-state hook.
		sink = instantiate_sink_xjal();
		createLevels();
		initOwnerState();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerState() {
	}

	public TrainDispose() {
	}

	@MireMexInternalCodegenAPI
	private void resetState() {
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		// The order below matters. initCollections needs the leaf shapes, addLevelElements needs
		// group10, and the presentation needs an initialized level1. The icon needs the groups,
		// and the port mapping needs the created sink.
		super.doCreate();

		resetState();

		getRootBlock();
		@SuppressWarnings({"unchecked","rawtypes"})
		Map<String,Object> usdCollections = (Map)
			getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		initCollections();
		addLevelElements();
		level1.initialize();
		// The presentation is initialized with level1 as its only level argument.
		presentation.initialize_xjal(false, false, new Object[] {level1});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		resetState();
		// The icon is built from the marker line, the count group, the indicator oval and the
		// mnemonic group. The mnemonic group holds two lines that cross as an X, from (-6,-6) to
		// (4,4) and from (-6,4) to (4,-6).
		icon.initialize_xjal(
			(ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.rail.TrainDispose.icon", "modelElementDescriptors"),
			true,
			true,
			new Object[] {iconFakeShape, iconInfo, iconBackground, iconMnemonic}
		);
		// These offsets match the icon shapes' positions near (200, -250), such as the iconInfo
		// group at exactly that point.
		icon.setIconOffsets(200.0, -250.0);
		configureSink(sink,null);
		setSinkSpeed(sink,null);
		// The sink is created as an embedded agent before `in` is mapped to its port, so the
		// mapping targets a fully created sink.
		sink.createAsEmbedded();
		in.map((Port) sink.in);
		setupInitialConditions_xjal(TrainDispose.class);
		onCreated();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension agentExtension) {
		// Sets the speed only when the new extension is both a spatial-metrics and a space-type
		// extension and the current spatial-metrics extension is not a space type. The value 1/60
		// m/s equals one metre per minute.
		if (agentExtension instanceof ExtAgentWithSpatialMetrics && agentExtension instanceof ExtWithSpaceType){
			if(!(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)){
				((ExtAgentWithSpatialMetrics) agentExtension).setSpeed(1/60.0, MPS);
			}
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// The sink starts only after the superclass start has run.
		super.doStart();
		// Starting embedded agents
		sink.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		getRootBlock();
	}

	@MireMexInternalCodegenAPI
	private void getRootBlock() {
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// If the superclass returns null, a new LinkedList is used; the sink is then appended to
		// whichever list results.
		List<Object> result = super.getEmbeddedObjects();
		if (result == null) {
			result = new LinkedList<>();
		}
		result.add(sink);
		return result;
	}

	@Override
	public AgentList<? extends TrainDispose> getPopulation() {
		return (AgentList<? extends TrainDispose>) super.getPopulation();
	}

	@Override
	public List<? extends TrainDispose> agentsInRange(double range) {
		return (List<? extends TrainDispose>) super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// The port and the sink are destroyed before the superclass teardown.
		in.onDestroy();
		sink.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		// The sink finishes after the superclass finish, the reverse of the order used in
		// onDestroy.
		super.doFinish();
		sink.doFinish();
	}

}
