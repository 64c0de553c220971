/*
 * Base wizard page that holds a RouteProviderModel and manages its routeGraphFile folder path.
 * createBrowseListener opens a directory dialog, stores the chosen folder in both the model and
 * the given text field, and then calls refresh. hasRoutingGraph resolves the stored path against
 * the model name as a folder, just as the dialog does, and asks SharedUtils whether a GraphHopper
 * routing graph is there.
 */
package com.miremex.ui;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.util.FileUtils;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

public abstract class FolderSelectionPage extends WizardPage implements TypedWizardPage {
	private RouteProviderModel model;

	protected FolderSelectionPage(RouteProviderModel model) {
		super(Labels.folderSelectionPageName);
		this.model = model;
	}

	public RouteProviderModel getModel() {
		return model;
	}

	SelectionAdapter createBrowseListener(final Text text) {
		SelectionAdapter l = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getControl().getShell());
				String fp = model.routeGraphFile.getValue();
				File f = new File(fp);
				// A missing or relative path is tried under the model folder. For example, "graph"
				// with model name "/work/m" opens at "/work/m/graph" if it exists; otherwise the
				// dialog opens at "/work/m".
				if (!f.exists() || !f.isAbsolute()) {
					String modelFolder = model.getName();
					fp = modelFolder + File.separator + fp;
					f = new File(fp);
					if (f.exists() && f.isAbsolute()) {
						fp = f.getAbsolutePath();
					} else {
						fp = modelFolder;
					}
				} else {
					fp = f.getAbsolutePath();
				}

				dlg.setFilterPath(fp);
				String selectedDir = dlg.open();
				// A cancelled dialog returns null and leaves the model unchanged.
				if (selectedDir == null) {
					return;
				}

				String modelRoot = model.getName();
				// The trailing separator stops "/work/m" from matching inside "/work/m2/data".
				if (!modelRoot.endsWith(File.separator)) {
					modelRoot += File.separator;
				}
				String relPath = null;
				if (selectedDir.contains(modelRoot)) {
					relPath = FileUtils.getRelativePath(new File(modelRoot), new File(selectedDir));
				}

				selectedDir = relPath != null ? relPath : selectedDir;
				model.routeGraphFile.setValue(selectedDir); // if resource is inside model location then use relative path
				text.setText(selectedDir);
				refresh();
			}
		};
		return l;
	}

	boolean hasRoutingGraph() {
		String sfolder = model.routeGraphFile.getValue();
		File folder = new File(sfolder);
		// A relative value is joined to the model name, the same base the browse handler uses.
		return SharedUtils
				.folderContainsGraphHopperRoutingGraph(folder.isAbsolute() ? folder.getAbsolutePath()
						: model.getName() + File.separator + sfolder);
	}

	@Override
	public WizardMarker getHost() {
		return getModel();
	}
}
