/*
 * Connects BrowserRenderer to an IBrowser3DRenderer, here a FailoverBrowserRenderer. loadImageFile
 * hands a model path to the renderer under a key made from the path's hash code, first copying
 * models stored inside a JAR to a temporary file. getBounds and toImage later pass the same key to
 * fetch the extent string and the encoded image bytes. They turn these into GPrecisionRectangles
 * and an SWT Image. initBrowser and refresh pass straight through to the renderer.
 */
package com.miremex.graphics3d.browser;

import com.miremex.engine.presentation.SVGUtils;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class BrowserTarget {

    private Display display;

    private IBrowser3DRenderer renderer;

    public BrowserTarget(final Display display) {
        this.display = display;

        renderer = new FailoverBrowserRenderer(display);
    }

    public void initBrowser() {
        renderer.start();
    }

    public void refresh() {
        renderer.refresh();
    }

    public Image createImage(String file, int dir, double imageHeightPixels, String colorMappingJsonString) {
        boolean loaded = loadImageFile(file, dir, imageHeightPixels, colorMappingJsonString);

        Image img = null;
        if (loaded) {
            img = toImage(file);
        }

        return img;
    }

    public GPrecisionRectangle[] getBounds(String file) {
        // Three null entries come back when the extent string is missing or malformed (the error
        // is logged), or when |w + h + d| is NaN, infinite or at least 1e8. BrowserRenderer treats
        // a null first entry as failure.
        GPrecisionRectangle[] result = new GPrecisionRectangle[3];

        try {
            String[] parts = renderer.getBounds(hashKey(file)).split(",");

            double xmin = Double.parseDouble(parts[0]);
            double ymin = Double.parseDouble(parts[1]);
            double zmin = Double.parseDouble(parts[2]);
            double xmax = Double.parseDouble(parts[3]);
            double ymax = Double.parseDouble(parts[4]);
            double zmax = Double.parseDouble(parts[5]);

            double w = xmax - xmin;
            double h = ymax - ymin;
            double d = zmax - zmin;

            double maxSideSum = Math.abs(w + h + d);
            if (Double.isNaN(maxSideSum) || Double.isInfinite(maxSideSum) || maxSideSum >= 1.0E8) {
                return result;
            }

            for (int i = 0; i < result.length; i++) {
                result[i] = new GPrecisionRectangle();
            }

            // Each rectangle takes one axis as x and the negated maximum of another as y, so it
            // spans -max to -min. For "0,0,0,2,3,4" (w 2, h 3, d 4), result[0] is (0, -2, 4, 2)
            // and result[1] is (0, -3, 2, 3).
            result[0].setPreciseBounds(zmin, -xmax, zmax - zmin, w);
            result[1].setPreciseBounds(xmin, -ymax, xmax - xmin, h);
            result[2].setPreciseBounds(ymin, -zmax, ymax - ymin, d);
        } catch (Exception e) {
            Logger.log(e);
        }

        return result;
    }

    boolean loadImageFile(String file, int dir, double imageHeightPixels, String colorMappingJsonString) {
        Logger.info("Loading file: %s", file);

        boolean loaded = false;
        File tempFile = null;
        // The key comes from the path as given, before a JAR path is swapped for a temp file, so
        // later getBounds and toImage calls with that same path find this model.
        String key = hashKey(file);

        // Anything that is neither a regular file nor a jar:file:/ URL is rejected with a warning
        // and false.
        if (!new File(file).isFile() && !file.startsWith("jar:file:/")) {
            Logger.warning("File %s is not a dae file", file);
        } else {
            try {
                if (file.startsWith("jar:file:/")) {
                    // Copying content of file in JAR directly into temp folder
                    tempFile = File.createTempFile("miremex", "3dmodel");
                    Files.write(tempFile.toPath(), readJarEntry(file), StandardOpenOption.CREATE);
                    file = tempFile.getPath();
                }

                // The height goes through the SVG number formatter and is parsed back, so the
                // renderer receives the value as that formatter writes it.
                String s = SVGUtils.svgNumberFormatPrecise(imageHeightPixels);
                double scale = Double.parseDouble(s);
                loaded = renderer.loadImage(file, key, dir, scale, colorMappingJsonString);
            } catch (Exception e) {
                Logger.log(e);
            }

            if (!loaded) {
                Logger.error("Rendering 2D-image from \"%s\" fails", file);
            }
        }

        // delete temp file if any
        if (tempFile != null) {
            try {
                Files.delete(tempFile.toPath());
            } catch (IOException e) {
                Logger.log(e);
            }
        }

        return loaded;
    }



    private byte[] readJarEntry(String file) throws IOException {
        String path = file;
        // For "jar:file:/home/u/m.jar!/a/b.dae" the archive is "/home/u/m.jar" and the entry
        // "a/b.dae". On Windows, "jar:file:/C:/m.jar!/x" gives "C:/m.jar".
        int jarSeparatorIndex = path.indexOf("!/");



        StringBuilder sb = new StringBuilder();
        // outside Windows the leading slash of the absolute jar path is restored
        String os = System.getProperty("os.name");
        if (!os.toLowerCase().startsWith("windows")) {
            sb.append("/");
        }
        sb.append(path.substring("jar:file:/".length(), jarSeparatorIndex));
        String fileNameInJar = path.substring(jarSeparatorIndex + "!/".length());

        try (ZipInputStream jar = new ZipInputStream(new BufferedInputStream(new FileInputStream(sb.toString())))) {
            // Entries are scanned in order, and the bytes of the first non-directory entry with
            // exactly that name are returned; no match ends in FileNotFoundException.
            for (ZipEntry zipEntry = jar.getNextEntry(); zipEntry != null; zipEntry = jar.getNextEntry()) {
                if (zipEntry.isDirectory() || !zipEntry.getName().equals(fileNameInJar)) {
                    continue;
                }
                return jar.readAllBytes();
            }
        }
        throw new FileNotFoundException(path);
    }

    private String hashKey(String file) {
        // The decimal string of String.hashCode, so equal paths share a key.
        return file.hashCode() + "";
    }

    Image toImage(String file) {
        try {
            byte[] bytes = renderer.getImage(hashKey(file));
            // The bytes are decoded by SWT for this display; any failure is logged and null is
            // returned.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            return new Image(display, inputStream);
        } catch (Exception e) {
            Logger.log(e);
        }

        return null;
    }


}
