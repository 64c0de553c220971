/*
 * Holds the models and libraries opened for editing, together with one work support object per
 * model, the workspace settings, a command stack and a set of workspace managers built in the
 * constructor. Adding or removing an element runs between notifyStartExecution and
 * notifyEndExecution on the command stack and fires a property change. The managers receive both
 * kinds of event because WorkspaceManagers.init subscribes them to this context. An optional base
 * context is searched for packages and libraries, so a package already open in the base cannot be
 * opened here. Fake models get work support in a separate map and are never listed among the
 * models.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.ModelGenerationManager;
import com.miremex.codegen.NotEngineClass;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.database.IDatabaseManager;
import com.miremex.engine.UtilitiesStream;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.Name;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.ModelWorkSupportToolkit;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.search.ISearchVisitor;
import com.miremex.ui.IUIManager;
import com.miremex.ui.ModelExecutorManager;
import com.miremex.ui.bd;
import com.miremex.ui.ModelExecutor;
import com.miremex.util.Logger;
import com.miremex.util.generic.IGenericParamManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IPath;

/**
 * Context needed for models in the context of editing. Used as the parent of OMModel instance.
 */
@Name(internalTypeName = true)
public class WorkspaceContext extends AbstractModelElement implements NotEngineClass, IWorkspaceContext {
  /**
   * Fluent builder: basedOn and disabledManagers may be called in any order before create, and
   * each create builds a new context from the same base and disabled set.
   */
  public static class WorkspaceContextBuilder {
    private WorkspaceContext base;
    /**
     * Starts empty, so every manager type is enabled unless listed, and repeated disabledManagers
     * calls accumulate.
     */
    private Set<WorkspaceManagerType> disabledManagerTypes = EnumSet.noneOf(WorkspaceManagerType.class);

    private WorkspaceContextBuilder() {
    }

    public WorkspaceContextBuilder basedOn(WorkspaceContext base) {
      this.base = base;
      return this;
    }

    public WorkspaceContextBuilder disabledManagers(WorkspaceManagerType... types) {
      disabledManagerTypes.addAll(Arrays.asList(types));
      return this;
    }

    public WorkspaceContext create() {
      return new WorkspaceContext(base, disabledManagerTypes);
    }
  }

  /**
   * The only way to construct a context, since the constructor is private, e.g.
   * build().basedOn(parent).disabledManagers(...).create().
   */
  public static WorkspaceContextBuilder build() {
    return new WorkspaceContextBuilder();
  }

  private boolean saveSourceRemoveFlag = false;

  /**
   * All the models contained in this context
   */
  private final Collection<OMModel> models = new LinkedList<>();

  /**
   * Extra work support objects corresponding to the models in this context
   */
  private final Map<OMModel, ModelWorkSupport> modelWorkSupport = new HashMap<>();

  /**
   * Shared by every real model's work support through ModelWorkSupport.initialize in
   * initModelWorkSupport.
   */
  private final ModelWorkSupportToolkit modelWorkSupportToolkit; // Should be before init of managers!

  private final WorkspaceManagers managers;

  /**
   * Collection of libraries
   */
  private final Collection<OMLibrary> libraries = new ArrayList<>();

  private final WorkspaceSettings settings = new WorkspaceSettings();

  private final CommandStack commandStack = new CommandStack();

  /**
   * Parent context that findFirst and getAllLibraries also search when asked; null for a
   * standalone context.
   */
  private final WorkspaceContext base;

  private boolean readOnly = false;

  /**
   * Managers are created and initialized here, so they are subscribed to this context's property
   * changes and command stack before any element can be added.
   */
  private WorkspaceContext(WorkspaceContext base, Set<WorkspaceManagerType> disabledTypes) {
    this.base = base;
    modelWorkSupportToolkit = new ModelWorkSupportToolkit();
    managers = new WorkspaceManagers(this, disabledTypes);
    managers.init();
  }

  public WorkspaceContext getBase() {
    return base;
  }

  /**
   * Switch the workspace to read-only mode and dispose its managers
   */
  public void setAsReadOnly() {
    // A second call returns at once, so managers are disposed at most once by this method.
    if (readOnly) return;
    readOnly = true;
    if (!models.isEmpty())
      throw new UnsupportedOperationException(String.format("INTERNAL ERROR: " +
                      "Workspace can't be made read-only, because it contains models: %s",
              models));



    // A base reference is only warned about; it is kept and still searched.
    if (base != null) Logger.warning("Making workspace context %s 'read-only' when it has some 'base' context reference: %s", this, base);

    managers.dispose();
  }

  /**
   * Return the work support object for a provided model
   */
  public ModelWorkSupport getModelWorkSupport(OMModel model) {
    return Objects.requireNonNull(tryGetModelWorkSupport(model), String.format("Model work support not found for %s", model));
  }

  /**
   * Real models are looked up first, then fake ones; returns null when the model is in neither
   * map, whereas getModelWorkSupport turns that null into a NullPointerException naming the model.
   */
  public ModelWorkSupport tryGetModelWorkSupport(OMModel model) {
    ModelWorkSupport support = modelWorkSupport.get(model);
    if (support == null) support = fakeModelWorkSupport.get(model);
    return support;
  }

  /**
   * Accepts only models and libraries; anything else throws IllegalArgumentException. The finally
   * always ends the command-stack execution, even when the duplicate-package check throws.
   */
  public void addModelElement(OMAbstractModelElement element) {
    ensureCanOperateWith(element);
    commandStack.notifyStartExecution();
    try {
      element.setParent(this);
      if (element instanceof OMModel model) {
        // The duplicate-package check, work support creation, list update and history entry run
        // inside changeNoFire, with the model passed in as addedModel.
        ModelUtilities.changeNoFire(model, addedModel -> {

          // Ensure that this model's package isn't found in this or the base context
          ensureNotOpened(addedModel);

          initModelWorkSupport(addedModel);

          // New models go to the front: with models [A, B], adding C leaves [C, A, B], so
          // getTreeChildren and findFirst see the newest model first.
          LinkedList<OMModel> list = new LinkedList<>(models);
          list.addFirst(addedModel);
          models.clear();
          models.addAll(list);

          settings.addModelFileToHistory(addedModel.getFileName());
        });
        // Marked clean after being added, so isDirty does not report a model just because it was
        // opened.
        model.setDirty(false);
      }
      else if (element instanceof OMLibrary library) {
        // Libraries get the same package check but no work support, and are appended at the end of
        // the list.
        ensureNotOpened(library);
        libraries.add(library);
      }
      else {
        throw new IllegalArgumentException(bd.ge + element);
      }

      // Fired after the element is stored, so listening managers already find it in the
      // collections.
      firePropertyChange("Child added", null, element);
    }
    finally {
      commandStack.notifyEndExecution();
    }
  }

  protected void ensureCanOperateWith(OMAbstractModelElement element) {
    if (readOnly) throw new UnsupportedOperationException(String.format("INTERNAL ERROR: " +
      "workspace context is read-only, while operating with %s", element));
  }

  /**
   * Searches models and libraries here and along the base chain by Java package name; which of two
   * messages is thrown depends on whether the clash is with a library.
   */
  protected void ensureNotOpened(IModule addedModule) {
    IModule existing = findPackageElement(addedModule.getJavaPackageName(), true);
    if (existing != null) throw new IllegalArgumentException(existing instanceof OMLibrary
      ? bd.kl : bd.ka);
  }

  /**
   * The flag inverts the save argument when the other overload disposes a model's support: true
   * disposes without saving. The finally resets it so later plain removals save again.
   */
  public boolean removeModelElement(OMAbstractModelElement element, boolean saveSourceRemoveFlag) {
    this.saveSourceRemoveFlag = saveSourceRemoveFlag;
    try {
      return removeModelElement(element);
    } finally {
      this.saveSourceRemoveFlag = false;
    }
  }

  /**
   * For a model, its support is disposed before the model leaves the list; the support entry and
   * any same-package fake models are dropped only if removal succeeded. An element not present
   * returns false and logs an error.
   */
  public boolean removeModelElement(OMAbstractModelElement element) {
    ensureCanOperateWith(element);
    commandStack.notifyStartExecution();
    boolean result;
    try {
      if (element instanceof OMModel model) {
        disposeModelWorkSupport(model, !saveSourceRemoveFlag);
        result = models.remove(model);
      }
      else if (element instanceof OMLibrary library) {
        result = libraries.remove(library);
      }
      else {
        throw new IllegalArgumentException(bd.ge + element);
      }

      if (result) {
        // Fired before removeModelWorkSupport, so listeners can still reach the model's support
        // during this notification.
        firePropertyChange("Child removed", element, null);
        if (element instanceof OMModel) {
          removeModelWorkSupport((OMModel) element);
        }
      } else {
        Logger.error("INTERNAL ERROR: Couldn't remove element from workspace: %s", element);
      }
    } finally {
      commandStack.notifyEndExecution();
    }
    return result;
  }

  /**
   * Mocked model work supports
   */
  @Deprecated
  private Map<OMModel, ModelWorkSupport> fakeModelWorkSupport = new HashMap<>();

  /**
   * Registers a work support for a model which will not be listed in the workspace context's set of models.
   * The model takes its folder and package name from the template.
   *
   * @param model a model to be added to the work space in fake mode
   */
  public void initFakeModel(OMModel model, OMModel template) {
    model.setParent(this);
    // firing is disabled for the fake model permanently
    ((AbstractModelElement) model).setFireEnabled(false);

    // Stored only in fakeModelWorkSupport, so getModels, getChildren and isDirty never include the
    // model; unlike initModelWorkSupport, ModelWorkSupport.initialize is not called here.
    ModelWorkSupport support = ModelWorkSupport.instantiate(this, model);
    fakeModelWorkSupport.put(model, support);

    // Folder and package are copied from the template after the support is instantiated.
    model.setModelFolder(template.getModelFolder());
    model.setJavaPackageName(template.getJavaPackageName());
  }

  @Deprecated
  public void disposeFakeModel(OMModel model) {
    // Only drops the map entry; the support's dispose is not called.
    fakeModelWorkSupport.remove(model);
  }

  /**
   * Creates and initializes the work support for a model
   */
  private void initModelWorkSupport(OMModel model) {
    ModelWorkSupport support = ModelWorkSupport.instantiate(this, model);
    // put returns the previous entry, so a non-null result means the model already had support,
    // e.g. the same model added twice.
    if (modelWorkSupport.put(model, support) != null) {
      throw new RuntimeException(String.format("Duplicating model work support initialization for %s", model));
    }
    // Initialized only after it is in the map, so tryGetModelWorkSupport already returns it while
    // initialize runs.
    ModelWorkSupport.initialize(support, modelWorkSupportToolkit);
  }

  /**
   * Dispose model before removing it from the workspace
   */
  public void disposeModelWorkSupport(OMModel model, boolean save) {
    ModelWorkSupport support = modelWorkSupport.get(model);
    // A missing support is logged and otherwise ignored instead of throwing.
    if (support == null) {
      Logger.error("Expected to be activated: %s", model);
      return;
    }
    support.dispose(save);
  }

  /**
   * Remove the model's work support, and fake models with the same package
   */
  public void removeModelWorkSupport(OMModel model) {
    if (modelWorkSupport.remove(model) == null) {
      Logger.error("Expected to be activated: %s", model);
    }
    String javaPackageName = model.getJavaPackageName();
    // Fake models whose package equals the removed model's package are cleared too, such as fakes
    // built by initFakeModel from this model as template; their supports are not disposed.
    fakeModelWorkSupport.keySet().removeIf(other -> javaPackageName.equals(other.getJavaPackageName()));
  }

  /**
   * Change all mutable location-specific model fields of the model
   *
   * @param model              model being dragged or moved to another location
   */
  public void changeModelLocation(OMModel model, String newLocationFolder, String newLocationTreeRef) {

    // Copy resource files straight away
    getModelWorkSupport(model).getResourceManager().copyAllResourcesTo(newLocationFolder);

    // Copy database files straight away
    getDatabaseManager().copyDatabaseFiles(model, newLocationFolder);

    // Resources and database files were copied while the old support was still live; it is then
    // disposed with saving and removed, which also clears same-package fakes.
    disposeModelWorkSupport(model, true);
    removeModelWorkSupport(model);

    model.setFileName(newLocationTreeRef);
    model.setModelFolder(newLocationFolder);

    // Builds a fresh support for the new file name and folder; the old entry is already gone, so
    // no duplicate error is raised.
    initModelWorkSupport(model);
  }

  public boolean isFreeElementName(String name) {
    // True when makeUniqueName returns the name unchanged against the current models; library
    // names are not considered.
    return name.equals(ModelUtilities.makeUniqueName(name, models));
  }

  /**
   * @return a name not conflicting with names of sibling containers replicating provided name
   */
  public String getFreeElementName(String name) {
    // Requests a single proposal and returns it.
    List<String> proposals = getFreeElementNames(name, 1);
    return proposals.get(0);
  }

  public List<String> getFreeElementNames(String name, int count) {
    return ModelUtilities.makeUniqueNames(name, count, models);
  }

  // Implementation of the ITreeNode /////////////////////////////////

  @Override
  public Model getModel() {
    // The context sits above all models, so it belongs to no model and has no tree parent.
    return null;
  }

  public Collection<OMModel> getModels() {
    return Collections.unmodifiableCollection(models);
  }

  @Override
  public ITreeNode[] getTreeChildren() {
    // The tree shows models only, newest first; libraries appear only through getChildren.
    return models.toArray(new ITreeNode[models.size()]);
  }

  @Override
  public ITreeNode getTreeParent() {
    return null;
  }

  @Override
  public Collection<? extends OMAbstractModelElement> getChildren() {
    // Read-only view joining models and libraries, matching the two kinds acceptAsChild allows.
    return Collections.unmodifiableCollection(new JointCollection<>(models, libraries));
  }

  public void dispose() {
    // Managers are disposed first; supports of models still present are then disposed with saving
    // but stay in the map, and fakes are only dropped. readOnly is not set.
    managers.dispose();

    for (OMModel model : new ArrayList<>(modelWorkSupport.keySet())) {
      Logger.warning("Model present at the time of workspace context disposal: %s", model);
      disposeModelWorkSupport(model, true);
    }


    for (OMModel model : new ArrayList<>(fakeModelWorkSupport.keySet())) {
      Logger.error("Fake model present at the time of workspace context disposal: %s", model);
      disposeFakeModel(model);
    }
  }


  public CommandStack getCommandStack() {
    return commandStack;
  }

  public JavaResource findJavaResource(IPath resourcePath) {
    // Asks each real model's support in HashMap iteration order, which is unspecified, and returns
    // the first non-null match; fake models are not searched.
    return modelWorkSupport.values().stream()
            .map(support -> support.findJavaResource(resourcePath))
            .filter(Objects::nonNull)
            .findFirst().orElse(null);
  }

  @Override
  public boolean acceptAsChild(OMAbstractModelElement element) {
    return element instanceof OMModel || element instanceof OMLibrary;
  }

  public Collection<OMLibrary> getLibraries() {
    return Collections.unmodifiableCollection(libraries);
  }

  /**
   * @param includeBase whether to include the libraries of the base context
   */
  public Collection<OMLibrary> getAllLibraries(boolean includeBase) {
    // Recurses along the base chain: context C with base B whose base is A yields the libraries of
    // C, B and A together.
    if (includeBase && base != null) {
      return new JointCollection<>(getLibraries(), base.getAllLibraries(includeBase));
    }
    return getLibraries();
  }

  public IModule findPackageElement(String packageName, boolean searchBase) {
    if (packageName == null) {
      throw new IllegalArgumentException("Package name must be not null");
    }

    return findFirst(module -> module.getJavaPackageName().equals(packageName), searchBase);
  }

  /**
   * Models are tested before libraries, and the base is searched only when nothing here matches
   * and searchBase is true, so a local match hides one in the base.
   */
  public IModule findFirst(Predicate<IModule> predicate, boolean searchBase) {
    return UtilitiesStream.<IModule>streamOfElements(models, libraries)
            .filter(predicate)
            .findFirst()
            .orElseGet(() -> searchBase && base != null ? base.findFirst(predicate, searchBase) : null);
  }

  public boolean isDirty() {
    // Only listed models count; libraries and fake models never make the workspace dirty.
    for (OMModel model : models) {
      if (model.isDirty()) return true;
    }
    return false;
  }

  public ModelWorkSupportToolkit getModelWorkSupportToolkit() {
    return modelWorkSupportToolkit;
  }

  public WorkspaceSettings getSettings() {
    return settings;
  }

  @Override
  public void accept(ISearchVisitor visitor, boolean recursive) {
    // Visits the context's own property source, then each model; libraries are not visited.
    getPropertySource().accept(visitor, recursive);
    for (OMAbstractModelElement element : models) {
      ((AbstractModelElement) element).accept(visitor, recursive);
    }
  }

  /**
   * Returns null for a disabled or unregistered type; the typed getters below cast that null, and
   * getModelExecutor then throws NullPointerException.
   */
  public AbstractWorkspaceManager getManager(WorkspaceManagerType type) {
    return managers.getManager(type);
  }

  // convenience references to workspace managers
  public IndicatorManager getIndicatorManager() {
    return (IndicatorManager) getManager(WorkspaceManagerType.INDICATOR);
  }

  public IDatabaseManager getDatabaseManager() {
    return (IDatabaseManager) getManager(WorkspaceManagerType.DATABASE);
  }

  public IGenericParamManager getGenericParamManager() {
    return (IGenericParamManager) getManager(WorkspaceManagerType.GENERIC_PARAM);
  }

  public ModelExecutor getModelExecutor() {
    return ((ModelExecutorManager) getManager(WorkspaceManagerType.MODEL_EXECUTOR)).getModelExecutor();
  }

  public IUIManager getUIManager() {
    return (IUIManager) getManager(WorkspaceManagerType.UI);
  }

  public ModelGenerationManager getModelGenerationManager() {
    return (ModelGenerationManager) getManager(WorkspaceManagerType.GENERATION);
  }

  public static WorkspaceContext getFor(OMModel model) {
    // Resolves the context through ModelUtilities and casts it; tryGetFor uses the try variant of
    // the same lookup.
    return (WorkspaceContext) ModelUtilities.getWorkspaceContext(model);
  }

  public static WorkspaceContext tryGetFor(OMModel model) {
    return (WorkspaceContext) ModelUtilities.tryGetWorkspaceContext(model);
  }

  public static WorkspaceContext getFor(OMAbstractModelElement element) {
    return (WorkspaceContext) ModelUtilities.getWorkspaceContext(element);
  }
}
