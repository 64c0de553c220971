package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * Buttons represent pushbutton controls on the screen where
 * users can execute custom actions when the button is pressed.
 *
 */
public class ShapeButton extends ShapeInputControl
{

	private static final long serialVersionUID = 8471526751261391566L;

    /** 
     * Creates a button with a specified size, position, color and text.
     * 
     * @param text the text on the button.
     * @deprecated use constructor with 'isEnabled' parameter
     */
	@Deprecated
    public ShapeButton(Presentable presentable, 
                boolean interactive, 
                double posX, 
                double posY, 
                double width, 
                double height, 
                Color color, 
                Color fontColor, 
                Font font, 
                String text)
    {
        // This older form always creates an enabled button.
        this(presentable, interactive, posX, posY, width, height, color, fontColor, true, font, text);
    }
	
	/**
	 * Creates a button with a specified size, position, color and text.
	 * The background color is not used, the font color is passed on instead.
	 */
	@Deprecated
    public ShapeButton(Presentable presentable, 
	            boolean interactive, 
                double x, 
                double y, 
                double width, 
                double height, 
                Color colorBackground, 
                Color fontColor, 
                boolean isEnabled, 
                Font font, 
                String text) {
    	this(presentable, interactive, x, y, width, height, fontColor, isEnabled, font, text);
    }

	/**
	 * Creates a button with a specified size, position, color and text.
	 */
    public ShapeButton(Presentable presentable, 
	            boolean interactive, 
                double x, 
                double y, 
                double width, 
                double height, 
                Color color, 
                boolean isEnabled, 
                Font font, 
                String text) {
    	super(presentable, interactive, x, y, width, height, color, font, isEnabled);
    	// The constructor stores the text directly without marking it dirty, unlike setText.
    	this.text = text;
    }

    /**
     * Sets the new button text that will be displayed on top of the button.
     * @param text is an object, which is transformed into a string.
     */
    public void setText(Object text) {
        // The argument is converted to a string first. Equal text returns early, so TEXT_FLAG is
        // raised only on a real change.
        final String newTxt = ExceptionFactory.toText(text);
        if (newTxt.equals(this.text)) {
            return;
        }
		this.text = newTxt;
        markDirty(PresentationUtils.TEXT_FLAG);
    }

    /**
     * Returns the text that is displayed on top of the button.
     */
    public String getText() {
        return text;
    }	

	@Override
	protected String getSvgTagName(){return "ControlButton";}

	@Override
	protected void collectSvgAttributes(List<String> attribKeys, List<String> attribVals, boolean skipTextAttribs)
	{
		super.collectSvgAttributes(attribKeys, attribVals, skipTextAttribs);
		// The text attribute is written only when the text has been marked changed.
		if(hasFlags(PresentationUtils.TEXT_FLAG))
			PresentationUtils.addSvgAttribute(attribKeys,attribVals, "text", text);
	}

	/**
	 * Executes action.
	 */
	@MireMexInternalAPI
	@Override
    public void executeUserAction(String actParam) {
        // actParam is ignored, so every user action on the button runs the same action.
        executeAction();
    }
    
    /**
     * Button's text
     */
    private String text;
}
