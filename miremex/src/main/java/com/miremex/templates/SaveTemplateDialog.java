/*
 * Modal dialog that lets the user name a template for a model element and choose which of its
 * properties go into it. createDialogArea builds a name field and a checkbox table, with preset
 * properties listed first in bold and the remaining ones after them. The name field is prefilled
 * either with a generated unique name or with a fixed initial name. Edits to the name and changes
 * to the checkboxes both call updateOkEnabled. On OK, saveFormState copies the name and the
 * checked property ids into fields before the widgets are disposed, and the user must confirm
 * before a clashing name is accepted; callers then read getTemplateName and getSelectedProperties.
 */
package com.miremex.templates;

import com.miremex.components.ComponentUtils;
import com.miremex.internal.util.StringUtils2;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.DatabaseLabels;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileSystem;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SaveTemplateDialog extends TitleAreaDialog {

    private Text nameField;
    private CheckboxTableViewer templateViewer;
    /**
     * Holds the name as typed when OK was pressed, because the field itself is disposed on close;
     * getTemplateName trims it and needs it to be set first.
     */
    private String enteredName;
    /**
     * In the fixed-name constructor these are the property ids to pre-check in the table;
     * otherwise the list is empty. After OK it is replaced by the ids of the checked rows.
     */
    private List<String> selectedProperties;
    /**
     * Only the six-argument constructor sets this field. createDialogArea's generated-name branch
     * uses a local variable of the same name, so in that mode this field stays null.
     */
    private String initialName;
    private final OMAbstractModelElement element;
    private Set<ElementTemplatePropertySource.PropertyItem> presetProperties;
    private Set<ElementTemplatePropertySource.PropertyItem> otherProperties;
    /**
     * True only for the six-argument constructor; it turns off name generation and stops preset
     * properties from being checked by default.
     */
    private boolean fixedName;


    /**
     * Re-save mode: shows initialName unchanged and pre-checks every property whose id is in
     * selectedProperties.
     */
    public SaveTemplateDialog(OMAbstractModelElement element, Set<ElementTemplatePropertySource.PropertyItem> presetProperties,
                              Set<ElementTemplatePropertySource.PropertyItem> otherProperties, List<String> selectedProperties, String initialName, Shell parentShell) {
        this(element, presetProperties, otherProperties, parentShell);
        this.selectedProperties = selectedProperties;
        this.initialName = initialName;
        this.fixedName = true;
    }

    /**
     * New-template mode: nothing is passed in for preselection, and a unique name is generated
     * when the dialog area is built.
     */
    public SaveTemplateDialog(OMAbstractModelElement element, Set<ElementTemplatePropertySource.PropertyItem> presetProperties,
                              Set<ElementTemplatePropertySource.PropertyItem> otherProperties, Shell parentShell) {
        super(parentShell);
        this.element = element;
        this.selectedProperties = Collections.emptyList();
        this.presetProperties = presetProperties;
        this.otherProperties = otherProperties;
    }

    @Override
    public void create() {
        super.create();
        setTitle(DatabaseLabels.saveTemplateTitle);
        setMessage(DatabaseLabels.saveTemplateMessage, IMessageProvider.INFORMATION);
        // The OK button exists only after super.create has built the button bar, so the first
        // enablement check has to run here, not in createDialogArea.
        updateOkEnabled();
    }

    private void updateOkEnabled() {
        // OK needs a non-blank name, at least one checked property, and a name that is not exactly
        // the element's own name; case and surrounding spaces count, since the untrimmed text is
        // compared.
        getOKButton().setEnabled(!nameField.getText().isBlank() &&
                templateViewer.getCheckedElements().length > 0 &&
                !nameField.getText().equals(element.getName()));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite container = new Composite(area, SWT.NONE);
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        container.setLayoutData(gridData);
        container.setLayout(new GridLayout(2, false));

        final Label nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText(DatabaseLabels.templateNameLabel);

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;

        nameField = new Text(container, SWT.BORDER);

        nameField.setLayoutData(data);
        // The generated name is the object type name plus the suffix label, then ' (1)', ' (2)'
        // and so on until it is not among the element's existing template names. For example, if
        // the base name and ' (1)' are both taken, the loop runs twice and yields ' (2)'. The
        // match is case-sensitive.
        if (!fixedName) {
            int index = 0;
            String nameTemplate = element.getObjectTypeName() + " " + DatabaseLabels.templateNameSuffix;
            String initialName = nameTemplate;
            Set<String> existingTemplateNames = ElementTemplateManger.getTemplates(element)
                    .stream()
                    .map(template -> template.getName())
                    .collect(Collectors.toSet());
            while (existingTemplateNames.contains(initialName)) {
                index++;
                initialName = nameTemplate + String.format(" (%s)", index);
            }
            nameField.setText(initialName);
        } else {
            nameField.setText(initialName);
        }


        // Listeners are attached after the initial setText, so no update runs while the OK button
        // does not yet exist.
        nameField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent modifyEvent) {
                updateOkEnabled();
            }
        });
        nameField.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(final VerifyEvent event) {
                // Rejects any typed or pasted text that is not a legal file name on the current
                // file system, such as text containing a path separator. Empty replacement text (a
                // deletion) and the Backspace and Delete keys always pass.
                if (!event.text.isEmpty() && !FileSystem.getCurrent().isLegalFileName(event.text)
                        && event.keyCode != SWT.BS && event.keyCode != SWT.DEL)
                    event.doit = false;
            }
        });

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.horizontalSpan = 2;
        data.verticalIndent = 10;
        final Label label = new Label(container, SWT.NONE);
        label.setText(DatabaseLabels.templatePropertiesLabel);
        label.setLayoutData(data);


        GridData gridData1 = new GridData();
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.grabExcessVerticalSpace = true;
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.verticalAlignment = GridData.FILL;
        gridData1.horizontalSpan = 2;
        gridData1.verticalIndent = 10;
        gridData1.heightHint = 150;
        templateViewer = CheckboxTableViewer.newCheckList(container, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        templateViewer.getControl().setLayoutData(gridData1);

        templateViewer.getTable().setHeaderVisible(true);
        TableColumn col = new TableColumn(templateViewer.getTable(), SWT.NONE);
        col.setText(DatabaseLabels.propertyNameColumn);
        col.setWidth(150);
        col.setResizable(true);
        TableColumn col1 = new TableColumn(templateViewer.getTable(), SWT.NONE);
        col1.setText(DatabaseLabels.propertyValueColumn);
        col1.setWidth(280);
        col1.setResizable(true);

        // Preset properties come first. The second loop skips items already listed, relying on
        // PropertyItem equality, so no property appears twice.
        for (ElementTemplatePropertySource.PropertyItem p : presetProperties
        ) {
            addPropertyRow(p);
        }

        for (ElementTemplatePropertySource.PropertyItem p : otherProperties
        ) {
            if (presetProperties.contains(p)) {
                continue;
            }
            addPropertyRow(p);
        }
        // Checking or unchecking a row can turn OK on or off, because at least one property must
        // be checked.
        templateViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent checkStateChangedEvent) {
                updateOkEnabled();
            }
        });
        return area;
    }

    /**
     * Rows are created directly as TableItems, not through a content provider; the data set on
     * each item is what the viewer's getCheckedElements later returns.
     */
    private void addPropertyRow(ElementTemplatePropertySource.PropertyItem p) {
        TableItem it = new TableItem(templateViewer.getTable(), SWT.NONE);
        it.setText(0, p.name());
        if (presetProperties.contains(p)) {
            it.setFont(0, ComponentUtils.dialogBoldFont);
        }
        Object value = p.value();
        // A Color value gets no cell text. Instead a TableEditor covers column 1 with a white
        // composite that holds a 20x20 swatch canvas and a label.
        if (value instanceof Color) {
            Color c = (Color) value;
            it.setText(1, "");
            TableEditor tableEditor = new TableEditor(templateViewer.getTable());
            tableEditor.horizontalAlignment = SWT.LEFT;
            tableEditor.grabHorizontal = true;
            tableEditor.setItem(it);

            tableEditor.setColumn(1);
            Composite composite = new Composite(templateViewer.getTable(), SWT.NONE);
            composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            tableEditor.setEditor(composite);
            GridLayout tableLayout = new GridLayout(2, false);
            tableLayout.marginHeight = 0;
            tableLayout.horizontalSpacing = 5;

            composite.setLayout(tableLayout);
            // Builds the color text from its red, green, blue and alpha components and normalizes
            // it; if the result is the text 'null', the value is treated as no color.
            String p2 = StringUtils2.normalize(StringUtils2.normalize
                    (String.format("new Color(%d, %d, %d, %d)",c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha())));
            boolean isEmptyColor = p2.equals("null");
            Canvas colorCanvas = new Canvas(composite, SWT.NONE);
            GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            layoutData.widthHint = 20;
            layoutData.heightHint = 20;
            colorCanvas.setLayoutData(layoutData);
            colorCanvas.addListener(SWT.Paint, (event) -> {
                        // draw color std way, using GC
                        GC gc = event.gc;
                        var clientArea = colorCanvas.getClientArea();
                        // With no color, the swatch gets a transparent fill, a black border and a
                        // diagonal line from top-right to bottom-left. Otherwise it is filled with
                        // the color, inset 2 pixels on the right and bottom, and outlined.
                        if (isEmptyColor) {
                            gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TRANSPARENT));
                            gc.fillRectangle(clientArea);
                            gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            gc.drawRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1);
                            gc.drawLine(clientArea.x + clientArea.width, clientArea.y, clientArea.x, clientArea.y + clientArea.height);
                        } else {
                            gc.setBackground(c);
                            gc.fillRectangle(clientArea.x, clientArea.y, clientArea.width - 2, clientArea.height - 2);
                            gc.drawRectangle(clientArea.x, clientArea.y, clientArea.width - 2, clientArea.height - 2);
                        }

                    }
            );

            Label label1 = new Label(composite,SWT.NONE);
            label1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            label1.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true));
            label1.setText(isEmptyColor?"no color":p2);

            composite.pack();
        } else {
            it.setText(1, p.value().toString());
        }

        // saveFormState casts each checked element back to PropertyItem, so every row must carry
        // its PropertyItem as data.
        it.setData(p);

        // In new-template mode every preset property starts checked. In both modes, any property
        // whose id is in selectedProperties is also checked.
        boolean checkedProperty = (!fixedName && presetProperties.contains(p)) || selectedProperties.contains(p.id());
        it.setChecked(checkedProperty);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    // save content of the Text fields because they get disposed
    // as soon as the Dialog closes
    private void saveFormState() {
        enteredName = nameField.getText();
        // Replaces the constructor's preselection with the ids of the rows checked now.
        selectedProperties = Arrays.stream(templateViewer.getCheckedElements())
                .map(d -> ((ElementTemplatePropertySource.PropertyItem) d).id())
                .collect(Collectors.toList());
    }

    @Override
    protected void okPressed() {
        saveFormState();
        // Asks for confirmation when the trimmed name differs from initialName and matches another
        // of the element's templates ignoring case, for example 'Truck Template' against an
        // existing 'truck template'. If the user declines, the method returns and the dialog stays
        // open.
        if (!getTemplateName().equals(initialName)
                && ElementTemplateManger.getTemplates(element).stream().anyMatch(e -> e.getName().compareToIgnoreCase(getTemplateName()) == 0)) {
            boolean confirmed = MessageDialog.openConfirm(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    DatabaseLabels.templateExistsTitle,
                    DatabaseLabels.templateExistsMessage
            );
            if (!confirmed) {
                return;
            }
        }
        super.okPressed();
    }

    public String getTemplateName() {
        // Only valid after OK, because saveFormState sets enteredName; this trimmed value is the
        // one okPressed compares with existing templates.
        return enteredName.trim();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(450, 500);
    }

    public List<String> getSelectedProperties() {
        return selectedProperties;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(DatabaseLabels.saveTemplateTitle);
    }


}
