package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Path2D;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * A polyline given by point offsets (dx, dy) from its origin (x, y).
 * The total length of a {@code TargetLine} is the sum of the distances between its consecutive points.
 */
public class TargetLine extends AbstractLevelMarkup 
        implements HasBoundingRectangle {

    /**
     * Fields are either set by the array constructor or packed by addPoint(); doInitialize() turns
     * the packed form into two equal-length arrays of at least 2 points.
     */
    private static final long serialVersionUID = -5644504854285254364L;
    
	protected double originX;
	protected double originY;
	
	/**
	 * Before initialization with addPoint(), offsetsX holds the point count at index 0 followed by
	 * interleaved x,y pairs, and offsetsY stays null.
	 */
	protected double[] offsetsX;
	protected double[] offsetsY;

    protected Color    color = UtilitiesColor.markupDefaultPedestrian;
    
    // cache the length and the offsets (cumulative sum of length diffs) for fast searching
    private double totalLength;
    /**
     * cumulativeLengths[i] is the length from the first point to the end of segment i. Points
     * (0,0),(3,4),(3,10) give [5, 11] and total 11.
     */
    private double[] cumulativeLengths;
	
    /**
     * Transient, so the view is rebuilt on first use after deserialization.
     */
    private transient Path2D cachedPath2D = null;
    
    public TargetLine() {
		
	}
    	
    //////////////////////////////////////////////////////////////////////////////////

    @Deprecated
    public TargetLine( 
    		Agent owner, ShapeDrawMode mode, boolean visible, 
    		double originX, double originY,
			double[] dx, double[] dy, 
			Color color  ) {
    	
    	super( owner, mode, visible );
    	
        this.originX = originX;
        this.originY = originY;
        
        this.color = color;
		
		// offsetsY becomes non-null here, so doInitialize() does not try to unpack these arrays.
		if ( dx == null || dy == null || dx.length==0 || dx.length!=dy.length )
			throw error( "Error: Invalid dx, dy arguments: should be not empty arrays with equal sizes" );

        this.offsetsX = dx;
        this.offsetsY = dy;
    }
    
	//////////////////////////////////////////////////////////////////////////////////
    
    // sets the default color of this kind of markup
    @Override
    void setDefaultFill() {
        setColor(UtilitiesColor.red);
    }

    /**
	 * Returns the x origin coordinate for this line, in model coordinates.
	 */
    public double getX () { 
    	return originX; 
    }
    /**
	 * Returns the y origin coordinate for this line, in model coordinates.
	 */
    public double getY () { 
    	return originY; 
    }

	/**
	 * Sets the x and y origin coordinates for this line, in model coordinates.
	 */
	public void setPos ( double x, double y ) {
		
		ensureNotInitialized();
		
		this.originX = x; 
		this.originY = y; 
		
        setFlag( PresentationUtils.FLAG_GEOMETRY );
	}
    
    /**
     * Adds point to the line, the point is an offset relative to the origin of the line.
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     */
    public void addPoint(double x, double y) {
    	
    	ensureNotInitialized();
    	
        // The first array has 11 slots: the count plus room for 5 points.
        if (offsetsX == null) {
            offsetsX = new double[ 11 ];
            offsetsX[ 0 ] = 0;
        }
            
        // Pair n starts at index 2n-1. Adding the 6th point needs index 12, which exceeds 11, so
        // the array grows to 25 and the 11 used slots are copied.
        int nPoints = (int)++offsetsX[ 0 ];
        int idx = nPoints*2 + 1;
        if (idx > offsetsX.length) {
            double[] oldOffsets = offsetsX;
            offsetsX = new double[ nPoints*4 + 1 ];
            System.arraycopy( oldOffsets, 0, offsetsX, 0, (nPoints - 1)*2 + 1 );
        }
        
        idx -= 2;
        offsetsX[ idx++ ] = x;
        offsetsX[ idx++ ] = y;

        setFlag( PresentationUtils.FLAG_GEOMETRY );
    }
    
    @Override
    void doInitialize() {
    	
    	super.doInitialize();
    	
    	// A null offsetsY is the only sign that points came from addPoint().
    	if (offsetsY == null) {
    		// points were added with addPoint(): unpack them
    		if (this.offsetsX == null || this.offsetsX[ 0 ] < 2) {
    			throw error("Error: line should have at least 2 points");
    		}
            int nPoints = (int)this.offsetsX[ 0 ];

            double[] oldOffsets = this.offsetsX;
            this.offsetsX = new double[ nPoints];
            this.offsetsY = new double[ nPoints];

            int idx = 1; // offsetsX  [ 0 ] keeps the point count
            for (int i = 0; i < nPoints; i++) {
            	this.offsetsX[i] = oldOffsets[idx++];
            	this.offsetsY[i] = oldOffsets[idx++];
            }        
    	}
    	
    	int nPoints = offsetsX.length;
    	
    	if ( nPoints < 2 ) {
			throw error("Error: line should have at least 2 points");
		}
    	
    	// One entry per segment, so n points give n-1 entries.
    	this.cumulativeLengths = new double[nPoints - 1];

        this.totalLength = 0;

        for ( int i = 0; i < cumulativeLengths.length; i++ )
        {
    		double sLength = Utilities.getDistance(
            		offsetsX[ i ], offsetsY[ i ], 
            		offsetsX[ i + 1], offsetsY[ i + 1] );

    		if (sLength == 0)
    			error("Empty segment in line");

            this.totalLength += sLength;
    		cumulativeLengths[ i ] = this.totalLength;
        }
        
        if ( this.totalLength == 0 )
    		error("Empty line");    	
    }
    
    public int getNPoints()
    {
        return offsetsX.length;
    }
    
    public double getPointDx(int index)
    {
        return offsetsX[ index ];
    }
    public double getPointDy(int index)
    {
        return offsetsY[ index ];
    }
    
    public void setColor(Color color) {
    	
    	if ( Objects.equals( color, this.color ) )
    		return;
    	
    	this.color = color;
    	
    	setFlag(PresentationUtils.FLAG_COLOR);
    }
    

	/**
	 * <p>Returns a line color (only for the case when it is set as a {@link Color} value)
	 */
    public Color getColor () { 

    	if ( color instanceof Color )
    		return color;
    	else
    		return null;
	}

    //////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the total length of the line.
     */
	public final double length() {
		ensureInitialized();
		return totalLength;
	}

    /**
     * Finds the point on the line at the given offset from its start.
     * @return the passed point, or a newly allocated one if {@code dest} is null, in the model coordinates.
     */
	public final Point getPointAtOffset(double offset, Point dest) {
		if ( dest == null ) 
			dest = new Point();
		computePointAtOffset(offset, dest);
		return dest;
	}
	    
	/**
     * Computes the point at the given offset along the line and stores it in {@code dest}.
     */
    private void computePointAtOffset(double offset, final Point dest) {
		
    	ensureInitialized();
		
		// Offsets up to 1e-4 outside [0, length] are clamped, which absorbs rounding in callers
		// that compute the offset.
		if ( offset > this.totalLength ) {
			if ( offset < this.totalLength + 1e-4 )
				offset = this.totalLength;
			else
				formatError("Offset (%s) is greater than length (%s)", offset, this.totalLength);
		}
		else if ( offset < 0 ) {
			if ( offset > -1e-4 )
				offset = 0;
			else
				formatError("Offset (%s) is negative", offset);
		}

		// An exact hit gives the segment that ends at the offset. A miss gives the insertion
		// point, which is the first segment ending past the offset. With [5, 11], offset 7 gives
		// idx 1, prevLength 5 and prop 2/6.
		int idx = Arrays.binarySearch( this.cumulativeLengths, offset );
		if ( idx < 0 )
			idx = -idx - 1;
		
		double prevLength = idx > 0 ? this.cumulativeLengths[idx - 1] : 0;
		
		double prop = (offset - prevLength) / 
			( this.cumulativeLengths[idx] - prevLength );
		
		// Offsets are relative, so the origin is added only to the final point.
		dest.x = originX + offsetsX[idx] + prop * ( offsetsX[idx + 1] - offsetsX[idx] );
		dest.y = originY + offsetsY[idx] + prop * ( offsetsY[idx + 1] - offsetsY[idx] );
	}

    /**
     * Checks if given point is inside the line with a default tolerance of 1e-4.
     */
    @Override
    public boolean contains(double x, double y) {
        // 1e-8 is the square of the 1e-4 tolerance.
        return containsSq(x, y, 1e-8);
    }
    
    /**
     * Checks if the given point is inside the line with the given tolerance.
     */
	public boolean contains(double x, double y, double tolerance) {
		return containsSq(x, y, UtilitiesMath.sqr(tolerance));
	}

	/**
	 * Checks whether the given point is located inside the line in the model coordinates.
	 * @param tolSq the square of the maximal distance between the point and line to be inside the line, in model coordinates. Should be >= 0.
	 */
	public boolean containsSq(double px, double py, double tolSq) {
		
		ensureInitialized();
		
		// The query point is moved into offset space once, so the segments do not have to be
		// moved.
		double rx = px - this.originX;
		double ry = py - this.originY;
		
        for ( int i = 1; i < offsetsX.length; i++ )
        {
            double spx = offsetsX[ i - 1 ];
            double spy = offsetsY[ i - 1 ];
            double epx = offsetsX[ i ];
            double epy = offsetsY[ i ];
            double distSq = Utilities.getDistanceFromPointToSegmentSq( spx, spy, epx, epy, rx, ry );
            if ( distSq <= tolSq )
            	return true;
        }
        
        return false;
	}
    
    //////////////////////////////////////////////////////////////////////////////////
	
    /**
	 * @return a new Point object randomly located on the line,
	 * using the default random generator of the engine
	 */
    public Point randomPointInside() {
    	 // Requires an owner with an engine.
    	 return randomPointInside( owner.getEngine().getDefaultRandomGenerator(), null);
    }
    
	public final Point randomPointInside( Random r, Point dest) {
		double t = UtilitiesRandom.uniform( 0, this.length(), r );
		if ( dest == null ) 
			dest = new Point();
		computePointAtOffset(t, dest);
		return dest;
	}

	/**
	 * Finds the point on the line which is the nearest point to some given point and set it in the dest point.
	 * @return square of a separation between the passed point and the closest point on the line.  
	 */
	public double getNearestPoint(
			double origX, double origY,
			Point dest ) {

		ensureInitialized();

		double minDistSq = Double.POSITIVE_INFINITY;
		// dest must be non-null. With at least 2 points, the first segment always sets it.
		Point nearestPoint = new Point();

		// Distances are computed in offset space and the result is shifted back by the origin at
		// the end.
		origX -= this.originX;
		origY -= this.originY;
		
		for ( int i = 1; i < offsetsX.length; i++ ) {
			Utilities.getNearestPointOnSegment(nearestPoint, 
					offsetsX[i - 1], offsetsY[i - 1],
					offsetsX[i], offsetsY[i], 
					origX, origY);
			double distSq = nearestPoint.distanceSq(origX, origY, nearestPoint.z);
			if ( distSq < minDistSq ) {
				minDistSq = distSq;
				dest.setLocation(nearestPoint);
			}
		}

		dest.x += this.originX;
		dest.y += this.originY;

		return minDistSq;
	}

    /**
     * Returns the line as a path2d.
     * The path is cached, so it should not be stored or modified.
     */
    public Path2D toPath2D() {

    	if ( cachedPath2D == null ) {
    		ensureInitialized();
    		// This view reads the live fields, so its points follow this line. ensureInitialized()
    		// runs first so that offsetsY is already unpacked.
    		cachedPath2D = new Path2D() {
    			@Override
    			public double getY() {
    				return TargetLine.this.originY;
    			}
    			@Override
    			public double getX() {
    				return TargetLine.this.originX;
    			}
    			@Override
    			public double getPointDy(int index) {
    				return TargetLine.this.offsetsY[index];
    			}
    			@Override
    			public double getPointDx(int index) {
    				return TargetLine.this.offsetsX[index];
    			}
    			@Override
    			public int getNPoints() {
    				return TargetLine.this.offsetsX.length;
    			}
    		};
    	}

    	return cachedPath2D;
    }
	    
   	///////////////////////////////////////////////////////////
	// Implementation of the HasBoundingRectangle interface //
	///////////////////////////////////////////////////////////
   	
    /**
	 * Returns a newly created bounding rectangle of the origin and all points, in model coordinates.
	 */
	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {

		BoundingRectangle br = new BoundingRectangle();

		// The origin is always included, even when no point has a zero offset.
		br.add(originX, originY);

		for (int i = 0; i < offsetsX.length; i++) {
			br.add(originX + offsetsX[i], originY + offsetsY[i]);
		}

		return br;
	}
	
    @Override
    protected String getSvgElementName() {
        return "MarkupTargetLine";
    }
    
    @Override
    protected void collectAttributes( 
    		List<String> attrs, List<String> values
    		) {

        super.collectAttributes(attrs, values);
        
        if ( hasFlag( PresentationUtils.FLAG_COLOR ) )
            PresentationUtils.addAttribute( attrs, values, "color", this.color );
        
        if ( hasFlag( PresentationUtils.FLAG_GEOMETRY ) ) {
            
            PresentationUtils.addPosition( attrs, values, this.getX(), this.getY() );
            
            // Points are written as space-separated "dx,dy " pairs relative to the position
            // written above.
            StringBuilder sb = new StringBuilder("");
            
            for ( int i=0; i < this.getNPoints(); i++ ) {
            	sb.append( 
            			new StringBuilder(String.valueOf(SVGUtils.svgNumberFormat(this.getPointDx(i))))
            			.append(",")
            			.append( SVGUtils.svgNumberFormat(this.getPointDy(i)) )
            			.append(" ")
            			.toString()
            			);
            }
            PresentationUtils.addAttribute( attrs, values, "points", sb.toString());
        }
    }
    
}
