/*
 * Models a shuttle agent that runs a small embedded flow. It enters through enter, passes a
 * zero-second idle delay and waits in hold, and it only moves through moveShuttle when a move is
 * pending; moveShuttle's output then feeds back into idle, so the loop repeats. Callers start a
 * move with startRoute or startMoveWithOffsets, which store currentMove and unblock hold, and
 * moveShuttle fetches that request through its order callback. finishRoute re-blocks hold, records
 * the segment, offset and time, and releases the shuttle, while arrival at the target clears the
 * same state. getRoute reads that shared state, and transformToOuterSpace maps local points into
 * the enclosing space.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Hold;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.algorithm.Angle;

public class Shuttle_xjal extends Agent implements INestedObject {
   public String name;
   @MireMexInternalCodegenAPI
   private static String[] parameterNames;
   /**
    * Set true by finishRoute when a pending move is handed off, and set back to false on arrival
    * at the target.
    */
   private boolean moving;
   /**
    * Pending move request: non-null from startRoute or startMoveWithOffsets until finishRoute or
    * target arrival clears it, and a second start while it is set throws.
    */
   MoveShuttle_xjal.MoveRequest currentMove;
   /**
    * Last known motion segment, kept so getRoute can still report it at the instant the move was
    * finished.
    */
   private MotionSegment lastRoute;
   /**
    * Distance along the route where the shuttle starts or where it was when its move was finished;
    * reset to 0 on arrival.
    */
   private double moveOffset;
   /**
    * Time in seconds when finishRoute last ran; it starts at -1 so lastRoute is not returned
    * before any move.
    */
   public double saveTime;
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors;
   @MireMexCustomProposalPriority(
      type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
   )
   public static final Scale scale;
   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;
   public MoveShuttle_xjal<Agent> moveShuttle;
   public Enter<Shuttle_xjal> enter;
   public Delay<Shuttle_xjal> idle;
   public Hold<Shuttle_xjal> hold;
   public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
   @MireMexInternalCodegenAPI
   protected static final Font _text_Font;
   @MireMexInternalCodegenAPI
   protected static final int _line = 1;
   @MireMexInternalCodegenAPI
   protected static final int _line1 = 2;
   @MireMexInternalCodegenAPI
   protected static final int _text = 3;
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 4;
   protected ShapeLine line;
   protected ShapeLine line1;
   protected ShapeText text;
   protected Level level;
   private Level[] levels;
   protected ShapeTopLevelPresentationGroup presentation;
   protected ShapeModelElementsGroup icon;
   @MireMexInternalCodegenAPI
   public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal;
   public LinkToAgentCollection<Agent, Agent> connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);

   @MireMexInternalCodegenAPI
   public String _name_DefaultValue_xjal() {
      Shuttle_xjal shuttle = this;
      return null;
   }

   public void set_name(String newName) {
      // Compares by reference, so a different String object with the same text still counts as a
      // change and fires both callbacks.
      if (newName == this.name) {
         return;
      }
      String oldName = this.name;
      this.name = newName;
      this.onChange_name_xjal(oldName);
      this.onChange();
   }

   /**
    * Re-fires the change hook with the current value as the old value, as if the name had been set
    * to itself.
    */
   protected void onChange_name() {
      this.onChange_name_xjal(this.name);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_name_xjal(String oldValue) {
   }

   @Override
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      this.name = this._name_DefaultValue_xjal();
   }

   @Override
   public boolean setParameter(String paramName, Object value, boolean callOnChange) {
      String key = paramName;
      byte index = -1;
      // The hash case only narrows the search and equals confirms the key; the case has no break,
      // so control always falls into default, where index decides. A hash match with a different
      // string leaves index at -1 and defers to the superclass.
      switch(paramName.hashCode()) {
      case 3373707:
         if (key.equals("name")) {
            index = 0;
         }
      default:
         switch(index) {
         case 0:
            // callOnChange chooses between the setter, which fires change callbacks, and a silent
            // field write.
            if (callOnChange) {
               this.set_name((String)value);
            } else {
               this.name = (String)value;
            }
            return true;
         default:
            return super.setParameter(paramName, value, callOnChange);
         }
      }
   }

   @Override
   public <T> T getParameter(String paramName) {
      String key = paramName;
      byte index = -1;
      switch(paramName.hashCode()) {
      case 3373707:
         if (key.equals("name")) {
            index = 0;
         }
      default:
         switch(index) {
         case 0:
            return (T)this.name;
         default:
            return super.getParameter(paramName);
         }
      }
   }

   @Override
   public String[] getParameterNames() {
      // The array is built once and kept in a static field, so all shuttles share it: the
      // superclass names followed by name.
      String[] names = parameterNames;
      if (names == null) {
         ArrayList list = new ArrayList(Arrays.asList(super.getParameterNames()));
         list.add("name");
         names = (String[])list.toArray(new String[list.size()]);
         parameterNames = names;
      }

      return names;
   }

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }

   @Override
   public Scale getScale() {
      return scale;
   }

   @Override
   public String getNameOf(Agent agent) {
      // Matches embedded blocks by identity and falls back to the superclass for any other agent.
      if (agent == this.moveShuttle) {
         return "moveShuttle";
      } else if (agent == this.enter) {
         return "enter";
      } else if (agent == this.idle) {
         return "idle";
      } else if (agent == this.hold) {
         return "hold";
      } else {
         return super.getNameOf(agent);
      }
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   @Override
   public String getNameOf(AgentList<?> list) {
      return super.getNameOf(list);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
      return super.getAnimationSettingsOf(list);
   }

   protected MoveShuttle_xjal<Agent> instantiate_moveShuttle_xjal() {
      // Anonymous subclass that routes moveShuttle's order and onTargetReach callbacks to
      // orderMove and handleTargetReach on this shuttle.
      return new MoveShuttle_xjal<Agent>(this.getEngine(), this, null) {
         @Override
         public MoveShuttle_xjal.MoveRequest order(Agent agent) {
            return Shuttle_xjal.this.orderMove(this, agent);
         }

         @Override
         public void onTargetReach(Agent agent) {
            Shuttle_xjal.this.handleTargetReach(this, agent);
         }
      };
   }

   private void setupMoveShuttle(MoveShuttle_xjal<Agent> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void postSetupMoveShuttle(MoveShuttle_xjal<Agent> block, TableInput input) {
   }

   protected Enter<Shuttle_xjal> instantiate_enter_xjal() {
      return new Enter(this.getEngine(), this, null);
   }

   private void setupEnter(Enter<Shuttle_xjal> block, TableInput input) {
      block.locationType = block._locationType_DefaultValue_xjal();
      block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
      block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
      block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void postSetupEnter(Enter<Shuttle_xjal> block, TableInput input) {
   }

   protected Delay<Shuttle_xjal> instantiate_idle_xjal() {
      // Idle is a delay whose time comes from idleDelay, in seconds.
      return new Delay<Shuttle_xjal>(this.getEngine(), this, null) {
         public double idleDelay(Shuttle_xjal shuttle) {
            return Shuttle_xjal.this.idleDelay(this, shuttle);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_delayTime() {
            return SECOND;
         }

         public double delayTime(Shuttle_xjal agent) {
            return this.idleDelay(agent);
         }
      };
   }

   private void setupIdle(Delay<Shuttle_xjal> block, TableInput input) {
      block.type = block._type_DefaultValue_xjal();
      block.capacity = block._capacity_DefaultValue_xjal();
      block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
      block.entityLocation = block._entityLocation_DefaultValue_xjal();
      block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
      // Leaves the shuttle where it is when it exits idle, instead of restoring its earlier
      // location.
      block.restoreEntityLocationOnExit = false;
      block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void postSetupIdle(Delay<Shuttle_xjal> block, TableInput input) {
   }

   protected Hold<Shuttle_xjal> instantiate_hold_xjal() {
      // onEnter calls blockHold, so each entry into hold blocks it again.
      return new Hold<Shuttle_xjal>(this.getEngine(), this, null) {
         public void blockHold(Shuttle_xjal shuttle) {
            Shuttle_xjal.this.blockHold(this, shuttle);
         }

         public void onEnter(Shuttle_xjal agent) {
            this.blockHold(agent);
         }
      };
   }

   private void setupHold(Hold<Shuttle_xjal> block, TableInput input) {
      block.mode = block._mode_DefaultValue_xjal();
      block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
      // Starting blocked keeps the shuttle waiting in hold until startRoute or
      // startMoveWithOffsets unblocks it.
      block.initiallyBlocked = true;
   }

   @MireMexInternalCodegenAPI
   private void postSetupHold(Hold<Shuttle_xjal> block, TableInput input) {
   }

   /**
    * Returns the request set by startRoute or startMoveWithOffsets, or null if none is pending.
    */
   private MoveShuttle_xjal.MoveRequest orderMove(MoveShuttle_xjal<Agent> block, Agent agent) {
      return this.currentMove;
   }

   /**
    * Runs when moveShuttle reports arrival: it clears the pending move and the offset, keeps the
    * segment moveShuttle held for this shuttle as lastRoute, calls the onMoveComplete hook, then
    * marks the shuttle not moving.
    */
   private void handleTargetReach(MoveShuttle_xjal<Agent> block, Agent agent) {
      this.currentMove = null;
      this.moveOffset = 0.0;
      this.lastRoute = this.moveShuttle.getMotionSegment(this);
      this.onMoveComplete();
      this.moving = false;
   }

   /**
    * Zero delay, so idle only passes the shuttle on from enter or moveShuttle to hold.
    */
   private double idleDelay(Delay<Shuttle_xjal> block, Shuttle_xjal shuttle) {
      return 0.0;
   }

   private void blockHold(Hold<Shuttle_xjal> block, Shuttle_xjal shuttle) {
      this.hold.block();
   }

   @Override
   public boolean isAutomaticHorizontalRotation() {
      return false;
   }

   @Override
   public boolean isAutomaticVerticalRotation() {
      return false;
   }

   /**
    * Works like startRoute but also passes an offset and three further values to the request; the
    * offset is stored as moveOffset at once, so getMoveOffset reports it before motion starts.
    */
   void startMoveWithOffsets(RouteData data, double offset, double d, double d1, double d2) {
      if (this.currentMove != null) {
         throw new RuntimeException("shuttle already moving");
      } else {
         // Inner-class creation ties the request to this shuttle's moveShuttle block.
         this.currentMove = this.moveShuttle.new MoveRequest(data, offset, d, d1, d2);
         this.moveOffset = offset;
         // Unblocking hold lets the waiting shuttle enter moveShuttle, which fetches this request
         // through orderMove.
         this.hold.unblock();
      }
   }

   void requestEnter() {
      // Takes the shuttle into enter only when enter's count is zero or less; onStartup calls this
      // once, after the blocks have started.
      if (this.enter.count() <= 0) {
         this.enter.take(this);
      }
   }

   // Rotates and scales a local point by this agent's position into the coordinates of the enclosing space
   @Override
   public Point transformToOuterSpace(Point point, Point result) {
      Position position = this.getPosition();
      double pixelsPerUnit = scale.pixelsPerUnit(METER);
      // ratio converts local units into outer units; if the outer space has twice as many pixels
      // per meter as this one, ratio is 2.
      double ratio = this.getSpace().getScale().pixelsPerUnit(METER) / pixelsPerUnit;
      double rotation = position.rotation;
      double x = position.x;
      double y = position.y;
      double z = position.z;
      // Rotation and scaling are folded into one 2D matrix, and z is only scaled and shifted.
      // Example: ratio 2, rotation π/2, position (5, 5, 0) and local point (1, 0, 0) give cos
      // about 0 and sin 2, so the outer point is (5, 7, 0).
      double cos = ratio * Math.cos(rotation);
      double sin = ratio * Math.sin(rotation);
      double localX = point.x;
      double localY = point.y;
      double localZ = point.z;
      double outerX = cos * localX - sin * localY + x;
      double outerY = sin * localX + cos * localY + y;
      double outerZ = ratio * localZ + z;
      double outerRotation = rotation;
      // A Position input also carries its rotation, which is added to this agent's and normalized;
      // a plain Point gets this agent's rotation only if the caller passes a Position as result. A
      // null result is allocated to match the input type.
      if (point instanceof Position) {
         Position localPosition = (Position)point;
         outerRotation = Angle.normalize(localPosition.rotation + outerRotation);
         if (result == null) {
            result = new Position();
         }
      } else if (result == null) {
         result = new Point();
      }

      result.x = outerX;
      result.y = outerY;
      result.z = outerZ;
      Point resultPoint = result;
      if (resultPoint instanceof Position) {
         Position resultPosition = (Position)resultPoint;
         resultPosition.rotation = outerRotation;
      }

      return result;
   }

   @Override
   public boolean isOuterSpaceNestedObject() {
      // Nesting is reported only when the enclosing space itself implements INestedObject.
      return this.getSpace() instanceof INestedObject;
   }

   @Override
   public INestedObject getOuterSpace() {
      return this.isOuterSpaceNestedObject() ? (INestedObject)this.getSpace() : null;
   }

   void onMoveComplete() {
   }

   /**
    * Ends the current leg. Blocking hold first means that once the shuttle is released from
    * moveShuttle and cycles back through idle, it waits in hold for the next start.
    */
   void finishRoute() {
      this.hold.block();
      if (this.currentMove != null) {
         this.moving = true;
         // Prefers the segment stored in the request and falls back to the one moveShuttle holds
         // for this shuttle.
         this.lastRoute = this.currentMove.getSegment();
         // getRoute returns lastRoute only while the time is at most saveTime: a finish at 12.0 s
         // keeps it at 12.0 s but not at 12.5 s.
         this.saveTime = this.time(SECOND);
         if (this.lastRoute == null) {
            this.lastRoute = this.moveShuttle.getMotionSegment(this);
         }

         if (this.moveShuttle.hasMotion(this)) {
            // Records how far along the active segment the shuttle is at this moment.
            this.moveOffset = this.moveShuttle.getMotionSegment(this).getDistanceAt(this.time(SECOND));
         }

         // The request is cleared only after the release, so a new start is accepted only from
         // here on.
         this.moveShuttle.releaseAgent(this);
         this.currentMove = null;
      }
   }

   @Override
   public String toString() {
      // The default name is null, so this returns null until a name is set.
      return this.name;
   }

   /**
    * Chooses, in order: the pending request's segment, the segment moveShuttle is running for this
    * shuttle, lastRoute while the time is at or before saveTime, and otherwise
    * MotionSegment.EMPTY.
    */
   MotionSegment getRoute() {
      if (this.currentMove != null && this.currentMove.getSegment() != null) {
         return this.currentMove.getSegment();
      } else if (this.moveShuttle.hasMotion(this)) {
         return this.moveShuttle.getMotionSegment(this);
      } else if (this.lastRoute != null && this.time(SECOND) <= this.saveTime) {
         return this.lastRoute;
      } else {
         return MotionSegment.EMPTY;
      }
   }

   /**
    * Hands a computed segment to the pending request's profile; throws if no request is pending.
    */
   void setRoute(MotionSegment segment) {
      if (this.currentMove == null) {
         throw new RuntimeException("shuttle has no route");
      } else {
         this.currentMove.startProfile(segment);
      }
   }

   /**
    * Throws if a move is already pending, since currentMove holds only one request.
    */
   void startRoute(RouteData data) {
      if (this.currentMove != null) {
         throw new RuntimeException("shuttle already moving");
      } else {
         this.currentMove = this.moveShuttle.new MoveRequest(data);
         this.hold.unblock();
      }
   }

   double getMoveOffset() {
      return this.moveOffset;
   }

   double getRouteValueNow() {
      // The segment is evaluated at the current time in seconds. With no route, this uses
      // MotionSegment.EMPTY.
      return this.getRoute().getDistanceAt(this.time(SECOND));
   }

   public double getTime() {
      return this.time();
   }

   @Override
   @MireMexInternalCodegenAPI
   public int getViewAreas(Map<String, ViewArea> map) {
      // A null map still counts this view area, so the result is 1 plus the superclass count.
      if (map != null) {
         map.put("_origin_VA", this._origin_VA);
      }

      return 1 + super.getViewAreas(map);
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return true;
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   @MireMexInternalCodegenAPI
   private void addLevelElements() {
      // Registers the shapes made by createShapes; createLevel must have run first, or these
      // fields are null.
      this.level.addAll(new LevelElement[]{this.line, this.line1, this.text});
   }

   public Level[] getLevels() {
      return this.levels;
   }

   @MireMexInternalCodegenAPI
   private void createShapes() {
      this.line = new ShapeLine(SHAPE_DRAW_2D3D, true, -5.0, 0.0, 0.0, ColorConstants.black, 10.0, 0.0, 0.0, 1.0, 1.0, LINE_STYLE_SOLID);
      this.line1 = new ShapeLine(SHAPE_DRAW_2D3D, true, 0.0, -5.0, 0.0, ColorConstants.black, 0.0, 10.0, 0.0, 1.0, 1.0, LINE_STYLE_SOLID);
      this.text = new ShapeText(SHAPE_DRAW_2D, false, 180.0, 170.0, 0.0, 0.0, ColorConstants.black, "INestedObject implementation", _text_Font, ALIGNMENT_LEFT);
   }

   @MireMexInternalCodegenAPI
   private void initElements() {
   }

   @MireMexInternalCodegenAPI
   private void postCreate() {
   }

   private void createLevel() {
      // Creates the single level used by the presentation, then the shapes that addLevelElements
      // later adds to it.
      this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
      this.levels = new Level[]{this.level};
      this.createShapes();
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeTopLevelPresentationGroup getPresentationShape() {
      return this.presentation;
   }

   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape() {
      return this.icon;
   }

   /**
    * Builds the four embedded blocks and the level right away; setup and wiring happen later, in
    * doCreate.
    */
   public Shuttle_xjal(Engine engine, Agent owner, AgentList<? extends Shuttle_xjal> list) {
      super(engine, owner, (AgentList) list);
      this.instantiateChildren();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      this.onOwnerInit();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      // instantiateChildren replaces the four blocks and the level with new instances.
      this.instantiateChildren();
   }

   @MireMexInternalCodegenAPI
   private void instantiateChildren() {
      this.moveShuttle = this.instantiate_moveShuttle_xjal();
      this.enter = this.instantiate_enter_xjal();
      this.idle = this.instantiate_idle_xjal();
      this.hold = this.instantiate_hold_xjal();
      this.createLevel();
      this.onOwnerInit();
   }

   @MireMexInternalCodegenAPI
   private void onOwnerInit() {
   }

   public Shuttle_xjal() {
   }

   public Shuttle_xjal(String name) {
      this.markParametersAreSet();
      this.name = name;
   }

   @MireMexInternalCodegenAPI
   private void preCreate() {
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      // Order matters here: plain variables are set before anything reads them, level elements are
      // added and the level initialized before the presentation group wraps it, each block is set
      // up before createAsEmbedded, and ports are connected only after all four blocks exist.
      super.doCreate();
      this.preCreate();
      this.initPlainVariables();
      Map customObject = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
         return new LinkedHashMap();
      });
      this.initElements();
      this.addLevelElements();
      this.level.initialize();
      this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[]{this.level});
      this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      this.preCreate();
      this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.material_handling.Shuttle_xjal.icon", "modelElementDescriptors"), new Object[0]);
      this.icon.setIconOffsets(0.0, 0.0);
      this.setupSpace(500.0, 500.0, 0.0);
      this.disableSteps();
      this.setNetworkUserDefined();
      this.setLayoutType(LAYOUT_USER_DEFINED);
      this.setupMoveShuttle(this.moveShuttle, (TableInput)null);
      this.postSetupMoveShuttle(this.moveShuttle, (TableInput)null);
      this.moveShuttle.createAsEmbedded();
      this.setupEnter(this.enter, (TableInput)null);
      this.postSetupEnter(this.enter, (TableInput)null);
      this.enter.createAsEmbedded();
      this.setupIdle(this.idle, (TableInput)null);
      this.postSetupIdle(this.idle, (TableInput)null);
      this.idle.createAsEmbedded();
      this.setupHold(this.hold, (TableInput)null);
      this.postSetupHold(this.hold, (TableInput)null);
      this.hold.createAsEmbedded();
      // The wiring forms a loop: enter and moveShuttle both feed idle, idle feeds hold, and hold
      // feeds moveShuttle.
      this.moveShuttle.out.connect((Port)this.idle.in);
      this.enter.out.connect((Port)this.idle.in);
      this.hold.in.connect((Port)this.idle.out);
      this.hold.out.connect(this.moveShuttle.in);
      this.setupInitialConditions_xjal(Shuttle_xjal.class);
      this.postCreate();
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension extension) {
      // Turns off automatic horizontal rotation on a spatial-metrics extension only when none is
      // attached to this agent yet.
      if (extension instanceof ExtAgentWithSpatialMetrics && this.tryExt(ExtAgentWithSpatialMetrics.class) == null) {
         ((ExtAgentWithSpatialMetrics)extension).setAutomaticHorizontalRotation(false);
      }

   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      super.doStart();
      // Starts the embedded blocks in the same order they were created.
      this.moveShuttle.startAsEmbedded();
      this.enter.startAsEmbedded();
      this.idle.startAsEmbedded();
      this.hold.startAsEmbedded();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onStartup() {
      super.onStartup();
      // Puts the shuttle into its flow once, so it travels through idle and waits in the blocked
      // hold.
      this.requestEnter();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      this.initPlainVariables();
   }

   @MireMexInternalCodegenAPI
   private void initPlainVariables() {
      // Resets the move state; a saveTime of -1 keeps getRoute from returning lastRoute at any
      // non-negative time until a move finishes.
      this.moving = false;
      this.currentMove = null;
      this.lastRoute = MotionSegment.EMPTY;
      this.moveOffset = 0.0;
      this.saveTime = -1.0;
   }

   public OverheadBridge_xjal get_OverheadBridge_xjal() {
      Agent owner = this.getOwner();
      // Returns null when the owner is some other agent type.
      return owner instanceof OverheadBridge_xjal ? (OverheadBridge_xjal)owner : null;
   }

   public JibCraneController_xjal get_JibCraneController_xjal() {
      Agent owner = this.getOwner();
      return owner instanceof JibCraneController_xjal ? (JibCraneController_xjal)owner : null;
   }

   public OverheadCraneMultiController_xjal get_OverheadCraneMultiController_xjal() {
      // Null unless the owner is an OverheadBridge_xjal that itself reports a controller.
      OverheadBridge_xjal bridge = this.get_OverheadBridge_xjal();
      if (bridge != null) {
         OverheadCraneMultiController_xjal controller = bridge.get_OverheadCraneMultiController_xjal();
         if (controller != null) {
            return controller;
         }
      }

      return null;
   }

   public MHLSettings get_MHLSettings() {
      // Looks first through an owning bridge, then through an owning jib crane controller; returns
      // null when neither yields settings.
      OverheadBridge_xjal bridge = this.get_OverheadBridge_xjal();
      if (bridge != null) {
         MHLSettings settings = bridge.get_MHLSettings();
         if (settings != null) {
            return settings;
         }
      }

      JibCraneController_xjal controller = this.get_JibCraneController_xjal();
      if (controller != null) {
         MHLSettings settings = controller.get_MHLSettings();
         if (settings != null) {
            return settings;
         }
      }

      return null;
   }

   public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
      return this.connections;
   }

   @Override
   @MireMexInternalCodegenAPI
   public void drawLinksToAgents(boolean draw, LinkToAgentAnimator animator) {
      super.drawLinksToAgents(draw, animator);
      if (draw) {
         // Draws the connections links only when draw is true.
         animator.drawLink(this, this.connections, true, true);
      }

   }

   @Override
   public List<Object> getEmbeddedObjects() {
      List embeddedObjects = super.getEmbeddedObjects();
      // A null list from the superclass is replaced, so the four blocks can still be appended.
      if (embeddedObjects == null) {
         embeddedObjects = new LinkedList();
      }

      embeddedObjects.add(this.moveShuttle);
      embeddedObjects.add(this.enter);
      embeddedObjects.add(this.idle);
      embeddedObjects.add(this.hold);
      return embeddedObjects;
   }

   @Override
   public AgentList<? extends Shuttle_xjal> getPopulation() {
      return super.getPopulation();
   }

   @Override
   public List<? extends Shuttle_xjal> agentsInRange(double distance) {
      return super.agentsInRange(distance);
   }

   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(LoggingType type) {
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // Embedded blocks are destroyed before the superclass, while doFinish finishes the
      // superclass first.
      this.moveShuttle.onDestroy();
      this.enter.onDestroy();
      this.idle.onDestroy();
      this.hold.onDestroy();
      super.onDestroy();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doFinish() {
      super.doFinish();
      this.moveShuttle.doFinish();
      this.enter.doFinish();
      this.idle.doFinish();
      this.hold.doFinish();
   }

   static {
      // Runs once per class and fills the static fields shared by all shuttles.
      elementDescriptors = createElementDescriptors(Shuttle_xjal.class);
      scale = new Scale(10.0);
      _text_Font = new Font("SansSerif", 0, 12);
      _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);
   }
}
