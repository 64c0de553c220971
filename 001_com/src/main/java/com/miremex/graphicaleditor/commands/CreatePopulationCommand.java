package com.miremex.graphicaleditor.commands;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.ui.CommandBuilder;
import com.miremex.ui.CreationMode;
import com.miremex.ui.DatabaseSource;
import com.miremex.ui.PopulationSettings;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Builds a population as one compound command: the agent class (new, existing or from a database),
 * the embedded object, an optional GIS map and the mapping. execute rebuilds the compound each
 * time, and undo/redo only replay it, so execute must run first.
 */
public class CreatePopulationCommand extends AbstractCommand {

    private PopulationSettings settings;
    private OMModel model;
    private OMActiveObjectClass parentClass;
    private OMActiveObjectClass populationClass;
    private OMEmbeddedObject embeddedObject;
    /**
     * Counter shared by the population commands and the map offset. Each get returns the next
     * value, starting at 1, so the map's offset depends on how many ids were drawn before it.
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
    private com.miremex.objectmodel.commands.CompoundCommand compoundCommand;

    public CreatePopulationCommand(OMActiveObjectClass parentClass, PopulationSettings populationSettings, OMPoint position) {
        super(parentClass);
        settings = populationSettings;
        model = parentClass.getModel();
        this.parentClass = parentClass;
        this.position = position;
    }


    @Override
    public void redo() {
        compoundCommand.redo();
        getOpenedEditor().getViewer().setSelectionToElement(embeddedObject, true);
    }

    @Override
    public void undo() {
        compoundCommand.undo();
        getOpenedEditor().getViewer().setSelectionEmpty(true);
    }

    @Override
    public void execute() {
        compoundCommand = new com.miremex.objectmodel.commands.CompoundCommand("Create population command");

        ICommand settingsCommand = CommandBuilder.createSettingsCommand(settings);
        if (settingsCommand != null) {
           compoundCommand.addCommand(settingsCommand);
        }
        // In database mode with a source set, the class and embedded object are taken from the
        // settings instead of being built.
        boolean postProcessingNeed = settings.creationMode.getValue() == CreationMode.DATABASE && settings.databaseSource.getValue() != DatabaseSource.NONE;
        if (settings.useExistingClass.getValue()) {
            populationClass = settings.existingClass.getValue();
        } else {
            if (postProcessingNeed) {
                populationClass = settings.databaseClass.getValue();
                // Parameters that are mapped to a database column.
                Set<OMParameter> matchedParameters = settings.existingEmbeddedObject.getValue().getMappingParameterToDatabaseColumn().stream()
                        .map(p -> (OMParameter) p.getValue0().getElement()).collect(Collectors.toSet());
                int y = 0;
                // Iterates over a copy because parameters are removed from the class during the
                // loop. Kept parameters are stacked at y = 50, 100, 150 and so on.
                for (OMParameter parameter: new ArrayList<>(populationClass.getParameters())) {
                    if (!matchedParameters.contains(parameter)) {
                        populationClass.removeModelElement(parameter);
                    } else {
                        y += 50;
                        parameter.setY(y);
                    }
                }
            } else {
                populationClass = CommandBuilder.createEmbeddedClass(settings);
            }
            compoundCommand.addAll(CommandBuilder.createAddCommands(populationClass, settings.databaseMapping.getValue(), model));
            compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(settings.classProperty(), populationClass));

            ArrayList<ICommand> commands = new ArrayList<>();
            RelatedCommandsFactory.get("Flowcharts Usage").createAdditionalCommands(populationClass, populationClass.getFlowChartsUsage(), commands);
            compoundCommand.addCommands(commands);
        }
        // Class-only mode stops here: no embedded object is created, and the class is opened in
        // the graphical editor.
        if (settings.creationMode.getValue() == CreationMode.CLASS_ONLY) {
            if (!postProcessingNeed) {
                @SuppressWarnings("rawtypes")
                List commands = CommandBuilder.createRelatedCommands(settings, populationClass);
                compoundCommand.addCommands(commands);
            }
            compoundCommand.execute();
            ShowInGEAction.openGraphicalEditor(populationClass, null);

            ElementRefresher.refresh(populationClass);
            return;
        }
        if (postProcessingNeed) {
            embeddedObject = settings.existingEmbeddedObject.getValue();
            setObjectPosition(embeddedObject, position);
        } else {
            embeddedObject = CommandBuilder.createEmbeddedObject(settings, populationClass);
            setObjectPosition(embeddedObject, position);

            compoundCommand.addCommands(CommandBuilder.createPopulationCommands(settings, populationClass, embeddedObject, idSupplier));
        }

        compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(settings.embeddedObjectProperty(), embeddedObject));

        // The map is placed below the embedded object at y + 25 * (offset + 1). For example, with
        // y = 100 and offset 2 it lands at y = 175.
        if (settings.mapName.getValue() != null) {
            compoundCommand.addCommand(createMapCommand(idSupplier.get()));
        }

        // A mapping command is added for a database mapping or an existing class.
        if (settings.databaseMapping.getValue() != null || settings.useExistingClass.getValue()) {
            compoundCommand.addCommand(CommandBuilder.createMappingCommand(embeddedObject, parentClass));
        }

        compoundCommand.execute();
        ElementRefresher.refresh(embeddedObject);
    }

    private void setObjectPosition(OMEmbeddedObject object, OMPoint position) {
        object.setX(position.getXInt());
        object.setY(position.getYInt());
    }

    @Override
    public String getCommandName() {
        return toString();
    }

    public OMEmbeddedObject getEmbeddedObject() {
        return embeddedObject;
    }

    private ICommand createMapCommand(int offset) {
        GISMap map = new GISMap(settings.mapName.getValue());
        map.setId(IdGenerator.getId());
        map.setX(embeddedObject.getX());
        map.setY(embeddedObject.getY() + 25 * (offset + 1));
        return PropertyChangeCommandFactory.createCreateCommand(settings.embeddedObjectProperty(), map);
    }
}
