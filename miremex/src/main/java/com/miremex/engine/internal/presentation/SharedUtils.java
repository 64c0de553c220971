/*
 * Gathers static helpers used by presentation and runtime code, covering six areas. It builds
 * path-safe file names for CAD and 3D images, and turns AWT paints, fonts and line styles into SVG
 * attribute text. It sets JVM proxy properties and the default Authenticator, either from reader
 * properties or from explicit values. It finds a bundled Chromium and its launch flags from the
 * operating system, word size and Mac processor, each detected lazily and cached in static fields.
 * It probes loopback ports, deletes folders recursively and loads model resources from the class
 * path or from folders, refusing paths that climb out of the base folder.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gis.GraphHopperRouteFinder;
import com.miremex.engine.internal.GISBoundsCalculator;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.SystemPropertyReader;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Utility methods for model utilities bridge.
 */
@MireMexInternalAPI
public final class SharedUtils extends SVGUtils {

    /**
     * Group 1 runs from "appearance" up to, but not including, the first closing brace; [^}] also
     * matches line breaks, so the group can span lines.
     */
    public static final Pattern VRML_APPEARANCE = Pattern.compile("(appearance[^}]*)", Pattern.MULTILINE);
    /**
     * Group 1 is "diffuseColor" plus trailing whitespace, and group 2 is up to three
     * space-separated unsigned decimals, e.g. "diffuseColor 0.8 0.2 1" gives "0.8 0.2 1"; every
     * part of group 2 is optional, so it can also match empty.
     */
    public static Pattern VRML_DIFFUSE_COLOR_FINDER = Pattern.compile("(diffuseColor[\\s]*)([\\d]*[\\.]?[\\d]*[\\s]*[\\d]*[\\.]?[\\d]*[\\s]*[\\d]*[\\.]?[\\d]*)");
    /**
     * Z height as a share of conveyor width, e.g. a width of 2 gives 0.25.
     */
    public static final double CONVEYOR_WIDTH_TO_Z_HEIGHT_RATIO = 1.0 / 8.0;
    /**
     * Number of distinct ports that may fail in findFreePort before it gives up.
     */
    private static final int MAX_PORT_ATTEMPTS = 1000;
    /**
     * Matches colon, semicolon, slash and backslash, the characters replaced by underscores in
     * generated file names.
     */
    private static final Pattern UNSAFE_PATH_CHARS_PATTERN = Pattern.compile("\\:|\\;|\\/|\\\\");
    /**
     * Holds the same array object as the GraphHopperRouteFinder field, so changes to its elements
     * show through both names.
     */
    public static String[] GRAPH_HOPPER_ROUTING_FILES = GraphHopperRouteFinder.GRAPH_HOPPER_ROUTING_FILES;

    private SharedUtils() {
        //MADE HERE TO AVOID INSTANTIATION
    }

    @MireMexInternalAPI
    public static String getInternalCADFileName(String fileName) {
        // Example: "C:\d\a.dwg" becomes "C__d_a.dwg_xjal", because each colon, semicolon or slash
        // turns into its own underscore.
        return UNSAFE_PATH_CHARS_PATTERN.matcher(fileName).replaceAll("_") + "_xjal";
    }

    @MireMexInternalAPI
    public static String getInternalCADPngFileName(String fileName) {
        return getInternalCADFileName(fileName) + "_png";
    }

    @MireMexInternalAPI
    public static String get3DObjectImageFileName(String fileNameNoSuffix, Object3DAxisOrder axisOrder,
            double angleX, double angleY, double angleZ, double angleA, Long imageId) {
        // Example: "a/b", XYZ order and angles 90.7, 0, -45.9, 0 with no id give
        // "a_b_xyz_90_0_-45_0.png".
        StringBuilder sb = new StringBuilder();

        // file name
        sb.append(UNSAFE_PATH_CHARS_PATTERN.matcher(fileNameNoSuffix).replaceAll("_"));
        sb.append('_');

        // order for angles
        switch (axisOrder) {
            case OBJECT_3D_XYZ_AXIS_ORDER:
                sb.append("xyz");
                break;
            case OBJECT_3D_YZX_AXIS_ORDER:
                sb.append("yzx");
                break;
            case OBJECT_3D_ZXY_AXIS_ORDER:
                sb.append("zxy");
                break;
            // Any other axis order adds no letters, leaving two underscores next to each other
            // before the first angle.
            default:
                break;
        }

        // The int casts truncate toward zero, so angles that differ only in their fractions map to
        // the same file name.
        sb.append('_').append((int) angleX).append('_').append((int) angleY);
        sb.append('_').append((int) angleZ).append('_').append((int) angleA);

        if (imageId != null) {
            sb.append('_').append(imageId);
        }

        sb.append(".png");

        return sb.toString();
    }

    /**
     * Find carriage return for Windows and UNIX for the text and
     * cut the text to that point.
     */
    @MireMexInternalAPI
    public static String trimToLineBreak(String text) {
        if (text != null) {
            int indexCR = text.indexOf('\r');
            int indexLF = text.indexOf('\n');

            int index = indexCR;
            // Example: for "ab\r\ncd" the CR at 2 wins over the LF at 3, giving "ab"; for
            // "ab\ncd\r" the LF at 2 is closer, giving "ab" again.
            if (index < 0 || indexLF >= 0 && indexLF < index) {
                // i.e. if indexLF exists and is closer than the CR
                index = indexLF;
            }
            if (index >= 0) {
                text = text.substring(0, index);
            }
        }
        return text;
    }

    /**
     * Measures wall-clock milliseconds with currentTimeMillis; an exception thrown by the task
     * propagates and no time is returned.
     */
    public static long measureExecutionTime(Runnable task){
        long delay = System.currentTimeMillis();
        task.run();
        return System.currentTimeMillis() - delay;
    }

    /**
     * Delegates to BasicGISUtils.
     */
    public static double getGISRegionArea(double[] boundaries) {
        return BasicGISUtils.getGISRegionArea(boundaries);
    }

    public static double[] calculateDefaultGISSearchBounds(double mapCenterLTLatitude, double mapCenterLTLongitude, double mapCenterBRLatitude, double mapCenterBRLongitude, double searchRadius) {
        // Delegates to GISBoundsCalculator with the top-left and bottom-right corners of the map
        // center and the search radius.
        return GISBoundsCalculator.calculate(mapCenterLTLatitude, mapCenterLTLongitude, mapCenterBRLatitude, mapCenterBRLongitude, searchRadius);
    }

    public static void setProxySettings() {
        // When "useProxy" is absent, the current proxy settings are left untouched; when present,
        // any value other than "true" (in any letter case) disables the proxy and clears its
        // settings.
        String enableProxy = SystemPropertyReader.getProperty("useProxy", null);
        if (enableProxy == null) {
            return;
        }

        String proxyHost = SystemPropertyReader.getProperty("proxy", "");
        String proxyPort = SystemPropertyReader.getProperty("proxyPort", "8080");
        String proxyBypassAddresses = SystemPropertyReader.getProperty("proxyBypassAddresses", "");
        String proxyLogin = SystemPropertyReader.getProperty("proxyLogin", "");
        char[] proxyPassword = SystemPropertyReader.getProperty("proxyPassword", "").toCharArray();
        boolean proxySkipBasicAuth = Boolean.parseBoolean(SystemPropertyReader.getProperty("proxySkipBasicAuth", "true"));

        // The overload copies the password into its authenticator, so zeroing this array
        // afterwards does not affect the installed credentials.
        setProxySettings(Boolean.parseBoolean(enableProxy),
                proxyHost, proxyPort, proxyBypassAddresses,
                proxyLogin, proxyPassword, proxySkipBasicAuth);

        // set sensitive data to zeroes
        Arrays.fill(proxyPassword, (char)0);
    }

    /**
     * Writes the standard http/https proxy properties and installs or removes the default
     * Authenticator; passing false clears every one of these settings, and setSystemProperty
     * removes a property whose value is null.
     */
    public static void setProxySettings(boolean enableProxy,
            String proxyHost, String proxyPort, String proxyBypassHosts,
            String proxyLogin, char[] proxyPassword, boolean proxySkipBasicAuth) {

        try {
            if (!enableProxy) {
                proxyHost = null;
                proxyPort = null;
                proxyBypassHosts = null;
                proxyLogin = null;
                proxyPassword = null;
            }

            // Both HTTP and HTTPS use the same host and port; bypass hosts are written only to
            // http.nonProxyHosts, after being normalised to a bar-separated list.
            setSystemProperty("http.proxyHost", proxyHost);
            setSystemProperty("http.proxyPort", proxyPort);
            setSystemProperty("https.proxyHost", proxyHost);
            setSystemProperty("https.proxyPort", proxyPort);
            setSystemProperty("http.nonProxyHosts", cleanAddressList(proxyBypassHosts));

            // try to clear
            try {
                // Looks up the current default authenticator by reflection and zeroes its password
                // if it is one of ours; any failure here is ignored, so clearing is best-effort
                // only.
                Authenticator defaultAuth = (Authenticator) Authenticator.class.getMethod("getDefault").invoke(Authenticator.class);
                if(defaultAuth instanceof ProxyAuthenticator){
                    ((ProxyAuthenticator)defaultAuth).clearPassword();
                }
            } catch (Exception e) {
                // ignore
            }

            // An empty or null login removes the default authenticator, even when a password was
            // given.
            if (proxyLogin == null || proxyLogin.isEmpty()) {
                Authenticator.setDefault(null);
            } else {
                Authenticator.setDefault(new ProxyAuthenticator(proxyLogin, proxyPassword));
                if (proxySkipBasicAuth) {
                    // Emptying these JDK lists re-enables Basic authentication for proxies and
                    // HTTPS tunnels, which the JDK disables by default.
                    System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
                    System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");
                }
            }
        } catch (AccessControlException e) {
            // ignore
        }
    }

    /**
     * Example: " a.com ; b.com " trims to "a.com ; b.com", then the semicolons become bars, and
     * the parts are trimmed and joined into "a.com|b.com".
     */
    private static String cleanAddressList(String addresses) {
        if (addresses == null) {
            return null;
        }

        String result = addresses.trim();
        if (result.isEmpty()) {
            return null;
        }

        // replace the ; delimiter with |
        if (result.contains(";") && !result.contains("|")) {
            result = result.replace(';', '|');
        }

        // clean spaces from delimiters
        if (result.contains("|")) {
            result = Pattern.compile("\\|").splitAsStream(result)
                    .map(String::trim).collect(Collectors.joining("|"));
        }

        return result;
    }

    // null means remove it
    private static void setSystemProperty(String name, String value) throws AccessControlException {
        if (value != null) {
            System.setProperty(name, value);
        } else {
            System.clearProperty(name);
        }
    }

    public static String getChromiumPackFolderName() {
        return "chromium";
    }

    public static String getChromiumExecutablePath(String bundlePath) {
        // The 64-bit choice follows the cached getArch result, not the machine itself.
        boolean is64BitJVM = getArch() == ProcessorArchitecture.ARCH_64;

        String executablePath = bundlePath + "/" + getChromiumExecutableName(is64BitJVM);
        // If neither build exists, the path for the JVM's own architecture is returned anyway, so
        // callers must still check that it exists.
        if (!new File(executablePath).exists()) {
            // fall back to the other architecture if it is present
            String fallbackPath = bundlePath + "/" + getChromiumExecutableName(!is64BitJVM);
            if (new File(fallbackPath).exists()) {
                executablePath = fallbackPath;
            }
        }

        return executablePath;
    }

    /**
     * Gives the executable path relative to the bundle folder, e.g. "chromium-win64/chrome.exe" on
     * 64-bit Windows.
     */
    private static String getChromiumExecutableName(boolean use64BitArchitecture) {

        switch (getOS()) {
            case WINDOWS:
                String chromiumWinVersion = use64BitArchitecture ? "chromium-win64" : "chromium-win32";
                return  chromiumWinVersion + "/chrome" + ".exe";

            case MACOSX:
                // On macOS the folder depends on the detected processor rather than on the flag
                // passed in, so both architectures resolve to the same path.
                String arch = (getMacProcessor() == MacProcessor.ARM) ? "-arm64" : "";
                return "chromium-mac" + arch + "/Chromium.app/Contents/MacOS/Chromium";

            case LINUX:
                String chromiumVersion = use64BitArchitecture ? "chromium-linux64" : "chromium-linux32";
                return chromiumVersion + "/chrome";

            default:
                System.err.println("Unknown OS");
                // OS_UNKNOWN and OS_NOT_DEFINED reach this branch, which prints a message and
                // returns null.
                return null;
        }
    }

    public static String getChromiumExecutableArguments() {

        // Example on Linux: "--no-sandbox --app=$1 --test-type"; on Windows only "--app=$1
        // --test-type".
        ArrayList<String> arguments = new ArrayList<>();

        switch (getOS()) {
            case MACOSX:
                arguments.add("--use-mock-keychain");
                break;
            case LINUX:
                arguments.add("--no-sandbox");
                break;
        }

        // "$1" stays in the result literally; nothing in this method replaces it.
        arguments.add("--app=$1");

        arguments.add("--test-type");

        return arguments.stream().collect(Collectors.joining(" "));
    }

    public static String getChromiumUserDataArgument(String propsPath) {
        String dataPath = getChromiumUserDataPath(propsPath);
        // An empty path means canonicalisation failed, and the empty string is returned in place
        // of a flag.
        if (dataPath.equals("")) {
            return dataPath;
        }

        return "--user-data-dir=" + dataPath;
    }

    public static String getChromiumUserDataPath() {
        return "userData";
    }

    public static String getChromiumUserDataPath(String propsPath) {
        // Resolves to propsPath/chromium/userData, the same folder that deleteChromiumCacheFiles
        // removes.
        File file = Paths.get(propsPath,  getChromiumPackFolderName(), getChromiumUserDataPath()).toFile();
        try {
            return file.getCanonicalPath();
        } catch (IOException ioex) {
            // The error is reported and "" is returned, which getChromiumUserDataArgument treats
            // as "no argument".
            ExceptionFactory.reportError(ioex, "Error build chromium User Data path "+ file.toString());
        }
        return "";
    }

    public static boolean folderContainsGraphHopperRoutingGraph(String folderPath) {
        // Delegates to GraphHopperRouteFinder.
        return GraphHopperRouteFinder.folderContainsGraphHopperRoutingGraph(folderPath);
    }

    public static Font getDefaultFont() {
        // Delegates to PresentationUtils.
        return PresentationUtils.getDefaultFont();
    }

    @MireMexInternalAPI
    public final static String svgColor(Paint paint)
    {
        // Special handling for transparent colors
        if(paint == null) {
            // Null counts as transparent and maps to the SVG keyword "none".
            return "none";
        }

        if(paint instanceof Color) {
            return SVGUtils.svgColor((Color) paint);
        }

        if(paint instanceof Texture) {
            Texture texture = (Texture) paint;
            // Refers to a pattern definition by the texture's name, e.g. "url(#wood)"; that
            // definition must exist elsewhere in the SVG document.
            return "url(#" + texture.getName() + ")";
        }

        // Any Paint other than Color or Texture, such as a gradient, is rejected.
        throw new RuntimeException("INTERNAL ERROR: Paint is neither a color, nor a texture");
    }

    @MireMexInternalAPI
    public final static String svgStrokeDashArray(float lineWidth, LineStyle lineStyle)
    {
        String strDashArray;
        switch (lineStyle)
        {
            case LINE_STYLE_DASHED:
                // Dash and gap scale with the line width, e.g. width 2 gives "8.0 4.0" for dashed
                // and "2.0 4.0" for dotted.
                strDashArray = "" + (4*lineWidth) + " " + (2*lineWidth);
                break;
            case LINE_STYLE_DOTTED:
                strDashArray = "" + (1*lineWidth) + " " + (2*lineWidth);
                break;
            default:
                // Solid and any other style produce "none", meaning no dashing.
                strDashArray = "none";
                break;
        }

        return strDashArray;
    }

    @MireMexInternalAPI
    public final static String svgFontStyle(Font font)
    {
        String strFontStyle = "";

        // Builds the CSS font shorthand "style variant weight size family", e.g. italic bold 12
        // SansSerif gives "italic normal bold 12px Arial, Helvetica, sans-serif".
        strFontStyle += (font.isItalic() ? "italic" : "normal") + " ";
        strFontStyle += "normal "; // variant
        strFontStyle += (font.isBold() ? "bold" : "normal") + " ";
        strFontStyle += font.getSize() + "px ";
        strFontStyle += svgFontFamily(font);

        return strFontStyle;
    }

    @MireMexInternalAPI
    public final static String svgFontFamily(Font font)
    {
        String family = font.getName();
        // Only the logical names SansSerif and Dialog are mapped; every other family name,
        // including Serif and Monospaced, passes through unchanged.
        if (family.equals("SansSerif") || family.equals("Dialog"))
        {
            family = "Arial, Helvetica, sans-serif"; // substitute generic Java font names
        }

        return family;
    }

    @MireMexInternalAPI
    public final static String svgPackageMultipleLines(String[] lines)
    {
        // Joins the lines with "\n" and adds no trailing break; a null or empty array gives "".
        String strEscaped = "";
        if (lines != null)
        {
            for (int i = 0; i < lines.length; ++i)
            {
                strEscaped += lines[i];
                if (i < lines.length-1)
                {
                    strEscaped += "\n";
                }
            }
        }
        return strEscaped;
    }

    /*
     * JSON escaping: backslash is escaped first, then
     * \n, \r, \t and \" are replaced with their backslash escapes.
     */
    private static final String[][] JSON_ESCAPES = {
            {"\n", "\\n"},
            {"\r", "\\r"},
            {"\t", "\\t"},
            {"\"", "\\\""},
    };
    @MireMexInternalAPI
    public final static String svgEscapeForJSON(String sourceText)
    {
        if (sourceText == null)
        {
            return null;
        }

        // first escape backslash
        String re = sourceText.replace("\\", "\\\\");
        for(String[] escape : JSON_ESCAPES) {
            re = re.replace(escape[0], escape[1]);
        }
        return re;
    }

    /**
     * USE WITH CAUTION! The returned value will be free only for a moment.
     * @return free port number
     */
    public static int findFreePort() {
        // Only distinct ports count toward the limit, because repeated random draws are skipped by
        // the set.
        Set<Integer> attemptedPorts = new HashSet<>();
        Random random = new Random();

        int port;
        while (true) {
            // Draws a candidate with UtilitiesRandom.uniform_discr using the bounds 20000 and
            // 29999.
            port = UtilitiesRandom.uniform_discr(20000, 29999, random);

            if (attemptedPorts.add(port)) {
                try {
                    checkPort(port);
                    // The port was bound and released successfully, but another process can take
                    // it before the caller binds it.
                    break;
                } catch (IOException ioe) {
                    // After MAX_PORT_ATTEMPTS distinct ports have failed, the last IOException is
                    // rethrown wrapped in a RuntimeException.
                    if (attemptedPorts.size() >= MAX_PORT_ATTEMPTS) {
                        throw new RuntimeException(ioe);
                    }

                }
            }
        }
        return port;
    }

    public static void checkPort(int port) throws IOException {
        // Binds only the loopback address with a backlog of 1 and closes the socket at once; an
        // IOException means the port is in use there.
        try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
        }
    }

    /**
     * Formats the specified string with the given objects using the
     * formatting mechanics of UtilitiesError.
     */
    @MireMexInternalAPI
    public static String formatSafe(final String localizationKey, final Object... placeholderData) {
        // Delegates to UtilitiesError.formatSafe.
        return UtilitiesError.formatSafe(localizationKey, placeholderData);
    }

    public static boolean deleteChromiumCacheFiles(String propsPath) {
        try {
            Path userDataPath = Paths.get(propsPath, getChromiumPackFolderName(), getChromiumUserDataPath());
            // Removes propsPath/chromium/userData; any exception is reported and turns into false.
            return deleteDirectory(userDataPath.toFile());
        } catch (Exception ex) {
            ExceptionFactory.reportError(ex, "Can't delete chromium user data cache");
        }
        return false;
    }

    /**
     * Recursively deletes the folder and its content
     *
     * @param directoryToBeDeleted the folder to delete
     * @return true if successful, false otherwise
     */
    public static boolean deleteDirectory(File directoryToBeDeleted) {
        // deleting folder
        if (directoryToBeDeleted.exists()) {
            // listFiles returns null for a plain file or an unreadable folder, in which case only
            // the final delete is tried.
            File[] files = directoryToBeDeleted.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Results of nested deletes are ignored; anything left behind makes the
                        // final delete of this folder fail.
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        // Also deletes a plain file passed in, and returns false for a path that does not exist.
        return directoryToBeDeleted.delete();
    }

    public enum OperatingSystem {
        OS_NOT_DEFINED,
        OS_UNKNOWN,
        WINDOWS,
        MACOSX,
        LINUX,
    }

    public enum MacProcessor{
        MAC_PROC_NOT_DEFINED,
        MAC_PROC_UNKNOWN,
        INTEL,
        ARM
    }

    public enum ProcessorArchitecture {
        ARCH_NOT_DEFINED,
        ARCH_UNKNOWN,
        ARCH_32,
        ARCH_64,
    }

    /**
     * The NOT_DEFINED values mark detections not yet run; each getter fills its field on the first
     * call that completes.
     */
    private static OperatingSystem detectedOS = OperatingSystem.OS_NOT_DEFINED;
    private static ProcessorArchitecture detectedArch = ProcessorArchitecture.ARCH_NOT_DEFINED;
    private static MacProcessor detectedMacProcessor = MacProcessor.MAC_PROC_NOT_DEFINED;

    public static final OperatingSystem getOS() {

        if (detectedOS == OperatingSystem.OS_NOT_DEFINED) {
            OperatingSystem currentOS = OperatingSystem.OS_UNKNOWN;
            try {
                String osName = System.getProperty("os.name");
                // Checks are tried in order, and a name matching none of them is cached as
                // OS_UNKNOWN; Solaris and other Unix names are grouped under LINUX.
                if (Pattern.compile("Windows", Pattern.CASE_INSENSITIVE).matcher(osName).find()) {
                    currentOS = OperatingSystem.WINDOWS;
                } else if (Pattern.compile("Mac", Pattern.CASE_INSENSITIVE).matcher(osName).find()) {
                    currentOS = OperatingSystem.MACOSX;
                } else if (Pattern.compile("Linux|Unix|Solaris",Pattern.CASE_INSENSITIVE).matcher(osName).find()) {
                    currentOS = OperatingSystem.LINUX;
                }

                // If reading or matching throws, for example on a null os.name, this assignment is
                // skipped and detection runs again on the next call.
                detectedOS = currentOS;
            } catch (Exception e) {
                // ignore
                System.err.println(e);
            }
        }

        return detectedOS;
    }

    public static ProcessorArchitecture getArch() {
        if (detectedArch == ProcessorArchitecture.ARCH_NOT_DEFINED) {
            ProcessorArchitecture arch = ProcessorArchitecture.ARCH_UNKNOWN;
            try {
                // A later non-null property overrides an earlier one, e.g. os.arch "amd64"
                // followed by sun.arch.data.model "32" ends as ARCH_32.
                for (String prop : new String[]{"os.arch", "sun.arch.data.model"}) {
                    String model = System.getProperty(prop);
                    if (model != null) {
                        if (model.contains("64")) {
                            arch = ProcessorArchitecture.ARCH_64;
                        } else {
                            arch = ProcessorArchitecture.ARCH_32;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
                System.err.println(e);
            }

            // Cached even when ARCH_UNKNOWN, so detection runs only once.
            detectedArch = arch;
        }

        return detectedArch;
    }

    public static final MacProcessor getMacProcessor() {
        if (detectedMacProcessor == MacProcessor.MAC_PROC_NOT_DEFINED) {
            MacProcessor detectedProc = MacProcessor.MAC_PROC_UNKNOWN;
            // On any other OS the result is cached as MAC_PROC_UNKNOWN.
            if (getOS() == OperatingSystem.MACOSX) {
                try {
                    String osArch = System.getProperty("os.arch");
                    // Example: "aarch64" gives ARM; any other value, such as "x86_64", gives
                    // INTEL.
                    if (osArch.contains("aarch")) {
                        detectedProc = MacProcessor.ARM;
                    } else {
                        detectedProc = MacProcessor.INTEL;
                    }
                } catch (Exception e) {
                    // ignore
                    System.err.println(e);
                }
            }
            detectedMacProcessor = detectedProc;
        }
        return detectedMacProcessor;
    }

    public static final int getMacosxMajorVersion() {
        if (getOS() == OperatingSystem.MACOSX) {
            String fullVersion = System.getProperty("os.version");
            try {
                // Example: "14.2.1" gives 14, and "11" with no dot gives 11; a non-numeric prefix
                // or a non-Mac OS gives -1.
                int dot = fullVersion.indexOf(".");
                String majorVersionStr = dot > 0 ? fullVersion.substring(0, dot) : fullVersion;
                return Integer.parseInt(majorVersionStr);
            } catch (Exception e) {
                System.err.println("Can not retrieve macosx major version: " + e);
                return -1;
            }
        }
        return -1;
    }

    public static byte[] getRunningModelInternalResource(String resourcePath, ClassLoader classLoader) throws IOException {
        try (InputStream stream = classLoader.getResourceAsStream(resourcePath)) {
            // Returns null when the class loader cannot find the resource, rather than throwing.
            return stream != null ? readStreamFully(stream) : null;
        }
    }

    public static byte[] getRunningModelResource(
            String resourcePath,
            Path modelPackagePath,
            ClassLoader classLoader,
            Function<String, String> modelMainClassesResolver
    ) throws IOException {
        try {
            // Three path forms are handled: "jar:file:/" loads from the class path, "al:file:/"
            // names a model class plus a file path, and anything else is resolved under
            // modelPackagePath.
            if (resourcePath.startsWith("jar:file:/")) {
                return getRunningModelInternalResource(resourcePath.substring("jar:file:/".length()), classLoader);
            } else if (resourcePath.startsWith("al:file:/")) {
                // NOTE: path looks like al:file://org.example.model.ModelName:filepath. We want the filepath only.
                int fileIndex = "al:file:/".length();
                // The first colon after the prefix separates the model class part from the file
                // path.
                int delimIndex = resourcePath.indexOf(":", fileIndex);
                String modelClassName = resourcePath.substring(fileIndex, delimIndex - 1).replace("/", ".");
                String modelPath = modelMainClassesResolver.apply(modelClassName);

                // When the resolver knows no folder for the class, the file is looked up under
                // modelPackagePath.
                Path pathWithResources = (modelPath == null) ? modelPackagePath : Path.of(modelPath);
                Path pathResource = resolveInsideFolder(pathWithResources, resourcePath.substring(delimIndex + 1));

                return Files.readAllBytes(pathResource);
            } else {
                return Files.readAllBytes(resolveInsideFolder(modelPackagePath, resourcePath));
            }
        } catch (FileNotFoundException | NoSuchFileException e) {
            // the resource may not exist in the application
            e.printStackTrace();
            return null;
        }
    }

    private static Path resolveInsideFolder(Path folder, String relativePath) throws NoSuchFileException {
        // Normalising both paths before the prefix test stops "..". segments from escaping, e.g.
        // base /m with "../x" resolves to /x and is refused.
        Path basePath = folder.toAbsolutePath().normalize();
        Path resolved = basePath.resolve(relativePath).normalize();
        // Path.startsWith compares whole name elements, so /m2/x does not count as inside /m; an
        // absolute relativePath is checked the same way.
        if (!resolved.startsWith(basePath)) {
            throw new NoSuchFileException(relativePath);
        }
        return resolved;
    }

    private static byte[] readStreamFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int bytesRead;
        // Copies the stream in 16 KiB chunks until read returns -1; the stream is not closed here.
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Supplies a fixed login and password to any authentication request routed through the default
     * Authenticator.
     */
    private static final class ProxyAuthenticator extends Authenticator {
        private final String username;
        private final char[] password;

        private ProxyAuthenticator(String username, char[] password) {
            this.username = username;
            // internal copy of the arrays to prevent external modifications
            this.password = password.clone();
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(this.username, this.password);
        }

        public void clearPassword() {
            // Zeroes this instance's copy, so any later request receives an all-zero password of
            // the same length.
            Arrays.fill(password, (char)0);
        }
    }

    /**
     * The text of a Java string literal given as code, e.g. {@code "a\"b"} gives a"b; null when
     * the code is no string literal.
     */
    public static String parseStringCode(String code) {
        // A null code is treated as empty text, which fails the length check below and gives null.
        String trimmed = code == null ? "" : code.trim();
        if (trimmed.length() < 2 || !trimmed.startsWith("\"") || !trimmed.endsWith("\"")) {
            return null;
        }
        String inner = trimmed.substring(1, trimmed.length() - 1);
        // Escaped backslashes are removed before escaped quotes, so in "a\\" + "b" the quote after
        // \\ is seen as bare and null is returned.
        if (inner.replace("\\\\", "").replace("\\\"", "").contains("\"")) {
            // more than one literal, e.g. "a" + "b"
            return null;
        }
        // Resolves Java escape sequences in the inner text, e.g. a\"b gives a"b.
        return org.apache.commons.lang3.StringEscapeUtils.unescapeJava(inner);
    }
}
