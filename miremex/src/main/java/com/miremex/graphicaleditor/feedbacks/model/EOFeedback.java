/*
 * Draws the drag feedback for an embedded object: an outline of the object or of its port, stock,
 * aux and flow children, lines from its ports to the objects they link to, an optional connector
 * preview, and the polyline of a disconnect command. getBounds does all the computing: it looks up
 * the object figure, refills the paired source and target point lists, caches offsets, clip bounds
 * and child figures, and records figureBounds. paintFigure only reads those fields, so getBounds
 * must run before each paint. setOperationClass forces one full recompute of the children, then
 * keeps recomputing on later getBounds calls only while no operation is set.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.AuxFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.figures.model.FlowFigure;
import com.miremex.graphicaleditor.figures.model.PortFigure;
import com.miremex.graphicaleditor.figures.model.StockFigure;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.DropOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.commands.DisconnectCommand;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.ui.ElementLocator;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class EOFeedback extends AbstractFeedback {
	private EditableEO editableObject;
	/**
	 * Scaled rectangle around the object figure with a 10-unit margin on each side, relative to
	 * the model position; rebuilt only when recomputeChildren is true.
	 */
	private Rectangle clipBounds = new Rectangle();
	/**
	 * Feedback bounds before the 100-unit expansion in getBounds; paintFigure draws the outline
	 * with these.
	 */
	private Rectangle figureBounds = new Rectangle();
	private Rectangle polylineBounds = new PrecisionRectangle();

	/**
	 * Distance from the original model position to the figure's bounds origin, used to place child
	 * outlines at the dragged position.
	 */
	private double offsetX, offsetY;
	private ArrayList<AbstractFigure> childFigures = new ArrayList<AbstractFigure>();
	private boolean recomputeChildren = true;
	private EmbeddedObjectFigure objectFigure;

	/**
	 * Parallel lists: entry i of sourcePoints is a port on the dragged object and entry i of
	 * targetPoints is the port it links to.
	 */
	private List<PrecisionPoint> sourcePoints = new ArrayList<PrecisionPoint>();
	private List<PrecisionPoint> targetPoints = new ArrayList<PrecisionPoint>();
	private EditableConnector editableConnector;
	private ConnectorFeedback connectorFeedback;
	/**
	 * Built lazily on the first disconnect or clone paint and then kept for the life of this
	 * feedback.
	 */
	private PointList commandPoints;

	public EOFeedback(EditableEO editableObject) {
		this.editableObject = editableObject;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// Saves state so the translate and scale below are undone before paintLinks, which draws
		// in absolute scaled coordinates.
		graphics.pushState();
		if (objectFigure != null) {
			if (objectFigure.getChildren().size() > 0) {
				if (!DropOperation.class.equals(operationClass)) {
					graphics.drawRectangle(figureBounds.x, figureBounds.y, figureBounds.width - 1, figureBounds.height - 1);
				}
				if (operationClass != null) {
					// Moves child bounds, which are in the original figure's coordinates, to the
					// dragged place. Example at scale 1: figure x 100, original model x 90, so
					// offsetX 10; dragged to x 150 gives a shift of 150-100+10 = 60, and a child
					// at 100 lands at 160.
					graphics.translate(
							Utilities.getScaled(editableObject.getX() - objectFigure.getBounds().x + offsetX, scale),
							Utilities.getScaled(editableObject.getY() - objectFigure.getBounds().y + offsetY, scale));
					if (!DropOperation.class.equals(operationClass)) {
						EmbeddedObjectFigure owner = this.objectFigure;
						Rectangle rectangle = new Rectangle();
						for (AbstractFigure figure : childFigures) {
							owner.getChildBounds(figure, rectangle);
							if (figure instanceof PortFigure) {
								graphics.drawOval(Utilities.getScaled(rectangle.x, scale), Utilities.getScaled(rectangle.y, scale),
										Utilities.getScaled(rectangle.width - 1, scale), Utilities.getScaled(rectangle.height - 1, scale));
							} else if (figure instanceof StockFigure) {
								// Stocks and aux figures are inset 4 units on each side, flows 2;
								// ports use their full child bounds.
								graphics.drawRectangle(Utilities.getScaled(rectangle.x + 4, scale), Utilities.getScaled(rectangle.y + 4, scale),
										Utilities.getScaled(rectangle.width - 9, scale), Utilities.getScaled(rectangle.height - 9, scale));
							} else if (figure instanceof AuxFigure) {
								graphics.drawOval(Utilities.getScaled(rectangle.x + 4, scale), Utilities.getScaled(rectangle.y + 4, scale),
										Utilities.getScaled(rectangle.width - 9, scale), Utilities.getScaled(rectangle.height - 9, scale));
							} else if (figure instanceof FlowFigure){
								graphics.drawOval(Utilities.getScaled(rectangle.x + 2, scale), Utilities.getScaled(rectangle.y + 2, scale),
										Utilities.getScaled(rectangle.width - 4, scale), Utilities.getScaled(rectangle.height - 4, scale));
							}
						}
					} else {
						// During a drop the real figure is painted at scale instead of outlines.
						graphics.scale(getScale());
						objectFigure.paint(graphics);
					}
				}
			} else {
				// A figure with no children is drawn as an oval, shrunk by about 2 pixels per side
				// while an operation runs.
				if (operationClass != null) {
					graphics.drawOval(figureBounds.x + 3 - 1, figureBounds.y + 3 - 1, figureBounds.width + 1 - 6, figureBounds.height + 1 - 6);
				} else {
					graphics.drawOval(figureBounds.x, figureBounds.y, figureBounds.width - 1, figureBounds.height - 1);
				}
			}
		}
		graphics.popState();
		// Links are painted after popState, so they ignore the child translation.
		if (operationClass != null) {
			this.paintLinks(graphics);
		}
	}

	private void paintLinks(Graphics g) {
		// With a connector, the connector feedback draws the path and only the port handles are
		// added.
		if (editableObject.getConnector() != null && connectorFeedback != null) {
			g.pushState();
			connectorFeedback.paint(g);
			g.popState();
			for (int i = 0; i < sourcePoints.size(); i++) {
				paintHandle(g, sourcePoints, i);
			}
		} else {
			// Without a connector, a straight line joins each port to its linked port; the source
			// handle is painted last so it lies on top.
			for (int i = 0; i < sourcePoints.size(); i++) {
				g.drawLine((int) (sourcePoints.get(i).preciseX() * scale), (int) (sourcePoints.get(i).preciseY() * scale), (int) (targetPoints.get(i).preciseX() * scale), (int) (targetPoints.get(i).preciseY() * scale));
				this.paintHandle(g, targetPoints, i);
				this.paintHandle(g, sourcePoints, i);
			}
		}
		if (operationClass == DisconnectOperation.class || operationClass == CloneOperation.class) {
			if (commandPoints == null) {
				commandPoints = EclipseGeometry.fromPointList(new DisconnectCommand(editableObject.getOrigin()).getAbsolutePointList());
			}
			// A polyline needs at least two points.
			if (commandPoints.size() > 1) {
				// Scales a copy so the cached points stay in model units.
				PointList copy = commandPoints.getCopy();
				copy.performScale(scale);
				g.drawPolyline(copy);
			}
		}

	}

	private void paintHandle(Graphics g, List<PrecisionPoint> points, int i) {
		// Handle is a blue disk with a one-pixel white ring. At scale 1, size is 2, giving white
		// radius 3 and blue radius 2; at scale 0.4 the cast gives size 0, so only a white radius-1
		// dot shows.
		int size = (int) (2 * scale);
		int outsideSize = size + 1;
		int x = (int) (points.get(i).preciseX() * scale);
		int y = (int) (points.get(i).preciseY() * scale);
		g.setBackgroundColor(ColorConstants.white);
		g.fillOval(x - outsideSize, y - outsideSize, 2 * outsideSize, 2 * outsideSize);
		g.setBackgroundColor(ColorConstants.blue);
		g.fillOval(x - size, y - size, 2 * size, 2 * size);
	}

	@Override
	public Rectangle getBounds() {
		// Cleared on every call so the lists match the current port mapping.
		sourcePoints.clear();
		targetPoints.clear();
		objectFigure = EmbeddedHelper.findObjectFigure(editableObject.getOrigin());
		if (objectFigure != null) {
			if (objectFigure.getChildren().size() > 0) {
				Map portToObject = editableObject.getPortToObject();
				if (portToObject != null) {
					if (editableObject.getConnector() != null) {
						// Connector feedback is created once and reused; the anonymous subclass
						// turns on antialiasing before painting.
						if (editableConnector == null) {
							editableConnector = new EditableConnector(editableObject.getConnector());
							connectorFeedback = new ConnectorFeedback(editableConnector) {
								@Override
								protected void paintFigure(Graphics g) {
									g.setAntialias(SWT.ON);
									super.paintFigure(g);
								}
							};
						}
						// Works on a clone so the preview does not change the editable object's
						// connector.
						OMConnector connector = CloneSupport.clone(editableObject.getConnector());
						editableConnector.setModel(connector);
						editableConnector.getPoints();
						connectorFeedback.setScale(scale);
					}
					GPrecisionPoint p1 = EclipseGeometry.newOMPrecisionPoint();
					GPrecisionPoint p2 = EclipseGeometry.newOMPrecisionPoint();
					Iterator<OMPort> keys = portToObject.keySet().iterator();
					while (keys.hasNext()) {
						OMPort port = keys.next();
						// Ports mapped to null are skipped, which keeps both point lists the same
						// length.
						if (portToObject.get(port) != null) {
							ElementLocator.locatePort(editableObject.getModel(), port, p1);
							EmbeddedConnectableReference ref = (EmbeddedConnectableReference) portToObject.get(port);
							ElementLocator.locatePort(ref.getEmbeddedObject(), (OMPort) ref.getItem(), p2);
							sourcePoints.add(EclipseGeometry.fromPoint(p1));
							targetPoints.add(EclipseGeometry.fromPoint(p2));
						}
					}
				}

				if (recomputeChildren) {
					OMAbstractGraphicalElement model = editableObject.getModel();
					OMEmbeddedObject origin = editableObject.getOrigin();
					// Swaps in the original model so getX and getY read the starting position,
					// then restores the dragged model.
					editableObject.setModel(origin);
					offsetX = objectFigure.getBounds().x - editableObject.getX();
					offsetY = objectFigure.getBounds().y - editableObject.getY();
					editableObject.setModel(model);
					int margin = 10;
					clipBounds.x = Utilities.getScaled(offsetX - margin, scale);
					clipBounds.y = Utilities.getScaled(offsetY - margin, scale);
					clipBounds.width = Utilities.getScaled(objectFigure.getBounds().width + 2 * margin, scale);
					clipBounds.height = Utilities.getScaled(objectFigure.getBounds().height + 2 * margin, scale);
					childFigures.clear();
					// Keeps only the four figure kinds that paintFigure can outline.
					for (Object o : objectFigure.getChildren()) {
						if (o instanceof PortFigure) {
							childFigures.add((PortFigure) o);
						}
						if (o instanceof StockFigure) {
							childFigures.add((StockFigure) o);
						}
						if (o instanceof AuxFigure) {
							childFigures.add((AuxFigure) o);
						}
						if (o instanceof FlowFigure) {
							childFigures.add((FlowFigure) o);
						}
					}
				}

				// Final bounds are the clip bounds shifted by the scaled current model position.
				bounds.setBounds(clipBounds);
				bounds.x += Utilities.getScaled(editableObject.getX(), scale);
				bounds.y += Utilities.getScaled(editableObject.getY(), scale);

			} else {
				// A childless figure gets a square of 16 scaled units plus 6 pixels, centred on
				// the model position; at scale 1 that is 22 wide, starting 11 left of x.
				double size = 16.0 * scale + 6.0;
				bounds.x = (int) Math.round(editableObject.getX() * scale - size / 2);
				bounds.y = (int) Math.round(editableObject.getY() * scale - size / 2);
				bounds.width = bounds.height = (int) Math.ceil(size);
			}
		} else {
			// No figure found: a zero-size rectangle at the model position.
			bounds.x = Utilities.getScaled(editableObject.getX(), scale);
			bounds.y = Utilities.getScaled(editableObject.getY(), scale);
			bounds.width =  bounds.height = 0;
		}
		figureBounds.setBounds(bounds);

		// Grows by 100 scaled units, then takes in target points, the connector preview and the
		// command polyline (with a 10-pixel margin) so nothing drawn is clipped.
		bounds.expand(100 * getScale(), 100 * getScale());
		for (int i = 0; i < targetPoints.size(); i++) {
			bounds.union(targetPoints.get(i).preciseX() * scale, targetPoints.get(i).preciseY() * scale);
		}
		if (editableObject.getConnector() != null && connectorFeedback != null) {
			bounds.union(connectorFeedback.getBounds());
		}
		if (commandPoints != null && commandPoints.size() > 1) {
			Utilities.findBoundsOfPoints(polylineBounds, commandPoints);
			polylineBounds.scale(scale);
			polylineBounds.expand(10, 10);
			bounds.union(polylineBounds);
		}
		return bounds;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass,  boolean wrong) {
		// Sets recomputeChildren to true for this one getBounds call, then leaves it true only
		// when the operation is cleared, so children are not rebuilt while dragging.
		super.setOperationClass(operationClass, wrong);
		recomputeChildren = true;
		getBounds();
		recomputeChildren = operationClass == null;
		editableObject.setOperationClass(operationClass);
	}
}
