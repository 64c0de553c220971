/*
 * Starts a CefServer for each test, runs its dispatch loop on a thread of its own, and drives it
 * through SocketCefRenderClient on the server's port. A client presents the server's id string
 * with each request. One test loads a small OBJ mesh and checks its measured bounds and the size
 * of its drawn image. The other checks that a bad id or an unknown key comes back to the client as
 * a CefRenderException.
 */
package com.miremex.cef;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CefServerTest {
    private CefServer server;

    @BeforeEach
    void start() throws Exception {
        server = new CefServer("", "file:index.html");
        // dispatchLoop blocks while it serves requests, so it gets its own thread and the test
        // thread stays free to act as the client.
        new Thread(server::dispatchLoop).start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void modelLoadedThroughTheSocketIsMeasuredAndDrawn(@TempDir Path dir) throws Exception {
        Path obj = dir.resolve("box.obj");
        // The mesh has four vertices, but its one face uses only the first three; the fourth
        // vertex, at z = 3, is there to show that the bounds cover every vertex.
        Files.writeString(obj, "v 0 0 0\nv 2 0 0\nv 2 1 0\nv 0 1 3\nf 1 2 3\n");
        CefRenderClient client = new SocketCefRenderClient(server.getPort(), server.getServerId().toString());

        assertTrue(client.loadImage("file:" + obj, "k", 1, 10, ""));
        String[] bounds = client.getBounds("k").split(",");
        // The bounds come as min x, y, z and then max x, y, z, and include the z of 3 from the
        // vertex that no face uses.
        assertArrayEquals(new double[] {0, 0, 0, 2, 1, 3}, java.util.Arrays.stream(bounds).mapToDouble(Double::parseDouble).toArray());
        // side 1: x across, y up, 10 pixels a unit
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(client.getImage("k")));
        // Side 1 spans x from 0 to 2 and y from 0 to 1, so at 10 pixels a unit that is 2·10+1 = 21
        // by 1·10+1 = 11 pixels, one more than the length on each edge.
        assertEquals(21, image.getWidth());
        assertEquals(11, image.getHeight());
        assertFalse(client.isSceneReady());
    }

    @Test
    void failuresOfTheServerReachTheClient() {
        // This client's id does not match the server's, so its very first request fails with a
        // message naming the wrong server id.
        CefRenderClient stranger = new SocketCefRenderClient(server.getPort(), "not-the-server-id");
        CefRenderException e = assertThrows(CefRenderException.class, stranger::refresh);
        assertTrue(e.getMessage().contains("wrong server id"));

        CefRenderClient client = new SocketCefRenderClient(server.getPort(), server.getServerId().toString());
        // A client with the right id still gets an exception when it asks about a key that was
        // never loaded.
        assertThrows(CefRenderException.class, () -> client.getBounds("never-loaded"));
    }
}
