/*
 * Static helpers for the material-handling markup elements: conveyors with their nodes, spurs and
 * stations, overhead cranes with their bridges, and rack storage. Lengths held as unit values are
 * turned into canvas pixels through ScaleUtilities, so most results are pixels, while
 * setupBridgeParameters works in meters. Conveyor helpers build sorted ConveyorEnd lists from a
 * node's connections and use their angles and the connected widths to find how far from a node a
 * conveyor attaches. Crane helpers check and clamp bridge parking positions against their
 * neighbours in the crane's bridge list, treating that list as ordered along the runway. The
 * OM-typed overloads at the end cast and delegate.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.MaterialGeometry;
import com.miremex.ui.SegmentOffsetPoints;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class MaterialUtilities {

    /**
     * No instances are made; every member is static.
     */
    private MaterialUtilities() {
        // Intentionally left blank
    }

    public static double getWidthInPixels(OMConveyor conveyor) {
        return ScaleUtilities.toPixels(conveyor, conveyor.getWidth());
    }

    /**
     * Same as the three-argument form with update set to true.
     */
    public static List<ConveyorEnd> createConveyorEnds(AbstractConveyorNode cn, List<ConveyorEnd> ends) {
        return createConveyorEnds(cn, ends, true);
    }

    /**
     * Appends to the given list without clearing it, or to a new list when null is passed, and
     * returns that list. Non-conveyor connections are skipped. The boolean handed to ConveyorEnd
     * is false for incoming and true for outgoing conveyors, the same flag getConnectionOffset
     * computes as whether the conveyor's start lies at the node. With update the list goes through
     * SegmentEnd.updateSegmentEnds; otherwise it is only sorted by ConveyorEnd's natural order.
     */
    public static List<ConveyorEnd> createConveyorEnds(AbstractConveyorNode cn, List<ConveyorEnd> ends, boolean update) {
        if (ends == null) {
            ends = new ArrayList<>();
        }
        for (Object obj : cn.getIncomingConnections()) {
            if (obj instanceof Conveyor) {
                Conveyor con = (Conveyor) obj;
                ends.add(new ConveyorEnd(con, cn, false));
            }
        }

        for (Object obj : cn.getOutgoingConnections()) {
            if (!(obj instanceof Conveyor)) {
                continue;
            }

            Conveyor con = (Conveyor) obj;
            ends.add(new ConveyorEnd(con, cn,true));
        }
        if (update) {
            SegmentEnd.updateSegmentEnds(ends);
        } else {
            Collections.sort(ends);
        }
        return ends;
    }


    /**
     * The length value comes from defaultStation while simpleStation is the context passed along;
     * the one-argument overload uses the same station for both, and 40. is passed on with them.
     */
    public static double getStationLength(ConveyorSimpleStation simpleStation, ConveyorSimpleStation defaultStation) {
        return UnitUtilities.getDoubleValue(simpleStation, defaultStation.getLength(), 40.);
    }

    public static double getStationLength(ConveyorSimpleStation simpleStation) {
        return getStationLength(simpleStation, simpleStation);
    }

    /**
     * A station spans its length back from its offset along the conveyor.
     *
     * @return the offset where the station begins
     */
    public static double getStationStartOffset(OMConveyorSimpleStation station) {
        // For example, an offset of 100 with a station length of 40 gives a start offset of 60.
        return station.getOffset() - getStationLength((ConveyorSimpleStation) station);
    }


    /**
     * Returns how far from the node's location the conveyor attaches. Point nodes give 0, transfer
     * tables use the conveyors crossing at right angles, and every other node (and a transfer
     * table whose ends hold no entry for this conveyor) uses half the widest width, scaled for
     * turntables and controlled nodes.
     */
    public static double getConnectionOffset(Conveyor conveyor, AbstractConveyorNode toNode) {

        if (toNode instanceof ConveyorPointNode) {
            return 0.;
        }

        if (toNode instanceof TransferTable) {
            TransferTable table = (TransferTable)toNode;
            // Ends are only sorted here, not passed to SegmentEnd.updateSegmentEnds, so the
            // table's stored ends are left as they are.
            List<ConveyorEnd> allConveyorEnds = createConveyorEnds(table, null, false);

            if (!table.getConnections().contains(conveyor)) {
                // conveyor is not connected to the table yet:
                // find which of its ends is closer to the table to get its angle
                PrecisionPoint p0 = MaterialGeometry.location(conveyor), p1 = MaterialGeometry.location(toNode);
                PrecisionPoint st = new PrecisionPoint(), end = new PrecisionPoint();
                PointList pl = EclipseGeometry.fromPointList(conveyor.getPointList());
                pl.getPoint(st, 0);
                pl.getPoint(end, pl.size() - 3);
                // The conveyor's points are relative to its own location, so both ends are moved
                // by it before being compared with the table location.
                st.translate(p0);
                end.translate(p0);

                // The start counts as the connected end when the first point is nearer the table,
                // e.g. distances 10 against 200 give true; the new end is then sorted in so the
                // list looks as if the conveyor were already connected.
                boolean isStart = st.getDistance(p1) < end.getDistance(p1);
                allConveyorEnds.add(new ConveyorEnd(conveyor, table, isStart));
                Collections.sort(allConveyorEnds);
            }

            Optional<ConveyorEnd> ce = allConveyorEnds.stream().filter(e -> e.getElement() == conveyor).findFirst();
            if (ce.isPresent()) {

                double w = 0.;
                double a = ce.get().getAngle();

                for (ConveyorEnd end : allConveyorEnds) {
                    double ab = Math.abs(a - end.getAngle());
                    // Java's % keeps the sign, so only differences near 90 or 270 pass. With a =
                    // 0: an end at 90 gives (90 - 90) % 360 = 0 and passes; an end at 270 passes
                    // through (270 + 90) % 360 = 0; the conveyor's own end gives -90 and 90, so it
                    // never passes.
                    if (MaterialGeometry.isNearZero(((ab - 90) % 360), 0.5) || MaterialGeometry.isNearZero((ab + 90) % 360, 0.5)) {
                        w = Math.max(w, getWidthInPixels(end.getElement()));
                    }
                }

                // With no conveyor at right angles, half this conveyor's own width is used.
                if (w == 0.0) {
                    w = getWidthInPixels(conveyor);
                }

                return w / 2.;
            }
        }

        // E.g. widest connected conveyor 20 and this conveyor 10 give 10; a turntable doubles that
        // to 20, and a controlled node then multiplies it by its radius.
        double result = Math.max(getMaxConveyorWidth(toNode), getWidthInPixels(conveyor)) / 2.;

        if (toNode instanceof Turntable) {
            result *= 2.;
        }

        if (toNode instanceof AbstractControlledConveyorNode) {
            result *= ((AbstractControlledConveyorNode)toNode).getRadius();
        }
        return result;
    }

    /**
     * @return the smallest diameter a conveyor node is drawn or resized to: the width of the widest
     *         conveyor connected to it
     */
    public static double getMinDiameter(OMAbstractConveyorNode node) {
        return getMaxConveyorWidth((AbstractConveyorNode) node);
    }

    public static double getMaxConveyorWidth(AbstractConveyorNode node) {
        // Assumes every connection is a Conveyor; a node with no connections gets 5.
        return node.getConnections().stream().map(c -> getWidthInPixels((Conveyor) c)).max(Double::compareTo).orElse(5.);
    }

    /**
     * Recalculates overhead crane bridge parameters.
     * This method ensures that:
     * 1. the bridge is parked right after the previous bridge (its width plus the safety gap), or at 0 for the first bridge
     * 2. the trolley location lies between 0 and the crane width
     * @param bridge       bridge to process
     * @param indexInCrane index of the bridge in crane
     * @param crane        parent crane
     */
    public static void setupBridgeParameters(OverheadCraneBridge bridge, int indexInCrane, OverheadCrane crane) {
        IUnitValue bridgeGap = crane.getBridgeSafetyGap();
        IUnitValue bridgeWidth = crane.getBridgeWidth();

        // in meters for easier calculation
        double safetyLength = ((LengthUnits)bridgeGap.getUnit()).convertTo((double)bridgeGap.getValue(), LengthUnits.METER);
        double bridgeLength = ((LengthUnits)bridgeWidth.getUnit()).convertTo((double)bridgeWidth.getValue(), LengthUnits.METER);
        double fullLength = crane.getCraneWidth().getUnit().convertTo((double)crane.getCraneWidth().getValue(), LengthUnits.METER);
        double trolleyTarget = bridge.getTrolleyLocation().getUnit().convertTo((double)bridge.getTrolleyLocation().getValue(), LengthUnits.METER);

        double left = 0., right = fullLength;
        // The previous bridge's stored parking position is read, so to lay out a whole crane the
        // bridges must be processed in ascending index. E.g. previous bridge at 2 m, bridge width
        // 3 m, gap 1 m parks this one at 6 m.
        if (indexInCrane > 0) {
            OverheadCraneBridge lb = (OverheadCraneBridge)crane.getBridges().get(indexInCrane - 1);
            IUnitValue lbLoc = lb.getParkingPosition();
            double uv = ((LengthUnits)lbLoc.getUnit()).convertTo((double)lbLoc.getValue(), LengthUnits.METER);
            left = uv + bridgeLength + safetyLength;
        }

        // The trolley is kept within the crane width, e.g. a target of 12 m on a 10 m crane
        // becomes 10 m and -1 m becomes 0.
        double trLength = MaterialGeometry.clamp(trolleyTarget, 0., right);
        bridge.setParkingPosition(new UnitValue<>(left, LengthUnits.METER));
        bridge.setTrolleyLocation(new UnitValue<>(trLength, LengthUnits.METER));
    }

    public static double getCraneCabinWidth(Crane crane) {
        // The cabin width is a fixed default, scaled to pixels for the given crane.
        return ScaleUtilities.toPixels(crane, ModelDefaultValues.DEFAULT_CRANE_CABIN_WIDTH);
    }

    /**
     * This function is used (and valid) for calculating left and right spur connection points.
     */
    public static void getConnectionPoint(PrecisionPoint point, ConveyorSpur movingSpur, ConveyorSpur star, Conveyor targetConveyor) {

        // The star spur only supplies the parent conveyor; when its parent is not a Conveyor the
        // point is left unchanged.
        if (star.getParent() instanceof Conveyor) {

            /*
             * Take the parent conveyor point under the moving spur
             * and shift it sideways by half of both conveyor widths
             */
            Conveyor parent = (Conveyor)star.getParent();
            double w0 = getWidthInPixels(targetConveyor);
            double w1 = getWidthInPixels(parent);

            // The point is overwritten with the parent's point at the moving spur's offset, then
            // pushed along the parent's normal there.
            SegmentOffsetPoints.pointAt(parent, point, movingSpur.getOffset());
            // Positive on the right side, negative on the left; widths 20 and 30 give a shift of
            // 25 pixels, so the two conveyors' edges meet.
            MaterialGeometry.moveAlong(point, SegmentOffsetPoints.normalAt(parent, movingSpur.getOffset()),
                    (movingSpur.isOnRightSide() ? 1 : -1) * (w0 * 0.5 + w1 / 2.));
        }
    }

    public static void findConnectedConveors(Conveyor conveyor, Collection<Conveyor> result) {
        // Only spurs that are direct graphical children are searched, one level deep; whether a
        // conveyor reached through two spurs is added twice depends on the collection passed in.
        conveyor.getGraphicalChildren().forEach(element -> {
            if (element instanceof ConveyorSpur) {
                ConveyorSpur spur = (ConveyorSpur)element;
                spur.getConnections().forEach(con -> {
                    if (con instanceof Conveyor)
                        result.add((Conveyor)con);
                });
            }
        });
    }

    public static boolean isValidOverheadCrane(OMOverheadCrane crane, OMOverheadCrane context) {
        // All lengths are scaled with the context crane, which may differ from the crane whose
        // values are checked.
        double gap = ScaleUtilities.toPixels(context, crane.getBridgeSafetyGap());
        double width = ScaleUtilities.toPixels(context, crane.getBridgeWidth());
        double length = ScaleUtilities.toPixels(context, crane.getRunwayLength());

        // Distance from one bridge's parking position to the nearest allowed position of the next.
        double bridgeWithGap = gap + width;

        // The bridges are also indexed as a List below, so getBridges must return a List.
        Collection<OverheadCraneBridge> bridges = (Collection) crane.getBridges();
        int numberOfBridges = bridges.size();
        if (numberOfBridges > 0) {
            final double[] left = new double[numberOfBridges];
            final double[] right = new double[numberOfBridges];
            double[] results = new double[numberOfBridges];

            // Parking position of each bridge, in list order
            for (int index = 0; index < results.length; index++) {
                final OverheadCraneBridge bridge = (OverheadCraneBridge)((List)bridges).get(index);
                results[index] = ScaleUtilities.toPixels(context, bridge.getParkingPosition());
            }
            // Each bridge must lie between the previous position plus width and gap (0 for the
            // first) and the next position minus width and gap (the runway length for the last),
            // both clamped to the runway. With runway 100, width plus gap 10 and positions 0, 15,
            // 30 every bridge fits; moving the middle one to 8 fails against its lower bound 10. A
            // crane without bridges is valid.
            left[0] = 0;
            for (int index = 1; index < results.length; index++) {
                left[index] = results[index - 1] + bridgeWithGap;
            }

            right[results.length - 1] = length;
            for (int index = 0; index < results.length - 1; index++) {
                right[index] = results[index + 1] - bridgeWithGap;
            }

            for (int index = 0; index < results.length; index++) {
                left[index] = MaterialGeometry.clamp(left[index], 0, length);
                right[index] = MaterialGeometry.clamp(right[index], 0, length);
                if (results[index] >= left[index] && results[index] <= right[index]) {
                    continue;
                }

                // This set order is not valid
                return false;
            }
        }
        return true;
    }

    public static double getMinOverheadCraneWidth(OMOverheadCrane crane, OMOverheadCrane context) {
        double gap = ScaleUtilities.toPixels(context, crane.getBridgeSafetyGap());
        double width = ScaleUtilities.toPixels(context, crane.getBridgeWidth());
        // E.g. three bridges with gap 2 and width 8 need 2 * 10 = 20 pixels.
        return (crane.getNumberOfBridges() - 1) * (gap + width);
    }



    /**
     * Calculate valid bridge coordinate inside {@link OverheadCrane}.
     */
    public static double getValidBridgeLocation(OverheadCraneBridge bridge, double bridgeCanvasLocation) {
        if (bridge.getParent() instanceof OverheadCrane) {
            OverheadCrane crane = (OverheadCrane)bridge.getParent();
            // indexOf gives -1 for a bridge missing from the list, which the overload returns
            // unchanged; a bridge outside any OverheadCrane is not clamped either.
            return getValidBridgeLocation(crane, crane.getBridges(), crane.getBridges().indexOf(bridge), bridgeCanvasLocation);
        }
        return bridgeCanvasLocation;
    }

    /**
     * Calculate valid coordinate of the bridge at the index among the bridges of the crane (which
     * may hold one the crane does not hold yet).
     */
    public static double getValidBridgeLocation(OMOverheadCrane crane, List<? extends OMOverheadCraneBridge> bridges, int bridgeIndex, double bridgeCanvasLocation) {
        int bridgesSize = bridges.size();
        double bridgeWidth = ScaleUtilities.toPixels(crane, crane.getBridgeWidth());
        double runwayLength = ScaleUtilities.toPixels(crane, crane.getRunwayLength());
        double safetyGap = ScaleUtilities.toPixels(crane, crane.getBridgeSafetyGap());
        // Twice this value is one bridge width plus one safety gap, the minimum spacing between
        // neighbouring parking positions.
        double middleWidth = (bridgeWidth + safetyGap) / 2;

        // A bridge that is not in the list (index -1) gets the location back unchanged.
        if (bridgeIndex >= 0) { // Only for valid index passed

            double minCoordinate;
            double maxCoordinate;
            if (bridgeIndex == 0) {
                minCoordinate = 0;
            } else {
                OMOverheadCraneBridge previousBridge = bridges.get(bridgeIndex - 1);
                minCoordinate = ScaleUtilities.toPixels(previousBridge, previousBridge.getParkingPosition()) + 2 * middleWidth;
            }
            if (bridgeIndex == bridgesSize - 1) {
                maxCoordinate = runwayLength;
            } else {
                OMOverheadCraneBridge nextBridge = bridges.get(bridgeIndex + 1);
                maxCoordinate = ScaleUtilities.toPixels(nextBridge, nextBridge.getParkingPosition()) - 2 * middleWidth;
            }

            // The lower bound is applied first and the upper bound last, so when they cross the
            // upper bound wins, and the result is never below 0. E.g. width 8 and gap 2 with
            // neighbours at 30 and 60 allow 40 to 50, so an input of 55 becomes 50.
            bridgeCanvasLocation = Math.max(
                    Math.min(Math.max(bridgeCanvasLocation, minCoordinate), maxCoordinate)
                    , 0
            );
        }
        return bridgeCanvasLocation;
    }

    /*
     * RACK
     */

    public static double getOffsetForPath(OMRackStorage storage, int index) {
        // A path index without a stored position gets 0.5.
        return storage.getPathPositions().getOrDefault(index, 0.5);
    }

    public static int getNumberOfAisles(OMRackStorage rackStorage) {
        // Uses the storage's own unit count and single-unit-first flag.
        return getNumberOfAisles(rackStorage, rackStorage.getNumberOfUnits());
    }

    public static int getNumberOfAisles(OMRackStorage rackStorage, int numberOfUnits) {
        return getNumberOfAisles(rackStorage, numberOfUnits, rackStorage.isSingleUnitFirst());
    }

    /**
     * Integer division truncates. Examples: SINGLE_BAY with 4 units gives 3; BACK_TO_BACK with 6
     * gives 2.
     */
    public static int getNumberOfAisles(OMRackStorage rackStorage, int numberOfUnits, boolean isSingleUnitFirst) {
        int numberOfAisles = 0;
        // Any configuration type other than these two leaves 0 aisles.
        switch (rackStorage.getRackConfigurationType()) {
            case SINGLE_BAY:
                numberOfAisles = numberOfUnits - 1;
                break;
            case BACK_TO_BACK:
                numberOfAisles = numberOfUnits/2 - 1;
                break;
        }
        return numberOfAisles;
    }

    public static double getStorageWidth(OMRackStorage rackStorage, double aisleWidth, double unitsDepth) {
        // E.g. SINGLE_BAY with 4 units, aisle width 10 and depth 20 gives 3 * 10 + 4 * 20 = 110.
        return getNumberOfAisles(rackStorage)*aisleWidth + rackStorage.getNumberOfUnits() * unitsDepth;
    }

    public static double getStorageWidth(OMRackStorage rackStorage) {
        // With NUMBER_OF_UNITS the stored width is used as is; with RACK_DEPTH the width is built
        // from aisle width and slot depth with the same formula as the overload above.
        switch (rackStorage.getUnitsDefinitionType()) {
            case NUMBER_OF_UNITS:
                return ScaleUtilities.toPixels(rackStorage, rackStorage.getWidth());
            case RACK_DEPTH:
                return getNumberOfAisles(rackStorage)*ScaleUtilities.toPixels(rackStorage, rackStorage.getAisleWidth())
                        + rackStorage.getNumberOfUnits() * ScaleUtilities.toPixels(rackStorage, rackStorage.getSlotDepth());
            default:
                throw new RuntimeException("Internal error calculating aisle width");
        }
    }

    // Total rack width, aisles in pixels, slot depth
    public static double getAisleWidth(OMRackStorage rackStorage, double rackWidth, double slotDepth) {
        // NUMBER_OF_UNITS inverts the storage width formula, e.g. width 110, 4 units of depth 20
        // and 3 aisles give (110 - 80) / 3 = 10. The aisle count is an int promoted to double, so
        // zero aisles yields infinity or NaN instead of an exception. RACK_DEPTH ignores both
        // arguments and returns the stored aisle width.
        switch (rackStorage.getUnitsDefinitionType()) {
            case NUMBER_OF_UNITS:
                int numberOfAisles = getNumberOfAisles(rackStorage);
                // width left after all units, shared equally between the aisles
                return (rackWidth - rackStorage.getNumberOfUnits() * slotDepth)/numberOfAisles;
            case RACK_DEPTH:
                return ScaleUtilities.toPixels(rackStorage, rackStorage.getAisleWidth());
            default:
                throw new RuntimeException("Internal error calculating aisle width");
        }
    }

    public static double getAisleWidth(OMRackStorage rackStorage, double slotDepth) {
        // Supplies the storage's own width in pixels as the rack width.
        return getAisleWidth(rackStorage, ScaleUtilities.toPixels(rackStorage, rackStorage.getWidth()), slotDepth);
    }

    public static double getAisleWidth(OMRackStorage rackStorage) {
        // Supplies the storage's slot depth in pixels.
        return getAisleWidth(rackStorage, ScaleUtilities.toPixels(rackStorage, rackStorage.getSlotDepth()));
    }

    // members used by geditor: the editor holds conveyors, nodes and bridges by their OM types

    public static double getConnectionOffset(OMConveyor conveyor, AbstractConveyorNode toNode) {
        return getConnectionOffset((Conveyor) conveyor, toNode);
    }

    public static void getConnectionPoint(GPrecisionPoint point, ConveyorSpur movingSpur, ConveyorSpur star, OMConveyor targetConveyor) {
        // The result is computed on a draw2d point and then written back into the given point, so
        // the caller's point is updated in place.
        PrecisionPoint p = EclipseGeometry.fromPoint(point);
        getConnectionPoint(p, movingSpur, star, (Conveyor) targetConveyor);
        EclipseGeometry.setLocation(point, p);
    }

    public static List<ConveyorEnd> createConveyorEnds(OMAbstractConveyorNode cn, List<ConveyorEnd> ends) {
        return createConveyorEnds((AbstractConveyorNode) cn, ends);
    }

    public static double getValidBridgeLocation(OMOverheadCraneBridge bridge, double bridgeCanvasLocation) {
        return getValidBridgeLocation((OverheadCraneBridge) bridge, bridgeCanvasLocation);
    }
}
