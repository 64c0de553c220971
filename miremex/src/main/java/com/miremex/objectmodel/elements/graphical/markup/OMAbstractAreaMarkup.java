package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

import java.util.Collection;
import java.util.List;

/**
 * Area markup combining fill and outline styling, attractors for placing agents, a slope and
 * network membership.
 */
public interface OMAbstractAreaMarkup extends IOrderableContainer, IFillable, ILineColorable, IAttractable, OMAbstractMarkup, IFillMaterialEnabled, ILineMaterialEnabled {

    /**
     * Animation layer elements are narrowed to attractors and kept in a List, so their order is
     * held.
     */
    @Override
    List<OMAttractor> getAnimationLayerElements();

    /**
     * Attractors owned by this area, as added through IAttractable.
     */
    @Override
    Collection<OMAttractor> getAttractors();


    /**
     * Chooses random placement or placement at the attractors, as listed in AttractorsLayoutEnum.
     */
    AttractorsLayoutEnum getAttractorsLayout();

    void setAttractorsLayout(AttractorsLayoutEnum attractorsLayout);

    /**
     * Children may be any subtype of model element, not only attractors.
     */
    @Override
    Collection<? extends OMAbstractModelElement> getChildren();


    /**
     * <p>Returns the fill color of this area.</p>
     *
     * @return the fill color of this area
     */
    @Override
    Integer getFillColor();

    /**
     * <p>Sets the fill color of this area.</p>
     *
     * @param fillColor the fill color of this area to set
     */
    @Override
    void setFillColor(Integer fillColor);

    /**
     * <p>Returns the fill color code of this area.</p>
     *
     * @return the fill color code of this area
     */
    @Override
    String getFillColorCode();

    /**
     * <p>Sets the fill color code of this area.</p>
     *
     * @param fillColorCode the fill color code of this area define
     */
    @Override
    void setFillColorCode(String fillColorCode);

    /**
     * <p>Returns this element's fill material.</p>
     *
     * @return this element's fill material
     */
    @Override
    MaterialEnum getFillMaterial();

    /**
     * <p>Sets this element's fill material.</p>
     *
     * @param fillMaterial this element fill material
     */
    @Override
    void setFillMaterial(MaterialEnum fillMaterial);

    /**
     * <p>Returns the outline color of this area.</p>
     *
     * @return the outline color of this area
     */
    @Override
    Integer getLineColor();

    /**
     * <p>Sets the outline color of this area.</p>
     *
     * @param lineColor the outline color of this area to set
     */
    @Override
    void setLineColor(Integer lineColor);

    /**
     * <p>Returns the outline color code of this area.</p>
     *
     * @return the outline color code of this area
     */
    @Override
    String getLineColorCode();

    /**
     * <p>Sets the outline color code of this area.</p>
     *
     * @param lineColorCode the outline color code of this area define
     */
    @Override
    void setLineColorCode(String lineColorCode);

    /**
     * <p>Returns this element's line material.</p>
     *
     * @return this element's line material
     */
    @Override
    MaterialEnum getLineMaterial();

    /**
     * <p>Sets this element's line material.</p>
     *
     * @param lineMaterial this element line material
     */
    @Override
    void setLineMaterial(MaterialEnum lineMaterial);

    /**
     * <p>Returns the line style.</p>
     *
     * @return line style
     */
    EnumLineStyle getLineStyle();

    /**
     * <p>Sets the line style.</p>
     *
     * @param lineStyle line style
     */
    void setLineStyle(EnumLineStyle lineStyle);

    /**
     * <p>Returns the outline style code of this area.</p>
     *
     * @return the outline style code of this area
     */
    String getLineStyleCode();

    /**
     * <p>Sets the outline style code of this area.</p>
     *
     * @param lineStyleCode the outline style code of this area define
     */
    void setLineStyleCode(String lineStyleCode);

    /**
     * <p>Returns the outline width of this element.</p>
     *
     * @return the outline width of this element
     */
    double getLineWidth();

    /**
     * <p>Defines the outline width of this element.</p>
     *
     * @param lineWidth the outline width of this element to set
     */
    void setLineWidth(double lineWidth);

    /**
     * <p>Returns the line width code of this element.</p>
     *
     * @return the line width code of this element
     */
    String getLineWidthCode();

    /**
     * <p>Sets the line width code of this element.</p>
     *
     * @param lineWidthCode a new line width code
     */
    void setLineWidthCode(String lineWidthCode);

    /**
     * Network this area belongs to, always typed as OMNetwork.
     */
    OMNetwork getNetwork();

    /**
     * Slope and the sloped flag are declared here directly with the same signatures as in ISloped.
     */
    OMSlope getSlope();

    void setSlope(OMSlope slope);

    /**
     * <p>Returns <code>true</code> if this markup element should be placed on gradient.</p>
     *
     * @return <code>true</code> if should be placed on gradient
     */
    boolean isSloped();

    /**
     * <p>Defines whether this markup element should be placed on gradient.</p>
     *
     * @param sloped the new value to set
     */
    void setSloped(boolean sloped);
}
