/*
 * Base for tree-view actions that walk every code field and code parameter value under the
 * selected model elements. A subclass turns each value into property-change operations, which can
 * be shown in a preview dialog before the accepted ones run as one compound command. setSelection
 * stores the selection and recomputes enablement. run then collects operations using a fresh
 * subclass context, and the workspace command stack executes the result. Groups in the selection
 * are expanded to their children, and errors are logged per field so one bad field does not stop
 * the rest.
 */
package com.miremex.actions.refactor;

import com.miremex.codefield.CodeFieldInfo;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.objectmodel.commands.CommandUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;

/**
 * C is the subclass's context type: createContext builds one per collection pass, and handleValue
 * receives that same instance for every value.
 */
public abstract class AbstractCodeProcessingAction<C> extends Action {
    private IViewSite viewSite;
    /**
     * This is the last selection given to setSelection, so setSelection must be called before run.
     * run reads it and hands it back to the tree after a change.
     */
    private IStructuredSelection selection;

    public AbstractCodeProcessingAction(IViewSite site) {
        this.viewSite = site;
        setText(ActionsMessages.codeProcessingActionName + "...");
    }

    public void setSelection(IStructuredSelection selection) {
        // The raw list cast lets group nodes and other objects reach isEnabledFor unchanged;
        // forEachElement later expands the groups and logs the rest.
        this.selection = selection;
        // Enable/disable the action immediately
        setEnabled(isEnabledFor((List) Arrays.asList(selection.toArray())));
    }

    @Override
    public void run() {
        // performFor returns true only when a command was built and executed, so after a cancel or
        // when there are no changes the tree selection is left alone.
        if (performFor(getSelectedElements(), viewSite.getShell())) {
            // Re-apply the selection in the model tree
            CommandUtil.getTreeView().setSelection(selection);
        }
    }

    /**
     * The shell is the parent for both the info message and the preview dialog; the return value
     * tells whether a command was executed.
     */
    public boolean performFor(Collection<OMAbstractModelElement> selectedElements, Shell shell) {
        Optional<ICommand> command = createCommand(selectedElements, shell);
        command.ifPresent(MireMexWorkspace.getCommandStack()::execute);
        return command.isPresent();
    }

    /**
     * Returns empty in three cases: no operations were found (after an info message), the preview
     * was cancelled, or the preview left nothing. For example, with the preview on, three
     * collected operations of which the user unchecks one yield a compound command of two.
     */
    protected Optional<ICommand> createCommand(Collection<OMAbstractModelElement> selectedElements, Shell shell) {
        List<SimplePropertyChangeOperation> operations = collectOperations(selectedElements);

        if (operations.isEmpty()) {
            MessageDialog.openInformation(shell, "MireMex", ActionsMessages.noChangesMessage);
            return Optional.empty();
        }

        // Creating preview of changes. Using diff dialog
        if (MireMexPreferences.getPreferenceStore().getBoolean("CodeFormatPreviewChanges")) {
            // The same preference key is passed so the dialog's checkbox can switch the preview
            // off for later runs.
            final CompareDialog dlg = new CompareDialog(shell, operations, "CodeFormatPreviewChanges");
            if (dlg.open() == Window.OK) {
                operations = dlg.getSelectedOperations();
            } else {
                // Cancelling is treated as an empty choice, which falls through to Optional.empty
                // without any message.
                operations = Collections.emptyList();
            }
        }
        if (!operations.isEmpty()) {
            return Optional.of(CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand(ActionsMessages.codeProcessingActionName, operations));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns the visitor itself so callers can read the state it gathered, as isEnabledFor does
     * with its presence flag.
     */
    private static <T extends CodeProcessingUtils.ICodeFieldVisitor> T visitCodeFields(Iterable<?> elements, T visitor) {
        forEachElement(elements, el -> CodeProcessingUtils.visitCodeFieldsDeep(el, visitor));
        return visitor;
    }

    /**
     * Flattens the stored selection into model elements, replacing each group with its tree
     * children. ArrayList.add always returns true, so no element stops the walk.
     */
    private List<OMAbstractModelElement> getSelectedElements() {
        List<?> selection = this.selection.toList();
        List<OMAbstractModelElement> result = new ArrayList<>(selection.size());
        forEachElement(selection, result::add);
        return result;
    }

    /**
     * Walks depth-first: model elements go to the predicate, groups recurse into their tree
     * children, and anything else is logged and skipped. A false from the predicate stops the
     * whole walk, nested levels included, and is passed back up. Example: [group(a, b), x], with x
     * neither kind, feeds a then b, logs x and returns true.
     */
    private static boolean forEachElement(Iterable<?> selected, Predicate<OMAbstractModelElement> consumer) {
        for (Object element : selected) {
            if (element instanceof OMAbstractModelElement) {
                if (!consumer.test((OMAbstractModelElement) element)) {
                    return false;
                }
            } else if (element instanceof AbstractGroup) {
                if (!forEachElement(Arrays.asList(((AbstractGroup) element).getTreeChildren()), consumer)) {
                    return false;
                }
            } else {
                ErrorHandlingUtils.log("Unsupported element: " + element);
            }
        }
        return true;
    }


    /**
     * True only when exactly one element is selected and every operation targets that same
     * instance, compared by identity; an empty operation list also passes.
     */
    private static boolean isSingleElementOperation(Collection<OMAbstractModelElement> selectedElements, List<SimplePropertyChangeOperation> operations, boolean skipIfJavaCodeWithoutURCField) {
        if (selectedElements.size() == 1) {
            final OMAbstractModelElement selectedElement = selectedElements.iterator().next();
            if (operations.stream().allMatch(o -> o.getElement() == selectedElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One context serves the whole pass. A failure inside a single field is logged and the visit
     * goes on. A failure outside the fields, such as in createContext, is logged and the
     * operations collected so far are returned.
     */
    private List<SimplePropertyChangeOperation> collectOperations(Collection<OMAbstractModelElement> selectedElements) {
        final List<SimplePropertyChangeOperation> operations = new ArrayList<>();
        try {
            C context = createContext();
            CodeProcessingUtils.ICodeFieldVisitor visitor = new CodeProcessingUtils.ICodeFieldVisitor() {
                @Override
                public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo, CodeProcessingUtils.ALMethod getter, CodeProcessingUtils.ALMethod setter) {
                    try {
                        Object value;
                        try {
                            // A getter throwing UnsupportedOperationException marks a field the
                            // element does not support, and that field is skipped silently. Other
                            // getter failures are rethrown to the log below.
                            value = getter.invoke(element, new Object[0]);
                        } catch (InvocationTargetException e) {
                            if (e.getTargetException() instanceof UnsupportedOperationException)
                                return true;
                            else
                                throw e;
                        }
                        // The field's declared code kind tells the subclass how to treat the
                        // value.
                        AbstractCodeProcessingAction.this.handleValue(element, fieldName, fieldInfo.getCodeKind(), value, context, operations::add);
                    } catch (Exception e) {
                        ErrorHandlingUtils.log(e);
                    }
                    return true;
                }

                @Override
                public boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
                    try {
                        ICodeValue codeValue = value.getValue();
                        // A non-empty value that the parameter's chooser selects is left
                        // untouched. Empty values and values without a parameter still reach
                        // handleValue.
                        if (!ModelUtilities.isEmpty(codeValue) && value.getParameter() != null
                                && ModelUtilities.isValueSelectedByChooser(value.getParameter(), codeValue)) {
                            return true;
                        }
                        AbstractCodeProcessingAction.this.handleValue(element, attributeName, getCodeKind(value), codeValue, context, operations::add);
                    } catch (Exception e) {
                        ErrorHandlingUtils.log(e);
                    }
                    return true;
                }
            };
            visitCodeFields(selectedElements, visitor);
        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
        }
        return operations;
    }

    /**
     * Called once at the start of each collection pass.
     */
    protected abstract C createContext();

    /**
     * Receives each field or parameter value and hands zero or more operations to the consumer.
     * Any exception it throws is logged for that value alone.
     */
    protected abstract void handleValue(OMAbstractModelElement element, String propertyName, CodeKind kind, Object value, C context,
                                        Consumer<SimplePropertyChangeOperation> operations);

    /**
     * Used only to decide enablement: a callback of either kind means at least one code field or
     * parameter value exists.
     */
    private static class CodeFieldPresenceVisitor implements CodeProcessingUtils.ICodeFieldVisitor {
        private boolean found = false;
        @Override
        public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo, CodeProcessingUtils.ALMethod getter, CodeProcessingUtils.ALMethod setter) {
            found = true;
            return false;
        }

        @Override
        public boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
            found = true;
            return false;
        }
    }

    /**
     * A null or empty selection disables the action. Otherwise the action is enabled once the
     * visitor meets any code field under the selection, group children included.
     */
    public boolean isEnabledFor(Collection<OMAbstractModelElement> selection) {
        if (selection == null || selection.isEmpty())
            return false;
        CodeFieldPresenceVisitor visitor = visitCodeFields(selection, new CodeFieldPresenceVisitor());
        return visitor.found;
    }
}
