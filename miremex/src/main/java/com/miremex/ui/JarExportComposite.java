/*
 * Composite used on a library page to collect the path of a jar to export, plus option checkboxes.
 * The starting path comes from the workspace export history for the library id. An existing jar in
 * a sibling lib folder overrides it when FileUtils2.useLibFolder() is on, and a jar named after
 * the library inside the model folder is the fallback. Each path edit updates the page's
 * completion state, and Browse opens a save dialog. Two option checkboxes record their state in
 * optionValues and persist it as workspace custom properties; a third is tracked only in
 * optionSelected.
 */
package com.miremex.ui;

import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.library.OMLibrary;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class JarExportComposite extends Composite {
    /**
     * Holds the initial or last browsed path and seeds the file dialog; typed edits do not update
     * it, so getJarPath reads the text field instead.
     */
    private String jarPath = null;
    private Label pathLabel = null;
    /**
     * Maps an ExportWizard mode key to the Boolean state of its checkbox.
     */
    private Map<Integer, Object> optionValues = new HashMap<>();
    private Text pathText = null;
    private Button browseButton = null;
    private LibraryPage page;
    private OMLibrary library;
    private boolean optionSelected;
    private Button optionCheckbox;

    public JarExportComposite(Composite parent, int style, LibraryPage page, OMLibrary library) {
        super(parent, style);
        this.page = page;
        this.library = library;
        createControls();
    }

    private void createControls() {
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment = GridData.FILL;

        GridData gridData1 = new GridData();
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.verticalAlignment = GridData.CENTER;

        GridData gridData2 = new GridData();
        gridData2.horizontalAlignment = GridData.END;
        gridData2.verticalAlignment = GridData.CENTER;

        GridLayout gridLayout = new GridLayout();
        // Four columns: the right-aligned label, the stretching text field, and the Browse button
        // spanning two; every later row spans all four.
        gridLayout.numColumns = 4;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 18;
        gridLayout.makeColumnsEqualWidth = false;
        this.setLayout(gridLayout);
        this.setSize(new Point(401, 138));
        pathLabel = new Label(this, SWT.RIGHT);
        pathLabel.setText(DialogMessages.ja);
        pathLabel.setLayoutData(gridData2);
        pathText = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL);
        pathText.setLayoutData(gridData1);
        // May be null when there is no history, which leads to the default path below.
        this.jarPath = MireMexWorkspace.getGlobalContext().getSettings().getExportHistory(this.library.getId());
        if (FileUtils2.useLibFolder()) {
            // Example: model folder /w/proj/models and library "My Lib-2" give
            // /w/proj/lib/MyLib2.jar, since every non-alphanumeric character is stripped from the
            // name.
            File f = new File(new File(this.library.getModel().getModelFolder()).getParent() + File.separator + "lib" + File.separator + this.library.getName().replaceAll("[^\\p{Alnum}]", "") + ".jar");
            // An existing jar in the lib folder replaces any history path.
            if (f.exists()) {
                try {
                    // On IOException the path from history, possibly null, is kept.
                    jarPath = f.getCanonicalPath();
                } catch (IOException ex) {
                    //do nothing
                }
            }
        }
        // Example: model folder /w/proj/models and library "Lib" give /w/proj/models/Lib.jar.
        if (this.jarPath == null) {
            String folder = this.library.getModel().getModelFolder();
            // The separator is added only when missing, so the file name is never glued onto the
            // folder name or doubled.
            if (!folder.endsWith(File.separator)) {
                folder += File.separator;
            }
            this.jarPath = folder + this.library.getName().replaceAll("[^\\p{Alnum}]", "") + ".jar";
        }
        pathText.setText(this.jarPath);
        pathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Blank or whitespace-only text marks the page incomplete.
                page.setPageComplete(isInputValid());
            }
        });

        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText(DialogMessages.ma);
        browseButton.setLayoutData(gridData);
        browseButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                String path = browseForJar();
                // The dialog returns null when cancelled, leaving the current text unchanged.
                if (path != null) {
                    // setText fires the modify listener, so completion is rechecked for the chosen
                    // path.
                    pathText.setText(path);
                    jarPath = path;
                }
            }
        });
        // Options
        addOption(ExportWizard.MODE_NEW, DialogMessages.ak, "externalize");
        addOption(ExportWizard.MODE_EXISTING, DialogMessages.id, "javadoc");
        optionCheckbox = new Button(this, SWT.CHECK);
        optionCheckbox.setText(DialogMessages.iij);
        gridData = new GridData();
        gridData.horizontalSpan = 4;
        gridData.verticalIndent = 8;
        optionCheckbox.setLayoutData(gridData);
        optionCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                optionSelected = optionCheckbox.getSelection();
            }
        });
        // Captures the initial checkbox state so isOptionSelected is defined before any click.
        this.optionSelected = optionCheckbox.getSelection();

        Label info = new Label(this, SWT.NONE);
        info.setText(String.format(DialogMessages.kfi, library.getModel().getName()));
        gridData = new GridData();
        gridData.horizontalSpan = 4;
        gridData.horizontalIndent = 15;
        info.setLayoutData(gridData);
    }

    private void addOption(final int optionKey, String label, final String propertyName) {
        Button button = new Button(this, SWT.CHECK);
        button.setText(label);
        // A missing property means unchecked; a stored value must be a Boolean for the cast to
        // succeed.
        button.setSelection(MireMexWorkspace.getGlobalContext().getSettings().getCustomProperties().get(propertyName) == null ? false : (boolean) MireMexWorkspace.getGlobalContext().getSettings().getCustomProperties().get(propertyName));
        GridData gridData = new GridData();
        gridData.horizontalSpan = 4;
        gridData.verticalIndent = 8;
        button.setLayoutData(gridData);
        // Seeded here so getOptionValue returns a value before any click.
        optionValues.put(optionKey, button.getSelection());
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Button b = (Button) event.widget;
                boolean selected = b.getSelection();
                optionValues.put(optionKey, selected);
                // Persisted on every click, not only when the wizard finishes.
                MireMexWorkspace.getGlobalContext().getSettings().setCustomProperty(propertyName, selected);
            }
        });
    }

    private boolean isInputValid() {
        if (this.pathText == null || this.pathText.getText() == null || this.pathText.getText().trim().length() == 0) {
            return false;
        }
        return true;
    }

    public Text getPathText() {
        return this.pathText;
    }

    public String getJarPath() {
        // Returns the current field text, which may differ from jarPath after typing.
        return pathText != null ? pathText.getText() : null;
    }

    private String browseForJar() {
        FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
        dialog.setFileName(jarPath);
        dialog.setFilterNames(new String[]{DialogMessages.kf});
        dialog.setFilterExtensions(new String[]{"*.jar"});

        String value = dialog.open();
        return value;
    }

    public Object getOptionValue(Integer optionKey) {
        // Returns null for a key that was never added, and a Boolean for either of the two added
        // options.
        return optionValues.get(optionKey);
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }
}
