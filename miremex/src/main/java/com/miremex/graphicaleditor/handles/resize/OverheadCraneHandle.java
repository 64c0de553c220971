/*
 * Provides handles on an overhead crane's bridge: a square at the trolley point and diamonds on
 * the bridge's left and right borders. Each constructor pairs a crane with a bridge, either by
 * wrapping the crane's first bridge or by wrapping the bridge's parent crane. getPosition places
 * the point in crane-local coordinates from the bridge and trolley locations. It then rotates the
 * point by the crane rotation, translates it by the crane position, and scales it into the
 * inherited position field. The middle handle is painted and hit-tested on its bounds rectangle,
 * while the border handles defer to the diamond base class.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.handles.AbstractDiamondHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.OverheadCraneOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class OverheadCraneHandle extends AbstractDiamondHandle {

    private OverheadCraneHandle.Type type;
    private EditableOverheadCrane crane;
    private EditableSingleBridge bridge;

    public enum Type {
		/**
		 * Middle of the bridge (center of bridge)
		 */
    	BRIDGE_MIDDLE,
		/**
		 * Just on the left border of the bridge
		 */
		BRIDGE_LEFT,
		/**
		 * Just on the right border of the bridge
		 */
    	BRIDGE_RIGHT
    }

    public OverheadCraneHandle(EditableOverheadCrane crane, OverheadCraneHandle.Type type) {
        this.type = type;
        this.crane = crane;
        // The crane must have at least one bridge; on an empty list, get(0) throws.
        this.bridge = new EditableSingleBridge(crane.getOrigin().getBridges().get(0));
    }

    public OverheadCraneHandle(EditableSingleBridge bridge, OverheadCraneHandle.Type type) {
        this.type = type;
        this.bridge = bridge;
        // The bridge's parent must be an OverheadCrane, or the cast fails.
        OverheadCrane parent = (OverheadCrane) bridge.getOrigin().getParent();
        this.crane = new EditableOverheadCrane(parent);
    }

    @Override
    public Point getPosition() {
    	double width = crane.getWidth();
    	double height = crane.getHeight();
    	double bridgeLocation = bridge.getBridgeLocation();
    	double trolleyLocation = bridge.getTrolleyLocation();
    	double bridgeWidth = crane.getBridgeWidth();

    	// These centre values are defaults; each enum constant overrides both of them.
    	double x = width / 2;
    	double y = height / 2;

    	switch (type) {
    		case BRIDGE_LEFT:
    			// The borders sit half a bridge width either side of the bridge location at
    			// mid-height. Example: location 30 and bridge width 4 give 28 and 32.
    			x = bridgeLocation - bridgeWidth / 2.;
    			y = height / 2.;
    			break;
    		case BRIDGE_RIGHT:
    			x = bridgeLocation + bridgeWidth / 2.;
    			y = height / 2.;
    			break;
    		case BRIDGE_MIDDLE:
    			x = bridgeLocation;
    			y = trolleyLocation;
    			break;
    	}

        position.setPreciseLocation(x, y);

        // Rotating before translating turns the point around the crane's own origin rather than
        // around the drawing origin.
        CoordinateRounder.rotatePoint(position, crane.getRotation());

        position.translate(crane.getX(), crane.getY());
        position.performScale(scale);

        return position;
    }

    @Override
    protected void paintFigure(Graphics g) {
		// Only the middle handle is drawn as a square filling its bounds; the border handles use
		// the base class's diamond.
		if (type == Type.BRIDGE_MIDDLE) {
			g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		} else {
        	super.paintFigure(g);
		}
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return OverheadCraneOperation.class;
    }

    public Type getType() {
        return type;
    }

	@Override
	public Rectangle getBounds() {
		return super.getBounds();
	}

	@Override
	public boolean containsPoint(int x, int y, int scale) {
		if (type == Type.BRIDGE_MIDDLE) {
			// The middle handle is hit-tested against its bounds rectangle, and the scale argument
			// is not used.
			return bounds.contains(x, y);
		} else {
			return super.containsPoint(x, y, scale);
		}
	}



    @Override
    public Cursor getCursor() {
        switch (type) {
        case BRIDGE_MIDDLE: return MireMexCursors.GE_MOVE;
        case BRIDGE_LEFT:
        case BRIDGE_RIGHT:
            // The border handles move across the bridge, so their cursor is turned a quarter turn
            // from the crane rotation.
            return ResizeHandle.getCursor(crane.getRotation() + 90);
        default: return super.getCursor();
        }
    }

    @Override
    protected int getHandleSize() {
    	// The size follows half the bridge width. Example: a bridge width of 10 at scale 2 gives 5
    	// × 2 = 10, which is at most 15, so the handle size is 4.
    	double size = 0;
    	switch (type) {
	    	case BRIDGE_MIDDLE:
	    	case BRIDGE_LEFT:
	    	case BRIDGE_RIGHT:
	    		size = crane.getBridgeWidth() / 2;
	    		break;
    	}

        if (getScale() * size <= 15) {
            return 1 + 3;
        }
        return 6;
    }

}
