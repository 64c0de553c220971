/*
 * Shows a CAD drawing's layers as a checklist beside a rendered preview. The user's choices are
 * written into the owner model reached through context.getOwner(): visible layer names, element
 * kind, fill flag, shape type and element count. The constructor seeds visibleLayers from each
 * layer's isVisible flag, loads the two check images and looks up a renderer for the drawing's
 * file before building the controls. Clicking a row or the column header flips row images and
 * edits visibleLayers, then re-renders the preview and recounts elements. A row's image, not a
 * widget check state, records whether it is checked, and rows match drawing.getLayers() by index.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.util.FormDatas;
import com.miremex.dxf.CADRenderer;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LayerVisibilityView extends Composite {

    private final CadDrawingPage context;
    private final OMCADDrawing drawing;

    private Label layersLabel;
    private Table layersTable;

    private Image preview;
    private Image checkedImage;
    private Image uncheckedImage;

    private Composite previewCanvas;

    private Label lineTypeLabel;
    private CCombo lineTypeCombo;

    private Button fillCheckbox;

    private Label countCaptionLabel;
    private Label countLabel;

    /**
     * Preview size in pixels, starting at 800 by 600. It is replaced by the canvas bounds on every
     * resize and used both for rendering and as the canvas's initial size in the layout.
     */
    private int canvasWidth = 800;
    private int canvasHeight = 600;

    /**
     * Created from the drawing's fill color on the first render that has a fill, then kept for the
     * life of the view and released in dispose.
     */
    private Color backgroundColor;
    /**
     * Pixel spacing used in the layout and as the inset of the preview image inside the canvas.
     */
    private static final int MARGIN = 10;

    protected static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final CADRenderer renderer;

    public LayerVisibilityView(Composite parent, int style, CadDrawingPage context, OMCADDrawing drawing) {
        super(parent, style);
        this.context = context;
        this.drawing = drawing;

        // Seeds the shared list with the names of layers whose isVisible is true. setLayerVisible
        // later edits this same list as rows are toggled.
        this.context.getOwner().visibleLayers.setValue(drawing.getLayers().stream().filter(OMCADLayer::isVisible).map(OMCADLayer::getName).collect(Collectors.toList()));

        ImageDescriptor descriptor = imageManager.findImage("checked", ImageManager.ImageType.ROOT);
        uncheckedImage = imageManager.findImage("checkbox_unchecked", ImageManager.ImageType.ROOT).createImage();
        checkedImage = descriptor.createImage();

        // May be null. renderPreview then returns no image and updateElementCount reports 0.
        renderer = MireMexWorkspace.getWorkspace().getCadRendererRegistry().getRendererForFile(drawing.getAbsoluteFileName());

        // Controls are built last because buildControls renders the preview, which needs the
        // renderer and the check images set above.
        buildControls();

    }

    @Override
    public void dispose() {
        // The two check images are shared by every row and the column header, and the preview is
        // owned here, so all are released before the widget itself.
        if (backgroundColor != null) {
            backgroundColor.dispose();
        }
        uncheckedImage.dispose();
        checkedImage.dispose();
        if (preview != null) {
            preview.dispose();
        }

        super.dispose();
    }

    private Image imageFor(boolean checked) {
        return checked ? checkedImage : uncheckedImage;
    }

    /**
     * Only the row under the pointer is toggled; a click below the last row finds no item and is
     * ignored. The table index equals the index into drawing.getLayers() because rows were created
     * in that order.
     */
    private MouseListener tableMouseListener = new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {
            Table t = (Table) e.widget;
            TableItem clicked = t.getItem(new Point(e.x, e.y));
            int index = clicked == null ? -1 : t.indexOf(clicked);
            if (index < 0) {
                return;
            }

            TableItem item = t.getItem(index);
            boolean checked = isChecked(item);

            item.setImage(imageFor(!checked));
            String layerName = drawing.getLayers().get(index).getName();
            setLayerVisible(layerName, !checked);

            // The preview and the count both read visibleLayers, so they are recomputed after it
            // changes.
            refreshPreview();
            updateElementCount();
        }

    };

    /**
     * A row counts as checked only when its image is checkedImage.
     */
    private boolean isChecked(TableItem item) {
        return item.getImage().equals(checkedImage);
    }

    /**
     * Maps the selected label back to the ElementKind with the same label. If none matches, the
     * model's elementKind is left as it was.
     */
    private SelectionListener lineTypeListener = new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent event) {
            CCombo widget = (CCombo) event.widget;
            String lineType = widget.getItem(widget.getSelectionIndex());
            Optional<ElementKind> findFirst = Stream.of(ElementKind.values()).filter(kind -> kind.getLabel().equals(lineType)).findFirst();
            if (!findFirst.isPresent()) {
                return;
            }

            context.getOwner().elementKind.setValue(findFirst.get());
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {}
    };

    /**
     * Draws into an offscreen Graphics2D one pixel larger than the canvas each way. It returns
     * null when there is no valid renderer, and paintPreview then draws nothing. Only layers named
     * in visibleLayers are passed, with colors added in step, so layers.get(i) pairs with
     * layerColors.get(i).
     */
    private Image renderPreview() {
        Graphics2DRenderer r = new Graphics2DRenderer();
        r.prepareRendering(canvasWidth + 1, canvasHeight + 1);

        Graphics2D g = r.getGraphics2D();
        Image image = null;

        if (renderer != null && renderer.isValid()) {

            List<String> layers = new ArrayList<>();
            List<Integer> layerColors = new ArrayList<>();
            for (OMCADLayer layer : drawing.getLayers()) {
                if (context.getOwner().visibleLayers.getValue().contains(layer.getName())) {
                    layers.add(layer.getName());
                    layerColors.add(layer.getColor());
                }
            }

            Integer fillColor = drawing.getFillColor();
            if (fillColor != null) {
                // The fill is read as ARGB, so 0xFF336699 gives red 0x33, green 0x66 and blue
                // 0x99. The SWT background copy keeps only those three channels.
                java.awt.Color c = new java.awt.Color(fillColor, true);
                if (backgroundColor == null) {
                    backgroundColor = new Color(getDisplay(), c.getRed(), c.getGreen(), c.getBlue());
                }
                g.setColor(c);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
            }

            renderer.render(
                g,
                canvasWidth, canvasHeight,
                layers,
                drawing.isInvertDefaultColors(),
                layerColors
            );

            image = r.renderImage(ModelUtilities.isIgnored(drawing));
        }

        return image;
    }

    /**
     * Fills the combo with the labels of the ElementKinds offered for LINE, then selects the first
     * one. It stores that kind in the model directly, because select does not fire the selection
     * listener. If no labels are offered, elementKind is not set here.
     */
    private void populateLineTypes(CCombo lineTypeCombo) {

        CadConversionHelper.availableTargets(ShapeType.LINE)
            .stream()
            .map(ElementKind::getLabel)
            .forEach(lineTypeCombo::add);
        if (lineTypeCombo.getItems().length > 0) {
            lineTypeCombo.select(0);
            String lineType = lineTypeCombo.getItem(0);

            Optional<ElementKind> findFirst = Stream.of(ElementKind.values()).filter(kind -> kind.getLabel().equals(lineType)).findFirst();
            if (!findFirst.isPresent()) {
                return;
            }
            context.getOwner().elementKind.setValue(findFirst.get());
        }

    }

    /**
     * The preview, header image and count are computed only at the end, because those steps read
     * layersTable, previewCanvas and countLabel.
     */
    private void buildControls() {
        // Controls
        FormDatas.applyLayout(this);

        layersLabel = new Label(this, SWT.NONE);
        layersLabel.setText(WizardMessages.layers);

        layersTable = new Table(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        layersTable.setHeaderVisible(true);
        layersTable.setLinesVisible(true);
        layersTable.getVerticalBar().setVisible(true);
        layersTable.addMouseListener(tableMouseListener);

        TableColumn columnName = new TableColumn(layersTable, SWT.NONE);

        columnName.setWidth(260);
        columnName.setText(DialogMessages.layerColumn);

        for (OMCADLayer layer : drawing.getLayers()) {
            TableItem item = new TableItem(layersTable, SWT.NONE);

            item.setText(new String[] { layer.getName(), layer.isVisible() ? "true" : "false" });
            // The row image from imageFor records the check state, which isChecked later reads
            // back.
            item.setImage(imageFor(layer.isVisible()));
        }

        previewCanvas = new Composite(this, SWT.BORDER);
        previewCanvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                paintPreview(e);
            }
        });
        previewCanvas.addControlListener(new ControlListener() {
            @Override
            public void controlResized(ControlEvent e) {
                // Keeps canvasWidth and canvasHeight equal to the canvas bounds and re-renders, so
                // the preview matches the new size.
                canvasWidth = previewCanvas.getBounds().width;
                canvasHeight = previewCanvas.getBounds().height;

                refreshPreview();
            }

            @Override
            public void controlMoved(ControlEvent e) {}
        });

        Color color = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

        ShapeType shapeType = ShapeType.LINE;
        // The shape type is fixed to LINE, matching the LINE targets offered in the line type
        // combo.
        context.getOwner().shapeType.setValue(shapeType);

        lineTypeLabel = new Label(this, SWT.NONE);
        lineTypeLabel.setText(WizardMessages.lineType);

        lineTypeCombo = new CCombo(this, SWT.BORDER | SWT.READ_ONLY);

        lineTypeCombo.setBackground(color);
        lineTypeCombo.addSelectionListener(lineTypeListener);
        populateLineTypes(lineTypeCombo);

        fillCheckbox = new Button(this, SWT.CHECK);
        fillCheckbox.setText(WizardMessages.fill);
        fillCheckbox.setSelection(context.getOwner().fillEnabled.getValue());
        // Each toggle writes straight to the model's fillEnabled; it does not refresh the preview.
        fillCheckbox.addListener(SWT.Selection, event -> context.getOwner().fillEnabled.setValue(fillCheckbox.getSelection()));

        countCaptionLabel = new Label(this, SWT.NONE);
        countCaptionLabel.setText(WizardMessages.elementCount);

        countLabel = new Label(this, SWT.NONE);

        // Layout
        FormDatas.attach(lineTypeLabel).toLeft(MARGIN).toTop(10);
        // The left-hand controls all end 20 pixels before previewCanvas, and the table stretches
        // between the layers label and the count caption.
        FormDatas.attach(lineTypeCombo).atLeftTo(lineTypeLabel, 10).toTop(10).atRightTo(previewCanvas, 20).withHeight(19);

        FormDatas.attach(fillCheckbox).toLeft(MARGIN).atRightTo(previewCanvas, 20).atTopTo(lineTypeCombo, 10);

        FormDatas.attach(layersLabel).toLeft(MARGIN).atRightTo(previewCanvas, 20).atTopTo(fillCheckbox, 10);
        FormDatas.attach(layersTable).toLeft(MARGIN).atTopTo(layersLabel, MARGIN).atRightTo(previewCanvas, 20).atBottomTo(countCaptionLabel, MARGIN);

        FormDatas.attach(countCaptionLabel).toLeft(MARGIN).toBottom(MARGIN);
        FormDatas.attach(countLabel).atLeftTo(countCaptionLabel, MARGIN).toBottom(MARGIN).atRightTo(previewCanvas, 20);

        FormDatas.attach(previewCanvas).toTop(MARGIN).withHeight(canvasHeight).withWidth(canvasWidth).fromRight(0, MARGIN).fromBottom(0, MARGIN);

        // Clicking the column header checks every row unless all are already checked, in which
        // case it clears them all. Only rows whose state differs are changed, so setLayerVisible
        // never adds an already-visible name a second time.
        layersTable.getColumn(0).addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean check = !allLayersChecked();

                List<OMCADLayer> layers = drawing.getLayers();
                for (int i = 0; i < layersTable.getItemCount(); i++) {
                    TableItem item = layersTable.getItem(i);
                    if (isChecked(item) != check) {
                        item.setImage(imageFor(check));
                        String layerName = layers.get(i).getName();
                        setLayerVisible(layerName, check);
                    }
                }

                refreshPreview();
                updateElementCount();
            }
        });

        preview = renderPreview();
        updateHeaderImage(allLayersChecked());
        updateElementCount();

    }


    /**
     * Stretches the whole preview image into the canvas inset by MARGIN on each side. For example,
     * an 800 by 600 canvas gets the image in a 780 by 580 area at (10, 10). When a background
     * color exists, it fills the full canvas first.
     */
    private void paintPreview(PaintEvent e) {
        if (preview == null || preview.isDisposed()) {
            return;
        }

        Rectangle bounds = preview.getBounds();

        e.gc.setAntialias(SWT.ON);

        if (backgroundColor != null) {
            e.gc.setBackground(backgroundColor);
            e.gc.fillRectangle(0, 0, canvasWidth, canvasHeight);
        }

        e.gc.drawImage(
            preview,
            0, 0, bounds.width, bounds.height,
            MARGIN, MARGIN, canvasWidth - MARGIN * 2, canvasHeight - MARGIN * 2
        );
    }

    /**
     * Returns true for an empty table as well.
     */
    private boolean allLayersChecked() {
        for (TableItem item : layersTable.getItems()) {
            if (!isChecked(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Edits the list held by visibleLayers in place, then sets it back so the model receives the
     * change. remove drops one occurrence of the name. The header image is then recomputed from
     * the rows.
     */
    private void setLayerVisible(String name, boolean visible) {
        List<String> layers = context.getOwner().visibleLayers.getValue();
        if (visible) {
            layers.add(name);
        } else {
            layers.remove(name);
        }

        context.getOwner().visibleLayers.setValue(layers);
        updateHeaderImage(allLayersChecked());
    }

    /**
     * The old image is disposed only after the new one is made. redraw then triggers paintPreview
     * to show it.
     */
    private void refreshPreview() {
        Image old = preview;
        preview = renderPreview();
        if (old != null) {
            old.dispose();
        }
        previewCanvas.redraw();
    }

    private void updateElementCount() {
        // Counts elements on the visible layers only, or 0 without a renderer. The count goes to
        // both the label and the model.
        long count = renderer != null ? renderer.getElementNumber(context.getOwner().visibleLayers.getValue()) : 0;
        countLabel.setText(String.valueOf(count));

        context.getOwner().elementCount.setValue(count);
    }

    private void updateHeaderImage(boolean allVisible) {
        // With no rows the header shows no image; otherwise it shows the checked image only when
        // every row is checked.
        Image image = layersTable.getItemCount() == 0 ? null : imageFor(allVisible);
        layersTable.getColumn(0).setImage(image);
    }
}
