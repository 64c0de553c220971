package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Markup element for a space of type {@link ShapeGISMap}.
 */
public abstract class GISMarkupElement extends AbstractMarkup implements INetworkMarkupElement, Serializable {
  private static final long serialVersionUID = -4711719600178314537L;

  /**
   * Owner map
   */
  transient ShapeGISMap owner;

  // Whether the object will be added to the space's hierarchy.
  boolean permanent;

  private final void assignFields(ShapeGISMap owner, boolean permanent, Paint lineColor,
                                  double lineWidth, LineStyle lineStyle) {
    this.owner = owner;
    this.permanent = permanent;
    if (!this.permanent) {
      // Temporary markup elements are not visible
      visible = false;
    }

    this.lineColor = lineColor;
    this.lineWidth = lineWidth;
    this.lineStyle = lineStyle;
  }

  /**
   * Standard constructor.
   *
   * @param owner
   *         Presentable which has GIS presentation representing a map
   * @param permanent
   *         If the element is to be added to the element hierarchy or only kept for internal use.
   */
  GISMarkupElement(ShapeGISMap owner, boolean permanent) {
    assignFields(owner, permanent, defaultLineColor, defaultLineWidth, defaultLineStyle);
  }

  /**
   * Extended constructor which allows to specify line parameters of the element.
   *
   * @param owner
   *         Presentable which has GIS presentation representing a map
   * @param permanent
   *         whether the element is to be added to the element hierarchy or only kept for internal
   *         use
   * @param lineColor
   *         model edge line color
   * @param lineWidth
   *         edge line width
   * @param lineStyle
   *         model line style
   */
  GISMarkupElement(ShapeGISMap owner, boolean permanent,
                   Paint lineColor, double lineWidth, LineStyle lineStyle) {
    assignFields(owner, permanent, lineColor, lineWidth, lineStyle);
  }

  /**
   * Constant. The default line color
   */
  protected static final Paint defaultLineColor = UtilitiesColor.defaultGisLineColor;

  /**
   * Constant. Default line line width.
   */
  protected static final double defaultLineWidth = 2.0;

  /**
   * Constant. The default style of edge lines for path of this type.
   */
  protected static final LineStyle defaultLineStyle = Presentable.LINE_STYLE_DASHED;

  /** Edge color for stroking. */
  private Paint lineColor;
  /** Edge line width, pixels */
  private double lineWidth;
  /** Style for stroking */
  private LineStyle lineStyle;

  /**
   * Network containing this element.
   */
  private transient GISNetwork network;

  /**
   * Index in the network's element list. Meaningful only if {@link #network} is not null
   */
  int networkIndex;

  @Override
  public INetwork<GISNode, GISRoute> getNetwork() {
    return network;
  }

  void setNetwork(GISNetwork network, int index) {
    if (network == null) {
      error(SharedUtils.formatSafe(ErrorMessages.NULL_ARGUMENT, "network"));
    }

    if (this.network != null) {
      throw error(SharedUtils.formatSafe("This space markup element is already contained in some network: %s",
                                   this.network.getName()));
    }

    this.network = network;
    this.networkIndex = index;
  }

  @Override
  public RuntimeException error(String message) {
    String m = getName() + " (" + ExceptionFactory.classOf(getClass()).getSimpleName() + ") : " + message;

    Agent a = null;
    return owner == null || (a = getSpace()) == null ? ExceptionFactory.create(m) : a.error(m);
  }

  void resetTransientState() {
  }

  /**
   * Detaches the object from its {@link ShapeGISMap owner}.
   */
  @Override
  @MireMexInternalAPI
  public void discardOwner() {
    setOwner(null);
  }

  /**
   * Sets the owner of the object.
   *
   * @param owner
   *         the new owner
   */
  public void setOwner(ShapeGISMap owner) {
    if (owner == this.owner) {
      return;
    }

    ShapeGISMap old = this.owner;
    this.owner = owner;
    moveToOwner(old, owner);
  }

  /**
   * Base components initialization.
   */
  public void initialize() {
    initializeInternal();
  }

  @Override
  void doInitialize() {
    if (owner == null) {
      throw error(ErrorMessages.NOT_INITIALIZED);
    }

    if (permanent) {
      owner.add(this);
    }
  }

  @Override
  @MireMexInternalAPI
  public void onAggregatorVisibilityChanged() {}

  @Override
  protected AbstractMarkupAggregator<?> getAggregator() {
    return network;
  }

  /**
   * {@inheritDoc}
   *
   * @return the agent containing the markup element
   */
  @Override
  public Agent getSpace() {
    return (Agent) owner.getPresentable();
  }

  @Override
  public void remove() {
    Shape presentation = getPresentationShape();
    if (presentation != null) {
      ((ShapeGISMap) presentation).remove(this);
    }
  }

  /**
   * Sets edge line(border) color
   *
   * @param edgeColor
   *         paint of the path, can be instance of a {@link java.awt.Color} or {@link
   *         com.miremex.engine.presentation.Texture}
   */
  public void setLineColor(Paint edgeColor) {
    if (Objects.equals(edgeColor, this.lineColor)) {
      return;
    }

    this.lineColor = edgeColor;
    setFlag(PresentationUtils.STROKE_COLOR_FLAG);
  }

  /**
   * Returns line(border) color as a {@link Color} object.
   *
   * @return a {@link Color} instance if the color was set using {@link #setLineColor(Paint)}.
   *         Returns {@code null} if the line color is set to {@link Texture} .
   */
  public Color getLineColor() {
    return lineColor instanceof Color ? (Color) lineColor : null;
  }

  /**
   * Returns line(border) color as a {@link Texture} object.
   *
   * @return a {@link Texture} object if the color was set using {@link #setLineColor(Paint)} .
   *         Returns {@code null} if the line color is set to a {@link Color}.
   */
  public Texture getLineTexture() {
    return lineColor instanceof Texture ? (Texture) lineColor : null;
  }

  /**
   * Returns the edge line width.
   *
   * @return the edge line width in pixels
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getLineWidth() {
    return lineWidth;
  }

  /**
   * Sets the line width
   *
   * @param edgeWidth
   *         the edge line width, in pixels
   */
  public void setLineWidth(double edgeWidth) {
    if (this.lineWidth == edgeWidth) {
      return;
    }

    this.lineWidth = edgeWidth;
    setFlag(PresentationUtils.STROKE_FLAG);
  }

  /**
   * Sets the line style
   *
   * @param edgeStyle
   *         either one of the static fields from {@link LineStyle}, for example, {@link
   *         LineStyle#DASHED}, or another {@code LineStyle} instance
   */
  public void setLineStyle(final LineStyle edgeStyle) {
    if (lineStyle == edgeStyle) {
      return;
    }

    lineStyle = edgeStyle;
    setFlag(PresentationUtils.STROKE_FLAG);
  }

  /**
   * Returns the style of line.
   *
   * @return the line style
   */
  public LineStyle getLineStyle() {
    return lineStyle;
  }

  /**
   * Marks the element as permanent, so that it is added to its {@link #owner} on initialization.
   *
   * @see #GISMarkupElement(ShapeGISMap, boolean)
   */
  @MireMexInternalAPI
  public void setPermanent() {
    permanent = true;
  }

  @Override
  protected Shape getPresentationShape() {
    return owner;
  }

  @SuppressWarnings("DuplicatedCode")
  @Override
  protected void collectAttributes(List<String> keys, List<String> values) {
    super.collectAttributes(keys, values);
    if (hasFlag(PresentationUtils.STROKE_FLAG)) {
      PresentationUtils.addAttribute(keys, values, "stroke-width", lineWidth);
      PresentationUtils.addAttribute(keys, values, "stroke-dasharray",
                                     SharedUtils.svgStrokeDashArray((float) lineWidth, lineStyle));
    }

    if (hasFlag(PresentationUtils.STROKE_COLOR_FLAG)) {
      PresentationUtils.addAttribute(keys, values, "stroke", lineColor);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @return {@code true} if the element has no 2D presentation
   */
  @Override
  public boolean isOnly3D() {
    return !getDrawMode().has2D();
  }

  @SuppressWarnings("unused")
  @Override
  public SVGComponent getSVGComponent() {
    return SVGComponent.EMPTY;
  }
}
