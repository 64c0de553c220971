/*
 * Serves every call from one active renderer, starting with the CEF-based one, and falls back to
 * OldBrowser3DRenderer when loading fails. A failed CEF load creates and starts the old renderer
 * and retries there. On success the old renderer stays active from then on, so later bounds and
 * image requests go to the renderer that holds the model.
 */
package com.miremex.graphics3d.browser;

import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.swt.widgets.Display;

public class FailoverBrowserRenderer implements IBrowser3DRenderer {
    
    private final CefBrowser3DRenderer cefRenderer = new CefBrowser3DRenderer();

    private final Display display;

    private OldBrowser3DRenderer oldRenderer;
    
    private IBrowser3DRenderer active = cefRenderer;

    public FailoverBrowserRenderer(Display display) {
        this.display = display;
    }
    
    @Override
    public void refresh() {
        active.refresh();
    }

    @Override
    public void start() {
        active.start();
    }

    @Override
    public boolean loadImage(String file, String hk, int dir, double scale, String colorMapping) {
        boolean result = tryLoadImage(active, file, hk, dir, scale, colorMapping);
        
        // Only a CEF failure triggers failover; once the old renderer is active, its failures are
        // returned as they are.
        if (!result && active == cefRenderer) {
            ErrorHandlingUtils.log("Trying to failover to old renderer");
            
            if (oldRenderer == null) {
                oldRenderer = new OldBrowser3DRenderer(display);
                oldRenderer.start();
            }
            
            result = tryLoadImage(oldRenderer, file, hk, dir, scale, colorMapping);
            if (result) {
                ErrorHandlingUtils.log("Switching to old renderer");
                active = oldRenderer;
            }
            else {
                // A failed retry discards the old renderer, so the next CEF failure builds a fresh
                // one.
                oldRenderer.close();
                oldRenderer = null;
            }
        }
        
        return result;
    }
    
    private boolean tryLoadImage(IBrowser3DRenderer renderer, String file, String hk, int dir, double scale, String colorMapping) {
        boolean result;
        
        // Exceptions count as a failed load, so the failover path above still runs.
        try {
            result = renderer.loadImage(file, hk, dir, scale, colorMapping);
        } 
        catch (Exception e) {
            ErrorHandlingUtils.log(e);
            result = false;
        }
        
        return result;
    }

    @Override
    public String getBounds(String hk) {
        return active.getBounds(hk);
    }

    @Override
    public byte[] getImage(String hk) {
        return active.getImage(hk);
    }

}
