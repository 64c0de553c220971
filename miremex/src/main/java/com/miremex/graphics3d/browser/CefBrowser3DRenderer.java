/*
 * Adapts IBrowser3DRenderer calls to a MireMexCefRenderClient. The no-argument start finds
 * static/index.html in the com.miremex.graphics3d bundle, or relative to the working directory
 * when no bundle exists, and opens it as a file: URL. start(String) takes any page. Bounds, image
 * and scene calls pass straight to the client, so their exceptions reach the caller, while refresh
 * logs them instead.
 */
package com.miremex.graphics3d.browser;

import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Renders through an MireMexCefRenderClient. One of the start methods must create the client
 * before any other call, and stop releases it.
 */
public class CefBrowser3DRenderer implements IBrowser3DRenderer {
    private MireMexCefRenderClient client;

    @Override
    public void start() {
        String indexPage = "";
        String pluginId = "com.miremex.graphics3d";
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle != null) {
            URL url = bundle.getEntry("static/index.html");

            try {
                // Converts the bundle entry to a file-system URL so its path can be opened; on
                // failure the bundle URL's own path is used.
                url = FileLocator.toFileURL(url);
            } catch (IOException e) {
                Logger.log(e);
            }

            var index = new File(url.getFile());
            indexPage = index.getAbsolutePath();
        } else {
            var index = new File("static/index.html");
            indexPage = index.getAbsolutePath();
        }

        createClient("file:" + indexPage);
    }

    public void start(String indexPage) {
        createClient(indexPage);
    }

    @Override
    public void refresh() {
        try {
            client.refresh();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public String getBounds(String hk) {
        return client.getBounds(hk);
    }

    @Override
    public boolean loadImage(String file, String hk, int dir, double scale, String colorMapping) {
        // Backslashes become slashes and "file:" is prefixed, so C:\m\a.dae becomes
        // file:C:/m/a.dae.
        return client.loadImage("file:" + file.replace("\\", "/"), hk, dir, scale, colorMapping);
    }

    @Override
    public byte[] getImage(String hk) {
        return client.getImage(hk);
    }

    public boolean trySaveObjFile(String filePathString) {
        return client.trySaveObjFile(filePathString);
    }

    public void renderScene() {
        client.renderScene();
    }

    public boolean isSceneReady() {
        return client.isSceneReady();
    }

    public void stop() {
        if (client != null) {
            // The client is cleared, so a second stop does nothing.
            client.stop();
            client = null;
        }
    }

    private void createClient(String start) {
        client = new MireMexCefRenderClient(start);
    }
}
