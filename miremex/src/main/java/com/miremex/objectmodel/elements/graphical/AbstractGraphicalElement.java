package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the elements drawn in a graphical diagram: a position, a label and the flags that
 * say where the element is shown. Each change is fired as a property change of the element.
 */
public abstract class AbstractGraphicalElement extends AbstractModelElement implements OMAbstractGraphicalElement {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "X Code")
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.X)
	@Property("x")
	private double x;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("x")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Y Code")
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.Y)
	@Property("y")
	private double y;

	private boolean embeddedIcon;

	private OMLabel label;

	@Section(value = SectionName.GENERAL_SECTION, hideFor = Database.class)
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.VISIBLE_ON_UPPER_LEVEL)
	@Property("PublicElement")
	private boolean publicFlag;

	private boolean showAtRuntime = true;

	@Section(value = SectionName.GENERAL_SECTION, hideFor = Database.class)
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.SHOW_NAME)
	@Property("Show label")
	private boolean showLabel;

	private Map<String, String> codes;

	public AbstractGraphicalElement() {
		super();
	}

	public AbstractGraphicalElement(String name) {
		super(name);
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public void setX(double x) {
		double old = this.x;
		this.x = x;
		firePropertyChange("x", old, x);
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public void setY(double y) {
		double old = this.y;
		this.y = y;
		firePropertyChange("y", old, y);
	}

	/**
	 * Moves the element by the given offsets.
	 */
	public void translate(double dx, double dy) {
		setX(x + dx);
		setY(y + dy);
	}

	@Override
	public boolean isEmbeddedIcon() {
		return embeddedIcon;
	}

	@Override
	public void setEmbeddedIcon(boolean embeddedIcon) {
		boolean old = this.embeddedIcon;
		this.embeddedIcon = embeddedIcon;
		firePropertyChange("Embedded Icon", old, embeddedIcon);
	}

	/**
	 * @return the element's label ({@code null} while it has none); every label of a model is a
	 *         {@link Label}
	 */
	@Override
	public Label getLabel() {
		return (Label) label;
	}

	/**
	 * The label belongs to this element: it is placed relative to it and gets it as its parent.
	 */
	@Override
	public void setLabel(OMLabel label) {
		OMLabel old = this.label;
		this.label = label;
		if (label != null) {
			label.setParent(this);
		}
		firePropertyChange("Label", old, label);
	}

	@Override
	@Deprecated
	public boolean isPublicFlag() {
		return publicFlag;
	}

	@Override
	@Deprecated
	public void setPublicFlag(boolean publicFlag) {
		boolean old = this.publicFlag;
		this.publicFlag = publicFlag;
		firePropertyChange("PublicElement", old, publicFlag);
	}

	@Override
	@Deprecated
	public boolean isShowAtRuntime() {
		return showAtRuntime;
	}

	@Override
	@Deprecated
	public void setShowAtRuntime(boolean showAtRuntime) {
		boolean old = this.showAtRuntime;
		this.showAtRuntime = showAtRuntime;
		firePropertyChange("Show At Runtime", old, showAtRuntime);
	}

	@Override
	public boolean isShowLabel() {
		return showLabel;
	}

	@Override
	public void setShowLabel(boolean showLabel) {
		boolean old = this.showLabel;
		this.showLabel = showLabel;
		firePropertyChange("Show label", old, showLabel);
	}

	/**
	 * @return the code given for a property, "" while none is given
	 */
	protected String getCode(String property) {
		String code = codes == null ? null : codes.get(property);
		return code == null ? "" : code;
	}

	/**
	 * Keeps the code that computes a property at run time (e.g. "X Code") and fires its change.
	 */
	protected void setCode(String property, String code) {
		String old = getCode(property);
		if (codes == null) {
			codes = new HashMap<>();
		}
		codes.put(property, code == null ? "" : code);
		firePropertyChange(property, old, getCode(property));
	}
}
