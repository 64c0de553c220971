/*
 * Shows three side-by-side wizard buttons; each selection sets selectionMade, stores a ModelType
 * in the host's agentType holder and advances to the next page. The host's limit flags are read
 * once in initialize. The EO-count limit disables the population and single-agent buttons, and the
 * agent-count limit disables the agent-type button, each with a tooltip and a decoration. On every
 * resize the cases labels of all three buttons are realigned below the tallest top part.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.components.button.ICButtonSelectionListener;
import com.miremex.components.button.WizardButton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Contains widgets for population type selection.
 */
public class PopulationTypeComposite extends WizardPageComposite<ModelSettingsPage> {

    /**
     * Is the selection of population type made?
     */
    private boolean selectionMade;
    private WizardButton agentTypeButton;
    private WizardButton singleAgentButton;
    private WizardButton populationButton;

    /**
     * Components that are displayed on the top of the composite. Used for dynamic layout update.
     */
    private List<Control> topParts = new ArrayList<Control>();

    /**
     * Creates layout
     * @param parent parent composite
     * @param page wizard page that holds composite
     */
    PopulationTypeComposite(Composite parent, final ModelSettingsPage page) {
        // The resize listener is added before initialize, which creates the buttons that
        // updateLayout reads and then calls updateLayout itself.
        super(parent, page);

        // update layout on resize event
        addListener(SWT.Resize, new Listener() {
            // Resizing changes the button widths, and so the description heights, so the alignment
            // is recomputed on each resize.
            @Override
            public void handleEvent(Event event) {
                updateLayout();
            }
        });

        initialize();
    }

    protected boolean isSelectionMade() {
        return selectionMade;
    }

    protected void clearSelection() {
        selectionMade = false;
    }

    @Override
    protected void initialize() {
        // The flags are read only once here, so later changes to limitFlags do not re-enable or
        // disable any buttons.
        boolean isLimitReached = page.getHost().limitFlags.getValue().contains(ModelLimit.numberOfEOLimit);
        boolean isStrictLimitReached = page.getHost().limitFlags.getValue().contains(ModelLimit.numberOfAgentsLimit);

        populationButton = new WizardButton(this, DatabaseLabels.populationTitle, DatabaseLabels.populationDescription,
                DatabaseLabels.casesHeader + "\n" + DatabaseLabels.populationCases, "population_wizard/Population");
        topParts.add(populationButton.getTopPart());
        populationButton.addCButtonSelectionListener(new ICButtonSelectionListener() {
            @Override
            public void cButtonSelected() {
                // The type is stored before goToNextPage so the next page already sees the choice;
                // clearSelection resets only the flag, not the stored type.
                selectionMade = true;
                page.getHost().agentType.setValue(ModelType.POPULATION);
                UiUtils.goToNextPage(page);
            }
        });
        if (isLimitReached) {
            populationButton.setEnabled(false);
            // The tooltip is the host description followed by the limit text, and the decoration
            // shows the same text.
            populationButton.setToolTipText(page.getHost().description.getValue() + ModelLimit.numberOfEOLimit.getText());
            ComponentUtils.decoratorHandler(new ControlDecoration(populationButton, SWT.LEFT | SWT.TOP, this), true, populationButton.getToolTipText());
        }

        singleAgentButton = new WizardButton(this, DatabaseLabels.singleAgentTitle, DatabaseLabels.singleAgentDescription,
                DatabaseLabels.casesHeader + "\n" + DatabaseLabels.singleAgentCases, "population_wizard/Single");
        topParts.add(singleAgentButton.getTopPart());
        singleAgentButton.addCButtonSelectionListener(new ICButtonSelectionListener() {
            @Override
            public void cButtonSelected() {
                selectionMade = true;
                page.getHost().agentType.setValue(ModelType.SINGLE_AGENT);
                UiUtils.goToNextPage(page);
            }
        });
        if (isLimitReached) {
            singleAgentButton.setEnabled(false);
            singleAgentButton.setToolTipText(page.getHost().description.getValue() + ModelLimit.numberOfEOLimit.getText());
            ComponentUtils.decoratorHandler(new ControlDecoration(singleAgentButton, SWT.LEFT | SWT.TOP, this), true, singleAgentButton.getToolTipText());
        }

        agentTypeButton = new WizardButton(this, DatabaseLabels.agentTypeTitle, DatabaseLabels.agentTypeDescription,
                DatabaseLabels.casesHeader + "\n" + DatabaseLabels.agentTypeCases, "population_wizard/Type");
        topParts.add(agentTypeButton.getTopPart());
        agentTypeButton.addCButtonSelectionListener(new ICButtonSelectionListener() {
            @Override
            public void cButtonSelected() {
                selectionMade = true;
                page.getHost().agentType.setValue(ModelType.AGENT_TYPE_ONLY);
                UiUtils.goToNextPage(page);
            }
        });

        if (isStrictLimitReached) {
            agentTypeButton.setEnabled(false);
            agentTypeButton.setToolTipText(page.getHost().description.getValue() + ModelLimit.numberOfAgentsLimit.getText());
            ComponentUtils.decoratorHandler(new ControlDecoration(agentTypeButton, SWT.LEFT | SWT.TOP, this), true, agentTypeButton.getToolTipText());
        }

        // The 15-pixel margins reduce the width that the percentage attachments below divide.
        FormLayout layout = new FormLayout();
        layout.marginHeight = 15;
        layout.marginWidth = 15;
        setLayout(layout);

        FormData populationButtonData = new FormData();
        populationButtonData.top = new FormAttachment(0);
        populationButtonData.bottom = new FormAttachment(100);
        populationButtonData.left = new FormAttachment(0);
        // Each button edge is offset 10 pixels from the 33% and 66% lines, leaving 20-pixel gaps.
        // With 600 pixels available, the buttons span 0–188, 208–386 and 406–600.
        populationButtonData.right = new FormAttachment(33,-10);
        populationButton.setLayoutData(populationButtonData);

        FormData singleAgentButtonData = new FormData();
        singleAgentButtonData.top = new FormAttachment(0);
        singleAgentButtonData.bottom = new FormAttachment(100);
        singleAgentButtonData.left = new FormAttachment(33,10);
        singleAgentButtonData.right = new FormAttachment(66,-10);
        singleAgentButton.setLayoutData(singleAgentButtonData);

        FormData agentTypeButtonData = new FormData();
        agentTypeButtonData.top = new FormAttachment(0);
        agentTypeButtonData.bottom = new FormAttachment(100);
        agentTypeButtonData.left = new FormAttachment(66,10);
        agentTypeButtonData.right = new FormAttachment(100);
        agentTypeButton.setLayoutData(agentTypeButtonData);

        updateLayout();
    }

    /**
     * Updates layout of the composite.
     */
    private void updateLayout() {
        // The first layout gives the description labels their current widths, which the height
        // calculation below depends on.
        layout(true, true);
        // description labels height depends on their width, so the cases labels
        // are placed below the tallest top part
        int descLabelWidth = populationButton.getDescLabel().getSize().x;
        // Each top part's height at the population description width is measured, and the tallest
        // plus 12 pixels becomes the shared top offset, so all three cases labels start on the
        // same line.
        int topDelta = ComponentUtils.getMaxHeight(topParts, descLabelWidth) + 12;
        ((FormData)populationButton.getCasesLabels().getLayoutData()).top = new FormAttachment(0, topDelta);
        ((FormData)singleAgentButton.getCasesLabels().getLayoutData()).top = new FormAttachment(0, topDelta);
        ((FormData)agentTypeButton.getCasesLabels().getLayoutData()).top = new FormAttachment(0, topDelta);

        // The second layout applies the new attachments.
        layout(true, true);
    }
}
