package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.OMRasterizer;

import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.WritableRaster;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

/**
 * Builds snapshot images of the given set of MireMex Objects.
 * Creates figures by calling {@link com.miremex.graphicaleditor.figures.FigureFactory#createFigure(OMAbstractModelElement)}
 * or takes them from a viewer's figure manager.
 */
public class Rasterizer implements OMRasterizer, IDisposable {
	
	/**
	 * Insertion order is paint order: each element, then its label, then its children depth-first,
	 * with links and flows last. Later figures paint over earlier ones.
	 */
	private LinkedHashMap<OMAbstractModelElement, AbstractFigure> figures;
		
	/**
	 * Union of the collected figure bounds, in figure coordinates. It stays null until
	 * computeBounds runs.
	 */
	private Rectangle bounds;
	
	/**
	 * Non-null only when the figures are borrowed from a viewer. dispose() uses this to decide
	 * whether the figures are owned here.
	 */
	FigureCanvasViewer viewer;

	private boolean recursive;
	
	/**
	 * Always recursive; the viewer-based factory uses this constructor.
	 */
	private Rasterizer() {
		super();
		recursive = true;
	}
	
	private Rasterizer(boolean recursive) {
		super();
		this.recursive = recursive;
	}
	
	/**
	 * Creates Rasterizer instance for the given set of MireMex Objects.
	 * All figures are get by calling {@link com.miremex.graphicaleditor.figures.FigureFactory#createFigure(OMAbstractModelElement)}.
	 * Important note: {@link #dispose()} should be called, as the figures are created by the Rasterizer. 
	 * @param objects
	 * @return new Rasterizer instance
	 */
	public static Rasterizer getInstance(Collection<OMAbstractModelElement> objects) {
		return getInstance(objects, true);
	}
	
	/**
	 * Creates Rasterizer instance for the given set of MireMex Objects.
	 * All figures are get by calling {@link com.miremex.graphicaleditor.figures.FigureFactory#createFigure(OMAbstractModelElement)}.
	 * Important note: {@link #dispose()} should be called, as the figures are created by the Rasterizer. 
	 * @param objects
	 * @param recursive whether children of containers are included
	 * @return new Rasterizer instance
	 */
	public static Rasterizer getInstance(Collection<OMAbstractModelElement> objects, boolean recursive) {
		Rasterizer result = new Rasterizer(recursive);
		result.collectFigures(objects);
		return result;
	}

	/**
	 * Creates Rasterizer instance snapshots only for selected MireMex Objects.
	 * Achieves it by referencing already generated figures of the viewer.
	 * @param objects
	 * @param viewer viewer whose figures are used
	 * @return new Rasterizer instance
	 */
	public static Rasterizer getInstance(Collection<OMAbstractModelElement> objects, FigureCanvasViewer viewer) {
		Rasterizer result = new Rasterizer();
		result.collectFiguresFrom(objects, viewer);
		return result;
	}
	
	/**
	 * Creates Rasterizer instance snapshots only for selected MireMex Objects.
	 * References already generated figures if the container has a viewer, otherwise creates new figures.
	 * @param objects
	 * @param container
	 * @param recursive whether children of containers are included
	 * @return new Rasterizer instance
	 */

	public static Rasterizer getInstance(Collection<OMAbstractModelElement> objects, OMAbstractContainerElement container, boolean recursive) {
		Rasterizer result = new Rasterizer(recursive);
		// With a viewer the figures are borrowed, so dispose() leaves them alone.
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(container);
		if (viewer != null) {
			result.collectFiguresFrom(objects, viewer);
		} else {
			result.collectFigures(objects);
		}
		
		return result;
	}
	
	/**
	 * Adds the figure of the element supplied by the provider, together with its label
	 * and, if recursive, the figures of its graphical children.
	 * @param element
	 * @param provider
	 */
	private void addFigure(OMAbstractModelElement element, FigureProvider provider) {
		// An element reached twice, both listed and as a child, is added only once. Its first
		// position fixes its paint order.
		if (figures.containsKey(element)) return;
		AbstractFigure figure = provider.getFigure(element);
		if (figure == null) return;
		
		// An invisible figure is not stored, but its label and children are still visited.
		if (figure.isVisible()) {
			figures.put(element, figure);
		}
		if (element instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement g =  (OMAbstractGraphicalElement) element;
			if (g.isShowLabel() && g.getLabel() != null) {
				// The label is put directly, with no duplicate check and no recursion.
				AbstractFigure labelFigure = provider.getFigure(g.getLabel());
				if (labelFigure != null) figures.put(g.getLabel(), labelFigure);
			}
		}
		// Container children are included only in recursive mode.
		if (ModelUtilities.isContainer(element) && recursive) {
			for (OMAbstractModelElement obj : ((IGraphicalContainer)element).getGraphicalChildren()) {
				addFigure(obj, provider);
			}
		}
	}
	
	/**
	 * Collects the figures of the requested objects from the viewer's figure manager.
	 * If the viewer shows an ActiveObjectClass, its links and flows are also included
	 * when both their source and target are already in the map.
	 * @param objects
	 * @param viewer
	 */
	private void collectFiguresFrom(Collection<OMAbstractModelElement> objects, FigureCanvasViewer viewer) {
		this.viewer = viewer;
		figures = new LinkedHashMap<OMAbstractModelElement, AbstractFigure>(objects.size());
		Map<OMAbstractModelElement, AbstractFigure> map = viewer.getFigureManager().getFigureMap();
		FigureProvider provider =  new FigureProvider() {
			@Override
			public AbstractFigure getFigure(OMAbstractModelElement element) {
				return map.get(element);
			}
		};
		for (OMAbstractModelElement element : objects) {
			addFigure(element, provider);
		}
		
		// Links and flows are considered after all requested objects, so the order of the objects
		// does not matter. One whose source or target was not collected is skipped.
		if (viewer.getContainerElement() instanceof OMActiveObjectClass) {
			OMActiveObjectClass container = (OMActiveObjectClass)viewer.getContainerElement();
			
			for (OMLink obj : container.getLinks()) {
				if (!figures.containsKey(obj.getSource()) || !figures.containsKey(obj.getTarget())) continue;
				addFigure(obj, provider);
			}
		
			for (OMFlow obj : container.getFlows()) {
				if (!figures.containsKey(obj.getSource()) || !figures.containsKey(obj.getTarget())) continue;
				addFigure(obj, provider);
			}
		}
		
		// Only visible figures contribute to the bounds.
		computeBounds(figures.values().stream().filter(fig -> fig.isVisible()).collect(Collectors.toList()));
	}
	
	/**
	 * Helper method - computes bounds of any subset of figures
	 * @param figures
	 */
	private void computeBounds(Collection<AbstractFigure> figures) {
		// An empty set falls back to 640x480 at the origin, so image creation still has a size.
		if (!figures.isEmpty()) {
			for (AbstractFigure figure : figures) {
				if (bounds == null) {
					// Copied so that union() does not change the figure's own bounds.
					bounds = figure.getBounds().getCopy();
				} else {
					bounds.union(figure.getBounds());
				}
			}
		} else {
			bounds = new Rectangle(0, 0, 640, 480);
		}
	}

	/**
	 * Creates new figures for the given objects.
	 */
	private void collectFigures(Collection<OMAbstractModelElement> objects) {
		figures = new LinkedHashMap<OMAbstractModelElement, AbstractFigure>(objects.size());
		FigureProvider provider =  new FigureProvider() {
			@Override
			public AbstractFigure getFigure(OMAbstractModelElement element) {
				AbstractFigure figure = FigureFactory.createFigure(element);
				if (figure != null) {
					// New figures are updated before use so that their bounds reflect the element.
					figure.update();
				}
				return figure;
			}
		};
		
		for (OMAbstractModelElement element : objects) {
			addFigure(element, provider);
		}
		
		computeBounds(figures.values());
	}

	/**
	 * Size in figure units at scale 1.
	 */
	public Point getImageBounds() {
		return new Point(bounds.width, bounds.height);
	}
	
	/**
	 * Fitting to its own size gives a scale of 1, so this renders the full bounds unscaled.
	 */
	public Image createSWTImage() {
		return createSWTImageFitted(bounds.width, bounds.height);
	}

	/**
	 * Renders the area (x, y, width, height) at scale 1 and rounds sizes up; a width of 10.2 gives
	 * 11 pixels. Returns null if either area is empty. The caller must dispose the returned image.
	 */
	public Image createSWTImageCropped(double x, double y, double width, double height) {
		if (bounds == null || width <= 0 || bounds.width <= 0 || height <=0 || bounds.height <= 0) {
			return null;
		}
		Image image = new Image(Display.getDefault(), (int) Math.ceil(width), (int) Math.ceil(height));
		GC gc = new GC(image);
		LineAttributes lineAttributes = gc.getLineAttributes();
		lineAttributes.style = SWT.LINE_SOLID;
		lineAttributes.cap = SWT.CAP_FLAT;
		lineAttributes.join = SWT.JOIN_MITER;
		lineAttributes.miterLimit = 4;
		gc.setLineAttributes(lineAttributes);
		SWTGraphics g = new SWTGraphics(gc);
		g.translate((float) -x, (float) -y);
		// The unclipped state is saved here; restoreState() returns to it after each figure so
		// that one figure's clip does not limit the next.
		g.pushState();
		// Shared scratch rectangle that getClip() fills in, which avoids an allocation per figure.
		Rectangle clipRect = Rectangle.SINGLETON;
		for (AbstractFigure figure : figures.values()) {
			if (!figure.isVisible()) continue;
			if (!figure.intersects(g.getClip(clipRect))) continue;
			// Each figure is clipped to its own bounds so it cannot paint outside its box.
			g.clipRect(figure.getBounds());
			figure.paint(g);
			g.restoreState();
		}
		g.popState();
		g.dispose();
		gc.dispose();
		return image;
	}
	
	/**
	 * Scales down to fit within width x height while keeping the aspect ratio, and never scales
	 * up. Bounds of 400x200 into 100x100 give scale 4 and a 100x50 image. The caller disposes the
	 * image.
	 */
	public Image createSWTImageFitted(double width, double height) {
		if (bounds == null || width <= 0 || bounds.width <= 0 || height <=0 || bounds.height <= 0) {
			return null;
		}
		double scale = Math.max(bounds.width / width, bounds.height / height);
		// The 0.001 tolerance keeps ratios that are effectively 1 from being scaled.
		boolean smallerThanOriginal = scale > 1.001;
		
		double widthToDraw = smallerThanOriginal ? (int) Math.ceil(bounds.width / scale) : bounds.width;
		int heightToDraw = smallerThanOriginal ? (int) Math.ceil(bounds.height / scale) : bounds.height;

		Image image = new Image(Display.getDefault(), (int) Math.ceil(widthToDraw), (int) Math.ceil(heightToDraw));
		GC gc = new GC(image);
		LineAttributes lineAttributes = gc.getLineAttributes();
		lineAttributes.style = SWT.LINE_SOLID;
		lineAttributes.cap = SWT.CAP_FLAT;
		lineAttributes.join = SWT.JOIN_MITER;
		lineAttributes.miterLimit = 4;
		gc.setLineAttributes(lineAttributes);
		SWTGraphics g = new SWTGraphics(gc);
		if (smallerThanOriginal) {
			g.scale(1.0 / scale);
		}
		// Applied after the scale, in unscaled units, so that the bounds origin lands at the image
		// origin.
		g.translate(-bounds.x, -bounds.y);
		g.pushState();
		Rectangle clipRect = Rectangle.SINGLETON;
		for (AbstractFigure figure : figures.values()) {
			if (!figure.isVisible()) continue;
			if (!figure.intersects(g.getClip(clipRect))) continue;
			g.clipRect(figure.getBounds());
			figure.paint(g);
			g.restoreState();
		}
		g.popState();
		g.dispose();
		gc.dispose();
		return image;		
	}
	
	public BufferedImage createAWTImage() {
		Image image = createSWTImage();
		ImageData imageData = image.getImageData();
		PaletteData paletteData = imageData.palette;
		DirectColorModel colorModel = new DirectColorModel(32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);
		WritableRaster raster = colorModel.createCompatibleWritableRaster(imageData.width, imageData.height);
		// Reused for every pixel: red, green, blue, alpha.
		int[] pixels = new int[4];
		for (int i = 0; i < imageData.height; i++)
			for (int j = 0; j < imageData.width; j++) {
				RGB rgb = paletteData.getRGB(imageData.getPixel(j, i));
				pixels[0] = rgb.red;
				pixels[1] = rgb.green;
				pixels[2] = rgb.blue;
				pixels[3] = imageData.getAlpha(j, i); 
				raster.setPixel(j, i, pixels);
			}
		BufferedImage result = new BufferedImage(colorModel, raster, false, null);
		result.flush();
		// The SWT image is disposed here; the returned BufferedImage holds its own pixels.
		image.dispose();
		return result;
	}
	
	/**
	 * Disposes figures only when they were created here, and leaves borrowed viewer figures
	 * intact. The map is cleared in both cases.
	 */
	public void dispose() {
		if (viewer == null) {
			for (AbstractFigure figure : figures.values()) {
				if (figure instanceof Disposable) {
					((Disposable)figure).dispose();
				}
			}
		}
		figures.clear();
	}
}
