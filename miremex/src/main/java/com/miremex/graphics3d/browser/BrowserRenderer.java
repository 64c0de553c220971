/*
 * Turns one 3D model file into per-side 2D images through a BrowserTarget. loadFile has the target
 * load the model and caches its three side rectangles. isValid, getScaledBounds and getSizes read
 * that cached state, and getImage asks the target for pixels. Loading and image creation lock the
 * class object, so calls to the target from every instance run one at a time.
 */
package com.miremex.graphics3d.browser;

import com.miremex.graphics3d.Renderer;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.util.ImageCache;
import com.miremex.util.Logger;

import org.eclipse.swt.graphics.Image;

public class BrowserRenderer implements Renderer {
    private ImageCache imageCache = new ImageCache(50);
    BrowserTarget target;
    private GPrecisionRectangle[] bounds;
    private boolean valid;
    private String file;

    public BrowserRenderer(BrowserTarget target) {
        this.target = target;
    }

    /**
     * State is cleared first, so a failed load leaves the renderer invalid with no bounds.
     */
    public void loadFile(String file) {
        valid = false;
        bounds = null;
        this.file = file;
        load();
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    private void load() {
        synchronized (BrowserRenderer.class) {
            try {
                if (target.loadImageFile(file, 0, 1.0, "")) {
                    bounds = target.getBounds(file);
                    // getBounds leaves the first rectangle null when the reported extent can't be
                    // read or is unusable.
                    if (bounds[0] != null) {
                        valid = true;
                    }
                }
            } catch (Exception e) {
                valid = false;
                Logger.log(e);
            }
        }
    }

    @Override
    public OMRectangle getScaledBounds(int side, double scale) {
        GPrecisionRectangle bounds = this.bounds[side];
        // The origin is floored and the size ceiled, so the integer box covers the scaled one: x
        // 1.5 at scale 2 gives 3, and width 1.25 gives ceil(2.5) = 3.
        int x = (int) Math.floor(bounds.preciseX() * scale);
        int y = (int) Math.floor(bounds.preciseY() * scale);
        int w = (int) Math.ceil(bounds.preciseWidth() * scale);
        int h = (int) Math.ceil(bounds.preciseHeight() * scale);
        return new GPrecisionRectangle(x, y, w, h);
    }

    @Override
    public double[] getSizes(int side, double scale) {
        double h0 = scale * this.bounds[0].preciseHeight();
        double h1 = scale * this.bounds[1].preciseHeight();
        double h2 = scale * this.bounds[2].preciseHeight();
        // With heights 2, 3 and 4 at scale 1, side 0 yields {4, 2, 3} and side 1 yields {2, 3, 4}.
        if (side == 0) {
            return new double[] {h2, h0, h1};
        } else if (side == 1) {
            return new double[] {h0, h1, h2};
        } else {
            return new double[] {h1, h0, h2};
        }
    }

    @Override
    public Image getImage(int side, double scale, String colorMapping) {
        synchronized (BrowserRenderer.class) {
            // A missing or disposed cached image is rendered again and stored under a key such as
            // "1:2.0:{}".
            String hk = String.format("%s:%s:%s", side, scale, colorMapping);
            Image image = (Image) imageCache.get(hk);
            if (image == null || image.isDisposed()) {
                image = target.createImage(file, side, scale, colorMapping);
                imageCache.put(hk, image);
            }
            return image;
        }
    }
}
