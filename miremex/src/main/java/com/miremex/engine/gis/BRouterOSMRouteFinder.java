/*
 * Fetches routes and route lengths from a BRouter HTTP service. Both getRoute and getDistance open
 * a stream through openRouteStream inside a network-activity monitor that closes along with the
 * stream. openRouteStream builds its query from the first and last coordinate pairs of the input
 * and a profile chosen from the transport type. getRoute buffers the whole reply so it can read it
 * twice: once as XML for its trkpt elements, and once through readTrackLength, which scans the
 * start of the text for a track-length value. Failures come back as error results, not exceptions.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.XmlFactoryProvider;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.network.NetworkConnectionHandler;
import com.miremex.engine.internal.messages.ErrorMessages;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Routing proxy. Sends requests to BRouter server.
 */
@MireMexInternalAPI
public class BRouterOSMRouteFinder extends AbstractGISRouteFinder {
    /**
     * Selects the routing profile sent with every request; see getProfileName for the mapping.
     */
    private final RouteProviderTransportType transportType;

    public BRouterOSMRouteFinder(RouteProviderTransportType transportType) {
        this.transportType = transportType;
    }

    /**
     * Only p[0], p[1] and the last two entries are sent, so any points between them are ignored.
     * The result holds the start point, each track point, the end point and, in the last slot, the
     * track length, which is the layout getSimplifiedRoute reads.
     */
    @Override
    public GISResult<double[]> getRoute(double[] p) {
        try {
            double lat1 = p[0], lon1 = p[1];
            double lat2 = p[p.length - 2], lon2 = p[p.length - 1];
            try (NetworkConnectionHandler monitor = NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor();
                 InputStream is = openRouteStream(lat1, lon1, lat2, lon2)) {
                // A null stream means the connection could not be opened, and openRouteStream has
                // already printed the error.
                if (is == null) {
                    return GISResult.error();
                }

                try {
                    // The reply is copied into memory because it is parsed twice, first as XML and
                    // then for the track length.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int i;
                    while ((i = is.read()) != -1) {
                        baos.write((char)i);
                    }
                    baos.flush();
                    byte[] contents = baos.toByteArray();

                    XMLStreamReader reader = XmlFactoryProvider.getXmlInputFactory()
                            .createXMLStreamReader(new ByteArrayInputStream(contents));
                    // The buffer grows by 500 doubles (250 points) whenever it fills.
                    int initCapacity = 500;
                    int cp = initCapacity;
                    double[] arr = new double[cp];
                    int k = 0;
                    int len;
                    try {
                        arr[k++] = lat1;
                        arr[k++] = lon1;
                        while (reader.hasNext()) {
                            if (reader.isStartElement()) {
                                switch (reader.getLocalName()) {
                                    case "trkpt":
                                        // k and cp are both even, so k < cp guarantees room for
                                        // the two slots written below.
                                        if (k >= cp) {
                                            cp += initCapacity;
                                            arr = Arrays.copyOf(arr, cp);
                                        }
                                        // Attribute 0 goes into the longitude slot and attribute 1
                                        // into the latitude slot, so this relies on the attribute
                                        // order of each trkpt element.
                                        arr[k + 1] = Double.parseDouble(reader.getAttributeValue(0));
                                        arr[k] = Double.parseDouble(reader.getAttributeValue(1));
                                        k += 2;
                                }
                            }
                            reader.next();
                        }
                        // len counts the start point, the track points and the end point, and the
                        // copy adds one slot for the length; two track points give k = 6, len = 8
                        // and an array of 9.
                        len = k + 2;
                        arr = Arrays.copyOf(arr, len + 1);
                        arr[len - 2] = lat2;
                        arr[len - 1] = lon2;
                    } finally {
                        reader.close();
                    }

                    // If the first track point equals the start, the leading pair is dropped. If
                    // the last track point equals the end, the copy stops before lon2, and the
                    // last slot (lat2) is then overwritten with the length, so the end pair
                    // disappears.
                    boolean endsDuplicateStart = arr[0] == arr[2] && arr[1] == arr[3];
                    boolean startsDuplicateEnd = arr[len - 4] == arr[len - 2] && arr[len - 3] == arr[len - 1];
                    if (endsDuplicateStart || startsDuplicateEnd) {
                        arr = Arrays.copyOfRange(
                                arr, endsDuplicateStart ? 2 : 0, startsDuplicateEnd ? arr.length - 2 : arr.length);
                    }

                    GISResultDouble distance = readTrackLength(new ByteArrayInputStream(contents));
                    if (distance.isPresent()) {
                        // The length is passed to the inherited storeDistance and also written
                        // into the final slot of the route.
                        storeDistance(p, distance);
                        arr[arr.length - 1] = distance.getAsDouble();
                        return GISResult.of(arr);
                    }
                } catch (XMLStreamException | IOException e) {
                    return GISResult.error();
                }

                // This is reached when the reply has no track-length value; an empty distance is
                // recorded and an empty result returned.
                storeDistance(p, GISResultDouble.empty());
                return GISResult.empty();
            }
        } catch (Throwable e) {
            // Every throwable, including one from creating the monitor, goes to
            // UtilitiesError.processThreadDeath before an error result is returned.
            UtilitiesError.processThreadDeath(e);
            return GISResult.error();
        }
    }

    private String getProfileName() {
        // The car profile is also returned for any transport type without its own case.
        switch (transportType) {
            case BIKE: return "fastbike";
            case RAIL: return "rail";
            case FOOT: return "trekking";
            case CAR: return "car-test";
        }
        return "car-test";
    }

    private InputStream openRouteStream(double lat1, double lon1, double lat2, double lon2) {
        // The coordinates are sent in lon, lat order and joined by underscores, followed by the
        // profile and a trailing 0.
        String strLink = String.format("http://brouter.example/cgi-bin/brouter.sh?coords=%f_%f_%f_%f_%s_0",
                    lon1, lat1, lon2, lat2, getProfileName());

        try {
            // %f follows the default locale and may write a decimal comma; for example 52,520000
            // becomes 52.520000.
            URL url = new URL(strLink.replace(',', '.'));
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(15 * 1000);
            return new BufferedInputStream(conn.getInputStream());
        } catch (Exception e) {
            System.err.println(ErrorMessages.CONNECTION_ERROR);
            return null;
        }
    }

    /**
     * Sends only the first and last points and reads just the length from the reply, without
     * keeping the route.
     */
    @Override
    public GISResultDouble getDistance(double[] p) {
        try (NetworkConnectionHandler monitor = NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor();
             InputStream is = openRouteStream(p[0], p[1], p[p.length - 2], p[p.length - 1])){
            return readTrackLength(is);
        } catch (IOException e) {
            return GISResultDouble.error();
        }
    }

    private GISResultDouble readTrackLength(InputStream inputStream) {
        // Used by getDistance with a possibly null stream from openRouteStream.
        if (inputStream == null) {
            return GISResultDouble.error();
        }

        StringBuilder resultHtml = new StringBuilder();
        try (InputStreamReader r = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            int c = 0;
            // Only the first 100 characters are read, so the track-length attribute must appear
            // that early in the reply.
            while (c++ < 100) {
                resultHtml.append((char)r.read());
            }
        }  catch (IOException e) {
            return GISResultDouble.error();
        }
        Pattern p = Pattern.compile("track-length\\s*=\\s*(\\d+)");
        Matcher m = p.matcher(resultHtml.toString());
        // A reply starting with track-length = 1234 yields 1234.0; without a match the result is
        // empty.
        if (m.find() && m.groupCount() == 1) {
            return GISResultDouble.of(Double.parseDouble(m.group(1)));
        }

        return GISResultDouble.empty();
    }
}
