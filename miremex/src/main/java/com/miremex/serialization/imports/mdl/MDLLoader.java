package com.miremex.serialization.imports.mdl;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.MDLConverter;
import com.miremex.ui.MDLLoaderImpl;
import com.miremex.util.ProgressMonitor;

import java.util.List;

/**
 * Vensim import happens in two steps: parseVensimModel reads the file, then createMireMexModel
 * builds a model from what was read.
 */
public abstract class MDLLoader {

    public static MDLLoader newInstance() {
	return new MDLLoaderImpl();
    }

    /**
     * Reads a Vensim model from a model file and adds its variables to the Vensim model representation.
     *
     * @param fileName  the name of the model file.
     * @param monitor  the progress monitor.
     */
    public abstract void parseVensimModel(String fileName, ProgressMonitor monitor);

    /**
     * Creates an MireMex model from previously read {@link #parseVensimModel(String, ProgressMonitor) Vensim model}.
     *
     * @param modelName  the desired model name.
     * @param processDir  the model's working directory.
     * @param monitor  the progress monitor.
     * @return  an MireMex model built from all previously added Vensim variables and other elements.
     */
    public abstract Model createMireMexModel(String modelName, String processDir, ProgressMonitor monitor);

    public abstract List<ImportLogEntry> getLastLog();

    /**
     * The option setters are final and only forward to getConverter(), so a subclass supplies the
     * converter and the options take effect there.
     */
    public final void setAddViewNavigationButtons(boolean addViewNavButtons) {
	getConverter().setAddViewNavigationButtons(addViewNavButtons);
    }

    public abstract boolean isActualAddViewNavigationButtons();

    public abstract boolean isActualCapitalizeFirstLetterOfSubscript();

    public abstract boolean isActualViewsArrangement(ViewsArrangement viewsArrangement);

    public abstract boolean isActualResetDefaultArrowColors();

    public final void setAlignToGrid(int gridStep) {
	getConverter().setAlignToGrid(gridStep);
    }

    public final void setCamelCaseSpaces(boolean camelCaseSpaces) {
	getConverter().setCamelCaseSpaces(camelCaseSpaces);
    }

    public final void setCapitalizeFirstLetterOfSubscript(boolean capitalizeFirstLetterOfSubscript) {
	getConverter().setCapitalizeFirstLetterOfSubscript(capitalizeFirstLetterOfSubscript);
    }

    /**
     * The value is passed through unchanged as the converter's maximum line length.
     */
    public final void setMaxLineLength(int snappingIncrement) {
	getConverter().setMaxLineLength(snappingIncrement);
    }

    public final void setResetDefaultArrowColors(boolean resetDefaultArrowColors) {
	getConverter().setResetDefaultArrowColors(resetDefaultArrowColors);
    }

    public final void setViewsArrangement(ViewsArrangement viewsArrangement) {
	getConverter().setViewsArrangement(viewsArrangement);
    }

    protected abstract MDLConverter getConverter();

}
