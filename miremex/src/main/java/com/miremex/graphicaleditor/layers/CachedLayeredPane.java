/*
 * Layered pane that draws its children once into an off-screen image the size of the viewport's
 * client area, and paints by copying from that image. On each paint, paintClientArea compares the
 * client area with cachedBounds and then grows, shifts or keeps the image. It asks its private
 * UpdateManager to redraw only the newly exposed strips, then flushes the accumulated dirty region
 * and copies the clip area to the screen. The pane must have a Viewport ancestor before its first
 * paint. The paths cache is cleared on every paint.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GraphicsSource;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;

/**
 * Layered pane that caches the painted children in an image of the viewport's client area,
 * so that scrolling and resizing only repaint the uncovered parts.
 */
public class CachedLayeredPane extends FreeformLayeredPane implements Disposable {

	/**
	 * On the carbon window system the image is shifted with drawImage instead of GC.copyArea.
	 */
	private final static boolean carbonPlatform = "carbon".equals(Platform.getWS());

	private Image cachedImage;
	/**
	 * After a resize these reference the same image and GC as cachedImage and cachedGc.
	 */
	private Image newImage;
	private GC cachedGc;
	private GC newGc;
	private Viewport viewport;

	/**
	 * Walks up the ancestors to the first Viewport and keeps it; the lookup happens only once.
	 */
	private void findViewport() {
		if(viewport == null) {
			IFigure parent = this;
			while(parent.getParent() != null) {
				if(parent.getParent() instanceof Viewport) {
					viewport = (Viewport) parent.getParent();
					break;
				}
				parent = parent.getParent();
			}
		}
	}

	/**
	 * Client area, in viewport coordinates, that the cached image currently represents;
	 * clientBounds is reused below as a scratch rectangle for repaint regions.
	 */
	private Rectangle cachedBounds = new Rectangle();
	private Rectangle clientBounds = new Rectangle();
	private Rectangle clipBounds = new Rectangle();

	@Override
	public void paint(Graphics graphics) {
		paintClientArea(graphics);
	}

	protected void paintClientArea(Graphics graphics) {
		findViewport();
		viewport.getClientArea(clientBounds);

		// scrolled or resized
		cachedPaths = null; // clear cached models pathes
		if(!clientBounds.equals(cachedBounds)) {
			int dx = clientBounds.x - cachedBounds.x;
			int dy = clientBounds.y - cachedBounds.y;
			int dw = clientBounds.width - cachedBounds.width;
			int dh = clientBounds.height - cachedBounds.height;

			cachedBounds.setBounds(clientBounds);

			// A new image is made only when none exists or the area grew; after a shrink the
			// larger image is kept.
			boolean hasResized = cachedImage == null || dw > 0 || dh > 0;
			// resized
			if(hasResized) {
				newImage = new Image(null, clientBounds.width, clientBounds.height);
				newGc = new GC(newImage);

				configureGc(newGc);

				if(cachedImage != null) {
					// Old content is placed at its new offset, so scrolling right by 30 draws it
					// at x = -30.
					newGc.drawImage(cachedImage, -dx, -dy);
				}
				Utilities.dispose(cachedImage);
				Utilities.dispose(cachedGc);
				cachedImage = newImage;
				cachedGc = newGc;
			}
			// scrolled
			else if(dx != 0 || dy != 0) {
				int x = 0;
				int y = 0;
				int sx = 0;
				int sy = 0;
				// Scrolling right by 30 copies columns from x=30 onward to x=0, leaving a 30-pixel
				// strip on the right to repaint; scrolling left copies from 0 to 30.
				if (dx > 0) x += dx; else sx -= dx; 
				if (dy > 0) y += dy; else sy -= dy; 

				copyArea(x, y, Math.max(0, clientBounds.width - Math.abs(dx)), Math.max(0, clientBounds.height - Math.abs(dy)), sx, sy);
			}

			// add only resized and scrolled parts to repaint chain
			if(dx*dy*dw*dh > 0) {
				getUpdateManager().performUpdate(clientBounds);
			} else {
				if(dx != 0) {
					clientBounds.setBounds(cachedBounds);
					if(dx>0) 
						clientBounds.x += clientBounds.width-dx;
					clientBounds.width = Math.abs(dx);

					getUpdateManager().performUpdate(clientBounds);
				}
				if(dy != 0) {
					clientBounds.setBounds(cachedBounds);
					if(dy>0) 
						clientBounds.y += clientBounds.height-dy;
					clientBounds.height = Math.abs(dy);

					getUpdateManager().performUpdate(clientBounds);
				}

				if(dw > 0) {
					clientBounds.setBounds(cachedBounds);
					// Width stays full here; performUpdate's clamping to the image edge reduces it
					// to dw.
					clientBounds.x += clientBounds.width-dw;

					getUpdateManager().performUpdate(clientBounds);
				}
				if(dh > 0) {
					clientBounds.setBounds(cachedBounds);
					clientBounds.y += clientBounds.height-dh;

					getUpdateManager().performUpdate(clientBounds);
				}
			}
		}

		// Flushes whatever children marked dirty since the last paint.
		getUpdateManager().performUpdate();

		if(cachedImage != null) {
			try {
				clientBounds.setBounds(cachedBounds);

				int dx = -clientBounds.x;
				int dy = -clientBounds.y;

				graphics.getClip(clipBounds);

				// Maps the clip from viewport coordinates into image coordinates by subtracting
				// the client area's origin.
				int x = dx + clipBounds.x; 
				int y = dy + clipBounds.y;

				graphics.drawImage(cachedImage, x, y, clipBounds.width, clipBounds.height, clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
			} catch(IllegalArgumentException e) {
				return;
			} finally {
				// Runs on the early return as well.
				graphics.restoreState();
			}
		}
	}

	/**
	 * Applies the line attributes used by every GC that paints into the cache.
	 */
	private void configureGc(GC gc) {
		LineAttributes lineAttributes = gc.getLineAttributes();
		lineAttributes.style = SWT.LINE_SOLID;
		lineAttributes.cap = SWT.CAP_FLAT;
		lineAttributes.join = SWT.JOIN_MITER;
		lineAttributes.miterLimit = 4;
		gc.setLineAttributes(lineAttributes);
	}

	public void dispose() {
		Utilities.dispose(cachedImage);
		Utilities.dispose(cachedGc);
		Utilities.dispose(newImage);
		Utilities.dispose(newGc);
	}

	/**
	 * Shifts the cached image content; on carbon the image is drawn onto itself instead of copying the area.
	 */
	private void copyArea(int x, int y, int width, int height, int targetX, int targetY) {
		if (carbonPlatform) {
			cachedGc.drawImage(cachedImage, x, y, width, height, targetX, targetY, width, height);
		}
		else {
			cachedGc.copyArea(x, y, width, height, targetX, targetY, false);
		}
	}
	private UpdateManager updateManager = null;

	@Override
	public UpdateManager getUpdateManager() {
		final CachedLayeredPane pane = this;

		if(updateManager == null) {
			// Created once per pane; paintClientArea and every child that marks itself dirty share
			// it.
			updateManager = new UpdateManager() {
				private Rectangle dirtyRegion = new Rectangle();
				private boolean hasDirtyRegion = false;

				public void addDirtyRegion(IFigure figure, int x, int y, int w, int h) {
					if(!hasDirtyRegion) {
						dirtyRegion.x = x;
						dirtyRegion.y = y;
						dirtyRegion.width = w;
						dirtyRegion.height = h;
						hasDirtyRegion = true;
					} else {
						dirtyRegion.union(x, y, w, h);
					}

					// Forwarding lets the surrounding canvas repaint the same area on screen.
					if(pane.getParent() != null) {
						pane.getParent().getUpdateManager().addDirtyRegion(pane, x, y, w, h);
					}
				}

				@Override
				public void addInvalidFigure(IFigure figure) {
					// An invalid figure is only repainted over its bounds; no layout is run.
					Rectangle bounds = figure.getBounds();
					addDirtyRegion(figure, bounds.x, bounds.y, bounds.width, bounds.height);
				}

				@Override
				public void performUpdate() {
					if (hasDirtyRegion) {
						performUpdate(dirtyRegion);
					}
				}

				private Rectangle snapshotBounds = new Rectangle();

				/**
				 * Performs actual update
				 */
				@Override
				public void performUpdate(Rectangle rect) {
					if(cachedImage != null) {	
						snapshotBounds.setBounds(cachedBounds);

						// Clamps rect to the cached area in image coordinates; for example, rect
						// (870,0,30,600) with cache origin (100,0) and size 800x600 gives x=770
						// and width 30.
						int x = Math.min(Math.max(0, rect.x - snapshotBounds.x), snapshotBounds.width);
						int y = Math.min(Math.max(0, rect.y - snapshotBounds.y), snapshotBounds.height);
						int width = Math.min(rect.width,snapshotBounds.width - x);
						int height = Math.min(rect.height, snapshotBounds.height - y);

						if(width * height != 0 && width > 0 && height > 0) {
							Image image = new Image(cachedGc.getDevice(), width, height);
							GC gc = new GC(image);
							configureGc(gc);
							SWTGraphics g = new SWTGraphics(gc);
							// The translation puts the repaint area's top-left at (0,0) of the
							// temporary image before the children paint.
							g.translate(-x - snapshotBounds.x, -y - snapshotBounds.y);
							g.pushState();
							paintChildren(g);
							g.popState();
							g.dispose();
							gc.dispose();
							// On cocoa the cache's GC is recreated before each copy into the
							// image.
							if ("cocoa".equals(Platform.getWS())) {
								cachedGc.dispose();
								cachedGc = new GC(cachedImage);
								configureGc(cachedGc);
							}
							cachedGc.drawImage(image, 0, 0, width, height, x, y, width, height);
							image.dispose();
						}
					}
					// The dirty flag clears only when the repainted rectangle covers the whole
					// accumulated region.
					if (rect.contains(dirtyRegion)) {
						hasDirtyRegion = false;
					}
				}

				@Override
				public void setRoot(IFigure root) {
				}

				@Override
				public void setGraphicsSource(GraphicsSource graphicsSource) {
				}
			};
		}

		return updateManager;
	} 

	// paths of the parent active object class, cleared on every paint
	private Collection<OMPath> cachedPaths;

	/**
	 * The first node asked after a paint chooses the active object class, and its paths are
	 * returned until the next paint clears the cache; a node with no class gives an empty list.
	 */
	public Collection<OMPath> getCachedModelPathes(PointNode node) {
		if(cachedPaths == null) {
			OMActiveObjectClass aoc = ModelUtilities.getParentAoc(node);
			if(aoc == null) {
				cachedPaths = Collections.emptyList();
			} else {
				cachedPaths = aoc.getPaths();
			}
		}

		return cachedPaths;
	}
}
