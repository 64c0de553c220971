/*
 * Scrollable SWT list of a parent element's children, driven by a ListData. It shows a title with
 * object icons and a drop area only while the list is empty. Each child gets a row with an
 * editable name, a reference icon, a description, an optional status icon and a delete button.
 * Renames, removals and reorders are never applied to the model directly; they run as commands on
 * the workspace command stack. refresh rebuilds every row from data. childRows keeps rows in the
 * same order as data.getChildren(), so drag and drop, scrolling and focusing can map an index to a
 * row.
 */
package com.miremex.views.runconfiguration;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.ImageConstants;
import com.miremex.components.dnd.list.DNDSupport;
import com.miremex.components.util.CompositeBackgroundPainter;
import com.miremex.components.util.CompositeDropAreaPainter;
import com.miremex.components.util.CompositeRoundedRectangleBackgroundPainter;
import com.miremex.components.util.FormDatas;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Scrollable list of the child elements of a model element, with drag and drop support
 * 
 */
@SuppressWarnings({ "unchecked" }) // casts to CHILD
public class ListComposite<PARENT extends OMAbstractModelElement & IReadContainer, CHILD extends OMAbstractModelElement>
        extends ScrolledComposite
{

    // Shared by all instances. Each image created from its descriptors is disposed by a dispose
    // listener on the widget that shows it.
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private CompositeBackgroundPainter backgroundPainter;

    // Painter for the empty-list drop area; it is added to each drop area created and is disposed
    // together with this composite.
    private final CompositeDropAreaPainter dropAreaPainter = new CompositeDropAreaPainter(3, Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW), new int[] { 6, 7, 6, 7 });

    // Rows in the same order as data.getChildren(). The DND row lookup, scrollToElement and
    // focusRow all index into it, so it must be rebuilt whenever the children change.
    private final List<Composite> childRows = new ArrayList<>();

    private Composite content;

    private DNDSupport<CHILD> dndSupport;

    // Disposed while the list has children and recreated by refresh when the list becomes empty
    // again.
    private Composite dropArea;

    private ListData<PARENT, CHILD> data;

    public ListComposite(Composite parent, ListData<PARENT, CHILD> data)
    {
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        this.data = data;
        initialize();
    }

    private void initialize()
    {
        setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_DEFAULT lets child widgets without a background of their own show the white
        // background.
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        // The content fills the viewport; the minimum size set in refresh decides when scroll bars
        // appear.
        setExpandHorizontal(true);
        setExpandVertical(true);

        // fill list of elements

        content = new Composite(this, SWT.NONE);
        content.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        setContent(content);
        configureLayout(content);

        // Drag support must exist before any rows, because createRows registers each row with
        // dndSupport.
        setupDragAndDrop();

        createTitle();

        // The drop area is created before refresh, which checks whether it is disposed. The title
        // is created first, so it stays the top cell of the grid.
        dropArea = createDropArea();

        refresh();
    }

    private void createTitle()
    {
        Composite titleComposite = new Composite(content, SWT.NONE);
        FormDatas.applyLayout(titleComposite);

        Label titleLabel = new Label(titleComposite, SWT.NONE);

        // This code creates the font, so it disposes it when the label is disposed.
        Font titleFont = new Font(Display.getCurrent(), "arial", //$NON-NLS-1$
                12, SWT.BOLD);
        titleLabel.setFont(titleFont);

        titleLabel.addDisposeListener(event -> titleFont.dispose());
        titleLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        titleLabel.setText(data.getTitle());

        FormDatas.attach(titleLabel).toLeft().toTop();

        Control lastObjectControl = titleLabel;

        for (String objectName : data.getObjectNames()) {
            Label objectImageLabel = new Label(titleComposite, SWT.NONE);
            Image image = imageManager.findImage(objectName, ImageManager.ImageType.OBJECT).createImage();
            // Each icon image is disposed together with the title composite.
            titleComposite.addDisposeListener(event -> image.dispose());
            objectImageLabel.setImage(image);

            // Icons are chained left to right, each 10 pixels after the previous control and
            // vertically centred on it.
            FormDatas.attach(objectImageLabel).atLeftTo(lastObjectControl, 10).atTopTo(lastObjectControl, 0, SWT.CENTER);
            lastObjectControl = objectImageLabel;
        }
    }

    private void setupDragAndDrop()
    {
        // The three suppliers give DNDSupport the container, the current children and a
        // child-to-row lookup by list index. That index must be valid in childRows.
        dndSupport = new DNDSupport<CHILD>(() -> content, () -> data.getChildren(), element -> childRows.get(data.getChildren().indexOf(element)))
        {

            public void moveElement(CHILD element, int index, int newIndex)
            {
                // Calls the outer moveElement, which turns the index pair into a move command.
                ListComposite.this.moveElement(index, newIndex);
            }

            @Override
            protected boolean isValidObject(Object object)
            {
                // An object is rejected only when both this list's data and the DNDSupport default
                // reject it.
                if (!data.isValidObject(object) && !super.isValidObject(object))
                    return false;
                return true;
            }

            @Override
            public void onDragFinished(Object movedElement, int oldIndex, int newIndex)
            {
                // A finished drag becomes a move command through the outer moveElement.
                moveElement((CHILD) movedElement, oldIndex, newIndex);
            }

        };
        // Drag feedback is drawn only when the data allows rearranging.
        dndSupport.setShowFeedback(data.isRearrangeAllowed());

        content.addPaintListener(dndSupport.getFeedbackListener());
    }

    private Composite createDropArea()
    {
        Composite dropArea = new Composite(content, SWT.NONE);
        dropArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        dropArea.addControlListener(dropAreaPainter);
        dropAreaPainter.refreshBackground(dropArea);

        Label dropImageLabel = new Label(dropArea, SWT.NONE);
        Image image = imageManager.findImage("icons/drop.png").createImage(); //$NON-NLS-1$

        dropImageLabel.setImage(image);
        dropArea.addDisposeListener(event -> image.dispose());

        Label dropDescriptionLabel = new Label(dropArea, SWT.NONE);
        dropDescriptionLabel.setText(data.getDropTooltip());
        dropDescriptionLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        GridData dropAreaGridData = new GridData(GridData.FILL_BOTH);
        dropArea.setLayoutData(dropAreaGridData);

        FormDatas.applyLayout(dropArea);

        // The image is centred horizontally around the middle of the area. The vertical offset
        // also uses the image width: for a 32-pixel-wide image the left edge sits 16 pixels left
        // of centre and the top 26 pixels above centre.
        FormDatas.attach(dropImageLabel).fromLeft(50, -image.getBounds().width / 2).fromTop(50, -(10 + image.getBounds().width / 2));
        FormDatas.attach(dropDescriptionLabel).atLeftTo(dropImageLabel, 0, SWT.CENTER).atTopTo(dropImageLabel, 2).toBottom(10);

        return dropArea;
    }

    private void createRows()
    {
        // A new painter is made on each rebuild; refresh disposes the previous one first.
        backgroundPainter = createBackgroundPainter();

        for (OMAbstractModelElement el : data.getChildren()) {
            Composite row = new Composite(content, SWT.NONE);
            row.addControlListener(backgroundPainter);

            GridData rowGridData = new GridData(GridData.FILL_HORIZONTAL);
            row.setLayoutData(rowGridData);
            FormDatas.applyLayout(row);

            backgroundPainter.refreshBackground(row);
            createRow((CHILD) el, row);

            if (data.isRearrangeAllowed()) {
                // childRows.size() before the append equals this row's index in the children list.
                dndSupport.addDND(row, childRows.size());
            }
            childRows.add(row);
        }
    }

    private CompositeRoundedRectangleBackgroundPainter createBackgroundPainter()
    {
        return new CompositeRoundedRectangleBackgroundPainter(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE), Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
                Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    }

    private void createRow(CHILD element, Composite row)
    {
        Text nameText = new Text(row, SWT.BORDER);

        ControlDecoration nameTextValidationDecorator = new ControlDecoration(nameText, SWT.LEFT | SWT.TOP);
        // The modify listener is added before setText, so the initial name is validated too.
        nameText.addModifyListener(event -> ComponentUtils.decoratorHandler(nameTextValidationDecorator, data.validateName(element, nameText.getText())));
        nameText.setText(element.getName());
        nameText.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent e)
            {
                // When focus leaves the field, a valid name is applied as a Name property-change
                // command. An invalid name is replaced by the model's current name and the
                // decoration is cleared.
                if (data.validateName(element, nameText.getText()).isOK()) {
                    ICommand command = PropertyChangeCommandFactory.createCommand(element, "Name", nameText.getText());//$NON-NLS-1$
                    MireMexWorkspace.getCommandStack().execute(command);
                }
                else {
                    nameText.setText(element.getName());
                    ComponentUtils.decoratorHandler(nameTextValidationDecorator, Status.OK_STATUS);
                }
            }

        });

        Label objectImage = new Label(row, SWT.NONE);
        Object referencedObject = data.getReferencedObject(element);
        // A resolved reference shows its object icon. Otherwise the row shows the first
        // unresolved-reference error indicator for this child, matched by identity, with its
        // message as tooltip. With no such indicator the label stays empty.
        if (referencedObject != null) {
            Image image = imageManager.findObjectImage(referencedObject).createImage();
            row.addDisposeListener(event -> image.dispose());
            objectImage.setImage(image);
        }
        else {
            List<Indicator> indicators = ModelUtilities.getIndicators(data.getElement(), true);
            indicators.stream().filter(ind -> ind.getElement() == element && ind.getType() == IndicatorTypeEnum.ERROR && ind.getReason() == IndicatorReasonEnum.UNRESOLVED_REFERENCE).findFirst().ifPresent(el ->
            {
                Image image = imageManager.findImage("error", ImageManager.ImageType.DECORATION).createImage();
                row.addDisposeListener(event -> image.dispose());
                objectImage.setImage(image);
                objectImage.setToolTipText(el.getMessage());
            });
        }

        Label objectDescriptionLabel = new Label(row, SWT.NONE);
        objectDescriptionLabel.setText(data.getLabelText(element));
        objectDescriptionLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BORDER));

        IStatus status = data.getStatusProvider().apply(element);
        Label statusImageLabel = null;
        // Compared by identity: only the shared OK_STATUS instance hides the icon, so any other
        // status object, even an OK one, shows an icon.
        if (status != Status.OK_STATUS) {
            statusImageLabel = new Label(row, SWT.NONE);
            statusImageLabel.setImage(ImageConstants.getImage(status));
            statusImageLabel.setToolTipText(status.getMessage());
        }

        Image deleteImage = imageManager.findImage("icons/delete.png").createImage(); //$NON-NLS-1$
        Label deleteLabel = new Label(row, SWT.NONE);
        row.addDisposeListener(event -> deleteImage.dispose());

        deleteLabel.setImage(deleteImage);

        deleteLabel.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseUp(MouseEvent e)
            {
                // Removal goes through the command stack; the row itself is not disposed here.
                removeElement(element);
            }

        });

        // The name field spans the top. Below it sit the reference icon on the left, the
        // description, and the delete button on the right, whose top edge aligns the second line.
        FormDatas.attach(nameText).toLeft(10).toTop(10).toRight(10);
        FormDatas.attach(objectImage).toLeft(10).atTopTo(deleteLabel, 0, SWT.TOP);
        if (statusImageLabel != null) FormDatas.attach(statusImageLabel).atRightTo(objectImage).atTopTo(deleteLabel, 0, SWT.TOP);
        FormDatas.attach(objectDescriptionLabel).atLeftTo(objectImage, 5).atTopTo(deleteLabel, 0, SWT.CENTER).atRightTo(deleteLabel, 10);
        FormDatas.attach(deleteLabel).atTopTo(nameText, 10).toRight(10).toBottom(10);
    }

    private void configureLayout(Composite composite)
    {
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 10;
        composite.setLayout(gridLayout);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // backgroundPainter is set by createRows, which refresh runs during construction.
        backgroundPainter.dispose();
        dropAreaPainter.dispose();
    }

    public void refresh()
    {
        // An empty list gets a drop area, recreated if an earlier refresh disposed it; a non-empty
        // list has its drop area disposed.
        if (data.getChildren().size() == 0) {
            if (dropArea.isDisposed()) {
                dropArea = createDropArea();
            }
        }
        else {
            if (!dropArea.isDisposed()) dropArea.dispose();
        }

        // Every row is disposed and rebuilt, so per-row widgets, listeners and images never
        // outlive a refresh.
        childRows.forEach(Composite::dispose);
        childRows.clear();

        if (backgroundPainter != null) backgroundPainter.dispose();
        createRows();

        // The minimum size comes from the content's preferred size, so scroll bars appear once the
        // content outgrows the viewport.
        setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        content.layout();
    }

    private void removeElement(CHILD element)
    {
        MireMexWorkspace.getCommandStack().execute(new ALObservableListCommandFactory(data.getElement(), data.getPropertyConstant()).createRemoveCommand(element));
    }

    private void moveElement(int index, int newIndex)
    {
        // An index of -1 marks an element that was not found, and no command is issued for it.
        if (index != -1) {
            MireMexWorkspace.getCommandStack().execute(new ALObservableListCommandFactory(data.getElement(), data.getPropertyConstant()).createMoveCommand(index, newIndex));
        }
    }

    public DNDSupport<CHILD> getDNDSupport()
    {
        return dndSupport;
    }

    public void scrollToElement(int index)
    {
        // The index must be valid in childRows, meaning refresh has already built a row for the
        // element; otherwise get throws IndexOutOfBoundsException.
        setOrigin(childRows.get(index).getLocation());
    }

    public void selectAddedElement(int index)
    {
        scrollToElement(index);
        focusRow(index);
    }

    private void focusRow(int index)
    {
        // Focuses the first Text in the row, which is the name field, and selects its contents so
        // it can be typed over at once.
        Arrays.stream(childRows.get(index).getChildren()).filter(el -> el instanceof Text).findFirst().ifPresent(el ->
        {
            ((Text) el).setFocus();
            ((Text) el).selectAll();
        });

    }

}
