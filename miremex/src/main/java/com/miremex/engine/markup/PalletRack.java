package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeCanvas;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.awt.Paint;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * Markup for a pallet rack with one or two rows and one or two aisles. Each cell is linked to a
 * network path point in its aisle. Occupancy operations go to a connected system, and occupancy
 * colors are streamed as SVG attributes.
 */
public class PalletRack extends NetworkMarkupElement
    implements AbstractPositionalMarkup, HasBoundingRectangle,
        LevelMarkup, PalletRackAccess<Agent>
{
    /** different types of PalletRack, see {@link PalletRack#setType setType} method description */
    public static final PalletRackType PALLET_RACK_SINGLE_AISLE_LEFT = PalletRackType.PALLET_RACK_SINGLE_AISLE_LEFT;
    /** different types of PalletRack, see {@link PalletRack#setType setType} method description */
    public static final PalletRackType PALLET_RACK_SINGLE_AISLE_RIGHT = PalletRackType.PALLET_RACK_SINGLE_AISLE_RIGHT;
    /** different types of PalletRack, see {@link PalletRack#setType setType} method description */
    public static final PalletRackType PALLET_RACK_TWO_AISLES = PalletRackType.PALLET_RACK_TWO_AISLES;
    /** different types of PalletRack, see {@link PalletRack#setType setType} method description */
    public static final PalletRackType PALLET_RACK_TWO_PALLET_RACKS = PalletRackType.PALLET_RACK_TWO_PALLET_RACKS;

    /**
     * different directions of displacing pallets within a rack
     */
    public static final PalletRackDirection PALLET_RACK_NO_DIRECTION = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
    /**
     * different directions of displacing pallets within a rack
     */
    public static final PalletRackDirection PALLET_RACK_LEFT_TO_RIGHT = PalletRackDirection.PALLET_RACK_LEFT_TO_RIGHT;
    /**
     * different directions of displacing pallets within a rack
     */
    public static final PalletRackDirection PALLET_RACK_RIGHT_TO_LEFT = PalletRackDirection.PALLET_RACK_RIGHT_TO_LEFT;

    private static final long serialVersionUID = 8524201755385198740L;

    protected PalletRackType type = PalletRack.PALLET_RACK_SINGLE_AISLE_LEFT;
    protected PalletRackDirection direction = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
    protected double x;
    protected double y;
    protected double z;
    protected double length = 100.0;
    protected double depth = 10.0;
    protected double depthRight = 10.0;
    protected double aisleDepth = 10.0;
    protected double aisleRightDepth = 10.0;
    protected double rotation;
    protected double cellWidth = 10.0;
    protected double levelHeight = 20.0;
    protected int numberOfPositions = 5;
    protected int numberOfLevels = 1;
    protected int numberOfDeepPositions = 1;
    protected Color lineColor = ColorConstants.black;
    protected Paint fillPaint = ColorConstants.white;
    protected double cosRotation;
    protected double sinRotation;
    /**
     * Indexed by row, then cell. Filled in postInitialize together with pathOffsets and
     * pathAngles.
     */
    Path[][] paths;
    double[][] pathOffsets;
    double[][] pathAngles;
    /**
     * Not serialized, so after deserialization it is null until ensureConnected looks it up again.
     */
    private transient PalletRackAccess connectedSystem;
    private int cellsBetweenLegs;
    private boolean obstacle;
    private ShapeCanvas colorMapCanvas;
    /**
     * Committed cell colors by slot key. pendingColorMap holds changes not yet sent, with null
     * meaning the slot is cleared.
     */
    private HashMap<Integer, Color> colorMap;
    private HashMap<Integer, Color> pendingColorMap;

    public boolean isObstacle()
    {
        return obstacle;
    }

    public void setObstacle( boolean obstacle )
    {
        ensureNotInitialized();
        this.obstacle = obstacle;
    }

    public PalletRack()
    {
    }

    /** primary constructor */
    public PalletRack( Agent owner )
    {
        super( owner );
    }

    /** constructor used by the code generator */
    @MireMexInternalCodegenAPI
    public PalletRack( Agent owner, ShapeDrawMode drawMode, boolean useInvisibleMode, boolean obstacle, double x, double y, double z, double length, double depth, double depthRight,
        double levelHeight, double rotation, PalletRackType type, PalletRackDirection direction, double aisleDepth, double aisleRightDepth, double cellWidth, int numberOfPositions,
        int numberOfLevels, int numberOfDeepPositions, Paint fillPaint, Color lineColor, int cellsBetweenLegs )
    {
        super( owner, drawMode, useInvisibleMode );
        this.x = x;
        this.y = y;
        this.z = z;
        this.cellsBetweenLegs = cellsBetweenLegs;
        // Type is set before the depths, and the right depths are validated only for the types
        // that use them. Otherwise they keep their defaults.
        setType( type );
        setLength( length );
        setDepth( depth );
        if( type == PalletRack.PALLET_RACK_TWO_PALLET_RACKS )
        {
            setDepthRight( depthRight );
        }
        setLevelHeight( levelHeight );
        // Assigned directly; the rotation terms are derived later in doInitialize.
        this.rotation = rotation;
        setAisleDepth( aisleDepth );
        if( type == PalletRack.PALLET_RACK_TWO_AISLES )
        {
            setAisleRightDepth( aisleRightDepth );
        }
        setCellWidth( cellWidth );
        setNumberOfPositions( numberOfPositions );
        setNumberOfLevels( numberOfLevels );
        setNumberOfDeepPositions( numberOfDeepPositions );
        this.fillPaint = fillPaint;
        this.lineColor = lineColor;
        this.obstacle = obstacle;
    }

    @Override
    void setDefaultFill()
    {
        setFillColor( ColorConstants.red );
    }

    @Override
    void doInitialize()
    {
        super.doInitialize();
        // Zero rotation gets exactly 1 and 0, so rotate and unrotate can skip the arithmetic.
        if( rotation != 0 )
        {
            cosRotation = Math.cos( rotation );
            sinRotation = Math.sin( rotation );
        }
        else
        {
            cosRotation = 1;
            sinRotation = 0;
        }
    }

    @Override
    public void postInitialize()
    {
        super.postInitialize();
        // Without a network the path tables stay null, and getPositionInAisle cannot be used.
        if( network == null )
            return;
        if( MireMexRuntimePreferences.isMireMexEngineRunsInApp() )
            return;

        List<Path> legalPaths = network.paths();
        // Two rows of path entries are needed both for two aisles and for two racks sharing one
        // aisle.
        int nRacks = Math.max( type.numberOfAisles(), type.numberOfRows() );
        paths = new Path[nRacks][numberOfPositions];
        pathOffsets = new double[nRacks][numberOfPositions];
        pathAngles = new double[nRacks][numberOfPositions];

        switch( type )
        {

            case PALLET_RACK_SINGLE_AISLE_LEFT:
                addSingleRowPaths( legalPaths, 0 );
                break;

            case PALLET_RACK_SINGLE_AISLE_RIGHT:
                addRowPathsAtDepth( aisleDepth, legalPaths, 0 );
                break;

            case PALLET_RACK_TWO_AISLES:
                addSingleRowPaths( legalPaths, 0 );
                addRowPathsAtDepth( aisleRightDepth, legalPaths, 1 );
                break;

            case PALLET_RACK_TWO_PALLET_RACKS:
                addRowPathsAtDepth( aisleDepth, legalPaths, 0 );

                Position selfPosition = null, otherPosition = null;
                // Each cell centre of the first rack must lie within aisleDepth of the path point
                // chosen for it.
                double maxDistanceSq = UtilitiesMath.sqr( aisleDepth );
                for( int i = 0; i < numberOfPositions; i++ )
                {
                    selfPosition = paths[0][i].getPositionAtOffset( pathOffsets[0][i], selfPosition );
                    otherPosition = getPositionAtCell( 0, i, 0, 0, cellWidth / 2, 0, true, otherPosition );
                    if( UtilitiesMath.sqr( selfPosition.distance2D( otherPosition ) ) > maxDistanceSq )
                    {
                        // The reported cell number is i * 2, the same numbering assignCellPaths
                        // uses for this type.
                        owner.error( ErrorMessages.PALLET_RACK_CELL_FAR_FROM_PATH, getFullName(), i * 2 );
                    }
                }

                // Both racks face the single aisle, so the second row reuses the first row's paths
                // and offsets. pathAngles is not copied here.
                System.arraycopy( paths[0], 0, paths[1], 0, numberOfPositions );
                System.arraycopy( pathOffsets[0], 0, pathOffsets[1], 0, numberOfPositions );
                break;
        }
    }

    private void addSingleRowPaths( List<Path> legalPaths, int index )
    {
        assignCellPaths( 0, -aisleDepth, legalPaths, index );
    }

    private void addRowPathsAtDepth( double leftAisleDepth, List<Path> legalPaths, int index )
    {
        assignCellPaths( depth, leftAisleDepth, legalPaths, index );
    }

    /**
     * Finds, for every cell of one rack edge, the nearest point on a network path across the
     * aisle. The results are stored in paths, pathOffsets and pathAngles at the given row. p1 and
     * p2 are the world endpoints of the edge at local y = rackDepth. da1 is the rotated aisle
     * offset, a vector, so it is rotated but not translated.
     */
    private void assignCellPaths( double rackDepth, double aisleDepth1, List<Path> legalPaths, int index )
    {
        Point pt = new Point();
        pt.setLocation( 0, rackDepth );
        toWorld( pt );
        double p1x = pt.x;
        double p1y = pt.y;
        pt.setLocation( length, rackDepth );
        toWorld( pt );
        double p2x = pt.x;
        double p2y = pt.y;
        pt.setLocation( 0, aisleDepth1 );
        rotate( pt );
        double da1x = pt.x;
        double da1y = pt.y;

        //construct a "rectangular" neighborhood of the rack and provide
        //it to the fast method to identify paths that can be near it
        double maxDistanceSq = UtilitiesMath.sqr( aisleDepth1 );
        double c1x = p1x + da1x;
        double c1y = p1y + da1y;
        double c2x = p2x + da1x;
        double c2y = p2y + da1y;
        List<Path> nearbyPaths = new ArrayList<>();
        double maxDistance1Sq = UtilitiesMath.sqr( length );
        // Local strip between the rack edge and the far aisle edge. For example, a left aisle with
        // rackDepth 0 and aisleDepth1 -10 gives y from -10 to 0. A right aisle with rackDepth 10
        // and aisleDepth1 10 gives y from 10 to 20.
        double rlY = aisleDepth1 >= 0 ? rackDepth : rackDepth + aisleDepth1;
        double rhX = Math.abs( aisleDepth1 );
        // Coarse filter: a path is kept if its start point lies in the strip. It is also kept if
        // it comes near one of the strip's four edges: within aisleDepth of the short edges, or
        // within length of the long edges. A negative result from getNearestPointOnRay is treated
        // as no nearest point.
        for( Path p : legalPaths )
        {
            p.getStartPoint( pt );
            // Converts in place. The start point is now in rack-local coordinates for the
            // rectangle test.
            toLocal( pt );
            if( Utilities.isPointInsideRectangle( 0, rlY, length, rhX, pt.x, pt.y ) )
            {
                nearbyPaths.add( p );
            }
            else if( p.getNearestPointOnRay( p1x, p1y, c1x, c1y, pt ) >= 0 && Utilities.getDistanceSq( p1x, p1y, pt.x, pt.y ) <= maxDistanceSq )
            {
                nearbyPaths.add( p );
            }
            else if( p.getNearestPointOnRay( p2x, p2y, c2x, c2y, pt ) >= 0 && Utilities.getDistanceSq( p2x, p2y, pt.x, pt.y ) <= maxDistanceSq )
            {
                nearbyPaths.add( p );
            }
            else if( p.getNearestPointOnRay( p1x, p1y, p2x, p2y, pt ) >= 0 && Utilities.getDistanceSq( p1x, p1y, pt.x, pt.y ) <= maxDistance1Sq )
            {
                nearbyPaths.add( p );
            }
            else if( p.getNearestPointOnRay( c1x, c1y, c2x, c2y, pt ) >= 0 && Utilities.getDistanceSq( c1x, c1y, pt.x, pt.y ) <= maxDistance1Sq )
            {
                nearbyPaths.add( p );
            }
        }

        pt.setLocation( cellWidth, 0 );
        rotate( pt );
        double xStep = pt.x;
        double yStep = pt.y;

        // First cell centre lies half a cell along the rack edge. With cellWidth 10 and no
        // rotation the step is (10, 0), so cell 2's centre is 25 from p1.
        double qx1 = p1x + xStep * 0.5;
        double qy1 = p1y + yStep * 0.5;

        for( int iCell = 0; iCell < numberOfPositions; iCell++ )
        {
            double r1x = qx1 + xStep * iCell;
            double r1y = qy1 + yStep * iCell;
            double r2x = r1x + da1x;
            double r2y = r1y + da1y;
            Path nearestPath = null;
            double nearestOffset = 0, minDistSq = Double.POSITIVE_INFINITY, startAngle = 0;
            for( Path p : nearbyPaths )
            {
                // Ray from the cell centre on the rack edge across the aisle.
                double off = p.getNearestPointOnRay( r1x, r1y, r2x, r2y, pt );
                if( off < 0 )
                    continue;
                double distSq = Utilities.getDistanceSq( r1x, r1y, pt.x, pt.y );
                if( distSq < minDistSq )
                {
                    nearestPath = p;
                    minDistSq = distSq;
                    nearestOffset = off;
                    // Angle points from the aisle back toward the rack. For example, a left aisle
                    // at rotation 0 gives r1 - r2 = (0, aisleDepth), so the angle is π/2.
                    startAngle = Math.atan2( r1y - r2y, r1x - r2x );
                }
            }
            // A cell with no candidate keeps minDistSq infinite, which also fails this test. Its
            // path is then stored as null.
            if( !( minDistSq <= maxDistanceSq ) )
            {
                // For two racks the cell number is doubled in the message.
                owner.error( ErrorMessages.PALLET_RACK_CELL_WITHOUT_PATH, getFullName(), type != PalletRack.PALLET_RACK_TWO_PALLET_RACKS ? iCell : ( iCell * 2 ) );
            }
            paths[index][iCell] = nearestPath;
            pathOffsets[index][iCell] = nearestOffset;
            pathAngles[index][iCell] = startAngle;
        }
    }

    /**
     * Sets the type of the rack.
     * @param type <i>one of:</i><ul>
     * <li> <code>PALLET_RACK_SINGLE_AISLE_LEFT</code></li>
     * <li> <code>PALLET_RACK_SINGLE_AISLE_RIGHT</code></li>
     * <li> <code>PALLET_RACK_TWO_AISLES</code></li>
     * <li> <code>PALLET_RACK_TWO_PALLET_RACKS</code></li>
     * </ul>
     */
    public void setType( PalletRackType type )
    {
        if( type == null )
            formatError( ErrorMessages.NULL_ARGUMENT, "type" );
        ensureNotInitialized();
        this.type = type;
    }

    /**
     * Gets the type of this rack
     * @return rack type - one of the static constants of the PalletRack class:<br/>
     * <code>PALLET_RACK_SINGLE_AISLE_LEFT</code> or<br/>
     * <code>PALLET_RACK_SINGLE_AISLE_RIGHT</code> or<br/>
     * <code>PALLET_RACK_TWO_AISLES</code> or<br/>
     * <code>PALLET_RACK_TWO_PALLET_RACKS</code>
     */
    public PalletRackType getType()
    {
        return type;
    }

    /**
     * returns number of physical rows of the rack
     * @return number of physical rows as defined by the rack type
     */
    public int numberOfRows()
    {
        return type.numberOfRows();
    }

    /**
     * Sets the number of positions in each row.
     * @param numberOfPositions number of cells in each row (horizontal)
     */
    public void setNumberOfPositions( int numberOfPositions )
    {
        if( numberOfPositions < 1 )
            formatError( ErrorMessages.INVALID_ARGUMENT, "nCells", numberOfPositions );
        ensureNotInitialized();
        this.numberOfPositions = numberOfPositions;
    }

    /**
     * Gets the number of positions in each row.
     */
    public int numberOfPositions()
    {
        return numberOfPositions;
    }

    /**
     * Sets the maximum number of levels in each cell (vertical).
     * @param numberOfLevels number of levels
     */
    public void setNumberOfLevels( int numberOfLevels )
    {
        if( numberOfLevels < 1 )
            formatError( ErrorMessages.INVALID_ARGUMENT, "nLevels", numberOfLevels );
        ensureNotInitialized();
        this.numberOfLevels = numberOfLevels;
    }

    /**
     * Gets the maximum number of levels in each cell (vertical)
     */
    public int numberOfLevels()
    {
        return numberOfLevels;
    }

    /**
     * Gets the maximum number of agents that can be put into one cell of this rack.
     */
    public int numberOfDeepPositions()
    {
        return numberOfDeepPositions;
    }

    /**
     * Sets the maximum number of agents that can be put into one cell of this rack.
     * @param numberOfDeepPositions number of agents allowed per cell
     */
    public void setNumberOfDeepPositions( int numberOfDeepPositions )
    {
        if( numberOfDeepPositions < 1 )
            formatError( ErrorMessages.INVALID_ARGUMENT, "nDeep", numberOfDeepPositions );
        this.numberOfDeepPositions = numberOfDeepPositions;
    }

    /**
     * Sets the width of each cell in the rack
     * @param width - single cell width
     */
    public void setCellWidth( double width )
    {
        if( !( width > 0 ) )
            formatError( ErrorMessages.INVALID_ARGUMENT, "cellWidth", width );
        ensureNotInitialized();
        this.cellWidth = width;
    }

    /**
     * Gets the width of each cell in the rack
     * @return rack cell's width
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getCellWidth()
    {
        return cellWidth;
    }

    @Override
    public double getX()
    {
        return x;
    }

    public void setX( double x )
    {
        ensureNotInitialized();
        this.x = x;
        // Marks the position for the next SVG attribute update.
        setFlag( PresentationUtils.FLAG_POSITION );
    }

    @Override
    public double getY()
    {
        return y;
    }

    public void setY( double y )
    {
        ensureNotInitialized();
        this.y = y;
        setFlag( PresentationUtils.FLAG_POSITION );
    }

    @Override
    public double getZ()
    {
        return z;
    }

    public void setZ( double z )
    {
        ensureNotInitialized();
        this.z = z;
        setFlag( PresentationUtils.FLAG_Z );
    }

    /**
     * Gets the rack length along X axis
     * @return rack's length
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getLength()
    {
        return length;
    }

    /**
     * Sets the rack's length along X axis
     * @param length - rack's length
     */
    public void setLength( double length )
    {
        if( !( length > 0 ) )
            formatError( ErrorMessages.INVALID_ARGUMENT, "length", length );
        ensureNotInitialized();
        this.length = length;
    }

    /**
     * Gets the depth of rack along Y axis. If this is 2-row rack, gets the depth of first (lower) row.
     * @return rack's depth
     * @see #getDepthRight
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getDepth()
    {
        return depth;
    }

    /**
     * Sets the depth of rack along Y axis. If this is 2-row rack, sets the depth of first (lower) row.
     * @param depth - rack's depth
     * @see #getDepthRight
     */
    public void setDepth( double depth )
    {
        if( !( depth > 0 ) )
            formatError( ErrorMessages.INVALID_ARGUMENT, "depth", depth );
        ensureNotInitialized();
        this.depth = depth;
    }

    /**
     * Gets the depth of the right rack if this is 2-row rack
     * @return rack's depth
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getDepthRight()
    {
        return depthRight;
    }

    /**
     * Sets the depth of the right rack if this is 2-row rack
     * @param depth - rack's depth
     */
    public void setDepthRight( double depth )
    {
        if( !( depth > 0 ) )
            formatError( ErrorMessages.INVALID_ARGUMENT, "depthR", depth );
        ensureNotInitialized();
        this.depthRight = depth;
    }

    /**
     * Gets the depth of the aisle along Y axis where a displacement agent moves
     * @return agent's aisle depth
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getAisleDepth()
    {
        return aisleDepth;
    }

    /**
     * Sets the depth of the aisle along Y axis where a displacement agent moves
     * @param depth - agent's aisle depth
     */
    public void setAisleDepth( double depth )
    {
        if( !( depth > 0 ) )
            formatError( ErrorMessages.INVALID_ARGUMENT, "aisleDepth", depth );
        ensureNotInitialized();
        this.aisleDepth = depth;
    }

    /**
     * Gets the depth of the right aisle of a 2-row rack along Y axis where a displacement agent moves
     * @return agent's aisle depth
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getAisleRightDepth()
    {
        return aisleRightDepth;
    }

    /**
     * Sets the depth of the right aisle of a 2-row rack along Y axis where a displacement agent moves
     * @param depth - agent's aisle depth
     */
    public void setAisleRightDepth( double depth )
    {
        if( !( depth > 0 ) )
            formatError( ErrorMessages.INVALID_ARGUMENT, "aisleRDepth", depth );
        ensureNotInitialized();
        this.aisleRightDepth = depth;
    }

    @Override
    public double getRotation()
    {
        return rotation;
    }

    public void setRotation( double rotation )
    {
        ensureNotInitialized();
        this.rotation = rotation;
    }

    /**
     * Gets the drawn height of each level
     * @return level's height
     */
    @MireMexCustomProposalType( MireMexCustomProposalType.Label.PIXEL )
    public double getLevelHeight()
    {
        return levelHeight;
    }

    /**
     * Sets the drawn height of each level
     * @param height - level's height
     */
    public void setLevelHeight( double height )
    {
        ensureNotInitialized();
        this.levelHeight = height;
    }

    /**
     * Gets the maximum number of agents the PalletRack can hold simultaneously
     * @return rack's capacity
     */
    @Override
    public int capacity()
    {
        // Rows × positions × deep × levels. For example, 2 rows with the default 5 positions, 1
        // deep position and 1 level give 10.
        return type.numberOfRows() * numberOfPositions * numberOfDeepPositions * numberOfLevels;

    }

    /**
     * Always returns null
     */
    @Override
    public Point randomPointInside( Random rng, Point anchor )
    {
        return null;
    }

    /**
     * Always returns 0
     */
    @Override
    public double getNearestPoint( double x, double y, Point result )
    {
        return 0;
    }

    /**
     * Always returns 0
     */
    @Override
    public double getNearestPoint( double x, double y, double z, Point result )
    {
        return 0;
    }

    @Override
    public Position getPositionAtCell( int side, int iCell, int iLevel, int deep, double xOffset, double yOffset, boolean leadingSide, Position result )
    {
        if( result == null )
            result = new Position();
        type.placeInCell( this, side, iCell, iLevel, deep, xOffset, yOffset, leadingSide, result );
        return result;
    }

    @Override
    public Position getPositionAtCellEntry( int side, int iCell, int iLevel, boolean leadingSide, Position result )
    {
        if( result == null )
            result = new Position();
        type.placeInCell( this, side, iCell, iLevel, 0, cellWidth * 0.5, 0, leadingSide, result );
        return result;
    }

    @Override
    public Position getPositionInAisle( int iRack, int iCell, boolean aisleEnd, Position result )
    {
        if( result == null )
            result = new Position();
        if( type == PalletRack.PALLET_RACK_TWO_AISLES && !aisleEnd )
        {
            // For two aisles the paths table has two rows. A request for the other aisle end
            // shifts to the second row; for example, iRack 0 becomes 1.
            iRack += paths.length / 2;
        }
        // Needs postInitialize to have filled the tables for this rack and cell.
        result = paths[iRack][iCell].getPositionAtOffset( pathOffsets[iRack][iCell], result );
        if( result != null )
        {
            result.setRotation( pathAngles[iRack][iCell] );
        }
        return result;
    }

    /**
     * Rotate first, then translate. toLocal undoes this in the reverse order.
     */
    void toWorld( Point localPoint )
    {
        rotate( localPoint );
        localPoint.x += x;
        localPoint.y += y;
        localPoint.z += z;
    }

    /**
     * Needs doInitialize first. Before that cosRotation and sinRotation are both 0, which would
     * collapse every point to the origin.
     */
    void rotate( Point lpt )
    {
        if( cosRotation != 1 )
        {
            double tempX = lpt.x * cosRotation - lpt.y * sinRotation;
            lpt.y = lpt.y * cosRotation + lpt.x * sinRotation;
            lpt.x = tempX;
        }
    }

    void toLocal( Point wpt )
    {
        wpt.x -= x;
        wpt.y -= y;
        wpt.z -= z;
        unrotate( wpt );
    }

    /**
     * Inverse of rotate: uses the transposed rotation matrix.
     */
    void unrotate( Point wpt )
    {
        if( cosRotation != 1 )
        {
            double tempX = wpt.x * cosRotation + wpt.y * sinRotation;
            wpt.y = wpt.y * cosRotation - wpt.x * sinRotation;
            wpt.x = tempX;
        }
    }

    public void setLineColor(Color color)
    {
        // An equal color leaves the flag unset, so nothing is resent.
        if( Objects.equals( color, lineColor ) )
            return;
        lineColor = color;
        setFlag( PresentationUtils.FLAG_LINE_COLOR );
    }

    public Color getLineColor()
    {
        return lineColor;
    }

    public void setFillColor( Color color )
    {
        setFillColor( (Paint) color );
    }

    public void setFillColor( Paint fillPaint )
    {
        if( Objects.equals( fillPaint, this.fillPaint ) )
            return;
        this.fillPaint = fillPaint;
        setFlag( PresentationUtils.FLAG_FILL_COLOR );
    }

    public Color getFillColor()
    {
        // Returns null when the fill is a Paint that is not a plain Color.
        return fillPaint instanceof Color ? (Color) fillPaint : null;
    }

    @Override
    public boolean contains( double x, double y )
    {
        // Rotation terms are set only at initialization.
        ensureInitialized();
        x -= this.x;
        y -= this.y;
        if( cosRotation != 1 )
        {
            double tempX = x * cosRotation + y * sinRotation;
            y = y * cosRotation - x * sinRotation;
            x = tempX;
        }
        // Tests only the first rack's footprint, length by depth, excluding aisles and any second
        // rack.
        return PresentationUtils.isInsideRectangle( x, y, length, depth );
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * 
     */
    @MireMexInternalAPI
    public void setConnectedSystem_xjal( PalletRackAccess<?> connectedSystem )
    {
        this.connectedSystem = connectedSystem;
    }

    @Override
    public int size()
    {
        return connectedSystem != null ? connectedSystem.size() : 0;
    }

    @Override
    public boolean hasSpace()
    {
        // Unconnected, space is judged from capacity alone.
        return connectedSystem != null ? connectedSystem.hasSpace() : capacity() > 0;
    }

    @Override
    public boolean contains( Agent agent )
    {
        return connectedSystem != null ? connectedSystem.contains( agent ) : false;
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * 
     */
    @MireMexInternalAPI
    @Override
    public int reserved()
    {
        return connectedSystem != null ? connectedSystem.reserved() : 0;
    }

    @Override
    public Agent get( int side, int iRack, int iLevel, int deep )
    {
        return connectedSystem != null ? connectedSystem.get( side, iRack, iLevel, deep ) : null;
    }

    @Override
    public Agent getByIndex( int index )
    {
        return connectedSystem != null ? connectedSystem.getByIndex( index ) : null;
    }

    @Deprecated
    public Agent randomEntity()
    {
        return randomAgent();
    }

    @Override
    public Agent randomAgent()
    {
        return connectedSystem != null ? connectedSystem.randomAgent() : null;
    }

    @Override
    public boolean isFree( int side, int iRack, int iLevel )
    {
        // Unconnected racks report every cell free, with all deep positions available.
        return connectedSystem == null || connectedSystem.isFree( side, iRack, iLevel );
    }

    @Override
    public int nFree( int side, int iRack, int iLevel )
    {
        return connectedSystem != null ? connectedSystem.nFree( side, iRack, iLevel ) : numberOfDeepPositions;
    }

    @Override
    public PalletRackLocation getCellOf( Agent entity )
    {
        ensureConnected();
        return connectedSystem.getCellOf( entity );
    }

    @Override
    public PalletRackApproachDirection getApproachDirection( Agent entity, int deep )
    {
        ensureConnected();
        return connectedSystem.getApproachDirection( entity, deep );
    }

    @Override
    public PalletRackLocation getFreeCell( boolean reserve )
    {
        ensureConnected();
        return connectedSystem.getFreeCell( reserve );
    }

    @Override
    public void put( int side, int rack, int level, boolean cancelReservation, Agent entity )
    {
        ensureConnected();
        connectedSystem.put( side, rack, level, cancelReservation, entity );
    }

    @Override
    public Agent removeFromCell( int side, int rack, int level, boolean removeReservation )
    {
        ensureConnected();
        return connectedSystem.removeFromCell( side, rack, level, removeReservation );
    }

    @Override
    public Agent removeFromCell( PalletRackLocation cell, boolean removeReservation )
    {
        ensureConnected();
        return connectedSystem.removeFromCell( cell, removeReservation );
    }

    @Override
    public Agent remove( Agent entity )
    {
        ensureConnected();
        return connectedSystem.remove( entity );
    }

    @Override
    public void reserve( int side, int rack, int level, boolean increase )
    {
        ensureConnected();
        connectedSystem.reserve( side, rack, level, increase );
    }

    @Override
    public void release( int side, int rack, int level, boolean checkQueue )
    {
        ensureConnected();
        connectedSystem.release( side, rack, level, checkQueue );
    }

    @Override
    public int nReserved( int side, int rack, int level )
    {
        return connectedSystem != null ? connectedSystem.nReserved( side, rack, level ) : 0;
    }

    @Override
    public void resetStats()
    {
        if( connectedSystem != null )
        {
            connectedSystem.resetStats();
        }
    }

    // looks up the rack descriptor through the PMLSettings class, which is expected to connect this rack
    private void ensureConnected()
    {
        if( connectedSystem == null )
        {
            try
            {
                // The settings object is expected to call setConnectedSystem_xjal on this rack.
                Class<?> props = Class.forName( ExceptionFactory.PML_PACKAGE_NAME + ".PMLSettings" );
                Object x = props.getMethod( "getSettings_xjal", Agent.class ).invoke( null, owner );
                props.getMethod( "getPalletRackDescriptor_xjal", PalletRack.class ).invoke( x, this );
            }
            catch( InvocationTargetException e )
            {
                // Rethrows the exception raised inside the invoked method, not the reflective
                // wrapper.
                throw ExceptionFactory.toRuntimeException( e.getCause() );
            }
            catch( Throwable e )
            {
                e.printStackTrace();
                ExceptionFactory.handleException( e );
            }
            // Still unconnected after the lookup or its failure.
            if( connectedSystem == null )
            {
                error( ErrorMessages.PALLET_RACK_NOT_CONNECTED );
            }
        }
    }

    //SVG stuff:

    @Override
    protected String getSvgElementName()
    {
        return "MarkupPalletRack";
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * 
     */
    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties( List<SVGCommand> commands, ShapeDrawMode drawMode, boolean useInvisibleMode, SVGElement ownerSVGElement, SVGElement ownerNewSVGElement, boolean isTemplateScope )
    {
        SVGElement svgElement = super.updateSVGProperties( commands, drawMode, useInvisibleMode, ownerSVGElement, ownerNewSVGElement, isTemplateScope );
        if( svgElement == null )
        {
            return null;
        }
        if( colorMapCanvas != null )
        {
            if( colorMapCanvas.getSVGId() == 0 )
            {
                // The canvas has no SVG id yet, so the use-color-map attribute must be sent.
                setFlag( PresentationUtils.FLAG_COLOR_MAP );
            }
            colorMapCanvas.updateSVGProperties( commands, getDrawMode().intersection( drawMode ), useInvisibleMode, this, null, isTemplateScope );
        }
        return ownerSVGElement;
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * 
     */
    @MireMexInternalAPI
    @Override
    public void resetSVGState( SVGElement ownerSVGElement, boolean isTemplateScope, Consumer<SVGCommand> commands )
    {
        super.resetSVGState( ownerSVGElement, isTemplateScope, commands );
        if( colorMapCanvas != null )
        {
            colorMapCanvas.resetSVGState( ownerSVGElement, isTemplateScope, commands );
        }
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * 
     */
    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement( long svgId )
    {
        SVGElement svgElement = super.findSVGElement( svgId );
        if( svgElement != null )
        {
            return svgElement;
        }
        if( colorMapCanvas != null )
        {
            return colorMapCanvas.findSVGElement( svgId );
        }
        return null;
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * 
     */
    @MireMexInternalAPI
    @Override
    public BoundingRectangle getBoundingRectangle()
    {
        double top = 0, bottom = 0;

        switch( type )
        {
            case PALLET_RACK_SINGLE_AISLE_LEFT:
                top = y - aisleDepth;
                bottom = depth + aisleDepth;
                break;

            case PALLET_RACK_SINGLE_AISLE_RIGHT:
                top = y;
                bottom = depth + aisleDepth;
                break;

            case PALLET_RACK_TWO_AISLES:
                top = y - aisleDepth;
                bottom = depth + aisleDepth + aisleRightDepth;
                break;

            case PALLET_RACK_TWO_PALLET_RACKS:
                top = y;
                bottom = depth + aisleDepth + depthRight;
                break;
        }

        Point[] boundingPoints = new Point[4];

        boundingPoints[0] = new Point( x, top );
        boundingPoints[1] = new Point( x + length, top );
        boundingPoints[2] = new Point( x + length, top + bottom );
        boundingPoints[3] = new Point( x, top + bottom );

        // Corners are rotated around the rack origin (x, y). The variable bottom holds the
        // vertical extent, not a coordinate.
        ExceptionFactory.rotatePoints( x, y, boundingPoints, rotation );

        return new BoundingRectangle( boundingPoints );
    }

    @Override
    protected void collectAttributes( List<String> attributes, List<String> values )
    {
        super.collectAttributes( attributes, values );

        if( hasFlag( PresentationUtils.FLAG_POSITION ) )
        {
            PresentationUtils.addPositionAttributes( attributes, values, getX(), getY(), getRotation() );
        }
        if( hasFlag( PresentationUtils.FLAG_LINE_COLOR ) )
        {
            PresentationUtils.addAttribute( attributes, values, "stroke", lineColor );
        }
        if( hasFlag( PresentationUtils.FLAG_FILL_COLOR ) )
        {
            PresentationUtils.addAttribute( attributes, values, "fill", fillPaint );
        }
        if( hasFlag( PresentationUtils.FLAG_SHAPE ) )
        {
            int sideCount = sideCount();
            // Order is sides, positions, length, depth, cellWidth. Two-sided racks add aisleDepth
            // and depthRight after the trailing space.
            String rackData = sideCount + " " + numberOfPositions + " " + SVGUtils.svgNumberFormat( length ) + " " + SVGUtils.svgNumberFormat( depth ) + " " + SVGUtils.svgNumberFormat( cellWidth ) + " ";
            if( sideCount > 1 )
            {
                rackData += SVGUtils.svgNumberFormat( aisleDepth ) + " " + SVGUtils.svgNumberFormat( depthRight );
            }
            PresentationUtils.addAttribute( attributes, values, "rack-data", rackData );
            PresentationUtils.addAttribute( attributes, values, "3d-n-levels", numberOfLevels );
            PresentationUtils.addAttribute( attributes, values, "3d-n-deep", numberOfDeepPositions );
            PresentationUtils.addAttribute( attributes, values, "3d-level-height", SVGUtils.svgNumberFormat( levelHeight ) );
            PresentationUtils.addAttribute( attributes, values, "3d-cells-between-legs", SVGUtils.svgNumberFormat( cellsBetweenLegs ) );
        }
        if( hasFlag( PresentationUtils.FLAG_COLOR_MAP ) )
        {
            PresentationUtils.addAttribute( attributes, values, "use-color-map" );
        }
        if( hasFlag( PresentationUtils.FLAG_Z ) )
        {
            // The sent z adds the level's z to this element's own z.
            PresentationUtils.addAttribute( attributes, values, "3d-z", getZOffset() + getZ() );
        }

        if( pendingColorMap != null )
        {
            //group the cells to be sent by their color; cells whose color did not change are not sent
            HashMap<Color, java.util.List<Integer>> cellsToColors = null;
            // After a shape change the whole committed map is sent first, then the pending changes
            // are merged.
            if( hasFlag( PresentationUtils.FLAG_SHAPE ) )
            {
                if( !colorMap.isEmpty() )
                    cellsToColors = new HashMap<>();
                //resend all of the map
                for( Integer cell : colorMap.keySet() )
                {
                    addCellToColorGroup( cellsToColors, cell, colorMap.get( cell ) );
                }
            }
            //add all changed cells to the list
            for( Integer pendingCell : pendingColorMap.keySet() )
            {
                Color pendingColor = pendingColorMap.get( pendingCell );
                //color changed or something was there
                if( !Objects.equals( colorMap.get( pendingCell ), pendingColor ) )
                {
                    if( cellsToColors == null )
                        cellsToColors = new HashMap<>();
                    addCellToColorGroup( cellsToColors, pendingCell, pendingColor );
                }
                if( pendingColor == null )
                {
                    colorMap.remove( pendingCell );
                }
                else
                {
                    colorMap.put( pendingCell, pendingColor );
                }
            }
            // Pending changes are committed into colorMap above, so each change is sent once.
            pendingColorMap.clear();
            if( cellsToColors != null )
            {
                // One attribute per color, listing that color's slot keys separated by commas.
                cellsToColors.forEach( ( color, cells ) -> {
                    if( cells.size() > 0 )
                    {
                        StringJoiner joiner = new StringJoiner( "," );
                        cells.forEach( cell -> joiner.add( cell.toString() ) );
                        PresentationUtils.addAttribute( attributes, values, "3d-cells", SVGUtils.svgColor( color ) + ":" + joiner );
                    }
                } );
            }
        }
    }

    /**
     * Groups slot keys by color. A null color is kept as its own group.
     */
    private void addCellToColorGroup( HashMap<Color, java.util.List<Integer>> cellsToColors, Integer cell, Color color )
    {
        if( cellsToColors.containsKey( color ) )
        {
            cellsToColors.get( color ).add( cell );
        }
        else
        {
            List<Integer> value = new ArrayList<>();
            value.add( cell );
            cellsToColors.put( color, value );
        }
    }

    /**
     * Used both in rack-data and in the color-map slot key, so both must agree on the side count.
     */
    private int sideCount()
    {
        return type == PalletRack.PALLET_RACK_TWO_PALLET_RACKS ? 2 : 1;
    }

    /**
     * <p style="color:maroon">
     * <b>NOTICE:</b> This API is not intended for the use in your program! The main purpose of
     * this API is to support MireMex model generation. If you are using it,
     * we can not guarantee backward compatibility for future versions.
     * </p>
     * updates color map for the whole cell
     * @param side 0 for the first side, 1 for the second side of a double rack
     * @param cell cell position of side where the update occurs, 0..numberOfPositions
     * @param level level of the rack where occupation changed, 0..numberOfLevels
     * @param deep not used
     * @param agentExists true if agent was put on specified position, false otherwise
     */
    @MireMexInternalAPI
    public void updateColorMap( int side, int cell, int level, int deep, boolean agentExists )
    {
        if( colorMapCanvas == null )
        {
            // For multi-row types the canvas spans both racks and the aisle between them.
            // Otherwise it spans only the first rack's depth.
            double maxDepth = getType().numberOfRows() > 1 ? getDepth() + getAisleDepth() + getDepthRight() : getDepth();
            colorMapCanvas = new ShapeCanvas( true, 0, 0, 0, getLength(), maxDepth )
            {
                private static final long serialVersionUID = -3048466605557790296L;

                @Override
                public Presentable getPresentable()
                {
                    return PalletRack.this.getSpace();
                }
            };
        }
        //clear old cell
        double length = getLength();
        double depth = getDepth();
        // Cell width on the canvas is length / numberOfPositions, not cellWidth. For example,
        // length 100 and 5 positions give 20, so cell 3 starts at x 60.
        double cellW = length / numberOfPositions;
        double cellD = depth;
        double cellX = cell * cellW;
        double cellY = 0;
        //adjust for right rack position
        if( side > 0 )
        {
            // The second rack lies beyond the first rack and the shared aisle, and uses its own
            // depth.
            cellY += depth + getAisleDepth();
            cellD = getDepthRight();
        }
        colorMapCanvas.clearRectangle( cellX, cellY, cellW, cellD );
        int numberOfAgents = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        Agent agent;
        for( int l = 0; l < numberOfLevels; l++ )
        {
            for( int d = 0; d < numberOfDeepPositions; d++ )
            {
                // Returns null while no system is connected, so an unconnected rack draws empty
                // cells.
                agent = get( side, cell, l, d );
                if( agent != null )
                {
                    numberOfAgents++;
                    Color color = agent.getColor();
                    r += color.getRed();
                    g += color.getGreen();
                    b += color.getBlue();
                }
            }
        }
        if( numberOfAgents > 0 )
        {
            Color actualColor;
            //for one level and one deep position just take the color
            if( numberOfLevels == 1 && numberOfDeepPositions == 1 )
            {
                // A single-level, single-deep cell holds at most one agent, so the sums are that
                // agent's own channels.
                actualColor = new Color( r, g, b );
            }
            else
            {
                //average color of the agents, alpha proportional to the cell occupation
                double maxCap = 255 * numberOfAgents;
                // Alpha is proportional to how full the cell is across all levels and deep
                // positions. For example, 3 agents in a 2-level, 2-deep cell give 255 * 3 / 4 =
                // 191. The 255. literal forces floating-point division.
                int alpha = (int) ( 255. * numberOfAgents / ( numberOfLevels * numberOfDeepPositions ) );
                // Because maxCap = 255 * numberOfAgents, each channel works out to the channel sum
                // divided by the number of agents. For example, red sums of 300 from 2 agents give
                // 150.
                actualColor = new Color( (int) ( 255 * r / maxCap ), (int) ( 255 * g / maxCap ), (int) ( 255 * b / maxCap ), alpha );
            }
            // Inset by 1 on every side, so neighbouring filled cells stay visibly separated.
            colorMapCanvas.fillRectangle( cellX + 1, cellY + 1, cellW - 2, cellD - 2, actualColor );
        }
        // Both maps are created together, so a non-null pendingColorMap always implies a non-null
        // colorMap.
        if( colorMap == null )
        {
            colorMap = new HashMap<>();
            pendingColorMap = new HashMap<>();
        }
        //deep positions are taken in reverse order for the second side and for left-to-right or undirected racks
        boolean rightToLeftDirection = side == 1 || direction == PalletRack.PALLET_RACK_LEFT_TO_RIGHT || direction == PalletRack.PALLET_RACK_NO_DIRECTION;
        for( int i = 0; i < numberOfDeepPositions; i++ )
        {
            // The i-th slot sent maps to deep index numberOfDeepPositions - 1 - i on the second
            // side and for left-to-right or undirected racks. Otherwise it maps to i.
            Agent a = get( side, cell, level, rightToLeftDirection ? numberOfDeepPositions - i - 1 : i );
            // Each slot takes the color of the agent get() returns there, or null when it is
            // empty.
            Color c = a != null ? a.getColor() : null;
            // Flat key for one slot in the color map: deep index varies fastest, then cell, then
            // side, then level. For example, with 2 deep positions, 5 positions and 2 sides, slot
            // i=0 at side 1, cell 3, level 1 gives 0 + 3*2 + 1*2*5 + 1*2*5*2 = 36. Changing
            // numberOfDeepPositions or the type changes every key.
            int index = i + cell * numberOfDeepPositions + side * numberOfDeepPositions * numberOfPositions + level * numberOfDeepPositions * numberOfPositions * sideCount();
            // A slot is queued when its color differs from the committed one. It is also queued
            // when it is already pending, so that a later change back to the committed color
            // replaces the earlier queued value instead of leaving it behind.
            if( pendingColorMap.containsKey( index ) || !Objects.equals( colorMap.get( index ), c ) )
                pendingColorMap.put( index, c );
        }
    }
}
