/*
 * Stand-in for the Chromium-backed renderer of the 3D render process (MireMexCefRenderProcess).
 * jcefmaven's Chromium natives are not served for this platform, so no page is shown: a model file
 * (Wavefront .obj, or COLLADA .dae) is read for its vertex positions, its bounds come from them and
 * its image is a plain PNG of those vertices projected on the requested side. The scene calls
 * (renderScene, trySaveObjFile, isSceneReady) need the page of a running model in a browser and
 * answer that no scene is ready.
 */
package com.miremex.cef;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CefBrowserRenderer {
    private static final Pattern DAE_POSITIONS = Pattern.compile(
            "<float_array[^>]*id=\"[^\"]*position[^\"]*\"[^>]*>([^<]*)</float_array>", Pattern.CASE_INSENSITIVE);
    private static final int MAX_IMAGE_SIDE = 4096;

    /** Vertex positions (x, y, z in a row) of each loaded model, by key. */
    private final Map<String, double[]> models = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public CefBrowserRenderer(String installDir, String startUrl) {
    }

    /**
     * Reads the model file (a path, or a file: URL) and draws its side forLayer (0: z across and x
     * up, 1: x and y, 2: y and z) at scale pixels a unit. False when no vertex is found.
     */
    public boolean loadImage(String imageDataPath, String key, int forLayer, double scale, String invariantId) {
        try {
            String path = imageDataPath.startsWith("file:") ? imageDataPath.substring("file:".length()) : imageDataPath;
            String text = Files.readString(Path.of(path), StandardCharsets.ISO_8859_1);
            double[] vertices = path.toLowerCase().endsWith(".obj") ? objVertices(text) : daeVertices(text);
            if (vertices.length == 0) {
                return false;
            }
            models.put(key, vertices);
            images.put(key, draw(vertices, forLayer, scale));
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static double[] objVertices(String text) {
        List<Double> values = new ArrayList<>();
        for (String line : text.split("\\R")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 4 && parts[0].equals("v")) {
                for (int i = 1; i <= 3; i++) {
                    values.add(Double.parseDouble(parts[i]));
                }
            }
        }
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static double[] daeVertices(String text) {
        List<Double> values = new ArrayList<>();
        Matcher m = DAE_POSITIONS.matcher(text);
        while (m.find()) {
            String[] numbers = m.group(1).trim().split("\\s+");
            for (int i = 0; i + 2 < numbers.length; i += 3) {
                for (int j = 0; j < 3; j++) {
                    values.add(Double.parseDouble(numbers[i + j]));
                }
            }
        }
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /** xmin, ymin, zmin, xmax, ymax, zmax */
    private static double[] bounds(double[] vertices) {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < vertices.length; i += 3) {
            for (int axis = 0; axis < 3; axis++) {
                b[axis] = Math.min(b[axis], vertices[i + axis]);
                b[axis + 3] = Math.max(b[axis + 3], vertices[i + axis]);
            }
        }
        return b;
    }

    private static byte[] draw(double[] vertices, int side, double scale) throws IOException {
        // axes across and up of each side
        int across = side == 0 ? 2 : side == 1 ? 0 : 1;
        int up = side == 0 ? 0 : side == 1 ? 1 : 2;
        double[] b = bounds(vertices);
        int width = (int) Math.min(MAX_IMAGE_SIDE, Math.ceil((b[across + 3] - b[across]) * scale) + 1);
        int height = (int) Math.min(MAX_IMAGE_SIDE, Math.ceil((b[up + 3] - b[up]) * scale) + 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.DARK_GRAY.getRGB();
        for (int i = 0; i < vertices.length; i += 3) {
            int x = (int) Math.min(width - 1, (vertices[i + across] - b[across]) * scale);
            int y = (int) Math.min(height - 1, (b[up + 3] - vertices[i + up]) * scale);
            image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public String getBounds(String key) {
        double[] vertices = models.get(key);
        if (vertices == null) {
            throw new IllegalArgumentException("no model loaded under " + key);
        }
        double[] b = bounds(vertices);
        return b[0] + "," + b[1] + "," + b[2] + "," + b[3] + "," + b[4] + "," + b[5];
    }

    public byte[] getImage(String key) {
        byte[] image = images.get(key);
        if (image == null) {
            throw new IllegalArgumentException("no model loaded under " + key);
        }
        return image;
    }

    /** Forgets the loaded models. */
    public void refresh() {
        models.clear();
        images.clear();
    }

    public void renderScene() {
    }

    public boolean trySaveObjFile(String fileNameObj) {
        return false;
    }

    public boolean isSceneReady() {
        return false;
    }

    public void dispose() {
        refresh();
    }
}
