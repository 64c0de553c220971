/*
 * Static helpers used during conversion. They map preset enums to engine enums through constant
 * names, and build MarkupSegment arrays from a DTO's point list with the DTO origin added to each
 * point. They also evaluate text expressions with a fallback value, and split a 3D point list into
 * x and y arrays. segments() is the entry point for geometry: it sends serpentine and pipe DTOs to
 * their own builders and all others to the shared descriptor generator.
 */
package com.miremex.preview3d;

import com.miremex.codegen.ElementDescriptorsGenerator;
import com.miremex.engine.Pair;
import com.miremex.engine.elements.MarkupSegmentArcDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.ISegmentableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.generated.PipeDto;
import com.miremex.preview3d.dto.generated.QueueSerpentineDto;
import com.miremex.preview3d.dto.generated.WallDto;
import com.miremex.ui.ExpressionCalculator;
import com.miremex.ui.EngineSettingValues;

import java.util.Arrays;

public class OM2SvgUtilities {

    /**
     * Maps a constant to the same-named constant of enumClass, using the text after the last dot
     * of EngineSettingValues.engineConstant's result. For example, "X.Y.LEFT" gives "LEFT", and text
     * with no dot is used whole. If enumClass has no such name, Enum.valueOf throws
     * IllegalArgumentException.
     */
    static <T extends Enum<T>> T convertEnum(Enum<?> presetEnum, Class<T> enumClass) {
        var parts = EngineSettingValues.engineConstant(presetEnum).split("\\.");
        String shortName = parts[parts.length - 1];
        return Enum.valueOf(enumClass, shortName);
    }

    /**
     * Uses only points 0, 3, 6, … as vertices and joins each to the next with a straight line. For
     * example, 9 points give 9/3 - 1 = 2 segments: point 0 to 3 and point 3 to 6.
     */
    static MarkupSegment[] serpentineSegments(QueueSerpentineDto dto) {
        var defaultPoint = dto.getPointList().get(0);

        var x = dto.getX();
        var y = dto.getY();
        var z = dto.getZ();

        var segments = new MarkupSegment[dto.getPointList().size() / 3 - 1];
        var old2dPoint = defaultPoint;
        for (int p = 3; p < dto.getPointList().size(); p += 3) {
            var point2d = dto.getPointList().get(p);
            segments[p / 3 - 1] = new MarkupSegmentLine(
                x + old2dPoint.getX(), y + old2dPoint.getY(), z + old2dPoint.getZ(),
                x + point2d.getX(), y + point2d.getY(), z + point2d.getZ());
            // Carrying the end point forward makes each segment start exactly where the previous
            // one ended, so the lines form one connected chain.
            old2dPoint = point2d;
        }
        return segments;
    }

    /**
     * Joins every consecutive pair of points, so n points give n - 1 lines. Points are relative to
     * the DTO origin: with origin (10,0,0) and points (0,0,0) and (5,0,0), the single line runs
     * from (10,0,0) to (15,0,0).
     */
    static MarkupSegment[] pipeSegments(PipeDto dto) {
        var defaultPoint = dto.getPointList().get(0);

        var x = dto.getX();
        var y = dto.getY();
        var z = dto.getZ();

        var segments = new MarkupSegment[dto.getPointList().size() - 1];
        var old2dPoint = defaultPoint;
        for (int p = 1; p < dto.getPointList().size(); p += 1) {
            var point2d = dto.getPointList().get(p);
            segments[p - 1] = new MarkupSegmentLine(
                x + old2dPoint.getX(), y + old2dPoint.getY(), z + old2dPoint.getZ(),
                x + point2d.getX(), y + point2d.getY(), z + point2d.getZ());
            old2dPoint = point2d;
        }
        return segments;
    }

    /**
     * Any DTO other than the two special cases must implement both ISegmentableDto and
     * IPolylineDto, or the casts below throw ClassCastException.
     */
    static MarkupSegment[] segments(Preview3dDto dto) {
        if (dto instanceof QueueSerpentineDto) {
            return serpentineSegments((QueueSerpentineDto)dto);
        }
        if (dto instanceof PipeDto) {
            return pipeSegments((PipeDto)dto);
        }

        // Only a WallDto whose isClosed() is true is treated as closed; every other DTO is passed
        // as open.
        boolean closed = dto instanceof WallDto && ((WallDto)dto).isClosed();
        // Arc descriptors become MarkupSegmentArc, with their start, end, angle, ratio and both
        // arc-center, radius and angle sets copied field by field. All other descriptors become
        // straight lines between the same end points.
        return Arrays.stream(
            ElementDescriptorsGenerator.generateSegmentDescriptors(
                dto.getX(), dto.getY(), dto.getZ(),
                ((ISegmentableDto) dto).getSegments(), ((IPolylineDto) dto).getPointList(), closed, true))
            .map(d -> d instanceof MarkupSegmentArcDescriptor ?
                new MarkupSegmentArc(
                    d.sx, d.sy, d.sz,
                    d.ex, d.ey, d.ez,
                    ((MarkupSegmentArcDescriptor)d).sAngle, ((MarkupSegmentArcDescriptor)d).eAngle,
                    ((MarkupSegmentArcDescriptor)d).seRatio,
                    ((MarkupSegmentArcDescriptor)d).sArcCenterX, ((MarkupSegmentArcDescriptor)d).sArcCenterY,
                    ((MarkupSegmentArcDescriptor)d).sArcRadius, ((MarkupSegmentArcDescriptor)d).sArcStartAngle,
                    ((MarkupSegmentArcDescriptor)d).sArcAngle,
                    ((MarkupSegmentArcDescriptor)d).eArcCenterX, ((MarkupSegmentArcDescriptor)d).eArcCenterY,
                    ((MarkupSegmentArcDescriptor)d).eArcRadius, ((MarkupSegmentArcDescriptor)d).eArcStartAngle,
                    ((MarkupSegmentArcDescriptor)d).eArcAngle) :
               new MarkupSegmentLine(d.sx, d.sy, d.sz, d.ex, d.ey, d.ez))
            .toArray(MarkupSegment[]::new);
    }

    /**
     * Shorthand that falls back to 0 when the text is blank or cannot be evaluated.
     */
    static double parseValue(String value) {
        return parseValue(value, 0d);
    }

    /**
     * Every failure ends in defaultValue. That includes null text, because the
     * NullPointerException from isBlank is caught by the same handler as calculator errors.
     */
    static double parseValue(String value, double defaultValue) {
        try {
            if (value.isBlank()) {
                return defaultValue;
            }

            // A new calculator is created for each call, so no state carries over between
            // evaluations.
            var calculator = new ExpressionCalculator();
            return calculator.calculate(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns true exactly when calculator.calculate returns without throwing; the computed value is
     * discarded. Unlike parseValue, blank text is not special-cased here.
     */
    static boolean isNumeric(String value) {
        try {
            var calculator = new ExpressionCalculator();
            calculator.calculate(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Z is dropped. Index p of both arrays holds point p, and an empty list gives two empty
     * arrays.
     */
    static Pair<double[], double[]> splitCoordinates(GPointList3D points) {
        double[] x = new double[points.size()];
        double[] y = new double[points.size()];
        for (int p = 0; p < points.size(); p++) {
            x[p] = points.get(p).getX();
            y[p] = points.get(p).getY();
        }

        return new Pair<>(x, y);
    }
}
