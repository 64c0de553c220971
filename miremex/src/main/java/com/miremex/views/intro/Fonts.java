/*
 * Builds the shared fonts of the intro views once, when the class is initialized: a heading font
 * plus regular, bold, italic and large body fonts. Each font is based on a named face when the
 * system has it, and on the JFace dialog font otherwise. All sizes are set relative to the dialog
 * font's height. The static block calls registerIfInstalled before each lookup, because
 * JFaceResources.getFont only returns something other than its default font for a name that has
 * been registered.
 */
package com.miremex.views.intro;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class Fonts {

    static final Font regularFont;
    static final Font boldFont;
    static final Font italicFont;
    static final Font largeFont;
    static final Font headingFont;
    
    static {
        
        // The dialog font's height is the base for every size below; for a 9-point dialog font the
        // heading comes out at 12 and the large font at 10.
        Font dialogFont = JFaceResources.getDialogFont();
        FontData dialogFontData = dialogFont.getFontData()[0];
        int defaultHeight = dialogFontData.getHeight();
        
        registerIfInstalled("Calibri", defaultHeight);
        Font headingBaseFont = JFaceResources.getFont("Calibri");
        // getFont answers the registry's default font for a name with no entry, so equality here
        // means registration was skipped.
        if(headingBaseFont==JFaceResources.getDefaultFont()) { // If the font is missing from the system
            headingBaseFont = dialogFont; // Use dialog font
        }
        FontData headingFontData = headingBaseFont.getFontData()[0];
        headingFontData.setHeight(defaultHeight+3);
        // The fonts are created on Display.getCurrent(), so the class has to be first touched on
        // the UI thread.
        headingFont = new Font(Display.getCurrent(), headingFontData);

        registerIfInstalled("Segoe UI", defaultHeight);
        Font baseFont = JFaceResources.getFont("Segoe UI");
        if(baseFont==JFaceResources.getDefaultFont()) { // If the font is missing from the system
            baseFont = dialogFont; // Use dialog font
        }
        FontData regularFontData = baseFont.getFontData()[0];
        regularFontData.setHeight(defaultHeight);
        regularFont = new Font(Display.getCurrent(), regularFontData);

        FontData boldFontData = baseFont.getFontData()[0];
        boldFontData.setHeight(defaultHeight);
        boldFontData.setStyle(SWT.BOLD);
        boldFont = new Font(Display.getCurrent(), boldFontData);

        FontData italicFontData = baseFont.getFontData()[0];
        italicFontData.setHeight(defaultHeight);
        italicFontData.setStyle(SWT.ITALIC);
        italicFont = new Font(Display.getCurrent(), italicFontData);

        FontData largeFontData = baseFont.getFontData()[0];
        largeFontData.setHeight(defaultHeight+1);
        largeFont = new Font(Display.getCurrent(), largeFontData);

    }

    private static void registerIfInstalled(String name, int height) {
        Display display = Display.getCurrent();
        // Both scalable and non-scalable faces are checked, and the name is registered when either
        // list is non-empty.
        if(display.getFontList(name, true).length>0 || display.getFontList(name, false).length>0) {
            JFaceResources.getFontRegistry().put(name, new FontData[] { new FontData(name, height, SWT.NORMAL) });
        }
    }
    
}
