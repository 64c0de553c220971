/*
 * Sends requests to a render server on this machine. Each interface method packs its arguments and
 * its result reader as lambdas and hands them to call. call opens a fresh loopback connection to
 * the port, sends the server id, the command name and the arguments, then reads the success flag
 * and the result. An I/O failure or a false flag becomes an unchecked CefRenderException.
 */
package com.miremex.cef;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Sends each call to a {@link CefServer} on this machine, one connection per call. A server that
 * can't be reached, or that reports a failure, gives a {@link CefRenderException}.
 */
public class SocketCefRenderClient implements CefRenderClient {
    /**
     * One minute; a read that waits longer for the server's answer fails and is reported as a
     * CefRenderException.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private final int port;
    private final String serverId;

    public SocketCefRenderClient(int port, String serverId) {
        this.port = port;
        this.serverId = serverId;
    }

    @FunctionalInterface
    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    @FunctionalInterface
    private interface Reader<T> {
        T read(DataInputStream in) throws IOException;
    }

    private <T> T call(String command, Writer arguments, Reader<T> result) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // Applies to reads on this socket, not to connecting.
            socket.setSoTimeout(TIMEOUT_MILLIS);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            CefProtocol.writeString(out, serverId);
            CefProtocol.writeString(out, command);
            arguments.write(out);
            // Without this flush the buffered request would stay unsent, and both sides would
            // wait.
            out.flush();

            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // A false flag is followed by the server's error message, which becomes the exception
            // text.
            if (!in.readBoolean()) {
                throw new CefRenderException(command + " failed: " + CefProtocol.readString(in));
            }
            return result.read(in);
        } catch (IOException e) {
            throw new CefRenderException(command + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public String getBounds(String propertiesId) {
        return call(CefProtocol.GET_BOUNDS, out -> CefProtocol.writeString(out, propertiesId), CefProtocol::readString);
    }

    @Override
    public byte[] getImage(String propertiesId) {
        return call(CefProtocol.GET_IMAGE, out -> CefProtocol.writeString(out, propertiesId), CefProtocol::readBytes);
    }

    @Override
    public boolean loadImage(String imageDataPath, String loadOperationKey, int forLayer, double scale, String invariantId) {
        return call(CefProtocol.LOAD_IMAGE, out -> {
            CefProtocol.writeString(out, imageDataPath);
            CefProtocol.writeString(out, loadOperationKey);
            out.writeInt(forLayer);
            out.writeDouble(scale);
            CefProtocol.writeString(out, invariantId);
        }, DataInputStream::readBoolean);
    }

    @Override
    public void refresh() {
        // Nothing follows the success flag for this command, so the reader returns null.
        call(CefProtocol.REFRESH, out -> {}, in -> null);
    }

    @Override
    public void renderScene() {
        call(CefProtocol.RENDER_SCENE, out -> {}, in -> null);
    }

    @Override
    public boolean trySaveObjFile(String fileNameObj) {
        return call(CefProtocol.SAVE_OBJ_FILE, out -> CefProtocol.writeString(out, fileNameObj), DataInputStream::readBoolean);
    }

    @Override
    public boolean isSceneReady() {
        return call(CefProtocol.IS_SCENE_READY, out -> {}, DataInputStream::readBoolean);
    }
}
