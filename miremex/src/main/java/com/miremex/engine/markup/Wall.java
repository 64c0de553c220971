package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

/**
 * A wall (line/curve) drawn by path segments.
 */
public class Wall extends AbstractWall 
       implements HasBoundingRectangle, Iterable<MarkupSegment> 
{
	private static final long serialVersionUID = -1734189566556441330L;

    /**
     * The curve sends its initialization checks and errors to this wall, so the curve and the wall
     * share one initialized state.
     */
    private final CircularCurve curve = new CircularCurve() {
    
    	private static final long serialVersionUID = 5783980319575335873L;

    	@Override void ensureInitialized() {
    		Wall.this.ensureInitialized();
    	}
    	@Override void ensureNotInitialized() {
    		Wall.this.ensureNotInitialized();
    	}
		@Override RuntimeException error2(String text) {
			return Wall.this.error(text);
		}
		@Override RuntimeException formatError(String fmt,
				Object... args) {
			return Wall.this.formatError(fmt,args);
		}
    };
	private boolean closed;
    
    public Wall() {
	}
    
    //////////////////////////////////////////////////////////////////
    
    @MireMexInternalCodegenAPI
	public Wall( 
			Agent owner, ShapeDrawMode mode, boolean visible, WallFillingType fillingType, Paint paint, double borderWidth, double outZLevel,
			boolean closed,
			MarkupSegment... path2d
			) {

		super( owner, mode, visible, fillingType, paint, borderWidth, outZLevel );

		for ( MarkupSegment segment: path2d ) {
			curve.addSegment(segment);
		}
		
		// Closing is deferred to doInitialize(), so segments added later are still covered.
		this.closed = closed;
	}
    
    @Deprecated
	public Wall( 
			Agent owner, ShapeDrawMode mode, boolean visible, WallFillingType fillingType, Paint paint, double borderWidth, double outZLevel,
			MarkupSegment... path2d
			) {
		this(owner, mode, visible, fillingType, paint, borderWidth, outZLevel,
				false, path2d);
	}
    
    //////////////////////////////////////////////////////////////////
    
    @Override
    void doInitialize() {
    	
    	// The closing segment is added before both initializations so that it becomes part of the
    	// geometry the curve computes.
    	if ( closed )
    		closeLoopIfNeeded();
    	
    	super.doInitialize();

		curve.initialize();
    }
	
    // adds a line back to the start point if the path doesn't end there
    private void closeLoopIfNeeded() {
		// A wall with no segments has nothing to close.
		if ( getSegmentCount() == 0 )
			return;
		
		MarkupSegment first = curve.getFirstSegment();
		double sx = first.getStartX();
		double sy = first.getStartY();
		double sz = first.getStartZ();
		
		MarkupSegment last = curve.getLastSegment();
		double ex = last.getEndX();
		double ey = last.getEndY();
		double ez = last.getEndZ();
		
		// Exact comparison is used, so ends that differ only by rounding still get a very short
		// closing line.
		boolean sameEndPoints = 
				sx == ex && 
				sy == ey && 
				sz == ez;

		if ( ! sameEndPoints ) {
			lineTo(sx, sy, sz);
		}
	}


	/**
     * Checks if given point is inside the object with a default tolerance of 1e-4.
     */
    @Override
    public boolean contains(double x, double y) {
        // 1e-8 is the square of the 1e-4 tolerance.
        return containsSq(x, y, 1e-8);
    }
    
    /**
     * Checks if the given point is inside the object with the given tolerance.
     */
	public boolean contains(double x, double y, double tolerance) {
		return containsSq(x, y, UtilitiesMath.sqr(tolerance));
	}

	/**
	 * Checks whether the given point is located inside the object in the model coordinates.
	 * @param tolSq the square of the maximal distance between the point and markup to be inside the area, in model coordinates. Should be >= 0.
	 */
	public boolean containsSq(double px, double py, double tolSq) {
		boolean result = false;
		
		// a closed wall contains the points of its area
		if ( closed )
			result = curve.getPath2D().contains( new Point2D.Double(px, py) );
		
		if ( ! result ) {
			// otherwise check the distance to the path
			result = curve.containsSq(px, py, tolSq);
		}
		
		return result;
	}
    
	// Method path drawing delegation
	
	public void startDrawing ( double x, double y, double z ) {
		curve.startDrawing(x, y, z);
	}
	
	public void lineTo ( double x, double y, double z ) {
		curve.lineTo(x, y, z);

	}
	
	public void arcTo ( double destX, double destY, double destZ, double r, double d1, double d2 ) {
		curve.arcTo(destX, destY, destZ, r, d1, d2);
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////////////
	// Curve segment addition
	
    /**
     * Adds another segment to path.
     */
    public void addSegment(MarkupSegment segment) {
        curve.addSegment(segment);
    }

    public int getSegmentCount() {
    	return curve.getSegmentCount();
    }
    
    public MarkupSegment getSegment(int i) {
    	return curve.getSegment(i);
    }
    
    public Iterator<MarkupSegment> iterator() {
    	return curve.iterator();
    }
    
	//////////////////////////////////////////////////////////////////////////////////////////////

    /** 
     * Returns the total length (in model coordinates) of the path along the wall.
     */
	public final double length () {
		return curve.length();
	}

	/**
	 * Finds the point which is the nearest point to some given point and set it in the dest point.
	 * @return square of a separation between the passed point and the closest point on the line.  
	 */
	public double getNearestPoint(double origX, double origY, Point dest) {
		return curve.getNearestPoint(origX, origY, dest);
	}

	/**
	 * Finds the point which is the nearest point to some given point and set it in the dest point.
	 * @return square of a separation between the passed point and the closest point on the path.  
	 */
	public double getNearestPoint(double zLevel, double origX, double origY, Point dest) {
		return curve.getNearestPoint(zLevel, origX, origY, dest);
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////////////
	
    /**
     * Returns an outline (path) that consists of all segments path defined by the object.
     */
	public Path3D toPath3D() {		
		return curve.toPath3D();
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////
   	// Implementation of the HasBoundingRectangle interface //
   	///////////////////////////////////////////////////////////

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {

		BoundingRectangle br = new BoundingRectangle();

		// Null entries in the segment list are skipped.
		curve.segments.stream()
		.filter(segment -> segment != null)
		.forEach(segment -> {
			br.add(segment.getBoundingRectangle());
		});

		return br;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		// Closing only takes effect at initialization, so it cannot be changed after that.
		ensureNotInitialized();
		this.closed = closed;
	}
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String getSvgElementName() {
        return "MarkupPathWall";
    }

    @Override
    protected void collectAttributes( 
            List<String> attrs, List<String> values
            )
    {
        super.collectAttributes(attrs, values);
        
        if ( hasFlag(PresentationUtils.FLAG_GEOMETRY) ) {
            // "d" carries the 2D outline and "3d-d" carries the segment data including z.
            PresentationUtils.addAttribute( attrs, values, "d", curve.buildSvgPath() );
        	PresentationUtils.addAttribute( attrs, values, "3d-d", curve.buildSegmentString() );
        }

        if ( hasFlag(PresentationUtils.FLAG_Z) ) {
            PresentationUtils.addAttribute( attrs, values, "3d-z", getOutsideLevelZ() );
        }
    }

}
