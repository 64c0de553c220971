/*
 * Plugin activator that records itself as the shared instance when constructed. On start it binds,
 * through DependencyInjector, the implementations used for logging, property sources, the function
 * registry, reference resolution, resource lookup, code place creation, code generation, code
 * value copying and preferences. Binding happens at most once per class load, guarded by a static
 * flag, and ends by installing the object-model factory extension. Stopping clears the shared
 * instance, so getDefault returns null afterwards until another instance is constructed.
 */
package com.miremex;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.codegen.markup.ICodePlaceCreator;
import com.miremex.codegen.markup.SourceMarker8Factory;
import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.OM8FactoryExtension;
import com.miremex.objectmodel.elements.util.ICodeValueCloneUtility;
import com.miremex.objectmodel.metadata.util.AMEFunctionRegistry;
import com.miremex.objectmodel.metadata.util.IAMEFunctionRegistry;
import com.miremex.objectmodel.support.ICodeValueGenerator;
import com.miremex.objectmodel.support.IPreferencesSupport;
import com.miremex.objectmodel.support.IReferenceSupport;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;
import com.miremex.preferences.OMRelatedPreferencesProvider;
import com.miremex.util.CopiableSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;
import com.miremex.util.ReferenceSupport;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.miremex.core8";
	
	/** The shared instance. */
	private static MireMexCorePlugin instance;
	
	/**
	 * The constructor.
	 */
	public MireMexCorePlugin() {
		instance = this;
	}

	@Override
	@SneakyThrows
	public void start(BundleContext context) {
		super.start(context);
		initDependencies();
	}
	
	private static boolean initialized = false;
	
	private static void initDependencies() {
		if(initialized)
			return;
		
		// The flag is set before any binding, so a later start returns at once even if an earlier
		// pass threw partway through.
		initialized = true;
		
		OMBasicWorkPreferences.IS_UNDER_ECLIPSE = RuntimeEnvironment.isUnderEclipse();
		
		DependencyInjector.bind(Logger.LoggerImpl.class, ErrorHandlingUtils.LoggerImpl::new);
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		DependencyInjector.bind(IAMEFunctionRegistry.class, () -> AMEFunctionRegistry::getFor);
		DependencyInjector.bind(IReferenceSupport.class, () -> ReferenceSupport::doResolve);

		// Resolves a resource by finding it in the named OSGi bundle and turning the found
		// location's URI into a file-system Path. Checked exceptions from the lookup are rethrown
		// unchecked through ExceptionUtil.
		DependencyInjector.bind(IApplicationResourceContext.class, () -> (bundleName, resourcePath) ->
			(Path) ExceptionUtil.uncheck((ExceptionUtil.SupplierWithExceptions) () ->
				Paths.get(FileUtils.findFile(Platform.getBundle(bundleName), resourcePath).toURI())));
		
		DependencyInjector.bind(ICodePlaceCreator.class, SourceMarker8Factory::new);
		DependencyInjector.bind(ICodeValueGenerator.class, () -> CodeValueGenerator::getCode);
		DependencyInjector.bind(ICodeValueCloneUtility.class, () -> CopiableSupport::copyCodeValue);
		DependencyInjector.bind(IPreferencesSupport.class, OMRelatedPreferencesProvider::new);

		OM8.setExtension(new OM8FactoryExtension());
	}

	@Override
	@SneakyThrows
	public void stop(BundleContext context) {
		// Cleared before the superclass stop runs, so getDefault already returns null once
		// shutdown begins.
		instance = null;
		super.stop(context);
	}

	public static MireMexCorePlugin getDefault() {
		return instance;
	}

}
