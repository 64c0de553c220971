/*
 * Base class for resource-selection wizard pages, giving subclasses helpers that create common SWT
 * controls already set up with GridData, so their parent must use a GridLayout. Labels, text
 * fields, combos, check boxes and radio buttons share the LABEL_WIDTH_HINT sizing: wrapped labels
 * get the full hint, and input fields and combos get half. The file list shows a plain array of
 * workspace files. The resource tree walks the workspace through a content provider that keeps
 * only the children whose resource type matches a bitmask given by the caller.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.model.WorkbenchViewerSorter;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * <p>A base class for wizard pages for resource selection</p>
 */
public abstract class ResourceSelectionPage extends WizardPage {

    /**
     * The width hint for wrapping labels; combos and text fields use half of it, 400 / 2 = 200
     * pixels.
     */
    protected static final int LABEL_WIDTH_HINT = 400;
    protected static final int ICON_SIZE = 32;
    /**
     * The height hint for the tree built by createResourceTree.
     */
    protected static final int TREE_HEIGHT_HINT = 100;
    protected static final int DEFAULT_SPACING = 8;


    /**
     * Creates a new wizard page with the given name.
     *
     * @param pageName the name of the page
     */
    public ResourceSelectionPage(String pageName) {
        super(pageName);
    }

    /**
     * Creates a new wizard page with the given name, title, and image.
     *
     * @param pageName the name of the page
     * @param title the title for this wizard page, or <code>null</code> if none
     * @param titleImage the image descriptor for the title of this wizard page, or <code>null</code> if none
     */
    public ResourceSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Creates a new wizard page with the given name, title, and image.
     *
     * @param pageName the name of the page
     * @param title the title for this wizard page, or <code>null</code> if none
     * @param titleImage the image descriptor for the title of this wizard page, or <code>null</code> if none
     * @param description the description of this wizard page
     */
    public ResourceSelectionPage(String pageName, String title, ImageDescriptor titleImage, String description) {
        // The description is set after the superclass has stored the name, title and image, since
        // the three-argument constructor takes no description.
        super(pageName, title, titleImage);
        setDescription(description);
    }

    /**
     * Creates a left-aligned check box that spans two grid columns, so the parent grid should have
     * at least two columns.
     */
    protected Button createCheckBox(Composite parent, String title) {
            Button result = new Button(parent, SWT.CHECK | SWT.LEFT);
            result.setText(title);
            GridData grid = new GridData();
            grid.horizontalSpan = 2;
            result.setLayoutData(grid);
            return result;
    }

    /**
     * Creates a read-only Combo that fills the available horizontal space
     */
    protected Combo createCombo(Composite parent) {
        Combo result = new Combo(parent, SWT.READ_ONLY);
        GridData grid = new GridData(GridData.FILL_HORIZONTAL);
        // It fills the horizontal space but starts from a preferred width of 200 pixels.
        grid.widthHint = LABEL_WIDTH_HINT/2;
        result.setLayoutData(grid);
        return result;
    }

    /**
     * Creates a Composite with a GridLayout of the given number of columns
     */
    protected Composite createGridComposite(Composite parent, int horizontalSpan) {
        Composite result = new Composite(parent, SWT.NONE);
        GridLayout l = new GridLayout();
        l.numColumns = horizontalSpan;
        result.setLayout(l);
        GridData grid = new GridData();
        grid.verticalAlignment = GridData.FILL;
        grid.horizontalAlignment = GridData.FILL;
        result.setLayoutData(grid);
        return result;
    }

    /**
     * Creates a Label with the default alignment
     */
    public static Label createLabel(Composite parent, String title) {
        // It is the aligned label with an indent of 0.
        return createAlignedLabel(parent, title, 0);

    }

    /**
     * Creates a Label with the given horizontal indent
     *
     * @return a Label with the given alignment
     */
    public static Label createAlignedLabel(Composite parent, String title, int horizontalIndent) {
        // A single-line, non-wrapping label one column wide; unlike createSpannedLabel it sets no
        // width hint.
        Label label = new Label(parent, SWT.LEFT);
        label.setText(title);
        GridData data = new GridData();
        data.horizontalSpan = 1;
        data.horizontalAlignment = GridData.FILL;
        data.horizontalIndent = horizontalIndent;
        label.setLayoutData(data);
        return label;
    }

    /**
     * Creates an indented label using a GridLayout
     */
    protected Label createIndentedLabel(Composite parent, String title,
            int indent) {
        // It is the spanned label with a span of one column.
        return createSpannedLabel(parent, title, indent, 1);
    }

    protected Label createSpannedLabel(Composite parent, String title,
            int indent, int span) {
        // SWT.WRAP together with the 400-pixel width hint lets long text break over several lines
        // instead of widening the grid, and grabbing excess space lets the label grow with the
        // dialog.
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        label.setText(title);
        GridData data = new GridData();
        data.horizontalSpan = span;
        data.horizontalAlignment = GridData.FILL;
        data.horizontalIndent = indent;
        data.grabExcessHorizontalSpace = true;
        data.widthHint = LABEL_WIDTH_HINT;
        label.setLayoutData(data);
        return label;
    }

    /**
     * A bordered single-line text field, vertically centred in its row with a preferred width of
     * 200 pixels.
     */
    public static Text createTextField(Composite parent) {
        Text result = new Text(parent, SWT.BORDER | SWT.SINGLE);
        GridData grid = new GridData(GridData.FILL_HORIZONTAL);
        grid.verticalAlignment = GridData.CENTER;
        grid.grabExcessVerticalSpace = false;
        grid.widthHint = LABEL_WIDTH_HINT / 2;

        result.setLayoutData(grid);
        return result;
    }

    public static Text createTextArea(Composite parent) {
        // The field is created with SWT.PASSWORD, so typed characters are masked; its layout
        // matches createTextField.
        Text result = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        GridData grid = new GridData(GridData.FILL_HORIZONTAL);
        grid.verticalAlignment = GridData.CENTER;
        grid.grabExcessVerticalSpace = false;
        grid.widthHint = LABEL_WIDTH_HINT / 2;

        result.setLayoutData(grid);
        return result;
    }

    /**
     * The radio spans the given number of grid columns.
     */
    protected Button createRadioButton(Composite parent, String title, int horizontalSpan) {
            Button result = new Button(parent, SWT.RADIO);
            result.setText(title);
            GridData grid = new GridData();
            grid.horizontalSpan = horizontalSpan;
            result.setLayoutData(grid);
            return result;
    }

    /**
     * Adds two grid cells: an empty label whose height hint gives a vertical gap of the given
     * size, then a horizontal separator line that fills the width. In a grid with several columns
     * they fall into consecutive cells.
     */
    protected void createSpacer(Composite parent, int size) {
        Label separator = new Label(parent, SWT.NONE);
        GridData grid = new GridData();
        grid.heightHint = size;
        separator.setLayoutData(grid);

        separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        grid = new GridData(GridData.FILL_HORIZONTAL);
        separator.setLayoutData(grid);
    }

    /**
     * Adds a label, then a bordered, scrollable list that fills and grabs space both ways with the
     * given height hint. The input must be an Object[] of IFile elements, shown by full workspace
     * path and sorted by WorkbenchViewerSorter.
     */
    public ListViewer createFileList(Composite parent, String labelText, int heightHint) {
        createLabel(parent, labelText);

        ListViewer listviewer = new ListViewer(parent, SWT.BORDER | SWT.READ_ONLY
                | SWT.V_SCROLL | SWT.H_SCROLL);
        listviewer.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                // The input array is handed back unchanged, so setting any other input type throws
                // a ClassCastException.
                return (Object[]) inputElement;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {
            }
        });
        listviewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                // Every element must be an IFile; anything else fails this cast.
                return ((IFile) element).getFullPath().toString();
            }
        });
        listviewer.setSorter(new WorkbenchViewerSorter());
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        data.heightHint = heightHint;
        listviewer.getList().setLayoutData(data);
        return listviewer;
    }

    /**
     * displayType is a bitmask of IResource type constants passed on to the content provider,
     * which decides which children are shown. Labels come from the workbench provider with
     * workbench decorators added, and entries are sorted by name.
     */
    protected TreeViewer createResourceTree(Composite parent, int displayType, int horizontalSpan) {
        TreeViewer fileTree = new TreeViewer(parent, SWT.BORDER
                | SWT.V_SCROLL | SWT.H_SCROLL);
        // Hash lookup maps elements to tree items through the elements' equals and hashCode.
        fileTree.setUseHashlookup(true);
        fileTree.setContentProvider(createContentProvider(displayType));
        fileTree.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), MireMexUIPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator()));
        fileTree.setComparator(new ResourceComparator(ResourceComparator.NAME));
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        data.heightHint = TREE_HEIGHT_HINT;
        data.horizontalSpan = horizontalSpan;
        fileTree.getControl().setLayoutData(data);
        return fileTree;
    }

    /**
     * Only container children are filtered; other elements fall through to
     * WorkbenchContentProvider.
     */
    protected ITreeContentProvider createContentProvider(final int viewType) {
        return new WorkbenchContentProvider() {
            public Object[] getChildren(Object element) {
                if (element instanceof IContainer) {
                    Object[] result = null;
                    try {
                        result = ((IContainer) element).members();
                    } catch (CoreException e) {
                        // members() throws CoreException for a container that is missing or, for a
                        // project, closed; the tree then shows it with no children.
                        return new Object[0];
                    }
                    ArrayList children = new ArrayList();
                    for (int i = 0; i < result.length; i++)
                        if ((((IResource)result[i]).getType() & viewType) > 0)
                            children.add(result[i]);
                    return children.toArray();
                }
                return super.getChildren(element);
            }
        };
    }

}
