package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

import javax.swing.JComponent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * Represent abstract control drawn by a Swing component.
 * 
 */
public abstract class AbstractControlFigure<T extends Control> extends AbstractShapeFigure implements Disposable {
	
	/**
	 * Graphics 2D renderer.
	 */
	protected final Graphics2DRenderer renderer = new Graphics2DRenderer();
	
	/**
	 * Swing component. 
	 */
	protected JComponent component;		

	/**
	 * Saved width of the component. 
	 */
	protected int width;

	/**
	 * Saved height of the component. 
	 */
	protected int height;
	
	/**
	 * These properties are set to <code>true</code> when component
	 * should not be filled by default.
	 */
	protected boolean noDefaultFill = false;

	/**
	 * Saved fill color of the component. 
	 */
	protected Integer fillColor;
	
	/**
	 * Default Swing component fill color. 
	 */
	protected Color defaultFillColor;
	
	/**
	 * Owner.
	 */
	private T control;
	
	/**
	 * Relevant properties of the figure. 
	 */
	protected static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",		
		"y",		
		"Width",
		"Height",
		"Fill Color",
		"Orientation"
	});
	
	/**
	 * Saved "ignored" state of the control.
	 */
	private boolean savedIgnored;		
	
	/**
	 * Constructor.
	 */
	public AbstractControlFigure(T control) {
		// createComponent() runs inside this constructor, before any subclass field initialisers
		// or constructor bodies.
		super(control);
		this.control = control;
		component = createComponent();
		// Captured before any fill colour is applied. Used whenever the control has no fill
		// colour.
		defaultFillColor = component.getBackground();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure#update()
	 */
	public void update() {
		// The image is re-rendered only when the saved state differs. The bounds are recomputed on
		// every call because position is not part of the saved state.
		if(!equalsSavedState()) {
			saveState();
			
			// prepareRendering uses the width and height just stored by saveState(), so
			// saveState() must come first.
			renderer.prepareRendering(width, height);
			paintComponent(renderer.getGraphics2D());
			renderer.renderImage(ModelUtilities.isIgnored(control));
		}

    	double[] data = new double[] {control.getX(), control.getY()};

    	// The control's coordinates are relative to its group and are converted to absolute ones.
    	// The position is rounded to whole pixels; the size is already an integer.
    	Utilities.convertToAbsolute(data, control.getGroup());
    	bounds.setPreciseBounds(Math.round(data[0]), Math.round(data[1]), width, height);		
	}

	/**
	 * Saves current state of the shape.
	 */
	protected void saveState() {
		// Rounded up so a fractional size still fits: 100.2 becomes 101.
		width = Utilities.doubleToInteger(Math.ceil(control.getWidth()));
		height = Utilities.doubleToInteger(Math.ceil(control.getHeight()));
		fillColor = control.getFillColor();
		savedIgnored = ModelUtilities.isIgnored(control);
	}
	
	/**
	 * Checks whether current state of the shape is equal 
	 * to the saved state.
	 * @return <code>true</code> if the saved state is up to date
	 */
	protected boolean equalsSavedState() {
		if((width == control.getWidth()) &&
		   (height == control.getHeight()) &&
		   Utilities.equals(fillColor, control.getFillColor()) &&
		   savedIgnored == ModelUtilities.isIgnored(control)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates Swing component of the shape.
	 * @return freshly created component of the shape.
	 */
	protected abstract JComponent createComponent();

	/**
	 * @return Swing component of the shape.
	 */
	public JComponent getComponent() {
		return component;
	}
	
	/**
	 * @return control represented by this figure.
	 */
	protected T getControl() {
		return control;
	}
	
	/**
	 * Paints Swing component.
	 * @param g2d graphic configuration 
	 */
	protected void paintComponent(Graphics2D g2d) {
		// The component is painted straight into the renderer's Graphics2D, so its size and layout
		// are set explicitly each time.
		getComponent().setSize(width, height);   
		getComponent().doLayout();
		
		// With noDefaultFill the component is transparent when there is no fill colour. Otherwise
		// a null colour falls back to the captured default.
		if(noDefaultFill) {
			getComponent().setOpaque(fillColor != null);
			if(fillColor != null) {
				getComponent().setBackground(new Color(fillColor));
			}
		} else {
			getComponent().setBackground(fillColor == null ? defaultFillColor : new Color(fillColor));
		}
		getComponent().paint(g2d);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #paint(org.eclipse.draw2d.Graphics)
	 */
	public void paint(org.eclipse.draw2d.Graphics graphics) {
		graphics.setAlpha(getAlpha());
		// Clipped to the bounds so the rendered image cannot draw outside the figure.
		graphics.setClip(bounds);
		paintFigure(graphics);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #paintFigure(org.eclipse.draw2d.Graphics)
	 */
	public void paintFigure(Graphics graphics) {
		graphics.translate((float)bounds.preciseX(), (float)bounds.preciseY());
		graphics.setAntialias(SWT.ON);				
		renderer.paintRenderedImage(graphics);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure#containsPoint(int, int)
	 */
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #containsPoint(double, double, int)
	 */
	public boolean containsPoint(double x, double y, int tolerance) {
		// Half-open test: the left and top edges are inside, the right and bottom are not. The
		// tolerance widens every side.
		if((x >= bounds.preciseX()-tolerance) &&
		   (x < bounds.preciseX()+bounds.preciseWidth()+tolerance) &&
		   (y >= bounds.preciseY()-tolerance) &&
		   (y < bounds.preciseY()+bounds.preciseHeight()+tolerance)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return AbstractFigure#getRelevantProperties()
	 */
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	/**
	 * @see com.miremex.graphicaleditor.Disposable
	 * #dispose()
	 */
	public void dispose() {
		super.dispose();
		renderer.dispose();
	}
	
}
