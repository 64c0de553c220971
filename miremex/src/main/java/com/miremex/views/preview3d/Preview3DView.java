/*
 * Eclipse view that shows the 3D preview of a Preview3DManager in one of three forms chosen by
 * preference: embedded Chromium in an AWT frame bridged into SWT, an SWT Browser widget, or a link
 * that opens the page in the desktop browser. The manager and the open view are static, so editors
 * can call onAOCEditorOpened and onAOCEditorClosed whether or not the view exists, and
 * createPartControl replays the stored manager. The CEF app builder and client are static and
 * built lazily; the builder persists, while disposeBrowsers disposes and clears the client so the
 * next Chromium browser builds a new one.
 */
package com.miremex.views.preview3d;

import com.miremex.graphics3d.browser.MireMexCefRenderProcessBuilder;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.awt.Frame;
import java.io.File;

import lombok.SneakyThrows;

import me.friwi.jcefmaven.CefAppBuilder;
import me.friwi.jcefmaven.MavenCefAppHandlerAdapter;
import me.friwi.jcefmaven.impl.progress.ConsoleProgressHandler;

import org.cef.CefBrowserSettings;
import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefBrowserFactory;
import org.cef.browser.CefRequestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class Preview3DView extends ViewPart
{
    public static final String ID = "com.miremex.views.preview3d.Preview3DView";

    private CefBrowser m_CefBrowser;
    private Browser m_SwtBrowser;
    private Composite container;
    private Composite cefContainer;
    private Frame awtFrame;
    
    /**
     * Set in createPartControl and cleared in dispose; while null, the static callbacks only
     * record the manager.
     */
    private static Preview3DView instance;
    private static Preview3DManager manager;

    /**
     * Resolved again from the preference on each onAOCEditorOpened.
     */
    private static PreviewBrowserEnum browserType;
    private static CefClient s_CefClient;
    private static CefAppBuilder s_CefAppBuilder;

    private static String buildPreviewUrl(int port)
    {
    	return String.format("http://127.0.0.1:%s/preview.html", port);
    }

    public static OMActiveObjectClass getSelectedAoc()
    {
    	if (manager == null)
    		return null;
        return manager.getRootAoc();
    }
    
    @SneakyThrows
    private static CefBrowser createCefBrowser(String url, String installDir) 
	{
        // The builder is made once with windowed rendering and --force-app-mode; the client is
        // rebuilt whenever disposeBrowsers has cleared it.
        if (s_CefClient == null)
        {
    		if (s_CefAppBuilder == null)
    		{
    			s_CefAppBuilder = new CefAppBuilder();
    			s_CefAppBuilder.addJcefArgs("--force-app-mode");
    			s_CefAppBuilder.setInstallDir(new File(installDir));
    			s_CefAppBuilder.setProgressHandler(new ConsoleProgressHandler());
    			s_CefAppBuilder.getCefSettings().windowless_rendering_enabled = false;
	    		s_CefAppBuilder.setAppHandler(new MavenCefAppHandlerAdapter() {});
    		} 
    		s_CefClient = s_CefAppBuilder.build().createClient();
        }
    	// Each call makes a new browser on the shared client, using the global request context.
    	return CefBrowserFactory.create(s_CefClient, url, false, false, CefRequestContext.getGlobalContext(), new CefBrowserSettings());
	}

    private void disposeBrowsers()
    {
        if (m_CefBrowser != null)
        {
        	// Order: notify the client, close the browser, dispose the client, detach the AWT
        	// component, then null both fields so createCefBrowser builds a new client next time.
        	s_CefClient.onBeforeClose(m_CefBrowser);
        	m_CefBrowser.close(true);
        	s_CefClient.dispose();
            
            awtFrame.remove(instance.m_CefBrowser.getUIComponent());
            
            m_CefBrowser = null;
            s_CefClient = null;
        }
        if (m_SwtBrowser != null)
        {
            m_SwtBrowser.dispose();
            m_SwtBrowser = null;
        }
    }

    /**
     * Disposes only the children; the container itself stays for reuse.
     */
    private void disposeChildren(Composite container)
    {
        for (Control control : container.getChildren())
        {
            control.dispose();
        }
    }

    private static int browserStyleFlags()
    {
    	int result = 16777220;
    	// The Edge style bit is added only when FileUtils2 reports Edge available; otherwise the
    	// base flags go to Browser unchanged.
    	if (FileUtils2.isEdgeBrowserAvailable())
    	{
    		result |= SWT.EDGE;
    	}
    	return result;
    }
    
    private void showPreview(int port)
    {
        // A browser is created only when the selected kind has none; otherwise the existing one
        // loads the new port's URL. E.g. Chromium selected while only an SWT browser exists:
        // disposeBrowsers disposes the SWT one and a CEF browser is built.
        if(
            (browserType == PreviewBrowserEnum.chromium && m_CefBrowser == null) ||
        	(browserType == PreviewBrowserEnum.system && m_SwtBrowser == null))
        {
            disposeBrowsers();

            if (browserType == PreviewBrowserEnum.chromium)
            {
            	// The Chromium host composite is reused unless disposed; a new one needs a new AWT
            	// frame, so the stale frame is dropped.
            	if (cefContainer == null || cefContainer.isDisposed())
            	{
            		cefContainer = new Composite(container, 16777220);
            		awtFrame = null;
            	}

            	m_CefBrowser = createCefBrowser(buildPreviewUrl(port), MireMexCefRenderProcessBuilder.getCefInstallFolder());
            	if (awtFrame == null)
            		awtFrame = SWT_AWT.new_Frame(cefContainer);
            	awtFrame.add(m_CefBrowser.getUIComponent());
            } 
            else
            {
            	// Removes every child of the view, the Chromium host composite included, before
            	// the SWT browser is added.
            	this.disposeChildren(this.container);
            	
            	m_SwtBrowser = new Browser(this.container, browserStyleFlags());
            	m_SwtBrowser.setJavascriptEnabled(true);

            	m_SwtBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            	// The first URL is set a second later through the display timer instead of
            	// immediately.
            	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().timerExec(1000, () -> {
            		m_SwtBrowser.setUrl(buildPreviewUrl(port));
            	});
            }
        }
        else
        {
            if (browserType == PreviewBrowserEnum.chromium)
			{
				m_CefBrowser.loadURL(buildPreviewUrl(port));
			} 
            else
			{
            	m_SwtBrowser.setUrl(buildPreviewUrl(port));
			}
        }
        // Both branches relayout the view, then lay out the active browser's own component.
        this.relayoutPreview();

        if (browserType == PreviewBrowserEnum.chromium)
		{
        	m_CefBrowser.getUIComponent().doLayout();
        	cefContainer.layout(true);
		} 
        else
		{
        	m_SwtBrowser.layout();
		}
    }

    private void showExternalLink()
    {
        // Both browser kinds and all children go, so the link is the only content left.
        disposeBrowsers();
        disposeChildren(this.container);

        Link link = new Link(this.container, SWT.NONE);
        // The text differs between external mode and the other modes that reach this method.
        link.setText(browserType == PreviewBrowserEnum.external ? DialogMessages.previewExternalLink : DialogMessages.previewBrowserLink);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    // The manager may have been cleared by onAOCEditorClosed, in which case the
                    // click does nothing.
                    if (manager != null)
                    {
                        // Close and start come before getPort, so the launched URL uses the port
                        // of the restarted server.
                        manager.close(true);
                        manager.start();
                        Program.launch(buildPreviewUrl(manager.getPort()));
                    }
                } catch (Exception exception)
                {
                    ErrorHandlingUtils.log(DialogMessages.previewError, exception);
                }
            }
        });

        this.relayoutPreview();
    }

    private void relayoutPreview()
    {
        this.container.requestLayout();
        // After one second the container grows and shrinks by one pixel, firing two resize events
        // with no net change in size.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().timerExec(1000, () -> {
            // Force relayout
            this.container.setSize(this.container.getSize().x + 1, this.container.getSize().y + 1);
            this.container.setSize(this.container.getSize().x - 1, this.container.getSize().y - 1);
        });
    }

    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    @Override
    public void createPartControl(Composite parent)
    {
        // Set before the replay, because onAOCEditorOpened returns early while instance is null;
        // passing the stored manager makes it close that manager and start it again for this view.
        instance = this;
        try
        {
            this.container = parent;
            this.onAOCEditorOpened(manager);
        } catch (Exception ex)
        {
            Logger.log(ex);
        }
    }

    @Override
    public void setFocus()
    {

    }

    @Override
    public void dispose()
    {
        // Cleared first so the static callbacks stop targeting this view while it is torn down.
        instance = null;
        super.dispose();
        try
        {
            // Only the browser is closed; the static CEF client is left for reuse.
            if (m_CefBrowser != null)
            {
               
            	m_CefBrowser.close(true);
                m_CefBrowser = null;
                
                awtFrame = null;
                cefContainer.dispose();
                cefContainer = null;
            }
            if (m_SwtBrowser != null)
            {
                m_SwtBrowser.dispose();
                m_SwtBrowser = null;
            }

        } catch (Exception ex)
        {
            Logger.log(ex);
        }
    }

    public static void onAOCEditorClosed(OMActiveObjectClass closedAoc, boolean mainAocEditorClosed)
    {
    	if(manager == null)
    		return;
        // An identity check against the manager's root class.
        boolean internalAocChangedEditor = closedAoc == manager.getRootAoc();
        // Within this branch the close argument is always true; the manager is forgotten only when
        // its own root class was closed.
        if (closedAoc == null || internalAocChangedEditor)
        {
            manager.close(internalAocChangedEditor || (closedAoc == null));
            if (internalAocChangedEditor)
                manager = null;
        }

        // Closing the main editor removes the browsers but leaves the view open.
        if (mainAocEditorClosed && instance != null)
        {
            instance.disposeBrowsers();
        }
    }

    public static void onAOCEditorOpened(Preview3DManager editor)
    {
        try
        {
            // Any previous manager is closed first, including when the same manager is passed
            // again.
            if (manager != null)
                manager.close(true);
            manager = editor;

            if (instance == null)
            {
                return;
            }

            // The stored integer goes through PreviewBrowserEnum, so auto arrives here already
            // resolved to a concrete choice.
            browserType = PreviewBrowserEnum.getCurrentValue(MireMexPreferences.getPreferenceStore().getInt("MireMex.RenderPreview3DByChromium"));

            if (browserType != PreviewBrowserEnum.external)
            {
                // With no manager nothing is shown, and the view keeps its current content.
                if (manager != null)
                {
                    manager.start();
                    instance.showPreview(manager.getPort());
                }
            }
            else if (instance != null)
            {
                instance.showExternalLink();
            }
        } catch (Exception e)
        {
            // Failures are logged with the preview error message and not rethrown to the editor.
            ErrorHandlingUtils.log(DialogMessages.previewError, e);
        }

    }
}
