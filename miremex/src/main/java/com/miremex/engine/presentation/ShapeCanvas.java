/*
 * A drawing canvas that paints fill, circle and clear operations into a local ARGB image and also
 * records each one as a named command with formatted arguments. Each drawing method first requires
 * the owner's experiment to be an ExperimentSimulation, then records the command, draws through
 * drawOn and marks content dirty. collectSvgAttributes later sends either the pending command list
 * ending with update, or the whole image as a PNG data URL once the list has overflowed. When
 * state is saved, the image is written as PNG bytes and drawn back into a fresh buffer on loading.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Representation of a canvas.
 */
public class ShapeCanvas extends Shape {
	private static final long serialVersionUID = -7423186041887925954L;
	/**
	 * The limit on pending commands; going one past it sets overflowed and drops the list.
	 */
	private static int maxCommands = 25_000;
	protected double width = 50.0;
	protected double height = 50.0;
	/**
	 * These two lists run in parallel: entry i of operationArgs belongs to entry i of
	 * operationNames, and args may be null, as for clear. They are transient, so readObject
	 * rebuilds them.
	 */
	private transient List<String> operationNames;
	private transient List<String> operationArgs;
	/**
	 * Set once the command list grows past maxCommands. While it is set, no commands are recorded,
	 * and the next content update sends the full image instead.
	 */
	private boolean overflowed = false;
	private transient BufferedImage buffer;
	/**
	 * True when nothing has been drawn since creation or the last clear. When false,
	 * postSVGShapeSpecificAttributes sends the full image.
	 */
	private boolean clean = true;
	private String compositeOperation;
	private AlphaComposite composite;
	
	private final static RenderingHints antialiasingHints = new RenderingHints( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	
	public ShapeCanvas( double width, double height ) {
		this( true, 0, 0, 0, width, height );
	}
	
	public ShapeCanvas( boolean interactive, double x, double y, double rotation, double width, double height ) {
		super();
		this.interactive = interactive;
		posX = x;
		posY = y;
		this.rotation = rotation;
		// Negative sizes are clamped to zero, and the setters below clamp the same way before
		// comparing.
		this.width = Math.max( 0, width );
		this.height = Math.max( 0, height );
		initLists();
	}
	
	public double getWidth() {
		return width;
	}

	public void setWidth( double width ) {
		width = Math.max( 0, width );
		if (width == this.width) {
			return;
		}
		this.width = width;
		markDirty( PresentationUtils.FLAG_SIZE );
	}

	public double getHeight() {
		return height;
	}

	public void setHeight( double height ) {
		height = Math.max( 0, height );
		if (height == this.height) {
			return;
		}
		this.height = height;
		markDirty( PresentationUtils.FLAG_SIZE );
	}

	public void setSize( double width, double height ) {
		width = Math.max( 0, width );
		height = Math.max( 0, height );
		if (width == this.width && height == this.height) {
			return;
		}
		this.width = width;
		this.height = height;
		markDirty( PresentationUtils.FLAG_SIZE );
	}
	
	@Override
	public boolean contains( double ax, double ay ) {
		double localX = PresentationUtils.toLocalX( ax, ay, posX, posY, rotation, scaleX );
		double localY = PresentationUtils.toLocalY( ax, ay, posX, posY, rotation, scaleY );
		if (PresentationUtils.isInsideRectangle( localX, localY, width, height )) {
			return true;
		}
		return false;
	}
	
	public void setGlobalCompositeOperation( String operation ) {
		if (!updateVisibility()) {
			return;
		}
		recordOperation( "global-composite-operation", operation );
		compositeOperation = operation;
		
		// The mode name is recorded and stored as given for every value. Only the Porter-Duff
		// modes change the AlphaComposite used for local drawing, so multiply or an unknown name
		// leaves composite at its previous value.
		switch( operation ) {
		case "source-over":
			composite = AlphaComposite.SrcOver;
			break;
		case "source-in":
			composite = AlphaComposite.SrcIn;
			break;
		case "source-out":
			composite = AlphaComposite.SrcOut;
			break;
		case "source-atop":
			composite = AlphaComposite.SrcAtop;
			break;
		case "destination-over":
			composite = AlphaComposite.DstOver;
			break;
		case "destination-in":
			composite = AlphaComposite.DstIn;
			break;
		case "destination-out":
			composite = AlphaComposite.DstOut;
			break;
		case "destination-atop":
			composite = AlphaComposite.DstAtop;
			break;
		case "xor":
			composite = AlphaComposite.Xor;
			break;
		case "copy":
			composite = AlphaComposite.Src;
			break;
		// modes without an AlphaComposite equivalent keep the current composite for local drawing
		case "darken":
		case "multiply":
		case "color-burn":
		case "lighten":
		case "screen":
		case "color-dodge":
		case "overlay":
		case  "soft-light": 
		case "hard-light":
		case "difference":
		case "exclusion":
		case "hue":
		case "saturation":
		case "color":
		case "luminosity":
		case "lighter":
		default:
			break;
		}
		
		markDirty( PresentationUtils.FLAG_CONTENT );
	}
	
	public void fillRectangle(  double x, double y, double w, double h, Paint fillColor ) {
		if (!updateVisibility()) {
			return;
		}
		recordOperation( "fill-rect", 
			SVGUtils.svgNumberFormat( x ) + " " +
			SVGUtils.svgNumberFormat( y ) + " " +
			SVGUtils.svgNumberFormat( w ) + " " +
			SVGUtils.svgNumberFormat( h ) + " " +
			SharedUtils.svgColor( fillColor ) );
		// composite stays null until a Porter-Duff mode is set, and the Graphics2D default is used
		// until then. Coordinates are rounded to whole pixels, so x 2.5 gives 3.
		drawOn( g -> {
			if (composite != null) {
				g.setComposite( this.composite );
			}
			g.setPaint( fillColor );
			g.fillRect( (int) Math.round( x ), (int) Math.round( y ), (int) Math.round( w ), (int) Math.round( h ) );
		} );
		clean = false;
		markDirty( PresentationUtils.FLAG_CONTENT );		
	}
	
	public void fillCircle( double x, double y, double radius, Paint fillColor ) {
		if (!updateVisibility()) {
			return;
		}
		recordOperation( "fill-circle", 
			SVGUtils.svgNumberFormat( x ) + " " +
			SVGUtils.svgNumberFormat( y ) + " " +
			SVGUtils.svgNumberFormat( radius ) + " " +
			SharedUtils.svgColor( fillColor ) );
		drawOn( g -> {
			if (composite != null) {
				g.setComposite( this.composite );
			}
			g.setPaint( fillColor );
			// The circle is drawn as an oval in its bounding square: centre 10, 10 with radius 4
			// gives a box from 6, 6 that is 8 by 8.
			g.fillOval( (int) Math.round( x - radius ), (int) Math.round( y - radius ), (int) Math.round( 2.0 * radius ), (int) Math.round( 2.0 * radius ) );
		} );
		clean = false;
		markDirty( PresentationUtils.FLAG_CONTENT );		
	}	
	
	public void clearRectangle( double x, double y, double w, double h ) {
		if (!updateVisibility()) {
			return;
		}		
		recordOperation( "clear-rect",
			SVGUtils.svgNumberFormat( x ) + " " +
			SVGUtils.svgNumberFormat( y ) + " " +
			SVGUtils.svgNumberFormat( w ) + " " +
			SVGUtils.svgNumberFormat( h ) );
		drawOn( g -> {
			// Src copies the paint over the pixels instead of blending, ignoring the stored
			// composite.
			g.setComposite( AlphaComposite.Src );
			g.setPaint( UtilitiesColor.TRANSPARENT );
			g.fillRect( (int) Math.round( x ), (int) Math.round( y ), (int) Math.round( w ), (int) Math.round( h ) );
		} );
		clean = false;
		markDirty( PresentationUtils.FLAG_CONTENT );
	}
	
	public void clear() {
		if (!updateVisibility()) {
			return;
		}
		// Pending commands are dropped first, so after a clear the list holds only the clear
		// command.
		initState();
		recordOperation( "clear", null );
		drawOn( g -> {
			g.setComposite( AlphaComposite.Src );
			g.setPaint( UtilitiesColor.TRANSPARENT );
			// Width and height are truncated to whole pixels here, matching the buffer size used
			// in getImage.
			g.fillRect( 0, 0, (int) width, (int) height );
		} );
		clean = true;
		markDirty( PresentationUtils.FLAG_CONTENT );		
	}
	
	@Override
	protected String getSvgTagName() {
		return "ShapeCanvas";
	}

	@Override
	public void postSVGShapeSpecificAttributes( List<String> attrNames, List<String> attrValues, boolean first  ) {
		super.postSVGShapeSpecificAttributes(attrNames, attrValues, first);

		PresentationUtils.addAttribute( attrNames, attrValues, "width", width );
		PresentationUtils.addAttribute( attrNames, attrValues, "height", height );
		// Anything drawn since the last clear is sent as a full image. The pending commands are
		// then dropped, because the buffer already contains their result.
		if (!clean) {
			PresentationUtils.addAttribute( attrNames, attrValues, "image", getImageBase64() );
			initState();
		}
		if (compositeOperation != null) {
			PresentationUtils.addAttribute( attrNames, attrValues, "global-composite-operation", compositeOperation );
		}
	}
	
	@Override
	protected void collectSvgAttributes( List<String> attrNames, List<String> attrValues, boolean first  ){
		super.collectSvgAttributes(attrNames, attrValues, first);
		if (hasFlags( PresentationUtils.FLAG_CONTENT )) {
			// After an overflow the whole image replaces the lost commands, and overflowed is
			// cleared so recording starts again.
			if( overflowed ) {
				PresentationUtils.addAttribute( attrNames, attrValues, "image", getImageBase64() );
				if (compositeOperation != null) {
					PresentationUtils.addAttribute( attrNames, attrValues, "global-composite-operation", compositeOperation );
				}
				overflowed = false;
			}			
			else if( !operationNames.isEmpty() ) {
				for( int i = 0; i < operationNames.size(); i++ ) {
	                PresentationUtils.addAttribute( attrNames, attrValues, operationNames.get( i ), operationArgs.get( i ) );
				}
				// The update marker follows the commands, and the list is then emptied so each
				// command is sent once.
				PresentationUtils.addAttribute( attrNames, attrValues, "update" );
				initState();
			}
		}		
	}	
	
	private boolean updateVisibility() {
		// For any experiment that is not an ExperimentSimulation, every drawing call returns
		// without recording or painting.
		return getPresentable().getExperiment() instanceof ExperimentSimulation;
	}
	
	private void recordOperation( String operation, String args ) {
		if (overflowed) {
			return;
		}
		operationNames.add( operation );
		operationArgs.add( args );
		// For example, with the limit at 25,000, the 25,001st command clears both lists and sets
		// overflowed.
		if (operationNames.size() > maxCommands) {
			initState();
			overflowed = true;
		}
	}
	
	private void initState() {
		operationNames.clear();
		operationArgs.clear();
	}
	
	@SuppressWarnings("resource")
	private void drawOn( Consumer<Graphics2D> drawer ) {
		// Sizes below one pixel after truncation, such as a width of 0.6, skip drawing entirely.
		if ((int)width < 1 || (int)height < 1) {
			return;
		}
		BufferedImage image = getImage();
		Graphics2D graphics = image.createGraphics();
		graphics.addRenderingHints( antialiasingHints );
		try {
			drawer.accept( graphics );
		}
		finally {
			graphics.dispose();			
		}
	}
	
	private BufferedImage getImage() {
		// A new buffer is made whenever the truncated size differs. The old image is then drawn at
		// 0, 0, so content is kept, and cropped when shrinking. That drawOn calls getImage again,
		// which returns at once because the size now matches.
		if (buffer == null || buffer.getWidth() != (int)width || buffer.getHeight() != (int)height) {
			BufferedImage oldBuffer = buffer;
			
			// The product is computed in double, so the check itself cannot overflow. For example,
			// 50,000 by 50,000 gives 2.5e9, which exceeds Integer.MAX_VALUE and reports
			// CANVAS_TOO_LARGE.
			if (width*height > Integer.MAX_VALUE) {				
				getPresentable().getExperiment().error( ErrorMessages.CANVAS_TOO_LARGE, Integer.MAX_VALUE );
			}
			
			try {
				buffer = new BufferedImage( (int)width, (int)height, BufferedImage.TYPE_INT_ARGB );
			}
			catch (NegativeArraySizeException e) {
				// A NegativeArraySizeException for an area at or below this limit is rethrown
				// unchanged; above it, the error is reported as CANVAS_TOO_LARGE.
				if (!(width*height > 536870911)) {
					throw e;
				}
				getPresentable().getExperiment().error( ErrorMessages.CANVAS_TOO_LARGE, 536870911 );
			}
			
			drawImage( oldBuffer );
		}
		return buffer;
	}
	
	private void drawImage( BufferedImage image ) {
		if (image != null) {
			drawOn( graphics -> graphics.drawImage( image, null, 0, 0 ) );
		}
	}
	
	private String getImageBase64() {
		try {
			// Failures while encoding are printed and yield null instead of a data URL.
			return toDataUrl( toPngBytes() );
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private byte[] toPngBytes() throws IOException {
		// Without a buffer there is no image to encode, so null is returned, and writeObject then
		// stores null.
		if (buffer == null) {
			return null;
		}
		try( ByteArrayOutputStream stream = new ByteArrayOutputStream() ) {
			ImageIO.write( getImage(), "png", stream );
			stream.flush();
			byte[] bytes = stream.toByteArray();
			return bytes;
		}
	}
	
	// save images while saving simulation state
	
	@SuppressWarnings("resource")
	private void writeObject( ObjectOutputStream out  ) throws IOException {
		// Default fields go first, then the image as PNG bytes or null; readObject reads them back
		// in the same order.
		out.defaultWriteObject();		
		byte[] bytes;
		try {
			bytes = toPngBytes();
		}
		catch (Exception ex) {
			bytes = null;
		}
		out.writeObject( bytes );
	}	
	
	@SuppressWarnings("resource")
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The transient lists are rebuilt before anything else. The buffer is recreated by drawing
		// the decoded image, so its size comes from the restored width and height, not from the
		// stored image.
		initLists();
		byte[] bytes = (byte[]) in.readObject();
		if (bytes != null) {
			try {
				try (ByteArrayInputStream stream = new ByteArrayInputStream( bytes )) {
					BufferedImage image = ImageIO.read( stream );
					drawImage( image );
				}
			}
			catch (Exception ex) {
				// the saved image is skipped if it can't be restored
			}
		}
	}
	
	private void initLists() {
		operationNames = new ArrayList<>();
		operationArgs = new ArrayList<>();		
	}
}
