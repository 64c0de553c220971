/*
 * Renders models in an SWT Browser placed outside the visible area, running the bundled
 * static/index.html page, with a loopback HTTP server that serves each model's directory to that
 * page. start builds the server and browser on the UI thread and waits for the page to load.
 * loadImage then points the server at the model, calls the page's load function and polls the
 * document title until it reads "loaded". getBounds and getImage evaluate page functions for the
 * model's key. Browser calls go through display.syncExec, and browserReady, true only when the
 * page's initialized value is true, gates loadImage.
 */
package com.miremex.graphics3d.browser;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.FileUtils2;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.mi;
import com.miremex.util.ErrorHandlingUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.Base64;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class OldBrowser3DRenderer implements IBrowser3DRenderer {

    /**
     * Local class for setting up file server, that can be used for downloading
     * files, which would be normally blocked in custom browser - e.g. files
     * from external drive.
     */
    public class HttpFileServer {
        /**
         * Answers each request with the bytes of the file at rootDir plus the request path.
         */
        class FileHandler implements HttpHandler {

            @Override
            public void handle(HttpExchange t) throws IOException {
                Headers headers = t.getResponseHeaders();
                // Only the page opened from file: may fetch from localhost: its origin is sent as
                // null, or as file:// by older engines. Caching is disabled so a changed model file
                // is read again.
                String origin = t.getRequestHeaders().getFirst("Origin");
                if ("null".equals(origin) || "file://".equals(origin)) {
                    headers.add("Access-Control-Allow-Origin", origin);
                }
                headers.add("Cache-Control", "no-cache, no-store, must-revalidate");

                // With rootDir /m, a request for /a.dae maps to /m/a.dae.
                String requestFile = t.getRequestURI().getPath();
                String header = rootDir + requestFile;
                File file = new File(header);

                Path rootDirPath = Path.of(rootDir).normalize();

                // Paths that normalize outside rootDir get 403 with an empty body: /m/../x
                // normalizes to /x, which relative to /m is ../x.
                Path relation = rootDirPath.relativize(file.toPath().normalize());
                String relationString = relation.toString().replace('\\', '/');
                if (relationString.contains("../")) {
                    t.sendResponseHeaders(403, -1);
                    OutputStream os = t.getResponseBody();
                    os.write(new byte[0], 0, 0); //empty
                    os.close();
                    return;
                }

                // The whole file is read into one array sized by its length, and that length is
                // sent as the content length. A missing file throws from FileInputStream before
                // any response headers are sent.
                byte[] bytearray = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                bis.read(bytearray, 0, bytearray.length);
                bis.close();
                t.sendResponseHeaders(200, file.length());
                OutputStream os = t.getResponseBody();
                os.write(bytearray, 0, bytearray.length);
                os.close();
            }
        }

        private String rootDir = "";
        private String fileName = "";
        private HttpServer httpServer;
        /**
         * start replaces this with a free port, so URLs built before start use 8019.
         */
        private int port = 8019;

        public void stop() {
            httpServer.stop(0);
        }

        @SneakyThrows
        public void start() {
            // The server binds to the loopback address, which the localhost URLs from getUrl point
            // at.
            port = SharedUtils.findFreePort();
            InetAddress inetAddr = InetAddress.getLoopbackAddress();
            InetSocketAddress addr = new InetSocketAddress(inetAddr, port);
            httpServer = HttpServer.create(addr, 0);
            httpServer.createContext("/", new FileHandler());

            // Does not execute new threads
            // Should be ok, no big tasks on server side
            httpServer.setExecutor(null);
            httpServer.start();
        }

        public void setFile(String fileName) {
            File file = new File(fileName).getAbsoluteFile();
            rootDir = file.getParent();
            this.fileName = file.getName();
        }

        public String getUrl() {
            return getUrl(fileName);
        }

        public String getUrl(String path) {
            return String.format("http://localhost:%s/%s", port, path);
        }

        public void close() {
            if (httpServer != null) {
                httpServer.stop(0);
            }
        }
    }

    private Display display;
    private HttpFileServer server;
    private Browser browser;
    /**
     * Set only from the page check after loading; loadImage returns false while it is false.
     */
    private boolean browserReady;
    /**
     * Set by the progress listener when the page finishes loading; initBrowser spins the event
     * loop until then.
     */
    private boolean pageLoaded;

    public OldBrowser3DRenderer(Display display) {
        this.display = display;
    }

    @Override
    public void refresh() {
        // SWT widgets may only be used on the UI thread, so the call runs there and its errors are
        // logged.
        display.syncExec(() -> {
            try {
                browser.refresh();
            } catch (Exception e) {
                ErrorHandlingUtils.log(e);
            }
        });
    }

    @Override
    public void start() {
        display.syncExec(() -> {
            Shell shell = display.getActiveShell();

            initBrowser(shell);

        });
    }

    public void initServer() {
        server = new HttpFileServer();
        try {
            server.start();
        } catch (Exception e) {
            browserReady = false;
            ErrorHandlingUtils.log(e);
        }
    }

    /**
     * Initializes custom browser element and file-server,
     */
    public void initBrowser(Shell teSWTShell) {
        initServer();

        // The display is taken from the shell that hosts the browser and the event loop below.
        display = teSWTShell.getDisplay();

        try {
            // Edge is used when available, otherwise the platform default. If SWT can't create a
            // browser, the renderer stays not ready and loadImage returns false.
            browser = new Browser(teSWTShell, FileUtils2.isEdgeBrowserAvailable() ? SWT.EDGE : SWT.NONE);
        } catch (SWTError e) {

            browserReady = false;
            ErrorHandlingUtils.log(e);
            return;
        }
        browser.setSize(800, 600);
        // The 800 by 600 browser spans y -700 to -100, above the shell's visible area, so it
        // renders without being seen.
        browser.setLocation(0, -700);

        browser.setJavascriptEnabled(true);

        String indexPage = "";
        String pluginId = "com.miremex.graphics3d";
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle != null) {
            URL url = bundle.getEntry("static/index.html");

            try {
                url = FileLocator.toFileURL(url);
            } catch (IOException e) {
                ErrorHandlingUtils.log(e);
            }

            var index = new File(url.getFile());
            indexPage = index.getAbsolutePath();
        } else {
            var index = new File("static/index.html");
            indexPage = index.getAbsolutePath();
        }
        // The page is opened from the file system; model files reach it through the HTTP server.
        String fullPath = "file://" + indexPage;
        browser.setUrl(fullPath);

        browser.addProgressListener(new ProgressListener() {

            @Override
            public void completed(ProgressEvent event) {
                pageLoaded = true;

            }

            @Override
            public void changed(ProgressEvent event) {

            }
        });

        // A nested event loop dispatches UI events until the completed event fires, so this must
        // run on the UI thread, as start arranges through syncExec.
        while (!pageLoaded) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        showUnsupportedWarning();
    }

    private void showUnsupportedWarning() {
        display.syncExec(() -> {
            try {

                // The user agent is logged, and readiness comes from the page's global initialized
                // value; any evaluation error counts as not ready.
                String ua = (String) browser.evaluate("return navigator.userAgent", true);
                ErrorHandlingUtils.log("SWT User-Agent: " + ua);

                browserReady = (boolean) browser.evaluate("return initialized", true);
            } catch (Exception e) {

                browserReady = false;
                ErrorHandlingUtils.log(e);
            }
        });

        if (!browserReady) {

            String browserName = "";
            String supportedBrowsers = "";
            // The browser name and supported versions are format arguments for the warning text;
            // other systems leave both empty.
            switch (FileUtils2.getOperatingSystem()) {
                case WINDOWS:
                    browserName = "Internet Explorer";
                    supportedBrowsers = browserName + " 11";
                    break;
                case MACOSX:
                    browserName = "Safari";
                    supportedBrowsers = browserName + " 9";
                    break;
                case LINUX:
                    browserName = "libwebkitgtk and Firefox";
                    supportedBrowsers = "libwebkitgtk-1.0-0 and Firefox 24";
                    break;
                default:
                    break;
            }

            String message = String.format(mi.aj, browserName, supportedBrowsers);
            String checkBoxTitle = mi.de;

            String prefIdentifier = "MireMex.DoNotShow3DObjectWarning";
            IPreferenceStore store = null;
            boolean storePreference = false;
            try {
                store = MireMexPreferences.getPreferenceStore();
                storePreference = store.getBoolean(prefIdentifier);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog shows unless the stored preference suppresses it, and ticking its toggle
            // stores true. If the store can't be read, it stays null, so the dialog shows but the
            // choice isn't saved.
            if (storePreference == false) {
                MessageDialogWithToggle dialog = MessageDialogWithToggle.openWarning(browser.getShell(), "MireMex",
                        message, checkBoxTitle, false, null, "");
                boolean toggleState = dialog.getToggleState();
                if (toggleState == true) {
                    if (store != null) {
                        store.setValue(prefIdentifier, true);
                    }
                }
            }
        }

    }

    @Override
    public boolean loadImage(String file, String hk, int dir, double scale, String colorMapping) {
        // might be this happen is this platform doesn't support SWT browser
        if (!browserReady) {
            return false;
        }

        boolean[] loaded = new boolean[1]; // not loaded by default

        // A path that isn't a regular file returns false without touching the browser.
        if (new File(file).isFile()) {
            display.syncExec(() -> {
                try {
                    server.setFile(file);
                    String url = server.getUrl();
                    String s = SharedUtils.svgNumberFormatPrecise(scale);
                    String js = String.format("return load('%s', '%s', %s, %s)", escapeJs(url), hk, dir, s);
                    browser.evaluate(js, true);

                    String ready = "";
                    // Polls the document title up to 5000 times, dispatching one UI event or
                    // sleeping between reads so the page can finish loading; only the exact title
                    // "loaded" counts as success.
                    for (int i = 0; i < 5000; i++) {
                        ready = (String) browser.evaluate("return document.title", true);
                        if ("loaded".equals(ready)) {
                            break;
                        }
                        if (!display.readAndDispatch()) {
                            display.sleep();
                        }
                    }
                    loaded[0] = "loaded".equals(ready);

                    if (!loaded[0]) {
                        return;
                    }

                    // An empty or "{}" mapping skips recoloring; a failed recolor is logged but
                    // leaves the load successful.
                    if (!"".equals(colorMapping) && !"{}".equals(colorMapping)) {
                        String js2 = new StringBuilder().append("applyColorMapping('") //$NON-NLS-1$
                                .append(escapeJs(colorMapping)) //$NON-NLS-1$
                                .append("')").toString(); //$NON-NLS-1$
                        try {
                            browser.execute(js2);
                        } catch (Exception e) {
                            ErrorHandlingUtils.log(e);
                        }
                    }
                } catch (Exception e) {
                    ErrorHandlingUtils.log(e);
                }
            });
            if (!loaded[0]) {
                System.err.printf("BrowserTarget.loadFile(): %s\n", file);
            }
        }

        return loaded[0];
    }

    /**
     * Escapes a string for use inside a single-quoted JavaScript literal.
     */
    private static String escapeJs(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote isn't doubled again: it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns bounds of the given image file as a string of 6 comma-separated
     * numbers: xmin, ymin, zmin, xmax, ymax, zmax. We assume that file already
     * loaded into browser.
     *
     * @param hk - hash key of the loaded 3D-model file
     */
    @Override
    public String getBounds(String hk) {
        String[] bounds = new String[1];
        display.syncExec(() -> {
            try {

                // The one-element array lets the lambda hand back the result, which stays null
                // when evaluation throws.
                String js = String.format("return getBounds('%s')", hk);
                bounds[0] = (String) browser.evaluate(js, true);

            } catch (Exception e) {
                ErrorHandlingUtils.log(e);
            }
        });
        return bounds[0];
    }

    @Override
    public byte[] getImage(String hk) {
        byte[][] result = new byte[1][];

        display.syncExec(() -> {
            try {
                // Only the text after the last comma is Base64-decoded, so a data-URL prefix
                // ending in a comma is dropped, and text without a comma is decoded whole; any
                // error yields null.
                String s = (String) browser.evaluate("return resizeCanvas()", true);

                String[] items = s.split(",");
                s = items[items.length - 1];

                Base64.Decoder d = Base64.getDecoder();
                byte[] bytes = d.decode(s);
                result[0] = bytes;
            } catch (Exception e) {
                ErrorHandlingUtils.log(e);
            }
        });

        return result[0];
    }

    public void close() {
        // The server reference is cleared, so a repeated close skips it; the browser widget is
        // closed as well.
        if (server != null) {
            server.close();
            server = null;
        }
        if (browser != null) {
            browser.close();
        }
    }
}
