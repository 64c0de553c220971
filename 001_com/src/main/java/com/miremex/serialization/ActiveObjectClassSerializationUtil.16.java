package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OnlineRouteProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.SearchParameters;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.TileURLProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Dissects JDOM XML elements chunk by chunk and plugs the parsed values into model elements.
 */
public class ActiveObjectClassSerializationUtil {

	private static final String centimeterInchUnit = "CENTIMETER_INCH"; //$NON-NLS-1$
	private static final Map<String, String> unitNames;
	@Deprecated
	private static com.miremex.ui.UIHelper uiHelper; 
	@Deprecated
	private static ALPVersion alpVersion;
	/**
	 * In case you ever need to post process a parsed element, this will be called
	 * right after the element is created. The first parameter is an <em>empty</em>
	 * object instance, the second - the matching jdom element.
	 */
	@Deprecated
	private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;

	/**
	 * Each child is optional, and an absent child leaves the matching property untouched.
	 */
	private static void parseRouteProviderProperties(Element routePropsElement, RouteProviderProperties props) {
		String proptStr = routePropsElement.getChildText("RouteProviderType"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setRouteProviderType(RouteProviderTypeEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("TransportType"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setTransportType(TransportTypeEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("RouteNotFound"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setRouteNotFound(RouteNotFoundEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("OnlineRouteProvider"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setOnlineRouteProvider(OnlineRouteProviderEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("RoutingMethod"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setRoutingMethod(RoutingMethodEnum.valueOf(proptStr));
		}
	
		// Unlike the other enums in this method, an unknown pathfinding value is ignored and the
		// current setting is kept. The valueOf calls above throw IllegalArgumentException on
		// unknown names.
		proptStr = routePropsElement.getChildText("PathfindingAlgorithm");
		if (proptStr != null) {
			try {
				props.setPathfindingAlgorithm(PathfindingAlgorithmEnum.valueOf(proptStr));
			} catch( IllegalArgumentException e) {
				// Could not parse value. It may not be an enum.
				// Just skip it.
			}
		}
	
		
		proptStr = routePropsElement.getChildText("CustomRouteProvider"); //$NON-NLS-1$
		if (proptStr != null) {
			// Boolean.valueOf yields false for anything other than "true" in any letter case.
			props.setCustomRouteProvider(Boolean.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("CustomRouteProviderCode"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setCustomRouteProviderCode(proptStr);
		}
	
		Element resourceElement = routePropsElement.getChild("RouteSourceResourceReference");
		if (resourceElement != null) {
			props.setRouteSourceResourceRef(processResourceReference(resourceElement));
		}
	
		resourceElement = routePropsElement.getChild("RouteGraphResourceReference");
		if (resourceElement != null) {
			props.setRouteGraphResourceRef(processResourceReference(resourceElement));
		}
	}

	/**
	 * Number parse errors are logged and the field keeps its default, so a malformed point still
	 * loads. Radius must be an integer text, so "5.0" is rejected.
	 */
	private static GISPoint parseGISPoint(Element element) {
		GISPoint point = new GISPoint();
		readGISShapeCommon(point, element);
	
		String parsed = element.getChildText("Latitude"); //$NON-NLS-1$
		if (parsed != null) {
			try {
				point.setLatitude(Double.parseDouble(parsed));
			}
			catch(NumberFormatException ex) {
				ErrorHandlingUtils.log(ex);
			}
		}
	
		parsed = element.getChildText("Longitude"); //$NON-NLS-1$
		if (parsed != null) {
		    try {
		    	point.setLongitude(Double.parseDouble(parsed));
		    }
		    catch(NumberFormatException ex) {
		    	ErrorHandlingUtils.log(ex);
		    }
		}
	
		parsed = element.getChildText("Radius"); //$NON-NLS-1$
		if (parsed != null) {
		    try {
		    	point.setRadius(Integer.parseInt(parsed));
		    }
		    catch(NumberFormatException ex) {
		    	ErrorHandlingUtils.log(ex);
		    }
		}
	
		parsed = element.getChildText("RadiusCode"); //$NON-NLS-1$
		if (parsed != null) {
		    point.setRadiusCode(parsed);
		}
	
		parseGISMarkup(element, point);
		readFillColor(element, point);
		return point;
	}
	
	private static GISRoute parseGISRoute(Element element) {
		GISRoute route = new GISRoute();
		readGISShapeCommon(route, element);
	
		String parsed = element.getChildText("Bidirectional"); //$NON-NLS-1$
		if (parsed != null) {
		    route.setBidirectional(Boolean.parseBoolean(parsed));
		}
	
		parsePointableGIS(element, route);
		return route;
	}
	
	private static GISRegion parseGISRegion(Element element) {
		GISRegion region = new GISRegion();
		readGISShapeCommon(region, element);
		readFillColor(element, region);
		parsePointableGIS(element, region);
		return region;
	}

	/**
	 * Regions are resolved from elements already parsed into ids, so the referenced GISRegions
	 * must be parsed before this method is called.
	 */
	private static GISMultiRegion parseGISMultiRegion(Element element, Map<Long, AbstractModelElement> ids)
	{
		GISMultiRegion multiRegion = new GISMultiRegion();
		parseAMEAttributes(multiRegion, element);
	
		String parsed = element.getChildText("OsmId"); //$NON-NLS-1$
		if (parsed != null) {
		    // Long.valueOf throws NumberFormatException on non-numeric text.
		    multiRegion.setOsmId(Long.valueOf(parsed));
		}
	
		parsed = element.getChildText("Title"); //$NON-NLS-1$
		if (parsed != null) {
			multiRegion.setTitle(parsed);
		}
	
		List<Element> elements = Collections.emptyList();
		List<GISRegion> regions = new ArrayList<GISRegion>();
	
		// From here on, element is the GISRegionIds child, not the multi-region element passed in.
		element = element.getChild("GISRegionIds");
		if (element != null) {
			elements = element.getChildren();
		}
	
		// Ids that are missing from the map or point to something other than a GISRegion are
		// skipped silently, and the remaining regions keep document order. A non-numeric id throws
		// NumberFormatException.
		for (Element pointer:elements) {
			AbstractModelElement ame = ids.get(Long.valueOf(pointer.getValue()));
			if (ame instanceof GISRegion) {
				regions.add((GISRegion)ame);
			}
		}
	
		multiRegion.setRegions(regions);
		return multiRegion;
	}
	
	private static void parseGISMarkup(Element markupElement, AbstractGISMarkup markup) {
		String parsed = markupElement.getChildText("VisibleCode"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setVisibleCode(parsed);
		}
	
		readLineColor(markupElement, markup);
	
		readLineMaterial(markupElement, markup);
	
		// No catch here: a malformed width, style or OsmId propagates to the caller.
		parsed = markupElement.getChildText("LineWidth"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineWidth(Double.parseDouble(parsed));
		}
	
		parsed = markupElement.getChildText("LineWidthCode"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineWidthCode(parsed);
		}
	
		parsed = markupElement.getChildText("LineStyle"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineStyle(EnumLineStyle.valueOf(parsed));
		}
	
		parsed = markupElement.getChildText("LineStyleCode"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineStyleCode(parsed);
		}
	
		parsed = markupElement.getChildText("OsmId"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setOsmId(Long.valueOf(parsed));
		}
	
		parsed = markupElement.getChildText("Title"); //$NON-NLS-1$
		if (parsed != null) {
			markup.setTitle(parsed);
		}
	
		parsed = markupElement.getChildText("ReadOnly"); //$NON-NLS-1$
		if (parsed != null) {
			markup.setReadOnly(Boolean.valueOf(parsed));
		}
	}

	private static void parsePointableGIS(Element pointableElement, AbstractPointableGIS pointable) {
		parseGISMarkup(pointableElement, pointable);
		PointList points = parsePointList(pointableElement);
		// No point list leaves the element's existing list in place.
		if (points != null) {
		    pointable.setPointList(points);
		}
	}
	
	/**
	 * Every layer starts visible with no color, in the same order as the names. An empty list
	 * gives an empty result.
	 */
	private static List<CADLayer> createCADLayers(List<String> layerNames) {
		List<CADLayer> layerList = new ArrayList<CADLayer>();
		for (String layerName : layerNames) {
			CADLayer cadLayer = new CADLayer(layerName, true);
			layerList.add(cadLayer);
		}
		return layerList;
	}
	
	private static CADLayer parseCADLayer(Element element) {
		CADLayer layer = null;	
		String parsedVisible = element.getChildText("Visible"); //$NON-NLS-1$
		String parsedName = element.getChildText("Name"); //$NON-NLS-1$
		Element parsedLayerColorElement = element.getChild("Color"); //$NON-NLS-1$
		// A layer needs both Visible and Name, otherwise null is returned. Color is optional and
		// stays null when absent.
		if (parsedVisible != null && parsedName != null) {
			layer = new CADLayer(parsedName,
					Boolean.parseBoolean(parsedVisible),
					parsedLayerColorElement != null ? parseFillColor(parsedLayerColorElement) : null);
		}
	
		return layer;
	}

	
	private static Text parseText(Element textElement) {
		Text text = new Text();
	
		readShapeCommon(textElement, text);
	
		String parsed = textElement.getChildText("ScaleXCode"); //$NON-NLS-1$
	 
		if (parsed != null) {
		    text.setScaleXCode(parsed);
		}
	
		parsed = textElement.getChildText("ScaleYCode"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setScaleYCode(parsed);
		}
	
		parsed = textElement.getChildText("Rotation"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setRotation(Float.parseFloat(parsed));
		}
	
		parsed = textElement.getChildText("RotationCode"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setRotationCode(parsed);
		}
	
		
		readColor(textElement, text);
	
		parsed = textElement.getChildText("Text"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setText(parsed);
		}
	
		parsed = textElement.getChildText("TextCode"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setTextCode(parsed);
		}
	
		Font font = parseFont(textElement);
		if (font != null) {
		    text.setFont(font);
		}
	
		parsed = textElement.getChildText("FontCode"); //$NON-NLS-1$
		if (parsed != null) {
		     text.setFontCode(parsed);
		}
	
		parsed = textElement.getChildText("Alignment"); //$NON-NLS-1$
		if (parsed != null) {
		     try {
		    	text.setAlignment(AlignmentEnum.valueOf(parsed));
		    }
		    catch (IllegalArgumentException ex) {
		    	// Numeric fallback for alignment: 1, 2 and 3 map to LEFT, CENTER and RIGHT. Any
		    	// other number leaves the alignment unchanged. Text that is neither an enum name
		    	// nor a number throws NumberFormatException out of this method.
		    	switch(Integer.parseInt(parsed)) {
		    	case 1:
		    		text.setAlignment(AlignmentEnum.LEFT);
		    		break;
		    	case 2:
		    		text.setAlignment(AlignmentEnum.CENTER);
		    		break;
		    	case 3:
		    		text.setAlignment(AlignmentEnum.RIGHT);
		    		break;
		    	}
		    }
		}
	
		parsed = textElement.getChildText("AlignmentCode"); //$NON-NLS-1$
		if (parsed != null) {
		     text.setAlignmentCode(parsed);
		}
	
		return text;
	}

	private static Font parseFont(Element textElement) {
	    Font font = null;
	    Element jdomFont = textElement.getChild("Font");
	    if (jdomFont != null) {
	    	String name = jdomFont.getChildText("Name");
	    	String size = jdomFont.getChildText("Size");
	    	String style = jdomFont.getChildText("Style");
	    	try {
	    	    // A missing Size or Style makes parseInt throw. The error is printed and null is
	    	    // returned, so the caller keeps the Text's existing font. Name is passed through
	    	    // even when it is null.
	    	    font = new Font(name, Integer.parseInt(size), Integer.parseInt(style));
	    	} catch (NumberFormatException nfe) {
	    		nfe.printStackTrace();
	    	}
	    }
	    return font;
	}
	
	private static Rectangle parseRectangle(Element rectElement) {
	    Rectangle rRectangle = new Rectangle();
	
	    readShapeCommon(rectElement, rRectangle);
	
	    // Every rectangle is rebuilt as a 1×1 cell centred on the position read by
	    // readShapeCommon, so this must run after it. For example, x = 10, y = 4 becomes x = 9.5,
	    // y = 3.5, covering 9.5..10.5 by 3.5..4.5. The fill set here is only a default, and a
	    // Color child replaces it below.
	    rRectangle.setFillColor(-0x1000000);
	    rRectangle.setLineColor(null);
	    rRectangle.setWidth(1.0);
	    rRectangle.setHeight(1.0);
	    rRectangle.setX(rRectangle.getX() - 0.5);
	    rRectangle.setY(rRectangle.getY() - 0.5);
	    String codeForRect = rRectangle.getXCode();
	    if (codeForRect != null && !codeForRect.isEmpty()) {
	    	// The code expression gets the same half-unit shift. The newline before the closing
	    	// parenthesis keeps a trailing // comment in the expression from swallowing ") - 0.5".
	    	// For example, "w/2 // mid" becomes "( w/2 // mid" NL ") - 0.5". An empty or null code
	    	// is left as is.
	    	rRectangle.setXCode("( " + codeForRect + StringUtilities.NL + ") - 0.5");
	    }
	    
	    codeForRect = rRectangle.getYCode();  
	    if (codeForRect != null && !codeForRect.isEmpty()) {
	    	rRectangle.setYCode("( " + rRectangle.getYCode() + StringUtilities.NL + ") - 0.5");
	    }
	    
	    
	    Element jdomColor = rectElement.getChild("Color");
	    if (jdomColor != null) {
	    	Integer rgb = parseFillColor(jdomColor);
	
	    	rRectangle.setFillColor(rgb);
	    }
	    // A colour code is stored as the fill colour code, matching the Color child above.
	    String colorCode = rectElement.getChildText("ColorCode");
	    if (colorCode != null) {
	    	rRectangle.setFillColorCode(colorCode);
	    }    
	    return rRectangle;
	
	}

	private static Oval parseOval(Element anElem) {
		Oval o = new Oval();
	
		readShapeCommon(anElem, o);
	
		readShape3D(anElem, o);
	
		String parsedString = anElem.getChildText("Circle"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setCircle(Boolean.parseBoolean(parsedString));
		}
	
		parsedString = anElem.getChildText("ScaleXCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setScaleXCode(parsedString);
		}
	
		parsedString = anElem.getChildText("ScaleYCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setScaleYCode(parsedString);
		}
	
		parsedString = anElem.getChildText("ScaleZCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setScaleZCode(parsedString);
		}
	
		parsedString = anElem.getChildText("ZHeightCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setZHeightCode(parsedString);
		}
	
		parsedString = anElem.getChildText("Rotation"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRotation(Float.parseFloat(parsedString));
		}
	
		parsedString = anElem.getChildText("RotationCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRotationCode(parsedString);
		}
	
		Element parsedColor = anElem.getChild("FillColor"); //$NON-NLS-1$
		if (parsedColor != null) {
		    o.setFillColor(parseFillColor(parsedColor));
		}
	
		parsedString = anElem.getChildText("FillColorCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setFillColorCode(parsedString);
		}
	
		parsedString = anElem.getChildText("FillMaterial"); //$NON-NLS-1$
		// The literal text "null" is treated the same as a missing FillMaterial.
		if (parsedString != null && !"null".equals(parsedString)) { //$NON-NLS-1$
		    o.setFillMaterial(MaterialEnum.valueOf(parsedString));
		}
	
		parsedString = anElem.getChildText("RadiusX"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusX(Double.parseDouble(parsedString));
		}
	
		parsedString = anElem.getChildText("RadiusXCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusXCode(parsedString);
		}
	
		parsedString = anElem.getChildText("RadiusY"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusY(Double.parseDouble(parsedString));
		}
	
		parsedString = anElem.getChildText("RadiusYCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusYCode(parsedString);
		}
	
		return o;
	}
	/**
	 * Order matters here: the plain model elements are parsed and indexed first, then the
	 * multi-regions that refer to them by id.
	 */
	private static GISMap parseGISMap(Element anElem, String modData, List<Pair<Element, AbstractModelElement>> webObjectsData)
	{
		GISMap result = new GISMap();
	    
	    readShapeCommon(anElem, result);
	    // Forced false after readShapeCommon, overriding whatever that call read.
	    result.setExcludeFromBuild(false);
	    // map only parameters
	    String parsedString = anElem.getChildText("Width"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setWidth(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Height"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setHeight(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Latitude"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setLatitude(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Longitude"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setLongitude(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Scale"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setScale(Long.parseLong(parsedString));
	    }
	    parsedString = anElem.getChildText("OnClickCode"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setOnClickCode(parsedString);
	    }
	    Element parsedColor = anElem.getChild("BorderColor"); //$NON-NLS-1$
	    if (parsedColor != null) {
	    	result.setBorderColor(parseFillColor(parsedColor));
	    }
	    parsedColor = anElem.getChild("FillColor"); //$NON-NLS-1$
	    if (parsedColor != null) {
	    	result.setFillColor(parseFillColor(parsedColor));
	    }
	
	    // Route provider settings are read directly from the map element's own children, not from
	    // a nested element.
	    parseRouteProviderProperties(anElem, result.getRouteProviderProperties());
	    parseSearchParameters(anElem.getChild("Search"), result.getSearchParameters());
	
	    parsedString = anElem.getChildText("ShowTiles"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setShowTiles(Boolean.parseBoolean(parsedString));
	    }
	    // An unknown tile provider name is ignored and the current provider is kept.
	    parsedString = anElem.getChildText("TileURLProvider"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	try {
	    		result.setTileURLProvider(TileURLProviderEnum.valueOf(parsedString));
	    	}
	    	catch (IllegalArgumentException iae) {
	    		// skip wrong value
	    	}
	    }
	    parsedString = anElem.getChildText("CustomTileURL"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setCustomTileURL(Boolean.valueOf(parsedString));
	    }
	    parsedString = anElem.getChildText("TileURL"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setTileURL(parsedString);
	    }
	    
	    parsedString = anElem.getChildText("MapScaleBasedGeneralization"); //$NON-NLS-1$
	    if (parsedString != null) {
	   		result.setMapScaleBasedGeneralization(Boolean.parseBoolean(parsedString));
	    }
	    
	    parsedString = anElem.getChildText("AbsolutePrecisionGeneralization"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setAbsolutePrecisionGeneralization(Integer.parseInt(parsedString));
	    }
	    
	    Element gisShapesElem = anElem.getChild("GISShapes"); //$NON-NLS-1$
	
	    if (gisShapesElem != null) {
	        List<Element> list = gisShapesElem.getChildren("GISShapeFile"); //$NON-NLS-1$
	        for (Element ch : list) {
	        	GISShapeFile gisShape = new GISShapeFile();
	        	
	        	// The post-processor sees the GISShapeFile before any of its fields are filled, as
	        	// the field's contract requires.
	        	if (elementPostProcessor != null) {
	        		elementPostProcessor.accept(gisShape, ch);
	        	}
	        	String fileName = ""; // used below to look up the shapefile
	            Element element = ch.getChild("ShapeResourceReference"); //$NON-NLS-1$
	            if (element != null)
	            {
	                ResourceReference resourceReference = processResourceReference(element);
	                gisShape.setShapeResourceRef(resourceReference);
	                fileName = resourceReference.getFileName();
	            }
	
	            element = ch.getChild("DbfResourceReference"); //$NON-NLS-1$
	            if (element != null)
	            {
	                gisShape.setDbfResourceRef(processResourceReference(element));
	            }
	
	            Element fillColorElement = ch.getChild("FillColor"); //$NON-NLS-1$
	            if (fillColorElement != null) {
	                gisShape.setFillColor(parseFillColor(fillColorElement));
	            }
	
	            Element lineColorElement = ch.getChild("LineColor"); //$NON-NLS-1$
	            if (lineColorElement != null) {
	                gisShape.setLineColor(parseFillColor(lineColorElement));
	            }
	
	            String nameColumnIndexStr = ch.getChildText("NameColumnIndex"); //$NON-NLS-1$
	            if (nameColumnIndexStr != null) {
	                gisShape.setNameColumnIndex(Integer.parseInt(nameColumnIndexStr));
	            }
	
	            String visibleStr = ch.getChildText("Visible"); //$NON-NLS-1$
	            if (visibleStr != null) {
	                gisShape.setVisible(Boolean.parseBoolean(visibleStr));
	            }
	
	            Element coordinatesElement = ch.getChild("Bounds"); //$NON-NLS-1$
	            if (coordinatesElement != null) {
	                // Any failure, including a missing child (parseDouble(null) throws), leaves
	                // the bounds unset so the shapefile fallback below can run. The array order is
	                // lonMin, latMin, lonMax, latMax.
	                try {
	                	double[] bounds = new double[4];
	                	bounds[0] = Double.parseDouble(coordinatesElement.getChildText("LonMin")); //$NON-NLS-1$
	                	bounds[1] = Double.parseDouble(coordinatesElement.getChildText("LatMin")); //$NON-NLS-1$
	                	bounds[2] = Double.parseDouble(coordinatesElement.getChildText("LonMax")); //$NON-NLS-1$
	                	bounds[3] = Double.parseDouble(coordinatesElement.getChildText("LatMax")); //$NON-NLS-1$
	                	gisShape.setBounds(bounds);
	                }
	                catch (Exception ex) {
	                	//skipping coordinates parse error
	                }
	            }
	            
	            // no stored bounds: try computing them from the shapefile itself
	            
	            if (gisShape.getBounds() == null) {
	            	// The reference's file name is tried as a path first, then resolved against
	            	// modData. If neither exists, the bounds stay null.
	            	String absPathPossible = fileName;
	            	if (!new File(absPathPossible).exists()) {
	            		File file = new File(modData, fileName);
	            		absPathPossible = file.exists() ? file.getAbsolutePath() : null;
	            	}
	            	
	            	double[] computed = absPathPossible != null ? GISUtils.getBounds(absPathPossible) : null;
	            	if (computed != null) {
	            		gisShape.setBounds(computed);
	            	}
	            }
	            
	            result.addShapeFile(gisShape);
	        }
	    }
	
	    List<AbstractModelElement> modelElements = new ArrayList<>();
	    parseModelElement(anElem, modelElements, webObjectsData);
	    // Keyed by getId(), the value the GISRegionIds children hold. It must be filled before the
	    // multi-regions below are parsed, or every region reference would be dropped.
	    Map<Long, AbstractModelElement> osmIdToModelElement = new HashMap<>();
	    for (AbstractModelElement ame : modelElements) {
			result.addModelElement(ame);
			osmIdToModelElement.put(ame.getId(), ame);
		}
	    
	    List<Element> modelContents = Collections.emptyList();
	    Element multiRegionsElement = anElem.getChild("GISMultiRegions");
	    if (multiRegionsElement != null) {
	    	modelContents = multiRegionsElement.getChildren();
	    }
	    
	    for (Element ch : modelContents) {
			// Each child of GISMultiRegions is parsed as a multi-region whatever its tag name.
			result.addModelElement(parseGISMultiRegion(ch, osmIdToModelElement));
		}
	
	    return result;
	}
	private static void parseSearchParameters(@Nullable Element element, SearchParameters toFill) {
		// Search bounds are locked exactly when a Search element exists, so its absence resets the
		// lock to false rather than leaving it unchanged.
		toFill.setLockSearchBounds(element != null);
	  	if (element == null) {
				return;
			}
	  	parseDouble(element, "Top", toFill::setAreaTopLatitude);
	  	parseDouble(element, "Left", toFill::setAreaLeftLongitude);
	  	parseDouble(element, "Bottom", toFill::setAreaBottomLatitude);
	  	parseDouble(element, "Right", toFill::setAreaRightLongitude);
	 }
}
