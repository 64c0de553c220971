/*
 * Produces status-decorated variants of base images and caches them for reuse. The static block
 * loads four overlay descriptors once, indexed by the DELETED to CONFLICTED constants. decorate
 * finds or creates a per-base-image slot array and builds each overlay only on its first request.
 * Each new image is registered for disposal at shutdown, and later calls return the cached image.
 * The cache is static, so all instances share it.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import java.util.HashMap;

import org.eclipse.compare.CompareUI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Helper class to decorate Images.
 */
public class ImageDecorator {

    /**
     * Status enumeration for an image decoration.
     */
    public final static int NONE = -1;
    public final static int DELETED = 0;
    public final static int ADDED = 1;
    public final static int MODIFIED = 2;
    public final static int CONFLICTED = 3;
    public static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private static ImageDescriptor decorationDescriptors[] = new ImageDescriptor[4];
    /**
     * Keyed by base image; each value array holds one slot per decoration type, filled lazily.
     */
    private static HashMap<Image, Image[]> decoratedImages = new HashMap<Image, Image[]>(20);

    static {
        decorationDescriptors[DELETED] = imageManager.findImage("deleted", ImageManager.ImageType.DECORATION);
        decorationDescriptors[ADDED] = imageManager.findImage("added", ImageManager.ImageType.DECORATION);
        decorationDescriptors[MODIFIED] = imageManager.findImage("modified", ImageManager.ImageType.DECORATION);
        decorationDescriptors[CONFLICTED] = imageManager.findImage("conflicted", ImageManager.ImageType.DECORATION);
    }

    /**
     * Decorates given image with status icon of the specified type.
     */
    public Image decorate(Image base, int decorationType) {

        // NONE returns the base image itself and touches no cache.
        if (decorationType == NONE) {
            //no decoration
            return base;
        }
        Image[] img = decoratedImages.get(base);
        if (img == null) {
            img = new Image[6];
            decoratedImages.put(base, img);
        }
        // For example, decorate(img, MODIFIED) called twice builds the overlay once, stores it in
        // slot 2, and returns the same Image the second time.
        if (img[decorationType] != null) {
            return img[decorationType];
        } else {
            Image result = new OverlayImageDescriptor(base, decorationDescriptors[decorationType]).createImage();
            // Disposal is left to CompareUI at shutdown, since the cached image stays in use for
            // later calls.
            CompareUI.disposeOnShutdown(result);
            img[decorationType] = result;
            return result;
        }
    }
}
