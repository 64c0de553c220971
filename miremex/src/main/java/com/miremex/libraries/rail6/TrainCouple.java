/*
 * Couples pairs of trains that arrive at two input ports and pushes each coupled train out through
 * a single output port. Two event conditions watch the inputs; when one fires, the arriving train
 * is appended to that input's waiting queue, and the code searches the other queue, oldest first,
 * for a train whose end cars can couple with it. On a match, every car of the train from input 2
 * is moved into the train from input 1, and that train object leaves both queues and is passed to
 * the output port. The remaining methods draw the block: shape geometry, colours, live counters
 * and gold fills that appear while trains are waiting, plus ports, hooks and functions shown at
 * model-design level.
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
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A train merger
 */
public class TrainCouple<T extends Train> extends FlowchartBlock {   
     
    /**
     * Trains that entered at input (1) and wait for a train to couple with
     */
    private LinkedList<T> waiting1 = new LinkedList<T>();
    
    /**
     * Trains that entered at input (2) and wait for a train to couple with
     */
    private LinkedList<T> waiting2 = new LinkedList<T>();
    
      /**
       * Hook called for each non-null train taken from in1, after its empty and moving checks and
       * before it joins waiting1, so the train is not yet in the queue here.
       */
      public void onEnter1(final T train) {
        
    }
    
      /**
       * Hook called for each non-null train taken from in2, after its checks and before it joins
       * waiting2.
       */
      public void onEnter2(final T train) {
        
    }
    
      /**
       * Hook called with the coupled train just before it is handed to out; it is always the train
       * object that came from in1, now holding the cars of both trains.
       */
      public void onExit(final T train) {
        
    }
    
    /**
     * Built on the first call to getElementDesciptors and cached in this static field, so every
     * instance of the class shares one map.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;
    
    /**
     * Fires when in1 has an entity ready (see testConditionOf); its action in executeActionOf
     * takes the train and then re-arms the condition with restart.
     */
    public EventCondition in1Monitor = new EventCondition(this);
    
    /**
     * Counterpart of in1Monitor for the in2 port.
     */
    public EventCondition in2Monitor = new EventCondition(this);
    
    @MireMexInternalCodegenAPI
    private static short elementCounter = 0;
    @MireMexInternalCodegenAPI
    private static Font baseFont;
    /**
     * Static initializers run in declaration order, so this assignment sets baseFont before the
     * later font fields copy it; all five text fonts are therefore the same Font object, and
     * moving these declarations above this line would leave them null.
     */
    @MireMexInternalCodegenAPI
    private static Font in2CountFont = baseFont = new Font("SansSerif", Font.PLAIN, 8);
    /**
     * Copies baseFont, which the previous initializer has already set, so it refers to that same
     * Font.
     */
    @MireMexInternalCodegenAPI
    private static Font in1CountFont = baseFont;
    @MireMexInternalCodegenAPI
    private static Font waiting2Font = baseFont;
    @MireMexInternalCodegenAPI
    private static Font waiting1Font = baseFont;
    @MireMexInternalCodegenAPI
    private static final int rectangleId = 1;
    private static final int textOutCountId = 2;
    private static final int textInCount2Id = 3;
    private static final int line2Id = 4;
    private static final int line3Id = 5;
    private static final int line4Id = 6;
    private static final int textInCount1Id = 7;
    private static final int clickSensitiveAreaId = 8;
    private static final int cannotExitIndicatorId = 9;
    private static final int line5Id = 10;
    private static final int line7Id = 11;
    private static final int line8Id = 12;
    private static final int line10Id = 13;
    private static final int oval2Id = 14;
    private static final int oval1Id = 15;
    @MireMexInternalCodegenAPI
    private static final int polylineId = 16;
    private static final int line9Id = 17;
    @MireMexInternalCodegenAPI
    private static final int rectangle1Id = 18;
    @MireMexInternalCodegenAPI
    private static final int polyline1Id = 19;
    private static final int line12Id = 20;
    private static final int textSize2Id = 21;
    private static final int textSize3Id = 22;
    /**
     * Set to one more than the highest shape id in use (22).
     */
    @MireMexInternalCodegenAPI
    private static int spareId = 23;
    /**
     * Content returned for shape group id 0 in getShapeGroupContent.
     */
    @MireMexInternalCodegenAPI
    private static int[] noShapes = new int[] {  };
    private static int defaultIndex = 0;
    /**
     * Content returned for shape group id -1: every shape id from 1 to 22, so a new shape id must
     * be added here as well as to the switch methods.
     */
    @MireMexInternalCodegenAPI
    private static int[] allShapes = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 };
    private static int noShapeId = -1;
    private ShapeRectangle rectangle;
    private ShapePolyLine polyline;
    private ShapeRectangle rectangle1;
    private ShapePolyLine polyline1;
    public InPort in2;
    public OutPortPush out;
    public InPort in1;
    public static final int NEW = 0;
    public static final int ENTITY1 = 1;
    public static final int ENTITY2 = 2;
    
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Lazily merges the superclass descriptors with those for this class on the first call;
        // later calls return the cached map.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TrainCouple.class);
        }
        return elementDescriptors;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(final EventCondition condition) {
        if (condition == in1Monitor) {
            return "in1Monitor";
        }
        if (condition == in2Monitor) {
            return "in2Monitor";
        }
        return super.getNameOf(condition);
    }
    
    /**
     * The engine polls this to decide whether a monitor should fire; each monitor is true exactly
     * when its own input port reports an entity ready.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean testConditionOf(final EventCondition condition) {
        if (condition == in1Monitor) {
            return in1.isEntityReady();
        }
        if (condition == in2Monitor) {
            return in2.isEntityReady();
        }
        return super.testConditionOf(condition);
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(final EventCondition condition) {
        // Handles a firing of in1Monitor: take the train, validate it, queue it, try to pair it,
        // then re-arm the monitor.
        if (condition == in1Monitor) {
            Train entity;
            // getEntity may give null, in which case nothing is queued and the monitor is only
            // restarted.
            if ((entity = (Train) in1.getEntity()) != null) {
                // A train with no cars has nothing to couple; coupleTrains reads its first and
                // last cars, so this case is reported here.
                if (entity.isEmpty()) {
                    error("The train at in1 is empty! " + "Probably it has exited the yard but was not disposed");
                }
                // The train is highlighted before the error is raised so that it can be found in
                // the animation.
                if (entity.isMoving()) {
                    entity.highlight(true);
                    error("A moving train cannot be coupled");
                }
                // The hook runs before the train joins the queue, so size1() inside onEnter1 does
                // not yet count this train.
                onEnter1((T) entity);
                // Appending keeps waiting1 ordered oldest first, which fixes the order in which
                // matchAndExit(2) tries partners.
                waiting1.addLast((T) entity);
                // Passing 1 tells matchAndExit to take the train just appended to waiting1 and
                // search waiting2 for a partner.
                matchAndExit(1);
            }
            // The monitor is restarted whether or not an entity was taken, so the in1 port keeps
            // being watched.
            in1Monitor.restart();
            return;
        }
        // Mirror of the in1 branch for in2; the queued train is matched against waiting1 through
        // matchAndExit(2).
        if (condition == in2Monitor) {
            Train entity;
            if ((entity = (Train) in2.getEntity()) != null) {
                if (entity.isEmpty()) {
                    error("The train at in2 is empty!" + " Probably it has exited the yard but was not disposed");
                }
                if (entity.isMoving()) {
                    entity.highlight(true);
                    error("A moving train cannot be coupled");
                }
                onEnter2((T) entity);
                waiting2.addLast((T) entity);
                matchAndExit(2);
            }
            in2Monitor.restart();
            return;
        }
        super.executeActionOf(condition);
    }
    
    /**
     * Tries to couple the train that has just entered at the given input with
     * a waiting train from the other input; the coupled train exits.
     */
    private void matchAndExit(int port) {
        // Only the newest train on the given side is tried, because every older train on that side
        // already failed to match all trains then waiting on the other side.
        if (port == 1) {
            // The caller has just appended to waiting1, so getLast() is the arriving train and the
            // list is not empty.
            T train = waiting1.getLast();
            // Partners are tried oldest first; the first one that couples wins and any others keep
            // waiting.
            for (T train1 : waiting2) {
                // coupleTrains moves every car of train1 into train, so after a success train1 is
                // empty and train holds the whole coupled train.
                if (coupleTrains(train, train1)) {
                    // Both removals, followed by the immediate return, happen before the for-each
                    // iterator advances again, so the loop never continues over a modified list.
                    waiting1.remove(train);
                    waiting2.remove(train1);
                    onExit(train);
                    // The in1 train object leaves the block carrying all the cars; the emptied in2
                    // train object has been dropped from waiting2 and is not output.
                    out.take(train);
                    return;
                }
            }
        }
        else {
            // The just-arrived in2 train is passed as the second argument so that the in1 train
            // stays the one that absorbs the cars, the same as in the port 1 branch.
            T train = waiting2.getLast();
            for (T train1 : waiting1) {
                // If no waiting in1 train couples, the new in2 train simply stays in waiting2.
                if (coupleTrains(train1, train)) {
                    waiting1.remove(train1);
                    waiting2.remove(train);
                    onExit(train1);
                    out.take(train1);
                    return;
                }
            }
        }
    }
    
    /**
     * Builds a multi-line status report: the name, then the three ports through their own
     * toString, then each waiting queue's size followed by one indented line per waiting train.
     */
    @Override
    public String toString() {
        String result = "";
        result = result + getFullName() + ": TrainCouple" + "\n";
        result = result + "Trains entered at (1): " + in1 + "\n";
        result = result + "Trains entered at (2): " + in2 + "\n";
        result = result + "Trains exited: " + out + "\n";
        result = result + "Trains waiting at (1): " + waiting1.size() + "\n";
        for (T train : waiting1) {
            result = result + "  " + train + "\n";
        }
        result = result + "Trains waiting at (2): " + waiting2.size() + "\n";
        for (T train : waiting2) {
            result = result + "  " + train + "\n";
        }
        return result;
    }
    
    /**
     * Tries four end pairings in a fixed order (first0 with first1, first0 with last1, last0 with
     * first1, last0 with last1) and stops at the first where tryCouple succeeds; the cars of
     * train1 are then moved into train0 one by one so that train1 ends empty. Returns false,
     * leaving both trains as they were, if no pairing couples.
     */
    private boolean coupleTrains(T train0, T train1) {
        RailCar first0 = train0.getFirst();
        RailCar last0 = train0.getLast();
        RailCar first1 = train1.getFirst();
        RailCar last1 = train1.getLast();
        // Example for this branch with train1 = [A, B, C], where A meets first0: removeFirstCar
        // yields A, B, C and each goes to the front, giving [C, B, A, first0 …], with A next to
        // first0 as it physically is.
        if (first0.tryCouple(first1)) {
            boolean fromLeftOfFirstCarOfFirstTrain = true;
            // In a one-car train the first car is also the last, so being at the "first" end does
            // not say which side the new cars are on; isCoupledInFrontOfOnlyCar decides. If it
            // returns false, the cars go to the back: [first0, A, B, C].
            if (first0 == last0) {
                fromLeftOfFirstCarOfFirstTrain = isCoupledInFrontOfOnlyCar(train0);
            }
            // Looping until train1 is empty moves every car, whatever its length.
            while (!train1.isEmpty()) {
                RailCar railCar = train1.removeFirstCar();
                if (fromLeftOfFirstCarOfFirstTrain) {
                    train0.addFirstCar(railCar);
                }
                else {
                    train0.addLastCar(railCar);
                }
            }
            return true;
        }
        // Here train1 = [A, B, C] meets first0 with C, so cars are taken from the back, C, B, A,
        // and each is put at the front, giving [A, B, C, first0 …]. In the one-car case, when
        // placed at the back instead, the result is [first0, C, B, A].
        if (first0.tryCouple(last1)) {
            boolean fromLeftOfFirstCarOfFirstTrain = true;
            if (first0 == last0) {
                fromLeftOfFirstCarOfFirstTrain = isCoupledInFrontOfOnlyCar(train0);
            }
            // removeLastCar is used here because the coupling is at train1's last car, which must
            // sit next to first0.
            while (!train1.isEmpty()) {
                RailCar railCar = train1.removeLastCar();
                if (fromLeftOfFirstCarOfFirstTrain) {
                    train0.addFirstCar(railCar);
                }
                else {
                    train0.addLastCar(railCar);
                }
            }
            return true;
        }
        // last0 meets train1's first car, so taking cars from the front and appending them keeps
        // the order: [… last0, A, B, C].
        if (last0.tryCouple(first1)) {
            while (!train1.isEmpty()) {
                train0.addLastCar(train1.removeFirstCar());
            }
            return true;
        }
        // last0 meets train1's last car, so cars are taken from the back and appended: [… last0,
        // C, B, A].
        if (last0.tryCouple(last1)) {
            while (!train1.isEmpty()) {
                train0.addLastCar(train1.removeLastCar());
            }
            return true;
        }
        // None of the four end pairings couples, so neither train has changed.
        return false;
    }
    
    /**
     * The train at the given position at (1)
     */
    public T get1(final int index) {
        // Index 0 is the train that has waited longest at (1); an index outside 0 to size1()-1
        // makes LinkedList.get throw IndexOutOfBoundsException.
        return waiting1.get(index);
    }
    
    /**
     * The train at the given position at (2)
     */
    public T get2(final int index) {
        // Index 0 is the oldest waiting train at (2); an out-of-range index throws
        // IndexOutOfBoundsException.
        return waiting2.get(index);
    }
    
    /**
     * Number of waiting trains at (1)
     */
    public int size1() {
        // Counts only trains still waiting at (1); a train that couples on arrival is removed at
        // once and is never counted here.
        return waiting1.size();
    }
    
    /**
     * Number of trains at (2)
     */
    public int size2() {
        return waiting2.size();
    }

    
    /**
     * Decides, for a one-car train, whether cars just coupled to it belong at the train's front
     * (true) or back (false). It reads the car's coupling state after tryCouple has already
     * succeeded in coupleTrains.
     */
    private boolean isCoupledInFrontOfOnlyCar(final Train train) {
        // Only one-car trains have a first car that is also the last car, which is the only case
        // where this question arises.
        if (train.size() > 1) {
            error("INTERNAL ERROR: coupledInFrontOfOnlyCar() called for a train with more than 1 car");
        }
        RailCar railCar = train.getFirst();
        // True when the lone car faces the same way as the train, so the car's front is also the
        // train's front.
        boolean carInInstanceDirection = train.getOrientation(true) == railCar.getOrientation(true);
        // Whether a car is now attached on the car's own front side, given the coupling that has
        // just been made.
        boolean carIsCoupledInFront = railCar.getCoupledCar(true) != null;
        // Truth table: same direction and coupled at the car's front gives the train's front
        // (true); opposite direction and nothing at the car's front means the coupling is at the
        // car's rear, which is again the train's front (true); the two mixed cases mean the
        // train's back (false).
        if ((carInInstanceDirection && carIsCoupledInFront) || (!carInInstanceDirection && !carIsCoupledInFront)) {
            return true;
        }
        return false;
    }
    

    
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }
    
    @MireMexInternalCodegenAPI
    private static double[] polyXs() {
        return new double[] { 0.0, 8.0, 8.0, 0.0 };
    }
    
    @MireMexInternalCodegenAPI
    private static double[] polyYs() {
        return new double[] { 0.0, 0.0, 8.0, 8.0 };
    }
    
    @MireMexInternalCodegenAPI
    private static double[] polyCtrlXs() {
        return new double[] { 0.0, 0.0, 0.0, 0.0 };
    }
    
    @MireMexInternalCodegenAPI
    private static double[] polyXs1() {
        return new double[] { 0.0, 8.0, 8.0, 0.0 };
    }
    
    @MireMexInternalCodegenAPI
    private static double[] polyYs1() {
        return new double[] { 0.0, 0.0, 8.0, 8.0 };
    }
    
    @MireMexInternalCodegenAPI
    private static double[] polyCtrlYs1() {
        return new double[] { 0.0, 0.0, 0.0, 0.0 };
    }
    
    /**
     * A click on the click-sensitive area is consumed here and goes no further; any other shape is
     * handed to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(final int shapeId, final int aspect, final double relativeClickX, final double relativeClickY) {
        switch (shapeId) {
            case clickSensitiveAreaId: {
                return true;
            }
            default: {
                return super.onShapeClick(shapeId, aspect, relativeClickX, relativeClickY);
            }
        }
    }
    
    /**
     * Ids -1 and 0 are the two shape groups: -1 holds every shape and 0 holds none.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(final int shapeId) {
        switch (shapeId) {
            case -1: {
                return allShapes;
            }
            case 0: {
                return noShapes;
            }
            default: {
                return super.getShapeGroupContent(shapeId);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(final int shapeId) {
        switch (shapeId) {
            case 2: {
                return "textOutCount";
            }
            case 3: {
                return "textInCount2";
            }
            case 4: {
                return "line2";
            }
            case 5: {
                return "line3";
            }
            case 6: {
                return "line4";
            }
            case 7: {
                return "textInCount1";
            }
            case 8: {
                return "clickSensitiveArea";
            }
            case 9: {
                return "cannotExitIndicator";
            }
            case 10: {
                return "line5";
            }
            case 11: {
                return "line7";
            }
            case 12: {
                return "line8";
            }
            case 13: {
                return "line10";
            }
            case 14: {
                return "oval2";
            }
            case 15: {
                return "oval1";
            }
            case 17: {
                return "line9";
            }
            case 20: {
                return "line12";
            }
            case 21: {
                return "textSize2";
            }
            case 22: {
                return "textSize3";
            }
            default: {
                return super.getNameOfShape(shapeId);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(final int shapeId) {
        switch (shapeId) {
            case -1: {
                return SHAPE_GROUP;
            }
            case 0: {
                return SHAPE_GROUP;
            }
            case 2: {
                return SHAPE_TEXT;
            }
            case 3: {
                return SHAPE_TEXT;
            }
            case 4: {
                return SHAPE_LINE;
            }
            case 5: {
                return SHAPE_LINE;
            }
            case 6: {
                return SHAPE_LINE;
            }
            case 7: {
                return SHAPE_TEXT;
            }
            case 8: {
                return SHAPE_ROUNDED_RECTANGLE;
            }
            case 9: {
                return SHAPE_OVAL;
            }
            case 10: {
                return SHAPE_LINE;
            }
            case 11: {
                return SHAPE_LINE;
            }
            case 12: {
                return SHAPE_LINE;
            }
            case 13: {
                return SHAPE_LINE;
            }
            case 14: {
                return SHAPE_OVAL;
            }
            case 15: {
                return SHAPE_OVAL;
            }
            case 17: {
                return SHAPE_LINE;
            }
            case 20: {
                return SHAPE_LINE;
            }
            case 21: {
                return SHAPE_TEXT;
            }
            case 22: {
                return SHAPE_TEXT;
            }
            default: {
                return super.getShapeType(shapeId);
            }
        }
    }
    
    /**
     * The red cannot-exit circle is shown only while out reports a time violation; it is rechecked
     * each time the shape's visibility is queried.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(final int shapeId) {
        switch (shapeId) {
            case cannotExitIndicatorId: {
                return out.timeViolation();
            }
            default: {
                return super.isShapeVisible(shapeId);
            }
        }
    }
    
    /**
     * Positions are fixed coordinates in the block's icon; the ovals and short lines near x 61 to
     * 84 sit next to the ports drawn at (50,50), (50,70) and (90,50).
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(final int shapeId, final int index) {
        switch (shapeId) {
            case textOutCountId: {
                return 86.0;
            }
            case textInCount2Id: {
                return 53.0;
            }
            case line2Id: {
                return 70.0;
            }
            case line3Id: {
                return 66.0;
            }
            case line4Id: {
                return 77.0;
            }
            case textInCount1Id: {
                return 53.0;
            }
            case clickSensitiveAreaId: {
                return 55.0;
            }
            case cannotExitIndicatorId: {
                return 90.0;
            }
            case line5Id: {
                return 77.0;
            }
            case line7Id: {
                return 78.0;
            }
            case line8Id: {
                return 81.0;
            }
            case line10Id: {
                return 84.0;
            }
            case oval2Id: {
                return 70.0;
            }
            case oval1Id: {
                return 70.0;
            }
            case line9Id: {
                return 61.0;
            }
            case line12Id: {
                return 61.0;
            }
            case textSize2Id: {
                return 59.0;
            }
            case textSize3Id: {
                return 59.0;
            }
            default: {
                return super.getShapeX(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(final int shapeId, final int index) {
        switch (shapeId) {
            case textOutCountId: {
                return 56.0;
            }
            case textInCount2Id: {
                return 76.0;
            }
            case line2Id: {
                return 56.0;
            }
            case line3Id: {
                return 60.0;
            }
            case line4Id: {
                return 48.0;
            }
            case textInCount1Id: {
                return 36.0;
            }
            case clickSensitiveAreaId: {
                return 35.0;
            }
            case cannotExitIndicatorId: {
                return 50.0;
            }
            case line5Id: {
                return 52.0;
            }
            case line7Id: {
                return 47.0;
            }
            case line8Id: {
                return 47.0;
            }
            case line10Id: {
                return 47.0;
            }
            case oval2Id: {
                return 70.0;
            }
            case oval1Id: {
                return 50.0;
            }
            case line9Id: {
                return 66.0;
            }
            case line12Id: {
                return 46.0;
            }
            case textSize2Id: {
                return 76.0;
            }
            case textSize3Id: {
                return 36.0;
            }
            default: {
                return super.getShapeY(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(final int shapeId, final int index) {
        switch (shapeId) {
            case line2Id: {
                return UtilitiesColor.maroon;
            }
            case line3Id: {
                return UtilitiesColor.maroon;
            }
            case line4Id: {
                return UtilitiesColor.maroon;
            }
            case clickSensitiveAreaId: {
                return null;
            }
            case cannotExitIndicatorId: {
                return UtilitiesColor.red;
            }
            case line5Id: {
                return UtilitiesColor.maroon;
            }
            case line7Id: {
                return UtilitiesColor.maroon;
            }
            case line8Id: {
                return UtilitiesColor.maroon;
            }
            case line10Id: {
                return UtilitiesColor.maroon;
            }
            case oval2Id: {
                return UtilitiesColor.maroon;
            }
            case oval1Id: {
                return UtilitiesColor.maroon;
            }
            case line9Id: {
                return UtilitiesColor.maroon;
            }
            case line12Id: {
                return UtilitiesColor.maroon;
            }
            default: {
                return super.getShapeLineColor(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(final int shapeId, final int index) {
        switch (shapeId) {
            case textOutCountId: {
                return UtilitiesColor.royalBlue;
            }
            case textInCount2Id: {
                return UtilitiesColor.royalBlue;
            }
            case textInCount1Id: {
                return UtilitiesColor.royalBlue;
            }
            case oval2Id: {
                return UtilitiesColor.white;
            }
            case oval1Id: {
                return UtilitiesColor.white;
            }
            case textSize2Id: {
                return UtilitiesColor.green;
            }
            case textSize3Id: {
                return UtilitiesColor.green;
            }
            default: {
                return super.getShapeFillColor(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(final int shapeId, final int index) {
        switch (shapeId) {
            case line2Id: {
                return LINE_STYLE_SOLID;
            }
            case line3Id: {
                return LINE_STYLE_SOLID;
            }
            case line4Id: {
                return LINE_STYLE_SOLID;
            }
            case clickSensitiveAreaId: {
                return LINE_STYLE_SOLID;
            }
            case cannotExitIndicatorId: {
                return LINE_STYLE_SOLID;
            }
            case line5Id: {
                return LINE_STYLE_SOLID;
            }
            case line7Id: {
                return LINE_STYLE_SOLID;
            }
            case line8Id: {
                return LINE_STYLE_SOLID;
            }
            case line10Id: {
                return LINE_STYLE_SOLID;
            }
            case oval2Id: {
                return LINE_STYLE_SOLID;
            }
            case oval1Id: {
                return LINE_STYLE_SOLID;
            }
            case line9Id: {
                return LINE_STYLE_SOLID;
            }
            case line12Id: {
                return LINE_STYLE_SOLID;
            }
            default: {
                return super.getShapeLineStyle(shapeId, index);
            }
        }
    }
    
    /**
     * Only line2, line3 and the cannot-exit indicator get explicit widths; every other shape falls
     * back to the superclass width.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(final int shapeId, final int index) {
        switch (shapeId) {
            case line2Id: {
                return 2.0;
            }
            case line3Id: {
                return 2.0;
            }
            case cannotExitIndicatorId: {
                return 3.0;
            }
            default: {
                return super.getShapeLineWidth(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(final int shapeId, final int index) {
        switch (shapeId) {
            case line2Id: {
                return 0.0;
            }
            case line3Id: {
                return 8.0;
            }
            case line4Id: {
                return 8.0;
            }
            case line5Id: {
                return 8.0;
            }
            case line7Id: {
                return 0.0;
            }
            case line8Id: {
                return 0.0;
            }
            case line10Id: {
                return 0.0;
            }
            case line9Id: {
                return 0.0;
            }
            case line12Id: {
                return 0.0;
            }
            default: {
                return super.getShapeLineDx(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(final int shapeId, final int index) {
        switch (shapeId) {
            case line2Id: {
                return 8.0;
            }
            case line3Id: {
                return 0.0;
            }
            case line4Id: {
                return 0.0;
            }
            case line5Id: {
                return 0.0;
            }
            case line7Id: {
                return 6.0;
            }
            case line8Id: {
                return 6.0;
            }
            case line10Id: {
                return 6.0;
            }
            case line9Id: {
                return 8.0;
            }
            case line12Id: {
                return 8.0;
            }
            default: {
                return super.getShapeLineDy(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(final int shapeId, final int index) {
        switch (shapeId) {
            case clickSensitiveAreaId: {
                return 30.0;
            }
            case cannotExitIndicatorId: {
                return 20.0;
            }
            case oval2Id: {
                return 6.0;
            }
            case oval1Id: {
                return 6.0;
            }
            default: {
                return super.getShapeWidth(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(final int shapeId, final int index) {
        switch (shapeId) {
            case clickSensitiveAreaId: {
                return 30.0;
            }
            case cannotExitIndicatorId: {
                return 20.0;
            }
            case oval2Id: {
                return 6.0;
            }
            case oval1Id: {
                return 6.0;
            }
            default: {
                return super.getShapeHeight(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(final int shapeId, final int index) {
        switch (shapeId) {
            case clickSensitiveAreaId: {
                return 5.0;
            }
            case cannotExitIndicatorId: {
                return 10.0;
            }
            case oval2Id: {
                return 3.0;
            }
            case oval1Id: {
                return 3.0;
            }
            default: {
                return super.getShapeRadiusX(shapeId, index);
            }
        }
    }
    
    /**
     * The radius controls the corner rounding of the click area (5) and, for the circles, keeps
     * them round.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(final int shapeId, final int index) {
        switch (shapeId) {
            case clickSensitiveAreaId: {
                return 5.0;
            }
            // Reusing the X radius keeps the indicator a circle: it is 20 by 20 with radius 10 on
            // both axes, and likewise the ovals are 6 by 6 with radius 3.
            case cannotExitIndicatorId: {
                return getShapeRadiusX(shapeId, index);
            }
            case oval2Id: {
                return getShapeRadiusX(shapeId, index);
            }
            case oval1Id: {
                return getShapeRadiusX(shapeId, index);
            }
            default: {
                return super.getShapeRadiusY(shapeId, index);
            }
        }
    }
    
    /**
     * Counter texts are recomputed on each query: the entry counts of in1 and in2, the exit count
     * of out, and the two queue sizes.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(final int shapeId, final int index) {
        switch (shapeId) {
            case textOutCountId: {
                return format(out.count());
            }
            case textInCount2Id: {
                return format(in2.count());
            }
            case textInCount1Id: {
                return format(in1.count());
            }
            // The text placed at y 76, next to in2 at y 70, shows the size of waiting2.
            case textSize2Id: {
                return format(waiting2.size());
            }
            // The text placed at y 36, above in1 at y 50, shows the size of waiting1.
            case textSize3Id: {
                return format(waiting1.size());
            }
            default: {
                return super.getShapeText(shapeId, index);
            }
        }
    }
    
    /**
     * All five fonts are the same 8-point SansSerif object set up by the static initializers.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(final int shapeId, final int index) {
        switch (shapeId) {
            case textOutCountId: {
                return baseFont;
            }
            case textInCount2Id: {
                return in2CountFont;
            }
            case textInCount1Id: {
                return in1CountFont;
            }
            case textSize2Id: {
                return waiting2Font;
            }
            case textSize3Id: {
                return waiting1Font;
            }
            default: {
                return super.getShapeFont(shapeId, index);
            }
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(final int shapeId, final int index) {
        switch (shapeId) {
            case textOutCountId: {
                return ALIGNMENT_LEFT;
            }
            case textInCount2Id: {
                return ALIGNMENT_RIGHT;
            }
            case textInCount1Id: {
                return ALIGNMENT_RIGHT;
            }
            case textSize2Id: {
                return ALIGNMENT_LEFT;
            }
            case textSize3Id: {
                return ALIGNMENT_LEFT;
            }
            default: {
                return super.getShapeTextAlignment(shapeId, index);
            }
        }
    }
    
    /**
     * Gold while at least one train waits at (2), white when the queue is empty; called on each
     * dynamic update of the lower rectangle.
     */
    @MireMexInternalCodegenAPI
    private void refreshFillForWaiting2(final ShapeRectangle rectangle) {
        rectangle.setFillColor(waiting2.isEmpty() ? UtilitiesColor.white : UtilitiesColor.gold);
    }
    
    /**
     * Same gold-or-white rule for the (1) queue and the upper rectangle.
     */
    @MireMexInternalCodegenAPI
    final void refreshFillForWaiting1(final ShapeRectangle rectangle) {
        rectangle.setFillColor(waiting1.isEmpty() ? UtilitiesColor.white : UtilitiesColor.gold);
    }
    
    /**
     * The superclass is always drawn with the dynamic-update flag true, while the ports receive
     * the caller's flag so that they can skip drawing during a multi-select dynamic update.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(final Panel panel, final Graphics2D g, final boolean destinationMultiSelect, final boolean destinationInDynamicUpdate) {
        super.drawModelElements(panel, g, destinationMultiSelect, true);
        drawPorts(panel, g, destinationMultiSelect, destinationInDynamicUpdate);
        drawParameters(panel, g, destinationMultiSelect);
        drawFunctions(panel, g, destinationMultiSelect);
    }
    
    @MireMexInternalCodegenAPI
    private void drawPorts(final Panel panel, final Graphics2D g, final boolean destinationMultiSelect, final boolean destinationInDynamicUpdate) {
        // Ports are drawn in every case except when both multi-select and dynamic update are set.
        if (destinationInDynamicUpdate && destinationMultiSelect) {
            return;
        }
        // These port positions must match the ones tested in hitPort, or clicks would not find the
        // drawn ports.
        drawPort(panel, g, 50, 70, -30, 10, null, in2);
        drawPort(panel, g, 90, 50, 0, -10, null, out);
        drawPort(panel, g, 50, 50, -30, -10, null, in1);
    }
    
    /**
     * Shows the three hook methods as block parameters, but only when the destination is not a
     * multi-select.
     */
    @MireMexInternalCodegenAPI
    private void drawParameters(final Panel panel, final Graphics2D g, final boolean destinationMultiSelect) {
        if (!destinationMultiSelect) {
            drawParameter(panel, g, 350, 50, 10, 0, "onEnter1", null, 4096);
        }
        if (!destinationMultiSelect) {
            drawParameter(panel, g, 350, 100, 10, 0, "onEnter2", null, 4096);
        }
        if (!destinationMultiSelect) {
            drawParameter(panel, g, 350, 150, 10, 0, "onExit", null, 4096);
        }
    }
    
    /**
     * Shows the four query functions (get1, get2, size1, size2), again only when the destination
     * is not a multi-select.
     */
    @MireMexInternalCodegenAPI
    private void drawFunctions(final Panel panel, final Graphics2D g, final boolean destinationMultiSelect) {
        if (!destinationMultiSelect) {
            drawFunction(panel, g, 500, 150, 10, 0, "get1");
        }
        if (!destinationMultiSelect) {
            drawFunction(panel, g, 500, 200, 10, 0, "get2");
        }
        if (!destinationMultiSelect) {
            drawFunction(panel, g, 500, 50, 10, 0, "size1");
        }
        if (!destinationMultiSelect) {
            drawFunction(panel, g, 500, 100, 10, 0, "size2");
        }
    }
    
    /**
     * Creates the two waiting-queue indicators, each a small rectangle with an 8 by 8 square
     * polyline next to it; the constructors call this before the ports exist.
     */
    @MireMexInternalCodegenAPI
    private void createShapes() {
        // The lower rectangle at y 66 follows waiting2: its fill is refreshed before the
        // superclass update runs, so the new colour is used in that same update.
        rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 61.0, 66.0, 0, 0, null, UtilitiesColor.gold, 5.0, 8.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public final void updateDynamicProperties(final boolean selected) {
                refreshFillForWaiting2(this);
                super.updateDynamicProperties(selected);
            }
        };
        polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 58.0, 66.0, 0, UtilitiesColor.maroon, null, 4, polyXs(), polyYs(), polyCtrlXs(), false, 10.0, 1.0, LINE_STYLE_SOLID);
        // The upper rectangle at y 46 follows waiting1, by the same refresh-then-super order.
        rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 61.0, 46.0, 0, 0, null, UtilitiesColor.gold, 5.0, 8.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public final void updateDynamicProperties(final boolean selected) {
                refreshFillForWaiting1(this);
                super.updateDynamicProperties(selected);
            }
        };
        // The square polyline at y 46 pairs with rectangle1; both polylines use the same square
        // corner points, (0,0), (8,0), (8,8) and (0,8).
        polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 58.0, 46.0, 0, UtilitiesColor.maroon, null, 4, polyXs1(), polyYs1(), polyCtrlYs1(), false, 10.0, 1.0, LINE_STYLE_SOLID);
    }
    
    /**
     * A hit on a port is handled here and stops the click; otherwise the superclass gets it,
     * always with the dynamic-update flag set to true.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(final Panel panel, final double x, final double y, final int clickCount, final boolean destinationMultiSelect, final boolean destinationInDynamicUpdate) {
        if (hitPort(panel, x, y, destinationMultiSelect, destinationInDynamicUpdate)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, clickCount, destinationMultiSelect, true);
    }
    
    /**
     * Tests the three port positions in the order in2, out, in1; the first one containing the
     * point opens an inspect window for that port and ends the search.
     */
    @MireMexInternalCodegenAPI
    private boolean hitPort(final Panel panel, final double x, final double y, final boolean destinationMultiSelect, final boolean destinationInDynamicUpdate) {
        // Mirrors the guard in drawPorts: ports that were not drawn cannot be hit.
        if (destinationInDynamicUpdate && destinationMultiSelect) {
            return false;
        }
        if (modelElementContains(x, y, 50.0, 70.0)) {
            panel.addInspect(50.0, 70.0, this, "in2");
            return true;
        }
        if (modelElementContains(x, y, 90.0, 50.0)) {
            panel.addInspect(90.0, 50.0, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 50.0, 50.0)) {
            panel.addInspect(50.0, 50.0, this, "in1");
            return true;
        }
        return false;
    }
    
    /**
     * Ports are matched by identity, so only this block's own three port objects get these names.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(final Port<?, ?> port) {
        if (port == in2) {
            return "in2";
        }
        if (port == out) {
            return "out";
        }
        if (port == in1) {
            return "in1";
        }
        return super.getNameOf(port);
    }
    
    @MireMexInternalCodegenAPI
    private static void initShapeDefaults() {
    }
    
    /**
     * Only the four shapes kept in fields are persistent; the other shape ids are described
     * entirely by the switch methods.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(final int id) {
        switch (id) {
            case 0: {
                return null;
            }
            case rectangleId: {
                return rectangle;
            }
            case polylineId: {
                return polyline;
            }
            case rectangle1Id: {
                return rectangle1;
            }
            case polyline1Id: {
                return polyline1;
            }
            default: {
                return super.getPersistentShape(id);
            }
        }
    }
    
    /**
     * Maps one of the four stored shapes back to its name by checking each in turn; a null shape,
     * or any exception thrown while checking, gives null.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(final Object shape) {
        if (shape == null) {
            return null;
        }
        try {
            String nameOfShape_xjal;
            if ((nameOfShape_xjal = checkNameOfShape_xjal(shape, rectangle, "rectangle")) != null) {
                return nameOfShape_xjal;
            }
            if ((nameOfShape_xjal = checkNameOfShape_xjal(shape, polyline, "polyline")) != null) {
                return nameOfShape_xjal;
            }
            if ((nameOfShape_xjal = checkNameOfShape_xjal(shape, rectangle1, "rectangle1")) != null) {
                return nameOfShape_xjal;
            }
            if ((nameOfShape_xjal = checkNameOfShape_xjal(shape, polyline1, "polyline1")) != null) {
                return nameOfShape_xjal;
            }
        }
        catch (Exception e) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }
    

    
    /**
     * Builds the shapes and then the three ports; the ports exist once construction finishes, so
     * methods that read in1, in2 or out can use them afterwards.
     */
    public TrainCouple(final Engine engine, final Agent owner, final AgentList<? extends TrainCouple> ownerPopulation) {
        super(engine, owner, ownerPopulation);
        createShapes();
        in2 = new InPort(this);
        out = new OutPortPush(this);
        in1 = new InPort(this);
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
    }
    
    @MireMexInternalCodegenAPI
    private void initPlainState() {
    }
    
    @MireMexInternalCodegenAPI
    private static void initStaticState() {
    }
    
    @MireMexInternalCodegenAPI
    private static void initStaticDefaults() {
    }
    
    /**
     * Does the same setup as the engine constructor, without passing an engine, owner or
     * population to the superclass.
     */
    public TrainCouple() {
        createShapes();
        in2 = new InPort(this);
        out = new OutPortPush(this);
        in1 = new InPort(this);
    }
    
    /**
     * After the superclass creation step, applies the initial conditions recorded for this class.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        setupInitialConditions_xjal(TrainCouple.class);
    }
    
    /**
     * Sets the movement speed only for an extension that is both a spatial-metrics extension and a
     * space-typed one; any other extension is left unchanged.
     */
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(final AgentExtension extension) {
        if (extension instanceof ExtAgentWithSpatialMetrics && (Object) extension instanceof ExtWithSpaceType) {
            // Converts a pixel rate into metres per second: with a scale of 5 pixels per metre, 10
            // / 5 / 60 gives about 0.0333 m/s.
            final double speed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
            ((ExtAgentWithSpatialMetrics)extension).setSpeed(speed, MPS);
        }
    }
    
    /**
     * The monitors start only after the superclass start, so neither one can fire before the block
     * itself has started.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // in1 is armed before in2, but each monitor then fires on its own port's readiness.
        in1Monitor.start();
        in2Monitor.start();
    }
    
    /**
     * Registers all three ports at startup; onDestroy unregisters the same three.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        in1.register();
        in2.register();
        out.register();
    }
    
    @Override
    public AgentList<? extends TrainCouple> getPopulation() {
        return super.getPopulation();
    }
    
    @Override
    public List<? extends TrainCouple> agentsInRange(final double range) {
        return super.agentsInRange(range);
    }
    
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }
    
    /**
     * The two internal monitors are left out of database logging; every other event originator
     * follows the superclass rule.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(final EventOriginator originator) {
        if (originator == in1Monitor) {
            return false;
        }
        if (originator == in2Monitor) {
            return false;
        }
        return super.isLoggingToDB(originator);
    }
    
    /**
     * Passes the change notice on to both monitors so that they re-evaluate their port's
     * readiness.
     */
    @Override
    public void onChange() {
        super.onChange();
        in1Monitor.onChange();
        in2Monitor.onChange();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The monitors are shut down first, so no monitor action runs while the ports are being
        // torn down.
        in1Monitor.onDestroy();
        in2Monitor.onDestroy();
        in2.onDestroy();
        out.onDestroy();
        in1.onDestroy();
        // Unregistering happens after each port's onDestroy and before the superclass teardown.
        in1.unregister();
        in2.unregister();
        out.unregister();
        super.onDestroy();
    }
    
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 3035568130889410654L;
}
