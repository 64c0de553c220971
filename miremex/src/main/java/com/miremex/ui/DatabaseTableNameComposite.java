/*
 * Builds a form where the user enters a table name and, when the model's database has groups,
 * picks a group for the table from a combo. Subclasses supply the label text, name hint, container
 * setup and default-focus handling, and must call createControls to build the widgets. Each
 * validation of the name text copies it into the name field, checks it with validateName and
 * pushes the status to the listener given to the constructor. Combo selections update the group
 * field, so getTableName and getGroup report the user's latest choices.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.combo.TableComboViewer;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class DatabaseTableNameComposite extends Composite {
    private final OMModel model;
    /**
     * Group chosen for the table; it starts as the constructor argument and becomes null when the
     * no-group entry is selected.
     */
    private DatabaseGroup group;
    /**
     * Last captured text of the name field; validateName and getTableName read this copy rather
     * than the widget.
     */
    private String name;
    Text nameText;
    ImageManager imageManager;
    private Consumer<IStatus> statusListener;

    public DatabaseTableNameComposite(Composite parent, OMModel model, DatabaseGroup group, Consumer<IStatus> statusListener) {
        super(parent, 0);
        this.imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
        this.model = model;
        this.group = group;
        this.statusListener = statusListener;
    }

    /**
     * Must run once after construction; until then nameText is null and getTableName returns null.
     */
    void createControls() {
        FormLayout layout = new FormLayout();
        this.setLayout(layout);

        Label nameLabel = new Label(this, SWT.NONE);
        nameLabel.setText(getLabelText());
        nameText = new ValidatedControls(true).createText(this, SWT.BORDER, getNameHint(), new WidgetStatusProvider() {
            @Override
            public IStatus validate(Widget control) {
                // The text is copied first because both validateAndNotify and the returned
                // validateName read the name field, not the widget.
                name = nameText.getText();
                validateAndNotify();
                return validateName();
            }
        });

        // Captures the initial text so getTableName has a value even if the user never edits the
        // field.
        name = nameText.getText();

        // The image is created here and belongs to this composite; the dispose listener releases
        // it, and the label provider shares it for every real group.
        Image groupImage = imageManager.findImage("TablesGroup", ImageManager.ImageType.OBJECT).createImage();
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                groupImage.dispose();
            }
        });

        Label groupLabel = new Label(this, SWT.NONE);
        groupLabel.setText(TableImportMessages.group);
        // placeholder element that stands for "no group" in the combo
        DatabaseGroup noGroup = ElementCreator.create(DatabaseGroup.class, model);
        TableComboViewer groupsViewer = new TableComboViewer(this, SWT.BORDER | SWT.READ_ONLY);
        groupsViewer.setContentProvider(ArrayContentProvider.getInstance());
        groupsViewer.setLabelProvider(new LabelProvider() {
            @Override
            public Image getImage(Object element) {
                return element == noGroup ? null : groupImage;
            }

            @Override
            public String getText(Object element) {
                return element == noGroup ? TableImportMessages.noGroup : ((DatabaseGroup)element).getName();
            }
        });
        // The groups are copied into a new list so the placeholder can be inserted at index 0
        // without changing the model's collection.
        List<Object> input = new ArrayList<>(model.getDatabase().getGroups());
        // With no groups, the combo and its label are hidden instead of showing only the
        // placeholder, and group keeps its constructor value.
        if (!input.isEmpty()) {
            input.add(0, noGroup);
            groupsViewer.setInput(input);
            // Preselects the constructor's group, or the placeholder when that group is null.
            groupsViewer.setSelection(new StructuredSelection(resolveGroup(noGroup)));
            groupsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    Object element = ((StructuredSelection)groupsViewer.getSelection()).getFirstElement();
                    // An identity comparison maps the placeholder back to null, so callers of
                    // getGroup never receive the placeholder.
                    if (element == noGroup)
                        group = null;
                    else
                        group = (DatabaseGroup)element;
                }
            });
        }
        else {
            groupLabel.setVisible(false);
            groupsViewer.getControl().setVisible(false);
        }

        configureContainer(this);

        FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(nameText, 0, SWT.CENTER);
        nameLabel.setLayoutData(data);

        // Both inputs start 10 pixels to the right of the wider label; for labels 60 and 45 pixels
        // wide, they start at 70. The group label is measured even when it is hidden.
        int labelMaxWidth = Math.max(nameLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,
                groupLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

        FormData nameTextData = new FormData();
        nameTextData.left = new FormAttachment(0, labelMaxWidth + 10);
        nameTextData.width = 200;
        nameTextData.top = new FormAttachment(0);
        nameText.setLayoutData(nameTextData);

        FormData groupLabelData = new FormData();
        groupLabelData.left = new FormAttachment(0);
        groupLabelData.top = new FormAttachment(groupsViewer.getControl(), 0, SWT.CENTER);
        groupLabel.setLayoutData(groupLabelData);

        FormData groupViewerData = new FormData();
        groupViewerData.left = new FormAttachment(0, labelMaxWidth + 10);
        // The combo sits 10 pixels below the name field, and the group label is centered
        // vertically on the combo.
        groupViewerData.top = new FormAttachment(nameText, 10);
        groupsViewer.getControl().setLayoutData(groupViewerData);

        // The subclass receives the default focus control, but the name text still takes focus now
        // with its text selected, ready to be typed over.
        setDefaultFocusControl(!input.isEmpty() ? groupsViewer.getControl() : nameText);
        nameText.selectAll();
        nameText.setFocus();

    }

    abstract String getNameHint();
    abstract void configureContainer(Composite container);
    abstract void setDefaultFocusControl(Control control);

    /**
     * Checks the last captured name against the naming rules for AbstractDatabaseTable elements in
     * this model.
     */
    protected IStatus validateName() {
        return ElementNameValidation.elementNameValidation(AbstractDatabaseTable.class, name, model);
    }

    /**
     * The listener passed to the constructor must not be null, since accept is called on it
     * unconditionally.
     */
    public IStatus validateAndNotify() {
        IStatus validationMessage = validateName();
        statusListener.accept(validationMessage);
        return validationMessage;
    }

    public OMModel getModel() {
        return model;
    }

    private DatabaseGroup resolveGroup(DatabaseGroup noGroup) {
        return group != null ? group : noGroup;
    }

    public String getTableName() {
        return name;
    }

    public DatabaseGroup getGroup() {
        return group;
    }

    abstract String getLabelText();
}
