/*
 * Draws an embedded object as a miniature of the graphical content of the active object class it
 * references, or as a default round icon while no child figures are shown. Once the reference
 * resolves, child figures are built from the first class in the superclass chain that yields any,
 * keyed by model element. The figure also listens to the embedded object and to every class in
 * that chain. update() measures those children to derive the bounds and an origin offset. paint()
 * then shifts the children by the embedded object's position minus that offset. Model events add
 * or remove figures and then refresh the outermost enclosing EmbeddedObjectFigure.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.ElementLocator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Framed icon of an active object.
 */
public final class EmbeddedObjectFigure extends AbstractFigure implements Disposable, ZoomListener, PropertyChangeListener {

	/**
	 * Returned by getRelevantProperties as the property names whose changes matter for this
	 * figure.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Rotation");

	private OMEmbeddedObject embeddedObject;
	/**
	 * Non-null exactly while figures are built; clearFigures walks the superclass chain from it,
	 * so it must not be cleared before that walk.
	 */
	private OMActiveObjectClass activeObjectClass;

	// child figures mapped by graphical elements
	private Map<OMAbstractGraphicalElement, AbstractFigure> figuresByElement;

	// entire content area (used to define graphical content origin and size)
	private Rectangle contentBounds = new Rectangle();

	// content origin offsets
	private int offsetX;
	private int offsetY;

	/**
	 * The class in the chain whose graphical children supplied the figures; update measures only
	 * elements whose parent container is this class.
	 */
	private OMAbstractContainerElement figureOwner;

	/**
	 * If the reference is already resolved, the child figures are built right away.
	 */
	public EmbeddedObjectFigure(OMEmbeddedObject embeddedObject) {
		this.embeddedObject = embeddedObject;
		ModelUtilities.addPropertyChangeListener(embeddedObject, this);
		updateReferences();
	}

	/**
	 * Example: for a chain A extends B extends C where only B has embedded icons, A creates
	 * nothing and figureOwner is briefly A. B then fills the map and becomes figureOwner, and C is
	 * skipped because the map is no longer empty. A listener is added to all three classes.
	 */
	private void buildFigures() {
		figureOwner = null;
		figuresByElement = new LinkedHashMap<OMAbstractGraphicalElement, AbstractFigure>();
		// The map is replaced without removing old figures, which holds up because
		// updateReferences calls this only when activeObjectClass is null.
		activeObjectClass = embeddedObject.getAocReference().getElement();
		for (OMActiveObjectClass acl = activeObjectClass; acl != null; acl = ObjModelUtils.getSuperClass(acl)) {
			if (figuresByElement.isEmpty()) {
				for (OMAbstractModelElement element : acl.getGraphicalChildren()) {
					createFigures(element);
				}
				figureOwner = acl;
			}
			ModelUtilities.addPropertyChangeListener(acl, this);
		}
	}

	/**
	 * Removes figures and listeners for the same chain that buildFigures walked, then marks the
	 * figure as unbuilt.
	 */
	private void clearFigures() {
		for (OMActiveObjectClass acl = activeObjectClass; acl != null; acl = ObjModelUtils.getSuperClass(acl)) {
			for (OMAbstractModelElement element : acl.getGraphicalChildren()) {
				removeFigures(element);
			}
			ModelUtilities.removePropertyChangeListener(acl, this);
		}
		activeObjectClass = null;
	}

	public OMEmbeddedObject getEmbeddedObject() {
		return embeddedObject;
	}

	public boolean isResolved() {
		return embeddedObject.getAocReference().isResolved();
	}

	/**
	 * Returns true only when the resolved state and the built state disagree, that is, on a
	 * transition that built or cleared figures. Otherwise nothing changes and it returns false.
	 */
	public boolean updateReferences() {
		if (activeObjectClass == null && isResolved()) {
			buildFigures();
			return true;
		}
		if (activeObjectClass != null && !isResolved()) {
			clearFigures();
			return true;
		}
		return false;
	}

	/**
	 * Recurses into containers even when the container itself is not an embedded icon. The
	 * element's label gets its own figure stored in the same map under the label as key, which the
	 * raw Map cast permits.
	 */
	private void createFigures(OMAbstractModelElement element) {
		if (element instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement modelElement = (OMAbstractGraphicalElement) element;
			// The early return also skips everything nested inside a foreign port.
			if (isForeign(modelElement)) {
				// don't add foreign elements
				return;
			}
			if (ModelUtilities.isEmbeddedIcon(modelElement)) {
				AbstractFigure figure = FigureFactory.createFigure(element);
				if (figure != null) {
					add(figure);
					figuresByElement.put((OMAbstractGraphicalElement) element, figure);

					// add label figure if present
					OMLabel modelLabel = modelElement.getLabel();
					if (modelLabel != null) {
						LabelFigure labelFigure = new LabelFigure(modelLabel);
						add(labelFigure);
						((Map) figuresByElement).put(modelLabel, labelFigure);
					}
				}
			}
			if (ModelUtilities.isContainer(element)) {
				for (OMAbstractModelElement child : ((IGraphicalContainer) element).getGraphicalChildren()) {
					createFigures(child);
				}
			}
		}
	}

	/**
	 * Returns properties which changes should be considered for the figure.
	 */
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	/**
	 * Update figure size before display.
	 */
	@Override
	public void update() {
		// The first kept figure seeds contentBounds even if it is invisible, and later ones extend
		// it only when visible. The offsets become the smallest element location, with labels
		// excluded.
		if (figuresByElement != null && figuresByElement.size() > 0) {
			offsetX = Integer.MAX_VALUE;
			offsetY = Integer.MAX_VALUE;
			boolean first = true;
			GPoint guiPoint = new GPoint();
			for (OMAbstractGraphicalElement element : figuresByElement.keySet()) {
				// skip foreign objects and elements not owned by the "main" AOT class
				if (figureOwner != ObjModelUtils.getParentContainer(element) || isForeign(element)) continue;
				AbstractFigure figure = figuresByElement.get(element);
				figure.update();
				if (first) {
					contentBounds.setBounds(figure.getBounds());
					first = false;
				} else if (figure.isVisible()) {
					contentBounds.union(figure.getBounds());
				}
				if (!(element instanceof Label) && isIncludedInBounds(element)) {
					ElementLocator.getLocation(element, guiPoint);
					offsetX = Math.min(offsetX, guiPoint.x);
					offsetY = Math.min(offsetY, guiPoint.y);
				}
			}
			// Rounding the offsets keeps them consistent with the rounded coordinates used
			// elsewhere in the editor.
			offsetX = CoordinateRounder.round(offsetX);
			offsetY = CoordinateRounder.round(offsetY);

			bounds.setBounds(contentBounds);
			// Example: contentBounds (40,30,100,60), offsets 40,30 and an embedded object at
			// (200,150) give final bounds (200,150,100,60).
			bounds.translate(-offsetX, -offsetY);
		} else {
			// With no child figures the bounds are a 23x23 square around the position, enough for
			// the radius-8 default disc.
			final int d = 11;
			bounds.x = bounds.y = -d;
			bounds.width = bounds.height = 2 * d + 1;
		}
		// translate bounds by the embedded object position
		bounds.x += embeddedObject.getX();
		bounds.y += embeddedObject.getY();
	}

	private boolean isIncludedInBounds(OMAbstractGraphicalElement element) {
		return true;
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void paint(Graphics g) {
		if (getChildren().size() == 0) {
			// default framed AO figure if there are no child figures
			paintFigure(g);
		} else {
			// nested children
			g.translate((float) embeddedObject.getX() - offsetX, (float) embeddedObject.getY() - offsetY);
			g.pushState();
			try {
				paintChildren(g);
			} finally {
				g.popState();
			}
		}
	}

	@Override
	protected void paintChildren(Graphics graphics) {
		// Each child inherits this figure's alpha before painting. Calling restoreState after a
		// child returns the graphics to the state saved by pushState in paint, so every child
		// starts from the same translation.
		for (int i = 0; i < getChildren().size(); i++) {
			IFigure child = (IFigure) getChildren().get(i);
			if (child instanceof AbstractFigure) {
				((AbstractFigure) child).setInheritanceAlpha(this.getAlpha());
			}
			if (child.isVisible()) {
				child.paint(graphics);
				graphics.restoreState();
			}
		}
	}

	@Override
	protected void paintFigure(Graphics g) {
		// Default icon: a patterned disc of radius 8 at the object position, then a white dot and
		// agent shape scaled to 0.8 and shifted up 6 units.
		g.setAntialias(SWT.ON);
		g.setBackgroundPattern(FigurePatterns.EO.getPattern(getAlpha()));
		final int r = 8;
		g.translate((float) embeddedObject.getX(), (float) embeddedObject.getY());
		g.fillOval(-r, -r, 2 * r, 2 * r);

		g.setBackgroundColor(ColorConstants.white);
		g.scale(0.8f);
		g.translate(0, -6);

		g.fillOval(-2, -2, 4, 4);
		g.fillPolygon(FigureConstants.AGENT_POINTS);
	}

	@Override
	public void dispose() {
		// Children are disposed first, then clearFigures detaches their figures and the class
		// listeners, and finally this figure stops listening to the embedded object.
		for (int i = 0; i < getChildren().size(); i++) {
			AbstractFigure child = (AbstractFigure) getChildren().get(i);
			if (child instanceof Disposable) {
				((Disposable) child).dispose();
			}
		}
		if (activeObjectClass != null) {
			clearFigures();
		}
		ModelUtilities.removePropertyChangeListener(embeddedObject, this);
	}

	/**
	 * Nested elements are removed depth-first before their container, and an element's label
	 * figure is removed together with it.
	 */
	private void removeFigures(OMAbstractModelElement element) {
		if (ModelUtilities.isContainer(element)) {
			for (OMAbstractModelElement child : ((IGraphicalContainer) element).getGraphicalChildren()) {
				removeFigures(child);
			}
		}
		if (figuresByElement.containsKey(element)) {
			AbstractFigure figure = figuresByElement.get(element);
			if (figure instanceof Disposable) {
				((Disposable) figure).dispose();
			}
			remove(figure);
			figuresByElement.remove(element);
			// remove label
			if (element instanceof OMAbstractGraphicalElement) {
				OMLabel label = ((OMAbstractGraphicalElement) element).getLabel();
				if (figuresByElement.containsKey(label)) {
					remove(figuresByElement.remove(label));
					ModelUtilities.removePropertyChangeListener(label, this);
				}
			}
		}
	}

	@Override
	public void zoomChanged(double zoom) {
		// Passes the zoom on to each child figure that listens for it.
		for (int i = 0; i < getChildren().size(); i++) {
			AbstractFigure child = (AbstractFigure) getChildren().get(i);
			if (child instanceof ZoomListener) {
				((ZoomListener) child).zoomChanged(zoom);
			}
		}
	}

	/**
	 * Rebuilds the child list from figures already in the map, in model order, without creating
	 * new ones. figureOwner moves to the first class in the chain that yields children and is left
	 * as is when none does.
	 */
	public void flushFigures() {
		getChildren().clear();

		// iterate down from the hierarchy until any non-empty figure
		// collection is found
		for (OMAbstractContainerElement acl = activeObjectClass; acl != null; acl = ObjModelUtils.getSuperClass(acl)) {
			addFigures(acl.getGraphicalChildren());
			if (!getChildren().isEmpty()) {
				this.figureOwner = acl;
				break;
			}
		}
	}

	/**
	 * A container's nested figures are added before the container's own figure, and a label before
	 * its element, so later entries paint on top.
	 */
	public void addFigures(Collection<? extends OMAbstractModelElement> children) {
		for (OMAbstractModelElement element : children) {
			if (ModelUtilities.isContainer(element)) {
				addFigures(((IGraphicalContainer) element).getGraphicalChildren());
			}
			if (figuresByElement.containsKey(element) && !isForeign(element)) {
				if (element instanceof OMAbstractGraphicalElement) {
					OMAbstractGraphicalElement modelElement = (OMAbstractGraphicalElement) element;
					if (modelElement.getLabel() != null) {
						add(figuresByElement.get(modelElement.getLabel()));
					}
				}
				add(figuresByElement.get(element));
			}
		}
	}

	/**
	 * A port, or an element inside a port, is foreign unless its parent container is the
	 * referenced class itself.
	 */
	private boolean isForeign(OMAbstractModelElement element) {
		return (element instanceof OMPort || element.getParent() instanceof OMPort) && ObjModelUtils.getParentContainer(element) != activeObjectClass;
	}

	/**
	 * An element gets a figure through events only when it is public, marked as an embedded icon
	 * and not foreign.
	 */
	private boolean isVisibleEmbeddedIcon(OMAbstractGraphicalElement element) {
		boolean embeddedIcon = ModelUtilities.isEmbeddedIcon(element);
		if (ModelUtilities.isPublicFlag(element) && embeddedIcon && !isForeign(element)) {
			return true;
		}
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (PropertyConstants.isServicePropertyChange(event)) return;
		if ("EO_AOC_REFERENCE".equals(event.getPropertyName())) {
			if (updateReferences()) {
				Rectangle copy = getBounds().getCopy();
				update();
				copy.union(getBounds());
				repaint(copy);
			}
			return;
		}
		if ("Child added".equals(event.getPropertyName())) {
			if (event.getNewValue() instanceof OMAbstractGraphicalElement && isVisibleEmbeddedIcon((OMAbstractGraphicalElement) event.getNewValue())) {
				createFigures((OMAbstractModelElement) event.getNewValue());
				flushFigures();
			}
		} else if ("Child removed".equals(event.getPropertyName())) {
			// No flushFigures is needed here because removeFigures already takes the figures out
			// of the child list.
			removeFigures((OMAbstractModelElement) event.getOldValue());
		} else if ("Children order changed".equals(event.getPropertyName())) {
			// order of elements inside the active object class updated
			flushFigures();
		} else if ("Embedded Icon".equals(event.getPropertyName()) || "PublicElement".equals(event.getPropertyName())) {
			OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) event.getSource();
			boolean visible = isVisibleEmbeddedIcon(element);
			if (visible && !figuresByElement.containsKey(element)) {
				createFigures((OMAbstractModelElement) element);
				flushFigures();
			}
			if (!visible && figuresByElement.containsKey(element)) {
				removeFigures((OMAbstractModelElement) element);
				flushFigures();
			}
		} else if ("Extends".equals(event.getPropertyName())) {
		}
		EmbeddedObjectFigure rootFigure = this;
		while (rootFigure.getParent() instanceof EmbeddedObjectFigure) {
			rootFigure = (EmbeddedObjectFigure) rootFigure.getParent();
		}
		
		Rectangle copy = rootFigure.getBounds().getCopy();
		rootFigure.update();
		copy.union(rootFigure.getBounds());
		rootFigure.repaint(copy);
	}

	/**
	 * Translates child figure bounds to the owner's figure CS.
	 */
	public Rectangle getChildBounds(AbstractFigure child, Rectangle bnd) {
		// Applies the same shift as paint. Example: a child at (40,30) with offsets 40,30 and the
		// object at (200,150) maps to (200,150).
		bnd.setBounds(child.getBounds());
		bnd.x += embeddedObject.getX() - offsetX;
		bnd.y += embeddedObject.getY() - offsetY;
		return bnd;
	}

	@Override
	public boolean isIgnored() {
		// Ignored when either the figure itself or its embedded object is ignored.
		if (super.isIgnored() || ModelUtilities.isIgnored(embeddedObject)) {
			return true;
		}
		return false;
	}

}
