/*
 * Fills the intro's example page from the examples plug-in's bundle. Any change of category or
 * search text calls showModels, which rebuilds the model list and the parallel path list from the
 * bundle's entries. A double click maps the item's index back to its bundle path, opens that model
 * as a local file and closes the intro. createControls must run first, because every other method
 * uses the widgets it creates.
 */
package com.miremex.views.intro;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.examples.ExamplesPlugIn;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * The example models: a category is a folder of example models of the examples plug-in (models,
 * basicmodels ...), each model stands in a folder of its name. The list shows the models of the
 * chosen category whose names hold the search text; a double click opens the model.
 */
public class SamplesPage implements MireMexIntroPage {

	private final MireMexIntroPart part;
	private Text searchText;
	private org.eclipse.swt.widgets.List categoryList;
	private org.eclipse.swt.widgets.List modelList;
	/**
	 * Bundle paths of the listed models, in the same order as modelList's items. showModels clears
	 * and refills both together, so an index into one is valid in the other.
	 */
	private final List<String> shownModelPaths = new ArrayList<>();

	public SamplesPage(MireMexIntroPart part) {
		this.part = part;
	}

	@Override
	public void createControls(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		searchText = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.CANCEL);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		searchText.addModifyListener(e -> showModels());
		categoryList = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE);
		categoryList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		categoryList.setItems(MireMexWorkbenchWindowAdvisor.EXAMPLE_MODELS_SUBFOLDERS);
		categoryList.addListener(SWT.Selection, e -> showModels());
		modelList = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		modelList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		modelList.addListener(SWT.DefaultSelection, e -> openSelectedModel());
		activateFirstCategory();
	}

	public void setFocusToSearch() {
		searchText.setFocus();
	}

	public void activateFirstCategory() {
		categoryList.select(0);
		showModels();
	}

	/**
	 * @param category the category, optionally followed by "/" and text to search in it
	 */
	public void activateCategory(String category) {
		int slash = category.indexOf('/');
		// For example, "models / bus" gives the category "models" and the search "bus". An unknown
		// category gives -1, and the next line then picks the first category.
		int index = categoryList.indexOf(slash < 0 ? category.trim() : category.substring(0, slash).trim());
		categoryList.select(Math.max(index, 0));
		// A programmatic select sends no Selection event in SWT, so the explicit showModels below
		// is what lists the newly selected category.
		searchText.setText(slash < 0 ? "" : category.substring(slash + 1).trim()); //$NON-NLS-1$
		showModels();
	}

	public void activateCategoryAndSaveInPreferences(String category) {
		activateCategory(category);
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		// Stores the category actually selected, which is the first one when the given name was
		// not found.
		store.setValue("MireMex.ExamplesPageCategory", categoryList.getItem(categoryList.getSelectionIndex())); //$NON-NLS-1$
		store.setValue("MireMex.ExamplesPageSubCategory", searchText.getText()); //$NON-NLS-1$
	}

	@Override
	public void resetView() {
		searchText.setText(""); //$NON-NLS-1$
		activateFirstCategory();
	}

	private void showModels() {
		modelList.removeAll();
		shownModelPaths.clear();
		if (categoryList.getSelectionIndex() < 0) {
			return;
		}
		String folder = categoryList.getItem(categoryList.getSelectionIndex());
		String search = searchText.getText().trim().toLowerCase();
		Bundle bundle = ExamplesPlugIn.getDefault().getBundle();
		// getEntryPaths gives null when nothing lies under the folder. The entries are sorted, so
		// the models are listed in name order.
		Enumeration<String> entries = bundle.getEntryPaths(folder + "/"); //$NON-NLS-1$
		List<String> modelFolders = entries == null ? new ArrayList<>() : Collections.list(entries);
		Collections.sort(modelFolders);
		for (String modelFolder : modelFolders) {
			// Folder "models" and entry "models/Bus/" give the name "Bus" and the path
			// "models/Bus/Bus.alp". For a plain file the path has no entry, so getEntry drops it.
			// An empty search is contained in every name, so it shows all models.
			String name = modelFolder.substring(folder.length() + 1).replace("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String modelPath = modelFolder + name + ".alp"; //$NON-NLS-1$
			if (bundle.getEntry(modelPath) != null && name.toLowerCase().contains(search)) {
				modelList.add(name);
				shownModelPaths.add(modelPath);
			}
		}
	}

	private void openSelectedModel() {
		int index = modelList.getSelectionIndex();
		if (index < 0) {
			return;
		}
		try {
			// toFileURL gives a file URL, so getFile yields a local path to open. Any failure is
			// only logged, and the intro stays open.
			URL url = FileLocator.toFileURL(ExamplesPlugIn.getDefault().getBundle().getEntry(shownModelPaths.get(index)));
			MireMexWorkbenchWindowAdvisor.openModelsList(new String[] { url.getFile() }, false);
			PlatformUI.getWorkbench().getIntroManager().closeIntro(part);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
}
