/*
 * Intercepts key presses in a source viewer before the text widget sees them and turns chosen
 * shortcuts into viewer operations or StyledText actions. Content assist and Ctrl+Z go through the
 * viewer's operation target and are consumed. Word-wise moves, deletes and selections, and page
 * moves, go to the widget's built-in actions. Insert with no modifier flips a local flag that
 * picks the caret shape and toggles overwrite. The branches are tested in order and the first
 * match wins.
 */
package com.miremex.views.fulljava;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.completion.common.CompletionUtils;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

class EditorKeyListener implements VerifyKeyListener
{

    private boolean insertMode = false;
    private SourceViewer viewer;

    public EditorKeyListener(SourceViewer textViewer)
    {
        viewer = textViewer;
    }

    public void verifyKey(VerifyEvent event)
    {
        final StyledText textWidget = viewer.getTextWidget();
        // The key code and modifier bits are OR-ed into one value, so this matches only when that
        // key is pressed with exactly those modifiers.
        if ((event.keyCode | event.stateMask) == CompletionUtils.CODE_COMPLETION_KEY_MASK)
        {
            if (viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
            {
                try
                {
                    viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                }
                catch (Throwable t)
                {
                    // A failure while computing proposals is logged and swallowed, so the key
                    // handler itself does not throw.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Exception while completion process", t);
                }
            }
            // Cleared even when content assist is unavailable, so the completion shortcut never
            // reaches the widget as typed text.
            event.doit = false;
        }
        else if (event.stateMask == SWT.CTRL && event.keyCode == 'z')
        {
            if (viewer.canDoOperation(ITextOperationTarget.UNDO))
            {
                viewer.doOperation(ITextOperationTarget.UNDO);
            }
            event.doit = false;
        }
        else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.ARROW_RIGHT)
        {
            // The exact comparison with SWT.CTRL means a combination that adds Shift skips the
            // Ctrl branches and reaches the Ctrl+Shift ones below.
            textWidget.invokeAction(ST.WORD_NEXT);
        }
        else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.ARROW_LEFT)
        {
            textWidget.invokeAction(ST.WORD_PREVIOUS);
        }
        else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.DEL)
        {
            textWidget.invokeAction(ST.DELETE_WORD_NEXT);
        }
        else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.BS)
        {
            textWidget.invokeAction(ST.DELETE_WORD_PREVIOUS);
        }
        else if (event.stateMask == (SWT.CTRL | SWT.SHIFT) && event.keyCode == SWT.ARROW_RIGHT)
        {
            textWidget.invokeAction(ST.SELECT_WORD_NEXT);
        }
        else if (event.stateMask == (SWT.CTRL | SWT.SHIFT) && event.keyCode == SWT.ARROW_LEFT)
        {
            textWidget.invokeAction(ST.SELECT_WORD_PREVIOUS);
        }
        else if (event.stateMask == (SWT.CTRL | SWT.SHIFT) && event.keyCode == SWT.ARROW_UP)
        {
            textWidget.invokeAction(ST.PAGE_UP);
        }
        else if (event.stateMask == (SWT.CTRL | SWT.SHIFT) && event.keyCode == SWT.ARROW_DOWN)
        {
            textWidget.invokeAction(ST.PAGE_DOWN);
        }
        else if (event.keyCode == SWT.INSERT && event.stateMask == 0)
        {
            // Visual changes in InsertMode
            insertMode = !insertMode;
            // The flag starts false and flips together with the widget's overwrite toggle below,
            // so the caret shape changes on each Insert press.
            if (insertMode)
                textWidget.setCaret(CodeUtils.createInsertCaret(textWidget));
            else
                textWidget.setCaret(CodeUtils.createNormalCaret(textWidget));

            textWidget.invokeAction(ST.TOGGLE_OVERWRITE);
        }
    }

}
