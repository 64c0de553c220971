/*
 * Draws the editor placeholder for a 3D window. It shows a rectangle filled with a skybox image or
 * a background colour, an optional perspective floor grid, and a centred 3D icon with a label. The
 * constructor climbs the parent chain to the element just below the OMModel; if that element is an
 * active object class, it reads the scene colours and skybox from it and registers a listener that
 * refreshes them on property changes. dispose unregisters that listener and releases the SWT
 * colours and image. update places bounds in absolute coordinates, paintFigure draws relative to
 * them, and zoomChanged keeps the icon from growing with zoom.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigureImages;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class Window3DFigure extends AbstractFigure implements Disposable, ZoomListener
{

    /**
     * Model property names that change this figure's bounds.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
        "x",
        "y",
        "Width",
        "Height",
    });

    /**
     * At least 1.0; paintFigure scales the icon and label by its inverse.
     */
    private double zoom = 1.0;
    private Window3D window3D;
    private OMActiveObjectClass activeObject;
    private Image skyboxImage;
    private ImageData skyboxImageData;
    private Integer sceneBackgroundColor = null;
    private SkyboxEnum skybox = null;

    /**
     * Both colours and the skybox are re-read only on the background-colour event, while the grid
     * colour comes straight from its own event's new value. Each replaced SWT resource is disposed
     * before the new one is created.
     */
    private PropertyChangeListener modelListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if ("Scene Background Color".equals(evt.getPropertyName())) {
                if (skybox != activeObject.getSceneSkybox()) {
                    skybox = activeObject.getSceneSkybox();
                    Utilities.dispose(skyboxImage);
                    if (activeObject.getSceneSkybox() != null) {
                        loadSkybox();
                    } else {
                        skyboxImage = null;
                        skyboxImageData = null;
                    }
                }
                if (sceneBackgroundColor != activeObject.getSceneBackgroundColor()) {
                    sceneBackgroundColor = activeObject.getSceneBackgroundColor();
                    Utilities.dispose(backgroundColor);
                    backgroundColor = sceneBackgroundColor == null ? null :
                        Utilities.createSWTColor(sceneBackgroundColor);
                }
                getParent().repaint();
            }
            if ("Scene Grid Color".equals(evt.getPropertyName())) {
                Utilities.dispose(gridColor);
                gridColor = evt.getNewValue() == null ? null :
                    Utilities.createSWTColor((Integer)evt.getNewValue()); 
                getParent().repaint();
            }
        }
    };

    private Color backgroundColor = null;

    private Color gridColor = null;

    public Window3DFigure(Window3D model) {
        window3D = model;
        OMAbstractModelElement parent = model.getParent();
        // Stops at the top-level element, the one whose parent is null or an OMModel, so a window
        // nested in groups still finds its owning class.
        while (parent.getParent() != null && !(parent.getParent() instanceof OMModel)) {
            parent = parent.getParent();
        }
        if (parent instanceof OMActiveObjectClass) {
            activeObject = (OMActiveObjectClass) parent;
            ModelUtilities.addPropertyChangeListener(activeObject, modelListener);
            Integer color = activeObject.getSceneBackgroundColor();
            Integer gridColor = activeObject.getSceneGridColor();
            // An explicit background colour takes priority here, and the skybox is loaded only
            // when no colour is set.
            if (color != null) {
                backgroundColor = Utilities.createSWTColor(color);
            } else if (activeObject.getSceneSkybox() != null) {
                loadSkybox();
            }
            if (gridColor != null) {
                this.gridColor = Utilities.createSWTColor(gridColor);
            }
        }
    }

    private void loadSkybox() {
        skyboxImage = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle())
            .findImage("resources/skyboxes/" + ImageManager.getEnumImageName(activeObject.getSceneSkybox()) + ".jpg")
            .createImage();
        // Image data at 100% zoom supplies the source size used to stretch the skybox across the
        // window.
        skyboxImageData = skyboxImage.getImageData(100);
    }
    
    @Override
    public void dispose() {
        if (activeObject != null) {
            ModelUtilities.removePropertyChangeListener(activeObject, modelListener);
        }
        Utilities.dispose(gridColor);
        Utilities.dispose(backgroundColor);
        Utilities.dispose(skyboxImage);
        skyboxImageData = null;
        skyboxImage = null;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        double[] coords = new double[] {window3D.getX(), window3D.getY()};
        // The model's x/y are group-relative, so they are converted to absolute coordinates before
        // bounds are set.
        Utilities.convertToAbsolute(coords, window3D.getGroup());
        bounds.setPreciseBounds(
            coords[0], coords[1], window3D.getWidth(), window3D.getHeight()
        );
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(
            (float)bounds.preciseX(), (float)bounds.preciseY()
        );

        int width = (int)window3D.getWidth();
        int height = (int)window3D.getHeight();

        // When a skybox is loaded it wins over any background colour; without either, light grey
        // is used.
        if (skyboxImage != null) {
            graphics.drawImage(skyboxImage, 0, 0, skyboxImageData.width, skyboxImageData.height,
                    0, 0, width, height);
        } else {
            graphics.setBackgroundColor(backgroundColor == null ? ColorConstants.lightGray : backgroundColor);
            graphics.fillRectangle(0, 0, width, height);
        }


        if (gridColor != null) {
            // floor grid drawn in perspective, lines shrinking towards the horizon
            graphics.setForegroundColor(gridColor);

            // Example for a 400x300 window: hw=300, hh=120 and the centre is (200,150). The
            // nearest horizontal line (i=0) runs from (50,270) to (350,270), and each further line
            // shrinks by 0.9 until i=10, at about y=191 with a half-width of 52. That makes 11
            // horizontal lines in all.
            int n = 10;
            double scale = 0.9;
            double hw = window3D.getWidth() * 0.75;
            double hh = window3D.getHeight() / 2 * (1 - 0.2);
            int x = (int)(window3D.getWidth() / 2);
            int y = (int)(window3D.getHeight() / 2);
            double sh = hh * Math.pow(scale, n);
            double sw = hw * Math.pow(scale, n);

            for (int i = 0; i <= n; i++) {
                double s = Math.pow(scale, i);
                int w2 = (int)(hw / 2 * s);
                int h = (int)(hh * s);
                graphics.drawLine(x - w2, y + h, x + w2, y + h);
            }

            // Eleven lines join evenly spaced points on the nearest row to evenly spaced points on
            // the farthest row. Example with the window above: i=0 goes from (50,270) to
            // (148,191), and i=10 goes from (350,270) to (252,191).
            for (int i = 0; i <= n; i++) {
                graphics.drawLine(
                        (int)(hw / n * i - hw / 2) + x, (int)(hh) + y,
                        (int)(sw / n * i - sw / 2) + x, (int)(sh) + y);
            }
        }

        Image image = FigureImages.OBJECT_3D.getImage(isIgnored());
        if (image != null) {
            graphics.translate((float)window3D.getWidth() / 2, (float)window3D.getHeight() / 2);
            // With zoom at 3, this shrinks the icon and label to a third, offsetting the editor
            // zoom; since zoom is never below 1, zooming out leaves them at natural size.
            graphics.scale(1 / zoom);
            graphics.drawImage(image, -image.getBounds().width / 2, -image.getBounds().height / 2);
            // A temporary GC measures the label width for centring and is disposed at once to
            // release its handle.
            GC gc = new GC(Display.getCurrent());
            gc.setFont(FigureConstants.LABEL_FONT);
            int textWidth = gc.textExtent(UiStrings.window3DLabel, 0).x;
            gc.dispose();
            // The label sits below the icon, one icon height under the centre.
            graphics.drawText(UiStrings.window3DLabel,
                -textWidth / 2,
                image.getBounds().height
            );
        }
    }

    @Override
    public void zoomChanged(double newZoom) {
        // Clamped at 1.0 so the icon is only ever shrunk, never enlarged.
        this.zoom = Math.max(1.0, newZoom);
        update();
    }
    
    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    @Override
    public boolean containsPoint(double x, double y, int threshold) {
        // The threshold widens the bounds equally on all four sides.
        if (x >= bounds.x - threshold && x < bounds.x + bounds.width + threshold &&
            y >= bounds.y - threshold && y < bounds.y + bounds.height + threshold) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isIgnored() {
        return ModelUtilities.isIgnored(window3D);
    }

    public boolean isMouseOverImage(int x, int y) {
        Image image = FigureImages.OBJECT_3D.getImage(isIgnored());
        if (image == null) {
            return false;
        }
        // The label area is worked out from the model's x/y rather than the absolute bounds, at
        // natural size without zoom scaling.
        int left = (int)(window3D.getX() + window3D.getWidth() / 2);
        int top = (int)(window3D.getY() + window3D.getHeight() / 2);
        GC gc = new GC(Display.getCurrent());
        gc.setFont(FigureConstants.LABEL_FONT);
        // The extra pixel adds one row to the label's hit box below the font height.
        int textHeight = gc.getFontMetrics().getHeight() + 1;
        int textWidth = gc.textExtent(UiStrings.window3DLabel, 0).x;
        gc.dispose();
        int height = image.getBounds().height;
        return com.miremex.engine.Utilities.isPointInsideRectangle(
            left - textWidth / 2, top + height, textWidth, textHeight, x, y
        );
    }
}
