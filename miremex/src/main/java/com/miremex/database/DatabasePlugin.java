/*
 * OSGi bundle activator: start records the singleton returned by getDefault and registers
 * DatabaseManager as the DATABASE workspace manager factory unless one is already registered; stop
 * clears the singleton, so getDefault returns null outside that window.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class DatabasePlugin extends Plugin {

  private static DatabasePlugin plugin;
  
  public final static String PLUGIN_ID = "com.miremex.database";

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;

    WorkspaceManagers.registerManagerIfNotYet(WorkspaceManagerType.DATABASE, DatabaseManager::new);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  public static DatabasePlugin getDefault() {
    return plugin;
  }
}
