/*
 * Converts preview DTOs into presentation-layer SVGElement lights and shapes for 3D display. Each
 * static factory takes an ElementConverterContext, which supplies color and font lookups and the
 * presentable, plus a Preview3dDto. It checks the DTO's concrete type, throws
 * IllegalArgumentException on a mismatch, and maps the DTO's fields onto the matching presentation
 * constructor. Angles stored in degrees are passed through Math.toRadians, and enum values are
 * mapped by OM2SvgUtilities.convertEnum. The methods keep no shared state and can be called in any
 * order.
 */
package com.miremex.preview3d;

import com.miremex.engine.Pair;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.Light3DAmbient;
import com.miremex.engine.presentation.Light3DDirectional;
import com.miremex.engine.presentation.Light3DPoint;
import com.miremex.engine.presentation.Light3DSpot;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Object3DInternalLighting;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.ex.ImageDtoEx;
import com.miremex.preview3d.dto.ex.Object3DDtoEx;
import com.miremex.preview3d.dto.ex.TextDtoEx;
import com.miremex.preview3d.dto.generated.ArcDto;
import com.miremex.preview3d.dto.generated.Light3DDto;
import com.miremex.preview3d.dto.generated.LineDto;
import com.miremex.preview3d.dto.generated.OvalDto;
import com.miremex.preview3d.dto.generated.PolylineDto;
import com.miremex.preview3d.dto.generated.RectangleDto;

@SuppressWarnings({"unused", "MethodMayBeStatic"})
public class ShapeConverters
{
    // Builds a light from a Light3DDto. A CUSTOM predefined type picks the class by light type,
    // and any other predefined type picks a preset class.
    public static SVGElement createLight(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof Light3DDto)
        {
            final Light3DDto e = (Light3DDto)dto;

            // Custom lights receive all three colors and, where relevant, attenuation terms, while
            // presets receive only the diffuse color plus position or angles.
            if(e.getPredefinedType() == LightPredefinedTypeEnum.CUSTOM)
            {
                // Both flags are fixed to true, so the position and the angles are passed on as
                // absolute values.
                final boolean coordinatesAbsolute = true;
                final boolean angleSetAbsolute = true;
                switch(e.getLightType())
                {
                    // An ambient light has no position or direction, only the three colors.
                    case ambient:
                        return new Light3DAmbient(
                            coordinatesAbsolute,
                            c.getColor(e.getDiffuseColor()),
                            c.getColor(e.getSpecularColor()),
                            c.getColor(e.getAmbientColor()),
                            angleSetAbsolute);
                    // A point light takes a position plus constant, linear and quadratic
                    // attenuation values, all copied unchanged from the DTO.
                    case point:
                        return new Light3DPoint(
                            coordinatesAbsolute,
                            e.getX(),
                            e.getY(),
                            e.getZ(),
                            e.getConstantValue(),
                            e.getLinearValue(),
                            e.getQuadraticValue(),
                            c.getColor(e.getDiffuseColor()),
                            c.getColor(e.getSpecularColor()),
                            c.getColor(e.getAmbientColor()),
                            angleSetAbsolute);
                    // A spot light adds direction angles and a cut-off angle, each converted from
                    // degrees. For example, a cut-off of 30 becomes about 0.5236 radians, while
                    // the drop-off rate is passed unchanged.
                    case spot:
                        return new Light3DSpot(
                            coordinatesAbsolute,
                            e.getX(),
                            e.getY(),
                            e.getZ(),
                            Math.toRadians(e.getAngleX()),
                            Math.toRadians(e.getAngleZ()),
                            Math.toRadians(e.getCutOffAngle()),
                            e.getDropOffRate(),
                            e.getConstantValue(),
                            e.getLinearValue(),
                            e.getQuadraticValue(),
                            c.getColor(e.getDiffuseColor()),
                            c.getColor(e.getSpecularColor()),
                            c.getColor(e.getAmbientColor()), angleSetAbsolute);
                    // A directional light takes only its two direction angles in radians, with no
                    // position and no attenuation.
                    case directional:
                        return new Light3DDirectional(
                            coordinatesAbsolute,
                            Math.toRadians(e.getAngleX()),
                            Math.toRadians(e.getAngleZ()),
                            c.getColor(e.getDiffuseColor()),
                            c.getColor(e.getSpecularColor()),
                            c.getColor(e.getAmbientColor()), angleSetAbsolute);
                }
            }
            else
            {
                final boolean absoluteCoordinates = true;
                final boolean angleSetAbsolute = true;

                // Preset lights never read the DTO's specular or ambient colors, only the diffuse
                // color.
                switch(e.getPredefinedType())
                {
                    case STREET_LIGHT:
                    {
                        return new Light3D.StreetLight(
                            c.getColor(e.getDiffuseColor()),
                            e.getX(),
                            e.getY(),
                            e.getZ(),
                            absoluteCoordinates, angleSetAbsolute);
                    }
                    case CAR_HEADLIGHT:
                    {
                        return new Light3D.CarHeadlight(
                            c.getColor(e.getDiffuseColor()),
                            e.getX(),
                            e.getY(),
                            e.getZ(),
                            Math.toRadians(e.getAngleX()),
                            Math.toRadians(e.getAngleZ()),
                            absoluteCoordinates, angleSetAbsolute);
                    }
                    // Daylight and moonlight take no position or angles, only the color and the
                    // two absolute flags.
                    case DAYLIGHT: return new Light3D.Daylight(c.getColor(e.getDiffuseColor()), absoluteCoordinates, angleSetAbsolute);
                    case MOONLIGHT: return new Light3D.Moonlight(c.getColor(e.getDiffuseColor()), absoluteCoordinates, angleSetAbsolute);
                }
            }
        }
        else
        {
            // Reached when the DTO is not a Light3DDto.
            throw new IllegalArgumentException();
        }

        // Reached only when the chosen switch has no case for the enum value, so callers may
        // receive null here.
        return null;
    }

    // Builds a 3D model object placed at the DTO's position, with rotation converted to radians,
    // plus scale, package prefix, file name and the converted axis-order and lighting enums.
    public static SVGElement createShape3DObject(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof Object3DDtoEx)
        {
            final Object3DDtoEx e = (Object3DDtoEx)dto;

            final boolean drawingEnabled = true;

            boolean hasCustomColors = false;

            // The material and color arrays are read as parallel arrays indexed by j. Each pair
            // holds a material name and either a converted color or null when that material has no
            // color.
            Pair[] customColors = new Pair[e.getMaterials().length];
            for(int j = 0; j < e.getMaterials().length; ++j)
            {
                final String materialName = e.getMaterials()[j];
                final Integer color = e.getColors()[j];
                // Becomes true as soon as any material has a color and then stays true.
                hasCustomColors = hasCustomColors || color != null;
                customColors[j] = new Pair(materialName, color == null ? null : c.getColor(color));
            }
            // If no material carries a color, null is passed instead of an array of all-null
            // pairs. For example, colors {null, null} gives null, but colors {null, 5} keeps both
            // pairs, the first one with a null color.
            if(!hasCustomColors)
            {
                customColors = null;
            }

            // The four -1 values, the null and the true near the end are fixed constants here, not
            // values taken from the DTO.
            return new Shape3DObject(
                c.presentable,
                ShapeDrawMode.SHAPE_DRAW_3D,
                drawingEnabled,
                e.getX(),
                e.getY(),
                e.getZ(),
                Math.toRadians(e.getRotation()),
                e.getScale(),
                e.isAutoScale(),
                e.getPackagePrefix(),
                e.getFilename(),
                OM2SvgUtilities.convertEnum(e.getAxisOrder(), Object3DAxisOrder.class),
                OM2SvgUtilities.convertEnum(e.getInternalLighting(), Object3DInternalLighting.class),
                e.isIgnoreSceneLights(),
                -1,
                -1,
                -1,
                -1,
                null,
                true,
                customColors
            );
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds a 3D image whose source paths are prefixed with the DTO's package prefix.
    public static SVGElement creatImage(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof ImageDtoEx)
        {
            final ImageDtoEx e = (ImageDtoEx)dto;

            final String packagePrefix = e.getPackagePrefix();
            // The path array is sized from getImages(), the loop is bounded by the images field,
            // and each path joins the prefix and the image name. For example, prefix "pkg" and
            // image "a.png" give "al:file:/pkg:a.png".
            final String[] paths = new String[e.getImages().length];
            for(int j = 0; j < e.images.length; ++j)
            {
                paths[j] = "al:file:/" + packagePrefix + ":" + e.getImages()[j];
            }

            // Position, rotation in radians, width and height come from the DTO. The literal "/"
            // is passed ahead of the path array.
            return new ShapeImage(
                c.presentable,
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                Math.toRadians(e.getRotation()),
                e.getWidth(),
                e.getHeight(),
                "/", paths);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds a rectangle. The line and fill colors are each resolved by the context from a color
    // and material pair.
    public static SVGElement createRectangle(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof RectangleDto)
        {
            final RectangleDto e = (RectangleDto)dto;

            return new ShapeRectangle(
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                Math.toRadians(e.getRotation()),
                c.getColor(e.getLineColor(), e.getLineMaterial()),
                c.getColor(e.getFillColor(), e.getFillMaterial()),
                e.getWidth(),
                e.getHeight(),
                e.getZHeight(),
                e.getLineWidth(),
                OM2SvgUtilities.convertEnum(e.getLineStyle(), LineStyle.class));
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds a text shape. The color and the font are resolved through the context, and the
    // alignment is mapped to TextAlignment.
    public static SVGElement createText(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof TextDtoEx)
        {
            final TextDtoEx e = (TextDtoEx)dto;

            return new ShapeText(
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                Math.toRadians(e.getRotation()),
                c.getColor(e.getColor()),
                e.getText(),
                c.getFont(e.getFont()),
                OM2SvgUtilities.convertEnum(e.getAlignment(), TextAlignment.class));
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds an oval with separate line and fill colors, a z height, a line width and a line
    // style.
    public static SVGElement createOval(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof OvalDto)
        {
            final OvalDto e = (OvalDto)dto;

            // When isCircle() is true, radiusX is used for both radii. For example, radiusX 5 and
            // radiusY 8 give an oval with radii 5 and 5.
            return new ShapeOval(
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                Math.toRadians(e.getRotation()),
                c.getColor(e.getLineColor(), e.getLineMaterial()),
                c.getColor(e.getFillColor(), e.getFillMaterial()),
                e.getRadiusX(),
                e.isCircle() ? e.getRadiusX() : e.getRadiusY(),
                e.getZHeight(),
                e.getLineWidth(),
                OM2SvgUtilities.convertEnum(e.getLineStyle(), LineStyle.class));
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds an arc by reading most values straight from the DTO's fields rather than its getters.
    public static SVGElement createArc(ElementConverterContext c, Preview3dDto dto)
    {
        if (dto instanceof ArcDto)
        {
            final ArcDto e = (ArcDto)dto;

            // Rotation, start angle and sweep angle are converted to radians, so a start angle of
            // 90 becomes about 1.5708. The circle rule matches createOval, and dZ is passed
            // unchanged.
            return new ShapeArc(
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                Math.toRadians(e.rotation),
                c.getColor(e.lineColor, e.lineMaterial),
                c.getColor(e.fillColor, e.fillMaterial),
                e.radiusX,
                e.isCircle() ? e.radiusX : e.radiusY,
                e.zHeight,
                e.dZ,
                Math.toRadians(e.startAngle),
                Math.toRadians(e.angle),
                e.lineWidth,
                OM2SvgUtilities.convertEnum(e.getLineStyle(), LineStyle.class));
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds a line from a start point and dX, dY, dZ offsets. The constructor takes no rotation.
    public static SVGElement createLine(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof LineDto)
        {
            final LineDto e = (LineDto)dto;

            final ShapeLine shapeLine = new ShapeLine(
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                c.getColor(e.getLineColor(), e.getLineMaterial()),
                e.getDX(),
                e.getDY(),
                e.getDZ(),
                e.getLineWidth(),
                e.getZHeight(),
                OM2SvgUtilities.convertEnum(e.getLineStyle(), LineStyle.class));

            // The rotation is applied after construction by parsing the DTO's rotation code with
            // OM2SvgUtilities.parseValue.
            shapeLine.setRotation(OM2SvgUtilities.parseValue(e.getRotationCode()));

            return shapeLine;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Builds a polyline from the DTO's point list, with a closed flag, line and fill colors, and a
    // rotation set after construction.
    public static SVGElement createPolyline(ElementConverterContext c, Preview3dDto dto)
    {
        if(dto instanceof PolylineDto)
        {
            final PolylineDto e = (PolylineDto)dto;

            // The point list is split into three coordinate arrays of equal length. An empty list
            // produces zero-length arrays and a count of 0.
            final int pointsCnt = e.getPointList().size();
            final double[] pointsX = new double[pointsCnt];
            final double[] pointsY = new double[pointsCnt];
            final double[] pointsZ = new double[pointsCnt];

            for(int i = 0; i < pointsCnt; ++i)
            {
                final OMPoint3D point = e.getPointList().get(i);

                pointsX[i] = point.getX();
                pointsY[i] = point.getY();
                pointsZ[i] = point.getZ();
            }

            // The point count is passed explicitly alongside the arrays, and it equals their
            // length by construction above.
            final ShapePolyLine shapePolyline = new ShapePolyLine(
                ShapeDrawMode.SHAPE_DRAW_3D,
                true,
                e.getX(),
                e.getY(),
                e.getZ(),
                c.getColor(e.getLineColor(), e.getLineMaterial()),
                c.getColor(e.getFillColor(), e.getFillMaterial()),
                pointsCnt,
                pointsX,
                pointsY,
                pointsZ,
                e.isClosed(),
                e.getZHeight(),
                e.getLineWidth(),
                OM2SvgUtilities.convertEnum(e.getLineStyle(), LineStyle.class));

            // As in createLine, the rotation comes from the parsed rotation code rather than from
            // a constructor argument.
            shapePolyline.setRotation(OM2SvgUtilities.parseValue(e.getRotationCode()));

            return shapePolyline;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
}
