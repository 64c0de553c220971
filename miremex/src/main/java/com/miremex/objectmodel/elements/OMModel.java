/*
 * Root of a model's object tree: a container and module that owns experiments, active object and
 * Java classes, libraries, dimensions, resources, folders and the database, and carries the
 * model's solver, timing and file settings. Experiments are offered both by kind and as combined
 * collections, the combined ones tagged CALCULATED_OWN. Flags for dirty, built and generated state
 * sit beside the file name, model folder and line separator.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.AlgebraicEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.DiffEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.MixedEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;
import java.util.List;

public interface OMModel extends NotEngineClass, IContainer, OMAbstractModelElement, IModule
{
	/**
	 * String constants, deprecated along with setEngineVersion, which has no matching getter here.
	 */
	@Deprecated
	public static final String ENGINE_VER_6 = "6";
	@Deprecated
	public static final String ENGINE_VER_UNDEF = "UNDEF";

	/**
	 * Accuracy and step settings are plain doubles, never null, so this interface gives no way to
	 * mark them unset.
	 */
	public double getAbsoluteAccuracy();
	public void setAbsoluteAccuracy(double absoluteAccuracy);
	public String[] getActiveObjectClassNames();
	/**
	 * The caller chooses T and the returned collection cannot be checked against it at run time,
	 * so a mismatched T fails with a ClassCastException only when an element is used as T.
	 */
	public <T extends OMActiveObjectClass> Collection<T> getActiveObjectClasses();
	public AlgebraicEquationsNumericalMethodEnum getAlgebraicEquationsNumericalMethod();
	public void setAlgebraicEquationsNumericalMethod(AlgebraicEquationsNumericalMethodEnum algebraicEquationsNumericalMethod);

	/**
	 * Element type is IExperiment, not the OMExperiment of getExperiments, so callers must not
	 * assume the two collections hold the same elements.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<IExperiment> getAllExperiments();

	public boolean isAlpSplit();
	public void setAlpSplit(boolean arg);
	public boolean isBuilt();
	public void setBuilt(boolean built);

	/**
	 * The override fixes the element type to OMAbstractModelElement, so callers through OMModel
	 * get it without casting.
	 */
	@Override
	public Collection<OMAbstractModelElement> getChildren();

	@Override
	public List<OMClassPathEntry> getClassPathEntries();

	@Override
	String getClassPathEntriesFolder();

	public String getCloudModelUuid();
	public void setCloudModelUuid(String uuid);
	Collection<OMCompareRunsExperiment> getCompareRunsExperiments();
	public Collection<OMAbstractContainerElement> getContainers();

	Collection<OMCustomExperiment> getCustomExperiments();
	public Collection<OMTestExperiment> getTestExperiments();

	public OMMireMexDatabase getDatabase();
	public void setDatabase(OMMireMexDatabase database);
	/**
	 * Dependencies are package references held as a list, so their order is kept and the whole
	 * list can be replaced at once.
	 */
	@Override
	public List<OMPackageReference<?>> getDependencies();
	@Override
	public void setDependencies(List<OMPackageReference<?>> dependencies);
	public DiffEquationsNumericalMethodEnum getDiffEquationsNumericalMethod();
	public void setDiffEquationsNumericalMethod(DiffEquationsNumericalMethodEnum diffEquationsNumericalMethod);
	public Collection<OMDimension> getDimensions();
	/**
	 * Dirty, built and generated are separate flags, each with its own setter.
	 */
	public boolean isDirty();
	public void setDirty(boolean dirty);
	@Deprecated
	public void setEngineVersion(String str);

	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMExperiment> getExperiments();
	public String getFileName();
	public void setFileName(String fileName);
	public double getFixedTimeStep();
	public void setFixedTimeStep(double fixedTimeStep);
	public OMFrame getFrame();
	public void setFrame(OMFrame frame);
	public boolean isGenerated();
	public void setGenerated(boolean generated);
	public String[] getJavaClassNames();
	public Collection<OMJavaClass> getJavaClasses();
	@Override
	public String getJavaPackageName();
	public void setJavaPackageName(String javaPackageName);
	public Collection<OMLibrary> getLibraries();
	public MixedEquationsNumericalMethodEnum getMixedEquationsNumericalMethod();
	public void setMixedEquationsNumericalMethod(MixedEquationsNumericalMethodEnum mixedEquationsNumericalMethod);
	public String getModelFolder();
	public void setModelFolder(String modelFolder);
	
	
	public void setLineSeparator(String lineSeparator);
	public String getLineSeparator();
	public ModelTimeUnitEnum getModelTimeUnit();
	public void setModelTimeUnit(ModelTimeUnitEnum modelTimeUnit);
	public Collection<OMOptimizationExperiment> getOptimizationExperiments();
	public Collection<OMOptionsList> getOptionsLists();
	public Collection<OMParamVariationExperiment> getParamVariationExperiments();
	Collection<OMRLExperiment> getRLExperiments();
	public double getRelativeAccuracy();
	public void setRelativeAccuracy(double relativeAccuracy);
	/**
	 * Resources come as a List, unlike most collections here, so they keep an order.
	 */
	public List<OMResource> getResources();
	/**
	 * Read-only here; no setter for the run configuration is declared.
	 */
	public OMRunConfiguration getRunConfiguration();
    public Collection<OMSimulationExperiment> getSimulationExperiments();
	public String getSvnFileRevision();
	public void setSvnFileRevision(String svnFileRevision);
	public double getTimeAccuracy();
	public void setTimeAccuracy(double timeAccuracy);
	
	
	public Collection<OMFolder> getFolders();
}
