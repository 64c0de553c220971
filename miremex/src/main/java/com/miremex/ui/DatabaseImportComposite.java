/*
 * Builds the database-import panel: a left column holding the model database's property editor,
 * made by a builder loaded by class name, and a right column listing the tables an import found,
 * each with an editable target name, plus an auto-import checkbox and overwrite/keep conflict
 * radios. Pressing the import button, or a resource change on an EXCEL_ACCESS database, runs
 * loadTables. That method asks the controller to import, puts the resulting entries into the
 * viewer and passes them to the subclass through refreshTable. Radio choices and cell edits write
 * final names, conflict links and flags into each TableImportSettings, and the radio handler then
 * calls the subclass's updateValidation. The Map.Entry list set as viewer input is the state that
 * every table handler reads back, and dispose releases the images, property sheet, builder and
 * model listener.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.components.table.CellEditorTypeEnum;
import com.miremex.components.table.TableColumnDescriptor;
import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.TableConflictPolicy;
import com.miremex.database.TableImportSettings;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ElementPropertyBuilder;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.WidthPolicy;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.properties.PropertiesAnnotationAnalyser;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

public abstract class DatabaseImportComposite extends Composite
{
    /**
     * Supplies the model database, the getMireMexDatabase target that tables import into, the
     * current import settings and the password flags; every handler here reads through it.
     */
    private final DatabaseImportController importContext;
    private PropertySheetPage propertySheet;
    /**
     * Stays null when the lookup by class name in the constructor fails; dispose checks for that.
     */
    private ElementPropertyBuilder<Database> propertiesBuilder;
    /**
     * Kept in a field so dispose can detach the same instance from the model database.
     */
    private final PropertyChangeListener resourceListener;
    /**
     * Both images are created by this composite with createImage and belong to it, so dispose must
     * release them.
     */
    private final Image warningImage;
    private final Image errorImage;
    private final Button overwriteButton;
    private final Label warningIcon;
    private final Label conflictLabel;
    private final Label errorLabel;
    private final Label tableErrorIcon;
    private final Label nameErrorIcon;
    private final Label statusLabel;
    private final Button keepButton;
    private final Button autoImportButton;
    private final Table importTable;
    private final Composite tableHolder;
    /**
     * Count of leading characters cut from each source table name in the first column; loadTables
     * sets it to the length of the dotted prefix shared by all loaded names, for example 4 for
     * "dbo.Orders" and "dbo.Items".
     */
    private int nameOffset = 0;

    public DatabaseImportComposite(Composite parent, DatabaseImportController databaseImportContext) 
    {
        super(parent, SWT.NULL);
        importContext = databaseImportContext;
        
        setLayout(new FormLayout());
        Label databaseProperties = new Label(this, SWT.WRAP);
        databaseProperties.setText(DatabaseLabels.databasePropertiesLabel);
        
        tableHolder = new Composite(this, SWT.BORDER);
        tableHolder.setBackground(tableHolder.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        FormLayout tableLayout = new FormLayout();
        tableLayout.marginBottom = 10;
        tableLayout.marginRight = 10;
        tableHolder.setLayout(tableLayout);
        
        try
        {
            // The builder class is looked up by name at runtime; if loading or instantiating it
            // fails, the error is only logged, nothing is built into tableHolder, and the rest of
            // the panel is still created.
            propertiesBuilder = 
                (ElementPropertyBuilder<Database>)Class.forName("com.miremex.properties.ElementPropertiesBuilder").newInstance();
            propertySheet = new PropertySheetPage();
            propertiesBuilder.build((Database)importContext.getModelDatabase(), 
                                    getPropertyEntries(),
                                    propertySheet,
                                    tableHolder); 
        } 
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e)
        {
            ErrorHandlingUtils.log(e);
        }

        ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
        warningImage = imageManager.findImage("etool16/Warning", ImageManager.ImageType.ROOT).createImage();
        errorImage = imageManager.findImage("etool16/error_cue", ImageManager.ImageType.ROOT).createImage();
        
        Button importDbTablesButton = new Button(this, SWT.NONE);
        importDbTablesButton.setText(DatabaseLabels.importTablesButton);
        
        Label importedTablesLabel = new Label(this, SWT.WRAP);
        importedTablesLabel.setText(DatabaseLabels.importedTablesLabel);
        
        // The decorator creates the table, its viewer and its toolbar together; the viewer is
        // captured by the listeners below so they can read and refresh its input.
        TableToolbarDecorator<Entry<OMDatabaseTable, TableImportSettings>, Entry<OMDatabaseTable, TableImportSettings>> toolbarDecorator = createTableToolbar();
        Composite importedTablesFacade = toolbarDecorator.buildComposite(this);
        TableViewer importedTablesViewer = toolbarDecorator.getTableViewer();
        importTable = toolbarDecorator.getTable();

        // Each press reruns the import and replaces the table contents.
        importDbTablesButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                loadTables(importedTablesViewer);
            }
       });
        autoImportButton = new Button(this, SWT.CHECK);
        autoImportButton.setText(Labels.autoImportLabel);
        autoImportButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A click always clears the grayed mixed state that updateAutoImportState may set,
                // then copies the checkbox state to every table's setting; before any import only
                // the checkbox changes.
                autoImportButton.setGrayed(false);
                DatabaseImportSettings settings = importContext.getSettings();
                if (settings != null)
                {
                    settings.getTableSettings().values().forEach(table -> table.setAutoImport(autoImportButton.getSelection()));
                }
            }
        });

        warningIcon = new Label(this, SWT.WRAP);
        warningIcon.setImage(warningImage);

        conflictLabel = new Label(this, SWT.WRAP);
        conflictLabel.setImage(warningImage);
        conflictLabel.setText(DatabaseLabels.conflictingTablesWarning + " " + DatabaseLabels.conflictingTablesHint);

        errorLabel = new Label(this, SWT.WRAP);
        errorLabel.setImage(errorImage);
        errorLabel.setText(DatabaseLabels.importErrorMessage);
        errorLabel.setVisible(false);

        tableErrorIcon = new Label(this, SWT.WRAP);
        tableErrorIcon.setImage(errorImage);
        tableErrorIcon.setVisible(false);

        nameErrorIcon = new Label(this, SWT.WRAP);
        nameErrorIcon.setImage(errorImage);
        nameErrorIcon.setVisible(false);

        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setText("");
        statusLabel.setVisible(false);

        overwriteButton = new Button(this, SWT.RADIO | SWT.WRAP);
        overwriteButton.setText(TableConflictPolicy.OVERWRITE_TABLE.getText());

        keepButton = new Button(this, SWT.RADIO | SWT.WRAP);
        keepButton.setText(TableConflictPolicy.KEEP_TABLE.getText());

        // Overwrite starts selected, and loadTables copies whichever radio is selected into each
        // newly loaded table's conflict policy.
        overwriteButton.setSelection(true);
        SelectionAdapter conflictPolicySelectionAdapter = new SelectionAdapter()
        {
             @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Both radios share this handler; the source widget decides the policy, and both
                // selections are set explicitly so exactly one radio stays selected.
                boolean isOverwrite = e.widget == overwriteButton;

                overwriteButton.setSelection(isOverwrite);
                keepButton.setSelection(!isOverwrite);

                // This is the list loadTables set as viewer input; it is null before the first
                // load, in which case only the refresh below runs.
                List<Entry<OMDatabaseTable, TableImportSettings>> tableSettings = 
                        (List<Entry<OMDatabaseTable, TableImportSettings>>)importedTablesViewer.getInput();

                if (tableSettings != null)
                {
                    TableConflictPolicy conflictPolicy = isOverwrite ? TableConflictPolicy.OVERWRITE_TABLE : TableConflictPolicy.KEEP_TABLE;
                    tableSettings.forEach(setting ->
                    {
                        setting.getValue().setConflictPolicy(conflictPolicy);
                        // Overwrite clears any generated final name, then links the source table
                        // to an existing table with the same name, or, when none matches, sets the
                        // name-conflict flag if the name validator rejects the name. For example,
                        // importing "Orders" while the database already holds "Orders" sets
                        // conflictingTable, and the source column then shows the warning icon.
                        if(isOverwrite)
                        {
                            setting.getValue().setFinalName(null);
                            Optional<OMDatabaseTable> conflictTable = importContext.getMireMexDatabase().getTables()
                                    .stream().filter(table -> setting.getKey().getName().equals(table.getName())).findFirst();
                            if (conflictTable.isPresent())
                            {
                                setting.getValue().setConflictingTable(conflictTable.get());
                            } else 
                            {
                                IStatus status = ElementNameValidation.elementNameValidation(setting.getKey().getName(), setting.getKey(), getImportContext().getMireMexDatabase(), true);
                                setting.getValue().setConflictingTableName(!status.isOK());
                            }
                        } else if(setting.getValue().getFinalName() == null)
                        {
                            String uniqueTableName = getUniqueTableName(setting);
                            setting.getKey().setName(uniqueTableName);
                            setting.getValue().setFinalName(uniqueTableName);
                            setting.getValue().setConflictingTableName(false);
                        }
                    });
                    // Called once after all rows are updated, so the subclass validates the whole
                    // set.
                    updateValidation();
                }
                // The refresh redraws both columns, including the warning icons that depend on
                // conflictingTable.
                importedTablesViewer.refresh();
            }
        };

        keepButton.addSelectionListener(conflictPolicySelectionAdapter);
        overwriteButton.addSelectionListener(conflictPolicySelectionAdapter);
        // The conflict controls start hidden and subclasses show them through
        // setOverwriteControlsVisible; hidden controls still take their place in the FormLayout
        // chain below.
        setOverwriteControlsVisible(false);

        // Each change to the model database first clears the password status line. On Windows only
        // the DB_RESOURCE_PROP property reaches the reload test, while on other systems every
        // property does. Tables reload only for an EXCEL_ACCESS database whose resource is set and
        // exists.
        resourceListener = (PropertyChangeEvent event) -> {
            OMDatabase modelDatabase = (OMDatabase)event.getSource();
            statusLabel.setText("");
            nameErrorIcon.setVisible(false);
            statusLabel.setVisible(false);
            if ((SharedUtils.getOS() == SharedUtils.OperatingSystem.WINDOWS &&
                 event.getPropertyName().equals("DB_RESOURCE_PROP"))
                || SharedUtils.getOS() != SharedUtils.OperatingSystem.WINDOWS)
            {
                if (modelDatabase.getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS &&
                        modelDatabase.getResource() != null &&
                        modelDatabase.getResource().isExists())
                {
                    loadTables(importedTablesViewer);
                }
            }
        };
        // Registered on the same object that dispose later removes it from.
        ModelUtilities.addPropertyChangeListener(importContext.getModelDatabase(), resourceListener);
        
        // The properties label and tableHolder fill the left half, from 0 to 50 percent; the
        // import button, and the password icon and status beside it, sit under tableHolder.
        FormData databasePropertiesLabelData = new FormData(); 
        databasePropertiesLabelData.top = new FormAttachment(0);
        databasePropertiesLabelData.left = new FormAttachment(0);
        databasePropertiesLabelData.right = new FormAttachment(50);
        databaseProperties.setLayoutData(databasePropertiesLabelData);
        
        FormData tableHolderData = new FormData();
        tableHolderData.top = new FormAttachment(databaseProperties, 2);
        tableHolderData.left = new FormAttachment(0);
        tableHolderData.right = new FormAttachment(50);
        tableHolder.setLayoutData(tableHolderData);
        
        FormData importButtonData = new FormData();
        importButtonData.top = new FormAttachment(tableHolder, 10);
        importButtonData.left = new FormAttachment(0);
        importDbTablesButton.setLayoutData(importButtonData);

        FormData nameErrorData = new FormData();
        nameErrorData.top = new FormAttachment(importDbTablesButton, 10);
        nameErrorData.left = new FormAttachment(0);
        nameErrorIcon.setLayoutData(nameErrorData);
        
        FormData statusLabelData = new FormData();
        statusLabelData.top = new FormAttachment(importDbTablesButton, 10);
        statusLabelData.left = new FormAttachment(nameErrorIcon, 5);
        statusLabel.setLayoutData(statusLabelData);
        
        // The right column starts 10 pixels past tableHolder. Its lower controls are chained
        // upward from the bottom edge: keepButton at 100 percent, overwriteButton 5 pixels above
        // it, then conflictLabel, errorLabel and autoImportButton each 10 pixels above the one
        // before. The table facade ends 10 pixels above the checkbox, so the table takes whatever
        // height remains.
        FormData importedTablesLabelData = new FormData();
        importedTablesLabelData.top = new FormAttachment(0);
        importedTablesLabelData.left = new FormAttachment(tableHolder, 10);
        importedTablesLabelData.right = new FormAttachment(100);
        importedTablesLabel.setLayoutData(importedTablesLabelData);

        FormData tableFacadeData = new FormData();
        tableFacadeData.top = new FormAttachment(importedTablesLabel, 2);
        tableFacadeData.left = new FormAttachment(tableHolder, 10);
        tableFacadeData.right = new FormAttachment(100);
        tableFacadeData.bottom = new FormAttachment(autoImportButton, -10);
        importedTablesFacade.setLayoutData(tableFacadeData);

        FormData autoImportButtonData = new FormData();
        autoImportButtonData.left = new FormAttachment(importedTablesFacade,0, SWT.LEFT);
        autoImportButtonData.right = new FormAttachment(100);
        autoImportButtonData.bottom = new FormAttachment(errorLabel, -10, SWT.TOP);
        autoImportButton.setLayoutData(autoImportButtonData);

        // Both icons are placed by the vertical centre of their label with a 3 pixel offset,
        // keeping icon and text on one line.
        FormData tableErrorIconData = new FormData();
        tableErrorIconData.left = new FormAttachment(importedTablesFacade,4, SWT.LEFT);
        tableErrorIconData.top = new FormAttachment(errorLabel,3,SWT.CENTER);
        tableErrorIcon.setLayoutData(tableErrorIconData);

        FormData errorLabelData = new FormData();
        errorLabelData.left = new FormAttachment(conflictLabel,0, SWT.LEFT);
        errorLabelData.right = new FormAttachment(100);
        errorLabelData.bottom = new FormAttachment(conflictLabel, -10, SWT.TOP);
        errorLabel.setLayoutData(errorLabelData);

        FormData warningIconData = new FormData();
        warningIconData.left = new FormAttachment(importedTablesFacade,0, SWT.LEFT);
        warningIconData.top = new FormAttachment(conflictLabel,3,SWT.CENTER);
        warningIcon.setLayoutData(warningIconData);
        
        FormData conflictLabelData = new FormData();
        conflictLabelData.left = new FormAttachment(warningIcon);
        conflictLabelData.right = new FormAttachment(100);
        conflictLabelData.bottom = new FormAttachment(overwriteButton, -10, SWT.TOP);
        conflictLabel.setLayoutData(conflictLabelData);

        FormData overwriteButtonData = new FormData();
        overwriteButtonData.left = new FormAttachment(conflictLabel,0, SWT.LEFT);
        overwriteButtonData.right = new FormAttachment(100);
        overwriteButtonData.bottom = new FormAttachment(keepButton, -5, SWT.TOP);
        overwriteButton.setLayoutData(overwriteButtonData);

        FormData keepButtonData = new FormData();
        keepButtonData.left = new FormAttachment(conflictLabel,0, SWT.LEFT);
        keepButtonData.right = new FormAttachment(100);
        keepButtonData.bottom = new FormAttachment(100);
        keepButton.setLayoutData(keepButtonData);

        setSize(getSize().x + 10, getSize().y);
   }

    /**
     * Builds the toolbar-backed table whose rows are Map.Entry pairs of a source table and its
     * import settings; the method is protected, so subclasses can supply a different table.
     */
    protected TableToolbarDecorator<Map.Entry<OMDatabaseTable, TableImportSettings>, Map.Entry<OMDatabaseTable, TableImportSettings>> createTableToolbar()
    {
        TableToolbarDecorator<Map.Entry<OMDatabaseTable, TableImportSettings>, Entry<OMDatabaseTable, TableImportSettings>> toolbarDecorator = TableToolbarDecorator.create();

        TableColumnDescriptor<Map.Entry<OMDatabaseTable, TableImportSettings>, String> tableNameColumn = TableColumnDescriptor.create();
        tableNameColumn
                .setName(DatabaseLabels.sourceTableColumnName)
                .setValueGetter(entry -> {
                    // Quote characters are stripped before nameOffset characters are cut, the same
                    // way getCommonPackagePrefix measured the prefix. For example,
                    // "`dbo`.`Orders`" becomes "dbo.Orders" and, with nameOffset 4, shows as
                    // "Orders".
                    String externalTableName = entry.getValue().getExternalTableName().replaceAll("[\"'`]", "");
                    return externalTableName.substring(nameOffset, externalTableName.length());
                })
                .setImageGetter(entry -> {
                    // The warning icon marks rows linked to an existing table with the same name.
                    if (entry.getValue().getConflictingTable() != null)
                    {
                        return warningImage;
                    }
                    return null;
                })
                .setValueToStringConverter(String::valueOf);

        TableColumnDescriptor<Map.Entry<OMDatabaseTable, TableImportSettings>, String> finalTableNameColumn = TableColumnDescriptor.create();
        finalTableNameColumn
                .setName(DatabaseLabels.finalTableColumnName)
                .setValueGetter(entry ->
                {
                    // Shows the final name once one is set, and otherwise the source table's
                    // current name, which the keep policy may already have changed.
                    if (entry.getValue().getFinalName() == null)
                    {
                        return entry.getKey().getName();
                    }
                    return entry.getValue().getFinalName();
                })
                .setValueToStringConverter(String::valueOf)
                .setStringToValueConverter(String::valueOf)
                .setEditable(true)
                .setCellEditorType(CellEditorTypeEnum.TEXT)
                .setEditAction((setting, newName) ->
                {
                    // An edit renames the source table, records the final name, links the existing
                    // table of that name or unlinks it when none exists, and clears the
                    // name-conflict flag.
                    setting.getKey().setName(newName);
                    setting.getValue().setFinalName(newName);
                    Optional<OMDatabaseTable> conflictTable = importContext.getMireMexDatabase().getTables()
                        .stream().filter(table -> newName.equals(table.getName())).findFirst();
                    setting.getValue().setConflictingTable(conflictTable.isPresent() ? conflictTable.get() : null);
                    setting.getValue().setConflictingTableName(false);
                })
                .setValidator((setting, newName) ->
                {
                    // Rejects a name already used by another row, comparing with that row's final
                    // name, or with its table name when it has no final name; rows are told apart
                    // by identity of the table object. For example, renaming row B to "Orders"
                    // while row A's final name is "Orders" returns the duplicate-name message.
                    Optional<Map.Entry<OMDatabaseTable, TableImportSettings>> anyMatchingName =
                        importContext.getSettings().getTableSettings().entrySet().stream()
                            .filter(tableSetting -> tableSetting.getKey() != setting.getKey()
                                && (tableSetting.getValue().getFinalName() != null
                                ? tableSetting.getValue().getFinalName().equals(newName)
                                : tableSetting.getKey().getName().equals(newName)))
                            .findFirst();
                    if (anyMatchingName.isPresent())
                    {
                        return ErrorMessages.duplicateNameError;
                    } else
                    {
                        // Otherwise the model's name rules decide, with the keep radio's state
                        // passed as the last flag; null is returned only when the result is the
                        // OK_STATUS instance, and any other status yields its message.
                        IStatus status = ElementNameValidation.elementNameValidation(newName, setting.getKey(), importContext.getMireMexDatabase(), keepButton.getSelection());
                        if (status == Status.OK_STATUS) return null;
                        return status.getMessage();
                    }
                });

        // The input is already the entry list, so both converters pass it through unchanged.
        return toolbarDecorator.setWidgetFactory(new WidgetFactory())
            .setAction(() -> {})
            .setRemoveAction(null)
            .setCopyPossible(false)
            .setUpAction(null)
            .setDownAction(null)
            .setPasteAction(null)
            .setModelToTableInputConverter(tableEntries -> tableEntries)
            .setTableToModelInputConverter(tableEntries -> tableEntries)
            .addColumnDescriptor(tableNameColumn)
            .addColumnDescriptor(finalTableNameColumn);
    }

    /**
     * Shows or hides the warning icon, the conflict text and both policy radios together.
     */
    protected void setOverwriteControlsVisible(boolean visible)
    {
        warningIcon.setVisible(visible);
        conflictLabel.setVisible(visible);
        overwriteButton.setVisible(visible);
        keepButton.setVisible(visible);
    }

    /**
     * The text is the invalid-password message when that flag is set and the missing-password
     * message otherwise, but the label and icon are shown only when either flag holds; layout()
     * reflows after the visibility change.
     */
    private void updateStatusLabel()
    {
        String status = importContext.isInvalidPasswordProvided() ? DatabaseLabels.invalidPasswordMessage : DatabaseLabels.passwordMissingMessage;
        statusLabel.setText(status);

        boolean visible = importContext.isPasswordMissed() || importContext.isInvalidPasswordProvided();
        nameErrorIcon.setVisible(visible);
        statusLabel.setVisible(visible);
        layout();
    }

    /**
     * Shows or hides the import error text and its icon together, then lays the panel out again.
     */
    protected void setErrorVisible(boolean visible)
    {
        errorLabel.setVisible(visible);
        tableErrorIcon.setVisible(visible);
        layout();
    }

    /**
     * Subclass hook run after the conflict radios have updated the rows.
     */
    protected abstract void updateValidation();


    /**
     * Reruns the import and rebuilds the table. If runImport throws, an error dialog is shown and
     * the table gets an empty list, so earlier rows disappear and the checkbox ends unchecked.
     */
    private void loadTables(TableViewer importedTablesViewer)
    {
        // Requires tableHolder to have at least one child; focus is forced onto that first child
        // before the import runs.
        tableHolder.getChildren()[0].forceFocus();
        List<Map.Entry<OMDatabaseTable, TableImportSettings>> tableSettings = new ArrayList<>();
        try
        {
            DatabaseImportSettings importSettings = importContext.runImport();
            updateStatusLabel();
            tableSettings.addAll(importSettings.getTableSettings().entrySet());
        }
        catch (Throwable e)
        {
            ErrorHandlingUtils.showErrorDialog(null, e, true);
        }
        tableSettings.forEach(tableEntry -> tableEntry.getValue().
                setConflictPolicy(overwriteButton.getSelection() ? TableConflictPolicy.OVERWRITE_TABLE : TableConflictPolicy.KEEP_TABLE));
        // The offset is set before setInput so the first column is drawn with the new prefix
        // length.
        nameOffset = getCommonPackagePrefix(tableSettings).length();
        importedTablesViewer.setInput(tableSettings);
        // The subclass receives the same list instance that the viewer holds.
        refreshTable(importTable, tableSettings);
        importedTablesViewer.refresh();
        updateAutoImportState(tableSettings);
    }

    /**
     * Derives the checkbox from all rows: all auto-import gives checked, none gives unchecked, and
     * a mix gives grayed and checked. For example, flags [true, false] turn both accumulators
     * false, so the mixed branch runs, while an empty list keeps both true and ends unchecked.
     */
    private void updateAutoImportState(List<Entry<OMDatabaseTable, TableImportSettings>> tableSettings)
    {
        boolean isGlobalAutoImport = true;
        boolean isGlobalNoAutoImport = true;

        for (Entry<OMDatabaseTable, TableImportSettings> tableImportSettings : tableSettings)
        {
            isGlobalAutoImport &= tableImportSettings.getValue().isAutoImport();
            isGlobalNoAutoImport &= tableImportSettings.getValue().isAutoImport() ? false : true;
        }
        if (!isGlobalAutoImport && !isGlobalNoAutoImport)
        {
            autoImportButton.setGrayed(true);
            autoImportButton.setSelection(true);
        }
        else
        {
            autoImportButton.setGrayed(false);
            if (isGlobalNoAutoImport)
            {
                autoImportButton.setSelection(false);
            }
            else if (isGlobalAutoImport)
            {
                autoImportButton.setSelection(true);
            }
        }
    }

    /**
     * Returns the dotted prefix shared by every name after quote stripping, or an empty string for
     * zero or one table, so a single table shows its full name. For example, "dbo.A" and "dbo.B"
     * give "dbo.", while "dbo.A" and "hr.B" give "".
     */
    private static String getCommonPackagePrefix(List<Map.Entry<OMDatabaseTable, TableImportSettings>> tableSettings)
    {
        if (tableSettings.size() > 1)
        {
            List<String> externalTableNames = tableSettings.
                stream().map(entry -> entry.getValue().getExternalTableName().replaceAll("[\"'`]", "")).collect(Collectors.toList());
            String commonPrefix = findCommonPrefix(externalTableNames);
            // An empty result from findCommonPrefix fails this test and falls through to the empty
            // return.
            if (commonPrefix.endsWith("."))
                return commonPrefix;
        }
        return "";
    }

    // Prefix up to the first dot shared by all names, or an empty string
    private static String findCommonPrefix(List<String> stringList)
    {
        // Needs at least two names, which the caller ensures. The first two names are compared
        // character by character up to and including their first dot; a mismatch before that dot,
        // or no dot within the shorter name, leaves the prefix empty. For example, "sales.x" and
        // "sales.y" yield "sales.".
        String prefix = "";
        String s0 = stringList.get(0);
        String s1 = stringList.get(1);

        for (int i = 0; i < s0.length() && i < s1.length(); ++i)
        {
            if (s0.charAt(i) != s1.charAt(i))
            {
                return prefix;
            }
            if (s0.charAt(i) == '.')
            {
                prefix = s0.substring(0, i + 1);
                break;
            }
        }

        // Every later name must start with the candidate, or no prefix is used; "sales.x",
        // "sales.y" and "hr.z" give "".
        if (prefix.length() > 0)
        {
            for (int i = 2; i < stringList.size(); ++i)
            {
                String next = stringList.get(i);
                if (!next.startsWith(prefix))
                {
                    return "";
                }
            }
        }
        return prefix;
    }

    /**
     * Subclass hook that receives the table widget and the loaded list after each load, including
     * the empty list after a failed import.
     */
    protected abstract void refreshTable(Table importedTables, List<Entry<OMDatabaseTable, TableImportSettings>> tablesList);

    /**
     * Works on a copy of the model database's GENERAL section entries: the first entry is dropped,
     * the new first entry is rebuilt with a null top-adjacent value, and the EXCEL_ACCESS resource
     * chooser, if present, is rebuilt with FULL width at the same index. The section needs at
     * least two entries for the two removals.
     */
    private List<PropertyEntry<Database>> getPropertyEntries()
    {
        List<PropertyEntry<Database>> propertyEntries =
                new ArrayList<>(PropertiesAnnotationAnalyser.getSectionsPropertyEntries((Database)importContext.getModelDatabase()).
                        get(SectionName.GENERAL_SECTION.toString()));
        propertyEntries.remove(0);

        // move top adjacent to null
        PropertyEntry<Database> entry = propertyEntries.remove(0);
        entry = PropertyEntry.builderFrom(entry)
                .withTopAdjacent(null)
                .build();
        propertyEntries.add(0, entry);

        entry = propertyEntries.stream()
                .filter(e -> e.getWidgetType() == WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
                .findFirst().orElse(null);
        // When no chooser entry exists, indexOf(null) finds nothing and the replacement is
        // skipped.
        int entryIdx = propertyEntries.indexOf(entry);
        if (entryIdx != -1)
        {
            propertyEntries.remove(entryIdx);
            propertyEntries.add(entryIdx, PropertyEntry.builderFrom(entry).withWidthPolicy(WidthPolicy.FULL).build());
        }
        return propertyEntries;
    }
    @Override
    public void dispose()
    {
        // Order of release: the widget tree first, then the property sheet and the builder when
        // they were created, then the model listener and the two images this composite created.
        super.dispose();
        if (propertySheet != null)
        {
            propertySheet.dispose();
        }
        if (propertiesBuilder != null)
        {
            propertiesBuilder.dispose();
        }
        ModelUtilities.removePropertyChangeListener(importContext.getModelDatabase(), resourceListener);
        warningImage.dispose();
        errorImage.dispose();
    }

    /**
     * Builds a set of taken names from the database's tables, from the parent model's children
     * when the parent is an OMModel, and from the effective names of every other pending import.
     * It then asks ModelUtilities.getUniqueName for a variant of this table's current name that
     * lies outside that set.
     */
    private String getUniqueTableName(Map.Entry<OMDatabaseTable, TableImportSettings> setting)
    {
        OMMireMexDatabase database = importContext.getMireMexDatabase();
        OMAbstractModelElement parent = database.getParent();
        Stream<? extends OMAbstractModelElement> stream = parent != null && parent instanceof OMModel ?
            Stream.concat(database.getAbstractDatabaseTables().stream(), ((OMModel)parent).getChildren().stream()) :
            database.getAbstractDatabaseTables().stream();
        Set<String> names = stream.map(OMAbstractModelElement::getName).collect(Collectors.toSet());

        for (Map.Entry<OMDatabaseTable, TableImportSettings> tableSetting : importContext.getSettings().getTableSettings().entrySet())
        {
            if(tableSetting.getKey() != setting.getKey())
                names.add(tableSetting.getValue().getFinalName() == null ? tableSetting.getKey().getName() : tableSetting.getValue().getFinalName());
        }
        return ModelUtilities.getUniqueName(setting.getKey().getName(), names);
    }

    public DatabaseImportController getImportContext()
    {
        return importContext;
    }

    public Table getTable()
    {
        return importTable;
    }
}
