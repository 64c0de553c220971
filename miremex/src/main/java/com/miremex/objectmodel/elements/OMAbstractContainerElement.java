/*
 * Model element that is also an orderable graphical container and carries generated-class text. It
 * exposes one typed getter per kind of child: variables, functions, distributions, table
 * functions, schedules, databases, text and Excel files, view areas, analysis data and connectors.
 * Several inherited signatures are narrowed to concrete types, so implementations must return
 * exactly these types. Frame, chart, control and shape access is deprecated.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.IGeneratable;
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
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.Collection;
import java.util.List;

public interface OMAbstractContainerElement extends IGeneratable, IGeneratedClass, IOrderableContainer,
		OMAbstractModelElement, IClassReferencable {

	@Override
	public String getAdditionalCode();

	public List<OMAbstractDataElement> getAnalysisDataElements();

	/**
	 * Narrows the wildcard element type of IOrderableContainer to a concrete List of
	 * OMAbstractAnimationLayerElement.
	 */
	@Override
	public List<OMAbstractAnimationLayerElement> getAnimationLayerElements();

	@Deprecated
	public List<OMAbstractChart> getCharts();

	/**
	 * Narrows the wildcard type of IReadContainer so the collection is typed exactly as
	 * OMAbstractModelElement.
	 */
	@Override
	public Collection<OMAbstractModelElement> getChildren();

	public List<OMCollectionVariable> getCollectionVariables();

	@Deprecated
	public List<OMControl> getControls();

	public List<OMCustomDistribution> getCustomDistributions();

	public List<OMDatabase> getDatabases();

	public List<OMExcelFile> getExcelFiles();

	@Deprecated
	public OMFrame getFrame();

	@Deprecated
	public void setFrame(OMFrame frame);

	public List<OMFunction> getFunctions();

	/**
	 * Redeclaring this without a body makes the IOrderableContainer default abstract again, so
	 * each implementation must supply its own graphical children instead of inheriting the
	 * animation-layer list; the annotation tags it CALCULATED_OWN.
	 */
	@Override
	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMAbstractGraphicalElement> getGraphicalChildren();

	@Override
	public String getImportText();

	/**
	 * Narrows the referencable parent's type to IModule.
	 */
	@Override
	public IModule getPackageReferencableParent();

	public List<OMPlainVariable> getPlainVariables();

	public List<OMSchedule> getSchedules();

	@Deprecated
	public Collection<OMAbstractShape> getShapes();

	public List<OMTableFunction> getTableFunctions();

	public List<OMTextFile> getTextFiles();

	/**
	 * Unlike the List-typed getters for plain and collection variables, this returns a Collection
	 * tagged CALCULATED_OWN.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMVariable> getVariables();

	public List<OMViewArea> getViewAreas();

	@Override
	public void setAdditionalCode(String additionalCode);

	@Override
	public void setImportText(String importText);

	public List<OMOmniverseConnector> getOmniverseConnectors();
}
