/*
 * Holds a CAD drawing placed as a rectangle of a given size. The drawing has named layers whose
 * visibility and custom colours can be changed one by one, plus a background colour. Every setter
 * compares against the current value and calls markDirty with the size or appearance flag only on
 * a real change. collectSvgAttributes then reads those flags and turns the state into SVG
 * attributes. On content changes it loads a pre-rendered PNG or, failing that, per-layer SVG
 * fragments from the resource tree. On appearance changes it sends the background and layer
 * settings. A lazily created CadComponent registers the rectangle outline in the SVG context.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.SVGComponentHolder;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SVGContext;
import com.miremex.engine.internal.presentation.SVGContextUtils;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Represents a CAD graphics element
 */
@SuppressWarnings("deprecation")
public class ShapeCAD extends Shape implements SVGComponentHolder {
	private static final long serialVersionUID = 7524622851694713382L;
	private double width = 50.0;
	private double height = 50.0;
	private final String resourceRoot;
	private final String imageFileName;
	private final int unitId;
	private java.awt.Color backgroundColor;
	private final String[] layerNames;
	/**
	 * Maps each layer name to its position in layerNames, layerVisible and customLayerColors. All
	 * three arrays share that index, so every lookup by name goes through this map.
	 */
	private final Map<String, Integer> layerIndexByName;
	private boolean[] layerVisible;
	private java.awt.Color[] customLayerColors;
	
	/**
	 * Not serialized; restoreOwner sets it again after loading.
	 */
	private transient Presentable owner;
	
	public ShapeCAD( Presentable owner, boolean interactive, double x, double y, double width, double height, String resourceRoot, String imageFileName, int unitId, Color backgroundColor, String[] layerNames, Color[] cls ) {
		super();
		this.interactive = interactive;
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.owner = owner;
		this.resourceRoot = resourceRoot;
		this.imageFileName = imageFileName;
		this.unitId = unitId;
		this.backgroundColor = backgroundColor;
		// The check runs after the earlier fields are already set, so a mismatch throws before any
		// layer state is built. With duplicate names the map keeps the last index.
		if (layerNames == null || cls == null || layerNames.length != cls.length) {
			throw new IllegalArgumentException(ErrorMessages.LAYER_ARRAYS_MISMATCH);
		}
		this.layerNames = layerNames;		
		this.layerIndexByName = new HashMap<>();
		for (int i = 0; i < layerNames.length; i++) {
			layerIndexByName.put(layerNames[i], i);
		}
		this.layerVisible = new boolean[layerNames.length];
		// Every layer starts visible, and the colour array passed in is kept as given rather than
		// copied.
		Arrays.fill(this.layerVisible, true);		
		this.customLayerColors = cls;
	}

	public void setWidth(final double width) {
		// The comparison is an exact double comparison, so setting the same width again skips
		// markDirty.
		if (width == this.width) {
			return;
		}
		this.width = width;
		markDirty( PresentationUtils.FLAG_SIZE );
	}
	
	public double getWidth() {
		return width;
	}

	public void setHeight(final double height) {
		if (height == this.height) {
			return;
		}
		this.height = height;
		markDirty( PresentationUtils.FLAG_SIZE );
	}
	
	public double getHeight() {
		return height;
	}
	
	@Override
	public Point randomPointInside( Random rng ) {
		return PresentationUtils.randomPointInRectangle( this, rng, width, height );
	}	
	
	public String getImageFileName() {
		return imageFileName;
	}
	
	public String[] getLayerNames() {
		return layerNames;
	}
	
	public boolean isLayerVisible( String layerName ) {
		Integer index = layerIndexByName.get( layerName );
		// An unknown name reports false instead of throwing, unlike setLayerVisible.
		if (index == null) {
			return false;
		}
		return layerVisible[index];
	}
	
	public void setLayerVisible( String layerName, boolean b ) {
		Integer index = layerIndexByName.get( layerName );
		if (index == null) {
			throw new RuntimeException( SharedUtils.formatSafe( ErrorMessages.UNKNOWN_LAYER, layerName ) );
		}
		// Only an actual change marks appearance dirty, so repeating the same value leaves the
		// dirty flags untouched.
		if (layerVisible[index] != b) {
            layerVisible[index] = b;
            markDirty( PresentationUtils.FLAG_APPEARANCE );
		}
	}
	
	public void setVisibleLayers( String... layerNames ) {
		// Hides every layer directly in the array, then shows each named one through
		// setLayerVisible. That call throws on an unknown name and marks appearance dirty for each
		// layer it switches on. For example, with layers A, B and C all visible,
		// setVisibleLayers("B") leaves only B visible.
		Arrays.fill( this.layerVisible, false );
		for (String layerName : layerNames) {
			setLayerVisible( layerName, true );
		}
	}	
	
	public java.awt.Color getCustomLayerColor( String layerName ) {
		Integer index = layerIndexByName.get( layerName );
		if (index == null) {
			// Returns null both for an unknown name and for a layer whose colour entry is null.
			return null;
		}
		return customLayerColors[index];
	}
	
	public void setCustomLayerColor( String layerName, java.awt.Color color ) {
		Integer index = layerIndexByName.get( layerName );
		if (index == null) {
			throw new RuntimeException( SharedUtils.formatSafe( ErrorMessages.UNKNOWN_LAYER, layerName ) );
		}
		// A null-safe comparison, so the layer is marked dirty only when the colour really
		// changes, including a change from or to null.
		if (color != null ? !color.equals(customLayerColors[index]) : customLayerColors[index] != null) {
            customLayerColors[index] = color;
            markDirty( PresentationUtils.FLAG_APPEARANCE );
		}
	}		

	public java.awt.Color getBackgroundColor() {
		return backgroundColor;
	}
	
	public void setBackgroundColor( java.awt.Color backgroundColor ) {
		// Same null-safe comparison as for layer colours: returns early when old and new are equal
		// or both null.
		if (backgroundColor != null ? backgroundColor.equals(this.backgroundColor) : this.backgroundColor == null) {
			return;
		}
        this.backgroundColor = backgroundColor;
        markDirty( PresentationUtils.FLAG_APPEARANCE );
	}
	
	@Override
	public boolean contains( double ax, double ay ) {
		// Maps the point into the shape's local frame using position, rotation and the per-axis
		// scale. It then tests the point against the width by height rectangle.
		double localX = PresentationUtils.toLocalX( ax, ay, posX, posY, rotation, scaleX );
		double localY = PresentationUtils.toLocalY( ax, ay, posX, posY, rotation, scaleY );
		
		if (PresentationUtils.isInsideRectangle( localX, localY, width, height )) {
			return true;
		}
		return false;
	}
	
	@Override
	public Presentable getPresentable() {
		return owner;
	}	
	
	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner( Object owner ) {
		// Any other owner type is passed on to the superclass.
		if (owner instanceof Presentable) {
			this.owner = (Presentable) owner;
		}
		else {
			super.restoreOwner( owner );
		}
	}	
	
	@Override
	public final ShapeCAD clone() {
		return (ShapeCAD) super.clone();
	}
	
	@Override
	protected Shape cloneForGroup( ShapeGroup parent ) {
		ShapeCAD result = (ShapeCAD) super.cloneForGroup( parent );
		// Visibility and colour arrays get fresh copies here, so changing layers on the clone
		// leaves this shape's arrays as they were.
		result.layerVisible = new boolean[layerVisible.length];
		System.arraycopy( layerVisible, 0, result.layerVisible, 0, layerVisible.length );
		result.customLayerColors = new java.awt.Color[customLayerColors.length];
		System.arraycopy( customLayerColors, 0, result.customLayerColors, 0, customLayerColors.length );		
		return result;
	}
	
	@Override
	protected String getSvgTagName() {
		return "ShapeCAD";
	}

	@Override
	public void postSVGShapeSpecificAttributes( List<String> attrNames, List<String> attrValues, boolean first  ) {
		super.postSVGShapeSpecificAttributes(attrNames, attrValues, first);

		PresentationUtils.addAttribute( attrNames, attrValues, "width", getWidth() );
		PresentationUtils.addAttribute( attrNames, attrValues, "height", getHeight() );
	}
	

	/**
	 * Stays true once a PNG has been found, across later calls too. From then on, content updates
	 * skip the per-layer SVG and appearance updates skip layer-settings.
	 */
	private boolean pngLoaded = false;
	
	@Override
	protected void collectSvgAttributes( List<String> attrNames, List<String> attrValues, boolean first ){
		super.collectSvgAttributes( attrNames, attrValues, first );
		
		// layers
		if (hasFlags( PresentationUtils.FLAG_CONTENT )) {
			StringBuilder svgString = new StringBuilder();
			// All CAD resources for this image sit in one folder under a fixed
			// preprocessed-resources path, named through getInternalCADFileName.
			String prefix = String.format( "%s/%s/%s", "al_internal/al_preprocessed_resources", "cad", SharedUtils.getInternalCADFileName( imageFileName ) );
			
			URL urlPng = ExceptionFactory.getResourceURL( owner, resourceRoot, prefix + "/" + SharedUtils.getInternalCADPngFileName( imageFileName ) );
			// A pre-rendered PNG takes priority and is sent whole as a data URL. A read failure
			// here is rethrown unchecked, while the descriptor and layer reads below only print
			// their errors.
			if (urlPng != null) {
				try( InputStream inputStream = urlPng.openStream() ) {
					byte[] bytes = inputStream.readAllBytes();
					
					PresentationUtils.addAttribute( attrNames, attrValues, "png", toDataUrl( bytes ) );
					pngLoaded = true;
				}
				catch (IOException ex) {
					throw new UncheckedIOException( ex );
				}
			}
			
			URL urlDescriptor = ExceptionFactory.getResourceURL( owner, resourceRoot, prefix + "/" + "descriptor" );
		    SVGUtils.SVGCadDescriptor descriptor = null;
			if (urlDescriptor != null) {
				try( InputStream inputStream = urlDescriptor.openStream() ) {
					descriptor = SVGUtils.SVGCadDescriptor.deserialize( inputStream );
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			
			if (descriptor != null) {
				// Without the PNG, each layer file found is wrapped in a g element carrying the
				// layer's SVG id and the stroke and fill from the descriptor. Layers without a
				// file are left out, and the svg attribute is sent even if no layer file was
				// found.
				if (!pngLoaded) {
					for( final String layerName : layerNames ) {
						final URL urlLayerXml = ExceptionFactory.getResourceURL( owner, resourceRoot, prefix + "/" + SharedUtils.dxfLayerNameToFileName( layerName ) );
						if (urlLayerXml != null) {
							SVGUtils.SVGCadLayerDescriptor layerDescriptor = descriptor.layers.get( layerName );

							try( InputStream inputStream = urlLayerXml.openStream() ) {
								svgString.append( "<g id=\"" + SVGUtils.dxfLayerNameToSVGId( layerName ) + "\" stroke=\"" + layerDescriptor.stroke + "\" " );
								svgString.append( "fill=\"" + layerDescriptor.fill + "\">\n" );
								byte[] bytes = inputStream.readAllBytes();
								svgString.append( new String( bytes, StandardCharsets.UTF_8 ) );
								svgString.append( "</g>\n\n" );
							} 
							catch( IOException ex1 ) {
								ex1.printStackTrace();
							}
						}
					}
					
					PresentationUtils.addAttribute( attrNames, attrValues, "svg", svgString );
				}
				// The descriptor's CAD size becomes a four-number box string. For example,
				// cadWidth 200 and cadHeight 100 give "0.0 0.0 " followed by 200 and 100 as
				// formatted by svgNumberFormat.
				PresentationUtils.addAttribute( attrNames, attrValues, "svg-dimensions", "0.0 0.0 " + SVGUtils.svgNumberFormat( descriptor.cadWidth ) + " " + SVGUtils.svgNumberFormat( descriptor.cadHeight ) );
			}
			else if (!pngLoaded) {
				// With neither a PNG nor a descriptor, an empty svg attribute is sent.
				PresentationUtils.addAttribute( attrNames, attrValues, "svg", "" );
			}
		}

		if (hasFlags( PresentationUtils.FLAG_APPEARANCE )) {
			PresentationUtils.addAttribute( attrNames, attrValues, "background-color", backgroundColor );

			// Layer settings are built only while no PNG has been loaded. Each layer adds id, then
			// inherit or hidden, then its colour, separated by colons and ended by a bar. For
			// example, visible A and hidden B give A-id:inherit:A-colour|B-id:hidden:B-colour|.
			if (!pngLoaded) {
				StringBuilder layersInfo = new StringBuilder( "" );
				for( final String layerName : layerNames ) {
					layersInfo.append( SVGUtils.dxfLayerNameToSVGId( layerName ) + ":" );
					layersInfo.append( ( isLayerVisible( layerName ) ? "inherit" : "hidden" ) + ":" );
					layersInfo.append( SVGUtils.svgColor( getCustomLayerColor( layerName ) ) + "|" );
				}
				PresentationUtils.addAttribute( attrNames, attrValues, "layer-settings", layersInfo.toString() );
			}
		}
	}
	
	/**
	 * Not serialized; getSVGComponent creates it on first use, and resetSVGComponent drops it so
	 * the next call builds a new one.
	 */
	private transient CadComponent svgComponent;
	
	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent() {
		if (svgComponent == null) {
			svgComponent = new CadComponent( this );
		}
		return svgComponent;
	}	
	
	@Override
	public void resetSVGComponent() {
		svgComponent = null;
	}
	
	private static class CadComponent extends ShapeSVGComponent<ShapeCAD> {
		public CadComponent(ShapeCAD cad) {
			super(cad);
		}
		
		@Override
		protected boolean updateContext( SVGContext parentComponent ) {
			// Registers the shape's outline with the context as a rectangle, reading the current
			// position, size, rotation and scale at each update.
			return SVGContextUtils.addRectangle( parentComponent, shape.posX, shape.posY, shape.getWidth(), shape.getHeight(), shape.rotation, shape.getScaleX(), shape.getScaleY() );
		}
	}
}
