package com.miremex.graphics3d.browser;

/**
 * Renders 3D models in a browser. After loadImage succeeds, a model is addressed by its hash key.
 */
public interface IBrowser3DRenderer {
    void refresh();

    void start();

    boolean loadImage(String file, String hk, int dir, double scale, String colorMapping);

    /**
     * @param hk hash key
     * @return string of 6 comma separated numbers in format xmin, ymin, zmin, xmax, ymax, zmax
     */
    String getBounds(String hk);

    byte[] getImage(String hk);
}
