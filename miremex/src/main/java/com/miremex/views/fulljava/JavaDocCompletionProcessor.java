/*
 * Offers JavaDoc tag and HTML markup completions for the word before the cursor. The prefix is
 * found by scanning backward over identifier characters and '@', '<' and '/'. Every entry of tags
 * that starts with that prefix becomes a proposal, followed by <code>-wrapped null, true and false
 * when the prefix matches those words. Each proposal replaces the prefix, and tagLengths, which
 * runs parallel to tags, sets where the cursor lands after insertion.
 */
package com.miremex.views.fulljava;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * JavaDoc completion processor.
 */
class JavaDocCompletionProcessor extends AbstractContentAssistProcessor
{
    protected final static String[] tags = new String[]{
            "@author ",
            "@deprecated ",
            "@exception ",
            "@param ",
            "@return ",
            "@see ",
            "@serial ",
            "@serialData ",
            "@serialField ",
            "@since ",
            "@throws ",
            "@version ",
            "<b></b>",     // bold
            "<i></i>",     // italic
            "<u></u>",     // underline
            "<code></code>",   // code
            "<br>",        // newline
            "<b>",
            "<i>",
            "<u>",
            "<code>",
            "<strong>",
            "<em>",        // italic
            "</br>",
            "</b>",
            "</i>",
            "</u>",
            "</code>",
            "</strong>",
            "</em>"
    };

    /**
     * These are cursor offsets within the inserted text. For paired tags such as "<b></b>" the
     * offset is the opening tag's length, 3, which puts the cursor between the two tags. For the @
     * tags the cursor goes after the trailing space.
     */
    protected final static int[] tagLengths = new int[]{
            "@author ".length(),
            "@deprecated ".length(),
            "@exception ".length(),
            "@param ".length(),
            "@return ".length(),
            "@see ".length(),
            "@serial ".length(),
            "@serialData ".length(),
            "@serialField ".length(),
            "@since ".length(),
            "@throws ".length(),
            "@version ".length(),
            "<b>".length(),
            "<i>".length(),
            "<u>".length(),
            "<code>".length(),
            "<br>".length(),
            "<b>".length(),
            "<i>".length(),
            "<u>".length(),
            "<code>".length(),
            "<strong>".length(),
            "<em>".length(),
            "</br>".length(),
            "</b>".length(),
            "</i>".length(),
            "</u>".length(),
            "</code>".length(),
            "</strong>".length(),
            "</em>".length()
    };

    static
    {
        // The check runs once, when the class loads, so a length mismatch between the two parallel
        // arrays fails class initialization instead of producing wrong cursor positions.
        if (tags.length != tagLengths.length)
        {
            throw new IllegalStateException("fgProposals.length != cursorPositions.length");
        }
    }


    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int documentOffset)
    {
        if (viewer.getTextWidget() == null || viewer.getTextWidget().isDisposed())
        {
            return null;
        }

        IDocument doc = viewer.getDocument();
        if (doc == null)
            return null;

        int startOffset = documentOffset;
        try
        {
            // Example: for "x @pa" with the cursor after 'a', the loop stops on the space, and the
            // increment below moves startOffset onto '@', giving the prefix "@pa" of length 3,
            // which matches "@param ". At the start of the document the loop ends at -1 and the
            // increment yields 0.
            while (--startOffset >= 0)
            {
                char c = doc.getChar(startOffset);

                // A character such as 'x' directly before '<' is still taken into the prefix, so
                // "x<b" matches no tag.
                if (!Character.isJavaIdentifierPart(c) && (c != '@') && (c != '<') && (c != '/'))
                {
                    break;
                }
            }
        }
        catch (BadLocationException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        ++startOffset;
        int replaceLength = documentOffset - startOffset;
        String replaceString;
        try
        {
            replaceString = doc.get(startOffset, replaceLength);
        }
        catch (BadLocationException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "JavaDocCompletionProcessor.computeCompletionProposals(): error occured when getting javadoc completion prefix from document", e);
            replaceString = "";
        }

        List<CompletionProposal> proposalList = new ArrayList<CompletionProposal>(tags.length);
        for (int i = 0; i < tags.length; i++)
        {
            String tag = tags[i];
            if (tag.startsWith(replaceString))
            {
                // The proposal replaces replaceLength characters at startOffset, so the typed
                // prefix is overwritten rather than duplicated.
                proposalList.add(new CompletionProposal(tag, startOffset, replaceLength, tagLengths[i]));
            }

        }
        // Each of null, true and false is offered when it matches the prefix. With an empty
        // prefix all three are added.
        if ("null".startsWith(replaceString))
        {
            // For example, the prefix "nu" offers "<code>null</code>" with the cursor placed after
            // the closing tag.
            proposalList.add(new CompletionProposal("<code>null</code>",
                    startOffset, replaceLength, "<code>null</code>".length()));
        }
        if ("true".startsWith(replaceString))
        {
            proposalList.add(new CompletionProposal("<code>true</code>",
                    startOffset, replaceLength, "<code>true</code>".length()));
        }
        if ("false".startsWith(replaceString))
        {
            proposalList.add(new CompletionProposal("<code>false</code>",
                    startOffset, replaceLength, "<code>false</code>".length()));
        }


        return proposalList.isEmpty() ? null : proposalList.toArray(new ICompletionProposal[proposalList.size()]);
    }
}
