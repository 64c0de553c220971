/*
 * Removes trains that reach the `in` port and takes them apart. The `inMonitor` condition is true
 * whenever the port holds a ready entity. Its action takes the train, runs the `onEnter` hook,
 * then detaches and disposes cars from the front until none remain, and finally passes the train
 * to `checkDisposal`. The monitor starts in `doStart`, is re-armed after every action by
 * `restart`, and is destroyed together with the port in `onDestroy`. The remaining overrides
 * describe the block's icon by shape id, and both the label text and the oval colour read
 * `in.count()`.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * The type bound lets `executeActionOf` hand the entity taken from `in` to `onEnter` as the
 * caller's own train type. The cast there is unchecked, so a non-`T` entity would only fail where
 * `T`-specific members are used.
 */
public class TrainDispose<T extends Train>
  extends
    FlowchartBlock
{

  /**
   * Called after the moving check and before any car is removed, so an override still sees the
   * train with all its cars attached.
   */
  public void onEnter(final T train) {
    // Override to involve user code
  }

  @Override public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> descriptorCache;
  /**
   * The descriptor map is static, so every instance shares it. It is built once, on the first
   * call, by merging the superclass descriptors with this class's own, and later calls return the
   * same map.
   */
  @Override @MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() {
    if (descriptorCache == null) {
      descriptorCache = createElementDescriptors(super.getElementDesciptors(),  TrainDispose.class);
    }
    return descriptorCache;
  }
  /**
   * The engine polls this condition through `testConditionOf` and runs `executeActionOf` when it
   * holds; `getNameOf` and `isLoggingToDB` identify it by reference.
   */
  public EventCondition inMonitor = new com.miremex.engine.EventCondition(this);  @MireMexInternalCodegenAPI private static short flagValue = 0;
  @MireMexInternalCodegenAPI @Override public String getNameOf(final EventCondition eventCondition) {
    if (eventCondition == inMonitor) return "inMonitor";
    return super.getNameOf(eventCondition);
  }
  @MireMexInternalCodegenAPI @Override public boolean testConditionOf(final EventCondition eventCondition) {
    // The monitor becomes true as soon as the port reports a ready entity; any other condition is
    // resolved by the superclass.
    if (eventCondition == inMonitor) return in.isEntityReady();
    return super.testConditionOf(eventCondition);
  }
  @MireMexInternalCodegenAPI @Override public void executeActionOf(final EventCondition eventCondition) {
    if (eventCondition == inMonitor) { T entity;
      // `getEntity` may yield null, in which case no train is processed and only the monitor is
      // re-armed below.
      if ((entity = (T)in.getEntity()) != null) {

        // a train must already be stopped when it is removed
        if (entity.isMoving()) {
          // The train is highlighted before the error is reported, so the offending train can be
          // spotted in the animation.
          entity.highlight(true);
          error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
        }
        onEnter(entity);
        // Cars are taken off the front one at a time until the train reports empty; a train with
        // no cars skips the loop and goes straight to `checkDisposal`.
        while (!entity.isEmpty()) {
          final RailCar car = entity.removeFirstCar();
          // decouple car from its neighbours on both sides:
          if (car.getCoupledCar(true) != null) {
            car.decoupleAt(true);
          }
          if (car.getCoupledCar(false) != null) {
            car.decoupleAt(false);
          }
          // Disposal comes after both decouplings, so no remaining car still points to a disposed
          // neighbour.
          car.dispose();
        }
        // Runs only after every car is gone, and passes this block as the place where the train
        // left the model.
        entity.checkDisposal(this);
      }
      // Re-arms the monitor so that the next train waiting at the port is handled; this also
      // happens when no entity was obtained.
      inMonitor.restart();
      return;
    }
    // Conditions other than `inMonitor` are handled by the superclass.
    super.executeActionOf(eventCondition);
  }
  /** Returns textual presentation of the object */
  @Override public String toString() {
    // The second line appends the port's own string form, so its content depends on
    // `InPort.toString`.
    String out = getFullName() + ": TrainDispose\n";
    out += "Trains exited: " + in;
    return out;
  }
  @MireMexInternalCodegenAPI private static java.awt.Font labelFont = new java.awt.Font("SansSerif", Font.PLAIN, 8);
  /** Collective <code>Port.count()</code> of embedded <code>in</code> ports */
  public int count() {
    // The same count feeds the label text (shape 2) and the oval's fill colour (shape 1).
    return in.count();
  }
  /**
   * Check if public presentation of this object is defined.
   */
  @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() {
    return false;
  }
  @Override @MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
      return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
      }
  /**
   * Handles a mouse press on a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public boolean onShapeClick(int shapeId, int indexInLayer, double x, double y) {
    switch (shapeId) {
      // The rounded rectangle with id 5 consumes the click by returning true; every other id goes
      // to the superclass.
      case 5: return true;
      default: return super.onShapeClick(shapeId, indexInLayer, x, y);
    }
  }
  /**
   * Shape ids run from 1 to 10 without gaps and must match the cases in every `getShape*` switch
   * below.
   */
  private static int shapeOvalId = 1;
  private static int shapeTextId = 2;
  private static int shapeLine1Id = 3;
  private static int shapeLine2Id = 4;
  private static int shapeClickAreaId = 5;
  private static int shapeLine4Id = 6;
  private static int shapeLine5Id = 7;
  private static int shapeLine7Id = 8;
  private static int shapeLine8Id = 9;
  private static int shapeLine10Id = 10;
  /**
   * One past the highest shape id in use.
   */
  @MireMexInternalCodegenAPI private static int maxShapeId = 11;

  @MireMexInternalCodegenAPI private static int[] emptyShapeGroup = new int[]{};
  private static int persistentGroupId = 0;
  /**
   * The members of group -1, listing every shape id from 1 to 10.
   */
  @MireMexInternalCodegenAPI private static int[] allShapeIds = new int[]{
    1, 
    2, 
    3, 
    4, 
    5, 
    6, 
    7, 
    8, 
    9, 
    10};
  private static int allShapesGroupId = -1;



  /**
   * Returns the children of a specific shape group.
   */
  @Override @MireMexInternalCodegenAPI public int[] getShapeGroupContent(int id) {
    // Group -1 holds all shapes and group 0 is the empty persistent group; other ids go to the
    // superclass.
    switch (id) {
      
      case -1: return allShapeIds;
      case 0: return emptyShapeGroup;
      default: return super.getShapeGroupContent(id);
    }
  }
  
  /**
   * Returns the name of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public String getNameOfShape(int shapeId) {
    switch (shapeId) {
      case 1: return "oval";
      case 2: return "textInCount";
      case 3: return "line1";
      case 4: return "line2";
      case 5: return "clickSensitiveArea";
      case 6: return "line4";
      case 7: return "line5";
      case 8: return "line7";
      case 9: return "line8";
      case 10: return "line10";
      default: return super.getNameOfShape(shapeId);
    }
  }
  
  /**
   * Returns the type of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case 1: return SHAPE_OVAL;
      case 2: return SHAPE_TEXT;
      case 3: return SHAPE_LINE;
      case 4: return SHAPE_LINE;
      case 5: return SHAPE_ROUNDED_RECTANGLE;
      case 6: return SHAPE_LINE;
      case 7: return SHAPE_LINE;
      case 8: return SHAPE_LINE;
      case 9: return SHAPE_LINE;
      case 10: return SHAPE_LINE;
      case -1: return SHAPE_GROUP;
      case 0: return SHAPE_GROUP;
      default: return super.getShapeType(shapeId);
    }
  }
  
  /**
   * Returns x-coordinate of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeX(int shapeId, int indexInLayer) {
    switch (shapeId) {
      // Coordinates are in the block's icon space. The oval is centred at (75,50) with radius 8,
      // spanning x 67–83 and y 42–58. The click area at (55,40), 30 by 20, covers x 55–85 and y
      // 40–60, so it encloses the oval and the lines to its left.
      case 1: return 75.0;
      case 2: return 86.0;
      case 3: return 72.0;
      case 4: return 72.0;
      case 5: return 55.0;
      case 6: return 56.0;
      case 7: return 56.0;
      case 8: return 57.0;
      case 9: return 60.0;
      case 10: return 63.0;
      default: return super.getShapeX(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns y-coordinate of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeY(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: return 50.0;
      case 2: return 46.0;
      case 3: return 47.0;
      case 4: return 53.0;
      case 5: return 40.0;
      case 6: return 48.0;
      case 7: return 52.0;
      case 8: return 47.0;
      case 9: return 47.0;
      case 10: return 47.0;
      default: return super.getShapeY(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns the line color of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public Color getShapeLineColor(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: return UtilitiesColor.maroon;
      case 3: return UtilitiesColor.maroon;
      case 4: return UtilitiesColor.maroon;
      // The click area has no outline colour and, lacking a case in `getShapeFillColor`, takes the
      // superclass fill.
      case 5: return null;
      case 6: return UtilitiesColor.maroon;
      case 7: return UtilitiesColor.maroon;
      case 8: return UtilitiesColor.maroon;
      case 9: return UtilitiesColor.maroon;
      case 10: return UtilitiesColor.maroon;
      default: return super.getShapeLineColor(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns the fill color of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public Color getShapeFillColor(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: 
        // Gold once at least one train has entered through the port, white until then.
        if (in.count() > 0) 
          {
            return UtilitiesColor.gold;
          }
        
        else 
          {
            return UtilitiesColor.white;
          }
        
      case 2: return UtilitiesColor.royalBlue;
      default: return super.getShapeFillColor(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns the line style of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public LineStyle getShapeLineStyle(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: return LINE_STYLE_SOLID;
      case 3: return LINE_STYLE_SOLID;
      case 4: return LINE_STYLE_SOLID;
      case 5: return LINE_STYLE_SOLID;
      case 6: return LINE_STYLE_SOLID;
      case 7: return LINE_STYLE_SOLID;
      case 8: return LINE_STYLE_SOLID;
      case 9: return LINE_STYLE_SOLID;
      case 10: return LINE_STYLE_SOLID;
      default: return super.getShapeLineStyle(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns line dx of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeLineDx(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 3: return  +  6.0;
      case 4: return  +  6.0;
      case 6: return  +  8.0;
      case 7: return  +  8.0;
      case 8: return  +  0.0;
      case 9: return  +  0.0;
      case 10: return  +  0.0;
      default: return super.getShapeLineDx(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns line dy of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeLineDy(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 3: return  +  6.0;
      case 4: return  -  6.0;
      case 6: return  +  0.0;
      case 7: return  +  0.0;
      case 8: return  +  6.0;
      case 9: return  +  6.0;
      case 10: return  +  6.0;
      default: return super.getShapeLineDy(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns width of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeWidth(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: return 16.0;
      case 5: return 30.0;
      default: return super.getShapeWidth(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns height of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeHeight(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: return 16.0;
      case 5: return 20.0;
      default: return super.getShapeHeight(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns 1st radius of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeRadiusX(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 1: return 8.0;
      case 5: return 5.0;
      default: return super.getShapeRadiusX(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns 2nd radius of a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public double getShapeRadiusY(int shapeId, int indexInLayer) {
    switch (shapeId) {
      // The oval's second radius repeats the first (8), making it a circle that matches its 16 by
      // 16 size.
      case 1: return getShapeRadiusX(shapeId, indexInLayer);
      case 5: return 5.0;
      default: return super.getShapeRadiusY(shapeId, indexInLayer);
    }
  }
  
  /**
   * Returns text for a specific shape.
   */
  @Override @MireMexInternalCodegenAPI public Object getShapeText(int shapeId, int indexInLayer) {
    switch (shapeId) {
      // Shows the number of trains that have entered through `in`, formatted by the inherited
      // `format`.
      case 2: return format(in.count());
      default: return super.getShapeText(shapeId, indexInLayer);
    }
  }
  @Override @MireMexInternalCodegenAPI public java.awt.Font getShapeFont(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 2: return labelFont;
      default: return super.getShapeFont(shapeId, indexInLayer);
    }
  }
  @Override @MireMexInternalCodegenAPI public TextAlignment getShapeTextAlignment(int shapeId, int indexInLayer) {
    switch (shapeId) {
      case 2: return ALIGNMENT_LEFT;
      default: return super.getShapeTextAlignment(shapeId, indexInLayer);
    }
  }
  @Override @MireMexInternalCodegenAPI public Object getPersistentShape(int persistentShapeId) {
    switch (persistentShapeId) {
      case 0: return null;
      default: return super.getPersistentShape(persistentShapeId);
    }
  }
  @MireMexInternalCodegenAPI private void drawInPort(Panel panel, Graphics2D g, boolean isPresentation, boolean forceDraw) {
    // The port is skipped only when both `forceDraw` and `isPresentation` are true; in every other
    // case it is drawn at (50,50) with offsets −10 and −20.
    if (!forceDraw || !isPresentation)      this.drawPort(panel, g, 50, 50, -10, -20, null, in);
  }
  @MireMexInternalCodegenAPI private void drawOnEnterParameter(Panel panel, Graphics2D g, boolean isPresentation) {
    // The parameter and function markers are drawn only outside presentation mode.
    if (!isPresentation)    this.drawParameter(panel, g, 350, 50, 15, 0, "onEnter", null, 0x1000);
  }
  @MireMexInternalCodegenAPI private void drawCountFunction(Panel panel, Graphics2D g, boolean isPresentation) {
    if (!isPresentation)    this.drawFunction(panel, g, 500, 50, 10, 0, "count");
  }
  @Override @MireMexInternalCodegenAPI public void drawModelElements(Panel panel, Graphics2D g, boolean isPresentation, boolean forceDraw) {
    // The superclass always receives `forceDraw` true, whatever the caller passed, while the port
    // still uses the caller's flag.
    super.drawModelElements(panel, g, isPresentation, true);
    this.drawInPort(panel, g, isPresentation, forceDraw);
    this.drawOnEnterParameter(panel, g, isPresentation);
    this.drawCountFunction(panel, g, isPresentation);
  }
  @MireMexInternalCodegenAPI private boolean onClickInPort(Panel panel, double x, double y, boolean isPresentation, boolean forceInspect) {
    // When both flags are set, no hit test is done and the click falls through to the superclass.
    if (forceInspect && isPresentation) return false;
    if (modelElementContains(x, y, 50, 50)) {
      // A hit opens an inspect window for the `in` port anchored at the port's position.
      panel.addInspect(50.0, 50.0, this, "in");
      return true;
    }
    return false;
  }
  @Override @MireMexInternalCodegenAPI public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean isPresentation, boolean forceInspect) {
    if (this.onClickInPort(panel, x, y, isPresentation, forceInspect)) return true;
    // The superclass is always called with `forceInspect` true, regardless of the caller's value.
    return super.onClickModelAt(panel, x, y, button, isPresentation, true);
  }
  @MireMexInternalCodegenAPI @Override public String getNameOf(Port<?, ?> port) {
    if (port == in) return "in";
    return super.getNameOf(port);
  }
  /** public port  'in' of type  InPort */
  public InPort in
      = new com.miremex.libraries.enterprise.InPort(this); 
  public TrainDispose(Engine _engine_xjal, Agent _owner_xjal, AgentList<? extends TrainDispose> _list_xjal) {
    super(_engine_xjal, _owner_xjal, _list_xjal);
  }
  @Override @MireMexInternalCodegenAPI public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }
  @Override @MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      }
  @MireMexInternalCodegenAPI private void setupDefaults() {
  }
  @MireMexInternalCodegenAPI private static void setupStaticDefaults() {
  }
  public TrainDispose() {
  }
  @Override @MireMexInternalCodegenAPI public void doCreate() {
    super.doCreate();
    // Initial conditions are applied only after the superclass has finished creating the agent.
    setupInitialConditions_xjal(TrainDispose.class);
  }
  @MireMexInternalCodegenAPI public void setupExt_xjal(AgentExtension ext_xjal) {
    // The speed is set only when the extension supports both spatial metrics and space types; any
    // other extension is left unchanged.
    if (ext_xjal instanceof ExtAgentWithSpatialMetrics && ext_xjal instanceof ExtWithSpaceType) {
      {
        // Converts a pixel rate into meters per second. For example, at 10 pixels per meter, 10 /
        // 10 / 60 ≈ 0.0167 m/s.
        final double speed = (10  / getScale().pixelsPerUnit(METER) / 60.);
        ((ExtAgentWithSpatialMetrics)ext_xjal).setSpeed(speed, MPS);
      }
      return;
    }
  }
  @Override @MireMexInternalCodegenAPI public void doStart() {
    super.doStart();
    // The monitor is started only after the superclass start, so no train is handled before the
    // block is running.
    inMonitor.start();
  }
  @Override @MireMexInternalCodegenAPI public void onStartup() {
    super.onStartup();
    // The port registers at startup and unregisters in `onDestroy`, which keeps the two calls
    // paired.
    in.register();
  }
  @MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
  }
  @MireMexInternalCodegenAPI private static void initStaticState() {
  }
  @SuppressWarnings ("unchecked") @Override
  public AgentList<? extends TrainDispose> getPopulation() {
    return (AgentList<? extends TrainDispose>)super.getPopulation();
  }
  @Override
  public List<? extends TrainDispose> agentsInRange(double range) {
    return super.agentsInRange(range);
  }
  @MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(EventOriginator eo) {
    // Firings of the monitor are excluded from database logging; other originators are left to the
    // superclass.
    if (eo == inMonitor) return false;
    return super.isLoggingToDB(eo);
  }
  @Override public void onChange() {
    super.onChange();
    // Forwarding the change lets the monitor re-test whether the port now holds a ready entity.
    inMonitor.onChange();
  }
  @Override @MireMexInternalCodegenAPI public void onDestroy() {
    // The monitor is shut down before the port it reads is destroyed and unregistered, and the
    // superclass teardown runs last.
    inMonitor.onDestroy();
    in.onDestroy();
    in.unregister();
    super.onDestroy();
  }
  @MireMexInternalCodegenAPI private static final long  serialVersionUID = 2264518352137626L;
}
