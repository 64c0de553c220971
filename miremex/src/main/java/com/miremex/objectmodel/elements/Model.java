/*
 * Holds a model's elements and settings. addModelElement puts most elements into one children
 * list, which the typed getters filter by class. A database or run configuration instead replaces
 * a single held field, and the frame is also held apart. getTreeChildren combines the children,
 * the non-empty groups, the database and the run configuration, and the find methods look up agent
 * types and Java classes by id or name. Most setters fire a named property change after storing
 * the value; the line separator, engine version, revision and the four boolean flags are stored
 * silently.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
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
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ModelResourcesGroup;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.DimensionsGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.treegroups.OptionsListsGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ALObservableList;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A model: the agent types, experiments, Java classes, dimensions, options lists, resources and
 * folders it holds as children, its Java package and its dependencies, and the settings of its
 * numerical methods and time.
 */
public class Model extends AbstractModelElement implements OMModel {

	/**
	 * Every element added through addModelElement except a database or run configuration, in the
	 * order added, with duplicates kept. The typed getters all filter this one list, so an element
	 * that implements several of their types shows up in each of them.
	 */
	private final List<OMAbstractModelElement> children = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.JAVA_PACKAGE)
	@Property("Java Package Name")
	private String javaPackageName;

	/**
	 * Observable: the commands that add a dependency edit it as such, and the class path follows its
	 * changes.
	 */
	@Property("Model Or Library Dependencies")
	private List<OMPackageReference<?>> dependencies = new ALObservableList<>(this, "Model Or Library Dependencies");

	/**
	 * Returned as is by getClassPathEntries, so callers edit it in place, and no change event
	 * follows those edits.
	 */
	private final List<OMClassPathEntry> classPathEntries = new ArrayList<>();

	private String fileName;

	/**
	 * Also the folder that getClassPathEntriesFolder returns; it stays null until setModelFolder
	 * is called.
	 */
	private String modelFolder;

	/**
	 * Set without a change event, unlike the file name and folder.
	 */
	private String lineSeparator;

	/**
	 * Read only through the package-private getEngineVersionValue and written only through the
	 * deprecated setter; neither fires a change.
	 */
	private String engineVersion = ENGINE_VER_6;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Java Package Name")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.MODEL_TIME_UNITS)
	@Property("Model Time Unit")
	private ModelTimeUnitEnum modelTimeUnit = ModelTimeUnitEnum.Second;

	/**
	 * The three accuracies start at 1.0E-5 and the fixed time step at 0.001. Their setters store
	 * any double as given, zero and negatives included.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Model Time Unit")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.ABSOLUTE_ACCURACY)
	@Property("Model Absolute Accuracy")
	private double absoluteAccuracy = 1.0E-5;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Model Absolute Accuracy")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RELATIVE_ACCURACY)
	@Property("Model Relative Accuracy")
	private double relativeAccuracy = 1.0E-5;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Model Relative Accuracy")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.TIME_ACCURACY)
	@Property("Model Time Accuracy")
	private double timeAccuracy = 1.0E-5;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Model Time Accuracy")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.FIXED_TIME_STEP)
	@Property("Model Fixed Time Step")
	private double fixedTimeStep = 0.001;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Mixed Equations Numerical Method")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ALGEBRAIC_EQUATIONS_METHOD)
	@Property("Algebraic Equations Numerical Method")
	private AlgebraicEquationsNumericalMethodEnum algebraicEquationsNumericalMethod = AlgebraicEquationsNumericalMethodEnum.MODIFIED_NEWTON;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Model Fixed Time Step")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.DIFF_EQUATIONS_METHOD)
	@Property("Diff Equations Numerical Method")
	private DiffEquationsNumericalMethodEnum diffEquationsNumericalMethod = DiffEquationsNumericalMethodEnum.EULER;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Diff Equations Numerical Method")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.MIXED_EQUATIONS_METHOD)
	@Property("Mixed Equations Numerical Method")
	private MixedEquationsNumericalMethodEnum mixedEquationsNumericalMethod = MixedEquationsNumericalMethodEnum.RK45_NEWTON;

	/**
	 * Held apart from children, so removeModelElement can't remove it and getFreeElementName
	 * doesn't see its name. It is replaced through setDatabase, which addModelElement also uses.
	 */
	private OMMireMexDatabase database;

	/**
	 * Null until addModelElement receives a run configuration, since there is no setter here.
	 * getTreeChildren leaves it out while it is null.
	 */
	private OMRunConfiguration runConfiguration;

	private OMFrame frame;

	private String cloudModelUuid;

	private String svnFileRevision;

	private boolean alpSplit;

	/**
	 * This flag and its neighbours are plain state: their setters fire no change event, so
	 * listeners of this model are not told when they flip.
	 */
	private boolean dirty;

	private boolean built;

	private boolean generated;

	// A model always has its database and frame; the reader fills in the ones the file holds.
	{
		// Runs after super(...) in both constructors, so a model made with a name gets the same
		// database and frame as one made empty. Each setter gives the new object this model as its
		// parent and fires its change.
		setDatabase(new MireMexDatabase());
		setFrame(new Frame());
	}

	public Model() {
		super();
	}

	public Model(String name) {
		super(name);
	}

	// Children ///////////////////////////////////////////////////////

	@Override
	public Collection<OMAbstractModelElement> getChildren() {
		// A read-only view of the live list, not a copy: later adds and removes show through it.
		// Changes must go through addModelElement and removeModelElement.
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return the name itself if no element here has it, else the name numbered so that none has it
	 */
	@Override
	public String getFreeElementName(String nameBase) {
		// Only names among children count; the names of the database, run configuration and frame
		// are not checked.
		return ModelUtilities.makeUniqueName(nameBase, children);
	}

	/**
	 * In the projects tree a model shows its agent types, experiments, Java classes and folders in
	 * their order, then the groups of its options lists, dimensions and resources when they hold
	 * something, its database and its run configuration.
	 */
	@Override
	public ITreeNode[] getTreeChildren() {
		// Example: with children agent type A, options list L and experiment E, this loop yields A
		// then E. L is shown only through the options lists group below.
		List<Object> nodes = new ArrayList<>();
		for (OMAbstractModelElement child : children) {
			if (!(child instanceof OMOptionsList || child instanceof OMDimension || child instanceof OMResource)) {
				nodes.add(child);
			}
		}
		// Fresh group objects are built on every call. Each is kept only when hasTreeChildren is
		// true, in the fixed order options lists, dimensions, resources.
		for (AbstractGroup group : List.of(new OptionsListsGroup(this), new DimensionsGroup(this), new ModelResourcesGroup(this))) {
			if (group.hasTreeChildren()) {
				nodes.add(group);
			}
		}
		nodes.add(database);
		nodes.add(runConfiguration);
		// The filter keeps only ITreeNode instances, so a null run configuration or database is
		// dropped, as is any child that isn't an ITreeNode.
		return nodes.stream().filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Models can't nest, this one included. Any other element is accepted here, and
		// addModelElement then routes databases and run configurations away from children.
		return !(element instanceof OMModel) && element != this;
	}

	/**
	 * Adds a child and fires "Child added" with the child as the new value.
	 *
	 * @throws IllegalArgumentException if the model does not take this kind of element
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// The check comes first, so a rejected element gets no new parent and no event fires.
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException("A model can't hold " + element);
		}
		// A database replaces the current one through setDatabase and fires "Database", never
		// "Child added"; it never enters children.
		if (element instanceof OMMireMexDatabase db) {
			setDatabase(db);
			return;
		}
		// A run configuration replaces the held one, gets this model as parent, and fires "Run
		// Configuration" with the previous one as the old value.
		if (element instanceof OMRunConfiguration rc) {
			OMRunConfiguration old = runConfiguration;
			runConfiguration = rc;
			rc.setParent(this);
			firePropertyChange("Run Configuration", old, rc);
			return;
		}
		// The parent is set before the add and the event, so listeners of "Child added" already
		// see the element attached. Adding the same element twice stores it twice.
		element.setParent(this);
		children.add(element);
		firePropertyChange("Child added", null, element);
	}

	/**
	 * Removes a child and fires "Child removed" with the child as the old value.
	 */
	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// Searches only children. A database, a run configuration or an element not held gives
		// false with no event, and a duplicate loses only its first occurrence.
		if (!children.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	/**
	 * Builds a new list on each call, in children order, so editing it leaves the model untouched.
	 * The cast cannot fail, because isInstance was checked first.
	 */
	private <T> List<T> childrenOf(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (OMAbstractModelElement child : children) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
		}
		return result;
	}

	@Override
	public Collection<ActiveObjectClass> getActiveObjectClasses() {
		// Filters by the concrete ActiveObjectClass, so an OMActiveObjectClass of another class is
		// returned neither here nor by getActiveObjectClassNames or findActiveObject.
		return childrenOf(ActiveObjectClass.class);
	}

	@Override
	public String[] getActiveObjectClassNames() {
		return getActiveObjectClasses().stream().map(OMActiveObjectClass::getName).toArray(String[]::new);
	}

	@Override
	public Collection<OMAbstractContainerElement> getContainers() {
		return childrenOf(OMAbstractContainerElement.class);
	}

	@Override
	public Collection<IExperiment> getAllExperiments() {
		// Matches every child implementing IExperiment, so each experiment also appears in
		// whichever narrower lists below its class implements.
		return childrenOf(IExperiment.class);
	}

	@Override
	public Collection<OMExperiment> getExperiments() {
		return childrenOf(OMExperiment.class);
	}

	@Override
	public Collection<OMSimulationExperiment> getSimulationExperiments() {
		return childrenOf(OMSimulationExperiment.class);
	}

	@Override
	public Collection<OMOptimizationExperiment> getOptimizationExperiments() {
		return childrenOf(OMOptimizationExperiment.class);
	}

	@Override
	public Collection<OMParamVariationExperiment> getParamVariationExperiments() {
		return childrenOf(OMParamVariationExperiment.class);
	}

	@Override
	public Collection<OMCompareRunsExperiment> getCompareRunsExperiments() {
		return childrenOf(OMCompareRunsExperiment.class);
	}

	@Override
	public Collection<OMCustomExperiment> getCustomExperiments() {
		return childrenOf(OMCustomExperiment.class);
	}

	@Override
	public Collection<OMTestExperiment> getTestExperiments() {
		return childrenOf(OMTestExperiment.class);
	}

	@Override
	public Collection<OMRLExperiment> getRLExperiments() {
		return childrenOf(OMRLExperiment.class);
	}

	@Override
	public Collection<OMJavaClass> getJavaClasses() {
		return childrenOf(OMJavaClass.class);
	}

	@Override
	public String[] getJavaClassNames() {
		return getJavaClasses().stream().map(OMJavaClass::getName).toArray(String[]::new);
	}

	@Override
	public Collection<OMDimension> getDimensions() {
		return childrenOf(OMDimension.class);
	}

	@Override
	public Collection<OMOptionsList> getOptionsLists() {
		return childrenOf(OMOptionsList.class);
	}

	/**
	 * The only typed getter declared to return a List; it is still a fresh list, not the one the
	 * model holds.
	 */
	@Override
	public List<OMResource> getResources() {
		return childrenOf(OMResource.class);
	}

	@Override
	public Collection<OMFolder> getFolders() {
		return childrenOf(OMFolder.class);
	}

	@Override
	public Collection<OMLibrary> getLibraries() {
		return childrenOf(OMLibrary.class);
	}

	@Override
	public OMMireMexDatabase getDatabase() {
		return database;
	}

	@Override
	public void setDatabase(OMMireMexDatabase database) {
		// Null is accepted and clears the database. A non-null database gets its parent before the
		// event, so listeners see the new database already attached.
		OMMireMexDatabase old = this.database;
		this.database = database;
		if (database != null) {
			database.setParent(this);
		}
		firePropertyChange("Database", old, database);
	}

	@Override
	public OMRunConfiguration getRunConfiguration() {
		return runConfiguration;
	}

	@Override
	public OMFrame getFrame() {
		return frame;
	}

	@Override
	public void setFrame(OMFrame frame) {
		// Works like setDatabase: null clears the frame, and a non-null frame gets this model as
		// parent before "Frame" fires.
		OMFrame old = this.frame;
		this.frame = frame;
		if (frame != null) {
			frame.setParent(this);
		}
		firePropertyChange("Frame", old, frame);
	}

	// Module /////////////////////////////////////////////////////////

	@Override
	public String getJavaPackageName() {
		return javaPackageName;
	}

	@Override
	public void setJavaPackageName(String javaPackageName) {
		String old = this.javaPackageName;
		this.javaPackageName = javaPackageName;
		firePropertyChange("Java Package Name", old, javaPackageName);
	}

	@Override
	public List<OMPackageReference<?>> getDependencies() {
		// Returns the held list itself. A later setDependencies replaces that list, so callers
		// should not keep it across that call.
		return dependencies;
	}

	@Override
	public void setDependencies(List<OMPackageReference<?>> dependencies) {
		List<OMPackageReference<?>> old = this.dependencies;
		// Builds a new observable list from the given one, tied to this model under the same name
		// as the field's first list, so edits after the swap keep notifying. The fired old value
		// is the previous list.
		this.dependencies = new ALObservableList<>(this, "Model Or Library Dependencies", dependencies);
		firePropertyChange("Model Or Library Dependencies", old, this.dependencies);
	}

	@Override
	public List<OMClassPathEntry> getClassPathEntries() {
		return classPathEntries;
	}

	/**
	 * Relative class path entries of a model are relative to its folder.
	 */
	@Override
	public String getClassPathEntriesFolder() {
		return modelFolder;
	}

	/**
	 * The model is its own module.
	 */
	@Override
	public Model getModel() {
		return this;
	}

	// Settings ///////////////////////////////////////////////////////

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String fileName) {
		String old = this.fileName;
		this.fileName = fileName;
		firePropertyChange("File Name", old, fileName);
	}

	@Override
	public String getModelFolder() {
		return modelFolder;
	}

	@Override
	public void setModelFolder(String modelFolder) {
		String old = this.modelFolder;
		this.modelFolder = modelFolder;
		firePropertyChange("Model Folder", old, modelFolder);
	}

	@Override
	public String getLineSeparator() {
		return lineSeparator;
	}

	@Override
	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	@Deprecated
	@Override
	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	String getEngineVersionValue() {
		return engineVersion;
	}

	@Override
	public ModelTimeUnitEnum getModelTimeUnit() {
		return modelTimeUnit;
	}

	@Override
	public void setModelTimeUnit(ModelTimeUnitEnum modelTimeUnit) {
		ModelTimeUnitEnum old = this.modelTimeUnit;
		this.modelTimeUnit = modelTimeUnit;
		firePropertyChange("Model Time Unit", old, modelTimeUnit);
	}

	@Override
	public double getAbsoluteAccuracy() {
		return absoluteAccuracy;
	}

	@Override
	public void setAbsoluteAccuracy(double absoluteAccuracy) {
		double old = this.absoluteAccuracy;
		this.absoluteAccuracy = absoluteAccuracy;
		firePropertyChange("Model Absolute Accuracy", old, absoluteAccuracy);
	}

	@Override
	public double getRelativeAccuracy() {
		return relativeAccuracy;
	}

	@Override
	public void setRelativeAccuracy(double relativeAccuracy) {
		double old = this.relativeAccuracy;
		this.relativeAccuracy = relativeAccuracy;
		firePropertyChange("Model Relative Accuracy", old, relativeAccuracy);
	}

	@Override
	public double getTimeAccuracy() {
		return timeAccuracy;
	}

	@Override
	public void setTimeAccuracy(double timeAccuracy) {
		double old = this.timeAccuracy;
		this.timeAccuracy = timeAccuracy;
		firePropertyChange("Model Time Accuracy", old, timeAccuracy);
	}

	@Override
	public double getFixedTimeStep() {
		return fixedTimeStep;
	}

	@Override
	public void setFixedTimeStep(double fixedTimeStep) {
		double old = this.fixedTimeStep;
		this.fixedTimeStep = fixedTimeStep;
		firePropertyChange("Model Fixed Time Step", old, fixedTimeStep);
	}

	@Override
	public AlgebraicEquationsNumericalMethodEnum getAlgebraicEquationsNumericalMethod() {
		return algebraicEquationsNumericalMethod;
	}

	@Override
	public void setAlgebraicEquationsNumericalMethod(AlgebraicEquationsNumericalMethodEnum method) {
		// The three method setters each fire under their own @Property name and store any
		// constant, null included, with no check against the other two.
		AlgebraicEquationsNumericalMethodEnum old = this.algebraicEquationsNumericalMethod;
		this.algebraicEquationsNumericalMethod = method;
		firePropertyChange("Algebraic Equations Numerical Method", old, method);
	}

	@Override
	public DiffEquationsNumericalMethodEnum getDiffEquationsNumericalMethod() {
		return diffEquationsNumericalMethod;
	}

	@Override
	public void setDiffEquationsNumericalMethod(DiffEquationsNumericalMethodEnum method) {
		DiffEquationsNumericalMethodEnum old = this.diffEquationsNumericalMethod;
		this.diffEquationsNumericalMethod = method;
		firePropertyChange("Diff Equations Numerical Method", old, method);
	}

	@Override
	public MixedEquationsNumericalMethodEnum getMixedEquationsNumericalMethod() {
		return mixedEquationsNumericalMethod;
	}

	@Override
	public void setMixedEquationsNumericalMethod(MixedEquationsNumericalMethodEnum method) {
		MixedEquationsNumericalMethodEnum old = this.mixedEquationsNumericalMethod;
		this.mixedEquationsNumericalMethod = method;
		firePropertyChange("Mixed Equations Numerical Method", old, method);
	}

	@Override
	public String getCloudModelUuid() {
		return cloudModelUuid;
	}

	@Override
	public void setCloudModelUuid(String uuid) {
		String old = this.cloudModelUuid;
		this.cloudModelUuid = uuid;
		firePropertyChange("Cloud Model Uuid", old, uuid);
	}

	@Override
	public String getSvnFileRevision() {
		return svnFileRevision;
	}

	@Override
	public void setSvnFileRevision(String svnFileRevision) {
		this.svnFileRevision = svnFileRevision;
	}

	@Override
	public boolean isAlpSplit() {
		return alpSplit;
	}

	@Override
	public void setAlpSplit(boolean alpSplit) {
		this.alpSplit = alpSplit;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public boolean isBuilt() {
		return built;
	}

	@Override
	public void setBuilt(boolean built) {
		this.built = built;
	}

	@Override
	public boolean isGenerated() {
		return generated;
	}

	@Override
	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	// serialization: finding the agent types and Java classes that a model file refers to

	/**
	 * @return the agent type of the model with that id, or null
	 */
	public ActiveObjectClass findActiveObject(long id) {
		// A linear scan over agent-type children that returns the first child with that id, in
		// children order.
		return getActiveObjectClasses().stream().filter(aoc -> aoc.getId() == id).findFirst().orElse(null);
	}

	/**
	 * @return the agent type of the model with that name, or null
	 */
	public ActiveObjectClass findActiveObject(String name) {
		// A null name throws NullPointerException, because equals is called on it; a child with a
		// null name never matches.
		return getActiveObjectClasses().stream().filter(aoc -> name.equals(aoc.getName())).findFirst().orElse(null);
	}

	/**
	 * @return the Java class of the model with that id, or null
	 */
	public JavaClass findJavaClass(long id) {
		// Searches the OMJavaClass children and casts the match to JavaClass, so the matching
		// child must be a JavaClass.
		return (JavaClass) getJavaClasses().stream().filter(c -> c.getId() == id).findFirst().orElse(null);
	}

	/**
	 * @return the Java class of the model with that name, or null
	 */
	public JavaClass findJavaClass(String name) {
		// As with the id lookup, the first name match in children order wins, and name must not be
		// null.
		return (JavaClass) getJavaClasses().stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null);
	}
}
