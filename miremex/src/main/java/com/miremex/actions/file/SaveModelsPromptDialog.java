package com.miremex.actions.file;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog buttons map to indexes: 0 = save, 1 = discard, 2 = cancel (when shown). Any return code
 * other than 0 or 1 yields empty lists from both getters.
 */
class SaveModelsPromptDialog extends MessageDialog implements ISaveModelsDialog {
    private static final String saveLabel = ActionsMessages.SaveModelsDialog_save;
    private static final String discardLabel = ActionsMessages.SaveModelsDialog_discard;
    private static final String cancelLabel = ActionsMessages.SaveModelsDialog_cancel;

    private static final String[] twoButtonLabels = new String[]{saveLabel, discardLabel};
    private static final String[] threeButtonLabels = new String[]{saveLabel, discardLabel, cancelLabel};

    private Collection<OMModel> models;

    /**
     * prompt dialog constructor
     *
     * @param parent        shell of the application window
     * @param defaultButton the zero-relative index of the button which is to be established as the default button for this message dialog (0
     *                      is the first button, 1 is the second button, etc.)
     * @param modelsToSave  non null collection of models to list in the dialog
     */
    public static SaveModelsPromptDialog create(Shell parent, int defaultButton, Collection<OMModel> modelsToSave, boolean requireCancel) {
        String message = ErrorMessages2.SaveModelsDialog_promptMessage;

        String modelList = "";
        // Each name goes on its own line. For example, models A and B give "\n\rA\n\rB".
        for (OMModel model : modelsToSave)
            modelList = modelList + String.format("\n\r%s", model.getName());

        // The joined names fill the format placeholder of the prompt message. If the message has
        // no placeholder, the names are not shown.
        message = String.format(message, modelList);

        final String[] labels = requireCancel ? threeButtonLabels : twoButtonLabels;
        return new SaveModelsPromptDialog(parent, modelsToSave, message, defaultButton, labels);
    }

    private SaveModelsPromptDialog(Shell parent, Collection<OMModel> modelsToSave, String message, int defaultButton, String[] labels) {
        super(parent, ErrorMessages2.SaveModelsDialog_title, null, message, MessageDialog.WARNING, defaultButton, labels);
        // The dialog keeps its own copy, so later changes to the caller's collection do not change
        // what gets saved or discarded.
        this.models = new ArrayList<>(modelsToSave);
    }

    /**
     * Get collection of models to save.
     */
    @Override
    public Collection<OMModel> getModelsToSave() {
        final int pressedButtonIndex = getReturnCode();
        // The return code is the index of the pressed button, so 0 means Save.
        return pressedButtonIndex == 0 ? models : Collections.emptyList();
    }

    /**
     * Get collection of models to discard save changes in.
     */
    @Override
    public Collection<OMModel> getModelsToDiscard() {
        final int pressedButtonIndex = getReturnCode();
        return pressedButtonIndex == 1 ? models : Collections.emptyList();
    }
}
