/*
 * Keeps chart templates per model class name in a static cache, each mapping template name to its
 * parsed data. getTemplates loads a class's templates from an XML file on a cache miss.
 * getTemplate reads only from the cache, so it works only after getTemplates has succeeded for
 * that class. A load that fails logs an error and stores nothing, so a later getTemplates call
 * tries the file again.
 */
package com.miremex.actions.edit.chart;

import com.miremex.engine.FlowchartPort;
import com.miremex.engine.LRUCache;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class ChartTemplatesRegistry {
    private ChartTemplatesRegistry() {
    }

    private static final int CACHE_SIZE = 100;
    /**
     * Keyed by model class name; each value maps template name to template data.
     */
    private static final LRUCache<String, Map<String, ChartTemplateData>> cache = new LRUCache<>(CACHE_SIZE);

    /**
     * Port methods are looked up in the project under this class's canonical name.
     */
    private static final String portClassName = FlowchartPort.class.getCanonicalName();

    /**
     * Get chart template data from model templates filepath.
     * If the templates for the class are already cached, simply returns them,
     * otherwise reads all templates from file and caches them.
     */
    static Map<String, ChartTemplateData> getTemplates(String className, Path filePath, OMAbstractModelElement modelElement) {
        // After a failed load there is still no entry, so this returns whatever the cache yields
        // for a missing key.
        if (!cache.containsKey(className)) {
            loadTemplates(className, filePath, modelElement);
        }
        return cache.get(className);
    }

    /**
     * Throws if the class was never loaded. An unknown template name returns null from the HashMap
     * built in loadTemplates.
     */
    static ChartTemplateData getTemplate(String className, String templateName) {
        if (cache.containsKey(className)) {
            return cache.get(className).get(templateName);
        } else {
            throw new RuntimeException("Chart Templates are not initialized!");
        }
    }

    @SuppressWarnings("PMD.EmptyCatchBlock")
    private static void loadTemplates(String className, Path filePath, OMAbstractModelElement modelElement) {
        if (filePath == null) {
            throw new RuntimeException("Chart Templates filepath is null");
        }
        File file = filePath.toFile();
        IMemento[] templates = null;
        // An unreadable file, or any exception while reading or parsing, leaves templates null;
        // the check below then logs and returns without caching.
        if (file.canRead()) {
            // The file is read as UTF-8, and each top-level child of the XML root is taken as one
            // template.
            try (FileInputStream fis = new FileInputStream(file); InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
                XMLMemento xmlml = XMLMemento.createReadRoot(reader);
                templates = xmlml.getChildren();
            } catch (Exception e) {
            }
        }
        if (templates == null) {
            Logger.error("Chart Templates initialization for '%s' is failed. Check file '%s'.", className, filePath);
            return;
        }
        Map<String, ChartTemplateData> classTemplates = new HashMap<>();

        // Either type may be null if it is not found in the project; descriptions that rely on it
        // then resolve to "".
        IType modelElementType = findProjectType(className, modelElement);
        IType portType = findProjectType(portClassName, modelElement);

        // Templates sharing a name overwrite one another, so the last one in the file is kept.
        for (IMemento template : templates) {
            String name = template.getString(ChartTemplateData.NAME_ATTR);
            classTemplates.put(name, ChartTemplateData.readTemplateData(template, modelElementType, portType));
        }
        cache.put(className, classTemplates);
    }

    /**
     * Search known types from current project (may return null)
     */
    private static IType findProjectType(String className, OMAbstractModelElement element) {
        IType type = null;
        try {
            // Searches the development Java project of the element's model; a JavaModelException
            // leaves the type null.
            type = ModelWorkSupport.getDevJavaProject(element.getModel()).findType(className);
        } catch (JavaModelException e) {
            // return null
        }
        if (type == null) {
            Logger.error("Failed to find '%s' class.", className);
        }
        return type;
    }
}
