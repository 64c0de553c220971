package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is needed to specify parking lot placed near the road.
 */
public class ParkingLot extends AbstractRoadSidePart implements HasCenterPoint{

    private static final long serialVersionUID = -5501833494893390820L;

    private ParkingLotType parkingType = ParkingLotType.PARKING_LOT_PARALLEL;

    private boolean forceLeaving = true;

    /** Force leaving timeout in seconds */
    private double forceLeavingTimeout = 30;

    /** The number of parking lot spaces */
    private int nSpaces = 5;

    /** Length in RAW value */
    private final LengthValue parkingSpaceLength = new LengthValue(5, LengthUnits.METER);

    /** Width in RAW value */
    private final LengthValue parkingSpaceWidth = new LengthValue(2.5, LengthUnits.METER);

    /** The angle of diagonal lines */
    private int diagonalParkingAngle = 60;

    /** An adapter to create and allocate spaces */
    private transient ParkingLotDataSource dataSource;

    /** Shape contour of the parking lot. */
    private List<MarkupSegment> areaSegments;

    /** Marking lines inside the parking area. */
    private List<MarkupSegment> markingSegments;

    /** The middle of each space and the direction a car parked there faces. */
    private transient List<Position> spacePositions;

    /**
     * Filled lazily by getCenter and then reused.
     */
    private Position center = null;

    /**
     * Runs from doInitialize. The angle range 30..89 matches setDiagonalParkingAngle; only diagonal
     * spaces are laid out at the angle, so only a diagonal lot's angle is checked.
     */
    private void validate2() {
        if (!parkingSpaceWidth.isDefined()) {
            formatError(ErrorMessages.INVALID_PARAMETER, "parkingSpaceWidth", parkingSpaceWidth);
        }
        if (forceLeavingTimeout < 0) {
            formatError(ErrorMessages.INVALID_PARAMETER, "forceLeavingTimeoutInSeconds", forceLeavingTimeout);
        }
        if (!parkingSpaceLength.isDefined()) {
            formatError(ErrorMessages.INVALID_PARAMETER, "parkingSpaceLength", parkingSpaceLength);
        }
        if (nSpaces <= 0) {
            formatError(ErrorMessages.INVALID_PARAMETER, "nSpaces", nSpaces);
        }
        if (parkingType == null) {
            formatError(ErrorMessages.NULL_PARAMETER, "parkingType");
        }
        if (parkingType == ParkingLotType.PARKING_LOT_DIAGONAL && (diagonalParkingAngle < 30 || diagonalParkingAngle > 89)) {
            formatError(ErrorMessages.INVALID_PARAMETER, "parkingAngle", diagonalParkingAngle);
        }
    }

    /** Default constructor */
    public ParkingLot() {
        super();
    }

    /**
     * Widths and lengths here are raw values, unlike the unit-aware setters.
     */
    @Deprecated
    public ParkingLot(Road road, ShapeDrawMode drawMode, boolean onForwardSide, boolean isVisible, double offsetOnCurve,
            ParkingLotType parkingType, int nSpaces, double parkingSpaceWidth, double parkingSpaceLength,
            int diagonalParkingAngle, boolean forceLeaving, double forceLeavingTimeout)
    {
        super(road, drawMode, onForwardSide, isVisible, offsetOnCurve);
        this.parkingType = parkingType;
        this.forceLeaving = forceLeaving;
        this.forceLeavingTimeout = forceLeavingTimeout;

        this.nSpaces = nSpaces;
        this.diagonalParkingAngle = diagonalParkingAngle;
        this.parkingSpaceWidth.setInitial(parkingSpaceWidth);
        this.parkingSpaceLength.setInitial(parkingSpaceLength);
    }

    /**
     * Null is rejected and passing the same instance again is a no-op. A second, different source
     * is reported as DATA_SOURCE_ALREADY_SET. The field is transient, so it is not serialized.
     */
    @MireMexInternalAPI
    public void setDataSource(ParkingLotDataSource dataSource) {
        if (dataSource == null) {
            formatError(ErrorMessages.NULL_PARAMETER, "dataSource");
        }
        if (dataSource == this.dataSource) {
            return;
        }
        if (this.dataSource != null) {
            formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
        }
        this.dataSource = dataSource;
    }

    /** Returns the index of the parking lot space assigned to the specified agent. */
    public int getParkingSpaceIndex(Agent agent) {
        // A missing source or a negative index from it is reported as an invalid car, so this
        // never returns a negative index.
        if (dataSource != null) {
            int index = dataSource.getParkingSpaceIndex(agent);
            if (index >= 0) {
                return index;
            }
        }
        throw formatError(ErrorMessages.INVALID_PARAMETER, "car", agent);
    }

    /**
     * Returns the current number of free this parking lot spaces. This value can change in time due
     * to dynamic modifications of this parking lot in the model.
     */
    public int nFree() {
        // Without a source, every space counts as free.
        return (dataSource == null) ? nSpaces() : dataSource.nFree();
    }

    /**
     * Returns timeout before a car on the adjacent road leaves its space to enter this parking lot.
     */
    public double getForceLeavingTimeout() {
        return getForceLeavingTimeout(owner.getEngine().getTimeUnit());
    }

    /**
     * Returns timeout before a car on the adjacent road leaves its space to enter this parking lot.
     */
    public double getForceLeavingTimeout(TimeUnits timeUnit) {
        // The timeout is stored in seconds. For example, 30 s read in minutes gives 0.5.
        return TimeUnits.SECOND.convertTo(forceLeavingTimeout, timeUnit);
    }

    /** Returns true if force leaving is enabled. */
    public boolean isForceLeaving() {
        return forceLeaving;
    }

    /** Returns random and unoccupied parking lot space index. */
    public int randomFreeSpaceIndex() {
        // Without a source, any index from 0 to nSpaces-1 may be returned, occupied or not.
        return (dataSource == null) ? owner.uniform_discr(nSpaces() - 1) : dataSource.randomFreeSpaceIndex();
    }

    /** Return a car that parked on the parking lot space */
    public Agent getCarOnSpace(int index) {
        return (dataSource == null) ? null : dataSource.getCarOnSpace(index);
    }

    /** Returns the current number of cars in this parking lot. */
    public int nCars() {
        return (dataSource == null) ? 0 : dataSource.nCars();
    }

    /** Returns the cars in this parking lot. */
    public List<Agent> getCars() {
        return (dataSource == null) ? Collections.<Agent>emptyList() : dataSource.getCars();
    }

    /** Returns the array with free parking spaces indexes */
    public int[] getFreeSpaceIndexes() {
        // Without a source, every index is free, e.g. nSpaces 3 gives {0, 1, 2}.
        if (dataSource == null) {
            int[] indexes = new int[nSpaces()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = i;
            }
            return indexes;
        }
        return dataSource.getFreeSpaceIndexes();
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        validate2();
    }

    @MireMexInternalAPI
    @Override
    public void postInitialize() {
        super.postInitialize();

        double widthOnRoad = getParkingSpaceWidth();
        double lengthOnRoad = getParkingSpaceLength();
        // Across-road and along-road sizes are swapped for perpendicular and diagonal spaces,
        // because their long side points away from the road.
        if (parkingType != ParkingLotType.PARKING_LOT_PARALLEL) {
            double tmp = widthOnRoad;
            widthOnRoad = lengthOnRoad;
            lengthOnRoad = tmp;
        }
        
        // Compute size of one parking space
        int parkingSpaceTilt = parkingType == ParkingLotType.PARKING_LOT_DIAGONAL ? diagonalParkingAngle : 90;
        // This holds the tilt angle in radians.
        double sinOneSpace = Math.toRadians(parkingSpaceTilt);
        double widthOneSpace = widthOnRoad;
        double lengthOneSpace = lengthOnRoad;
        // A diagonal space takes more road length and reaches further out. For 60°, with 5 across
        // and 2.5 along, widthOneSpace is 5 + 2.5·0.5·0.5 = 5.625 and lengthOneSpace is 2.5 / sin
        // 60° ≈ 2.89.
        if (parkingSpaceTilt != 90) {
            widthOneSpace += lengthOnRoad * 0.5 * Math.cos(sinOneSpace);
            lengthOneSpace /= Math.sin(sinOneSpace);
        }
        
        // Compute offset of parking line from road axis
        final int lanesInLine = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount(); 
        final double laneWidth = roadNetwork.getLaneWidth();
        double totalLength = nSpaces * lengthOneSpace;  // total length of all spaces
        double offsetDirection = widthOneSpace;
        // The line lies beyond all lanes on this side plus half the median. For example, 2 lanes
        // of 3.5 with a median of 1 gives 7.5.
        double parkingLineOffset = laneWidth * lanesInLine + MarkupGeometry.getMedianWidth(road) * 0.5;
        boolean isDriversRighthand = roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND;
        // When the driving side and the lot side disagree, both the line offset and the space
        // offset are flipped to the other side of the axis.
        if (isDriversRighthand != onForwardSide) {
            offsetDirection = -offsetDirection;
            parkingLineOffset = -parkingLineOffset;
        }
        List<MarkupSegment> parkingLine = MarkupGeometry.offsetSegments(road.getAxisMarkupSegments(), parkingLineOffset);
        CircularCurveImpl roadCurve = new CircularCurveImpl(road.getAxisMarkupSegments());

        // Construct curve as sequence of spaces edges following the road
        areaSegments = new ArrayList<MarkupSegment>();
        markingSegments = new ArrayList<MarkupSegment>();

        // The road offset is re-located on the offset line, because on curves that line's length
        // differs from the axis length.
        Point roadPos = roadCurve.getPointAtOffset(MarkupGeometry.offsetOnCurve(roadCurve, getOffset()), null);
        double startOffset = MarkupGeometry.locateOffset(parkingLine, roadPos);

        // On the backward side the spaces run back from the anchor point, so the slice starts
        // totalLength earlier.
        if (!onForwardSide) {
            startOffset -= totalLength;
        }
        List<MarkupSegment> backwardLine = MarkupGeometry.sliceSegments(parkingLine, startOffset, startOffset + totalLength);
        areaSegments.addAll(MarkupGeometry.copySegments(backwardLine));
        // first and last are the slice ends. last is advanced as spaces are added, and first
        // closes the contour.
        Point first = areaSegments.get(0).getStart(null);
        Point last = areaSegments.get(areaSegments.size() - 1).getEnd(null);
        CircularCurveImpl parkingCurve = new CircularCurveImpl(backwardLine);

        // generate spaces
        Point[] corners = new Point[nSpaces * 2];
        // Sampling starts half a space in, at the centre of the first space along the line.
        double nextPointDist =  lengthOneSpace * 0.5;
        // Mirrors the tilt for the opposite side. At 90° it has no effect, since π - π/2 = π/2.
        if ((onForwardSide || road.getBackwardLanesCount() > 0) != isDriversRighthand) {
            sinOneSpace = Math.PI - sinOneSpace;
        }
        int iCorner = 0;
        spacePositions = new ArrayList<>();
        for (int iSpace = 0; iSpace < nSpaces; ++iSpace) {
            Position spacePoint =
                    parkingCurve.getPositionAtOffset(MarkupGeometry.offsetOnCurve(parkingCurve, nextPointDist), null);
            nextPointDist += lengthOneSpace;

            // The space centre is pushed away from the line along the tilted direction.
            double tilt = spacePoint.rotation + sinOneSpace;
            double x = spacePoint.x + offsetDirection * Math.cos(tilt);
            double y = spacePoint.y + offsetDirection * Math.sin(tilt);
            Point spaceCenter = new Point(x, y, spacePoint.z);
            // A car stands halfway out, along the road in a parallel space, else along the tilt.
            spacePositions.add(new Position((spacePoint.x + x) / 2, (spacePoint.y + y) / 2, spacePoint.z,
                    parkingType == ParkingLotType.PARKING_LOT_PARALLEL ? spacePoint.rotation : tilt, 0));

            // The two corners sit half a space's along-road length on either side of the centre,
            // across the tilt.
            double da = lengthOnRoad * 0.5;
            double dx = da * Math.sin(tilt);
            double dy = da * Math.cos(tilt);
            Point corner1 = new Point(spaceCenter.getX() - dx, spaceCenter.getY() + dy, spaceCenter.z);
            Point corner2 = new Point(spaceCenter.getX() + dx, spaceCenter.getY() - dy, spaceCenter.z);

            // Add segments to the surface
            if (parkingSpaceTilt != 90 || iSpace == 0) {
                areaSegments.add(MarkupGeometry.lineSegment(last, corner1));
            }
            areaSegments.add(MarkupGeometry.lineSegment(corner1, corner2));
            last = corner2;
            corners[iCorner++] = corner1;
            corners[iCorner++] = corner2;
        }

        areaSegments.add(MarkupGeometry.lineSegment(last, first));  // complete the loop

        // Generate markup
        nextPointDist = 0;
        // Starting at 1 pairs corner2 of space k-1 with corner1 of space k.
        iCorner = 1;
        for (int iSpace = 1; iSpace < nSpaces; ++iSpace) {
            nextPointDist += lengthOneSpace;
            Position spacePoint =
                    parkingCurve.getPositionAtOffset(MarkupGeometry.offsetOnCurve(parkingCurve, nextPointDist), null);
            Point corner1 = corners[iCorner++];
            Point corner2 = corners[iCorner++];
            markingSegments.add(MarkupGeometry.lineSegment(spacePoint, corner1));
            markingSegments.add(MarkupGeometry.lineSegment(spacePoint, corner2));
        }
    }

    /** Returns where a car parked in the space with the given index stands. */
    @MireMexInternalLibraryAPI
    public Position getSpacePosition(int index) {
        return new Position(spacePositions.get(index));
    }

    /** Returns type of this parking lot. */
    public ParkingLotType getParkingType() {
        return parkingType;
    }

    /** Returns the tilt angle (degree) for diagonal parking. */
    public int getDiagonalParkingAngle() {
        return diagonalParkingAngle;
    }

    /**
     * Sets degree of the tilt angle for diagonal parking.
     */
    public void setDiagonalParkingAngle(int tiltAngle) {
        // The range check comes before ensureNotInitialized. All setters refuse changes after
        // initialization because the geometry is built once in postInitialize.
        if (tiltAngle < 30 || tiltAngle > 89) {
            error("Invalid tilt angle");
        }
        ensureNotInitialized();
        this.diagonalParkingAngle = tiltAngle;
    }

    /** Sets parking type. By default it is parallel */
    public void setParkingType(ParkingLotType parkingType) {
        ensureNotInitialized();
        this.parkingType = parkingType;
    }

    /** Returns number of spaces in this parking lot. */
    public int nSpaces() {
        return nSpaces;
    }

    /** Sets number of spaces in this parking lot. */
    public void setNSpaces(int nSpaces) {
        ensureNotInitialized();
        this.nSpaces = nSpaces;
    }
    
    /** Sets if cars going by have to leave road to enter this parking lot if it is waiting long enough. */
    public void setForceLeavingEnabled(boolean isForce) {
        ensureNotInitialized();
        this.forceLeaving = isForce;
    }

    /**
     * Sets timeout to wait before a car on the adjacent road leaves its space and goes to this
     * parking lot if there are no free places.
     */
    public void setForceLeavingTimeout(double forceLeavingTimeout, TimeUnits timeUnit) {
        ensureNotInitialized();
        // Converted to seconds for storage, e.g. 2 minutes becomes 120.
        this.forceLeavingTimeout = timeUnit.convertTo(forceLeavingTimeout, TimeUnits.SECOND);
    }

    /**
     * Sets timeout to wait before a car on the adjacent road leaves its space and goes to this
     * parking lot if there are no free places.
     */
    public void setForceLeavingTimeout(double forceLeavingTimeout) {
        setForceLeavingTimeout(forceLeavingTimeout, owner.getEngine().getTimeUnit());
    }
    
    /**
     * Returns length of all spaces in this parking lot.
     * @return the length in pixels.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getParkingSpaceLength() {
        return parkingSpaceLength.getValue(this);
    }

    /**
     * Returns length of all spaces in this parking lot, in specified units.
     * @param lengthUnit desired units of length
     */
    public double getParkingSpaceLength(LengthUnits lengthUnit) {
        return parkingSpaceLength.getValue(this, lengthUnit);
    }

    /** Sets length of all spaces in this parking lot. */
    @Deprecated
    public void setParkingSpaceLength(double parkingSpaceLength) {
        ensureNotInitialized();
        this.parkingSpaceLength.setValue(parkingSpaceLength);
    }

    /** Sets length of all spaces in this parking lot. */
    public void setParkingSpaceLength(double parkingSpaceLength, LengthUnits lengthUnit) {
        ensureNotInitialized();
        this.parkingSpaceLength.setValue(parkingSpaceLength, lengthUnit);
    }
    
    /** Returns width of all spaces in this parking lot. */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getParkingSpaceWidth() {
        return parkingSpaceWidth.getValue(this);
    }

    /** Returns width of all spaces in this parking lot, in specified units. */
    public double getParkingSpaceWidth(LengthUnits lengthUnit) {
        return parkingSpaceWidth.getValue(this, lengthUnit);
    }


    /** Sets width of all spaces in this parking lot. */
    @Deprecated
    public void setParkingSpaceWidth(double parkingSpaceWidth) {
        ensureNotInitialized();
        this.parkingSpaceWidth.setValue(parkingSpaceWidth);
    }

    /** Sets width of all spaces in this parking lot. */
    public void setParkingSpaceWidth(double parkingSpaceWidth, LengthUnits lengthUnit) {
        ensureNotInitialized();
        this.parkingSpaceWidth.setValue(parkingSpaceWidth, lengthUnit);
    }
    
    /**
     * Returns length of all the space lanes.
     *
     * @return the length in pixels.
     */
    @Override
    @MireMexInternalLibraryAPI
    public double getLength() {
        // Extent along the road: length per space for parallel, width otherwise. For example, 5
        // perpendicular spaces of width 2.5 give 12.5.
        switch (parkingType) {
            case PARKING_LOT_PARALLEL:
                return getParkingSpaceLength() * nSpaces();
            case PARKING_LOT_DIAGONAL:
            case PARKING_LOT_PERPENDICULAR:
                return getParkingSpaceWidth() * nSpaces();
            default:
                throw formatError(ErrorMessages.INVALID_PARAMETER, "parkingType", parkingType);
        }
    }

    // ----------------- Presentation ----------------- //

    @Override
    protected String getSvgElementName() {
        return "MarkupParkingLot";
    }

    @Override
    protected void collectAttributes(List<String> keys, List<String> values) {
        super.collectAttributes(keys, values);

        // Geometry attributes are emitted only with DETAILED_GEOMETRY and rely on the segments
        // built in postInitialize.
        if (hasFlag(PresentationUtils.DETAILED_GEOMETRY)) {
            PresentationUtils.addAttribute(keys, values, "fill", MarkupGeometry.fillAttribute(roadNetwork));
            PresentationUtils.addAttribute(keys, values, "area", MarkupGeometry.areaAttribute(areaSegments));
            PresentationUtils.addAttribute(keys, values, "stroke", MarkupGeometry.strokeAttribute(roadNetwork));
            PresentationUtils.addAttribute(keys, values, "stroke-width", MarkupGeometry.strokeWidthAttribute(roadNetwork));
            PresentationUtils.addAttribute(keys, values, "marking", MarkupGeometry.markingAttribute(markingSegments, false));

            PresentationUtils.addAttribute(keys, values, "3d-area", MarkupGeometry.segments3DAttribute(areaSegments));
            PresentationUtils.addAttribute(keys, values, "3d-marking", MarkupGeometry.segments3DAttribute(markingSegments));
        }
    }

    @MireMexInternalAPI
    @Override
    public final Position getCenter(Position out) {
        // Computed once, as the midpoint of the marking segments' total length. Later calls copy
        // the cached value into out.
        if (center == null) {
            CircularCurveImpl curve = new CircularCurveImpl(markingSegments);
            curve.initialize();
            center = curve.getPositionAtOffset(curve.length() / 2.0, center);
        }
        out.setLocation(center);
        return out;
    }


  /**
   * The level that holds the parking lot, where cars parked in it stand.
   */
  public Level getLayout() {
    return getLevel();
  }
}
