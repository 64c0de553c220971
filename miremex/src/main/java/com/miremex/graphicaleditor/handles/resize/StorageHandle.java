/*
 * Positions, draws and picks the cursor for a small diamond-shaped resize handle on an editable
 * storage area. The handle sits at the horizontal middle of the storage, on an aisle or storage
 * edge chosen by the model's layout type and by whether it is the left or right handle.
 * getPosition recomputes the shared position field, getBounds calls it to build a 9x9 hit box, and
 * paintFigure draws at whatever position last holds. Dragging the handle is carried out by
 * StorageAreaResizeOperation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.StorageAreaResizeOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class StorageHandle extends AbstractHandle{	
	
	/**
	 * Values for type; they pick which edge the handle follows in the twoAisles and twoStorages
	 * layouts.
	 */
	public static final int HANDLE_LEFT = 0;
	public static final int HANDLE_RIGHT = 1;
		
	EditableStorage storage;
	/**
	 * Reused and overwritten by every getPosition call, so callers all receive this same object.
	 */
	PrecisionPoint position = new PrecisionPoint();
	private int type;
	
	public StorageHandle(IEditable editable, int type) {
		super();
		this.type=type;
		this.storage = (EditableStorage) editable;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		// s is half the side of the filled square; the blue outline is drawn one pixel further
		// out.
		int s = 3; //angle size
		graphics.translate(position.x, position.y);

		// The 45 degree turn makes the filled square a diamond; it is undone before the outline,
		// whose endpoints are already diamond corners in unrotated coordinates.
		graphics.rotate(45);
		graphics.fillRectangle(-s, -s, 2*s, 2*s);
		graphics.rotate(-45);
		graphics.setForegroundColor(ColorConstants.blue);
		graphics.drawLine(0,-s-1,s+1,0);
		graphics.drawLine(s+1,0,0,s+1);
		graphics.drawLine(0,s+1,-s-1,0);
		graphics.drawLine(-s-1,0,0,-s-1);		
	}

	@Override
	public Rectangle getBounds() {
		getPosition();
		int s = 4;
		
		// Centres the fixed 9x9 box on the rounded-up position, e.g. position (10.2, 5.0) gives x
		// = 11-4 = 7 and y = 5-4 = 1.
		bounds.x = (int) Math.ceil(position.x)-s;
		bounds.y = (int) Math.ceil(position.y)-s;
		bounds.width = 9;
		bounds.height = 9;
		return bounds;
	}

	@Override
	public Point getPosition() {
		
		// Horizontal midpoint of the storage in scaled units, before rotation is applied.
		double x = scale * (storage.getX()+storage.getWidth()/2.0);
		
		double y = 0.0;
		double aisleHeght = storage.getAisleHeght();
		double rightAisleHeight = storage.getRightAisleHeight();
		double storageHeght = storage.getStorageHeght();
		// For example, oneAisle with the aisle below, Y=100, aisle 20, storage 50 and scale 1
		// gives y = 170; any other model type leaves y at 0.
		switch (storage.getModel().getType()) {
			case oneAisle:
				if (storage.isAisleBelow()) {
					y = scale * (storage.getY()+ aisleHeght+storageHeght);
				}
				else {
					y = scale * (storage.getY() - aisleHeght);
				}				
				break;
			case twoAisles:
				if (getType()==HANDLE_LEFT) {
					y = scale * (storage.getY()-Math.abs(aisleHeght));
				}
				else {
					y = scale * (storage.getY()+Math.abs(rightAisleHeight)+storageHeght);
				}
				break;
			case twoStorages: 
				if (getType()==HANDLE_LEFT) {
					y = scale * (storage.getY()+storageHeght);
				}
				else {
					y = scale * (storage.getY()+storageHeght+Math.abs(aisleHeght));
				}				
				break;
			default:
				break;
		}
		
		double[] p=new double[2];
		
		p[0]=x;
		p[1]=y;
				
		// Rotates the point in place about the scaled storage origin, so the handle follows a
		// rotated storage.
		Utilities.rotatePoints(p, storage.getRotation(), scale * storage.getX(), scale * storage.getY());
		position.setPreciseLocation(p[0], p[1]);
		return position;
		
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return StorageAreaResizeOperation.class;
	}
	
	@Override
	public Cursor getCursor() {
		// Adding 22.5 centres each 45 degree sector on a multiple of 45, and folding above 180
		// maps opposite directions to one cursor; rotation 100 gives 122.5 and GE_SIZEW.
		double angle=CoordinateRounder.normalizeDegrees(storage.getRotation()+22.5);
		angle = angle>180 ? angle - 180 : angle;
		
		
		if (0.0 < angle && angle <= 45.0) {
			return MireMexCursors.GE_SIZEN;
		}else if (45.0 < angle && angle <= 90.0) {
			return MireMexCursors.GE_SIZENE;
		}else if (90.0 < angle && angle <= 135.0) {
			return MireMexCursors.GE_SIZEW;
		}else {
			return MireMexCursors.GE_SIZENW;
		}
	}

	public int getType() {
		return type;
	}	
}
