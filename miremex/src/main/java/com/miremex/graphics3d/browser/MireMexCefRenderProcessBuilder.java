/*
 * Starts the CEF render server as a separate child JVM. exec packs the incoming data port
 * preference, the init url and the jcef-bundle folder into one argument string. launch then builds
 * a java command line with an optional heap limit and a classpath made from the code-source
 * locations of this class and CefBrowserRenderer plus the SWT entries, and starts it with
 * ProcessBuilder. The Process is returned without waiting, so the caller must read its output
 * streams.
 */
package com.miremex.graphics3d.browser;

import com.miremex.cef.CefBrowserRenderer;
import com.miremex.internal.util.FileUtils2;
import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.internal.util.InstallLocation;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

/**
 * Builds and starts a separate JVM running MireMexCefRenderProcess.
 */
public class MireMexCefRenderProcessBuilder {

    public static Process exec(String url) {
        Properties properties = new Properties();
        String incomingDataPort = MireMexPreferences.getPreferenceStore().getString("MireMex.IncomingDataPort");
        properties.setProperty("MireMex.IncomingDataPort", incomingDataPort);

        // Backslashes become forward slashes in both passed paths.
        properties.setProperty(MireMexCefRenderProcessConstants.MIREMEX_3D_SERVER_INIT_URL, url.replace("\\", "/"));
        properties.setProperty(MireMexCefRenderProcessConstants.MIREMEX_3D_SERVER_INSTALL_DIR, getCefInstallFolder().replace("\\", "/"));

        // Packed as key=value pairs joined by '|', e.g. "a=1|b=2", in Properties iteration order,
        // so values must not contain '|'.
        String args = properties.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("|"));

        return launch(args);
    }

    @SneakyThrows
    public static String getCefInstallFolder() {
        StringBuilder path = new StringBuilder("");
        // On macOS the bundle sits under MacOS/, with an extra Contents/ prefix when running under
        // Eclipse, giving "Contents/MacOS/jcef-bundle"; on other systems it is just "jcef-bundle"
        // in the install folder.
        if (FileUtils2.getOperatingSystem() == FileUtils2.MAC_OS) {
            if (RuntimeEnvironment.isUnderEclipse()) {
                path.append("Contents/");
            }
            path.append("MacOS/");
        }
        path.append("jcef-bundle");
        // getCanonicalPath resolves relative segments and may throw IOException, which
        // SneakyThrows passes on unchecked.
        return new File(InstallLocation.getFolder(), path.toString()).getCanonicalPath();
    }

    @SneakyThrows
    private static Process launch(String args) {
        String appPath = appRootPath();
        String binPath = binPath();
        String cefPath = cefRendererPath();
        String swtPath = RuntimeEnvironment.getSwtClassesLocation();
        String swtCefPath = RuntimeEnvironment.getProgramClassesLocation();
        String javaPath = RuntimeEnvironment.getJavaExecutable();
        String maxMemoryArgument = maxMemoryArgument();
        List<String> commandLine = new ArrayList<>();
        commandLine.add(javaPath);

        // An empty memory argument is left out entirely, because an empty string would reach the
        // child JVM as a separate blank argument.
        if (!"".equals(maxMemoryArgument)) {
            commandLine.add(maxMemoryArgument);
        }

        commandLine.add("-cp");
        // Classpath: this code's location, its bin folder, the CefBrowserRenderer location and the
        // two SWT entries, joined with the platform separator.
        commandLine.add(appPath + File.pathSeparator + binPath + File.pathSeparator + cefPath + File.pathSeparator + swtPath + File.pathSeparator + swtCefPath);
        // ProcessBuilder passes each list element as one argument, so the whole '|' string reaches
        // the main class intact even if it contains spaces.
        commandLine.add(MireMexCefRenderProcess.class.getCanonicalName());
        commandLine.add(args);

        Logger.info("Run CEF server: %s", commandLine);

        ProcessBuilder builder = new ProcessBuilder(commandLine);
        // If the java executable cannot be started, start throws IOException, which SneakyThrows
        // rethrows unchecked into ensureStarted.
        return builder.start();
    }

    /**
     * The preference is in gigabytes and is passed in megabytes, e.g. "4" gives "-Xmx4096M". Zero,
     * negative or non-numeric values give no argument.
     */
    private static String maxMemoryArgument() {
        String memoryAmount = MireMexPreferences.getPreferenceStore().getString("MireMex.3DServerMaximumThreadMemory");
        // A fractional value is rounded to whole megabytes, e.g. "1.5" gives 1.5 * 1024 = 1536 and
        // "-Xmx1536M".
        if (memoryAmount != null) {
            try {
                double value = Double.parseDouble(memoryAmount);
                if (value > 0) {
                    return String.format("-Xmx%dM", Math.round(value * 1024));
                } else {
                    return "";
                }
            } catch (NumberFormatException e) {
                Logger.log(e, "Error parsing Maximum Thread Memory from preference");
                return "";
            }
        }
        return "";
    }

    private static File appLocation() {
        // The code source location is the jar file or class folder this class was loaded from;
        // binPath and appRootPath both resolve from it.
        return new File(MireMexCefRenderProcessBuilder.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    }

    private static String binPath() throws IOException {
        return new File(appLocation(), "bin").getCanonicalPath().replace('\\', '/');
    }

    private static String appRootPath() throws IOException {
        return appLocation().getCanonicalPath().replace('\\', '/');
    }

    private static String cefRendererPath() throws IOException {
        // Resolving CefBrowserRenderer's location the same way puts its classes on the child
        // classpath.
        String path = CefBrowserRenderer.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        return new File(path).getCanonicalPath().replace('\\', '/');
    }
}
