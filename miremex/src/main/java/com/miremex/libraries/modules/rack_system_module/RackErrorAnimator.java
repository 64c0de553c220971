/*
 * Draws an outline around one rack cell, slot, bay or whole unit of a storage. Each highlight
 * method builds a fresh ShapeAnimator in the shape group of the storage's space, asks RackUtils
 * for the element's absolute corner and size, turns them into an enlarged rotated rectangle
 * through createRectangle, and shows it. The four highlight methods differ only in the RackUtils
 * call and the set of style constants they pass. The animator field holds only the animator from
 * the latest call, and no method here hides a shown outline.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.ShapeAnimator;

import java.awt.Color;
import java.io.Serializable;

/**
 * Draws dashed red outlines around rack cells, slots, bays and units.
 */
public class RackErrorAnimator implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    // cells
    private final static Color cellColor = ColorConstants.red;
    /**
     * Passed as the rectangle's fill colour; null is used for all four element kinds.
     */
    private final static Color cellColor1 = null;
    private final static double cellLineWidth = 2;
    /**
     * Distance added outside the element on every side; cells use 2, while slots, bays and units
     * use 5.
     */
    private final static double cellMargin = 2;
    /**
     * Passed unchanged as the ShapeRectangle argument that follows width and height.
     */
    private final static double cellSpacing = 0.1;
    private final static LineStyle cellLineStyle = LineStyle.LINE_STYLE_DASHED;
    
    // slots
    private final static Color slotColor = ColorConstants.red;
    private final static Color slotColor1 = null;
    private final static double slotLineWidth = 2;
    private final static double slotMargin = 5;
    private final static double slotSpacing = 0.1;
    private final static LineStyle slotLineStyle = LineStyle.LINE_STYLE_DASHED;
    
    // bays
    private final static Color bayColor = ColorConstants.red;
    private final static Color bayColor1 = null;
    private final static double bayLineWidth = 2;
    private final static double bayMargin = 5;
    private final static double baySpacing = 0.1;
    private final static LineStyle bayLineStyle = LineStyle.LINE_STYLE_DASHED;
    
    // rack unit
    private final static Color unitColor = ColorConstants.red;
    private final static Color unitColor1 = null;
    private final static double unitLineWidth = 2;
    private final static double unitMargin = 5;
    private final static double unitSpacing = 0.1;
    private final static LineStyle unitLineStyle = LineStyle.LINE_STYLE_DASHED;
    
    private ShapeAnimator animator;
    
    /**
     * Each call replaces the animator field. The shape group comes from the storage's space, so
     * the outline is added to the same group the rack's space uses.
     */
    public void highlightCell(CellPointer cellPointer) {
        Storage storage = cellPointer.getStorage();
        
        animator = new ShapeAnimator();
        animator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(storage.getSpace()));
        
        // createRectangle treats the first point as the corner and the second as the size, and
        // reads only the size's x and y, so any height in the size is ignored.
        Pair<Point, Point> borders = RackUtils.getCellDimensionsAbs(cellPointer);
        
        ShapeRectangle shapeAnimator = createRectangle(
                borders.getFirst(),
                borders.getSecond(),
                storage.getRotation(),
                ShapeDrawMode.SHAPE_DRAW_2D3D,
                cellMargin,
                cellSpacing,
                cellColor,
                cellColor1,
                cellLineWidth,
                cellLineStyle
        );

        animator.addShape(shapeAnimator);
        animator.show();
    }
    
    public void highlightSlot(SlotPointer slotPointer) {
        Storage storage = slotPointer.getStorage();
    
        animator = new ShapeAnimator();
        animator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(storage.getSpace()));
    
        Pair<Point, Point> borders = RackUtils.getSlotDimensionsAbs(slotPointer);
    
        ShapeRectangle shapeAnimator = createRectangle(
                borders.getFirst(),
                borders.getSecond(),
                storage.getRotation(),
                ShapeDrawMode.SHAPE_DRAW_2D3D,
                slotMargin,
                slotSpacing,
                slotColor,
                slotColor1,
                slotLineWidth,
                slotLineStyle
        );
    
        animator.addShape(shapeAnimator);
        animator.show();
    }
    
    public void highlightBay(BayPointer bayPointer) {
        Storage storage = bayPointer.getStorage();
        
        animator = new ShapeAnimator();
        animator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(storage.getSpace()));
    
        Pair<Point, Point> borders = RackUtils.getBayDimensionsAbs(bayPointer);
    
        ShapeRectangle shapeAnimator = createRectangle(
                borders.getFirst(),
                borders.getSecond(),
                storage.getRotation(),
                ShapeDrawMode.SHAPE_DRAW_2D3D,
                bayMargin,
                baySpacing,
                bayColor,
                bayColor1,
                bayLineWidth,
                bayLineStyle
        );
    
        animator.addShape(shapeAnimator);
        animator.show();
    }
    
    /**
     * Takes the storage and an index instead of a pointer. The index, named bayIndex here and
     * unitIndex by RackModuleHelper, goes to getUnitDimensionsAbs unchanged.
     */
    public void highlightUnit(Storage storage, int bayIndex) {

        animator = new ShapeAnimator();
        animator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(storage.getSpace()));
        
        Pair<Point, Point> borders = RackUtils.getUnitDimensionsAbs(storage, bayIndex);
        
        ShapeRectangle shapeAnimator = createRectangle(
            borders.getFirst(),
            borders.getSecond(),
            storage.getRotation(),
            ShapeDrawMode.SHAPE_DRAW_2D3D,
            unitMargin,
            unitSpacing,
            unitColor,
            unitColor1,
            unitLineWidth,
            unitLineStyle
        );

        animator.addShape(shapeAnimator);
        animator.show();
    }

    /**
     * Grows the box by margin on every side: width and height each gain 2*margin, and the origin
     * moves back by the vector (margin, margin) rotated by the rotation angle. For example, with
     * rotation 0 and margin 5, a corner at (10, 20) with size (30, 40) becomes a rectangle at (5,
     * 15) that is 40 by 50. The z coordinate and the rotation pass through unchanged.
     */
    private static ShapeRectangle createRectangle(
            Point borderNeg, 
            Point size, 
            double rotation, 
            ShapeDrawMode drawMode, 
            double margin,
            double spacing, 
            Color stroke, 
            Color fill, 
            double lineWidth, 
            LineStyle lineStyle
    ) {
        double x = borderNeg.x;
        double y = borderNeg.y;
        double z = borderNeg.z;
        double dx = size.x;
        double dy = size.y;
    
        // Rotating (margin, margin) gives (margin*(cos-sin), margin*(cos+sin)), the offset
        // subtracted from x and y below.
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
    
        return new ShapeRectangle(
                drawMode, 
                true,
                x - margin * (cos - sin),
                y - margin * (cos + sin),
                z,
                rotation,
                stroke,
                fill,
                dx + 2 * margin,
                dy + 2 * margin,
                spacing,
                lineWidth,
                lineStyle
        );
    }
}
