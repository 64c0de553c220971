/*
 * Gives every conveyor node its fill and line styling and its lists of connections that end at it.
 * Conveyors call IConnectionEnd.connect with in set to true from setTarget and false from
 * setSource, and connect here picks the list by that flag. getConnections merges the two lists
 * into the distinct conveyors that touch the node. Colour codes are kept under string keys by
 * getCode and setCode, apart from the colour fields.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A node of a conveyor network where conveyors end: a point node, a spur, a station, a turntable ...
 */
public abstract class AbstractConveyorNode extends AbstractMaterialMarkup implements OMAbstractConveyorNode, IConnectionEnd {

	/**
	 * Connections whose target is this node; only connect, called with in set to true, changes it.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	/**
	 * Connections whose source is this node; only connect, called with in set to false, changes
	 * it.
	 */
	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * No default, so a node has no fill colour until one is set, unlike the line colour below.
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

	/** purple, the engine's colour of material handling markup ({@code ColorConstants.markupDefaultMaterialHandling}) */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor = 0xFF800080;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	public AbstractConveyorNode() {
		super();
	}

	public AbstractConveyorNode(String name) {
		super(name);
	}

	@Override
	public String getFillColorCode() {
		// Read from the code store under this key; it is independent of the fillColor field and
		// its setter fires no event here.
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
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
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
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
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// A true in selects incoming and a false one selects outgoing; the add flag and any
		// duplicate handling belong to IConnectionEnd.update.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public Collection<OMConveyor> getConnections() {
		// A fresh list on each call, so changing the result does not touch the node's connection
		// lists.
		List<OMConveyor> conveyors = new ArrayList<>();
		for (IConnection connection : incoming) {
			// Only conveyors count and other connection types are skipped; contains keeps one
			// entry per conveyor, at the cost of a linear scan for each connection.
			if (connection instanceof OMConveyor conveyor && !conveyors.contains(conveyor)) {
				conveyors.add(conveyor);
			}
		}
		// A conveyor that both starts and ends here is already listed from incoming, so it is not
		// added again, and incoming conveyors come first. Example: incoming [A, B] and outgoing
		// [B, C] give [A, B, C].
		for (IConnection connection : outgoing) {
			if (connection instanceof OMConveyor conveyor && !conveyors.contains(conveyor)) {
				conveyors.add(conveyor);
			}
		}
		return conveyors;
	}
}
