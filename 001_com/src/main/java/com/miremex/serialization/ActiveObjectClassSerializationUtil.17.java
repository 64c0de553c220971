package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.IColorable;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3DHeight;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.ui.FlowStockConnectionFactory;
import com.miremex.ui.UiVersion;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jdom.Attribute;
import org.jdom.Element;

public class ActiveObjectClassSerializationUtil {

	private static final Map<String, String> stringAliases;

	/**
	 * Static and shared by every read; the version checks below skip their branches while this is
	 * null.
	 */
	@Deprecated
	private static ALPVersion alpVersion;

	@Deprecated
	private static UiVersion uiHelper;


	private static final String centimeterInchUnit = "CENTIMETER_INCH";

	/**
	 * A round rectangle reads its fill color inline and has no fill material, ScaleZCode or
	 * ZHeightCode, unlike readRectangle.
	 */
	private static Rectangle readRoundRectangle(Element e) {
		RoundRectangle r = new RoundRectangle();
		readShapeCommon(e, r);
		readLineStyle(e, r);

		String width = e.getChildText("Width");
		if (width != null)
			r.setWidth(Double.parseDouble(width));

		String widthCode = e.getChildText("WidthCode");
		if (widthCode != null)
			r.setWidthCode(widthCode);

		String height = e.getChildText("Height");
		if (height != null)
			r.setHeight(Double.parseDouble(height));

		String heightCode = e.getChildText("HeightCode");
		if (heightCode != null)
			r.setHeightCode(heightCode);

		String scaleXCode = e.getChildText("ScaleXCode");
		if (scaleXCode != null)
			r.setScaleXCode(scaleXCode);

		String scaleYCode = e.getChildText("ScaleYCode");
		if (scaleYCode != null)
			r.setScaleYCode(scaleYCode);

		String rotation = e.getChildText("Rotation");
		if (rotation != null)
			r.setRotation(Float.parseFloat(rotation));

		String rotationCode = e.getChildText("RotationCode");
		if (rotationCode != null)
			r.setRotationCode(rotationCode);

		Element fillColorElem = e.getChild("FillColor");
		if (fillColorElem != null)
			r.setFillColor(parseFillColor(fillColorElem));

		String fillColorCode = e.getChildText("FillColorCode");
		if (fillColorCode != null)
			r.setFillColorCode(fillColorCode);

		String arcRadius = e.getChildText("ArcRadius");
		if (arcRadius != null)
			r.setArcRadius(Double.parseDouble(arcRadius));

		String radiusCode = e.getChildText("RadiusCode");
		if (radiusCode != null)
			r.setRadiusCode(radiusCode);
		return r;
	}

	private static Rectangle readRectangle(Element e) {
		Rectangle r = new Rectangle();

		readShapeCommon(e, r);
		readLineStyle(e, r);

		String width = e.getChildText("Width");
		if (width != null)
			r.setWidth(Double.parseDouble(width));

		String widthCode = e.getChildText("WidthCode");
		if (widthCode != null)
			r.setWidthCode(widthCode);

		String height = e.getChildText("Height");
		if (height != null)
			r.setHeight(Double.parseDouble(height));

		String heightCode = e.getChildText("HeightCode");
		if (heightCode != null)
			r.setHeightCode(heightCode);

		String scaleXCode = e.getChildText("ScaleXCode");
		if (scaleXCode != null)
			r.setScaleXCode(scaleXCode);

		String scaleYCode = e.getChildText("ScaleYCode");
		if (scaleYCode != null)
			r.setScaleYCode(scaleYCode);

		String scaleZCode = e.getChildText("ScaleZCode");
		if (scaleZCode != null)
			r.setScaleZCode(scaleZCode);

		String zHeightCode = e.getChildText("ZHeightCode");
		if (zHeightCode != null)
			r.setZHeightCode(zHeightCode);

		String rotation = e.getChildText("Rotation");
		if (rotation != null)
			r.setRotation(Float.parseFloat(rotation));

		String rotationCode = e.getChildText("RotationCode");
		if (rotationCode != null)
			r.setRotationCode(rotationCode);

		readFillColor(e, r);
		readFillMaterial(e, r);
		return r;
	}

	private static Canvas readCanvas(Element e) {
		Canvas c = new Canvas();

		readShapeCommon(e, c);

		String width = e.getChildText("Width");
		if (width != null)
			c.setWidth(Double.parseDouble(width));

		String height = e.getChildText("Height");
		if (height != null)
			c.setHeight(Double.parseDouble(height));

		String rotation = e.getChildText("Rotation");
		if (rotation != null)
			c.setRotation(Float.parseFloat(rotation));

		String mouseClickCode = e.getChildText("OnClickCode");
		if (mouseClickCode != null)
			c.setOnClickCode(mouseClickCode);

		return c;
	}

	private static void readFillMaterial(Element e, IFillMaterialEnabled c) {
		String fillMaterialName = e.getChildText("FillMaterial");
		// The literal text "null" is treated the same as an absent FillMaterial, leaving the
		// material unset. Any other name must match a MaterialEnum constant, or valueOf throws
		// IllegalArgumentException.
		if (fillMaterialName == null || "null".equals(fillMaterialName))
			return;
		MaterialEnum m = MaterialEnum.valueOf(fillMaterialName);
		c.setFillMaterial(m);
	}

	private static void readFillColor(Element e, IFillable es) {
		Element fillColorElem = e.getChild("FillColor");
		if (fillColorElem != null)
			es.setFillColor(parseFillColor(fillColorElem));

		String fillColorCode = e.getChildText("FillColorCode");
		if (fillColorCode != null)
			es.setFillColorCode(fillColorCode);
	}

	/**
	 * Color, line color and fill color are all decoded by parseFillColor.
	 */
	private static void readColor(Element e, IColorable es) {
		Element colorElem = e.getChild("Color");
		if (colorElem != null) {
			es.setColor(parseFillColor(colorElem));
		}

		String colorCode = e.getChildText("ColorCode");
		if (colorCode != null) {
			es.setColorCode(colorCode);
		}
	}

	private static void readLineStyle(Element e, AbstractLineStyledShape r) {
		String width = e.getChildText("LineWidth");
		if (width != null)
			r.setLineWidth(Double.parseDouble(width));
		
		String widthCode = e.getChildText("LineWidthCode");
		if (widthCode != null)
			r.setLineWidthCode(widthCode);
		
		readLineMaterial(e, r);

		readLineColor(e, r);

		String lineStyle = e.getChildText("LineStyle");
		// The LineStyle text must match an EnumLineStyle constant exactly, or valueOf throws.
		if (lineStyle != null) {
			r.setLineStyle(EnumLineStyle.valueOf(lineStyle));
		}

		String lineStyleCode = e.getChildText("LineStyleCode");
		if (lineStyleCode != null) {
			r.setLineStyleCode(lineStyleCode);
		}

	}

	private static void readLineMaterial(Element e, ILineMaterialEnabled r) {
		String lineMaterialName = e.getChildText("LineMaterial");
		// As with fill material, "null" text means no line material.
		if (lineMaterialName == null || "null".equals(lineMaterialName)) {
			return;
		}
		MaterialEnum lineMaterial = MaterialEnum.valueOf(lineMaterialName);
		r.setLineMaterial(lineMaterial);
	}

	private static void readLineColor(Element e, ILineColorable r) {
		Element lineColorElem = e.getChild("LineColor");
		if (lineColorElem != null) {
			r.setLineColor(parseFillColor(lineColorElem));
		}

		String strokeColorCode = e.getChildText("LineColorCode");
		if (strokeColorCode != null) {
			r.setLineColorCode(strokeColorCode);
		}
	}

	/**
	 * Arrow sizes and styles must be integer text, or parseInt throws NumberFormatException, which
	 * this method does not catch.
	 */
	private static void readArrowStyle(Element e, BaseLine r) {
		String beginArrowSize = e.getChildText("BeginArrowSize");
		if (beginArrowSize != null) {
			r.setBeginArrowSize(Integer.parseInt(beginArrowSize));
		}

		String beginArrowStyle = e.getChildText("BeginArrowStyle");
		if (beginArrowStyle != null) {
			r.setBeginArrowStyle(Integer.parseInt(beginArrowStyle));
		}

		String endArrowSize = e.getChildText("EndArrowSize");
		if (endArrowSize != null) {
			r.setEndArrowSize(Integer.parseInt(endArrowSize));
		}

		String endArrowStyle = e.getChildText("EndArrowStyle");
		if (endArrowStyle != null) {
			r.setEndArrowStyle(Integer.parseInt(endArrowStyle));
		}

		String rotationCode = e.getChildText("RotationCode");
		if (rotationCode != null) {
			r.setRotationCode(rotationCode);
		}

	}

	/**
	 * Z and ZCode are read only for IShape3D shapes, and ZHeight only for shapes that also
	 * implement IShape3DHeight. Other shapes ignore these children.
	 */
	private static void readShape3D(Element e, AbstractShape shape){
		if (shape instanceof IShape3D) {
			IShape3D as3 = (IShape3D) shape;
			String zCode = e.getChildText("ZCode");
			if (zCode != null) {
				as3.setZCode(zCode);
			}

			String z = e.getChildText("Z");
			if (z != null) {
				as3.setZ(Double.parseDouble(z));
			}
			if (shape instanceof IShape3DHeight) {
				IShape3DHeight as3h = (IShape3DHeight) shape;
				String zHeight = e.getChildText("ZHeight");
				if (zHeight != null) {
					as3h.setZHeight(Double.parseDouble(zHeight));
				}
			}
		}
	}

	/**
	 * The animation layer and 3D data are parsed first, before any other common attributes.
	 */
	private static void readShapeCommon(Element e, AbstractShape shape) {
		parseAnimationLayer(shape, e);
		readShape3D(e, shape);

		String embeddedIcon = e.getChildText("EmbeddedIcon");
		if (embeddedIcon != null) {
			shape.setEmbeddedIcon(Boolean.parseBoolean(embeddedIcon));
		}

		Element replicationCodeElem = e.getChild("ReplicationCode");
		// The element may be absent. The replication code is set only when parsing yields a
		// non-null value.
		ICodeValue replicationCode = parseCodeValue(replicationCodeElem);
		if (replicationCode != null) {
			shape.setReplicationCode(replicationCode);
		}

		String mouseClickCode = e.getChildText("OnClickCode");
		if (mouseClickCode != null) {
			shape.setOnClickCode(mouseClickCode);
		}

		String xCode = e.getChildText("XCode");
		if (xCode != null)
			shape.setXCode(xCode);

		String yCode = e.getChildText("YCode");
		if (yCode != null)
			shape.setYCode(yCode);

		String visibleCode = e.getChildText("VisibleCode");
		if (visibleCode != null)
			shape.setVisibleCode(visibleCode);
	}

	private static PlainDependenceConnection readPlainDependence(Element e,
																 List<AbstractModelElement> modelElements) {
		// A missing SourceId or TargetId makes parseLong throw NumberFormatException, which is
		// caught here, so the method returns null instead of failing the whole load.
		try {
			long sourceId = Long.parseLong(e.getAttributeValue("SourceId"));
			long targetId = Long.parseLong(e.getAttributeValue("TargetId"));

			AbstractModelElement source = findModelElementById(modelElements,
					Long.valueOf(sourceId));
			AbstractModelElement target = findModelElementById(modelElements,
					Long.valueOf(targetId));

			// An id that matches no element, or an element that is not connectable, yields no
			// connection and returns null.
			if ((source != null) && (target != null)
					&& (source instanceof IConnectable)
					&& (target instanceof IConnectable)) {
				PlainDependenceConnection ldc = PlainDependenceConnection
						.createInstance((IConnectable) source,
								(IConnectable) target);

				parseAGEAttributes(ldc, e);

				// Polarity is an attribute here and defaults to 0 when absent, whereas readLink
				// reads it as child text.
				int polarity = 0;
				String polarityStr = e.getAttributeValue("Polarity");
				if (polarityStr != null)
					polarity = Integer.parseInt(polarityStr);
				ldc.setPolarity(polarity);

				String height = e.getChildText("Height");
				if (height != null) {
					ldc.setHeight(Double.parseDouble(height));
				}
				Element colorElem = e.getChild("Color");
				if (colorElem != null) {
					ldc.setColor(parseFillColor(colorElem));
				}
				return ldc;
			}
			System.err.println("Source or target of connection is invalid");
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static AbstractGraphicalElement readLink(Element e,
									  List<AbstractModelElement> modelElements) {
		// Any malformed number below, such as a fractional LineWidth that parseInt rejects, drops
		// the whole link and returns null.
		try {
			AbstractModelElement source = null;
			AbstractModelElement target = null;
			String sourceId = e.getAttributeValue("SourceId");
			// A missing id leaves that end null, and it is passed to createInstance as null.
			if (sourceId != null) {
				source = findModelElementById(modelElements,
						Long.valueOf(Long.parseLong(sourceId)));
			}

			String targetId = e.getAttributeValue("TargetId");
			if (targetId != null) {
				target = findModelElementById(modelElements,
						Long.valueOf(Long.parseLong(targetId)));
			}

			Link link = Link.createInstance((IConnectable) source, (IConnectable) target);

			parseAGEAttributes(link, e);

			String polarity = e.getChildText("Polarity");
			if (polarity != null) {
				// Only the first character of the Polarity text is stored.
				link.setPolarity(polarity.charAt(0));
			}
			String polarityPosition = e.getChildText("PolarityPosition");
			if (polarityPosition != null) {
				link.setPolarityPosition(Float.parseFloat(polarityPosition));
			}
			Element directionElem = e.getChild("Direction");
			if (directionElem != null) {
				link.setDirection(parsePoint(directionElem));
			}
			String height = e.getChildText("Height");
			if (height != null) {
				link.setHeight(Double.parseDouble(height));
			}
			Element colorElem = e.getChild("Color");
			if (colorElem != null) {
				link.setColor(parseFillColor(colorElem));
			}
			String lineWidth = e.getChildText("LineWidth");
			if (lineWidth != null) {
				link.setLineWidth(Integer.parseInt(lineWidth));
			}
			String delay = e.getChildText("Delay");
			if (delay != null) {
				link.setDelay(Boolean.parseBoolean(delay));
			}
			return link;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return null;
    }

	private static FlowStockDependenceConnection readFlowStockDependence(
                                           Element e, List<AbstractModelElement> modelElements) {
		try {
			long sourceId = Long.parseLong(e.getAttributeValue("SourceId"));
			long targetId = Long.parseLong(e.getAttributeValue("TargetId"));

			AbstractModelElement source = findModelElementById(modelElements,
					Long.valueOf(sourceId));
			AbstractModelElement target = findModelElementById(modelElements,
					Long.valueOf(targetId));

			// instanceof is false for null, so an id with no match also ends in the error message
			// and a null return.
			if (((source instanceof DynamicVariable))
					&& ((target instanceof DynamicVariable))) {
				FlowStockDependenceConnection depConn = FlowStockConnectionFactory
						.createConnection((DynamicVariable) source,
								(DynamicVariable) target, Boolean.valueOf(e
										.getChildText("Direct")).booleanValue());

				parseAGEAttributes(depConn, e);

				Element colorElem = e.getChild("Color");
				if (colorElem != null) {
					depConn.setColor(parseFillColor(colorElem));
				}
				return depConn;
			}
			System.err
					.println("Source or target of flow-stock dependency is invalid");
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return null;
    }

	/**
	 * Linear scan in list order; with duplicate ids the first match wins, and null is returned
	 * when nothing matches.
	 */
	private static AbstractModelElement findModelElementById(List<AbstractModelElement> elements, Long elementId){
        for (AbstractModelElement e: elements){
            if (e.getId() == elementId.longValue())
                return e;
        }
        return null;
    }

	static private final Map<String, LabelFormatEnum> labelFormats;

	static private final Map<String, String> collectionClassAliases;

    private static Variable readCollectionVariable(Element e) {
		CollectionVariable var = new CollectionVariable();
		String collectionClass = e.getChildText("CollectionClass");
		if (collectionClass != null) {
			// Collection class names are mapped only for versions up to the base version
			if (uiHelper != null && uiHelper.compareWith(UiVersion.BASE_VERSION) <= 0) {
				String alias = collectionClassAliases.get(collectionClass);
				if (alias != null) {
					collectionClass = alias;
				}
			}
			var.setCollectionClass(collectionClass);
		}
		String elementClassName = e.getChildText("ElementClass");
		if (elementClassName != null) {
			var.setElementClass(elementClassName);
		}
		String valueElementClassName = e.getChildText("ValueElementClass");
		if (valueElementClassName != null) {
			var.setValueElementClass(valueElementClassName);
		}
		// The initializer is parsed with ALP_VERSION_725 as its version threshold.
		ICodeValue initializer = parseVersionedCodeValue(
				e.getChild("CollectionInitializer"),
				ALPVersion.ALP_VERSION_725);
		if (initializer != null) {
			var.setInitializerCode(initializer);
		}
		// When SaveInSnapshot is absent the variable keeps its default. AccessType is passed as
		// read, even when null, and a missing StaticVariable parses as false.
		String saves = e.getAttributeValue("SaveInSnapshot");
		if (saves != null) {
			var.setSaveInSnapshot(Boolean.valueOf(saves));
		}
		var.setAccessType(AccessTypeEnum.parseAccessTypeEnum(e.getAttributeValue("AccessType")));
		var.setStaticVariable(Boolean.parseBoolean(e.getAttributeValue("StaticVariable")));
		return var;
    }

    private static PlainVariable readPlainVariable(Element e) {
        PlainVariable var = new PlainVariable();
        String type = e.getChildText("Type");
        var.setType(parseTypeName(type));

        ICodeValue initialValue = parseCodeValue(e.getChild("InitialValue"));
        if (initialValue != null) {
            var.setInitialValue(initialValue);
        }
        String saves = e.getAttributeValue("SaveInSnapshot");
        if (saves != null) {
            var.setSaveInSnapshot(Boolean.valueOf(saves));
        }
        // A missing Constant attribute parses as false.
        String persistent = e.getAttributeValue("Constant");
        var.setConstant(Boolean.parseBoolean(persistent));

		var.setAccessType(AccessTypeEnum.parseAccessTypeEnum(e.getAttributeValue("AccessType")));
		var.setConstant(Boolean.parseBoolean(e.getAttributeValue("Constant")));
		var.setStaticVariable(Boolean.parseBoolean(e.getAttributeValue("StaticVariable")));
		return var;
    }

    private static Parameter readParameter(Element e, List<Pair<HideCondition, Long>> hideConditions) {
		Parameter param = new Parameter();

		String saves = e.getAttributeValue("SaveInSnapshot");
		if (saves != null) {
			param.setSaveInSnapshot(Boolean.valueOf(saves));
		}

		@SuppressWarnings("unchecked")
		List<Element> arguments = e.getChildren("MethodArgument");

		// One entry per MethodArgument child, kept in document order; no children gives an empty
		// list.
		ArrayList args = new ArrayList(arguments.size());

		for (Element a : arguments) {
			args.add(parseMethodArgument(a));
		}
		param.setArguments(args);

		// Type must be set before SdArray and the modificator are resolved, because both fall back
		// on param.getType().
		String type = e.getChildText("Type");

		if (type != null) {
			param.setType(parseTypeName(type));
		}

		// An explicit SdArray wins; without it the parameter counts as a system dynamics array
		// only when its type is exactly "HyperArray".
		String sdArrayElement = e.getChildText("SdArray");
		if (sdArrayElement != null)
			param.setSystemDynamicsArray(Boolean.parseBoolean(sdArrayElement));
		else
			param.setSystemDynamicsArray("HyperArray".equals(param.getType()));

		// An explicit ModificatorType wins and must match a ModificatorEnum name or valueOf
		// throws. Otherwise Dynamic="true" gives ACTION for a "void" type and DYNAMIC for any
		// other type; a missing or false Dynamic leaves the modificator untouched.
		Attribute modificatorAttr = e.getAttribute("ModificatorType");

		if (modificatorAttr != null){
			String modificator = modificatorAttr.getValue();
			param.setModificator(ModificatorEnum.valueOf(modificator));
		} else {
			Boolean dynamic = Boolean.valueOf(e.getAttributeValue("Dynamic"));
			if (dynamic)
				param.setModificator("void".equals(param.getType()) ?
					ModificatorEnum.ACTION :
					ModificatorEnum.DYNAMIC);
		}


		@SuppressWarnings("unchecked")
		List<Element> dims = e.getChildren("Dimension");
		List dimArgs = new ArrayList();
		for (Element d : dims) {
			dimArgs.add(processDimensionReference(d));
		}
		// Dimension references are set only when at least one Dimension child exists; with none,
		// the parameter keeps its own value.
		if (dimArgs.size() > 0) {
			param.setDimensionReferences(dimArgs);
		}

        Element onChangeCode = e.getChild("OnChangeCode");
        if (onChangeCode != null) {
            // getValue returns the text of the whole element, including any nested content.
            param.setOnChangeCode(onChangeCode.getValue());
        }

		Element paramEditor = e.getChild("ParameterEditor");
		if (paramEditor != null) {
			// The same hideConditions list is handed to editor parsing, so every parameter of the
			// load adds to one shared list.
			processParameterEditor(param.getParamEditor(), paramEditor, hideConditions);
		}

		// Unit type and unit of value are read only when alpVersion is set and at least
		// ALP_VERSION_710; with a null alpVersion these children are ignored even if present.
		if (alpVersion != null
				&& alpVersion.compareTo(ALPVersion.ALP_VERSION_710) >= 0) {
			String unitType = e.getChildText("UnitType");
			if (unitType != null) {
				param.setUnitType(UnitType.valueOf(unitType));
			}
			Element unitOfValue = e.getChild("UnitOfValue");
			IUnitEnum defaultUnit = parseUnitEnum(unitOfValue);
			if (defaultUnit != null) {
				param.setUnitOfValue(defaultUnit);
			}

		}

		// The default value is applied last, so applyParameterDefault sees the parameter with
		// type, modificator and units already set.
		Element defaultValue = e.getChild("DefaultValue");
		ICodeValue cv = parseDefaultValue(defaultValue);
		applyParameterDefault(e, param, cv);

		return param;
	}

}
