/*
 * Wizard page that edits the model's routeGraphFile path. It has a text field bound to the model,
 * a browse button wired through createBrowseListener, and an error icon shown while
 * hasRoutingGraph is false. Each edit writes the text to the model, toggles the icon and asks the
 * wizard container to recheck its buttons. Page completion therefore follows hasRoutingGraph.
 */
package com.miremex.ui;

import com.miremex.components.ImageConstants;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LibraryNamePage2 extends FolderSelectionPage {

    private Composite panel;
    private Text pathText;
    private Button actionButton;
    private Label errorLabel;

    protected LibraryNamePage2(RouteProviderModel model) {
        super(model);
        // Only the title is set here; the widgets are created later in createControl.
        setTitle(DialogMessages.routeGraphFileTitle);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void createControl(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new FormLayout());

        Label label = new Label(panel, SWT.NONE);
        label.setText(Labels.filePath);

        pathText = new Text(panel, SWT.BORDER | SWT.SINGLE);
        pathText.setText(getModel().routeGraphFile.getValue());
        pathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // The model is updated first so that hasRoutingGraph and the button update both
                // see the new path.
                getModel().routeGraphFile.setValue(pathText.getText());
                errorLabel.setVisible(!hasRoutingGraph());
                getWizard().getContainer().updateButtons();
            }
        });

        actionButton = new Button(panel, SWT.PUSH);
        actionButton.addSelectionListener(createBrowseListener(pathText));
        actionButton.setText(Labels.browse);

        errorLabel = new Label(panel, SWT.NONE);
        errorLabel.setImage(ImageConstants.ERROR_DECORATOR);
        errorLabel.setToolTipText(DialogMessages.routeGraphFileMissing);
        // The initial visibility reflects the path loaded from the model above.
        errorLabel.setVisible(!hasRoutingGraph());

        FormData data = new FormData();
        // The label and the browse button are centred vertically on the text field. The text field
        // spans from the label to 10 pixels short of the button.
        data.top = new FormAttachment(pathText, 0, SWT.CENTER);
        data.left = new FormAttachment(0, 10);
        label.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(label, 10);
        data.right = new FormAttachment(actionButton, -10);
        pathText.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(pathText, 0, SWT.CENTER);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        actionButton.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        // The error icon sits at the label's right edge, at the same 10-pixel top offset as the
        // text field.
        data.left = new FormAttachment(label);
        errorLabel.setLayoutData(data);

        setControl(panel);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public IWizardPage getNextPage() {
        // Returns null, so the wizard has no page after this one.
        return null;
    }

    /**
     * Re-evaluated on every updateButtons call, so the Next and Finish state follows whether the
     * entered path has a routing graph.
     */
    @Override
    public boolean isPageComplete() {
        return hasRoutingGraph();
    }

}
