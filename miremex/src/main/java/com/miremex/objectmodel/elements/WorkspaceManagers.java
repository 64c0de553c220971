/*
 * Builds and owns the workspace managers of one WorkspaceContext, at most one per manager type.
 * Constructor functions come from a static table that merges built-ins with functions given to
 * registerManager and registerManagerIfNotYet. The table is filled when the nested Constructors
 * class first loads, on the first getManagerConstructors call; after that registerManager fails.
 * Each instance constructs its managers, init initializes each and subscribes it to the context's
 * property changes and command stack, and dispose reverses that.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.ModelGenerationManager;
import com.miremex.completionstub.CompletionStubManager;
import com.miremex.objectmodel.elements.dimension.DimensionManager;
import com.miremex.objectmodel.elements.experiment.ExperimentsLaunchHistoryManager;
import com.miremex.objectmodel.elements.references.ParamValueStoreManager;
import com.miremex.objectmodel.elements.references.ReferenceManager;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.ClassPathWorkspaceManager;
import com.miremex.objectmodel.support.ContainerLinkManager;
import com.miremex.objectmodel.support.LibraryRestrictionManager;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ModelExecutorManager;
import com.miremex.util.Logger;
import com.miremex.util.generic.GenericParamManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

public class WorkspaceManagers {

  /**
   * Holder class whose static block runs on first access, the point after which registrations are
   * frozen.
   */
  private static class Constructors {
    private static final Map<WorkspaceManagerType, Function<WorkspaceContext, ? extends AbstractWorkspaceManager>> managerConstructors;

    static {
      managerConstructors = new HashMap<>();

      managerConstructors.put(WorkspaceManagerType.REFERENCE, ReferenceManager::new);
      managerConstructors.put(WorkspaceManagerType.PARAM_VALUE_STORE, ParamValueStoreManager::new);
      managerConstructors.put(WorkspaceManagerType.DIMENSION, DimensionManager::new);
      managerConstructors.put(WorkspaceManagerType.LIBRARY_RESTRICTION, LibraryRestrictionManager::new);
      managerConstructors.put(WorkspaceManagerType.GENERIC_PARAM, GenericParamManager::new);
      managerConstructors.put(WorkspaceManagerType.COMPLETION_STUB, CompletionStubManager::new);
      managerConstructors.put(WorkspaceManagerType.INDICATOR, IndicatorManager::new);
      managerConstructors.put(WorkspaceManagerType.CONTAINER_LINK, ContainerLinkManager::new);
      managerConstructors.put(WorkspaceManagerType.CLASSPATH, ClassPathWorkspaceManager::new);
      managerConstructors.put(WorkspaceManagerType.GENERATION, ModelGenerationManager::new);
      managerConstructors.put(WorkspaceManagerType.EXPERIMENT_LAUNCH_HISTORY, ExperimentsLaunchHistoryManager::new);
      managerConstructors.put(WorkspaceManagerType.MODEL_EXECUTOR, ModelExecutorManager::new);

      // Locks the same monitor as the static synchronized register methods, so no registration
      // interleaves with the merge.
      synchronized (WorkspaceManagers.class) {

      for (Map.Entry<WorkspaceManagerType, Function<WorkspaceContext, ? extends AbstractWorkspaceManager>> entry : externalConstructors.entrySet()) {
        // Built-ins win over registerManager entries: a registerManager call for, e.g., REFERENCE
        // makes class initialization throw, surfacing as ExceptionInInitializerError.
        if (managerConstructors.putIfAbsent(entry.getKey(), entry.getValue()) != null) {
          throw new RuntimeException(String.format("Internal error! " +
                  "Trying to override existing built-in manager %s", entry.getKey()));
        }
      }

      // Those registered only if not yet give way to the built-ins and the external ones.
      optionalConstructors.forEach(managerConstructors::putIfAbsent);

      // Null marks the freeze: registerManager then fails in requireNonNull, and
      // registerManagerIfNotYet takes its other branches.
      externalConstructors = null; // preventing further mods
      }
    }
  }

  /**
   * Volatile because it is replaced by null once, at the freeze, and read by the register methods.
   */
  private static volatile ConcurrentMap<WorkspaceManagerType, Function<WorkspaceContext, ? extends AbstractWorkspaceManager>> externalConstructors = new ConcurrentHashMap<>();

  private static final ConcurrentMap<WorkspaceManagerType, Function<WorkspaceContext, ? extends AbstractWorkspaceManager>> optionalConstructors = new ConcurrentHashMap<>();

  public static synchronized void registerManager(WorkspaceManagerType type, Function<WorkspaceContext, ? extends AbstractWorkspaceManager> managerConstructor) {
    // Before the freeze a later call for the same type overwrites an earlier one.
    Objects.requireNonNull(externalConstructors, "Can't register new managers after the first usage").put(type, managerConstructor);
  }

  /**
   * Before the freeze the first such call for a type is kept, and gives way to a built-in or a
   * registerManager one; afterwards a known type only logs a warning and an unknown one throws.
   */
  public static synchronized void registerManagerIfNotYet(WorkspaceManagerType type, Function<WorkspaceContext, ? extends AbstractWorkspaceManager> managerConstructor) {
    if (externalConstructors != null)
      optionalConstructors.putIfAbsent(type, managerConstructor);
    else if (!getManagerConstructors().containsKey(type))
      throw new IllegalStateException(String.format("Can't register new managers (%s) after the first usage", type));
    else
      Logger.warning("Workspace manager type %s is already registered. Skipping.", type);
  }

  private final WorkspaceContext context;
  /**
   * An EnumMap, so init and dispose visit managers in enum declaration order.
   */
  private EnumMap<WorkspaceManagerType, AbstractWorkspaceManager> managers = new EnumMap<>(WorkspaceManagerType.class);

  public AbstractWorkspaceManager getManager(WorkspaceManagerType type) {
    return managers.get(type);
  }

  /**
   * Each enum value not disabled gets a manager if a constructor exists; an unregistered type only
   * logs a warning, leaving getManager to return null for it.
   */
  WorkspaceManagers(WorkspaceContext context, Set<WorkspaceManagerType> disabledTypes) {
    this.context = context;

    for (WorkspaceManagerType type : WorkspaceManagerType.values()) {
      if (disabledTypes.contains(type)) continue;

      Function<WorkspaceContext, ? extends AbstractWorkspaceManager> constructor = getManagerConstructors().get(type);

      if (constructor != null) {
        AbstractWorkspaceManager manager = constructor.apply(context);
        managers.put(type, manager);
      } else {
        Logger.warning("Workspace manager type isn't registered: %s", type);
      }
    }
  }

  private static Map<WorkspaceManagerType, Function<WorkspaceContext, ? extends AbstractWorkspaceManager>> getManagerConstructors() {
    return Constructors.managerConstructors;
  }

  public void init() {
    // Each manager is initialized before it is subscribed, so it gets no events before init.
    for (AbstractWorkspaceManager manager : managers.values()) {
      manager.init();
      context.addPropertyChangeListener(manager);
      context.getCommandStack().addCommandStackListener(manager);
    }
  }

  public void dispose() {
    for (AbstractWorkspaceManager manager : managers.values()) {
      // Unsubscribed before dispose, so a disposed manager receives no further events; the map is
      // not cleared.
      context.removePropertyChangeListener(manager);
      context.getCommandStack().removeCommandStackListener(manager);
      manager.dispose();
    }
  }
}
