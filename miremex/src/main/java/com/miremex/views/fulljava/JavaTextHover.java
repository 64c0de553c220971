/*
 * Shows the hovered text itself: getHoverRegion picks the region and getHoverInfo returns the
 * document text inside it.
 */
package com.miremex.views.fulljava;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;

@Deprecated
public class JavaTextHover implements ITextHover
{
    public String getHoverInfo(final ITextViewer textViewer, final IRegion region)
    {
        try
        {
            if (region == null || region.getLength() <= -1)
            {
                return "";
            }

            String content = textViewer.getDocument().get(region.getOffset(), region.getLength());
            return content;
        }
        catch (BadLocationException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            // A region outside the document is logged and shows an empty string.
            return "";
        }
    }

    public IRegion getHoverRegion(final ITextViewer textViewer, final int offset)
    {
        Point selectedRange = textViewer.getSelectedRange();
        // With a selection at x=10 and length 5, offsets 10 to 14 return the whole selection.
        // Offset 15 falls through to a zero-length region, whose hover text is empty.
        if (selectedRange.x <= offset && offset < selectedRange.x + selectedRange.y)
        {
            return new Region(selectedRange.x, selectedRange.y);
        }
        return new Region(offset, 0);
    }
}
