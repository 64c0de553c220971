/*
 * Builds a pedestrian sink out of two embedded blocks: a PedExit that receives pedestrians through
 * the in port, and a Sink that consumes whatever PedExit releases. Construction builds both
 * children through initializeChildren. doCreate then creates them, maps in onto the exit's input
 * and connects the exit's output to the sink, and doStart starts them, so creation must come
 * before start. Each pedestrian leaving the exit fires onExit, which calls handleEnter and then
 * the overridable onEnter. The remaining methods describe an icon made of lines, an oval, a
 * counter label and a click area, using shape ids that every getShape switch shares.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.Sink;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T bounds the pedestrian type handed to onEnter and used by the embedded PedExit.
 */
public class PedSink<T extends Ped> extends PedAgentBase {
  // Class variables section
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;
  @MireMexInternalCodegenAPI
  private static short flags = 0;

  // Agents section
  public Sink<Entity> sink;
  /**
   * Receives pedestrians mapped from in and passes them on to sink; its onExit hook is wired to
   * handleEnter.
   */
  public PedExit<T> pedExit;
  @MireMexInternalCodegenAPI
  private static Font font = new Font("SansSerif", Font.PLAIN, 8);
  /**
   * Ids 1 to 6 name the icon pieces in every getShape switch; changing one id means updating all
   * the switches and allShapeIds.
   */
  private static final int line2ShapeId = 1;
  private static final int ovalShapeId = 2;
  private static final int lineShapeId = 3;
  private static final int line1ShapeId = 4;
  private static final int textShapeId = 5;
  private static final int clickAreaShapeId = 6;
  @MireMexInternalCodegenAPI
  private static int unusedShapeId = 7;
  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = new int[0];
  private static final int zeroShapeIndex = 0;
  @MireMexInternalCodegenAPI
  private static int[] allShapeIds = {
      1,
      2,
      3,
      4,
      5,
      6
  };
  /**
   * getShapeType reports both this id and id 0 as groups, and getShapeGroupContent gives them
   * different contents.
   */
  private static final int groupShapeId = -1;

  // Ports section
  public Port<Object, Object> in = new Port(this);

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -9043224107302665791L;

  // Class body section
  public void onEnter(T ped) {
  }


  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    if (elementDescriptors == null) {
      elementDescriptors = PedSink.<PedSink>createElementDescriptors(super.getElementDesciptors(), PedSink.class);
    }
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent e) {
    if (e == sink) {
      return "sink";
    }
    if (e == pedExit) {
      return "pedExit";
    }
    return super.getNameOf(e);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent e) {
    return super.getAnimationSettingsOf(e);
  }

  @Override
  public String getNameOf(AgentList<?> population) {
    return super.getNameOf(population);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
    return super.getAnimationSettingsOf(population);
  }

  /**
   * Makes the sink block with this as its owner and database logging turned off; the block is
   * neither created nor started here.
   */
  private Sink<Entity> createSink() {
    final Engine engine = getEngine();
    return new Sink<Entity>(engine, this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -9043224106972379771L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType type) {
        return false;
      }
    };
  }

  private void configureSink(Sink<Entity> sink) {
  }

  @MireMexInternalCodegenAPI
  private void createSinkAgent(Sink<Entity> sink) {
    createSinkEntity(sink);
  }

  private static void resetSinkState() {
  }

  @MireMexInternalCodegenAPI
  private static void createSinkEntity(Sink<Entity> sink) {
    sink.create();
  }

  /**
   * Makes the exit block whose onExit sends every exiting pedestrian to handleEnter, so onEnter
   * runs once per pedestrian.
   */
  private PedExit<T> createPedExit() {
    final Engine engine = getEngine();
    return new PedExit<T>(engine, this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -9043224102677150576L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      @Override
      public final void onExit(T ped) {
        handleEnter(ped);

      }
    };
  }

  private void configurePedExit(PedExit<T> pedExit) {
  }

  @MireMexInternalCodegenAPI
  private void createPedExitAgent(PedExit<T> pedExit) {
    createExitEntity(pedExit);
  }

  private static void resetExitState() {
  }

  @MireMexInternalCodegenAPI
  private static void createExitEntity(PedExit<?> pedExit) {
    pedExit.create();
  }

  private void handleEnter(T ped) {
    // forward the exiting pedestrian to the onEnter action
    onEnter(ped);
  }

  @Override
  public String toString() {
    // Fills the SINK_TOSTRING message with the full name and the number of entities counted on
    // sink.in; sink must already be set by initializeChildren.
    return Messages.formatMessage("SINK_TOSTRING", getFullName(), sink.in.count());
  }

  @Override
  void onFactStartup() {
  }

  @Override
  public int size() {
    int res = 0;
    return res;
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int index, int shapeIndex, double x, double y) {
    // A click on the click area (id 6) is consumed by returning true; any other id goes to the
    // superclass.
    switch (index) {
      case clickAreaShapeId: 
        return true;
      default: 
        return super.onShapeClick(index, shapeIndex, x, y);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int index) {
    // For example, getShapeGroupContent(-1) returns {1,2,3,4,5,6}, while id 0 returns the empty
    // array.
    switch (index) {
      case groupShapeId: 
        return allShapeIds;
      case zeroShapeIndex: 
        return emptyShapeGroup;
      default: 
        return super.getShapeGroupContent(index);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape(int index) {
    switch (index) {
      case line2ShapeId: 
        return "line2";
      case ovalShapeId: 
        return "oval";
      case lineShapeId: 
        return "line";
      case line1ShapeId: 
        return "line1";
      case textShapeId: 
        return "text";
      case clickAreaShapeId: 
        return "clickSensitiveArea";
      default: 
        return super.getNameOfShape(index);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case groupShapeId: 
        return SHAPE_GROUP;
      case zeroShapeIndex: 
        return SHAPE_GROUP;
      case line2ShapeId: 
        return SHAPE_LINE;
      case ovalShapeId: 
        return SHAPE_OVAL;
      case lineShapeId: 
        return SHAPE_LINE;
      case line1ShapeId: 
        return SHAPE_LINE;
      case textShapeId: 
        return SHAPE_TEXT;
      case clickAreaShapeId: 
        return SHAPE_ROUNDED_RECTANGLE;
      default: 
        return super.getShapeType(shapeId);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeX(int shapeId, int geometryType) {
    // Taken with the line offsets below, line2 runs from (150,100) to (175,100), where the oval
    // sits. line goes from (172,97) to (178,103) and line1 from (178,97) to (172,103), so the two
    // short lines cross at (175,100).
    switch (shapeId) {
      case line2ShapeId: 
        return 150.0;
      case ovalShapeId: 
        return 175.0;
      case lineShapeId: 
        return 172.0;
      case line1ShapeId: 
        return 178.0;
      case textShapeId: 
        return 150.0;
      case clickAreaShapeId: 
        return 155.0;
      default: 
        return super.getShapeX(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeY(int shapeId, int geometryType) {
    switch (shapeId) {
      case line2ShapeId: 
        return 100.0;
      case ovalShapeId: 
        return 100.0;
      case lineShapeId: 
        return 97.0;
      case line1ShapeId: 
        return 97.0;
      case textShapeId: 
        return 105.0;
      case clickAreaShapeId: 
        return 90.0;
      default: 
        return super.getShapeY(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDx(int shapeId, int geometryType) {
    switch (shapeId) {
      case line2ShapeId: 
        return 25.0;
      case lineShapeId: 
        return 6.0;
      case line1ShapeId: 
        return -6.0;
      default: 
        return super.getShapeLineDx(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDy(int shapeId, int geometryType) {
    switch (shapeId) {
      case line2ShapeId: 
        return 0.0;
      case lineShapeId: 
        return 6.0;
      case line1ShapeId: 
        return 6.0;
      default: 
        return super.getShapeLineDy(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeWidth(int shapeId, int geometryType) {
    switch (shapeId) {
      case ovalShapeId: 
        return 16.0;
      case clickAreaShapeId: 
        return 30.0;
      default: 
        return super.getShapeWidth(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeHeight(int shapeId, int geometryType) {
    switch (shapeId) {
      case ovalShapeId: 
        return 16.0;
      case clickAreaShapeId: 
        return 20.0;
      default: 
        return super.getShapeHeight(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int shapeId, int geometryType) {
    switch (shapeId) {
      case ovalShapeId: 
        return 8.0;
      case clickAreaShapeId: 
        return 5.0;
      default: 
        return super.getShapeRadiusX(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int shapeId, int geometryType) {
    // The oval reuses its X radius, so both radii are 8, half of its width and height of 16.
    switch (shapeId) {
      case ovalShapeId: 
        return getShapeRadiusX(shapeId, geometryType);
      case clickAreaShapeId: 
        return 5.0;
      default: 
        return super.getShapeRadiusY(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeLineColor(int shapeId, int geometryType) {
    switch (shapeId) {
      case line2ShapeId: 
        return UtilitiesColor.black;
      case ovalShapeId: 
        return getIconLineColor();
      case lineShapeId: 
        return UtilitiesColor.black;
      case line1ShapeId: 
        return UtilitiesColor.black;
      case clickAreaShapeId: 
        return null;
      default: 
        return super.getShapeLineColor(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeFillColor(int shapeId, int geometryType) {
    switch (shapeId) {
      case ovalShapeId: 
        return UtilitiesColor.yellowGreen;
      case textShapeId: 
        return UtilitiesColor.royalBlue;
      default: 
        return super.getShapeFillColor(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int shapeId, int geometryType) {
    switch (shapeId) {
      case line2ShapeId: 
        return LINE_STYLE_SOLID;
      case ovalShapeId: 
        return LINE_STYLE_SOLID;
      case lineShapeId: 
        return LINE_STYLE_SOLID;
      case line1ShapeId: 
        return LINE_STYLE_SOLID;
      case clickAreaShapeId: 
        return LINE_STYLE_SOLID;
      default: 
        return super.getShapeLineStyle(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int shapeId, int geometryType) {
    switch (shapeId) {
      case ovalShapeId: 
        return getIconLineWidth();
      default: 
        return super.getShapeLineWidth(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getShapeText(int shapeId, int geometryType) {
    switch (shapeId) {
      case textShapeId: 
        // The label shows the current count from sink.in, so it changes as pedestrians are
        // consumed.
        return format(sink.in.count());
      default: 
        return super.getShapeText(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Font getShapeFont(int shapeId, int geometryType) {
    switch (shapeId) {
      case textShapeId: 
        return font;
      default: 
        return super.getShapeFont(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int shapeId, int geometryType) {
    switch (shapeId) {
      case textShapeId: 
        return ALIGNMENT_CENTER;
      default: 
        return super.getShapeTextAlignment(shapeId, geometryType);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int extensionIndex) {
    switch (extensionIndex) {
      case 0: 
        return null;
      default: 
        return super.getPersistentShape(extensionIndex);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawPorts(Panel panel, Graphics2D o, boolean animation, boolean inspect) {
    if (inspect && animation) {
      return;
    }
    drawPort(panel, o, 150, 100, -10, -20, null, in);
  }

  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D o, boolean inspect) {
    if (inspect) {
      return;
    }
    drawParameter(panel, o, 150, 200, 15, 0, "onEnter", null, 4096);
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D o, boolean inspect) {
    if (inspect) {
      return;
    }
    drawFunction(panel, o, 50, 200, 10, 0, "size");
  }

  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel panel, Graphics2D o, boolean animation, boolean inspect) {
    super.drawModelElements(panel, o, animation, true);
    drawPorts(panel, o, animation, inspect);
    drawParameters(panel, o, animation);
    drawFunctions(panel, o, animation);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPortAt(Panel panel, double x, double y, boolean animation, boolean inspect) {
    if (inspect && animation) {
      return false;
    }
    if (modelElementContains(x, y, 150.0, 100.0)) {
      panel.addInspect(150.0, 100.0, this, "in");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean animation, boolean inspect) {
    if (inspectPortAt(panel, x, y, animation, inspect)) {
      return true;
    }
    return super.onClickModelAt(panel, x, y, button, animation, true);
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> p) {
    if (p == in) {
      return "in";
    }
    return super.getNameOf(p);
  }

  /**
   * Builds the child blocks at once, so sink and pedExit are non-null after construction; they
   * still need doCreate and doStart.
   */
  public PedSink(Engine engine, Agent owner, AgentList<? extends PedSink> rootAgentList) {
    super(engine, owner, rootAgentList);
    initializeChildren();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initializeChildren();
  }

  @MireMexInternalCodegenAPI
  private void initializeChildren() {
    sink = createSink();
    pedExit = createPedExit();
  }

  @MireMexInternalCodegenAPI
  private static void clearStaticCaches() {
  }

  /**
   * Leaves sink and pedExit null until instantiateBaseStructure_xjal runs.
   */
  public PedSink() {
    super();
  }

  @MireMexInternalCodegenAPI
  private static void clearStaticFlags() {
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    // The children must be created before the ports are mapped and connected. The raw Port casts
    // bridge the differing generic types of the ports.
    super.doCreate();
    createSinkAgent(sink);
    createPedExitAgent(pedExit);

    // map the input port to the exit block's input
    in.map((Port) pedExit.in);

    // connect the exit block's output to the sink
    sink.in.connect((Port) pedExit.out);

    setupInitialConditions_xjal(PedSink.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Only an extension that is both spatially measured and typed gets a speed. For example, at 10
    // pixels per meter the value is 10/10/60 ≈ 0.0167, passed in MPS.
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      // set the initial speed
      final double speed = (10 / getScale().pixelsPerUnit(METER)) / 60;
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(speed, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    // Runs after the superclass start and starts sink before pedExit; both must have been created
    // in doCreate.
    super.doStart();
    sink.start();
    pedExit.start();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
  }

  @MireMexInternalCodegenAPI
  private static void clearStaticRefs() {
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Adds both blocks to the superclass list, or to a new LinkedList when the superclass returns
    // null.
    List<Object> superRef = super.getEmbeddedObjects();
    if (superRef == null) {
        superRef = new LinkedList<>();
    }
    superRef.add(sink);
    superRef.add(pedExit);
    return superRef;
  }

  @Override
  public AgentList<? extends PedSink> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends PedSink> agentsInRange(double range) {
    return super.agentsInRange(range);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // Releases the port and both children before the superclass tears down this agent.
    in.onDestroy();
    sink.onDestroy();
    pedExit.onDestroy();
    super.onDestroy();
  }

  @Override
  final void handleParentEvent(com.miremex.libraries.pedestrian6.PedAgentBase.CreationContext context) {
  }
}
