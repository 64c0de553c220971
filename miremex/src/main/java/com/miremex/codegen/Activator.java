/*
 * Plug-in lifecycle class that keeps the running instance in a static field and, on start,
 * registers the two codegen access bindings with the dependency injector so other code can obtain
 * them by interface.
 */
package com.miremex.codegen;

import com.miremex.DependencyInjector;
import com.miremex.codegen.bindings.CodegenToDatabaseBinding;
import com.miremex.codegen.bindings.CodegenToEngineBinding;
import com.miremex.codegen.bindings.ICodegenToDatabaseAccess;
import com.miremex.codegen.bindings.ICodegenToEngineAccess;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.miremex.codegen";

    // The shared instance
    private static Activator instance;

    /**
     * The constructor
     */
    public Activator() {
        // The framework creates this object; getDefault returns it until stop clears the field.
        instance = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        bindServices();
    }

    private static boolean servicesBound = false;
    private static void bindServices() {
        // The static flag is never reset, so the bindings are registered at most once per class
        // load, even if the plug-in is stopped and started again.
        if (servicesBound)
        	return;
        
        servicesBound = true;
        
        // Constructor references are passed, so the injector receives factories rather than ready
        // instances.
        DependencyInjector.bind(ICodegenToEngineAccess.class, CodegenToEngineBinding::new);
		DependencyInjector.bind(ICodegenToDatabaseAccess.class, CodegenToDatabaseBinding::new);
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        // Clearing before super.stop means getDefault returns null from this point on.
        instance = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return instance;
    }
}
