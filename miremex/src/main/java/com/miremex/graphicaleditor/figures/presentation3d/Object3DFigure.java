/*
 * Draws a 3D object as a pre-rendered image placed at the model's x/y and turned by its rotation.
 * update() asks hasChanged() whether the cached render parameters differ from the model (ignored
 * state, scale, axis order, file name, color table); if so, it re-renders through the renderer
 * registered for the file. It then stores the image's pixel size and imageBounds, an offset
 * rectangle in the model's local frame. Both update's bounds computation and containsPoint work
 * from imageBounds. When no image could be rendered, a fixed icon centred on the model point takes
 * its place, and dispose frees only the images this figure owns.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureImages;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class Object3DFigure extends AbstractShapeFigure implements Disposable
{
    /**
     * Cached copies of the parameters used for the last render; hasChanged compares them with the
     * model to decide whether update must render again.
     */
    private String fileName;
    private Renderer renderer;
    private Image renderedImage;
    private Image placeholderImage;
    private int imageWidth;
    private int imageHeight;
    /**
     * Image rectangle relative to the model point, before rotation; for the fallback icon it is
     * the icon's box centred on the origin.
     */
    private Rectangle imageBounds = new Rectangle();
    protected Object3D model;
    /**
     * Holds the same entry objects as the model's table, so hasChanged can detect a replaced entry
     * by reference.
     */
    List<OMObject3DColorMapping> colorTable = new ArrayList<OMObject3DColorMapping>();
    private boolean ignored;
    
    /**
     * Model property names that affect this figure's drawing or bounds.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
        "x",
        "y",
        "Rotation",
        "Scale",
        "File Name",
        "Axis Order",
        "Auto scale",
        "3D Object Color Table",
    });

    private double scale;

    private AxisOrderEnum axisOrder;

    public Object3DFigure(Object3D model) {
        super(model);
        this.model = model;
        // Captured now so that the first hasChanged call has a value to compare against.
        this.ignored = isIgnored();
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Translating before rotating makes the rotation pivot on the model point, the same pivot
        // update and containsPoint use.
        graphics.translate((float)model.getX(), (float)model.getY());
        graphics.rotate(model.getRotation());
        graphics.setAntialias(SWT.ON);
        try {
            if (renderedImage != null) {
                // The source is the whole image at its pixel size and the destination is
                // imageBounds, so the rendered picture is stretched to fill the scaled bounds.
                graphics.drawImage(
                    renderedImage,
                    0, 0, imageWidth, imageHeight,
                    imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height
                );
                return;
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
        }
        // The fallback icon is centred on the model point, matching the box update assigns to
        // imageBounds when there is no image.
        Image image = FigureImages.OBJECT_3D.getImage(isIgnored());
        graphics.drawImage(image, -image.getBounds().width / 2, -image.getBounds().height / 2);
    }

    private Renderer findRenderer(Object3D model) {
        String fileName = model.getAbsoluteFileName();
        // An empty file name yields no renderer, which leaves renderedImage null and selects the
        // placeholder path.
        if (fileName.isEmpty()) {
            return null;
        }
        return RendererRegistry.getRendererForFile(fileName);
    }

    @Override
    public void update() {
        if (hasChanged()) {
            ignored = isIgnored();
            scale = ScaleUtilities.getObject3DScale(model);
            axisOrder = model.getAxisOrder();
            fileName = model.getFileName();
            // A null table leaves the previous cached copy in place.
            if (model.getColorTable() != null) {
                colorTable.clear();
                colorTable.addAll(model.getColorTable());
            }
            // Cleared before rendering so that a missing renderer or a thrown error leaves the
            // placeholder in use instead of a stale image.
            renderedImage = null;
            renderer = findRenderer(model);
            if (renderer != null && renderer.isValid()) {
                try {
                    imageBounds = EclipseGeometry.fromRectangle(
                        renderer.getScaledBounds(axisOrder.ordinal(), scale)
                    );
                    String colorMapping = FileUtils.getColorMappingString(model.getColorTable());
                    renderedImage = renderer.getImage(axisOrder.ordinal(), scale, colorMapping);
                    // The size is read from the renderer's own image, before an ignored figure
                    // swaps in its greyed copy.
                    ImageData imageData = renderedImage.getImageData();
                    imageWidth = imageData.width;
                    imageHeight = imageData.height;
                    if (ignored) {
                        renderedImage = Utilities.createIgnoredImage(renderedImage);
                    }
                } catch (Throwable e) {
                    ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
                }
            }
        } 
        if (renderedImage != null) {
            // Example: imageBounds (-20,-10,40,20) at model (100,50) with rotation 0 gives corners
            // (80,40) and (120,60). These are rotated about the model point, made absolute through
            // the group, and enclosed in bounds.
            double minX = model.getX() + imageBounds.x;
            double maxX = model.getX() + imageBounds.x + imageBounds.width;
            double minY = model.getY() + imageBounds.y;
            double maxY = model.getY() + imageBounds.y + imageBounds.height;
            double[] coords = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(coords, model.getRotation(), model.getX(), model.getY());
            Utilities.convertToAbsolute(coords, model.getGroup());
            Utilities.findBoundsOfPoints(bounds, coords);
        } else {
            Image image = FigureImages.OBJECT_3D.getImage(true);
            double minX = model.getX() - image.getBounds().width / 2;
            double minY = model.getY() - image.getBounds().height / 2;
            // The +1 widens the box by one pixel on the far sides. With a 32-pixel icon, x runs
            // from x-16 to x+17.
            double maxX = model.getX() + image.getBounds().width / 2 + 1;
            double maxY = model.getY() + image.getBounds().height / 2 + 1;
            // imageBounds is set to the icon's box so that containsPoint hit-tests the icon that
            // paintFigure draws.
            imageBounds.setLocation(-image.getBounds().width / 2, -image.getBounds().height / 2);
            imageBounds.setSize(image.getBounds().width, image.getBounds().height);
            double[] coords = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(coords, model.getRotation(), model.getX(), model.getY());
            Utilities.convertToAbsolute(coords, model.getGroup());
            Utilities.findBoundsOfPoints(bounds, coords);
        }
    }

    // compares the cached rendering parameters with the model's current ones
    private boolean hasChanged() {
        List colorTable = model.getColorTable();
        if (colorTable != null) {
            if (colorTable.size() != this.colorTable.size()) return true;
            for (int i = 0; i < colorTable.size(); i++) {
                // Entries are compared by reference, so a different but equal mapping object still
                // counts as a change.
                if (colorTable.get(i) != this.colorTable.get(i)) return true;
            }
        }
        if (ignored != isIgnored()) return true;
        if (scale != ScaleUtilities.getObject3DScale(model)) return true;
        if (axisOrder != model.getAxisOrder()) return true;
        // A null cached name, as before the first render, is skipped here.
        if (fileName != null && !fileName.equals(model.getFileName())) return true;
        return false;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }
    
    @Override
    public boolean containsPoint(double x, double y, int threshold) {
        double[] point = new double[] {x, y};
        // The inverse of update's transform, applied in reverse order: absolute to group-relative,
        // unrotate about the model point, then shift so the model point becomes the origin of
        // imageBounds.
        Utilities.convertToRelative(point, model.getGroup());
        Utilities.rotatePoints(point, -model.getRotation(), model.getX(), model.getY());
        Utilities.translatePoints(point, -model.getX(), -model.getY());
        if (point[0] >= imageBounds.x - threshold &&
            point[0] < imageBounds.x + imageBounds.width + threshold &&
            point[1] >= imageBounds.y - threshold &&
            point[1] < imageBounds.y + imageBounds.height + threshold) {
            return true;
        }
        return false;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        Utilities.dispose(placeholderImage);
        // Only the greyed copy of an ignored object belongs to the figure; the plain image stays
        // in the renderer's cache, shared by every figure of the same file.
        if (ignored) {
            Utilities.dispose(renderedImage);
        }
        renderedImage = null;
    }

}
