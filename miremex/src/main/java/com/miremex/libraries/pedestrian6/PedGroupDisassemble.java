/*
 * Moves pedestrians one at a time from the in port to the out port and, on the way, may call
 * disassemble on the group each one belongs to. Flow is pulled from downstream: the only override
 * in the in port forwards readiness to out, and each out.getEntity call takes the entity from in,
 * runs disassemblePed on it and counts it before handing it on. disassemblePed calls the
 * overridable hooks onEnter, onBeforeDisassemble and onExit in a fixed order and raises
 * groupCount, which, with the out port's count, feeds toString, the two getters and the two text
 * shapes of the icon. Most other members describe that icon through switch methods keyed by shape
 * id, draw the ports, parameters and functions in the model view, and, in checkNesting, cap how
 * deeply the block may be nested when a model is built.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * T appears only in the hooks and in disassemblePed; out.getEntity casts the entity from in to
 * Ped, which is checked at run time, and then to T, which is not, because generics are erased, so
 * a Ped that is not really a T fails only where an override first uses T's own members.
 */
public class PedGroupDisassemble<T extends Ped> extends PedAgentBase {
   /**
    * Number of times disassemble has been called by this block, raised once per qualifying
    * pedestrian in disassemblePed and never lowered in this class; it is kept apart from the out
    * port's count, which counts every pedestrian passed whether or not its group was broken up.
    */
   private int groupCount;
   /**
    * Shared by every instance of the class: null until the first getElementDesciptors call builds
    * it, after which the same map is returned each time.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private Map<java.lang.String, IElementDescriptor> elementDescriptors = null;
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private short flags = 0;

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private java.awt.Font captionFont;
   /**
    * The chained assignment stores one and the same 8-point plain sans-serif Font in both
    * groupCountFont and captionFont, so texts 27 and 28 always render in identical type; assigning
    * a new Font to one field later would not change the other.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private java.awt.Font groupCountFont = captionFont = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
   /**
    * Fixed colors for the icon shapes; the true argument tells Color to take the top byte of the
    * int as alpha. Many fields hold equal values, but each shape has its own field, so one shape's
    * color can be changed without touching the others.
    */
   static private Color shape2LineColor = new Color(-10985429, true);
   static private Color shape3LineColor = new Color(-10985429, true);
   static private Color shape3FillColor = new Color(-10985429, true);
   static private Color shape6LineColor = new Color(-10985429, true);
   static private Color shape7LineColor = new Color(-10985429, true);
   static private Color shape8LineColor = new Color(-10985429, true);
   static private Color shape9LineColor = new Color(-10985429, true);
   static private Color shape10LineColor = new Color(-10985429, true);
   /**
    * The fill of shape 11 uses a different value from the shared one above.
    */
   static private Color shape11FillColor = new Color(-13421773, true);
   static private Color shape14FillColor = new Color(-10985429, true);
   static private Color shape14LineColor = new Color(-10985429, true);
   static private Color shape15LineColor = new Color(-10985429, true);
   static private Color shape16LineColor = new Color(-10985429, true);
   static private Color shape19LineColor = new Color(-10985429, true);
   static private Color shape20LineColor = new Color(-10985429, true);
   static private Color shape21LineColor = new Color(-10985429, true);
   static private Color shape22LineColor = new Color(-10985429, true);
   static private Color shape23LineColor = new Color(-10985429, true);
   static private Color shape24LineColor = new Color(-10985429, true);
   static private Color shape25FillColor = new Color(-10985429, true);
   static private Color shape25LineColor = new Color(-10985429, true);
   static private Color shape26LineColor = new Color(-10985429, true);
   /**
    * Ids of the icon shapes; every switch method below matches on the same numbers written as
    * literals, so changing a value here alone changes nothing those methods return.
    */
   static private int shape1Id = 1;
   static private int shape2Id = 2;
   static private int shape3Id = 3;
   static private int shape4Id = 4;
   static private int shape5Id = 5;
   static private int shape6Id = 6;
   static private int shape7Id = 7;
   static private int shape8Id = 8;
   static private int shape9Id = 9;
   static private int shape10Id = 10;
   static private int shape11Id = 11;
   static private int shape12Id = 12;
   static private int shape13Id = 13;
   static private int shape14Id = 14;
   static private int shape15Id = 15;
   static private int shape16Id = 16;
   static private int shape17Id = 17;
   static private int shape18Id = 18;
   static private int shape19Id = 19;
   static private int shape20Id = 20;
   static private int shape21Id = 21;
   static private int shape22Id = 22;
   static private int shape23Id = 23;
   static private int shape24Id = 24;
   static private int shape25Id = 25;
   static private int shape26Id = 26;
   static private int shape27Id = 27;
   static private int shape28Id = 28;
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private int shape29Id = 29;
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private int[] emptyShapeIds = new int[0];
   static private int unusedIndex = 0;
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private int[] allShapeIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};
   static private int noShapeIndex = -1;
   /**
    * Point arrays for the polyline shapes, built once when the class loads. Each Dx array has the
    * same length as its Dy partner and as the count getShapeNPoints returns for that shape, for
    * example 6 of each for shape 1; the ovals 3, 14, 18 and 25 and the texts 27 and 28 have no
    * arrays.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape1Dx = createShape1Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape1Dy = createShape1Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape2Dx = createShape2Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape2Dy = createShape2Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape4Dx = createShape4Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape4Dy = createShape4Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape5Dx = createShape5Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape5Dy = createShape5Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape6Dx = createShape6Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape6Dy = createShape6Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape7Dx = createShape7Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape7Dy = createShape7Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape8Dx = createShape8Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape8Dy = createShape8Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape9Dx = createShape9Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape9Dy = createShape9Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape10Dx = createShape10Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape10Dy = createShape10Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape11Dx = createShape11Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape11Dy = createShape11Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape12Dx = createShape12Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape12Dy = createShape12Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape13Dx = createShape13Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape13Dy = createShape13Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape15Dx = createShape15Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape15Dy = createShape15Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape16Dx = createShape16Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape16Dy = createShape16Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape17Dx = createShape17Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape17Dy = createShape17Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape19Dx = createShape19Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape19Dy = createShape19Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape20Dx = createShape20Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape20Dy = createShape20Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape21Dx = createShape21Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape21Dy = createShape21Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape22Dx = createShape22Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape22Dy = createShape22Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape23Dx = createShape23Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape23Dy = createShape23Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape24Dx = createShape24Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape24Dy = createShape24Dy();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape26Dx = createShape26Dx();
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] shape26Dy = createShape26Dy();
   /**
    * Pull side of the block: each call from downstream takes one entity from in, handles it in
    * disassemblePed and returns it, so nothing is held inside the block between calls.
    */
   public OutPort out = new OutPort(this) {
      protected final Entity getEntity() {
         Ped entity;
         // A null from in means no entity is waiting; ready is cleared and the count is left
         // unchanged.
         if ((entity = (Ped)PedGroupDisassemble.this.in.getEntity()) != null) {
            // Disassembly runs before the pedestrian is returned, so the next block receives it
            // with the group already handled.
            PedGroupDisassemble.this.disassemblePed((T)entity);
            // Raised for every pedestrian passed, whether or not its group was disassembled;
            // getPedCount, toString and the text of shape 27 read this count.
            count++;
            // ready is copied from in after the take, so it stays true only while another entity
            // is already waiting upstream.
            ready = PedGroupDisassemble.this.in.isEntityReady();
            return entity;
         } else {
            ready = false;
            return null;
         }
      }
   };
   /**
    * Push side: when upstream reports an entity, readiness is passed straight to out; the entity
    * itself is taken only later, when out.getEntity is called.
    */
   public InPort in = new InPort(this) {
      protected final void entityIsReady() {
         PedGroupDisassemble.this.out.entityIsReady();
      }
   };
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static final long serialVersionUID = -9040963926932057507L;

   /**
    * Called first for every pedestrian, before any group check; empty here, so an override runs
    * for each pedestrian that passes through the block.
    */
   public void onEnter(T ped) {
   }

   /**
    * Called only when disassemblePed has decided to break the group up, and just before
    * group.disassemble runs, so an override still sees the group as it was on arrival.
    */
   public void onBeforeDisassemble(Group group) {
   }

   /**
    * Called last for every pedestrian, after any disassembly, so an override sees the pedestrian's
    * group state as it leaves the block.
    */
   public void onExit(T ped) {
   }

   /**
    * The block adds no parameters of its own, so only the base-class defaults are restored.
    */
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public Map<java.lang.String, IElementDescriptor> getElementDesciptors() {
      if (elementDescriptors == null) {
         elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroupDisassemble.class);
      }

      return elementDescriptors;
   }

   /**
    * Order is fixed: onEnter, then the group test, with onBeforeDisassemble just before
    * disassemble, then onExit. Worked cases: a pedestrian whose group is null gets only onEnter
    * and onExit and groupCount stays unchanged; the leader of its group gets all three hooks and
    * groupCount goes, say, from 0 to 1; a member that is not the leader and has inGroup true gets
    * only onEnter and onExit.
    */
   private void disassemblePed(T ped) {
      this.onEnter(ped);
      Group group;
      // only the leader, or a pedestrian not held in the group, breaks the group up
      if ((group = ped.group) != null && (group.leader == ped || !ped.inGroup)) {
         this.onBeforeDisassemble(group);
         group.disassemble();
         // Counts disassemble calls made here, one per qualifying pedestrian, not pedestrians
         // passed.
         ++this.groupCount;
      }

      this.onExit(ped);
   }

   /**
    * Message arguments are, in order, the full name, groupCount and the number of pedestrians that
    * have left through out.
    */
   public String toString() {
      return Messages.formatMessage("GROUP_DISASSEMBLE_TOSTRING", this.getFullName(), this.groupCount, this.out.count());
   }

   public int getGroupCount() {
      return this.groupCount;
   }

   /**
    * Each pedestrian is counted once, in out.getEntity, as it leaves the block.
    */
   public int getPedCount() {
      return this.out.count();
   }

   /**
    * Both ports are registered here and only here in this class; onDestroy undoes this with the
    * matching unregister calls.
    */
   void onFactStartup() {
      this.in.register();
      this.out.register();
   }

   /**
    * Always 0, because each pedestrian passes from in to out within a single getEntity call and
    * nothing is stored in the block.
    */
   public int size() {
      return 0;
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   /**
    * Six points, matching getShapeNPoints for shape 1; x values run from -8 to 34 and y values
    * from 0 to 20, and isShapeClosed makes this outline closed.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape1Dx() {
      return new double[]{0.0, -8.0, 0.0, 27.0, 34.0, 27.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape1Dy() {
      return new double[]{0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
   }

   /**
    * Three points for shape 2; shapes 5, 9 and 24 hold equal values in their own arrays, so each
    * can be edited on its own.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape2Dx() {
      return new double[]{0.0, -1.0, -2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape2Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   /**
    * Three points for shape 4; shapes 15, 19 and 22 hold equal values in their own arrays.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape4Dx() {
      return new double[]{0.0, -2.0, -3.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape4Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape5Dx() {
      return new double[]{0.0, -1.0, -2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape5Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   /**
    * Three points for shape 6; shapes 8, 13 and 23 hold equal values in their own arrays.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape6Dx() {
      return new double[]{0.0, 1.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape6Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   /**
    * Three points for shape 7, with the last two sharing x = 2; shapes 12, 20 and 21 hold equal
    * values in their own arrays.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape7Dx() {
      return new double[]{0.0, 2.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape7Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape8Dx() {
      return new double[]{0.0, 1.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape8Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape9Dx() {
      return new double[]{0.0, -1.0, -2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape9Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   /**
    * Two points for shape 10, one straight segment; shapes 16, 17 and 26 hold equal values in
    * their own arrays.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape10Dx() {
      return new double[]{0.0, -1.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape10Dy() {
      return new double[]{0.0, 4.0};
   }

   /**
    * Three points for shape 11, which isShapeClosed closes and which has its own fill color, so it
    * draws as a filled triangle.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape11Dx() {
      return new double[]{0.0, 0.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape11Dy() {
      return new double[]{0.0, 4.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape12Dx() {
      return new double[]{0.0, 2.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape12Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape13Dx() {
      return new double[]{0.0, 1.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape13Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape15Dx() {
      return new double[]{0.0, -2.0, -3.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape15Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape16Dx() {
      return new double[]{0.0, -1.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape16Dy() {
      return new double[]{0.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape17Dx() {
      return new double[]{0.0, -1.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape17Dy() {
      return new double[]{0.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape19Dx() {
      return new double[]{0.0, -2.0, -3.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape19Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape20Dx() {
      return new double[]{0.0, 2.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape20Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape21Dx() {
      return new double[]{0.0, 2.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape21Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape22Dx() {
      return new double[]{0.0, -2.0, -3.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape22Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape23Dx() {
      return new double[]{0.0, 1.0, 2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape23Dy() {
      return new double[]{0.0, 2.0, 4.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape24Dx() {
      return new double[]{0.0, -1.0, -2.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape24Dy() {
      return new double[]{0.0, 3.0, 6.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape26Dx() {
      return new double[]{0.0, -1.0};
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private double[] createShape26Dy() {
      return new double[]{0.0, 4.0};
   }

   /**
    * Returns true for shape 1 and does nothing else there; every other id, including the texts and
    * ovals, goes to the base class.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean onShapeClick(int shape, int index, double clickX, double clickY) {
      switch(shape) {
      case 1:
         return true;
      default:
         return super.onShapeClick(shape, index, clickX, clickY);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int shape) {
      switch(shape) {
      case -1:
         return allShapeIds;
      case 0:
         return emptyShapeIds;
      default:
         return super.getShapeGroupContent(shape);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public String getNameOfShape(int shape) {
      switch(shape) {
      case 1:
         return "polyline2";
      case 2:
         return "polyLine25";
      case 3:
         return "oval2";
      case 4:
         return "polyLine14";
      case 5:
         return "polyLine16";
      case 6:
         return "polyLine19";
      case 7:
         return "polyLine18";
      case 8:
         return "polyLine22";
      case 9:
         return "polyLine17";
      case 10:
         return "polyLine24";
      case 11:
         return "polyLine32";
      case 12:
         return "polyLine13";
      case 13:
         return "polyLine12";
      case 14:
         return "oval10";
      case 15:
         return "polyLine23";
      case 16:
         return "polyLine21";
      case 17:
         return "polyLine15";
      case 18:
         return "oval1";
      case 19:
         return "polyLine20";
      case 20:
         return "polyLine26";
      case 21:
         return "polyLine33";
      case 22:
         return "polyLine34";
      case 23:
         return "polyLine35";
      case 24:
         return "polyLine36";
      case 25:
         return "oval11";
      case 26:
         return "polyLine37";
      case 27:
         return "text1";
      case 28:
         return "text2";
      default:
         return super.getNameOfShape(shape);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public ShapeType getShapeType(int shape) {
      switch(shape) {
      case -1:
         return SHAPE_GROUP;
      case 0:
         return SHAPE_GROUP;
      case 1:
         return SHAPE_POLYLINE;
      case 2:
         return SHAPE_POLYLINE;
      case 3:
         return SHAPE_OVAL;
      case 4:
         return SHAPE_POLYLINE;
      case 5:
         return SHAPE_POLYLINE;
      case 6:
         return SHAPE_POLYLINE;
      case 7:
         return SHAPE_POLYLINE;
      case 8:
         return SHAPE_POLYLINE;
      case 9:
         return SHAPE_POLYLINE;
      case 10:
         return SHAPE_POLYLINE;
      case 11:
         return SHAPE_POLYLINE;
      case 12:
         return SHAPE_POLYLINE;
      case 13:
         return SHAPE_POLYLINE;
      case 14:
         return SHAPE_OVAL;
      case 15:
         return SHAPE_POLYLINE;
      case 16:
         return SHAPE_POLYLINE;
      case 17:
         return SHAPE_POLYLINE;
      case 18:
         return SHAPE_OVAL;
      case 19:
         return SHAPE_POLYLINE;
      case 20:
         return SHAPE_POLYLINE;
      case 21:
         return SHAPE_POLYLINE;
      case 22:
         return SHAPE_POLYLINE;
      case 23:
         return SHAPE_POLYLINE;
      case 24:
         return SHAPE_POLYLINE;
      case 25:
         return SHAPE_OVAL;
      case 26:
         return SHAPE_POLYLINE;
      case 27:
         return SHAPE_TEXT;
      case 28:
         return SHAPE_TEXT;
      default:
         return super.getShapeType(shape);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeX(int shape, int index) {
      switch(shape) {
      case 1:
         return 62.0;
      case 2:
         return 61.0;
      case 3:
         return 62.0;
      case 4:
         return 66.0;
      case 5:
         return 65.0;
      case 6:
         return 79.0;
      case 7:
         return 78.0;
      case 8:
         return 62.0;
      case 9:
         return 78.0;
      case 10:
         return 62.0;
      case 11:
         return 70.0;
      case 12:
         return 65.0;
      case 13:
         return 66.0;
      case 14:
         return 79.0;
      case 15:
         return 62.0;
      case 16:
         return 79.0;
      case 17:
         return 66.0;
      case 18:
         return 66.0;
      case 19:
         return 79.0;
      case 20:
         return 61.0;
      case 21:
         return 88.0;
      case 22:
         return 89.0;
      case 23:
         return 89.0;
      case 24:
         return 88.0;
      case 25:
         return 89.0;
      case 26:
         return 89.0;
      case 27:
         return 100.0;
      case 28:
         return 50.0;
      default:
         return super.getShapeX(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeY(int shape, int index) {
      switch(shape) {
      case 1:
         return 40.0;
      case 2:
         return 50.0;
      case 3:
         return 45.0;
      case 4:
         return 45.0;
      case 5:
         return 48.0;
      case 6:
         return 47.0;
      case 7:
         return 50.0;
      case 8:
         return 47.0;
      case 9:
         return 50.0;
      case 10:
         return 46.0;
      case 11:
         return 48.0;
      case 12:
         return 48.0;
      case 13:
         return 45.0;
      case 14:
         return 45.0;
      case 15:
         return 47.0;
      case 16:
         return 46.0;
      case 17:
         return 44.0;
      case 18:
         return 43.0;
      case 19:
         return 47.0;
      case 20:
         return 50.0;
      case 21:
         return 50.0;
      case 22:
         return 47.0;
      case 23:
         return 47.0;
      case 24:
         return 50.0;
      case 25:
         return 45.0;
      case 26:
         return 46.0;
      case 27:
         return 55.0;
      case 28:
         return 55.0;
      default:
         return super.getShapeY(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public Color getShapeLineColor(int shape, int index) {
      switch(shape) {
      case 1:
         return this.getIconLineColor();
      case 2:
         return shape2LineColor;
      case 3:
         return shape3LineColor;
      case 4:
         return UtilitiesColor.red;
      case 5:
         return UtilitiesColor.red;
      case 6:
         return shape6LineColor;
      case 7:
         return shape7LineColor;
      case 8:
         return shape8LineColor;
      case 9:
         return shape9LineColor;
      case 10:
         return shape10LineColor;
      case 11:
         return UtilitiesColor.black;
      case 12:
         return UtilitiesColor.red;
      case 13:
         return UtilitiesColor.red;
      case 14:
         return shape14LineColor;
      case 15:
         return shape15LineColor;
      case 16:
         return shape16LineColor;
      case 17:
         return UtilitiesColor.red;
      case 18:
         return UtilitiesColor.red;
      case 19:
         return shape19LineColor;
      case 20:
         return shape20LineColor;
      case 21:
         return shape21LineColor;
      case 22:
         return shape22LineColor;
      case 23:
         return shape23LineColor;
      case 24:
         return shape24LineColor;
      case 25:
         return shape25LineColor;
      case 26:
         return shape26LineColor;
      default:
         return super.getShapeLineColor(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public Color getShapeFillColor(int shape, int index) {
      switch(shape) {
      case 1:
         return UtilitiesColor.yellowGreen;
      case 3:
         return shape3FillColor;
      case 11:
         return shape11FillColor;
      case 14:
         return shape14FillColor;
      case 18:
         return UtilitiesColor.red;
      case 25:
         return shape25FillColor;
      case 27:
         return UtilitiesColor.royalBlue;
      case 28:
         return UtilitiesColor.royalBlue;
      default:
         return super.getShapeFillColor(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public LineStyle getShapeLineStyle(int shape, int index) {
      switch(shape) {
      case 1:
         return LINE_STYLE_SOLID;
      case 2:
         return LINE_STYLE_SOLID;
      case 3:
         return LINE_STYLE_SOLID;
      case 4:
         return LINE_STYLE_SOLID;
      case 5:
         return LINE_STYLE_SOLID;
      case 6:
         return LINE_STYLE_SOLID;
      case 7:
         return LINE_STYLE_SOLID;
      case 8:
         return LINE_STYLE_SOLID;
      case 9:
         return LINE_STYLE_SOLID;
      case 10:
         return LINE_STYLE_SOLID;
      case 11:
         return LINE_STYLE_SOLID;
      case 12:
         return LINE_STYLE_SOLID;
      case 13:
         return LINE_STYLE_SOLID;
      case 14:
         return LINE_STYLE_SOLID;
      case 15:
         return LINE_STYLE_SOLID;
      case 16:
         return LINE_STYLE_SOLID;
      case 17:
         return LINE_STYLE_SOLID;
      case 18:
         return LINE_STYLE_SOLID;
      case 19:
         return LINE_STYLE_SOLID;
      case 20:
         return LINE_STYLE_SOLID;
      case 21:
         return LINE_STYLE_SOLID;
      case 22:
         return LINE_STYLE_SOLID;
      case 23:
         return LINE_STYLE_SOLID;
      case 24:
         return LINE_STYLE_SOLID;
      case 25:
         return LINE_STYLE_SOLID;
      case 26:
         return LINE_STYLE_SOLID;
      default:
         return super.getShapeLineStyle(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeLineWidth(int shape, int index) {
      switch(shape) {
      case 1:
         return this.getIconLineWidth();
      default:
         return super.getShapeLineWidth(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeWidth(int shape, int index) {
      switch(shape) {
      case 3:
         return 2.0;
      case 14:
         return 2.0;
      case 18:
         return 2.0;
      case 25:
         return 2.0;
      default:
         return super.getShapeWidth(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeHeight(int shape, int index) {
      switch(shape) {
      case 3:
         return 2.0;
      case 14:
         return 2.0;
      case 18:
         return 2.0;
      case 25:
         return 2.0;
      default:
         return super.getShapeHeight(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeRadiusX(int shape, int index) {
      switch(shape) {
      case 3:
         return 1.0;
      case 14:
         return 1.0;
      case 18:
         return 1.0;
      case 25:
         return 1.0;
      default:
         return super.getShapeRadiusX(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeRadiusY(int shape, int index) {
      switch(shape) {
      case 3:
         return this.getShapeRadiusX(shape, index);
      case 14:
         return this.getShapeRadiusX(shape, index);
      case 18:
         return this.getShapeRadiusX(shape, index);
      case 25:
         return this.getShapeRadiusX(shape, index);
      default:
         return super.getShapeRadiusY(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public int getShapeNPoints(int shape, int index) {
      switch(shape) {
      case 1:
         return 6;
      case 2:
         return 3;
      case 4:
         return 3;
      case 5:
         return 3;
      case 6:
         return 3;
      case 7:
         return 3;
      case 8:
         return 3;
      case 9:
         return 3;
      case 10:
         return 2;
      case 11:
         return 3;
      case 12:
         return 3;
      case 13:
         return 3;
      case 15:
         return 3;
      case 16:
         return 2;
      case 17:
         return 2;
      case 19:
         return 3;
      case 20:
         return 3;
      case 21:
         return 3;
      case 22:
         return 3;
      case 23:
         return 3;
      case 24:
         return 3;
      case 26:
         return 2;
      default:
         return super.getShapeNPoints(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean isShapeClosed(int shape, int index) {
      switch(shape) {
      case 1:
         return true;
      case 11:
         return true;
      default:
         return super.isShapeClosed(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double[] getShapePointsDx(int shape, int index) {
      switch(shape) {
      case 1:
         return shape1Dx;
      case 2:
         return shape2Dx;
      case 4:
         return shape4Dx;
      case 5:
         return shape5Dx;
      case 6:
         return shape6Dx;
      case 7:
         return shape7Dx;
      case 8:
         return shape8Dx;
      case 9:
         return shape9Dx;
      case 10:
         return shape10Dx;
      case 11:
         return shape11Dx;
      case 12:
         return shape12Dx;
      case 13:
         return shape13Dx;
      case 15:
         return shape15Dx;
      case 16:
         return shape16Dx;
      case 17:
         return shape17Dx;
      case 19:
         return shape19Dx;
      case 20:
         return shape20Dx;
      case 21:
         return shape21Dx;
      case 22:
         return shape22Dx;
      case 23:
         return shape23Dx;
      case 24:
         return shape24Dx;
      case 26:
         return shape26Dx;
      default:
         return super.getShapePointsDx(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public double[] getShapePointsDy(int shape, int index) {
      switch(shape) {
      case 1:
         return shape1Dy;
      case 2:
         return shape2Dy;
      case 4:
         return shape4Dy;
      case 5:
         return shape5Dy;
      case 6:
         return shape6Dy;
      case 7:
         return shape7Dy;
      case 8:
         return shape8Dy;
      case 9:
         return shape9Dy;
      case 10:
         return shape10Dy;
      case 11:
         return shape11Dy;
      case 12:
         return shape12Dy;
      case 13:
         return shape13Dy;
      case 15:
         return shape15Dy;
      case 16:
         return shape16Dy;
      case 17:
         return shape17Dy;
      case 19:
         return shape19Dy;
      case 20:
         return shape20Dy;
      case 21:
         return shape21Dy;
      case 22:
         return shape22Dy;
      case 23:
         return shape23Dy;
      case 24:
         return shape24Dy;
      case 26:
         return shape26Dy;
      default:
         return super.getShapePointsDy(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public Object getShapeText(int shape, int index) {
      switch(shape) {
      case 27:
         return this.format(this.out.count());
      case 28:
         return "<" + this.format(this.groupCount) + ">";
      default:
         return super.getShapeText(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public Font getShapeFont(int shape, int index) {
      switch(shape) {
      case 27:
         return captionFont;
      case 28:
         return groupCountFont;
      default:
         return super.getShapeFont(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int shape, int index) {
      switch(shape) {
      case 27:
         return ALIGNMENT_CENTER;
      case 28:
         return ALIGNMENT_CENTER;
      default:
         return super.getShapeTextAlignment(shape, index);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public Object getPersistentShape(int shape) {
      switch(shape) {
      case 0:
         return null;
      default:
         return super.getPersistentShape(shape);
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private void drawPorts(Panel panel, Graphics2D graphics, boolean publicOnly, boolean embedded) {
      if (!embedded || !publicOnly) {
         this.drawPort(panel, graphics, 100, 50, 10, 0, (String)null, this.out);
         this.drawPort(panel, graphics, 50, 50, -20, 0, (String)null, this.in);
      }

   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private void drawParameters(Panel panel, Graphics2D graphics, boolean publicOnly) {
      if (!publicOnly) {
         this.drawParameter(panel, graphics, 200, 100, 10, 0, "onEnter", (String)null, 4096);
      }

      if (!publicOnly) {
         this.drawParameter(panel, graphics, 200, 120, 10, 0, "onBeforeDisassemble", (String)null, 4096);
      }

      if (!publicOnly) {
         this.drawParameter(panel, graphics, 200, 140, 10, 0, "onExit", (String)null, 4096);
      }

   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private void drawFunctions(Panel panel, Graphics2D graphics, boolean publicOnly) {
      if (!publicOnly) {
         this.drawFunction(panel, graphics, 50, 120, 10, 0, "getGroupCount");
      }

      if (!publicOnly) {
         this.drawFunction(panel, graphics, 50, 140, 10, 0, "getPedCount");
      }

      if (!publicOnly) {
         this.drawFunction(panel, graphics, 50, 100, 10, 0, "size");
      }

   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D graphics, boolean publicOnly, boolean embedded) {
      super.drawModelElements(panel, graphics, publicOnly, true);
      this.drawPorts(panel, graphics, publicOnly, embedded);
      this.drawParameters(panel, graphics, publicOnly);
      this.drawFunctions(panel, graphics, publicOnly);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private boolean inspectModelAt(Panel panel, double x, double y, boolean publicOnly, boolean embedded) {
      if (embedded && publicOnly) {
         return false;
      } else if (this.modelElementContains(x, y, 100.0, 50.0)) {
         panel.addInspect(100.0, 50.0, this, "out");
         return true;
      } else if (this.modelElementContains(x, y, 50.0, 50.0)) {
         panel.addInspect(50.0, 50.0, this, "in");
         return true;
      } else {
         return false;
      }
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean embedded) {
      return this.inspectModelAt(panel, x, y, publicOnly, embedded) ? true : super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      return port == this.out ? "out" : (port == this.in ? "in" : super.getNameOf(port));
   }

   /**
    * The ports are built by the field initializers, which Java runs after this super call; they
    * are registered later, in onFactStartup.
    */
   public PedGroupDisassemble(Engine engine, Agent owner, AgentList<? extends PedGroupDisassemble> population) {
      super(engine, owner, population);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private void emptyHookA() {
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private void emptyHookB() {
   }

   /**
    * All set-up is left to the base no-argument constructor and the field initializers.
    */
   public PedGroupDisassemble() {
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      this.setupInitialConditions_xjal(PedGroupDisassemble.class);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension extension) {
      if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
         double speed = 10.0 / this.getScale().pixelsPerUnit(METER) / 60.0;
         ((ExtAgentWithSpatialMetrics)extension).setSpeed(speed, MPS);
      }

   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void doStart() {
      super.doStart();
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   static private void emptyHookC() {
   }

   public AgentList<? extends PedGroupDisassemble> getPopulation() {
      return super.getPopulation();
   }

   public List<? extends PedGroupDisassemble> agentsInRange(double distance) {
      return super.agentsInRange(distance);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   public void onDestroy() {
      this.out.onDestroy();
      this.in.onDestroy();
      this.in.unregister();
      this.out.unregister();
      super.onDestroy();
   }

   @Override
   final void checkNesting(PedAgentBase.CreationContext context) {
      if (++context.depth > 60) {
         throw this.reportError(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
      } else {
         Integer count;
         if ((count = context.classCounts.get(PedGroupDisassemble.class)) == null) {
            count = 0;
         }

         Integer newCount;
         // at most two nested instances of this block are allowed
         if ((newCount = count + 1) > 2) {
            // The flag is set before the error is thrown, so it is already true while the
            // exception propagates.
            this.creationFailed = true;
            throw this.reportError(new RuntimeException(Messages.formatMessage(Messages.primaryMessage, 2, PedGroupDisassemble.class.getSimpleName())));
         } else {
            context.classCounts.put(PedGroupDisassemble.class, newCount);
         }
      }
   }
}
