/*
 * Builds an agent population from ModelComponent settings. It optionally imports a table, then
 * takes an existing agent class or creates one. Unless only an agent type is requested, it also
 * places an embedded object of that class in the parent class at the given position. Model changes
 * are collected into one objectmodel CompoundCommand that execute() builds and runs. Undo and redo
 * delegate to that compound and then update the open editor's selection, so execute must run
 * before either of them. In the database-table branch, parameter removal, parameter layout and
 * object positioning are applied directly to the objects, not through the compound.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.ui.ModelComponent;
import com.miremex.ui.ModelImportHelper;
import com.miremex.ui.ModelType;
import com.miremex.ui.SourceType2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class CreatePopulationCommand extends AbstractCommand {

    private ModelComponent settings;
    private OMModel model;
    private OMActiveObjectClass parentClass;
    private OMActiveObjectClass populationClass;
    private OMEmbeddedObject embeddedObject;
    /**
     * Returns 1, 2, 3 … on successive get() calls. The counter is never reset, so a second execute
     * continues the numbering. It is handed to createParameterCommands to number the generated
     * parameter steps.
     */
    private Supplier<Integer> idSupplier = new Supplier<Integer>() {
        int count = 0;
        public Integer nextValue() {
            count += 1;
            return count;
        };

        @Override
        public Integer get() {
            return nextValue();
        }
    };
    private OMPoint position;
    /**
     * The fully qualified name separates this compound from the CompoundCommand class in this
     * package.
     */
    private com.miremex.objectmodel.commands.CompoundCommand compoundCommand;

    public CreatePopulationCommand(OMActiveObjectClass parentClass, ModelComponent populationSettings, OMPoint position) {
        super(parentClass);
        settings = populationSettings;
        model = parentClass.getModel();
        this.parentClass = parentClass;
        this.position = position;
    }


    @Override
    public void redo() {
        compoundCommand.redo();
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setSelectionToElement(embeddedObject, true);
        }
    }

    @Override
    public void undo() {
        compoundCommand.undo();
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setSelectionEmpty(true);
        }
    }

    @Override
    public void execute() {
        compoundCommand = new com.miremex.objectmodel.commands.CompoundCommand("Create population command");

        // When no import command is produced, the compound simply has no table-import step.
        ICommand settingsCommand = ModelImportHelper.createImportTableCommand(settings);
        if (settingsCommand != null) {
           compoundCommand.addCommand(settingsCommand);
        }
        // True only for a database-table source with a table chosen. In that case
        // prepareEmbeddedObject fills settings.commandTarget and settings.embeddedObject, which
        // later branches read instead of creating new elements.
        boolean postProcessingNeed = settings.sourceKind.getValue() == SourceType2.DATABASE_TABLE && settings.databaseTable.getValue() != null;
        if (postProcessingNeed) {
            settings.prepareEmbeddedObject();
        }
        if (settings.useExistingClass.getValue()) {
            populationClass = settings.selectedClass.getValue();
        } else {
            if (postProcessingNeed) {
                populationClass = settings.commandTarget.getValue();
                // Collects the parameter elements named as the first value of each
                // parameter-to-column mapping pair.
                Set<OMParameter> matchedParameters = settings.embeddedObject.getValue().getMappingParameterToDatabaseColumn().stream()
                        .map(p -> p.getValue0().getElement()).collect(Collectors.toSet());
                int y = 0;
                // Iterates over a copy because parameters are removed from the class during the
                // loop. Kept parameters are stacked 50 apart and removed ones do not advance y.
                // For example, with A matched, B unmatched and C matched, A gets y=50, B is
                // removed and C gets y=100.
                for (OMParameter parameter: new ArrayList<>(populationClass.getParameters())) {
                    if (!matchedParameters.contains(parameter)) {
                        populationClass.removeModelElement(parameter);
                    } else {
                        y += 50;
                        parameter.setY(y);
                    }
                }
            } else {
                populationClass = ModelImportHelper.createActiveObjectClass(settings);
            }
            // Order inside the compound is: clone steps for the selected choice, then adding the
            // class to the model, then the flowchart-usage related commands.
            compoundCommand.addCommands(ModelImportHelper.cloneElementCommands(populationClass, settings.selectedChoice.getValue(), model));
            compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, populationClass));

            ArrayList<ICommand> commands = new ArrayList<>();
            RelatedCommandsFactory.get("Flowcharts Usage").createAdditionalCommands(populationClass, populationClass.getFlowChartsUsage(), commands);
            compoundCommand.addCommands(commands);
        }
        // Agent-type-only mode creates no embedded object. It runs the compound, opens the class
        // in the graphical editor, refreshes it and returns, so embeddedObject stays null.
        if (settings.agentType.getValue() == ModelType.AGENT_TYPE_ONLY) {
            // In database mode the agent parameters come from the prepared class, so no parameter
            // commands are generated.
            if (!postProcessingNeed) {
                @SuppressWarnings("rawtypes")
                List commands = ModelImportHelper.createAgentParameterCommands(settings, populationClass);
                compoundCommand.addCommands(commands);
            }
            compoundCommand.execute();
            ShowInGEAction.openGraphicalEditor(populationClass, null);

            ElementRefresher.refresh(populationClass);
            return;
        }
        // Database mode reuses the prepared embedded object. Otherwise a new one is built and its
        // parameter commands take ids from idSupplier.
        if (postProcessingNeed) {
            embeddedObject = settings.embeddedObject.getValue();
            setObjectPosition(embeddedObject, position);
        } else {
            embeddedObject = ModelImportHelper.createEmbeddedObject(settings, populationClass);
            setObjectPosition(embeddedObject, position);

            compoundCommand.addCommands(ModelImportHelper.createParameterCommands(settings, populationClass, embeddedObject, idSupplier));
        }

        compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(parentClass, embeddedObject));

        // A presentation is added for a chosen animation or an existing class.
        if (settings.selectedChoice.getValue() != null || settings.useExistingClass.getValue()) {
            compoundCommand.addCommand(ModelImportHelper.createPresentation(embeddedObject, parentClass));
        }

        // All collected steps run together here, after the compound is fully assembled.
        compoundCommand.execute();
        ElementRefresher.refresh(embeddedObject);
    }

    /**
     * Copies the point's integer coordinates onto the object.
     */
    private void setObjectPosition(OMEmbeddedObject object, OMPoint position) {
        object.setX(position.getXInt());
        object.setY(position.getYInt());
    }

    @Override
    public String getCommandName() {
        // The command name is whatever toString returns.
        return toString();
    }

    public OMEmbeddedObject getEmbeddedObject() {
        return embeddedObject;
    }
}
