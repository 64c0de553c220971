/*
 * Serves 256-pixel map tiles keyed as zoom/x/y without making callers wait on the network.
 * getImage answers from an in-memory image cache, else from a scaled piece of a cached ancestor
 * tile, else from the built-in cache for failed tiles, else with a blank tile. Meanwhile it queues
 * loadTile on a thread pool. loadTile reads the persistent MapDB tile cache or downloads through
 * the URL provider, stores new downloads, decodes them, caches the image and notifies listeners.
 * Three concurrent key sets track tiles in flight, ancestor-derived placeholders and failed loads.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LRUCache;
import com.miremex.engine.internal.ImageUtilities;
import com.miremex.engine.internal.ListenerList;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.mapdb.DB;

@MireMexInternalAPI
public class TileImageProvider implements ILegacyTileImageProvider {
    private static final long serialVersionUID = -6427470047671978808L;

    /**
     * Only IOExceptions are retried; a non-200 status or a disallowed content type ends the
     * attempts at once.
     */
    private static final int MAX_ATTEMPTS = 5;

    // prevents loading of something like text/xml data
    private static final Collection<String> ALLOWED_CONTENT_TYPES =
            Arrays.asList("image/jpeg", "image/png", "image/gif");

    private static final String USER_AGENT = String.format("Java/" + Runtime.version().toString());

    private static final int TILE_SIZE = 256;
    /**
     * A single static image shared by all instances and returned directly from getImage, so
     * drawing on a returned blank tile changes it for every caller; each constructor repaints it
     * opaque white.
     */
    private static final BufferedImage BLANK_TILE = ImageUtilities.createImage(TILE_SIZE, TILE_SIZE, true);

    private static final int MAX_ZOOM_FALLBACK = 4;
    private static final long RETRY_DELAY_MS = 10 * 1000;

    /**
     * One timestamp for all failed tiles: a successful compareAndSet moves it RETRY_DELAY_MS into
     * the future, so across every failed tile at most one retry starts per 10-second window.
     */
    private AtomicLong lastRetryTime = new AtomicLong(System.currentTimeMillis());

    private volatile MapDBCache<int[], byte[]> tileCache;
    private final Map<String, BufferedImage> imageCache = Collections.synchronizedMap(new LRUCache<>(200, 1.0f, true));
    private final BuiltInTileCache builtInCache;
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() - 1, 1));
    private final ITileURLProvider urlProvider;

    private final ListenerList<ILegacyTileImageLoadedListener> listeners = new ListenerList<>();
    private final Set<String> loadingTiles = ConcurrentHashMap.newKeySet();
    private final Set<String> memoryCachedTiles = ConcurrentHashMap.newKeySet();
    /**
     * Keys whose last load gave no decodable image; they are retried only under the shared delay
     * and fall back to the built-in cache.
     */
    private final Set<String> failedTiles = ConcurrentHashMap.newKeySet();

    public TileImageProvider(ITileURLProvider urlProvider) {
        this.urlProvider = urlProvider;
        builtInCache = new BuiltInTileCache(MireMexRuntimePreferences.getBuiltInTileCachePath(), urlProvider);
        initBlankTile();
    }

    @Override
    public final ITileURLProvider getTileURLProvider() {
        return urlProvider;
    }

    private BufferedImage decodeImage(byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            try {
                return ImageIO.read(byteArrayInputStream);
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    private void initBlankTile() {
        Graphics2D g = BLANK_TILE.createGraphics();
        try {
            g.setPaint(new Color(255, 255, 255, 255));
            g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
        } finally {
            g.dispose();
        }
    }

    /**
     * Drops queued loads and forgets in-flight keys; tasks already running still finish and may
     * cache their image, and the cleared keys can be queued again by the next getImage.
     */
    public void cancelLoading() {
        executor.getQueue().clear();
        executor.purge();
        loadingTiles.clear();
    }

    @Override
    public final byte[] getFromCache(final int x, final int y, final int zoom) {
        final int[] key = new int[]{x, y, zoom};
        byte[] data = null;
        try {
            data = getTileCache().get(key);
        } catch (Throwable ignored) {
        }
        return data;
    }

    @Override
    public BufferedImage getImage(int x, int y, int zoom) {
        final String k = tileKey(x, y, zoom);
        BufferedImage image = imageCache.get(k);
        boolean requiresUpdate = image == null || memoryCachedTiles.contains(k);

        if (requiresUpdate && !loadingTiles.contains(k)) {
            boolean retry = true;
            // A failed tile is retried only when the shared retry time has passed and this thread
            // wins the compareAndSet; otherwise this call queues nothing.
            if (failedTiles.contains(k)) {
                long t = System.currentTimeMillis();
                long last = lastRetryTime.get();
                retry = last < t && lastRetryTime.compareAndSet(last, t + RETRY_DELAY_MS);
            }

            if (retry) {
                // Marked before submission so later getImage calls see the tile as loading; the
                // finally block clears the mark even when loadTile throws, and that throwable is
                // swallowed.
                loadingTiles.add(k);
                executor.execute(() -> {
                    try {
                        loadTile(x, y, zoom, k);
                    } catch (Throwable ignored) {
                    } finally {
                        loadingTiles.remove(k);
                    }
                });
            }
        }

        if (image == null) {
            // The placeholder is cached and flagged as memory-cached, so it is served at once but
            // replaced when loadTile succeeds.
            image = getParentTile(x, y, zoom);
            if (image != null) {
                imageCache.put(k, image);
                memoryCachedTiles.add(k);
                return image;
            }
        }

        // For a failed tile the built-in cache replaces whatever was found, including a
        // placeholder already in memory; a missing built-in entry gives the blank tile.
        if (failedTiles.contains(k)) {
            image = decodeImage(builtInCache.get(x, y, zoom));
        }

        return image == null ? BLANK_TILE : image;
    }

    private void loadTile(final int x, final int y, final int zoom, final String k) {
        byte[] data = getFromCache(x, y, zoom);

        if (data == null) {
            final String tileURL = urlProvider.getTileURL(x, y, zoom);
            try {
                data = loadImage(tileURL, 15_000, 15_000);
            } catch (Exception e) {
                handleError(e);
            }

            if (data != null) {
                storeTile(x, y, zoom, data);
            }
        }

        BufferedImage image = decodeImage(data);

        if (image == null) {
            failedTiles.add(k);
        } else {
            // One tile recovering clears every failed mark, so all tiles that failed before load
            // again without the retry delay.
            if (failedTiles.remove(k)) {
                failedTiles.clear();
            }

            imageCache.put(k, image);
            memoryCachedTiles.remove(k);
            // Removed before notifying, so listeners that query isLoading or getImage see this
            // tile as finished.
            loadingTiles.remove(k);
            notifyListeners();
        }
    }

    /**
     * Not for public use
     *
     * @return true if some of tiles are loading.
     */
    @MireMexInternalAPI
    public boolean isLoading() {
        return !loadingTiles.isEmpty();
    }

    /**
     * Crops the matching part of the nearest cached ancestor and scales it to full size. For tile
     * x=5, y=2 at zoom 10: zoom 9 gives x=2, y=1, dx=128, dy=0, w=128; zoom 8 gives x=1, y=0,
     * dx=64, dy=128, w=64. A hit on 8/1/0 then crops the 64-pixel square at (64,128).
     */
    private BufferedImage getParentTile(int x, int y, int zoom) {
        BufferedImage image;
        int w = TILE_SIZE;
        int dx = 0;
        int dy = 0;

        // The odd-index tests below work only for non-negative x and y.
        if (x < 0 || y < 0) {
            return null;
        }

        int finalZoomLevel = zoom > MAX_ZOOM_FALLBACK ? zoom - MAX_ZOOM_FALLBACK : 0;
        do {
            if (--zoom < finalZoomLevel) {
                return null;
            }

            if (x % 2 == 1) {
                dx += TILE_SIZE;
            }

            if (y % 2 == 1) {
                dy += TILE_SIZE;
            }

            x = x >> 1;
            y = y >> 1;
            w = w >> 1;
            dx = dx >> 1;
            dy = dy >> 1;

            image = imageCache.get(tileKey(x, y, zoom));
        } while (image == null);

        final BufferedImage tile = ImageUtilities.createImage(TILE_SIZE, TILE_SIZE, true);

        final Graphics2D g2D = (Graphics2D) tile.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2D.drawImage(
                image.getSubimage(dx, dy, w, w),
                0, 0, TILE_SIZE, TILE_SIZE,
                null);

        return tile;
    }

    private String tileKey(int x, int y, int zoom) {
        return zoom + "/" + x + "/" + y;
    }

    /**
     * Skipped when the tile database is read-only or already holds the key; each write is
     * committed on its own and any failure is ignored.
     */
    private void storeTile(final int x, final int y, final int zoom, final byte[] data) {
        final int[] key = {x, y, zoom};
        try {
            if (!getDatabase().getEngine().isReadOnly() && getTileCache().get(key) == null) {
                getTileCache().put(key, data);
                getDatabase().commit();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Static, so it works without an instance; SneakyThrows lets checked exceptions escape
     * undeclared. Returns null when no valid connection opens or reading fails.
     */
    @SneakyThrows
    public static byte[] loadImage(String url, int connectionTimeout, int readTimeout) {
        final HttpURLConnection connection = openValidConnection(url, connectionTimeout, readTimeout);

        if (connection == null) {
            return null;
        }

        try (InputStream cin = connection.getInputStream()) {
            try (NetworkConnectionHandler nch = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
                return cin.readAllBytes();
            }
        } catch (IOException exception) {
            handleError(exception);
            return null;
        }
    }

    /**
     * Each attempt opens a new connection, and getContentType and getResponseCode send the
     * request. Up to MAX_ATTEMPTS tries with 100 ms pauses happen only on IOException; an
     * interrupt during the pause returns null.
     */
    private static HttpURLConnection openValidConnection(String url, int connectionTimeout, int readTimeout) {
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectionTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestProperty("User-Agent", USER_AGENT);
                String contentType = connection.getContentType();
                boolean responseOK = connection.getResponseCode() == 200;
                // The content type must equal an allowed value exactly, so a header with extra
                // parameters such as a charset is rejected.
                boolean contentTypeIsOK = contentType != null && ALLOWED_CONTENT_TYPES.contains(contentType);

                if (responseOK && contentTypeIsOK) {
                    return connection;
                }

                connection.disconnect();
                return null;
            } catch (IOException ioException) {
                // On this message the https.protocols system property is set to TLSv1.2 for the
                // whole JVM before the next attempt.
                if (ioException.getMessage() != null && ioException.getMessage().contains("No PSK available")) {
                    System.setProperty("https.protocols", "TLSv1.2");
                }
                handleError(ioException);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }

        return null;
    }

    private static void handleError(Exception e) {
    }

    private void notifyListeners() {
        listeners.forEach(ILegacyTileImageLoadedListener::imageLoaded);
    }

    public void addImageLoadedListener(ILegacyTileImageLoadedListener listener) {
        listeners.add(listener);
    }

    public void removeImageLoadedListener(ILegacyTileImageLoadedListener listener) {
        listeners.remove(listener);
    }

    private MapDBCache<int[], byte[]> getTileCache() {
        if (tileCache == null) {
            synchronized (this) {
                if (tileCache == null) {
                    tileCache = MireMexMapDB.instance().getTileCache(getTileURLProvider().getSourceName());
                }
            }
        }

        return tileCache;
    }

    private DB getDatabase() {
        return MireMexMapDB.instance().getDB(MireMexMapDB.CacheType.TILES);
    }

    @MireMexInternalAPI
    public void destroy() {
        // shutdownNow interrupts running loads, and the executor cannot be restarted, so no tiles
        // load after this.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }
}
