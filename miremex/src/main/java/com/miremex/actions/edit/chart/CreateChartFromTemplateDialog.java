/*
 * Lets the user pick a chart template from a filterable tree, preview it, choose which metrics to
 * include and then add the chart to a model element. createDialogArea builds a sash whose tree
 * pane creates the table pane (which creates the preview canvas) before it wires the tree listener
 * and selects the first template. Each tree selection runs refreshTemplate, which fills the
 * chart-type combo and the metric table. The canvas paint listener rebuilds the preview from the
 * selected template, the combo text and the checked rows. The OK button stays enabled only while
 * at least one row is checked; pressing it adds the chart and closes the dialog.
 */
package com.miremex.actions.edit.chart;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.ChartItem;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ChartType;
import com.miremex.ui.UiMessages;
import com.miremex.util.EnumUtils;
import com.miremex.util.Logger;
import com.miremex.views.dialogs.ValidationDialog;

import java.awt.Graphics2D;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JComponent;

import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * The two header images are created in the constructor and released in close, so they live exactly
 * as long as the dialog.
 */
public class CreateChartFromTemplateDialog extends ValidationDialog {

    private final OMAbstractContainerElement parentContainer;
    private final OMAbstractModelElement modelElement;
    private final String templateName;
    private final Path templatesPath;
    /**
     * Name of the template selected in the tree and the key for every registry lookup; it is null
     * until the first selection and whenever the selection is emptied.
     */
    private String selectedTemplate;

    /**
     * Rebuilt on every paint of the preview canvas rather than once per template.
     */
    private Chart<? extends ChartItem> previewChart;

    private Group tableGroup;
    private Table itemTable;
    private Composite previewCanvas;
    /**
     * Off-screen renderer that a Swing chart paints into; it is disposed when there is nothing to
     * draw and when the canvas is disposed.
     */
    private Graphics2DRenderer renderer;
    private Combo chartCombo;
    /**
     * buttonPressed passes the current value to addChart and then increments it.
     */
    private int nextChartId;

    /**
     * Shown on the include column header, and compared by identity to tell whether the header is
     * in the all-checked state.
     */
    private final Image checkedImage;
    private final Image uncheckedImage;

    /**
     * Creates dialog for create chart from template.
     * @param parentShell the parent shell
     * @param parentContainer parent container of element used for new chart
     * @param modelElement for which chart will be added
     * @param templateName name of the templates category
     * @param templatesPath path to category templates
     */
    public CreateChartFromTemplateDialog(Shell parentShell, OMAbstractContainerElement parentContainer,
                                         OMAbstractModelElement modelElement, String templateName, Path templatesPath) {
        // The title is formatted with the element's name and object type name.
        super(parentShell, String.format(UiMessages.chartFromTemplateDialogTitle, modelElement.getName(), modelElement.getObjectTypeName()));
        this.parentContainer = parentContainer;
        this.modelElement = modelElement;
        this.templateName = templateName;
        this.templatesPath = templatesPath;
        // Both images come from the plug-in bundle's root images; createImage makes new SWT
        // resources, which close disposes.
        ImageManager im = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
        checkedImage = im.findImage("checked", ImageManager.ImageType.ROOT).createImage();
        uncheckedImage = im.findImage("unchecked", ImageManager.ImageType.ROOT).createImage();
        nextChartId = 0;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Split view with template tree to the left and template chart and metrics to the right
        SashForm sashForm = new SashForm(((Composite) super.createDialogArea(parent)), SWT.HORIZONTAL | SWT.SMOOTH);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 850;
        gd.heightHint = 600;
        sashForm.setLayoutData(gd);
        createTreePane(sashForm);
        // Prefer chart and metrics view to the tree view
        sashForm.setWeights(new int[]{200, gd.widthHint - 200});
        return sashForm;
    }

    private void createTreePane(Composite sashForm) {
        // Tree on the left side of window
        Group tGroup = new Group(sashForm, SWT.NONE);
        tGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        tGroup.setLayout(new GridLayout(1, false));
        tGroup.setText(UiMessages.chartTemplatesGroupTitle);

        PatternFilter patternFilter = new PatternFilter();
        FilteredTree filteredTree = new FilteredTree(tGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE,
            patternFilter, true, true);
        TreeViewer viewer = filteredTree.getViewer();

        // Template names are sorted so the tree lists them alphabetically and the initial
        // selection is the first name in that order.
        Map<String, ChartTemplateData> chartTemplates = ChartTemplatesRegistry.getTemplates(templateName, templatesPath,
            modelElement);
        String[] templates = chartTemplates.keySet().toArray(new String[chartTemplates.size()]);
        Arrays.sort(templates);
        ChartTemplateTreeProvider provider = new ChartTemplateTreeProvider(templates);
        viewer.setContentProvider(provider);
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Tree elements are the template name strings themselves.
                return (String) element;
            }
        });
        // A placeholder input; setting it makes the viewer fill itself from the provider.
        viewer.setInput(new Object());

        // Create chart view and item table
        createTablePane(sashForm);

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Can be null when the selection is emptied.
                selectedTemplate = (String) ((StructuredSelection) event.getSelection()).getFirstElement();
                // The table and combo are refilled before the redraws so the repaint reads the new
                // rows and chart types.
                refreshTemplate();
                previewCanvas.redraw();
                itemTable.redraw();
                updateGroupTitle();
            }
        });

        Object[] templateFileNames = provider.getElements(null);
        // Selecting the first template fires the listener, so the dialog opens with a preview;
        // with no templates nothing is selected, the table stays empty and OK stays disabled.
        if (templateFileNames.length > 0) {
            viewer.setSelection(new StructuredSelection(templateFileNames[0]));
        }
    }

    private void createTablePane(Composite sashForm) {
        // Table view
        Group tGroup = new Group(sashForm, SWT.NONE);
        tGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        tGroup.setLayout(new GridLayout(1, false));
        // Assigned before updateGroupTitle, which writes this group's text; the title is set again
        // on every tree selection.
        tableGroup = tGroup;
        updateGroupTitle();

        Composite tableComposite = new Composite(tGroup, SWT.NONE);
        tableComposite.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(gd);

        // Created first so the preview sits above the combo and the metric table in the
        // single-column layout.
        createPreviewPane(tableComposite);

        Composite bottomComposite = new Composite(tableComposite, SWT.NONE);
        bottomComposite.setLayout(new GridLayout(2, false));

        Label chartLabel = new Label(bottomComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        // The separator spans both columns of bottomComposite.
        gd.horizontalSpan = 2;
        gd.widthHint = 610;
        chartLabel.setLayoutData(gd);

        // Composite with chartCombo
        Composite comboComposite = new Composite(bottomComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        comboComposite.setLayout(gridLayout);
        GridData gd_comboComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        comboComposite.setLayoutData(gd_comboComposite);

        // Label and combo in composite
        Label type = new Label(comboComposite, SWT.NONE);
        type.setText(UiMessages.chartTypeLabel);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        gd.verticalIndent = 10;
        type.setLayoutData(gd);

        chartCombo = new Combo(comboComposite, SWT.READ_ONLY);
        chartCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only a repaint is needed, because the paint listener reads the combo text
                // directly.
                previewCanvas.redraw();
            }
        });
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        gd.verticalIndent = 10;
        gd.widthHint = 120;
        chartCombo.setLayoutData(gd);

        // Chart metrics table
        Composite tableComp = new Composite(tableComposite, SWT.NONE);
        tableComp.setLayout(new GridLayout(2, false));
        gd = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
        gd.heightHint = 250;
        gd.verticalIndent = 10;
        tableComp.setLayoutData(gd);

        Label label = new Label(tableComp, SWT.NONE);
        label.setText(UiMessages.chartMetricsLabel);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        gd.widthHint = 450;
        label.setLayoutData(gd);

        // SWT.CHECK gives each metric row its own checkbox; the rows hold a metric name and value.
        itemTable = new Table(tableComp, SWT.BORDER | SWT.CHECK);
        itemTable.setHeaderVisible(true);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.verticalIndent = 5;
        itemTable.setLayoutData(gd);

        TableColumn checkedColumns = new TableColumn(itemTable, SWT.LEFT);
        checkedColumns.setText(UiMessages.includeColumnHeader);
        // The table is still empty here, so allItemsChecked is false and the header always starts
        // with the unchecked image.
        checkedColumns.setImage(ChartTemplatesRegistry.getTemplate(templateName, selectedTemplate) != null
                && allItemsChecked() ? checkedImage : uncheckedImage);
        checkedColumns.setAlignment(1);
        checkedColumns.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TableColumn column = (TableColumn) e.widget;

                // The header image serves as the toggle state: any image other than checkedImage
                // means the next click checks every row. Example: three rows with two checked show
                // the unchecked image, so a click checks all three and switches to checkedImage.
                boolean checked = column.getImage() != checkedImage;
                column.setImage(checked ? checkedImage : uncheckedImage);

                for (int i = 0; i < itemTable.getItems().length; i++) {
                    itemTable.getItem(i).setChecked(checked);
                }

                previewCanvas.redraw();

                // OK follows whether any row is checked.
                setOkEnabled(!noItemsChecked());
            }
        });

        TableColumn valueColumn = new TableColumn(itemTable, SWT.LEFT);
        valueColumn.setText(UiMessages.valueColumnHeader);
        valueColumn.setAlignment(1);

        // Deferred until the UI loop runs again
        Display.getCurrent().asyncExec(() -> {
            // Stretch the value column over the remaining table width
            if (valueColumn.getParent().isDisposed()) {
                return;
            }
            int width = valueColumn.getParent().getClientArea().width - checkedColumns.getWidth();
            if (valueColumn.getWidth() < width) {
                valueColumn.setWidth(width);
            }
        });

        // Same stretch on each resize; it only widens the column, never shrinks it.
        valueColumn.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                int width = valueColumn.getParent().getClientArea().width - checkedColumns.getWidth();
                if (valueColumn.getWidth() < width) {
                    valueColumn.setWidth(width);
                }
            }
        });

        itemTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Only checkbox toggles are handled; plain row selection is ignored.
                if (event.detail == SWT.CHECK) {
                    TableItem item = (TableItem) event.item;
                    // Unchecking any row clears the header image, and checking the last unchecked
                    // row sets it; checking one row while others stay unchecked leaves it
                    // unchanged.
                    if (!item.getChecked()) {
                        itemTable.getColumn(0).setImage(uncheckedImage);
                    }
                    if (allItemsChecked()) {
                        itemTable.getColumn(0).setImage(checkedImage);
                    }
                    previewCanvas.redraw();

                    setOkEnabled(!noItemsChecked());
                }
            }
        });

        // This replaces the layout data set earlier, so the table spans both columns of tableComp
        // and the earlier vertical indent no longer applies.
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        itemTable.setLayoutData(gd);

    }

    private void createPreviewPane(Composite composite) {
        previewCanvas = new Composite(composite, SWT.NONE);

        // Fixed 750 by 300 preview area, indented 70 pixels.
        GridData ggd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        ggd.heightHint = 300;
        ggd.widthHint = 750;
        ggd.horizontalIndent = 70;
        previewCanvas.setLayoutData(ggd);

        // An all-zero region, so the translation below moves the image by nothing and it is drawn
        // from the canvas origin.
        GPrecisionRectangle region = new GPrecisionRectangle(0.0, 0.0, 0.0, 0.0);

        renderer = new Graphics2DRenderer();
        previewCanvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // Looked up on each paint so the preview always follows the current tree
                // selection.
                ChartTemplateData chartTemplateData = ChartTemplatesRegistry.getTemplate(templateName, selectedTemplate);

                // Remove chart preview image if select empty chart template
                if (chartTemplateData == null ||
                        (chartTemplateData != null && noItemsChecked()) ||
                        chartCombo.getText().isBlank()) {
                    // Releases the previous rendering and returns without drawing.
                    renderer.dispose();
                    return;
                }

                // Maps the combo's display text back to a ChartType.
                ChartType type = EnumUtils.getEnumByText(chartCombo.getText(), ChartType.values());
                // When we switch between combo box elements, we can get here with type equal to null
                if (type == null) {
                    renderer.dispose();
                    return;
                }

                // Binds the template metrics to the element name and pairs them with itemTable,
                // whose check marks the preview follows.
                previewChart = CreateChartUtils.createFigure(type,
                        new CreateChartUtils.CheckedItems(
                                chartTemplateData.bindMetrics(modelElement.getName()), itemTable));
                if (previewChart == null) {
                    renderer.dispose();
                    return;
                }

                // Updated before width and height are read so the size matches the current data.
                previewChart.update();

                SWTGraphics g = new SWTGraphics(e.gc);
                try {
                    // Rounded up to whole pixels, e.g. 412.3 becomes 413.
                    int width = Utilities.doubleToInteger(Math.ceil(previewChart.getWidth()));
                    int height = Utilities.doubleToInteger(Math.ceil(previewChart.getHeight()));

                    renderer.prepareRendering(width, height);
                    Graphics2D g2d = renderer.getGraphics2D();

                    // The Swing component is never placed in a window, so it is made displayable,
                    // sized, made visible and validated before it can lay out and paint into the
                    // off-screen Graphics2D.
                    JComponent component = previewChart.getJComponent();
                    component.addNotify();
                    component.setSize(width, height);
                    component.setVisible(true);
                    component.validate();
                    component.paint(g2d);
                    renderer.renderImage(false);

                    g.translate((float) region.preciseX(), (float) region.preciseY());
                    g.setAntialias(SWT.ON);

                    renderer.paintRenderedImage(g);
                } finally {
                    // Disposed in finally so the SWTGraphics wrapper around the event's GC is
                    // released even if rendering throws.
                    g.dispose();
                }
            }
        });

        previewCanvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Releases the renderer together with the canvas.
                renderer.dispose();
            }
        });

    }

    private void refreshTemplate() {
        // Clearing first keeps rows and types from different templates from mixing; when the
        // template lookup gives null, both stay empty.
        itemTable.removeAll();
        chartCombo.removeAll();

        ChartTemplateData chartTemplateData = ChartTemplatesRegistry.getTemplate(templateName, selectedTemplate);
        if (chartTemplateData != null) {
            chartCombo.setItems(chartTemplateData.getChartTypeNames().toArray(
                new String[chartTemplateData.getChartTypeNames().size()]));
            // Selects the first chart type so the preview has a type at once.
            chartCombo.select(0);
            // Binding to the element name supplies each row's name, value and default checked
            // state.
            for (ChartMetric metric : chartTemplateData.bindMetrics(modelElement.getName())) {
                TableItem item = new TableItem(itemTable, SWT.NONE);
                item.setText(new String[]{metric.getName(), metric.getValue()});
                item.setChecked(metric.isChecked());
            }

            // Fits the columns to the new content.
            for (TableColumn column : itemTable.getColumns()) {
                column.pack();
            }
        }

        // Reflect the checked state in the first column header
        itemTable.getColumn(0).setImage(allItemsChecked() ? checkedImage : uncheckedImage);

        // An empty template has no checked rows, so OK is disabled.
        setOkEnabled(!noItemsChecked());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Cancel is created before OK, and OK is the default button.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // The buttons now exist, so the enablement skipped during the first refreshTemplate is
        // applied here.
        setOkEnabled(!noItemsChecked());
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.OK_ID:
            // The chart type comes from the combo text, the same way the preview gets it.
            ChartType type = EnumUtils.getEnumByText(chartCombo.getText(), ChartType.values());

            ChartTemplateData chartTemplateData = ChartTemplatesRegistry.getTemplate(templateName, selectedTemplate);

            // Adds the chart with the checked metrics; nextChartId is read and then incremented.
            CreateChartUtils.addChart(parentContainer, modelElement, type,
                    new CreateChartUtils.CheckedItems(chartTemplateData.bindMetrics(modelElement.getName()),
                            itemTable),
                    nextChartId++);
            // Dialog's okPressed sets the OK return code and closes the dialog.
            super.okPressed();
            break;

        case IDialogConstants.CANCEL_ID:
            super.cancelPressed();
            break;

        default:
            // Other ids are only logged, and the dialog stays open.
            Logger.error("Button with id=%d is not supported", buttonId);
        }
    }

    /**
     * Before the button bar is created getButton returns null, so calls from the first template
     * refresh do nothing.
     */
    private void setOkEnabled(boolean val) {
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(val);
        }
    }

    @Override
    public boolean close() {
        // The images are disposed before the dialog and its table header are closed.
        checkedImage.dispose();
        uncheckedImage.dispose();

        return super.close();
    }

    /**
     * Returns number of checked checkboxes for metrics.
     */
    private int countCheckedItems() {
        // Returns 0 before the table exists; otherwise it counts checked rows, e.g. 2 checked out
        // of 5 gives 2.
        return (itemTable != null) ? (int) Stream.of(itemTable.getItems()).filter(TableItem::getChecked).count() : 0;
    }

    /**
     * True only for a non-empty table with every row checked; an empty table gives false, so the
     * header shows the unchecked image.
     */
    private boolean allItemsChecked() {
        if (itemTable != null
                && countCheckedItems() == itemTable.getItemCount()
                && itemTable.getItemCount() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Also true for an empty or not yet created table, which keeps OK disabled.
     */
    private boolean noItemsChecked() {
        if (countCheckedItems() == 0) {
            return true;
        }

        return false;
    }

    private void updateGroupTitle() {
        // The title shows the element name and the current template name.
        String title = String.format(UiMessages.chartPreviewGroupTitle, modelElement.getName(), selectedTemplate);
        tableGroup.setText(title);
    }

}
