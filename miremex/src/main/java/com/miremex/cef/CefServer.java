/*
 * Starts a renderer and answers requests from local clients over a socket. The constructor creates
 * the renderer and binds the socket, and getPort and getServerId give a client what it needs to
 * connect. dispatchLoop then blocks on its thread and handles each connection in full before
 * accepting the next. stop ends the loop by closing the socket, then disposes the renderer.
 */
package com.miremex.cef;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

/**
 * The render server of the render process: listens on a free loopback port and answers the
 * requests of {@link SocketCefRenderClient} with a {@link CefBrowserRenderer} started on the given
 * page. Only requests that carry this server's id are served, one at a time.
 */
public class CefServer {
    private final ServerSocket serverSocket;
    /**
     * A new random id for each server; a request must carry exactly its string form, and any other
     * id, null included, is refused without reading the command's arguments.
     */
    private final UUID serverId = UUID.randomUUID();
    private final CefBrowserRenderer renderer;
    /**
     * Volatile because stop runs on another thread while dispatchLoop is blocked in accept.
     */
    private volatile boolean stopped;

    public CefServer(String installDir, String startUrl) throws IOException {
        renderer = new CefBrowserRenderer(installDir, startUrl);
        // Port 0 lets the system pick a free port, which getPort reports; 50 is the backlog of
        // pending connections, and binding to loopback keeps the port closed to other machines.
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public UUID getServerId() {
        return serverId;
    }

    /**
     * Serves requests until {@link #stop()} is called.
     */
    public void dispatchLoop() {
        while (!stopped) {
            // Try-with-resources closes the connection after one request, which matches the
            // one-request-per-connection format.
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                // Closing the server socket in stop makes accept throw, so that expected exception
                // is not printed and the loop ends on the stopped check.
                if (!stopped) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        String id = CefProtocol.readString(in);
        String command = CefProtocol.readString(in);
        if (!serverId.toString().equals(id)) {
            out.writeBoolean(false);
            CefProtocol.writeString(out, "wrong server id");
        } else {
            try {
                dispatch(command, in, out);
            } catch (RuntimeException e) {
                out.writeBoolean(false);
                CefProtocol.writeString(out, String.valueOf(e));
            }
        }
        // The output is buffered, so nothing reaches the client until this flush.
        out.flush();
    }

    /**
     * Reads the arguments before anything is written, so a failing renderer call leaves the
     * answer empty for the error message.
     */
    private void dispatch(String command, DataInputStream in, DataOutputStream out) throws IOException {
        if (CefProtocol.GET_BOUNDS.equals(command)) {
            String bounds = renderer.getBounds(CefProtocol.readString(in));
            out.writeBoolean(true);
            CefProtocol.writeString(out, bounds);
        } else if (CefProtocol.GET_IMAGE.equals(command)) {
            byte[] image = renderer.getImage(CefProtocol.readString(in));
            out.writeBoolean(true);
            CefProtocol.writeBytes(out, image);
        } else if (CefProtocol.LOAD_IMAGE.equals(command)) {
            String path = CefProtocol.readString(in);
            String key = CefProtocol.readString(in);
            int layer = in.readInt();
            double scale = in.readDouble();
            String invariantId = CefProtocol.readString(in);
            boolean loaded = renderer.loadImage(path, key, layer, scale, invariantId);
            // Commands that return a boolean write two flags: true for success, then the
            // renderer's result.
            out.writeBoolean(true);
            out.writeBoolean(loaded);
        } else if (CefProtocol.REFRESH.equals(command)) {
            renderer.refresh();
            out.writeBoolean(true);
        } else if (CefProtocol.RENDER_SCENE.equals(command)) {
            renderer.renderScene();
            out.writeBoolean(true);
        } else if (CefProtocol.SAVE_OBJ_FILE.equals(command)) {
            boolean saved = renderer.trySaveObjFile(CefProtocol.readString(in));
            out.writeBoolean(true);
            out.writeBoolean(saved);
        } else if (CefProtocol.IS_SCENE_READY.equals(command)) {
            boolean ready = renderer.isSceneReady();
            out.writeBoolean(true);
            out.writeBoolean(ready);
        } else {
            throw new IllegalArgumentException("unknown command " + command);
        }
    }

    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached even when closing the socket fails, because that exception is caught and
        // printed.
        renderer.dispose();
    }
}
