/*
 * Acts as the lifecycle class of the graphical editor plugin. While the plugin is running it
 * exposes the single instance through getDefault. On start it applies the system Swing look and
 * feel. It then plugs editor-side implementations into shared hooks: a rasterizer factory, a
 * Python workspace supplier for the Python connection action, and a Python API text generator.
 */
package com.miremex.graphicaleditor;

import com.miremex.actions.EnablePythonConnectionAction;
import com.miremex.application.PythonAPIGeneratorApplication;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.python.PythonGenerator;
import com.miremex.python.PythonWorkspace;
import com.miremex.util.OMRasterizer;
import com.miremex.util.OMRasterizerFactory;

import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.UIManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MireMexGraphicalEditorPlugin extends AbstractUIPlugin
{
	private static MireMexGraphicalEditorPlugin instance;

	public MireMexGraphicalEditorPlugin()
	{
		// The framework builds the instance, so the static reference is set here; getDefault
		// returns null before construction and after stop.
		instance = this;
	}

	@Override
	public void start( BundleContext context ) throws Exception
	{
		super.start( context );
		
		String systemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
		
		// A failure to set the look and feel is only printed, and start goes on to register the
		// hooks.
		try
		{
			javax.swing.UIManager.setLookAndFeel( systemLookAndFeelClassName );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		// Each factory overload passes its arguments straight to the matching
		// Rasterizer.getInstance overload.
		OMRasterizerFactory.setupFactory( new OMRasterizerFactory()
		{
			@Override 
			public OMRasterizer newRasterizer( Collection<OMAbstractModelElement> elements )
			{
				return Rasterizer.getInstance( elements );
			}

			@Override 
			public OMRasterizer newRasterizer(
				Collection<OMAbstractModelElement> elements, 
				boolean takeAllCornersForBounds )
			{
				return Rasterizer.getInstance( elements, takeAllCornersForBounds );
			}

			@Override 
			public OMRasterizer newRasterizer(
				Collection<OMAbstractModelElement> elements,
				OMAbstractContainerElement relativeElement,
				boolean takeAllCornersForBounds )
			{
				return Rasterizer.getInstance(
					elements,
					relativeElement,
					takeAllCornersForBounds );
			}
		} );
		
		// The supplier makes a new PythonWorkspace over the current MireMex workspace on each
		// call.
		EnablePythonConnectionAction.setWorkspaceSupplier( () -> 
		{
			return new PythonWorkspace( MireMexWorkspace.getWorkspace() );
		} );
		
		PythonAPIGeneratorApplication.setGenerator( () ->
		{
			PythonGenerator gen = new PythonGenerator();
			// createPythonLib runs before the text getters are read.
			gen.createPythonLib();
			
			// A LinkedHashMap keeps insertion order, so "GeneratedClasses" always comes before
			// "GeneratedEnums".
			LinkedHashMap<String, String> classes = new LinkedHashMap<>();
			classes.put( "GeneratedClasses", gen.getClassesText() );
			classes.put( "GeneratedEnums", gen.getEnumsText() );
			
			return classes;
		} );
	}

	@Override
	public void stop( BundleContext context ) throws Exception
	{
		super.stop( context );
		instance = null;
	}

	public static MireMexGraphicalEditorPlugin getDefault()
	{
		return instance;
	}

	public static ImageDescriptor getImageDescriptor( String path )
	{
		// The path is resolved inside the bundle with id "MireMexGE".
		return imageDescriptorFromPlugin( "MireMexGE", path );
	}
}
