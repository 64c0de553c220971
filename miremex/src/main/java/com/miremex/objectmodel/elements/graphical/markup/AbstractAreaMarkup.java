/*
 * Gives area markup its fill and outline appearance, an optional slope and an ordered list of
 * attractors, which are the only children getChildren reports. Every child operation, from
 * addAttractor to getFollowingElement, goes to the one OrderedChildren instance, so the
 * attractor-only rule and the ordering live in one place. Appearance setters store a value and
 * report old and new under the @Property name. The colour, style and width settings also have code
 * forms, kept in the inherited code store under keys ending in "Code". Both constructors build the
 * area with a Slope already set and parented to it.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * An area of space markup (a rectangular or polygonal node, a service area ...): filled and
 * outlined, maybe sloped, and holding the attractors where agents stand in it.
 */
public abstract class AbstractAreaMarkup extends AbstractMarkup implements OMAbstractAreaMarkup {

	/**
	 * Final and tied to this area and to OMAttractor when built; getAnimationLayerElements,
	 * getAttractors and getChildren all return its list.
	 */
	private final OrderedChildren<OMAttractor> attractors = new OrderedChildren<>(this, OMAttractor.class);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ATTRACTORS_LAYOUT)
	@Property("Attractors Layout")
	private AttractorsLayoutEnum attractorsLayout = AttractorsLayoutEnum.random;

	/**
	 * Null until set, so a new area has no fill colour stored and getFillColor may return null.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FILL_MATERIAL)
	@Property("Fill Material")
	private MaterialEnum fillMaterial;

	/**
	 * These Integer fields accept null. The line starts with this colour, width 1 and SOLID style,
	 * while both materials start null.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor = 0xFF000000;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Material")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_STYLE)
	@Property("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Style")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth = 1;

	/**
	 * The flag is separate from the slope object: a new area is unsloped yet already holds a
	 * Slope.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Attractors Layout")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SLOPED)
	@Property("Sloped")
	private boolean sloped;

	/**
	 * Not annotated for the editor; it is set through setSlope so that its parent gets linked.
	 */
	private OMSlope slope;

	/** An area starts with the default slope, as the model reader gives an area without one. */
	public AbstractAreaMarkup() {
		super();
		// Going through setSlope both links the new slope's parent and fires a "Slope" change
		// during construction.
		setSlope(new Slope());
	}

	public AbstractAreaMarkup(String name) {
		super(name);
		setSlope(new Slope());
	}

	/**
	 * getAttractors and getChildren both call this method, so a subclass that overrides it changes
	 * all three answers.
	 */
	@Override
	public List<OMAttractor> getAnimationLayerElements() {
		return attractors.list();
	}

	@Override
	public Collection<OMAttractor> getAttractors() {
		return getAnimationLayerElements();
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return getAnimationLayerElements();
	}

	/**
	 * Both add methods pass a null beforeThis to insertBefore, so the attractor-only check applies
	 * to them too.
	 */
	@Override
	public void addAttractor(OMAttractor attractor) {
		insertBefore(attractor, null);
	}

	@Override
	public boolean removeAttractor(OMAttractor attractor) {
		return attractors.remove(attractor);
	}

	/**
	 * Answers by type alone and adds nothing; a non-attractor here is the same kind of element
	 * insertBefore refuses.
	 */
	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMAttractor;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		insertBefore(element, null);
	}

	/**
	 * Delegates straight to the attractor list, with no type check first.
	 */
	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return attractors.remove(element);
	}

	/**
	 * @throws IllegalArgumentException for anything but an attractor
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		attractors.insertBefore(toInsert, beforeThis, true);
	}

	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		// Moves only within the attractor list; like insertBefore, it works on the one
		// OrderedChildren.
		attractors.moveBefore(toMove, beforeThis);
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return attractors.following(element);
	}

	@Override
	public AttractorsLayoutEnum getAttractorsLayout() {
		return attractorsLayout;
	}

	@Override
	public void setAttractorsLayout(AttractorsLayoutEnum attractorsLayout) {
		AttractorsLayoutEnum old = this.attractorsLayout;
		this.attractorsLayout = attractorsLayout;
		firePropertyChange("Attractors Layout", old, attractorsLayout);
	}

	@Override
	public boolean isSloped() {
		return sloped;
	}

	@Override
	public void setSloped(boolean sloped) {
		boolean old = this.sloped;
		this.sloped = sloped;
		firePropertyChange("Sloped", old, sloped);
	}

	/**
	 * The cast expects the stored slope to be a Slope or null; any other OMSlope throws
	 * ClassCastException.
	 */
	@Override
	public Slope getSlope() {
		return (Slope) slope;
	}

	/**
	 * The slope belongs to this area: it gets it as its parent.
	 */
	@Override
	public void setSlope(OMSlope slope) {
		OMSlope old = this.slope;
		this.slope = slope;
		// A null slope is accepted and skips the parent link, leaving the area with no slope.
		if (slope != null) {
			slope.setParent(this);
		}
		firePropertyChange("Slope", old, slope);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	/**
	 * Colour, style and width each have a code form stored under its own key through
	 * getCode/setCode, beside the plain value field.
	 */
	@Override
	public String getFillColorCode() {
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
	}

	@Override
	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public EnumLineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	public void setLineStyle(EnumLineStyle lineStyle) {
		EnumLineStyle old = this.lineStyle;
		this.lineStyle = lineStyle;
		firePropertyChange("Line Style", old, lineStyle);
	}

	@Override
	public String getLineStyleCode() {
		return getCode("Line Style Code");
	}

	@Override
	public void setLineStyleCode(String lineStyleCode) {
		setCode("Line Style Code", lineStyleCode);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public String getLineWidthCode() {
		return getCode("Line Width Code");
	}

	@Override
	public void setLineWidthCode(String lineWidthCode) {
		setCode("Line Width Code", lineWidthCode);
	}

	/**
	 * @return the network the area lies in, or {@code null}
	 */
	@Override
	public OMNetwork getNetwork() {
		// Only the direct parent is tested, so an area inside some other element that itself sits
		// in a network gives null.
		return getParent() instanceof OMNetwork network ? network : null;
	}
}
