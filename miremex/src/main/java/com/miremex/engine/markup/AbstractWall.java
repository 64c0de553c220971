/*
 * Base for walls drawn on a level, holding height, fill type, paint and line width with defaults.
 * Each setter changes a value only when it differs and then sets a presentation flag.
 * collectAttributes writes only flagged values, so untouched defaults stay out of the output. The
 * paint may be a plain color or a texture, and getColor and getTexture return whichever one it is,
 * or null.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Paint;
import java.util.List;
import java.util.Objects;

public
abstract class AbstractWall extends AbstractLevelMarkup {
  /**
   * These defaults hold only with the no-argument constructor; the full constructor overwrites all
   * four.
   */
  protected double zHeight = 60;
  protected WallFillingType fillingType = WallFillingType.WALL_FILL_HATCHING;
  protected Paint color = UtilitiesColor.markupDefaultWall;
  protected float lineWidth = 2f;

  private static final long serialVersionUID = 928001812048928881L;

  public AbstractWall() {
  }

  public AbstractWall(final Agent agent,
                      final ShapeDrawMode drawMode,
                      final boolean visible,
                      final WallFillingType fillingType,
                      final Paint color,
                      final double lineWidth,
                      final double zHeight) {
    super(agent, drawMode, visible);
    this.fillingType = fillingType;
    this.color = color;
    // Stored as a float, so digits beyond float precision are lost.
    this.lineWidth = (float) lineWidth;
    this.zHeight = zHeight;
  }

  /**
   * Sets the line width.
   */
  public void setLineWidth(final double lineWidth) {
    final float value = (float) lineWidth;
    // Compared after narrowing to float, so widths that differ only beyond float precision count
    // as equal and set no flag.
    if (value == this.lineWidth) return;
    this.lineWidth = value;
    setFlag(PresentationUtils.FLAG_STROKE_WIDTH);
  }

  /**
   * Returns the line width.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getLineWidth() {
    return lineWidth;
  }

  /**
   * Goes through setColor, so the fill flag is set only when red differs from the current paint.
   */
  @Override void setDefaultFill() {
    setColor(UtilitiesColor.red);
  }

  /**
   * Returns height of the wall in 3D.
   */
  public double getZHeight() {
    return zHeight;
  }

  /**
   * Sets height of the wall when displayed in 3D.
   */
  public void setZHeight(final double zHeight) {
    // An unchanged height returns early, so no flag marks a value that was not changed.
    if (zHeight == this.zHeight) return;
    this.zHeight = zHeight;
    setFlag(PresentationUtils.FLAG_Z_HEIGHT);
  }

  @Override public boolean contains(double x, double y) {
    return false;
  }

  /**
   * Sets the filling type.
   */
  public void setFillingType(final WallFillingType fillingType) {
    if (fillingType == null) error("fillingType is null");
    if (fillingType == this.fillingType) return;
    this.fillingType = fillingType;
    // The fill type and the paint share FLAG_FILL, so changing either one rewrites color and fill
    // together in the attributes.
    setFlag(PresentationUtils.FLAG_FILL);
  }

  /**
   * Returns the filling type.
   */
  public WallFillingType getFillingType() {
    return fillingType;
  }

  /**
   * Sets the color of the wall.
   */
  public void setColor(final java.awt.Color color) {
    // Widened to Paint so that both overloads share one change check.
    setColor((Paint) color);
  }

  /**
   * Sets color or texture of the wall.
   */
  public void setColor(final java.awt.Paint color) {
    // Objects.equals accepts null on either side; an equal paint sets no flag.
    if (Objects.equals(color, this.color)) return;
    this.color = color;
    setFlag(PresentationUtils.FLAG_FILL);
  }

  /**
   * Returns the color of the wall, or null if it has no plain color.
   */
  public java.awt.Color getColor() {
    // A texture or any other non-Color Paint gives null here.
    return (color instanceof java.awt.Color) ? (java.awt.Color) color : null;
  }

  public Texture getTexture() {
    return color instanceof Texture ? (Texture) color : null;
  }

  protected java.awt.Color getFillColor() {
    // WALL_FILL_NONE gives null whatever the paint; otherwise this matches getColor, so a texture
    // also gives null.
    if (fillingType == WallFillingType.WALL_FILL_NONE) return null;
    return getColor();
  }

  @Override protected void collectAttributes(final List<String> names, final List<String> values) {
    super.collectAttributes(names, values);
    if (hasFlag(PresentationUtils.FLAG_Z_HEIGHT)) {
      PresentationUtils.addAttribute(names, values, "3d-z-height", getZHeight());
    }
    if (hasFlag(PresentationUtils.FLAG_STROKE_WIDTH)) {
      PresentationUtils.addAttribute(names, values, "stroke-width", lineWidth);
    }
    if (hasFlag(PresentationUtils.FLAG_FILL)) {
      PresentationUtils.addAttribute(names, values, "color", color);
      final String fill;
      // Only solid and hatching have their own names; WALL_FILL_NONE and any other type are
      // written as none.
      switch (fillingType) {
        case WALL_FILL_SOLID:
          fill = "solid";
          break;
        case WALL_FILL_HATCHING:
          fill = "hatching";
          break;
        default:
          fill = "none";
      }
      PresentationUtils.addAttribute(names, values, "fill", fill);
    }
  }
}
