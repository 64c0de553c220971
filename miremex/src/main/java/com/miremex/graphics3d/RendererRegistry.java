/*
 * Lazily created singleton that caches one Renderer per file path string. A miss builds a
 * BrowserRenderer on the one shared BrowserTarget, loads the file and caches it, and dropping
 * entries refreshes that target. It also scans model files for the resource files they reference,
 * following material libraries.
 */
package com.miremex.graphics3d;

import com.miremex.graphics3d.browser.BrowserRenderer;
import com.miremex.graphics3d.browser.BrowserTarget;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RendererRegistry {
    /**
     * References from a 3D model file to other files: COLLADA image sources, OBJ material
     * libraries, glTF buffers and images, X3D/VRML urls, and the texture maps of an OBJ material
     * library.
     */
    private static final Pattern[] RESOURCE_REFERENCES = {
        Pattern.compile("<init_from>\\s*([^<\\s][^<]*?)\\s*</init_from>"),
        Pattern.compile("(?m)^\\s*mtllib\\s+(.+?)\\s*$"),
        Pattern.compile("\"uri\"\\s*:\\s*\"([^\"]+)\""),
        Pattern.compile("url\\s*=?\\s*\\[?\\s*['\"]?\\s*['\"]([^\"']+)[\"']"),
        Pattern.compile("(?m)^\\s*(?:map_\\w+|bump|disp|decal|refl)\\s+(?:-\\S+\\s+\\S+\\s+)*(.+?)\\s*$"),
    };
    private static RendererRegistry instance;

    private HashMap<String, Renderer> renderers = new HashMap<String, Renderer>();

    private BrowserTarget browserTarget;

    public static final RendererRegistry getInstance() {
        if (instance == null) {
            instance = new RendererRegistry();
        }
        return instance;
    }

    /**
     * Reads the active workbench window's shell, so the first getInstance call needs a workbench
     * with an active window; the browser target is created and initialised only here.
     */
    private RendererRegistry() {
    	Shell sh = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    	browserTarget = new BrowserTarget(sh.getDisplay());
        browserTarget.initBrowser();
    }

    public static boolean hasRenderer(String file) {
        Renderer rd = getInstance().renderers.get(file);
        if (rd != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keys are the exact strings passed, so two spellings of one path get separate renderers;
     * hasRenderer checks the same map without creating anything.
     */
    public static Renderer getRendererForFile(String file) {
        Renderer rd = getInstance().renderers.get(file);
        if (rd == null) {
            BrowserRenderer browserRd = new BrowserRenderer(getInstance().browserTarget);
            browserRd.loadFile(file);
            rd = browserRd;
            getInstance().renderers.put(file, rd);
        }
        return rd;
    }

    /**
     * Refreshes the browser target only when an entry was actually removed, whereas dropAll
     * refreshes even when the cache is empty.
     */
    public static void dropRendererForFile(String file) {
        Renderer rd = getInstance().renderers.remove(file);
        if (rd != null) {
            getInstance().browserTarget.refresh();
        }
    }

    public static void dropAll() {
    	getInstance().renderers.clear();
    	getInstance().browserTarget.refresh();
    }

    /**
     * The files a 3D model file refers to (textures, material libraries, buffers), as absolute
     * paths of the existing files, each once; a material library's own references are included.
     * Embedded data (data: URIs) is not a file.
     */
    public static List<String> getResourcesNameForX3DFile(String file) throws IOException {
        // Insertion order keeps pattern order, then match order, and duplicates collapse on the
        // canonical file.
        Set<File> result = new LinkedHashSet<>();
        collectResources(new File(file), result);
        List<String> names = new ArrayList<>();
        for (File f : result) {
            names.add(f.getAbsolutePath());
        }
        return names;
    }

    private static void collectResources(File file, Set<File> result) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (Pattern pattern : RESOURCE_REFERENCES) {
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                String name = m.group(1).trim();
                if (name.startsWith("data:") || name.startsWith("#")) {
                    continue;
                }
                String path = name.startsWith("file://") ? name.substring(7) : name;
                File resource = new File(path).isAbsolute() ? new File(path) : new File(file.getParentFile(), path);
                // The && chain recurses only for an existing, newly added .mtl file other than the
                // current one, so material libraries that name each other stop once all are in the
                // set.
                if (resource.isFile() && !resource.equals(file) && result.add(resource.getCanonicalFile())
                        && resource.getName().toLowerCase().endsWith(".mtl")) {
                    collectResources(resource, result);
                }
            }
        }
    }
}
