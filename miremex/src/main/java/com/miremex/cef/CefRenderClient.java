package com.miremex.cef;

/**
 * Requests to the 3D render server. A model file is loaded under a key chosen by the caller and
 * then addressed by that key; the scene calls work on the page the server was started with.
 */
public interface CefRenderClient {
    /**
     * @return six comma separated numbers: xmin, ymin, zmin, xmax, ymax, zmax
     */
    String getBounds(String propertiesId);

    /**
     * @return the PNG image of the model last loaded under the key
     */
    byte[] getImage(String propertiesId);

    boolean loadImage(String imageDataPath, String loadOperationKey, int forLayer, double scale, String invariantId);

    void refresh();

    void renderScene();

    boolean trySaveObjFile(String fileNameObj);

    boolean isSceneReady();
}
