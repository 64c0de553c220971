/*
 * Activates the database plug-in. start records the running instance, registers a database
 * workspace manager factory if none exists yet, and then binds the database services into the
 * dependency injector and the metadata, name-validation and related-command registries. A static
 * flag lets those registrations run once per loaded class, even if the plug-in is stopped and
 * started again. stop clears the instance, so getDefault returns null whenever the plug-in is not
 * running.
 */
package com.miremex.database;

import com.miremex.DependencyInjector;
import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.database.generation.DatabaseCodeGenerationSupport;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.commands.DatabaseCommandsFactory;
import com.miremex.objectmodel.commands.DatabaseRelatedCommandFactoryProcessors;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.metadata.util.AMEFunctionRegistry;
import com.miremex.objectmodel.metadata.util.RuleEnum;
import com.miremex.objectmodel.metadata.util.RuleEnumImplDB;
import com.miremex.objectmodel.metadata.util.StatusEnum;
import com.miremex.objectmodel.metadata.util.StatusEnumImplDB;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/** 
 * The activator class controls the plug-in life cycle.
 */
public class Database8Plugin extends Plugin {

	public final static String PLUGIN_ID = "com.miremex.database8";

	/**
	 * Shared static handle written by start and cleared by stop; getDefault reads it.
	 */
	private static Database8Plugin instance;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Set before registration; MireMexDatabaseServer locates server.properties through
		// getDefault, which returns null once the plug-in is stopped.
		instance = this;
		WorkspaceManagers.registerManagerIfNotYet(WorkspaceManagerType.DATABASE, DatabaseManager::new);
		registerServices();
	}
		
	/**
	 * Static and never reset in stop, so a later start after a stop skips all the bindings below
	 * instead of registering them twice.
	 */
	private static boolean initialized = false;

	private static void registerServices() {
		if (initialized) {
			return;
		}
		initialized = true;
		// The outer lambda is the supplier the injector calls; the object it supplies implements
		// the registry interface by delegating to DatabaseCommandsFactory.get.
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> DatabaseCommandsFactory::get);
		DependencyInjector.bind(IDatabaseCodeGenerationSupport.class, DatabaseCodeGenerationSupport::new);
		AMEFunctionRegistry.registerImpl(RuleEnum.class, RuleEnumImplDB.class);
		AMEFunctionRegistry.registerImpl(StatusEnum.class, StatusEnumImplDB.class);
		ElementNameValidation.registerValidatorExtension(
				IDatabaseElement.class, DatabaseUtils::validateDatabaseElement);
		RelatedCommandsFactory.registerProcessors(new DatabaseRelatedCommandFactoryProcessors());
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Cleared before the superclass shuts down, so getDefault returns null from this point on.
		instance = null;
		super.stop(bundleContext);
	}

	public static Database8Plugin getDefault() {
		return instance;
	}

}
