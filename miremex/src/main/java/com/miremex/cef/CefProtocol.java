package com.miremex.cef;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Wire format shared by {@link SocketCefRenderClient} and {@link CefServer}: one request per
 * connection, the server id first, then the command and its arguments; the answer starts with a
 * success flag, followed by the result or by the error message. Strings and byte arrays are
 * length-prefixed, with length -1 for null.
 */
final class CefProtocol {
    static final String GET_BOUNDS = "getBounds";
    static final String GET_IMAGE = "getImage";
    static final String LOAD_IMAGE = "loadImage";
    static final String REFRESH = "refresh";
    static final String RENDER_SCENE = "renderScene";
    static final String SAVE_OBJ_FILE = "trySaveObjFile";
    static final String IS_SCENE_READY = "isSceneReady";

    private CefProtocol() {
    }

    static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        if (bytes == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        writeBytes(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] bytes = readBytes(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
