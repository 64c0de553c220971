/*
 * Builds the body of an export wizard page and reports the user's choices back to the owning
 * ExportWizardPage. The constructor sets a three-column grid, reads the saved options from dialog
 * settings and then builds the rows: a class combo limited to classes that contain a 3D window, an
 * optional Omniverse target row, a local folder row, and two checkboxes. Every text edit, mode
 * switch and the end of construction recompute isPageValid and push the result through
 * wizardPage.setPageComplete. The public getters read the live widget state, so they are
 * meaningful only after the constructor has run.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Export page body: pick a class that has a 3D window, a target (Omniverse URL or local folder),
 * and the export options.
 */
class RenderModelWizardPageComposite extends Composite {

    /**
     * Current target mode: true for a local folder, false for Omniverse. It is set from settings
     * in createControls and then kept in step with the local radio button by its listener.
     */
    private boolean localRender;
    private Button browseButton;
    /**
     * Shared by both rows and overwritten by focus loss, by browsing and by each row's history
     * lookup. The public getter does not read it.
     */
    private String renderPath = null;
    private Text localPathText = null;
    private Text omniversePathText = null;
    private final ExportWizardPage wizardPage;
    private final OMModel model;
    private Button openSceneButton = null;
    private Button exportObjectsButton = null;
    private String selectedClassName;
    private Combo classCombo = null;
    /**
     * Parallel to the combo items: index i here is the class shown at combo index i.
     */
    private final List<OMActiveObjectClass> activeObjectClasses = new ArrayList<>();
    /**
     * May be null, in which case every option falls back to its default.
     */
    private final IDialogSettings dialogSettings;

    /**
     * Keys under which the three options are looked up in dialogSettings; each value is read as a
     * boolean.
     */
    public static final String OPEN_SCENE_AFTER_EXPORT_KEY = "RenderModelWizardPageComposite.OPEN_SCENE_AFTER_EXPORT";
    public static final String LOCAL_RENDER_KEY = "RenderModelWizardPageComposite.LOCAL_RENDER";
    public static final String EXPORT_3D_OBJECTS_KEY = "RenderModelWizardPageComposite.EXPORT_3D_OBJECTS";

    public RenderModelWizardPageComposite(Composite parent, int style, ExportWizardPage wizardPage, OMModel model, IDialogSettings dialogSettings) {
        super(parent, style);
        this.wizardPage = wizardPage;
        this.model = model;
        this.dialogSettings = dialogSettings;
        // The layout must be set before createControls adds children, because each child's
        // GridData is interpreted by this GridLayout.
        createLayout();
        createControls();
    }



    private void createLayout() {
        // Three columns. Every row must fill all three cells, which is why empty Labels are added
        // as fillers throughout.
        GridLayout grid0 = new GridLayout(3, false);
        grid0.marginWidth = 15;
        grid0.horizontalSpacing = 10;
        grid0.verticalSpacing = 10;
        setLayout(grid0);
    }

    /**
     * Returns a new instance on each call because an SWT GridData must not be shared between
     * controls. The span of 3 makes the separator cover a full row.
     */
    private static GridData createSeparatorData() {
        GridData separatorData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        separatorData.horizontalSpan = 3;
        return separatorData;
    }

    private void createControls() {
        // Both options default to true when nothing is stored. getBoolean on a missing key would
        // give false, so the null check comes first.
        boolean openSceneAfterExport = true, exportObjects = true;
        // In local-only mode the Omniverse radio and its row are never created, and
        // omniversePathText stays null.
        boolean localOnly = FileUtils2.isLocalRenderOnly();
        localRender = localOnly;
        if (dialogSettings != null) {
            // Example: a stored "false" gives false; no stored entry gives true.
            openSceneAfterExport = dialogSettings.get(OPEN_SCENE_AFTER_EXPORT_KEY) == null ? true : dialogSettings.getBoolean(OPEN_SCENE_AFTER_EXPORT_KEY);
            exportObjects = dialogSettings.get(EXPORT_3D_OBJECTS_KEY) == null ? true : dialogSettings.getBoolean(EXPORT_3D_OBJECTS_KEY);
            // Parsed as (localOnly || key missing) ? true : stored value. So local-only mode or a
            // missing entry forces local render, and otherwise a stored "false" selects Omniverse
            // mode.
            localRender = localOnly || dialogSettings.get(LOCAL_RENDER_KEY) == null ? true : dialogSettings.getBoolean(LOCAL_RENDER_KEY);
        }

        final GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
        Label exportClassLabel = new Label(this, SWT.NONE);
        exportClassLabel.setText(DatabaseLabels.renderExportClass);
        exportClassLabel.setLayoutData(gridData);

        // Fills the first row's second cell and also fills activeObjectClasses, which isPageValid
        // checks later in this method.
        createClassCombo();

        GridData gridData1 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.horizontalAlignment = SWT.FILL;
        gridData1.horizontalSpan = 2;
        // Filler for the third cell of the class row.
        new Label(this, SWT.NONE);

        GridData separator0 = new GridData(GridData.FILL, SWT.CENTER, true, false);
        separator0.horizontalSpan = 3;
        new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(separator0);

        // Cell count for this block: radio plus two fillers, Omniverse label and text plus one
        // filler, a separator, local radio plus two fillers. That keeps each row at three cells
        // before the local row's label, text and browse button.
        if (!localOnly) {
            final Button omniverseRender = new Button(this, SWT.RADIO);
            new Label(this, SWT.NONE);
            new Label(this, SWT.NONE);
            omniverseRender.setText(DatabaseLabels.renderToOmniverse);
            omniverseRender.setEnabled(OmniverseHelper.isOmniverseConnectorInstalled());
            // Radio buttons in the same parent are mutually exclusive in SWT, so this one and the
            // local radio always show opposite states.
            omniverseRender.setSelection(!localRender);

            // The Omniverse path is editable only while local render is off.
            createOmniverseRow(localRender);
            new Label(this, SWT.NONE);

            new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(createSeparatorData());

            final Button localRenderButton = new Button(this, SWT.RADIO);
            localRenderButton.setText(DatabaseLabels.renderLocally);
            localRenderButton.setEnabled(true);
            localRenderButton.setVisible(!localOnly);
            // SWT sends a selection event to a radio button when it gets deselected too. This one
            // listener therefore handles switching in both directions. It uses openSceneButton,
            // which is created later in this method but before any user can click.
            localRenderButton.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    localRender = localRenderButton.getSelection();
                    // Enabled in local mode, or in Omniverse mode only when open-stage is
                    // supported.
                    openSceneButton.setEnabled(isLocalRender() || OmniverseHelper.isOpenStageSupported());
                    // Visibility follows the same capability test that createControls uses for the
                    // initial state, recomputed for the new mode.
                    openSceneButton.setVisible(isLocalRender() ? FileUtils2.isLocalViewerAvailable() : OmniverseHelper.isOpenStageSupported());
                    openSceneButton.setText(isLocalRender() ? DatabaseLabels.openSceneLocally : DatabaseLabels.openSceneInOmniverse);
                    openSceneButton.requestLayout();

                    localPathText.setEnabled(isLocalRender());
                    omniversePathText.setEnabled(!isLocalRender());
                    browseButton.setEnabled(isLocalRender());
                    // Revalidate, because which path is checked depends on the mode.
                    wizardPage.setPageComplete(isPageValid());
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });
            // setSelection does not send a selection event, so the initial enabled states come
            // from the arguments passed to the row builders rather than from this listener.
            localRenderButton.setSelection(localRender);

            new Label(this, SWT.NONE);
            new Label(this, SWT.NONE);
        }
        // The local row is always built, so localPathText is set after construction.
        createLocalRow(localRender);

        new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(createSeparatorData());

        GridData openSceneGD = new GridData();
        openSceneGD.horizontalSpan = 3;

        exportObjectsButton = new Button(this, SWT.CHECK);
        exportObjectsButton.setText(DatabaseLabels.export3DObjects);
        exportObjectsButton.setLayoutData(openSceneGD);
        exportObjectsButton.setSelection(exportObjects);

        GridData openSceneGD2 = new GridData();
        openSceneGD2.horizontalSpan = 3;

        openSceneButton = new Button(this, SWT.CHECK);
        openSceneButton.setSelection(openSceneAfterExport);
        // The label is picked for the initial mode here; the radio listener relabels it when the
        // mode changes.
        openSceneButton.setText(localRender ? DatabaseLabels.openSceneLocally : DatabaseLabels.openSceneInOmniverse);
        // The checkbox is shown only if the chosen target can open the scene: a local viewer, or
        // Omniverse open-stage support.
        boolean openSceneEnabled = localRender ? FileUtils2.isLocalViewerAvailable() : (OmniverseHelper.isOpenStageSupported());
        openSceneButton.setVisible(openSceneEnabled);
        // A stored true is still shown unchecked when the current target cannot open scenes.
        openSceneButton.setSelection(openSceneAfterExport && openSceneEnabled);
        openSceneButton.setLayoutData(openSceneGD2);
        openSceneButton.setEnabled(OmniverseHelper.isOpenStageSupported() || localRender);

        // The hint is attached only when the page opens in Omniverse mode.
        if (!localRender) {
        	ComponentUtils.decoratorHandler(new ControlDecoration(openSceneButton, SWT.TOP | SWT.RIGHT), true, Labels.omniverseOpenSceneHint);
        }

        // Initial validation, so a prefilled path can complete the page right away.
        wizardPage.setPageComplete(isPageValid());
    }

    private void createOmniverseRow(boolean enabled) {
        final GridData gd1 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
        gd1.horizontalIndent = 20;
        Label renderScriptLabel = new Label(this, SWT.NONE);
        renderScriptLabel.setText(DatabaseLabels.omniverseFilePath);
        renderScriptLabel.setLayoutData(gd1);

        final GridData gd2 = new GridData(GridData.FILL, GridData.CENTER, true, false);
        omniversePathText = new Text(this, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        omniversePathText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                // renderPath changes only when focus is lost. getRenderPath reads the text fields
                // directly.
                renderPath = omniversePathText.getText();
            }
        });
		// The parameter carries localRender, so the field is enabled only in Omniverse mode.
		omniversePathText.setEnabled(!enabled);
		ComponentUtils.decoratorHandler(new ControlDecoration(omniversePathText, SWT.TOP | SWT.RIGHT), true, Labels.omniversePathHint);

        omniversePathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                wizardPage.setPageComplete(isPageValid());
            }
        });

        // Render history is stored per model id; one entry serves both rows, split by its prefix.
        renderPath = MireMexWorkspace.getGlobalContext().getSettings().getRenderHistory(model.getId());

        // Only an Omniverse-style history entry prefills this field; any other entry leaves it
        // empty.
        if (renderPath != null && !renderPath.startsWith("omniverse://")) {
            renderPath = null;
        }
        if (renderPath == null) {
            renderPath = "";
        }
        omniversePathText.setLayoutData(gd2);
        omniversePathText.setText(renderPath);
    }

    private void createLocalRow(boolean enabled) {
        final GridData gd1 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
        gd1.horizontalIndent = 20;
        Label renderScriptLabel = new Label(this, SWT.LEFT);
        renderScriptLabel.setText(DatabaseLabels.localFolderPath);
        renderScriptLabel.setLayoutData(gd1);

        final GridData gd2 = new GridData(GridData.FILL, GridData.CENTER, true, false);
        localPathText = new Text(this, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        localPathText.setEnabled(enabled);
		ComponentUtils.decoratorHandler(new ControlDecoration(localPathText, SWT.TOP | SWT.RIGHT), true, Labels.localPathHint);

        localPathText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                renderPath = localPathText.getText();
            }
        });

        // Looked up again because createOmniverseRow may have replaced renderPath with an empty
        // string.
        renderPath = MireMexWorkspace.getGlobalContext().getSettings().getRenderHistory(model.getId());
        // Inverse of the Omniverse row's test, so a history entry prefills exactly one of the two
        // fields. Without a usable entry the default is the model folder joined by the platform
        // separator to the default render folder name.
        if (renderPath == null || renderPath.startsWith("omniverse://")) {
            renderPath = new File(model.getModelFolder()).toString() + File.separator + DatabaseLabels.defaultRenderFolder;
        }
        localPathText.setLayoutData(gd2);
        localPathText.setText(renderPath);

        // Added after setText, so setting the prefilled text does not trigger validation here;
        // createControls validates once at the end instead.
        localPathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                wizardPage.setPageComplete(isPageValid());
            }
        });

        final GridData gd3 = new GridData();
        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText(DatabaseLabels.browse);
        // Fixes the width to the button's preferred size so the grid doesn't stretch it.
        gd3.widthHint = browseButton.computeSize(-1, -1).x;
        browseButton.setLayoutData(gd3);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // DirectoryDialog.open returns null on cancel, and the text is then left
                // unchanged.
                renderPath = chooseDirectory();
                if (renderPath != null) {
                    localPathText.setText(renderPath);
                }
            }
        });
        browseButton.setEnabled(enabled);
    }

    private String chooseDirectory() {
        DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
        // The dialog opens at whatever folder is currently typed.
        directoryDialog.setFilterPath(localPathText.getText());
        return directoryDialog.open();
    }

    private boolean isLocalPathValid() {
        // Whitespace-only counts as empty. The folder's existence is not checked.
        if (localPathText == null || localPathText.getText() == null || localPathText.getText().trim().length() == 0) {
            return false;
        }
        return true;
    }

    private boolean isPageValid() {
        // With no class that has a 3D window there is nothing to export, so the page is never
        // complete.
        if (activeObjectClasses.stream().count() == 0) {
            return false;
        }
        // Only the path for the active mode is checked; the other field may hold anything.
        return isLocalRender() ? isLocalPathValid() : isOmniversePathValid();
    }

    private boolean isOmniversePathValid() {
        if (!isTextFilled(omniversePathText)) {
            return false;
        }

        // Lowercasing lets a name ending in ".USD" pass the suffix test.
        String omniversePath = omniversePathText.getText().trim().toLowerCase();
        try {
            // URI.create throws IllegalArgumentException on bad syntax, so, for example, a path
            // containing a space is rejected here before the prefix and suffix tests.
            URI.create(omniversePath);
        } catch (Exception e) {
            return false;
        }

        if (!omniversePath.startsWith("omniverse://") || !omniversePath.endsWith(".usd")) {
            return false;
        }

        return true;
    }

    private boolean isTextFilled(Text text) {
        return text != null && text.getText() != null && text.getText().trim().length() != 0;
    }

    /**
     * Combo entries and activeObjectClasses are added in the same order. getSelectedClass relies
     * on their indices matching.
     */
    private void createClassCombo() {
        GridData gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
        // Read-only, so the user can pick only listed classes and the selection index always maps
        // into activeObjectClasses.
        classCombo = new Combo(this, SWT.READ_ONLY);
        classCombo.setLayoutData(gridData);
        classCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the remembered name is updated; getSelectedClass reads the index directly
                // from the combo.
                if (classCombo.getSelectionIndex() != -1) {
                    selectedClassName = classCombo.getText();
                }
            }
        });
        // Ignored classes are dropped before the recursive 3D-window search runs on each remaining
        // class.
        model.getActiveObjectClasses().stream()
            .filter(ModelUtilities::notIgnored)
            .filter(aoc -> hasWindow3D(aoc))
            .forEach(aoc -> {
                classCombo.add(aoc.getName());
                activeObjectClasses.add(aoc);
            });


        // With no matching class the combo is left without a selection.
        if (activeObjectClasses.stream().count() == 0) {
            return;
        }

        // Both branches below end with a selection, because the list is known to be non-empty
        // here.
        OMActiveObjectClass defaultClass = activeObjectClasses.get(0);
        // Reselect a previously chosen class by name, falling back to the first entry when it is
        // no longer listed.
        if (selectedClassName != null) {
            int index = 0;
            for (OMActiveObjectClass aoc : activeObjectClasses) {
                if (aoc.getName().equals(selectedClassName)) {
                    // The loop index follows list order, which equals combo order, so the matching
                    // name selects the right item.
                    classCombo.select(index);
                    break;
                }
                index++;
            }
            if (classCombo.getSelectionIndex() == -1) {
                selectedClassName = defaultClass.getName();
                classCombo.select(0);
            }
        } else {
            selectedClassName = defaultClass.getName();
            classCombo.select(0);
        }
    }

    /**
     * Searches recursively through nested containers and through embedded objects whose class
     * reference is resolved. Any exception is logged and counted as "no 3D window".
     */
    private boolean hasWindow3D(IContainer eContainer) {
        try {
            // Depth-first: the first 3D window found at any depth stops the search with true.
            for (OMAbstractModelElement el : eContainer.getChildren()) {
                if (el instanceof OMWindow3D) {
                    return true;
                }

                if (el instanceof IContainer) {
                    if (hasWindow3D((IContainer) el))
                    return true;
                }

                if (el instanceof OMEmbeddedObjectPresentation) {
                    OMEmbeddedObjectPresentation eop = ((OMEmbeddedObjectPresentation)el);
                    if (eop.getOwner() != null &&
                            eop.getOwner().getAocReference() != null &&
                            eop.getOwner().getAocReference().isResolved()) {
                        // Descends into the referenced class's own contents, so a class counts
                        // when one of its embedded objects has a 3D window.
                        if (hasWindow3D((IContainer)eop.getOwner().getAocReference().getElement())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
        }
        return false;
    }

    public OMActiveObjectClass getSelectedClass() {
        // With no listed classes the index is -1 and the list lookup throws
        // IndexOutOfBoundsException; isPageValid keeps the page incomplete in that case.
        return activeObjectClasses.get(classCombo.getSelectionIndex());
    }

    public String getRenderPath() {
        // Returns the raw text of the active field, untrimmed, even though validation trims it.
        return isLocalRender() ? localPathText.getText() : omniversePathText.getText();
    }

    public boolean isOpenSceneSelected() {
        // Reflects the checkbox even when it is hidden; createControls unchecks it at start when
        // the target cannot open scenes.
        return openSceneButton.getSelection();
    }

    public boolean isLocalRender() {
        return localRender;
    }

    public boolean isExportObjectsSelected() {
        // The stored or default value, unless the user has changed the checkbox.
        return exportObjectsButton.getSelection();
    }
}
