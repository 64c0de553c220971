/*
 * Static helpers for grid-based wizard pages. They test whether a row's cells are all blank or all
 * filled from a given column on. They measure text in the dialog font with a short-lived GC. They
 * filter an active object class's parameters down to those included in the build or shown with a
 * supported editor.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TableUtils {
	
	/**
	 * True when every cell from startColumn to the last column is the empty string. It is also
	 * true when startColumn is at or past the column count, because the loop never runs.
	 */
	public static boolean isRowEmptyFrom(int startColumn, GridItem row) {
		int columnCount = row.getParent().getColumnCount();
		for (int i = startColumn; i < columnCount; i++) {
			if (!row.getText(i).equals(""))
				return false;
		}
		return true;
	}
	
	/**
	 * Mirror of isRowEmptyFrom: it returns false at the first empty cell. A start column past the
	 * end yields true.
	 */
	public static boolean isRowFilledFrom(int valueCellColumnIndex, GridItem row) {
		int columnCount = row.getParent().getColumnCount();
		for (int i = valueCellColumnIndex; i < columnCount; i++) {
			if (row.getText(i).equals(""))
				return false;
		}
		return true;
	}
	
	/**
	 * Creates a GC on the default display with the dialog font and measures each string's pixel
	 * width, keeping the largest. Returns 0 for an empty array, and disposes the GC before
	 * returning.
	 */
	public static int maxTextWidth(String[] strArr) {
		int maxWidth = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		for (String str : strArr) {
			Point extent = gc.textExtent(str);
			if (extent.x > maxWidth) {
				maxWidth = extent.x;
			}
		}
		gc.dispose();
		return maxWidth;
	}

    /**
     * Same measurement as maxTextWidth, but keeps every width in input order instead of only the
     * largest.
     */
    public static int[] textWidths(String[] a) {
        int[] result = new int[a.length];
        int i = 0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        for (String str : a) {
            Point extent = gc.textExtent(str);
            result[i++] = extent.x;
        }
        gc.dispose();
        return result;
    }

    /**
     * Pixel width of one string in the dialog font, using its own GC that is disposed before
     * returning.
     */
    public static int textWidth(String s) {
        int max = 0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        Point extent = gc.textExtent(s);
        if (extent.x > max) {
            max = extent.x;
        }
        gc.dispose();
        return max;
    }

	/**
	 * Skips parameters that are excluded from the build, are methods, or use an editor control
	 * outside the listed kinds. It also skips arrays whose dimension count is not exactly one. The
	 * raw cast lets the parameter list be walked as OMParameter.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<OMParameter> getEditableParameters(OMActiveObjectClass ownerClass) {
		List<OMParameter> result = new ArrayList<OMParameter>();
		for (OMParameter param : (List<OMParameter>) (List) ownerClass.getParameters()) {
			EditorControlEnum controlType = param.getParamEditor().getEditorControlType();
			if (param.isExcludeFromBuild()
					|| ModelUtilities.isMethod(param)
					|| ((controlType != EditorControlEnum.TEXT_BOX
							&& controlType != EditorControlEnum.CHECK_BOX 
							&& controlType != EditorControlEnum.RADIO_BUTTONS 
							&& controlType != EditorControlEnum.COMBO
							&& controlType != EditorControlEnum.EDITABLE_COMBO
							&& controlType != EditorControlEnum.SLIDER
							&& controlType != EditorControlEnum.CALENDAR
							&& controlType != EditorControlEnum.FILE_CHOOSER
							&& controlType != EditorControlEnum.HYPER_ARRAY_EDITOR))
					|| (ModelUtilities.isArray(param) && param.getDimensions().size() != 1)) {
				continue;
			}
			result.add(param);
		}
		return result;
	}
	
	/**
	 * Keeps every parameter not excluded from the build, in the class's order, whatever editor it
	 * uses.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<OMParameter> getBuildParameters(OMActiveObjectClass ownerClass) {
		List<OMParameter> result = new ArrayList<OMParameter>();
		for (OMParameter param : (List<OMParameter>) (List) ownerClass.getParameters()) {
			if (!param.isExcludeFromBuild()) {
				result.add(param);
			}
		}
		return result;
	}

}
