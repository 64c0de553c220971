/*
 * Migrates material-handling models in two passes. The first pass scans every embedded block in
 * every active object class and, for each block from the material handling package named
 * MHLSettings, records its owning class, the block and its non-empty collision code in a
 * ConversionState. The second pass removes each recorded block and, when it held collision code,
 * adds a TransporterControl block in the same class carrying that code, logging both steps.
 * Because all changes wait until scanning ends, no class's embedded object list changes while it
 * is being iterated. The TransporterControl class must be found in the workspace's libraries or
 * open models, or conversion throws.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.LogSeverity;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Migrates the collision parameters of an MHLSettings block into a new TransporterControl block
 * and removes the MHLSettings block. Applies to models from ALP_VERSION_802 up to, but not
 * including, ALP_VERSION_840.
 */
public class TransporterControl84Converter extends AbstractLibraryConverter {


    private static final String mhlSettingsElementName = "MHLSettings";
    /**
     * The same two parameter names are used to read values from the MHLSettings block and to write
     * them into the new TransporterControl block.
     */
    private static final String resolveCollisionsParam = "resolveCollisions";
    private static final String avoidCollisionsParam = "avoidCollisions";
    
    public TransporterControl84Converter() {
        // The package name given to the base converter is the same one that process matches
        // against each embedded block's class reference.
        super("com.miremex.libraries.material_handling");
    }

    @Override
    public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {
          // For example, a model at ALP_VERSION_802 is converted, while one at ALP_VERSION_840 or
          // later returns here without running the base library conversion either.
          if (newVersion.compareTo(ALPVersion.ALP_VERSION_802) < 0
                  || newVersion.compareTo(ALPVersion.ALP_VERSION_840) >= 0)
              return;

        // States are created per call, so no data carries over between converted models.
        final List<ConversionState> states = new ArrayList<>();

        // The base library conversion runs before any blocks are inspected.
        super.process(model, newVersion, as, loggedEntries);

        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for (EmbeddedObject embeddedObject : aoc.getEmbeddedObjects()) {
                ClassReference aocRef = embeddedObject.getAocReference();

                // The constant is on the left of equals, so a reference with a null package name
                // is skipped instead of throwing.
                if (!"com.miremex.libraries.material_handling".equals(aocRef.getPackageName())) {
                    continue;
                }

                // mhlsettings settings analysis
                if (mhlSettingsElementName.equals(aocRef.getElementName())) {
                    // Each MHLSettings block gets its own state, so a class holding two such
                    // blocks yields two TransporterControl blocks.
                    ConversionState state = new ConversionState();
                    extractCollisionParams(embeddedObject, state);
                    state.parentAoc = aoc;
                    state.mhlSettingsBlock = embeddedObject;
                    states.add(state);
                    continue;
                }
            }
        }

        for (ConversionState state : states) {
            // remove mhl settings block
            if (state.mhlSettingsBlock != null) {
                // Removal happens here, after the scan has finished, so the embedded object
                // collections are never changed mid-loop.
                state.parentAoc.removeModelElement(state.mhlSettingsBlock);
                loggedEntries.add(new ImportLogEntry(model, LogSeverity.CONVERSION, state.parentAoc,
                        "Removed MHL Settings block: " + state.mhlSettingsBlock.getName()));
            }
            // add transporter control block
            if (state.hasMigratableSettings()) {
                // A block with no usable collision code is still removed but gets no replacement.
                EmbeddedObject newControl = createTransporterControl(state);
                loggedEntries.add(new ImportLogEntry(model, LogSeverity.CONVERSION, newControl,
                        "Some parameters from Transporter Fleet and MHL Settings blocks are migrating to the new Transporter Control block."));
            }
        }
    }

    private EmbeddedObject createTransporterControl(ConversionState state) {
        ActiveObjectClass transporterControlAoc = findActiveObjectClass("com.miremex.libraries.material_handling", "TransporterControl");
        EmbeddedObject eo = new EmbeddedObject("TransporterControl", transporterControlAoc);
        eo.setId(IdGenerator.getId());
        // The label is placed 15 units above the block.
        eo.setLabel(new Label(0, -15));

        // Copying the old block's coordinates places the new block where the MHLSettings block
        // was.
        eo.setX(state.mhlSettingsBlock != null ? state.mhlSettingsBlock.getX() : 100);
        eo.setY(state.mhlSettingsBlock != null ? state.mhlSettingsBlock.getY() : 100);
        eo.setShowLabel(true);
        eo.setInEnvironment(true);

        // Only parameters found on the old block are set; any other parameter keeps the
        // TransporterControl class's own value.
        if (state.avoidCollisionsCode != null) {
            setCodeParam(eo, avoidCollisionsParam, state.avoidCollisionsCode);
        }
        if (state.resolveCollisionsCode != null) {
            setCodeParam(eo, resolveCollisionsParam, state.resolveCollisionsCode);
        }
        // The new block joins the same class that owned the removed MHLSettings block.
        state.parentAoc.addModelElement(eo);
        return eo;
    }

    /**
     * Searches workspace libraries by Java package first, then open models with that package,
     * taking the first library of the matching model. A matching model with no libraries throws
     * NoSuchElementException. A RuntimeException is thrown when the class is not found, even if
     * the library was.
     */
    private ActiveObjectClass findActiveObjectClass(String libName, String aocName) {
        Library newLib = null;
        // The first library whose Java package equals libName is used, even if a later one also
        // matches.
        for (OMLibrary lib : MireMexWorkspace.getGlobalContext().getLibraries()) {
            if (lib.getJavaPackageName().equals(libName)) {
                newLib = (Library) lib;
                break;
            }
        }

        if (newLib == null) {
            for (OMModel model : MireMexWorkspace.getGlobalContext().getModels()) {
                if (model.getJavaPackageName().equals(libName)) {
                    // Only the first library of the matching model is taken.
                    newLib = (Library) model.getLibraries().iterator().next();
                    break;
                }
            }
        }

        if (newLib != null) {
            // The entries collection is cast through the raw type so it can be iterated as
            // AOCEntry, and the first class with the exact name aocName is returned.
            for (AOCEntry aocEntry : (Collection<AOCEntry>) (Collection) newLib.getAocEntries()) {
                if (aocEntry.getActiveObjectClass().getName().equals(aocName)) {
                    return (ActiveObjectClass) aocEntry.getActiveObjectClass();
                }
            }
        }

        throw new RuntimeException("Library not found: " + libName);
    }

    /**
     * Empty parameter values are ignored, so they never trigger migration.
     */
    private void extractCollisionParams(EmbeddedObject eo, ConversionState state) {
        ParamNameValue resolveCollisions = ModelUtilities.findParamNameValueByName(eo, TransporterControl84Converter.resolveCollisionsParam);
        // The code string is copied as-is, so the new block receives the same expression the old
        // parameter held.
        if (resolveCollisions != null && !ModelUtilities.isEmpty(resolveCollisions.getValue())) {
            state.resolveCollisionsCode = resolveCollisions.getValue().getCode();
        }
        ParamNameValue avoidCollisions = ModelUtilities.findParamNameValueByName(eo, TransporterControl84Converter.avoidCollisionsParam);
        if (avoidCollisions != null && !ModelUtilities.isEmpty(avoidCollisions.getValue())) {
            state.avoidCollisionsCode = avoidCollisions.getValue().getCode();
        }
    }

    private void setCodeParam(EmbeddedObject eo, String paramName, String code) {
        // The parameter must exist on the TransporterControl class, because the lookup result is
        // used without a null check.
        ModelUtilities.findParamNameValueByName(eo, paramName).setValue(new CodeValue(code));
    }

    /**
     * Holds, for one MHLSettings block, what the second pass needs: the owner to remove from and
     * add to, the block itself, and the collision code strings.
     */
    private class ConversionState {
        private ActiveObjectClass parentAoc;

        private String resolveCollisionsCode;
        private String avoidCollisionsCode;

        private EmbeddedObject mhlSettingsBlock;

        /**
         * For example, avoidCollisions set and resolveCollisions empty gives true, and only
         * avoidCollisions is copied to the new block.
         */
        private boolean hasMigratableSettings() {
            if (parentAoc == null) {
                return false;
            }
            if (resolveCollisionsCode == null && avoidCollisionsCode == null) {
                return false;
            }

            return true;
        }
    }
}
