package com.miremex.serialization;
import com.miremex.dxf.Renderer;
import com.miremex.dxf.RendererRegistry;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.Messages;
import com.miremex.ui.Severity;
import com.miremex.engine.Pair;
import com.miremex.util.PropertyNameFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class ActiveObjectClassSerializationUtil {

    private static final Map<String, String> unitNames;

    @Deprecated
    private static ALPVersion alpVersion = null;
    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;

    private static final String UNIT_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";
    private static final String centimeterInchUnit = "CENTIMETER_INCH";

    private static final Map<String, LabelFormatEnum> labelFormats;

    /**
     * Wraps processPresentables with a fresh AtomicBoolean and nulls for the other three
     * arguments. Parsed children are collected into allChildElements.
     */
    private static void parseModelElement(
            final Element ctrlEl,
            List<AbstractModelElement> elements,
            List<Pair<Element, AbstractModelElement>> allChildElements) {

        processPresentables(ctrlEl, elements, null, null, null, new AtomicBoolean(), allChildElements);
    }

    private static RectangleNode parseRectangleNode(Element xml, List<Pair<Element, AbstractModelElement>> allChildElements) {
        RectangleNode result = new RectangleNode();
        parseRectangleMarkup(xml, result, allChildElements);
        return result;
    }

    /**
     * Area markup is read first, then the size and rotation. A missing child leaves the default on
     * the markup, and a malformed Width or Height throws NumberFormatException.
     */
    private static void parseRectangleMarkup(Element xml, AbstractRectangleMarkup result, List<Pair<Element, AbstractModelElement>> allChildElements) {
        parseAreaMarkup(xml, result, allChildElements);

        String tmp = xml.getChildText("Width");
        if (tmp != null) {
            result.setWidth(Double.parseDouble(tmp));
        }

        tmp = xml.getChildText("Height");
        if (tmp != null) {
            result.setHeight(Double.parseDouble(tmp));
        }

        tmp = xml.getChildText("Rotation");
        if (tmp != null) {
            // A malformed Rotation is printed and skipped. Width and Height above throw instead.
            try {
                result.setRotation(Float.parseFloat(tmp));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static PolygonNode parsePolygonNode(Element xml, List<Pair<Element, AbstractModelElement>> allChildElements) {
        PolygonNode result = new PolygonNode();
        parsePolygonMarkup(xml, result, allChildElements);
        return result;
    }

    private static void parsePolygonMarkup(Element xml, AbstractPolygonMarkup result, List<Pair<Element, AbstractModelElement>> allChildElements) {
        parseAreaMarkup(xml, result, allChildElements);

        Element elem = xml.getChild("Points");
        if (elem != null) {
            result.setPointList(parsePointList(xml));
        }
    }

    private static Slope parseSlope(Element root) {
        Slope result = new Slope();
        parseAGEAttributes(result, root);

        String tmp = root.getChildText("Dx");
        if (tmp != null) {
            result.setDX(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("Dy");
        if (tmp != null) {
            result.setDY(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("Dz");
        if (tmp != null) {
            result.setDZ(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("AngleX");
        if (tmp != null) {
            result.setAngleX(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("AngleZ");
        if (tmp != null) {
            // AngleZ goes through the legacy shift, but AngleX above does not.
            result.setAngleZ(parseAngleDegrees(tmp));
        }

        tmp = root.getChildText("SlopeType");
        if (tmp != null) {
            // An unknown SlopeType name throws IllegalArgumentException.
            result.setType(SlopeTypeEnum.valueOf(tmp));
        }

        return result;
    }

    private static Attractor parseAttractor(Element xml) {
        Attractor result = new Attractor();
        parseGraphicalBase(result, xml);

        String tmp = xml.getChildText("Rotation");
        if (tmp != null) {
            // The legacy 90-degree shift is applied before narrowing to float.
            result.setRotation((float) parseAngleDegrees(tmp));
        }
        return result;
    }

    private static PointNode parsePointNode(Element xml) {
        PointNode result = new PointNode();
        parseGraphicalBase(result, xml);
        parseMarkup(xml, result);

        String tmp = xml.getChildText("FakeNode");
        if (tmp != null) {
            // Boolean.parseBoolean treats any text other than "true" (ignoring case) as false.
            result.setFakeNode(Boolean.parseBoolean(tmp));
        }

        tmp = xml.getChildText("Radius");
        if (tmp != null) {
            result.setRadius(Double.parseDouble(tmp));
        }

        tmp = xml.getChildText("SpeedLimit");
        if (tmp != null) {
            result.setSpeedLimit(Boolean.parseBoolean(tmp));
        }

        Element el = xml.getChild("SpeedLimitValue");
        if (el != null) {
            UnitValue value = processUnitValue(el);
            result.setSpeedLimitValue(value);
        }

        return result;
    }

    private static Polyline parsePolyline(Element root) {
        Polyline result = new Polyline();
        parsePolylineAttributes(root, result);
        return result;
    }

    /**
     * Shared by Polyline and Curve. Each missing child leaves the matching property at its
     * default.
     */
    private static void parsePolylineAttributes(Element root, Polyline result) {
        readShapeCommon(root, result);
        readLineStyle(root, result);
        readArrowStyle(root, result);

        //process base properties
        String tmp;
        tmp = root.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = root.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = root.getChildText("ScaleZCode");
        if (tmp != null) {
            result.setScaleZCode(tmp);
        }
        tmp = root.getChildText("ZHeightCode");
        if (tmp != null) {
            result.setZHeightCode(tmp);
        }
        tmp = root.getChildText("DxCode");
        if (tmp != null) {
            result.setDXCode(tmp);
        }
        tmp = root.getChildText("DyCode");
        if (tmp != null) {
            result.setDYCode(tmp);
        }
        tmp = root.getChildText("DzCode");
        if (tmp != null) {
            result.setDZCode(tmp);
        }

        Element el = root.getChild("FillColor");
        if (el != null) {
            Integer fillColor = parseFillColor(el);
            result.setFillColor(fillColor);
        }

        tmp = root.getChildText("FillColorCode");
        if (tmp != null) {
            result.setFillColorCode(tmp);
        }

        tmp = root.getChildText("FillMaterial");
        // The literal text "null" means no material. Any other name not in MaterialEnum throws
        // IllegalArgumentException.
        if (tmp != null && !"null".equals(tmp)) {
            result.setFillMaterial(MaterialEnum.valueOf(tmp));
        }

        tmp = root.getChildText("PointsCode");
        if (tmp != null) {
            result.setPointsCode(tmp);
        }

        el = root.getChild("Points");
        if (el != null) {
            PointList3D pl = new PointList3D();
            // Point children are added in document order. An empty Points element yields an empty
            // list rather than leaving the list unset.
            for (Element ptEl : (List<Element>)el.getChildren("Point")) {
                pl.add(processCoordinates(ptEl));
            }
            result.setPointList3D(pl);
        }

        tmp = root.getChildText("Closed");
        if (tmp != null) {
            result.setClosed(Boolean.parseBoolean(tmp));
        }
    }

    private static Line parseLine(Element root) {
        Line result = new Line();
        readShapeCommon(root, result);
        readLineStyle(root, result);
        readArrowStyle(root, result);

        //process Line properties
        String tmp;
        tmp = root.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = root.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = root.getChildText("ScaleZCode");
        if (tmp != null) {
            result.setScaleZCode(tmp);
        }
        tmp = root.getChildText("ZHeightCode");
        if (tmp != null) {
            result.setZHeightCode(tmp);
        }

        tmp = root.getChildText("Dx");
        if (tmp != null) {
            result.setDX(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DxCode");
        if (tmp != null) {
            result.setDXCode(tmp);
        }
        tmp = root.getChildText("Dy");
        if (tmp != null) {
            result.setDY(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DyCode");
        if (tmp != null) {
            result.setDYCode(tmp);
        }
        tmp = root.getChildText("Dz");
        if (tmp != null) {
            result.setDZ(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DzCode");
        if (tmp != null) {
            result.setDZCode(tmp);
        }
        return result;
    }

    private static Curve parseCurve(Element root) {
        Curve result = new Curve();
        // A curve is parsed as a polyline plus the ControlPoints flag.
        parsePolylineAttributes(root, result);

        // ControlPoints is read from an XML attribute, not a child element. A value that is not
        // boolean leaves the default.
        Attribute attrControlPoints = root.getAttribute("ControlPoints");
        if (attrControlPoints != null) {
            try {
                result.setControlPoints(attrControlPoints.getBooleanValue());
            } catch (DataConversionException e) {
                //ignore
            }
        }
        return result;
    }

    private static Arc parseArc(Element root) {
        Arc result = new Arc();
        readShapeCommon(root, result);
        readLineStyle(root, result);

        //process Arc properties
        String tmp;
        tmp = root.getChildText("Circle");
        if (tmp != null) {
            result.setCircle(Boolean.parseBoolean(tmp));
        }
        tmp = root.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = root.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = root.getChildText("ScaleZCode");
        if (tmp != null) {
            result.setScaleZCode(tmp);
        }
        tmp = root.getChildText("ZHeightCode");
        if (tmp != null) {
            result.setZHeightCode(tmp);
        }
        tmp = root.getChildText("Rotation");
        if (tmp != null) {
            // A malformed Rotation is printed and skipped, so the arc keeps its default rotation.
            try {
                result.setRotation(Float.parseFloat(tmp));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        tmp = root.getChildText("RotationCode");
        if (tmp != null) {
            result.setRotationCode(tmp);
        }
        // RadiusX and RadiusY are required. A missing child gives Double.parseDouble(null), which
        // throws NullPointerException.
        result.setRadiusX(Double.parseDouble(root.getChildText("RadiusX")));
        tmp = root.getChildText("RadiusXCode");
        if (tmp != null) {
            result.setRadiusXCode(tmp);
        }
        result.setRadiusY(Double.parseDouble(root.getChildText("RadiusY")));
        tmp = root.getChildText("RadiusYCode");
        if (tmp != null) {
            result.setRadiusYCode(tmp);
        }

        //fill color parsing
        Element el = root.getChild("FillColor");
        if (el != null) {
            Integer fillColor = parseFillColor(el);
            result.setFillColor(fillColor);
        }

        tmp = root.getChildText("FillMaterial");
        if (tmp != null && !"null".equals(tmp)) {
            result.setFillMaterial(MaterialEnum.valueOf(tmp));
        }

        tmp = root.getChildText("FillColorCode");
        if (tmp != null) {
            result.setFillColorCode(tmp);
        }

        //process arc properties
        tmp = root.getChildText("StartAngle");
        if (tmp != null) {
            double startAngle = parseAngleDegrees(tmp);
            result.setStartAngle(startAngle);
        }

        tmp = root.getChildText("StartAngleCode");
        if (tmp != null) {
            // The code form is shifted by PI/2 while the numeric StartAngle is shifted by 90. The
            // two shifts must stay in step. Angle and AngleCode below are the sweep and get no
            // shift.
            tmp = wrapLegacyAngleCode(tmp);
            result.setStartAngleCode(tmp);
        }
        tmp = root.getChildText("Angle");
        if (tmp != null) {
            result.setAngle(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("AngleCode");
        if (tmp != null) {
            result.setAngleCode(tmp);
        }
        //3D
        tmp = root.getChildText("Dz");
        if (tmp != null) {
            result.setDZ(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DzCode");
        if (tmp != null) {
            result.setDZCode(tmp);
        }

        return result;
    }

    // files older than ALP 7.0.1 store angles shifted by 90 degrees
    private static double parseAngleDegrees(String degreeValue) {
        double d = Double.parseDouble(degreeValue);
        // With alpVersion older than ALP_VERSION_701, "90" becomes 0.0 and "0" becomes -90.0. With
        // a newer or null alpVersion the value is returned as parsed.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_701) < 0) {
            d -= 90;
        }
        return d;
    }

    private static String wrapLegacyAngleCode(String newCode) {
        // Only non-blank code is wrapped. For example, "a" becomes "-PI/2 + ( a )". The
        // parentheses keep an expression such as a conditional together as one operand. Null and
        // blank input are returned unchanged.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_701) < 0 && newCode != null
                && newCode.trim().length() != 0) {
            newCode = "-PI/2 + ( " + newCode + " )";
        }
        return newCode;
    }

    private static Image parseImage(Element el) {
        Image result = new Image();
        readShapeCommon(el, result);
        //process Image properties
        String tmp;
        tmp = el.getChildText("OriginalSize");
        if (tmp != null) {
            // Boolean.valueOf maps any text other than "true" (ignoring case) to false.
            result.setOriginalSize(Boolean.valueOf(tmp));
        }

        tmp = el.getChildText("Width");
        if (tmp != null) {
            result.setWidth(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("WidthCode");
        if (tmp != null) {
            result.setWidthCode(tmp);
        }
        tmp = el.getChildText("Height");
        if (tmp != null) {
            result.setHeight(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("HeightCode");
        if (tmp != null) {
            result.setHeightCode(tmp);
        }
        tmp = el.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = el.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = el.getChildText("Rotation");
        if (tmp != null) {
            // Unlike Arc and rectangle markup, a malformed Rotation here throws
            // NumberFormatException out of the parse.
            result.setRotation(Float.parseFloat(tmp));
        }
        tmp = el.getChildText("RotationCode");
        if (tmp != null) {
            result.setRotationCode(tmp);
        }

        tmp = el.getChildText("ImageIndexCode");
        if (tmp != null) {
            result.setImageIndexExpression(tmp);
        }

        Element imgFilesEl = el.getChild("ImageFiles");
        if (imgFilesEl != null) {
            List<Element> elements = imgFilesEl.getChildren("ImageResourceReference");
            if (elements != null) {
                for (Element element : elements) {
                    ResourceReference resourceRef = processResourceReference(element);
                    result.addImageResourceRef(resourceRef);
                }
            }
        }

        return result;
    }

    private static CADDrawing parseCadDrawing(Element el, String importFilePath,
                                              List<ImportLogEntry> resultEntries, Model model) {
        CADDrawing result = new CADDrawing();
        readShapeCommon(el, result);
        //process CAD drawing properties
        String tmp;
        tmp = el.getChildText("Width");
        if (tmp != null) {
            result.setWidth(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("WidthCode");
        if (tmp != null) {
            result.setWidthCode(tmp);
        }
        tmp = el.getChildText("Height");
        if (tmp != null) {
            result.setHeight(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("HeightCode");
        if (tmp != null) {
            result.setHeightCode(tmp);
        }
        tmp = el.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = el.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }

        List<String> resultlayerNames = null;
        Element resourceReferenceEl = el.getChild("ResourceReference");
        String resourceReferenceName = null;
        if (resourceReferenceEl != null) {
            ResourceReference resourceRef = processResourceReference(resourceReferenceEl);
            result.setResourceReference(resourceRef);
            // A null reference leaves resourceReferenceName null, so no file lookup or layer
            // comparison happens.
            resourceReferenceName = resourceRef == null ? null : resourceRef.getFileName();
        }

        if (resourceReferenceName != null) {
            // The resource name is tried first as given (absolute, or relative to the working
            // directory), then relative to importFilePath. A null importFilePath makes the second
            // try the same as the first.
            File resourceFile = new File(resourceReferenceName);
            if (!resourceFile.canRead()) {
                resourceFile = new File(importFilePath, resourceReferenceName);
            }

            // resultlayerNames stays null when the file can't be read or the renderer is not
            // valid, and then the stored layers are never compared.
            if (resourceFile.canRead()) {
                Renderer r = RendererRegistry.getRendererForFile(resourceFile.getAbsolutePath());
                if (r.isValid()) {
                    resultlayerNames = new ArrayList<>();
                    // The renderer's layer names are copied into a new list, in the order the
                    // renderer returns them.
                    for (String name : (Collection<String>) (Collection) r.getLayerNames()) {
                        resultlayerNames.add(name);
                    }
                }
            }
        }

        Element elem;
        Integer fillColor;
        //fill color parsing
        elem = el.getChild("FillColor");
        if (elem != null) {
            fillColor = parseFillColor(elem);
            result.setFillColor(fillColor);
        }

        tmp = el.getChildText("InvertDefaultColors");
        if (tmp != null) {
            result.setInvertDefaultColors(Boolean.parseBoolean(tmp));
        }

        tmp = el.getChildText("UseAntialiasing");
        if (tmp != null) {
            result.setUseAntialiasing(Boolean.parseBoolean(tmp));
        }

        elem = el.getChild("Layers");
        if (elem != null) {
            List<Element> layerElems = elem.getChildren("Layer");
            //parse available layers
            List<CADDrawing.CADLayer> cadlayersToUse = new ArrayList<>();
            for (Element e : layerElems) {
                CADDrawing.CADLayer layer = parseCADLayer(e);
                // A layer that parses to null is dropped here, so it lowers the count compared
                // with the file's layers.
                if (layer != null) {
                    cadlayersToUse.add(layer);
                }
            }
            // check existing layers
            boolean changed = false;
            // The stored layers are replaced by the drawing file's layers when the counts differ
            // or a stored name is missing from the file. Only membership is checked, so a
            // different order does not count. For example, file [A, B] with stored [B, A] is
            // unchanged, but file [A, B, C] with stored [A, B] counts as changed.
            if (resultlayerNames != null) {
                if (resultlayerNames.size() == cadlayersToUse.size()) {
                    for (int i = 0; i < resultlayerNames.size(); i++) {
                        String layerName = cadlayersToUse.get(i).getName();
                        if (!resultlayerNames.contains(layerName)) {
                            changed = true;
                            break;
                        }
                    }
                } else {
                    changed = true;
                }
            }

            result.setLayers(changed ? createCADLayers(resultlayerNames) : cadlayersToUse);
            result.setLayers(cadlayersToUse);
        }

        // Each of these code properties is appended to the description and then cleared on the CAD
        // drawing.
        extractCodeProperty(result, "Visible Code", resultEntries, model);
        extractCodeProperty(result, "X Scale Code", resultEntries, model);
        extractCodeProperty(result, "Y Scale Code", resultEntries, model);
        extractCodeProperty(result, "x Code", resultEntries, model);
        extractCodeProperty(result, "y Code", resultEntries, model);
        extractCodeProperty(result, "ReplicationCode", resultEntries, model);
        return result;
    }

    /**
     * Moves a non-empty code property into the element's description and sets the property to
     * null. Values that are neither ICodeValue nor String, including null, and empty code are left
     * untouched. With a code "x > 0", the description gains NL + "[" + formatted name + "]" + NL +
     * "x > 0" + NL.
     */
    private static void extractCodeProperty(AbstractModelElement modelElement, String name, List<ImportLogEntry> resultEntries, Model model) {
        Object val = modelElement.getPropertyValue(name);
        String codeProperty = null;
        if (val instanceof ICodeValue) {
            codeProperty = ((ICodeValue) val).getCode();
        } else if (val instanceof String) {
            codeProperty = (String)val;
        } else {
            return;
        }
        if (codeProperty != null && codeProperty.length() > 0) {
            String description = modelElement.getDescription();
            description = description + Utils.NL + "[" + PropertyNameFormatter.format(name) + "]" + Utils.NL + codeProperty + Utils.NL;
            modelElement.setDescription(description);
            // Null resultEntries skips only the log entry. The property is still moved and
            // cleared.
            if (resultEntries != null) {
                // The element's own model is preferred, and the model argument is used when the
                // element has none.
                resultEntries.add(new ImportLogEntry(modelElement.getModel() != null ? modelElement.getModel() : model, Severity.WARNING, modelElement, String.format(Messages.codePropertyMovedToDescription, PropertyNameFormatter.format(name))));
            }
            modelElement.setPropertyValue(name, null);
        }
    }

}
