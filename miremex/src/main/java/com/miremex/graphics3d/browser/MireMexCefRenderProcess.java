/*
 * Child side of the start-up handshake. It builds a CefServer from the init URL and install
 * directory properties, prints the port and server id lines the parent's stdout reader waits for,
 * and runs the server's dispatch loop on its own thread. stop forwards to the server.
 */
package com.miremex.graphics3d.browser;

import com.miremex.cef.CefServer;
import com.miremex.util.MireMexServerSubprocess;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Properties;

/**
 * Entry point of the child JVM launched by MireMexCefRenderProcessBuilder; args[0] carries the
 * packed init properties.
 */
public class MireMexCefRenderProcess {
    public static void main(String[] args) {
        new MireMexServerSubprocess(new MireMexServerSubprocess.MireMexServerSubprocessHandler() {
            private CefServer server;

            @Override
            public void start(Properties initProperties) {
                try {
                    String mireMex3dStartUrl = (String)initProperties.get(MireMexCefRenderProcessConstants.MIREMEX_3D_SERVER_INIT_URL);
                    String mireMex3dInstallPath = (String)initProperties.get(MireMexCefRenderProcessConstants.MIREMEX_3D_SERVER_INSTALL_DIR);

                    server = new CefServer(mireMex3dInstallPath, mireMex3dStartUrl);
                    // The port line must come first, because the parent stops parsing ports once
                    // it sees the server id line.
                    System.out.println(MireMexCefRenderProcessConstants.PORT_OUTPUT_LINE + Integer.toString(server.getPort()));
                    System.out.println(MireMexCefRenderProcessConstants.SERVER_ID_LINE + server.getServerId().toString());
                    // Flushed so the parent sees both lines right away.
                    System.out.flush();

                    Thread serverDispatchThread = new Thread(new Runnable() {
                        public void run() {
                            server.dispatchLoop();
                        }
                    });

                    serverDispatchThread.start();
                } catch (Exception e) {
                    // A failure before the prints is only logged, so no id line appears and the
                    // parent gives up after its start timeout.
                    ErrorHandlingUtils.log(e);
                }
            }

            @Override
            public void stop() {
                server.stop();
            }
        }).run(args[0]);
    }
}
