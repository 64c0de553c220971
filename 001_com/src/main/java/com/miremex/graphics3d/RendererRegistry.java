package com.miremex.graphics3d;

import com.miremex.graphics3d.browser.BrowserRenderer;
import com.miremex.graphics3d.browser.BrowserTarget;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Caches one Renderer per file path, all sharing one BrowserTarget. Creation is unsynchronized and
 * needs an active workbench window for its shell.
 */
public class RendererRegistry {
    private static RendererRegistry instance;

    private HashMap<String, Renderer> renderers = new HashMap<String, Renderer>();

    private BrowserTarget browserTarget;

    public static final RendererRegistry getInstance() {
        if (instance == null) {
            instance = new RendererRegistry();
        }
        return instance;
    }

    private RendererRegistry() {
    	Shell sh = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    	browserTarget = new BrowserTarget(sh.getDisplay());
        browserTarget.initBrowser();
    }

    public static boolean hasRenderer(String file) {
        Renderer rd = getInstance().renderers.get(file);
        if (rd != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates, loads and caches a BrowserRenderer on first request; later calls return it until it
     * is dropped.
     */
    public static Renderer getRendererForFile(String file) {
        Renderer rd = getInstance().renderers.get(file);
        if (rd == null) {
            BrowserRenderer browserRd = new BrowserRenderer(getInstance().browserTarget);
            browserRd.loadFile(file);
            rd = browserRd;
            getInstance().renderers.put(file, rd);
        }
        return rd;
    }

    /**
     * The shared target is refreshed only when a renderer was actually removed.
     */
    public static void dropRendererForFile(String file) {
        Renderer rd = getInstance().renderers.remove(file);
        if (rd != null) {
            getInstance().browserTarget.refresh();
        }
    }

    public static void dropAll() {
    	getInstance().renderers.clear();
    	getInstance().browserTarget.refresh();
    }

}
