/*
 * Rasterizes a container element's children into a JPEG temp file and returns that file, or null
 * when anything fails. The rasterizer and the SWT image are created in order and used once. The
 * finally block disposes both, whether the save succeeds, returns early or throws.
 */
package com.miremex.internal.util;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.OMRasterizer;
import com.miremex.util.OMRasterizerFactory;

import java.io.File;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class ElementImageExporter {

    public static File renderToFile(OMAbstractContainerElement container, double width, double height) {
        Collection children = container.getChildren();
        OMRasterizer rasterizer = null;
        Image image = null;
        try {
            rasterizer = OMRasterizerFactory.createRasterizer(children, container, true);
            // Crops from the origin, so the output covers the region from (0,0) to (width,
            // height).
            image = rasterizer.createSWTImageCropped(0, 0, width, height);
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] { image.getImageData() };
            // Each call creates a new uniquely named file with prefix rtm and suffix .jpg in the
            // system temp directory.
            File file = File.createTempFile("rtm", ".jpg");
            if (!file.canRead()) {
                return null;
            }
            loader.save(file.getAbsolutePath(), SWT.IMAGE_JPEG);
            return file;
        } catch (Throwable e) {
            // Catching Throwable turns any failure into a logged message, and the method then
            // falls through to return null.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format("Error during image creation!"), e);
        } finally {
            if (rasterizer != null) {
                rasterizer.dispose();
            }
            if (image != null) {
                image.dispose();
            }
        }
        return null;
    }
}
