/*
 * Builds the body of the new-experiment wizard page: a name field, a root-agent combo, a table of
 * experiment types with a description label, and an optional base-experiment combo. Choosing a
 * type refreshes the description and replaces the name if it is still the generated default. It
 * also puts errors on the owning page when the model lacks what that type needs. Every edit of the
 * name runs element-name validation for the selected type, which sets the page's messages, its
 * completeness and this composite's valid flag. The owning ExperimentWizardPage supplies the model
 * and the blocking and parameter checks, and reads the chosen values back through the getters.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.TestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class NewExperimentComposite extends Composite {
    /**
     * One message shared by the compare-runs, optimization, sensitivity-analysis and calibration
     * checks in onTypeSelected.
     */
    private static final String errorMessage = DatabaseLabels.experimentParametersMissing;
    /**
     * Resolves type icons from the plugin bundle's symbolic name and is used by loadImage.
     */
    protected static final ImageManager imageManager =
            new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());

    /**
     * The owning page: it receives messages and completeness, and answers whether a type is
     * custom-blocked and whether the model has parameters.
     */
    private final ExperimentWizardPage provider;
    private Label nameLabel;
    private Text nameText;
    private Label infoLabel;

    private Label typeLabel;
    private Combo aocCombo;

    private final OMModel model;

    private Button enableButton;
    private Combo experimentCombo;
    private TableViewer typeViewer;
    /**
     * Set by the name listener. It is false only after a validation result whose severity is
     * neither OK nor WARNING.
     */
    private boolean valid = true;
    private boolean flag = false;
    /**
     * Static, so every instance uses the same gray for the foreground of blocked types.
     */
    private final static Color grayColor = new Color(null, 192, 192, 192);
    /**
     * Holds the type that was current before the latest selection event, so onTypeSelected can
     * tell when TEST is being left. It starts as SIMULATION in createNameRow.
     */
    private ExperimentType selectedType = null;
    /**
     * The last name this composite generated. While the text still equals it, a type change swaps
     * in a new generated name.
     */
    private String defaultName = null;

    /**
     * Images are cached per experiment class name, so types that return the same class name share
     * one Image. HashMap.computeIfAbsent stores nothing for a null result, so a type without an
     * icon is looked up again on each call.
     */
    private class TypeLabelProvider extends LabelProvider implements IColorProvider {
        private final Map<String, Image> images = new HashMap<>();

        @Override
        public Image getImage(Object element) {
            return images.computeIfAbsent(((ExperimentType) element).getExperimentClassName(),
                    NewExperimentComposite::loadImage);
        }

        @Override
        public String getText(Object element) {
            return ((ExperimentType) element).getTitle();
        }

        @Override
        public void addListener(ILabelProviderListener listener) {
            // do nothing
        }

        /**
         * Each cached image was created by loadImage and is owned here, so it is disposed and the
         * cache is emptied.
         */
        @Override
        public void dispose() {
            for (Image image : images.values()) {
                image.dispose();
            }
            images.clear();
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
            // do nothing
        }

        @Override
        public Color getBackground(Object element) {
            return null;
        }

        /**
         * A null return keeps the table's default colour; only types that the provider reports as
         * custom-blocked are grayed.
         */
        @Override
        public Color getForeground(Object element) {
            ExperimentType expType = (ExperimentType) element;
            return provider.isCustomBlocked(expType) ? grayColor : null;
        }
    }

    /**
     * The viewer input is the array itself, so setInput must receive an ExperimentType[]; any
     * other input fails the cast.
     */
    private class TypeContentProvider implements IStructuredContentProvider {

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }

        @Override
        public void dispose() {
            //do nothing
        }

        @Override
        public Object[] getElements(Object element) {
            return (ExperimentType[]) element;
        }
    }

    /**
     * Each type supplies a localized title and description and a display name used as the base for
     * free element names. It also supplies a class name used as the icon key and an element class
     * used by name validation. MONTE_CARLO and SENSITIVITY_ANALYSiS reuse PARAM_VARIATION's class
     * name and ParamVariationExperiment, and CALIBRATION reuses OPTIMIZATION's. TEST borrows
     * CUSTOM's class name for its icon but validates against TestExperiment.
     */
    public enum ExperimentType {
        SIMULATION() {
            public String getTitle() {
                return DatabaseLabels.simulationTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.simulationDescription;
            }

            public String getDisplayName() {
                return "Simulation";
            }

            public String getExperimentClassName() {
                return "SimulationExperiment";
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return SimulationExperiment.class;
            }
        },
        OPTIMIZATION() {
            public String getTitle() {
                return DatabaseLabels.optimizationTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.optimizationDescription1 + "\n" +
                        DatabaseLabels.optimizationDescription2 + "\n" +
                        DatabaseLabels.optimizationDescription3;
            }

            public String getDisplayName() {
                return "Optimization";
            }

            public String getExperimentClassName() {
                return "OptimizationExperiment";
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return OptimizationExperiment.class;
            }
        },

        PARAM_VARIATION() {
            public String getTitle() {
                return DatabaseLabels.paramVariationTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.paramVariationDescription1 + "\n" +
                        DatabaseLabels.paramVariationDescription2;
            }

            public String getDisplayName() {
                return "ParametersVariation";
            }

            public String getExperimentClassName() {
                return "ParamVariationExperiment";
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return ParamVariationExperiment.class;
            }
        },

        COMPARE_RUNS() {
            public String getTitle() {
                return DatabaseLabels.compareRunsTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.compareRunsDescription1 + "\n" +
                        DatabaseLabels.compareRunsDescription2;
            }

            public String getDisplayName() {
                return "CompareRuns";
            }

            public String getExperimentClassName() {
                return "CompareRunsExperiment";
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return CompareRunsExperiment.class;
            }
        },

        MONTE_CARLO() {
            public String getTitle() {
                return DatabaseLabels.monteCarloTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.monteCarloDescription1 + "\n" +
                        DatabaseLabels.monteCarloDescription2;
            }

            public String getDisplayName() {
                return "MonteCarlo";
            }

            public String getExperimentClassName() {

                // Delegating keeps the icon key equal to PARAM_VARIATION's, so both rows show the
                // same cached image.
                return PARAM_VARIATION.getExperimentClassName();
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {

                return ParamVariationExperiment.class;
            }
        },

        SENSITIVITY_ANALYSiS() {
            public String getTitle() {
                return DatabaseLabels.sensitivityAnalysisTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.sensitivityAnalysisDescription;
            }

            public String getDisplayName() {
                return "SensitivityAnalysis";
            }

            public String getExperimentClassName() {
                return PARAM_VARIATION.getExperimentClassName();
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return ParamVariationExperiment.class;
            }

        },
        CALIBRATION() {
            public String getTitle() {
                return DatabaseLabels.calibrationTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.calibrationDescription1 + "\n" +
                        DatabaseLabels.calibrationDescription2 + "\n" +
                        DatabaseLabels.calibrationDescription3 + "\n" +
                        DatabaseLabels.calibrationDescription4;
            }

            public String getDisplayName() {
                return "Calibration";
            }

            public String getExperimentClassName() {
                return OPTIMIZATION.getExperimentClassName();
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return OptimizationExperiment.class;
            }
        },
        REINFORCEMENT_LEARNING() {
            public String getTitle() {
                return DatabaseLabels.reinforcementLearningTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.reinforcementLearningDescription;
            }

            public String getDisplayName() {
                return "RLExperiment";
            }

            public String getExperimentClassName() {
                return "RLExperiment";
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return RLExperiment.class;
            }
        },

        CUSTOM() {
            public String getTitle() {
                return DatabaseLabels.customTitle;
            }

            @Override
            public String getDescription() {
                return DatabaseLabels.customDescription1 + "\n" +
                        DatabaseLabels.customDescription2;
            }

            public String getDisplayName() {
                return "CustomExperiment";
            }

            public String getExperimentClassName() {
                return "CustomExperiment";
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return CustomExperiment.class;
            }
        },
        TEST() {
            public String getTitle() {
                return DatabaseLabels.testTitle;
            }

            @Override
            public String getDescription() {
                // TEST has no description, so the info label is blank for it unless the blocked
                // note is appended.
                return "";
            }

            public String getDisplayName() {
                return "TestExperiment";
            }

            public String getExperimentClassName() {
                return CUSTOM.getExperimentClassName();
            }

            @Override
            public Class<? extends AbstractModelElement> getElementClass() {
                return TestExperiment.class;
            }
        };


        public abstract String getTitle();

        public abstract String getDescription();

        /**
         * Passed to model.getFreeElementName to build the default experiment name for this type.
         */
        public abstract String getDisplayName();

        abstract public String getExperimentClassName();

        public abstract Class<? extends AbstractModelElement> getElementClass();

        /**
         * Returns every constant in declaration order while testing is enabled, otherwise all
         * except TEST. The order sets the table rows, so row 0 is SIMULATION in both cases, which
         * buildUi relies on.
         */
        private static ExperimentType[] availableTypes() {
            if (FileUtils2.isTestingEnabled()) {
                return values();
            }
            return Arrays.
                stream(values()).
                filter((type) -> type != TEST).
                toArray((size) -> new ExperimentType[size]);
        }
    }

    public NewExperimentComposite(Composite parent, int style, ExperimentWizardPage provider) {
        super(parent, style);
        this.provider = provider;
        // The model must be set before buildUi, because the name and experiment rows read it while
        // they are built.
        model = provider.getModel();
        buildUi();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * The name row is built first because it sets selectedType and defaultName. Its modify
     * listener reads typeViewer, but only on later edits, after createTypeList has created the
     * viewer.
     */
    private void buildUi() {
        setLayout(new GridLayout(1, false));

        createNameRow();
        createSeparator();
        createTypeList();
        createSeparator();
        createExperimentRow();

        ((GridData) getParent().getLayoutData()).widthHint = 520;

        // Table.select does not send a JFace selection event, so the description for SIMULATION,
        // the type in row 0, is set here directly.
        typeViewer.getTable().select(0);
        infoLabel.setText(describeType(ExperimentType.SIMULATION));
        // With the whole default name selected, the first keystroke replaces it.
        nameText.selectAll();
        nameText.setFocus();
    }

    private Label createSeparator() {
        Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        return separator;
    }

    /**
     * A two-column block: a caption spanning both columns, then the type table on the left and the
     * wrapping description label on the right.
     */
    private void createTypeList() {
        Composite descrComposite = new Composite(this, SWT.NONE);
        GridLayout descrLayout = new GridLayout(2, false);
        descrLayout.horizontalSpacing = 10;
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

        descrComposite.setLayout(descrLayout);
        descrComposite.setLayoutData(layoutData);

        GridData ul = new GridData();
        ul.horizontalSpan = 2;
        Label l = new Label(descrComposite, SWT.RIGHT);
        l.setText(DatabaseLabels.experimentTypeLabel);
        l.setLayoutData(ul);

        GridData tl = new GridData();
        Table table = new Table(descrComposite, SWT.BORDER);
        table.setLayoutData(tl);

        typeViewer = new TableViewer(table);

        typeViewer.setContentProvider(new NewExperimentComposite.TypeContentProvider());
        typeViewer.setLabelProvider(new NewExperimentComposite.TypeLabelProvider());

        // The input is set before the height is measured, so the table is sized to show every row
        // plus ten pixels of padding.
        typeViewer.setInput(ExperimentType.availableTypes());
        typeViewer.addSelectionChangedListener((e) -> onTypeSelected((IStructuredSelection) e.getSelection()));
        tl.heightHint = table.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 10;

        GridData beforeTableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        infoLabel = new Label(descrComposite, SWT.WRAP);
        infoLabel.setLayoutData(beforeTableLayoutData);
    }

    /**
     * Runs on every table selection change and after an accepted root-agent choice. Name
     * validation runs first, because it clears the error message when the name is OK. The
     * prerequisite checks that follow can then post their own error without being wiped.
     */
    private void onTypeSelected(IStructuredSelection selection) {
        ExperimentType type = (ExperimentType) selection.getFirstElement();
        if (type == null) {
            return;
        }
        infoLabel.setText(describeType(type));

        // If the name is untouched, a new free name is generated from the new type's display name,
        // for example one based on "Optimization". Setting it fires the modify listener. An edited
        // name is kept, but Modify is fired by hand, because validation depends on the selected
        // type's element class.
        if (nameText.getText().equals(defaultName)) {
            defaultName = model.getFreeElementName(type.getDisplayName());
            nameText.setText(defaultName);
        } else {
            nameText.notifyListeners(SWT.Modify, null);
        }

        // Leaving TEST re-enables the controls it disabled; the base combo again follows the
        // checkbox.
        if (selectedType == ExperimentType.TEST && selectedType != type) {
            aocCombo.setEnabled(true);
            enableButton.setEnabled(true);
            experimentCombo.setEnabled(enableButton.getSelection());
        }

        // Updated only after the comparison above, which needs the previous type.
        selectedType = type;
        if (type == ExperimentType.COMPARE_RUNS) {
            // Compare-runs needs non-array parameters; optimization, sensitivity analysis and
            // calibration need any parameters. Only the page message is set here.
            if (!provider.hasNonArrayParameters()) {

                provider.setErrorMessage(errorMessage);
            }
        } else if (type == ExperimentType.OPTIMIZATION
                || type == ExperimentType.SENSITIVITY_ANALYSiS
                || type == ExperimentType.CALIBRATION
        ) {
            if (!provider.hasParameters()) {

                provider.setErrorMessage(errorMessage);
            }
        } else if (type == ExperimentType.REINFORCEMENT_LEARNING) {
            // An error is shown as soon as the model already holds at least one RL experiment.
            if (!model.getRLExperiments().isEmpty()) {
                provider.setErrorMessage(DatabaseLabels.rlExperimentExistsError);
            }
        } else if (type == ExperimentType.TEST) {
            aocCombo.setEnabled(false);
            enableButton.setEnabled(false);
            experimentCombo.setEnabled(false);
        }
    }

    /**
     * The combo lists simulation, then optimization, then parameter-variation experiment names, in
     * that order. The checkbox starts checked, with the first name selected, only when at least
     * one name exists, and the combo's enabled state always follows the checkbox.
     */
    private void createExperimentRow() {
        Composite experimentComposite = new Composite(this, SWT.NONE);
        GridLayout expCompositeLayout = new GridLayout(2, false);
        expCompositeLayout.horizontalSpacing = 10;
        GridData expCompositeLayoutData = new GridData(SWT.FILL, GridData.END, true, false);
        experimentComposite.setLayout(expCompositeLayout);
        experimentComposite.setLayoutData(expCompositeLayoutData);

        enableButton = new Button(experimentComposite, SWT.CHECK);
        enableButton.setText(DatabaseLabels.baseOnExperimentLabel);
        enableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                experimentCombo.setEnabled(enableButton.getSelection());
            }
        });

        GridData expComboLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

        experimentCombo = new Combo(experimentComposite, SWT.BORDER | SWT.READ_ONLY);
        experimentCombo.setLayoutData(expComboLayoutData);

        for (OMSimulationExperiment experiment : model.getSimulationExperiments()) {
            experimentCombo.add(experiment.getName());
        }

        for (OMOptimizationExperiment experiment : model.getOptimizationExperiments()) {
            experimentCombo.add(experiment.getName());
        }

        for (OMParamVariationExperiment experiment : model.getParamVariationExperiments()) {
            experimentCombo.add(experiment.getName());
        }

        if (experimentCombo.getItemCount() > 0) {
            experimentCombo.select(0);
            enableButton.setSelection(true);
        } else {
            enableButton.setSelection(false);
        }
        experimentCombo.setEnabled(enableButton.getSelection());
    }

    private void createNameRow() {
        Composite nameComposite = new Composite(this, SWT.NONE);
        GridLayout nameCompLayout = new GridLayout(2, false);
        nameCompLayout.horizontalSpacing = 10;

        GridData nameCompLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        nameComposite.setLayout(nameCompLayout);
        nameComposite.setLayoutData(nameCompLayoutData);

        GridData labelLayoutData = new GridData();
        labelLayoutData.horizontalAlignment = GridData.END;

        nameLabel = new Label(nameComposite, SWT.RIGHT);
        nameLabel.setText(DatabaseLabels.experimentNameLabel);
        nameLabel.setLayoutData(labelLayoutData);

        final GridData textLengthLayoutData = new GridData();
        textLengthLayoutData.horizontalAlignment = SWT.FILL;
        textLengthLayoutData.grabExcessHorizontalSpace = true;
        // Initialized here because the type table does not exist yet and the default name needs a
        // type.
        selectedType = ExperimentType.SIMULATION;
        defaultName = model.getFreeElementName(selectedType.getDisplayName());
        nameText = new Text(nameComposite, SWT.SINGLE | SWT.BORDER);
        // The text is set before the modify listener is added, so no validation runs while
        // typeViewer is still null.
        nameText.setText(defaultName);
        nameText.setLayoutData(textLengthLayoutData);
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // There are three outcomes. A null or OK status clears the messages and marks the
                // page complete. A WARNING shows the warning, clears the error and still counts as
                // valid and complete. Any other severity shows an error and marks the page
                // incomplete and invalid.
                IStatus status = ElementNameValidation.elementNameValidation(currentType().getElementClass(),
                        nameText.getText(), model, currentType().getTitle());
                if (status != null && !status.isOK()) {
                    if (status.getSeverity() == IStatus.WARNING) {
                        provider.setErrorMessage(null);
                        provider.setMessage(status.getMessage(), IMessageProvider.WARNING);
                    } else {
                        provider.setMessage(null);
                        provider.setErrorMessage(status.getMessage());
                    }
                    valid = status.getSeverity() == IStatus.WARNING;
                    provider.setPageComplete(status.getSeverity() == IStatus.WARNING);
                } else {
                    valid = true;
                    provider.setMessage(null);
                    provider.setErrorMessage(null);
                    provider.setPageComplete(true);
                }
            }

            // Reads the live table selection. It relies on a row being selected, which buildUi
            // ensures by selecting row 0.
            private ExperimentType currentType() {
                return (ExperimentType) ((IStructuredSelection) typeViewer.getSelection()).getFirstElement();
            }
        });

        typeLabel = new Label(nameComposite, SWT.NONE);
        typeLabel.setText(DatabaseLabels.rootAgentLabel);

        GridData aocComboLayoutData = new GridData();
        aocComboLayoutData.horizontalAlignment = SWT.FILL;
        aocComboLayoutData.grabExcessHorizontalSpace = true;
        aocCombo = new Combo(nameComposite, SWT.BORDER | SWT.READ_ONLY);
        aocCombo.setLayoutData(aocComboLayoutData);
        aocCombo.addSelectionListener(new SelectionAdapter() {
            // The index of the last accepted root agent, so a rejected choice can be undone; it
            // starts at the first item.
            private int lastIndex = 0;

            public void widgetSelected(SelectionEvent event) {
                OMActiveObjectClass aoc = ModelUtilities.getAocByName(aocCombo.getText(), model);
                // A name that resolves to no class, or a root-capable class, is accepted.
                // Re-running onTypeSelected then revalidates the name and repeats the prerequisite
                // checks.
                if (aoc == null || ModelUtilities.isRootCapable(aoc)) {
                    IStructuredSelection selection = (IStructuredSelection) typeViewer.getSelection();
                    if (selection != null) {
                        onTypeSelected(selection);
                    }
                    lastIndex = aocCombo.getSelectionIndex();
                } else {
                    MessageDialog.openWarning(
                            event.display.getActiveShell(),
                            Labels.notRootCapableTitle,
                            Labels.notRootCapableMessage);
                    // A class that cannot be root brings up a warning and restores the previous
                    // selection.
                    aocCombo.select(lastIndex);
                    event.doit = false;
                } // if
            } // widgetSelected()
        });
    }

    public Text getNameText() {
        return nameText;
    }

    public Combo getAocCombo() {
        return aocCombo;
    }

    /**
     * Returns the live selection, not the selectedType field, and is null when no row is selected.
     */
    public ExperimentType getSelectedType() {
        return (ExperimentType) ((IStructuredSelection) typeViewer.getSelection()).getFirstElement();
    }

    public Combo getExperimentCombo() {
        return experimentCombo;
    }

    public Button getEnableButton() {
        return enableButton;
    }

    /**
     * Returns null when the bundle has no icon for the name. Otherwise each call creates a new
     * Image, which the caching label provider owns and disposes.
     */
    private static Image loadImage(String name) {
        ImageDescriptor descr = imageManager.findImage(name, ImageManager.ImageType.OBJECT);
        if (descr == null) {
            return null;
        }

        return descr.createImage();
    }

    /**
     * Reflects only the last name validation; prerequisite errors from onTypeSelected do not
     * change it.
     */
    public boolean isValid() {
        return valid;
    }

    private String describeType(ExperimentType type) {
        String description = type.getDescription();

        // For a blocked type, the note is appended after a blank line.
        if (provider.isCustomBlocked(type)) {
            description += "\n\n" + DatabaseLabels.customBlockedNote;
        }

        return description;
    }


}
