package com.miremex.python;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.Messages;

import java.util.List;

import lombok.SneakyThrows;

/**
 * Top level Python api class.
 * <p>
 * Provides access to the managers of elements, properties, models and polylines in a given workspace
 */
public class PythonWorkspace {

    /**
     * All managers stay null until init succeeds, and the getters return null before that.
     */
    private ElementManager elementManager;
    private PropertyManager propertyManager;
    private ModelManager modelManager;
    private PolylineManager polylineManager;

    private final MireMexWorkspace ws;

    public PythonWorkspace(MireMexWorkspace ws) {
        this.ws = ws;
    }

    /**
     * Checks that the expected API version is compatible and creates the managers
     *
     * @param expectedVersion version of API for which script was written
     */
    @SneakyThrows
    public void init (String expectedVersion) {
        Runtime.Version expectedVersionParsed = Runtime.Version.parse(expectedVersion);
        Runtime.Version actualVersion = Runtime.Version.parse(MireMexUIPlugin.getVersion().getVersion());
        // The script's version must equal the running version or the listed fixed version. The
        // optional part of each version is ignored.
        boolean compatible = List.of(actualVersion, Runtime.Version.parse("8.9.7")).stream().anyMatch(v -> v.equalsIgnoreOptional(expectedVersionParsed));
        if (!compatible) {
            throw new Exception(String.format(Messages.incompatibleVersion, expectedVersion, actualVersion));
        }

        // One Wrapper instance is shared by all four managers.
        var wrapper = new Wrapper(ws);
        this.elementManager = new ElementManager(wrapper, ws);
        this.modelManager = new ModelManager(wrapper, ws);
        this.propertyManager = new PropertyManager(wrapper);
        this.polylineManager = new PolylineManager(wrapper);
    }

    public ElementManager getElementManager() {
        return elementManager;
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public PolylineManager getPolylineManager() {
        return polylineManager;
    }
}
