/*
 * Routes the workbench's undo and redo commands for one source viewer to that viewer's text
 * operations. bindActions activates two handlers on the active part's handler service, plus a
 * context named after the viewer's class. unbindActions deactivates all three through the service
 * kept from binding, and does nothing unless a bind succeeded. Each handler checks canDoOperation
 * before running the operation.
 */
package com.miremex.views.fulljava;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class UndoHandler
{
    // true while the undo/redo handlers are bound
    private boolean bound = false;

    /**
     * Kept from bindActions so that deactivation goes to the same service that activated the
     * handlers.
     */
    private IHandlerService handlerService;

    private IContextActivation contextActivation;
    private IHandlerActivation undoActivation;
    private IHandlerActivation redoActivation;

    private IHandler undoHandler = new UndoRedoCommandHandler(ITextEditorActionConstants.UNDO);
    private IHandler redoHandler = new UndoRedoCommandHandler(ITextEditorActionConstants.REDO);

    private ISourceViewer sourceViewer;

    public UndoHandler(ISourceViewer sourceViewer)
    {
        this.sourceViewer = sourceViewer;
    }

    public void bindActions()
    {
        // The bound flag keeps repeated bindActions calls from activating the handlers a second
        // time or replacing the service that unbindActions uses.
        if (bound)
        {
            return;
        }
        handlerService = getHandlerService();
        if (handlerService == null)
        {
            // Without an active window nothing is activated and bound stays false, so a later call
            // can try again.
            return;
        }
        undoActivation = handlerService.activateHandler("com.miremex.commands.UndoCommand", undoHandler);
        redoActivation = handlerService.activateHandler("com.miremex.commands.RedoCommand", redoHandler);

        // The activation is kept so that unbindActions can deactivate exactly this context.
        contextActivation = PlatformUI.getWorkbench().getService(IContextService.class).activateContext(sourceViewer.getClass().getName());
        bound = true;
    }

    public void unbindActions()
    {
        if (handlerService == null || !bound)
        {
            return;
        }

        if (undoActivation != null)
            handlerService.deactivateHandler(undoActivation);
        if (redoActivation != null)
            handlerService.deactivateHandler(redoActivation);

        if (contextActivation != null)
            PlatformUI.getWorkbench().getService(IContextService.class).deactivateContext(contextActivation);

        bound = false;
    }

    private IHandlerService getHandlerService()
    {
        IWorkbenchWindow wbWin = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (wbWin == null)
            return null;

        // The service comes from the active part's site, so the handlers are scoped to the part
        // that was active at bind time.
        IWorkbenchPartSite site = wbWin.getActivePage().getActivePart().getSite();
        return site.getService(IHandlerService.class);
    }

    private class UndoRedoCommandHandler extends AbstractHandler
    {
        private final String actionId;

        public UndoRedoCommandHandler(String actionId)
        {
            this.actionId = actionId;
        }

        /**
         * The action id fixed at construction picks undo or redo. The viewer is cast to TextViewer
         * for both operations, and the result is always null.
         */
        public Object execute(final ExecutionEvent event)
        {
            if (actionId.equals(ITextEditorActionConstants.UNDO))
            {
                // Checking canDoOperation first makes the command do nothing when the history
                // holds nothing to undo.
                if (((TextViewer) sourceViewer).canDoOperation(ITextOperationTarget.UNDO))
                {
                    ((TextViewer) sourceViewer).doOperation(ITextOperationTarget.UNDO);
                }
            }
            else if (actionId.equals(ITextEditorActionConstants.REDO))
            {
                if (((TextViewer) sourceViewer).canDoOperation(ITextOperationTarget.REDO))
                {
                    ((TextViewer) sourceViewer).doOperation(ITextOperationTarget.REDO);
                }
            }

            return null;
        }
    }
}
