/*
 * Drives a database import for a model. It reads import settings from an external database through
 * a DatabaseImporter, then builds a compound command that creates the tables, fills them and
 * records the import settings on the model's database element. The connection element the user
 * edits lives in a fake model made for this controller, which dispose releases. A static cache
 * keeps a clone of the last connection per model, so later controllers for that model start from
 * it, and createImportCommand can work without runImport.
 */
package com.miremex.ui;

import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.DatabaseImporter;
import com.miremex.database.DatabaseImporterFactory;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.DatabaseImportCommandFactory;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DatabaseImportController {
    /**
     * Shared across instances; runImport stores a clone of the connection per model, which the
     * constructor and createImportCommand read.
     */
    private static Map<OMModel, OMDatabase> databaseByModel = new HashMap<>();

    /**
     * Connection element the user edits: either a new element inside the fake class or a clone of
     * the cached one.
     */
    private final OMDatabase modelDatabase;
    private final OMMireMexDatabase mireMexDatabase;

    private OMModel model;
    /**
     * Set by runImport, or built lazily by createImportCommand from the cached connection.
     */
    private DatabaseImporter importer = null;

    private DatabaseImportSettings settings = null;
    /**
     * Filled from the importer inside the progress runnable and read after the dialog returns.
     */
    private boolean passwordMissed = false;
    private boolean invalidPasswordProvided = false;

    public DatabaseImportController(OMModel localModel) {
        this.model = localModel;
        // The fake class must exist first because a new connection element is added to it.
        OMActiveObjectClass omaoc = createFakeModelClass(localModel);
        modelDatabase = getOrCreateDatabase(localModel, omaoc);
        mireMexDatabase = localModel.getDatabase();
    }

    /**
     * SneakyThrows lets the SQLException rethrown below escape although the method declares none.
     */
    @SneakyThrows
    public DatabaseImportSettings runImport() {
        importer = DatabaseImporterFactory.createImporter(modelDatabase, mireMexDatabase);
        settings = null;

        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        try {
            // Forked and not cancelable: getSettings runs off the UI thread while the dialog
            // blocks until it ends.
            new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    try {
                        settings = importer.getSettings(new ProgressMonitorConsumer(monitor));
                        passwordMissed = importer.isPasswordMissed();
                        invalidPasswordProvided = importer.isInvalidPasswordProvided();
                    } catch (SQLException e) {
                        // Checked exceptions must travel wrapped in InvocationTargetException; the
                        // catch below unwraps it.
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(e);
        } catch (InvocationTargetException e) {
            // SQLExceptions are rethrown as they are; runtime failures are logged and turned into
            // SQLExceptions carrying their message; other failures are only logged, and the method
            // goes on to return the current settings.
            if (e.getTargetException() instanceof SQLException)
                throw (SQLException) e.getTargetException();
            ErrorHandlingUtils.log(e);
            if (e.getTargetException() instanceof RuntimeException)
                throw new SQLException(((RuntimeException) e.getTargetException()).getMessage());
        }
        // Reached only when nothing was rethrown, and then the cache holds this connection for the
        // next controller on the same model.
        databaseByModel.put(model, CloneSupport.clone(modelDatabase));
        return settings;
    }

    public DatabaseImportSettings getSettings() {
        return settings;
    }

    /**
     * Combines three steps run in order: create the table elements, fill them with data from the
     * external database, and set the import settings list on the database element. Without an
     * earlier runImport, the importer is built from the cached connection for the model.
     */
    public ICommand createImportCommand(final DatabaseImportSettings importSettings) throws SQLException {
        if (importer == null) {
            importer = DatabaseImporterFactory.createImporter(
                    databaseByModel.get(model), mireMexDatabase);
        }
        ICommand create = DatabaseImportCommandFactory.createImportCommand(importSettings, mireMexDatabase);
        // Undo does nothing and redo runs the fill again, so the progress dialog appears again.
        ICommand fillImportedTables = new ICommand() {

            @Override
            public void undo() {
            }

            @Override
            public void redo() {
                execute();
            }

            public Set<OMModel> getModels() {
                return ModelUtilities.getAMEModels(model);
            }

            @Override
            public String getCommandName() {
                return "Fill imported tables";
            }

            @Override
            public void execute() {
                ExceptionUtil.uncheck(() -> {
                    final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException {
                            try {
                                importer.fillTables(new ProgressMonitorConsumer(monitor), importSettings);
                            } catch (SQLException e) {
                                ErrorHandlingUtils.log(e);
                                throw new InvocationTargetException(e);
                            }
                        }
                    });
                });
            }
        };

        // looking for existing database in possible import settings
        OMDatabase alreadyCreatedImport = mireMexDatabase.getImportSettings().stream()
                .map(p -> p.getConnectionProperties())
                .peek(p -> ((AbstractModelElement) p).setSourceModel(model))
                .filter(p -> ModelUtilities.checkPropertiesEquals(p, databaseByModel.get(model)))
                .findFirst().orElse(databaseByModel.get(model));

        // Starts from the existing settings keyed by table reference, in their order, keeping the
        // first on duplicate keys; each imported table below overwrites an equal key or is
        // appended at the end.
        LinkedHashMap<IReference<OMDatabaseTable>, OMImportSettings> newImportSettings =
                mireMexDatabase.getImportSettings().stream()
                .collect(Collectors.toMap(OMImportSettings::getTableReference, Function.identity(),
                        (a, b) -> a, LinkedHashMap::new));

        importSettings.getTableSettings().entrySet().stream()
                .forEach(entry -> {
                    // The reference is made from the model's Java package and the table name.
                    ClassReference ref = new ClassReference(model.getJavaPackageName(),
                            entry.getKey().getName());
                    OMImportSettings s = OM8.newAME(OMImportSettings.class);
                    s.setTableReference(ref);
                    // alreadyCreatedImport reuses connection properties already in the settings
                    // that equal the cached connection, so tables from one source share one
                    // element; otherwise it is the cached connection. The peek above sets the real
                    // model as source on each element it examines, up to the match.
                    s.setConnectionProperties(alreadyCreatedImport);
                    s.setExternalTableName(entry.getValue().getExternalTableName());
                    s.setAutoImport(entry.getValue().isAutoImport());
                    newImportSettings.put(ref, s);
                });

        ICommand fillDatabase = PropertyChangeCommandFactory.createCommand(new StructuredSelection(mireMexDatabase),
                "List of tables import data settings",
                new ArrayList<>(newImportSettings.values()));
        // Commands run in array order: create, fill, then settings.
        return new CompoundCommand("Import command", new ICommand[] { create, fillImportedTables, fillDatabase });
    }

    public OMDatabase getModelDatabase() {
        return modelDatabase;
    }

    /**
     * Builds a throwaway model with one active object class and registers it with the global
     * context as a fake model tied to the real one; dispose releases it.
     */
    private static OMActiveObjectClass createFakeModelClass(OMModel model) {
        OMModel localModel = ElementCreator.create(OMModel.class);
        OMActiveObjectClass omaoc =
                ElementCreator.create(OMActiveObjectClass.class, localModel);
        localModel.addModelElement(omaoc);
        //set model context
        MireMexWorkspace.getGlobalContext().initFakeModel(localModel, model);
        return omaoc;
    }

    /**
     * With no cached connection for the model, a new element is created and placed in the fake
     * class; otherwise the cached one is cloned. Either way its source model is set to the real
     * model.
     */
    private static OMDatabase getOrCreateDatabase(OMModel model, OMActiveObjectClass omaoc) {
        OMDatabase omDatabase;
        if (databaseByModel.get(model) == null) {
            // add new database
            omDatabase = ElementCreator.create(OMDatabase.class, model);
            omaoc.addModelElement(omDatabase);
        } else {
            // clone existing database
            omDatabase = CloneSupport.clone(databaseByModel.get(model));
        }
        ((AbstractModelElement) omDatabase).setSourceModel(model);
        return omDatabase;
    }

    public OMMireMexDatabase getMireMexDatabase() {
        return mireMexDatabase;
    }

    /**
     * Disposes the fake model that holds the modelDatabase.
     */
    public void dispose() {
        // Call this once the controller is no longer needed, since the fake model stays registered
        // with the global context until then.
        OMModel fakeModelLocal = ModelUtilities.getModel(modelDatabase);
        // Dispose the fake model
        MireMexWorkspace.getGlobalContext().disposeFakeModel(fakeModelLocal);
    }

    public boolean isPasswordMissed() {
        return passwordMissed;
    }

    public boolean isInvalidPasswordProvided() {
        return invalidPasswordProvided;
    }
}
