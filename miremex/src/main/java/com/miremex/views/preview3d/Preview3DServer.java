/*
 * Serves a browser-based 3D preview over HTTP on the loopback address, on a port the OS chooses.
 * One root context routes every request: a path starting with a registered /uuid/ prefix goes to a
 * static handler that queries or drives the ServerImpl and replies with JSON or plain text. Any
 * other path is served from the standalone folder of a web jar, read through a class loader
 * created and closed per request. The handlers share the static mapper, and all requests feed the
 * last-request time that the idle watchdog reads.
 */
package com.miremex.views.preview3d;

import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.libpack.BasicLibPack;
import com.miremex.preview3d.server.ServerImpl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class Preview3DServer implements AutoCloseable {

    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Keys are path prefixes checked with startsWith, and the first match wins; no key is a prefix
     * of another, so HashMap iteration order never changes which handler runs.
     */
    private static Map<String, ActionHandler> handlers = new HashMap<>();
    /**
     * Static, so it is shared by every server instance; the constructor resets it so each new
     * server can start its own watchdog.
     */
    private static boolean watchdogStarted = false;
    /**
     * Written before routing on each request, so handler calls also keep the server alive.
     */
    private static long lastRequestTime;
    private static final int IDLE_TIMEOUT_MILLIS = 30 * 1000;

    private HttpServer server;

    static {
        handlers.put("/uuid/configuration", Preview3DServer::handleConfiguration);
        handlers.put("/uuid/frames", Preview3DServer::handleFrames);
        handlers.put("/uuid/max-fps", Preview3DServer::handleMaxFps);
        handlers.put("/uuid/command", Preview3DServer::handleCommand);
        handlers.put("/uuid/action", Preview3DServer::handleAction);
        handlers.put("/uuid/resources", Preview3DServer::handleResources);
        // Both resource prefixes use the same model-folder lookup.
        handlers.put("/uuid/internal-resources", Preview3DServer::handleResources);
    }

    @SneakyThrows
    public Preview3DServer(ServerImpl impl, OMActiveObjectClass omaoc) {
        // Port 0 lets the OS pick a free port, which getPort reports; backlog 0 selects the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        watchdogStarted = false;

        // Looked up once on the constructing thread and captured, because the watchdog later uses
        // it from its own thread.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            lastRequestTime = System.currentTimeMillis();
            // getPath excludes the query, so /uuid/frames?fullFrame=true matches the /uuid/frames
            // key.
            for (String handlerKey : handlers.keySet()) {
                if (path.startsWith(handlerKey)) {
                    handlers.get(handlerKey).executeAction(impl, ex, omaoc);
                    return;
                }
            }

            // The root maps to index.html; any other path, e.g. /app.js, is read as
            // standalone/app.js.
            if (path.equals("/")) {
                path = "/index.html";
            }
            byte[] resourceBytes = loadInternalResource("standalone" + path);
            sendBytes(ex, resourceBytes);

            // The watchdog starts only in external-preview mode, and only after the first static
            // resource has been served.
            if (FileUtils2.isExternalPreviewOnly() && !watchdogStarted) {
                watchdogStarted = true;
                // Shut the server down and hide the view once no requests arrive for the idle timeout
                new Thread(() -> {
                    while (true) {
                        // Sleeping a full timeout between checks means shutdown comes 30 to 60
                        // seconds after the last request: last request at 10 s, check at 35 s is
                        // early, sleep until 65 s, then close.
                        if (System.currentTimeMillis() >= lastRequestTime + IDLE_TIMEOUT_MILLIS) {
                            close();
                            // hideView must run on the SWT UI thread, hence asyncExec.
                            Display.getDefault().asyncExec(() -> {
                                activePage.hideView(activePage.findView(Preview3DView.ID));
                            });
                            break;
                        }
                        try {
                            Thread.sleep(IDLE_TIMEOUT_MILLIS);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }).start();
            }
        });
        // A null executor selects the default, which handles exchanges one at a time on the
        // server's own thread.
        server.setExecutor(null);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        // A delay of 0 stops immediately, without waiting for open exchanges.
        server.stop(0);
    }


    /**
     * Splits on & and then =; a key without = maps to "", and values stay URL-encoded, e.g.
     * id=5&value=a%20b gives {id=5, value=a%20b}. A missing key later reads as null.
     */
    private static Map<String, String> parseQuery(HttpExchange t) {
        String[] parts = t.getRequestURI().getRawQuery().split("&");
        Map<String, String> map = new HashMap<>();
        for (String part : parts) {
            String[] kv = part.split("=");
            map.put(kv[0], kv.length == 1 ? "" : kv[1]);
        }
        return map;
    }


    @SneakyThrows
    private static void handleConfiguration(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc) {
        String confJson = mapper.writeValueAsString(impl.getConfiguration());
        sendText(ex, confJson);
    }

    @SneakyThrows
    private static void handleFrames(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc) {
        Map<String, String> query = parseQuery(ex);
        // parseBoolean gives false for a missing flag or any text other than true (any case), so
        // the default is an incremental update.
        boolean isFull = Boolean.parseBoolean(query.get("fullFrame"));
        String framesJson = mapper.writeValueAsString(impl.getUpdate(isFull));
        sendText(ex, framesJson);
    }

    private static void handleMaxFps(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc) {
        sendText(ex, Integer.toString(impl.getMaxFps()));
    }

    private static void handleCommand(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc) {
        Map<String, String> query = parseQuery(ex);
        String cmd = query.get("cmd");
        String params = query.get("parameters");

        // cmd and parameters reach the ServerImpl still URL-encoded; the empty reply only
        // acknowledges the call.
        impl.executeCommand(cmd, params);

        sendText(ex, "");
    }

    private static void handleAction(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc) {
        Map<String, String> query = parseQuery(ex);
        // id must be decimal text; value is URL-decoded here before it is passed on.
        Long id = Long.parseLong(query.get("id"));
        String params = query.get("value");
        impl.executeUserAction(id, URLDecoder.decode(params));
        sendText(ex, "");
    }

    private static void handleResources(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc) {
        Map<String, String> query = parseQuery(ex);
        // The decoded path is resolved relative to the model folder, with the model passed along
        // so package-qualified paths can reach dependency folders.
        String path = URLDecoder.decode(query.get("path"));
        OMModel model = omaoc.getModel();
        Path rootFolderPath = Path.of(model.getModelFolder());

        byte[] bytes = loadModelResource(rootFolderPath, model, path);
        sendBytes(ex, bytes);
    }

    /**
     * Uses the platform default charset.
     */
    private static void sendText(HttpExchange ex, String text) {
        sendBytes(ex, text.getBytes());
    }

    @SneakyThrows
    private static void sendBytes(HttpExchange ex, byte[] buf) {
        // For the empty acknowledgements the length is 0, which makes the JDK server send a
        // chunked body; closing the stream ends it.
        ex.sendResponseHeaders(200, buf.length);
        OutputStream os = ex.getResponseBody();
        os.write(buf, 0, buf.length);
        os.close();
    }

    @SneakyThrows
    private static ClassLoader createResourceClassLoader() {
        // The predicate accepts everything, and only the first jar path is used.
        BasicLibPack pack = new BasicLibPack(
                "com.miremex.engine.sa",
                "lib/sa/com.miremex.engine.sa.web.jar", (m, rt) -> true);
        IPath jarPath = pack.getJarPaths().get(0);
        Path path = Path.of(jarPath.toString());
        // Parent is the experiment host's loader, so classes it already knows resolve there first.
        return new URLClassLoader(new URL[] { path.toUri().toURL() },
                ExperimentHost.class.getClassLoader());
    }

    @SneakyThrows
    private static byte[] loadInternalResource(String path) {
        // A fresh loader per call, closed when the read ends, so no jar handle outlives a request.
        try (URLClassLoader loader = (URLClassLoader) createResourceClassLoader()) {
            return SharedUtils.getRunningModelInternalResource(path, loader);
        }
    }

    /**
     * Depth-first over resolved model dependencies: returns the folder of the first model whose
     * Java package matches, or null if none does.
     */
    private static String findModelFolder(OMModel model, String javaPackage) {
        if (model.getJavaPackageName().equals(javaPackage)) {
            return model.getModelFolder();
        }
        List<OMModel> models = model.getDependencies().stream()
                .filter(ref -> ref.isResolved() && ref.getElement() instanceof OMModel)
                .map(ref -> (OMModel) ref.getElement())
                .collect(Collectors.toList());
        for (OMModel m : models) {
            String folder = findModelFolder(m, javaPackage);
            if (folder != null) {
                return folder;
            }
        }
        return null;
    }

    @SneakyThrows
    private static byte[] loadModelResource(Path rootFolder, OMModel model, String path) {
        // Strips a leading "./", so ./textures/a.png is looked up as textures/a.png.
        if (path.startsWith("./")) {
            path = path.substring(2);
        }
        try (URLClassLoader loader = (URLClassLoader) createResourceClassLoader()) {
            // The lambda lets SharedUtils map a Java package to the folder of whichever model
            // declares it.
            return SharedUtils.getRunningModelResource(path, rootFolder, loader,
                    javaPackage -> findModelFolder(model, javaPackage));
        }
    }

    @FunctionalInterface
    static interface ActionHandler {
        void executeAction(ServerImpl impl, HttpExchange ex, OMActiveObjectClass omaoc);
    }
}
