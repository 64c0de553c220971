/*
 * Turns the given elements into watch expressions and, when at least one qualifies, adds them all
 * at once and opens the expressions view.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.DisplayUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.WatchUtilities;

import java.util.ArrayList;
import java.util.List;

public class AddWatchAction extends AbstractViewerAction {
	
	private OMAbstractModelElement[] elements;

	public AddWatchAction(FigureCanvasViewer viewer, OMAbstractModelElement[]elements) {
		super(viewer);
		this.elements = elements;
		setText(UiStrings.ADD_WATCH);
	}
	
	@Override
	public void run() {
		List<String> watches = new ArrayList<String>();
		for (OMAbstractModelElement e : elements) {
			// Elements excluded from the build are never watched.
			if (e.isExcludeFromBuild()) {
				continue;
			}
			if (e instanceof Function f) {
				// Only functions that are not action-only and take no arguments are watched,
				// written as a call such as name().
				if (!ModelUtilities.isActionOnly(f) && f.getArguments().isEmpty() ) {
					watches.add(e.getName()+"()");
				}
			} else if (e instanceof OMParameter param) {
				// Parameters that are methods are skipped; all others are watched by name.
				if (!ModelUtilities.isMethod(param)) {
					watches.add(e.getName());
				}
			} else if (e instanceof OMVariable || e instanceof OMOutput || e instanceof OMAbstractDataElement) {
				// Element types not named in these branches are skipped. Names are not
				// deduplicated, so a repeated element yields a repeated watch.
				watches.add(e.getName());
			}
		}
		
		// With no qualifying element nothing is added and the view is not opened.
		if (!watches.isEmpty()) {
			WatchUtilities.addWatches(watches.toArray(new String[0]));
			DisplayUtils.showView("com.miremex.debug.view.ExpressionsView");
		}
	}

}
