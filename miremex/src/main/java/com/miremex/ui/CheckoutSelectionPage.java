/*
 * Presents a wizard page where the user picks one or more repository entries from a tree and a
 * local target directory, and pushes the picked entries into the owning NewLocationWizard. The
 * page counts as complete only while the tree has a selection and the directory field holds
 * non-blank text, and both the tree listener and the text listener recompute this. The root given
 * through setRootObject becomes the tree's single top node, under a string input built from its
 * repository URL. The target directory is read from and written to the dialog settings under one
 * key, so setDialogSettings must run before createControl for the stored value to be restored, and
 * saveState writes it back.
 */
package com.miremex.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class CheckoutSelectionPage  extends WizardPage {

	private static final int TREE_HEIGHT_HINT = 250;
	
	private static final int TREE_WIDTH_HINT = 450;

	/**
	 * Entry shown as the only child of the tree input; while it is null, createControl leaves the
	 * tree without input until setRootObject supplies one.
	 */
	private SvnUrlProvider root;

	private TreeViewer tree;

	private Text targetDirText;

	private Button browseButton;

	/**
	 * Key under which the last target directory is kept in the dialog settings between wizard
	 * runs.
	 */
	private static final String TARGET_DIR_KEY = "CheckoutWizardSelectionPage.STORE_TARGETDIR_ID"; //$NON-NLS-1$

	private IDialogSettings dialogSettings;

	public CheckoutSelectionPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		// Starts incomplete so the wizard's buttons stay disabled until both a selection and a
		// target directory exist.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		tree = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		CheckoutContentProvider contentProvider = new CheckoutContentProvider();
		tree.setContentProvider(contentProvider);
		tree.setLabelProvider(new WorkbenchLabelProvider());
		
		// The input is the URL string, not the root itself; CheckoutContentProvider recognises a
		// String parent and answers with root as its single child.
		if (root != null) {
			tree.setInput(root.getRepositoryUrl().toString());
		}
		
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = TREE_HEIGHT_HINT;
        data.widthHint = TREE_WIDTH_HINT;
        data.horizontalSpan = 2;
        tree.getControl().setLayoutData(data);		
		tree.addSelectionChangedListener(new ISelectionChangedListener() {
	
			public void selectionChanged(SelectionChangedEvent event) {
				// Only SvnUrlProvider elements are forwarded to the wizard, so any other selected
				// object is dropped and roots can be shorter than the selection.
				NewLocationWizard wizard = (NewLocationWizard) getWizard();
				List elementList = new ArrayList();
				for (Iterator iterator = ((IStructuredSelection) tree
						.getSelection()).iterator(); iterator.hasNext();) {
					Object next = iterator.next();
					if (next instanceof SvnUrlProvider) {
						elementList.add((SvnUrlProvider) next);
					}
				}
				SvnUrlProvider[] roots = new SvnUrlProvider[elementList.size()];
				elementList.toArray(roots);
				wizard.setRoots(roots);
				setPageComplete(!tree.getSelection().isEmpty() && isInputValid());
			}
	
		});
		
		GridData data2 = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		data2.verticalIndent = 5;
		Label label = new Label(composite, SWT.NONE);
		label.setText(WizardMessages.TARGET_DIR_LABEL);
		label.setLayoutData(data2);

		GridData text_data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		targetDirText = new Text(composite, SWT.BORDER | SWT.SINGLE
				| SWT.WRAP | SWT.V_SCROLL);
		targetDirText.setLayoutData(text_data);
		// Fills the field before the modify listener is attached, so restoring the value does not
		// recompute completeness.
		restoreTargetDir();

		targetDirText.addModifyListener(new ModifyListener() {						
			public void modifyText(ModifyEvent e) {
				setPageComplete(!tree.getSelection().isEmpty() && isInputValid());
			}

		});

		GridData button_data = new GridData();
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(DatabaseLabels.BROWSE_BUTTON);
		browseButton.setLayoutData(button_data);
		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String destination = browseDirectory();
				// DirectoryDialog.open returns null when the user cancels, which leaves the field
				// unchanged.
				if (destination != null)
					targetDirText.setText(destination);
			}

		});
						
		setMessage(WizardMessages.PAGE_MESSAGE);
		setControl(composite);
	}

	private void restoreTargetDir() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String dir = settings.get(TARGET_DIR_KEY);
			// An absent or empty stored value falls back to the home directory plus a trailing
			// separator; with no dialog settings the field stays empty, and the page cannot
			// complete until the user types a path.
			if (dir != null && !"".equals(dir))
				targetDirText.setText(dir);
			else
				targetDirText.setText(System.getProperty("user.home") + File.separator); //$NON-NLS-1$
		}
	}

	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	public void setDialogSettings(IDialogSettings dialogSettings) {
		this.dialogSettings = dialogSettings;
	}

	private void saveTargetDir() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			settings.put(TARGET_DIR_KEY, targetDirText.getText());
		}
	}

	/**
	 * Called by the wizard to persist the current target directory; it does nothing when no dialog
	 * settings were set.
	 */
	public void saveState() {
		saveTargetDir();
	}

	private String browseDirectory() {
		DirectoryDialog fd = new DirectoryDialog(getShell());
		// Browsing starts at whatever path the field currently holds.
		fd.setFilterPath(targetDirText.getText());
		return fd.open();
	}

	private boolean isInputValid() {
		// Whitespace-only text counts as empty, and the field is still null before createControl
		// has run.
		if (targetDirText != null && targetDirText.getText().trim().length() > 0) {				  
			return true;
		}
		return false;
	}

	public String getTargetDir() {
		return targetDirText != null ? targetDirText.getText() : null;
	}

	public boolean canFlipToNextPage() {
		// Next is allowed only when the page is complete and the wizard reports a following page;
		// without a wizard, the default JFace rule applies.
		NewLocationWizard wizard = (NewLocationWizard) getWizard();
		if (wizard != null)
			return isPageComplete()
					&& wizard.nextPageFor(this, false) != null;
		return super.canFlipToNextPage();
	}

	/**
	 * Works before or after createControl: before, the root is only stored for later; after, the
	 * tree is reset to the new URL and expanded two levels so the root's children are visible.
	 */
	public void setRootObject(SvnUrlProvider root) {
		this.root = root;
		if (tree != null) {
			tree.setInput(((SvnUrlWithCredentials) root).getRepositoryUrl().toString());
			tree.refresh();
			tree.expandToLevel(2);
		}
	}
	
	/**
	 * Gives the string input the root as its single child and fetches deeper children through a
	 * DeferredTreeContentManager, which loads them in background jobs for elements that support
	 * deferred fetching.
	 */
	class CheckoutContentProvider extends WorkbenchContentProvider {

		private DeferredTreeContentManager deferredManager;

		/**
		 * Recreated on every input change so that the manager is bound to the viewer currently in
		 * use.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (viewer instanceof AbstractTreeViewer) {
				this.deferredManager = new DeferredTreeContentManager(
						(AbstractTreeViewer) viewer);
			}
			super.inputChanged(viewer, oldInput, newInput);
		}

		/**
		 * Every non-null element reports children, so each node shows an expander before its
		 * children have been fetched.
		 */
		public boolean hasChildren(Object element) {
			if (element != null)
				return true;
			return false;
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof String) {
				final Object[] result = new Object[1];
				result[0] = root;
				return result;
			}
			// Once inputChanged has run on a tree viewer, deeper children come from the manager;
			// the workbench provider is used only when no manager exists.
			if (deferredManager != null) {
				return deferredManager.getChildren(parentElement);
			}
			return super.getChildren(parentElement);
		}

	}	
	
}
