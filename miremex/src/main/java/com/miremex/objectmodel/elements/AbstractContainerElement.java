package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * The base of the elements that hold a diagram (agent types and experiments): the children in
 * their drawing order, the frame, and the import and additional code of the generated class. The
 * typed getters give the children of one kind in that order.
 */
public abstract class AbstractContainerElement extends AbstractModelElement implements OMAbstractContainerElement {

	private final List<OMAbstractModelElement> children = new ArrayList<>();

	private OMFrame frame;

	@Property("Import Text")
	private String importText = "";

	@Property("Additional Code")
	private String additionalCode = "";

	private Point clientAreaTopLeft;

	private final transient Object writeMutex = new Object();

	public AbstractContainerElement() {
		super();
	}

	public AbstractContainerElement(String name) {
		super(name);
	}

	/**
	 * @return the lock that the managers hold while they read or change this container's
	 *         elements
	 */
	public Object getWriteMutex() {
		return writeMutex;
	}

	@Override
	public Collection<OMAbstractModelElement> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return the name itself if no element here has it, else the name numbered so that none has it
	 */
	@Override
	public String getFreeElementName(String nameBase) {
		return ModelUtilities.makeUniqueName(nameBase, children);
	}

	/**
	 * @return {@code count} names, each free here and unlike the ones before it
	 */
	@Override
	public List<String> getFreeElementNames(String prefix, int count) {
		return ModelUtilities.makeUniqueNames(prefix, count, children);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element != this && !(element instanceof OMModel);
	}

	/**
	 * Adds a child at the end of the drawing order and fires "Child added".
	 *
	 * @throws IllegalArgumentException if this container does not take this kind of element
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		if (!children.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	/**
	 * Adds a child before another one, or at the end when that one is {@code null} or no child here.
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		if (!acceptAsChild(toInsert)) {
			throw new IllegalArgumentException(getName() + " can't hold " + toInsert);
		}
		toInsert.setParent(this);
		int index = beforeThis == null ? -1 : children.indexOf(beforeThis);
		if (index < 0) {
			children.add(toInsert);
		} else {
			children.add(index, toInsert);
		}
		firePropertyChange("Child added", null, toInsert);
	}

	/**
	 * Moves a child before another one (to the end when that one is {@code null}) and fires
	 * "Children order changed" with the moved child.
	 */
	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		if (toMove == beforeThis || !children.remove(toMove)) {
			return;
		}
		int index = beforeThis == null ? -1 : children.indexOf(beforeThis);
		if (index < 0) {
			children.add(toMove);
		} else {
			children.add(index, toMove);
		}
		firePropertyChange("Children order changed", null, toMove);
	}

	/**
	 * @return the child drawn right after the given one, or {@code null} if it is the last
	 */
	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		int index = children.indexOf(element);
		return index < 0 || index + 1 >= children.size() ? null : children.get(index + 1);
	}

	protected <T> List<T> childrenOf(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (OMAbstractModelElement child : children) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
		}
		return result;
	}

	@Override
	public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
		return childrenOf(OMAbstractAnimationLayerElement.class);
	}

	@Override
	public Collection<OMAbstractGraphicalElement> getGraphicalChildren() {
		return childrenOf(OMAbstractGraphicalElement.class);
	}

	@Override
	public List<OMAbstractDataElement> getAnalysisDataElements() {
		return childrenOf(OMAbstractDataElement.class);
	}

	@Deprecated
	@Override
	public List<OMAbstractChart> getCharts() {
		return childrenOf(OMAbstractChart.class);
	}

	@Override
	public List<OMCollectionVariable> getCollectionVariables() {
		return childrenOf(OMCollectionVariable.class);
	}

	@Deprecated
	@Override
	public List<OMControl> getControls() {
		return childrenOf(OMControl.class);
	}

	@Override
	public List<OMCustomDistribution> getCustomDistributions() {
		return childrenOf(OMCustomDistribution.class);
	}

	@Override
	public List<OMDatabase> getDatabases() {
		return childrenOf(OMDatabase.class);
	}

	@Override
	public List<OMExcelFile> getExcelFiles() {
		return childrenOf(OMExcelFile.class);
	}

	@Override
	public List<OMTextFile> getTextFiles() {
		return childrenOf(OMTextFile.class);
	}

	@Override
	public List<OMFunction> getFunctions() {
		return childrenOf(OMFunction.class);
	}

	@Override
	public List<OMPlainVariable> getPlainVariables() {
		return childrenOf(OMPlainVariable.class);
	}

	@Override
	public Collection<OMVariable> getVariables() {
		return childrenOf(OMVariable.class);
	}

	@Override
	public List<OMSchedule> getSchedules() {
		return childrenOf(OMSchedule.class);
	}

	@Deprecated
	@Override
	public Collection<OMAbstractShape> getShapes() {
		return childrenOf(OMAbstractShape.class);
	}

	@Override
	public List<OMTableFunction> getTableFunctions() {
		return childrenOf(OMTableFunction.class);
	}

	@Override
	public List<OMViewArea> getViewAreas() {
		return childrenOf(OMViewArea.class);
	}

	@Override
	public List<OMOmniverseConnector> getOmniverseConnectors() {
		return childrenOf(OMOmniverseConnector.class);
	}

	@Deprecated
	@Override
	public OMFrame getFrame() {
		return frame;
	}

	@Deprecated
	@Override
	public void setFrame(OMFrame frame) {
		OMFrame old = this.frame;
		this.frame = frame;
		if (frame != null) {
			frame.setParent(this);
		}
		firePropertyChange("Frame", old, frame);
	}

	@Override
	public String getImportText() {
		return formatOutputCode(importText);
	}

	@Override
	public void setImportText(String importText) {
		String old = this.importText;
		this.importText = formatInputCode(importText);
		firePropertyChange("Import Text", old, this.importText);
	}

	@Override
	public String getAdditionalCode() {
		return formatOutputCode(additionalCode);
	}

	@Override
	public void setAdditionalCode(String additionalCode) {
		String old = this.additionalCode;
		this.additionalCode = formatInputCode(additionalCode);
		firePropertyChange("Additional Code", old, this.additionalCode);
	}

	public List<Query> getQueries() {
		return childrenOf(Query.class);
	}

	public List<KeyValueTable> getTables() {
		return childrenOf(KeyValueTable.class);
	}

	public List<Insert> getInserts() {
		return childrenOf(Insert.class);
	}

	public List<Update> getUpdates() {
		return childrenOf(Update.class);
	}

	/**
	 * @return the top left corner of the client area that old model files keep, or {@code null}
	 */
	public Point getClientAreaTopLeft() {
		return clientAreaTopLeft;
	}

	public void setClientAreaTopLeft(Point clientAreaTopLeft) {
		Point old = this.clientAreaTopLeft;
		this.clientAreaTopLeft = clientAreaTopLeft;
		firePropertyChange("Client Area Top Left", old, clientAreaTopLeft);
	}

	/**
	 * Agent types and experiments lie directly in a model or library, their package holder.
	 */
	@Override
	public IModule getPackageReferencableParent() {
		return getModule();
	}
}
