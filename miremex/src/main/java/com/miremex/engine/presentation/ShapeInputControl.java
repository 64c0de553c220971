/*
 * Keeps the background color, text color and font shared by input controls, and adds them as SVG
 * attributes after the base control's own attributes.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * Base class for input controls in MireMex (text field, input, list etc.)
 *
 */
public abstract class ShapeInputControl extends ShapeControl
{
  private static final long serialVersionUID = 7207306666129652517L;

  protected Color backgroundColor;
  protected Color textColor;
  private Font font;

  protected ShapeInputControl(Presentable owner, boolean visible, double x, double y, double width, double height, Color backgroundColor, Color textColor, Font font, boolean enabled)
  {
    // The background is set after delegating, because the shorter constructor leaves
    // backgroundColor unset.
    this(owner, visible, x, y, width, height, textColor, font, enabled);
    this.backgroundColor = backgroundColor;
  }

  protected ShapeInputControl(Presentable owner, boolean visible, double x, double y, double width, double height, Color textColor, Font font, boolean enabled)
  {
    super(owner, visible, x, y, width, height, enabled);
    this.textColor = textColor;
    this.font = font;
  }

  @Override
  public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean justCreated)
  {
    super.postSVGShapeSpecificAttributes(names, values, justCreated);
    // The comparison is by reference: only the CONTROL_DEFAULT instance itself is left out, so an
    // equal but separate Color is still written.
    if (backgroundColor != UtilitiesColor.CONTROL_DEFAULT)
    {
      PresentationUtils.addAttribute(names, values, "background-color", backgroundColor);
    }
    // The text color is skipped when it is null or the default instance; the font is written only
    // when it is non-null.
    if (textColor != null && textColor != UtilitiesColor.CONTROL_DEFAULT)
    {
      PresentationUtils.addAttribute(names, values, "text-color", textColor);
    }
    if (font != null)
    {
      PresentationUtils.addAttribute(names, values, "font-style", SharedUtils.svgFontStyle(font));
    }
  }
}
