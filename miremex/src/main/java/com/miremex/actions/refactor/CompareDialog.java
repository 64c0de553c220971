/*
 * Modal preview of proposed property changes. A checkable tree groups the operations by model
 * element, and a compare pane below it shows the selected operation's original code beside its
 * processed code. All operations start checked, and the user unchecks any to drop. OK saves the
 * preview-preference checkbox and collects the checked operations, which the caller reads from
 * getSelectedOperations after open returns OK. createDialogArea builds the widgets; create then
 * fills the diff pane and sets the OK button once the buttons exist. The dialog itself listens for
 * check, selection and double-click events.
 */
package com.miremex.actions.refactor;

import com.miremex.ImageManager;
import com.miremex.internal.util.TypedLabelProvider;
import com.miremex.internal.util.TypedTreeContentProvider;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.util.PropertyNameFormatter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.CompareViewerSwitchingPane;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.Splitter;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Class for showing code changer comparing
 */
@SuppressWarnings("restriction")
public class CompareDialog extends TrayDialog implements ICheckStateListener, IDoubleClickListener, ISelectionChangedListener {
    /**
     * Tree of element nodes with operation leaves; checking a node checks its children.
     */
    private ContainerCheckedTreeViewer treeViewer;
    private ComparePane comparePane;
    /**
     * Mirrors the preview preference; its state is saved only on OK.
     */
    private Button preferenceCheckbox;
    /**
     * All proposed operations as given. The tree may hide some of them, and the result is built
     * from the tree's checked items.
     */
    private final List<SimplePropertyChangeOperation> operations;

    /**
     * Labels operation leaves with the property name message and a shared property icon.
     */
    private static class OperationLabelProvider extends TypedLabelProvider {
        protected OperationLabelProvider() {
            super(SimplePropertyChangeOperation.class);
        }

        protected String getPropertyLabel(SimplePropertyChangeOperation operation) {
            return operation.getPropertyNameMessage();
        }

        protected Image getPropertyImage(SimplePropertyChangeOperation operation) {
            return getImage(getPropertyImageDescriptor());
        }

        public static ImageDescriptor getPropertyImageDescriptor() {
            // ComparePane also uses this descriptor to create its own image for the diff headers.
            return MIREMEX_IMAGE_MANAGER.findImage("Property", ImageManager.ImageType.OBJECT);
        }

        @Override
        protected Image imageOf(Object propertyEntry) {
            return getPropertyImage((SimplePropertyChangeOperation) propertyEntry);
        }

        @Override
        protected String textOf(Object propertyEntry) {
            return getPropertyLabel((SimplePropertyChangeOperation) propertyEntry);
        }
    }

    /**
     * Answers the hooks of the typed base class from the operation map: the element set, the
     * operations per element, and the element owning an operation.
     */
    private static class OperationTreeContentProvider extends TypedTreeContentProvider {
        /**
         * Operations, organized per element and then per property. Based on operation properties rather than operation itself to simplify searching for operation
         * using {@link Map#get(Object)}.
         */
        private Map<OMAbstractModelElement, Map<String, SimplePropertyChangeOperation>> operationsByElement = null;

        public OperationTreeContentProvider(List<SimplePropertyChangeOperation> operations) {
            super(SimplePropertyChangeOperation.class);
            setOperations(operations);
        }

        /**
         * Rebuilds the map and assigns it only at the end. Operations on the property named here
         * are left out, so they never appear in the tree and cannot be among the checked
         * operations. When two operations share an element and property, the later one replaces
         * the earlier and a warning is printed. For example, two changes of the same property on
         * element E leave just the second in the tree.
         */
        public void setOperations(List<SimplePropertyChangeOperation> operations) {
            final Map<OMAbstractModelElement, Map<String, SimplePropertyChangeOperation>> operationsByElement = new HashMap<>();
            for (SimplePropertyChangeOperation operation : operations) {
                if (operation.getPropertyName().equals("Analysis Recurrence Code")) {
                    continue;
                }
                Map<String, SimplePropertyChangeOperation> operationsOfElement = operationsByElement.get(operation.getElement());
                if (operationsOfElement == null) {
                    operationsByElement.put(operation.getElement(), operationsOfElement = new HashMap<>());
                }
                if (operationsOfElement.put(operation.getPropertyName(), operation) != null)
                    System.err.println(
                            "TreeViewContentProvider.setOperations(): operations list is inconsistent: there are several operations having the same element and property... When processing operation "
                                    + operation);
            }
            this.operationsByElement = operationsByElement;
        }

        protected OMAbstractModelElement getOperationElement(SimplePropertyChangeOperation operation) {
            return operation.getElement();
        }

        @Override
        protected Set<OMAbstractModelElement> getElements() {
            // Empty until setOperations has run.
            return operationsByElement != null ? operationsByElement.keySet() : Collections.emptySet();
        }

        @Override
        protected Collection<SimplePropertyChangeOperation> getPropertyEntriesOfElement(OMAbstractModelElement element) {
            if (operationsByElement != null) {
                final Map<String, SimplePropertyChangeOperation> operationsOfElement = operationsByElement.get(element);
                if (operationsOfElement != null)
                    return operationsOfElement.values();
            }
            return Collections.emptyList();
        }

        @Override
        protected OMAbstractModelElement getElementByPropertyEntry(Object propertyValue) {
            return getOperationElement((SimplePropertyChangeOperation) propertyValue);
        }
    }

    /**
     * Diff area whose two sides are both read-only and labelled as original and processed code.
     * One image is created for both headers and released on dispose.
     */
    private static final class ComparePane extends CompareViewerSwitchingPane {

        private final CompareConfiguration compareConfiguration = new CompareConfiguration();
        private Image labelImage = OperationLabelProvider.getPropertyImageDescriptor().createImage();

        public ComparePane(Composite parent, int style) {
            super(parent, style);
            compareConfiguration.setLeftImage(labelImage);
            compareConfiguration.setLeftEditable(false);
            compareConfiguration.setLeftLabel(DialogMessages.originalCodeLabel);
            compareConfiguration.setRightImage(labelImage);
            compareConfiguration.setRightEditable(false);
            compareConfiguration.setRightLabel(DialogMessages.processedCodeLabel);
        }

        @Override
        protected Viewer getViewer(Viewer oldViewer, Object input) {
            // CompareUI picks a content viewer for the input's type and may reuse the old one. The
            // operation title is then stored on the viewer's control under the compare title key.
            Viewer newViewer = CompareUI.findContentViewer(oldViewer, (ICompareInput) input, this, compareConfiguration);
            String title = null;
            if (input instanceof OperationDiffNode)
                title = ((OperationDiffNode) input).title;
            newViewer.getControl().setData("org.eclipse.compare.CompareUI.CompareViewerTitle", title);
            return newViewer;
        }

        @Override
        public void dispose() {
            super.dispose();
            // The guard avoids disposing the image a second time.
            if (!labelImage.isDisposed())
                labelImage.dispose();
        }
    }

    /**
     * Compare input for one operation, titled with the object type name and the formatted property
     * name.
     */
    private static class OperationDiffNode extends DiffNode {

        public final String title;
        /**
         * Both sides get this type, which CompareUI uses when choosing the content viewer.
         */
        private static final String language = "java";

        private static class StringContentElement implements IEncodedStreamContentAccessor, ITypedElement {

            /**
             * The text is encoded in this charset and getCharset reports the same one, so the
             * compare viewer decodes it back to the given string.
             */
            static final String ENCODING = "UTF-16";
            private final String code;
            private final String type;

            public StringContentElement(String type, String code) {
                this.type = type;
                this.code = code;
            }

            @Override
            public Image getImage() {
                return null;
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getType() {
                return type;
            }

            /**
             * Each call returns a fresh stream over the encoded text.
             */
            @Override
            public InputStream getContents() {
                byte[] bytes;
                try {
                    bytes = code.getBytes(ENCODING);
                } catch (UnsupportedEncodingException e) {
                    // Fall back to the default encoding
                    bytes = code.getBytes();
                }
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public String getCharset() {
                return ENCODING;
            }

        }

        /**
         * When the operation is unchecked, both sides show the old code, so the pane shows no
         * differences. For example, unchecking a reformatted field makes its right side show the
         * original text again.
         */
        public OperationDiffNode(SimplePropertyChangeOperation operation, boolean mustUpdate) {
            super(new StringContentElement(language, operation.getOldCode()),
                    new StringContentElement(language, mustUpdate ? operation.getNewCode() : operation.getOldCode()));
            this.title = operation.getElement().getObjectTypeName() + ": " + PropertyNameFormatter.format(operation.getPropertyName());
        }

    }

    /**
     * Null until OK is pressed, and it stays null on cancel.
     */
    private List<SimplePropertyChangeOperation> selectedOperations = null;
    /**
     * This preference key seeds the checkbox and receives its state on OK.
     */
    private final String preferenceKey;

    public CompareDialog(Shell shell, List<SimplePropertyChangeOperation> operations, String preferenceKey) {
        super(shell);
        this.operations = operations;
        this.preferenceKey = preferenceKey;
        // The dialog is resizable, and the help context is attached to the parent shell passed in.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.miremex.core.RenameResultsPreview"); //$NON-NLS-1$
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(DialogMessages.compareDialogTitle);
        // Fixed initial size, which the splitter and grid layouts fill.
        shell.setSize(800, 600);
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create so that both the tree and the OK button exist; the button does
        // not exist yet while createDialogArea runs.
        updateComparePane(treeViewer.getSelection());
        updateEnablements();
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite) super.createDialogArea(parent);

        Composite result = new Composite(composite, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        result.setLayout(layout);
        result.setLayoutData(new GridData(GridData.FILL_BOTH));
        {
            Label exportModelLabel = new Label(result, SWT.LEFT | SWT.HORIZONTAL);
            exportModelLabel.setText(DialogMessages.compareDialogMessage);
        }

        // The splitter stacks the tree above the diff pane.
        Splitter splitter = new Splitter(result, SWT.VERTICAL);
        splitter.setLayoutData(new GridData(GridData.FILL_BOTH));

        {
            // Single selection, since the diff pane shows only the first selected item.
            treeViewer = new ContainerCheckedTreeViewer(splitter, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
            treeViewer.addDoubleClickListener(this);
            treeViewer.addCheckStateListener(this);

            GridData workspaceTreeGridData = new GridData(GridData.FILL_BOTH);
            workspaceTreeGridData.widthHint = 600;
            workspaceTreeGridData.heightHint = convertHeightInCharsToPixels(7);
            treeViewer.getTree().setLayoutData(workspaceTreeGridData);
            treeViewer.addSelectionChangedListener(this);
        }

        {
            comparePane = new ComparePane(splitter, SWT.BORDER | SWT.FLAT);

            GridData logTextAreaGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

            logTextAreaGridData.heightHint = 500;
            comparePane.setLayoutData(logTextAreaGridData);
        }

        {
            preferenceCheckbox = new Button(result, SWT.CHECK);
            preferenceCheckbox.setText(DialogMessages.previewChangesCheckboxText);
            preferenceCheckbox.setSelection(MireMexPreferences.getPreferenceStore().getBoolean(preferenceKey));
        }

        treeViewer.setContentProvider(new OperationTreeContentProvider(operations));
        treeViewer.setLabelProvider(new OperationLabelProvider());
        // Providers are set before the input so the viewer can build the tree as soon as the input
        // arrives.
        treeViewer.setInput(MireMexWorkspace.getGlobalContext());

        // Everything starts checked, so pressing OK at once accepts every shown operation.
        treeViewer.setAllChecked(true);
        // Selecting the first leaf opens its diff right away.
        expandToFirstLeaf(treeViewer, treeViewer.getInput());
        treeViewer.getTree().setFocus();
        applyDialogFont(composite);

        return composite;
    }

    /**
     * Follows the first child at each level until a node has no children, then expands and selects
     * that node. Example: input to element E to operation P selects P, which opens its diff. If
     * the input has no children, the input itself is selected.
     */
    private static void expandToFirstLeaf(TreeViewer tree, Object element) {
        final ITreeContentProvider cp = (ITreeContentProvider) tree.getContentProvider();
        while (cp.hasChildren(element)) {
            element = cp.getChildren(element)[0];
        }
        tree.expandToLevel(element, 1);
        tree.setSelection(new StructuredSelection(element));
    }

    /**
     * Enables the OK button only while at least one element is checked.
     */
    protected void updateEnablements() {
        // The button is null before the button bar exists, so check events that arrive earlier are
        // ignored here.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(treeViewer.getCheckedElements().length > 0);
        }
    }

    @Override
    protected void okPressed() {
        // The checkbox state is stored under the caller's key, so unticking it skips the preview
        // on later runs that read the same key.
        MireMexPreferences.getPreferenceStore().setValue(preferenceKey, preferenceCheckbox.getSelection());
        selectedOperations = new ArrayList<>(operations.size());
        // Only operation leaves are kept. Element nodes, which are checked along with their
        // children, are skipped.
        for (Object element : treeViewer.getCheckedElements()) {
            if (element instanceof SimplePropertyChangeOperation) {
                selectedOperations.add((SimplePropertyChangeOperation) element);
            }
        }
        super.okPressed();
    }

    public List<SimplePropertyChangeOperation> getSelectedOperations() {
        return selectedOperations;
    }

    @Override
    public void checkStateChanged(CheckStateChangedEvent event) {
        // The selected operation's check state decides whether the right side shows new or old
        // code, so the pane is rebuilt after every check change.
        updateEnablements();
        updateComparePane(treeViewer.getSelection());
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        if (!(event.getSelection() instanceof TreeSelection))
            return;
        final Object element = ((TreeSelection) event.getSelection()).getFirstElement();
        // Leaves and empty selections are ignored. Element nodes toggle between collapsed and
        // expanded down to their first leaf.
        if (element == null || element instanceof SimplePropertyChangeOperation)
            return;
        if (treeViewer.getExpandedState(element)) {
            treeViewer.collapseToLevel(element, 1);
        } else {
            expandToFirstLeaf(treeViewer, element);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateComparePane(event.getSelection());
    }

    /**
     * Shows the diff for a selected operation, and clears the pane for element nodes or an empty
     * selection.
     */
    private void updateComparePane(ISelection selection) {
        Object selectedElement = null;
        if (selection instanceof IStructuredSelection)
            selectedElement = ((IStructuredSelection) selection).getFirstElement();
        if (selectedElement instanceof SimplePropertyChangeOperation)
            comparePane.setInput(new OperationDiffNode((SimplePropertyChangeOperation) selectedElement, treeViewer.getChecked(selectedElement)));
        else
            comparePane.setInput(null);
    }
}
