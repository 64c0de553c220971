/*
 * Turns property changes on workspace model elements into regeneration of their Java sources.
 * propertyChangeImpl and addChangeTargets gather the generatable elements affected by each change,
 * including subclasses, embedding classes and experiments that depend on them, into
 * pendingElements, guarding every compound update by synchronizing on that set. The expected order
 * is that startExecution clears the set, events fill it, and endExecutionImpl flushes it through
 * generateSourcesForCollectedElements. The flush copies the set and schedules a UI job that groups
 * the elements by model and passes each group to that model's development source manager under the
 * project lock. A package rename, a child model being added and a build exclusion act at once
 * instead of waiting for the flush.
 */
package com.miremex.codegen;

import com.miremex.ActiveViewerContainer;
import com.miremex.IFocusLostable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractImage;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.bd;
import com.miremex.util.Logger;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

/** Listens for changes in the workspace and generates matching Java code. */
public class ModelGenerationManager extends AbstractWorkspaceManager
{
	/**
	 * Insertion-ordered and duplicate-free, so an element reported by several events is generated
	 * once per flush.
	 */
	private final Set<IGeneratable> pendingElements = Collections.synchronizedSet(new LinkedHashSet<>());

	/**
	 * Names of active object class properties whose change also forces regeneration of that
	 * class's subclasses and of the classes that embed it.
	 */
	private static Set<String> affectingPropertyNames = new HashSet<>();

	static
	{
	   affectingPropertyNames.add( "Physical length" );
	   affectingPropertyNames.add( "Physical width" );
	   affectingPropertyNames.add( "Physical height" );
	   affectingPropertyNames.add( "Initial Speed Code" );
	}

	public ModelGenerationManager( WorkspaceContext context )
	{
		super( context );
	}

	@Override
	public void propertyChangeImpl( PropertyChangeEvent evt )
	{
		Object eventSource = evt.getSource();

		String propName = evt.getPropertyName();
		Object newValue = evt.getNewValue();
		Object oldValue = evt.getOldValue();

		// Only model elements are handled, and library elements are never regenerated.
		if( !( eventSource instanceof OMAbstractModelElement ) )
			return;

		OMAbstractModelElement source = (OMAbstractModelElement)eventSource;
		if( ModelUtilities.isLibraryElement( source ) )
			return;

		// Indicator events are ignored entirely.
		if( !"Indicator added".equals( propName ) && !"Indicator removed".equals( propName ) && !"Indicators changed".equals( propName ) )
		{
			if( propName.equals( "Java Resource Disposed" ) )
			{
				return;
			}
			if( propName.equals( "Java Package Name" ) && source instanceof OMModel )
			{
				// A package rename relocates every source of the model, so resources are rebuilt
				// and fully regenerated rather than queued.
				recreateJavaResources( (OMModel)source );

				return;
			}
			// Excluding a class from the build disposes its build resource at once, then handling
			// continues so the class is still queued if the property affects generation.
			if( propName.equals( "Exclude From Build" ) && source instanceof OMActiveObjectClass && (Boolean)newValue )
			{
				ModelWorkSupport.tryGetJavaResource( source, GenerationMode.MODE_BUILD ).dispose( true );
			}

			OMActiveObjectClass omaoc;

			synchronized( pendingElements )
			{
				// Structural changes are resolved by addChangeTargets alone and skip the property
				// checks below.
				if( "Child added".equals( propName ) || "Child removed".equals( propName ) )
				{
					addChangeTargets( source, oldValue, newValue );

					return;
				}

				if(      "Child added".equals( propName ) && newValue instanceof OMParameter ||
						source instanceof OMParameter && ( propName.equals( "Type" ) || propName.equals( "Modificator" ) ||
							propName.equals( "Name" ) || propName.equals( "Exclude From Build" ) || propName.equals( "Parameters" ) ) )
				{
					// A parameter's parent is taken to be its active object class, which is queued
					// together with every class that embeds it, since embedding classes pass
					// parameter values to it.
					omaoc = (OMActiveObjectClass)( source instanceof OMActiveObjectClass ? source : source.getParent() );

					pendingElements.add( omaoc );
					for( OMModel model : context.getModels() )
					{
						for( OMActiveObjectClass oa : model.getActiveObjectClasses() )
						{
							for( OMEmbeddedObject embed : oa.getEmbeddedObjects() )
							{
								if( embed.getAocReference().referencesTo( omaoc ) )
									pendingElements.add( oa );
							}
						}
					}
				}

				// Changes to nested elements regenerate the nearest generatable ancestor; an
				// element with none is ignored.
				IGeneratable generatable = findGeneratable( source );
				if( generatable == null )
					return;

				if( isGenerationAffected( source, propName, oldValue, newValue ) )
					pendingElements.add( generatable );

				if( !( generatable instanceof OMActiveObjectClass ) )
					return;

				// The primary element of the development resource is compared below with the class
				// each embedded object refers to.
				OMAbstractModelElement primaryElement = ModelWorkSupport.tryGetJavaResource( source, GenerationMode.MODE_DEVELOPMENT ).getPrimaryElement();

				omaoc = (OMActiveObjectClass)generatable;

				boolean defaultValueChanged = source instanceof OMParameter && propName.equals( "Default Value" );

				boolean paramValueChanged = propName.equals( "Value" ) && source instanceof OMParamValue && ( (OMParamValue)source ).getParent() instanceof OMActiveObjectClass;

				boolean affectedPropsChanged  = source instanceof OMActiveObjectClass && affectingPropertyNames.contains( propName );

				if( defaultValueChanged || paramValueChanged || affectedPropsChanged )
				{
					for( OMModel model : context.getModels() )
					{
						for( OMActiveObjectClass oa : model.getActiveObjectClasses() )
						{
							// A subclass is queued once and its embedded objects need no further
							// scan.
							if( ModelUtilities.isSubclassOf( oa, omaoc ) )
							{
								pendingElements.add( oa );

								continue;
							}
							for( OMEmbeddedObject embed : oa.getEmbeddedObjects() )
							{
								OMActiveObjectClass embedAOC = embed.getAocReference().getElement();
								if( primaryElement.equals( embedAOC ) || ModelUtilities.isSubclassOf( embedAOC, omaoc ) )
								{
									pendingElements.add( oa );

									// One matching embedded object is enough to queue the
									// embedding class.
									break;
								}
							}
						}
					}
				}

				// A new parameter default changes the values parameterized experiments of that
				// class start from, so those experiments are regenerated too.
				if( defaultValueChanged )
				{
					OMModel model = omaoc.getModel();
					for( OMExperiment e : model.getExperiments() )
					{
						if( e.getActiveObjectClass() == omaoc && e instanceof ParameterizedExperiment )
						{
							pendingElements.add( e );
						}
					}
				}
			}
		}
	}

	/**
	 * The first matching branch decides what is queued: an added model is fully generated at once,
	 * otherwise the added element, the source itself, or the source's nearest generatable
	 * ancestor.
	 */
	private void addChangeTargets( OMAbstractModelElement source, Object oldValue, Object newValue )
	{
		if( newValue instanceof OMModel )
		{
			try
			{
					generateAllModelSources( (OMModel)newValue );
			}
			catch( Exception e )
			{
				Logger.log( e );
			}
		}
		else if( newValue instanceof IGeneratable )
		{
			pendingElements.add( (IGeneratable)newValue );
		}
		else if( source instanceof IGeneratable )
		{
			pendingElements.add( (IGeneratable)source );
		}
		else if( source instanceof OMAbstractGraphicalElement )
		{
			IGeneratable generatable = findGeneratable( source );
			if( generatable != null )
				pendingElements.add( generatable );
		}

		if( newValue instanceof OMEmbeddedObject || oldValue instanceof OMEmbeddedObject )
		{
			// The added object is preferred; on removal the old one is used, and the class it
			// referred to is queued when the reference still resolves.
			OMClassReference ref = ( (OMEmbeddedObject)( newValue != null ? newValue : oldValue ) ).getAocReference();
			if( ref.isResolved() && ref.getElement() != null )
				pendingElements.add( (IGeneratable)ref.getElement() );
		}

		if( newValue instanceof OMOptionsList || oldValue instanceof OMOptionsList )
		{
			// Options lists belong to the model, so every class and experiment of the model is
			// queued.
			pendingElements.addAll( ( (OMModel)source ).getActiveObjectClasses() );
			pendingElements.addAll( ( (OMModel)source ).getExperiments() );
		}
	}

	/**
	 * First makes sure each child has a development resource so folder organization sees them all,
	 * then recreates the root resource before the children's, then regenerates everything. Any
	 * failure is logged and stops the remaining steps.
	 */
	public void recreateJavaResources( OMModel model )
	{
		try
		{
			ModelWorkSupport ws = context.getModelWorkSupport( model );
			for( OMAbstractModelElement element : model.getChildren() )
			{
				ws.getJavaResource( element, GenerationMode.MODE_DEVELOPMENT );
			}
			ws.getDevSourceManager().organizeFolders();
			ws.getBuildSourceManager().organizeFolders();

			// create the root source
			ws.recreateJavaResources( model );

			for( OMAbstractModelElement element : model.getChildren() )
			{
				if( element instanceof IGeneratable )
					ws.recreateJavaResources( element );
			}
			try
			{
				generateAllModelSources( model );
			}
			catch( Exception e )
			{
				Logger.log( e );
			}
		}
		catch( Exception e )
		{
			Logger.log( e );
		}
	}

	/**
	 * Returns the element itself if generatable, else the closest generatable ancestor, or null
	 * when none exists up to the root.
	 */
	private static IGeneratable findGeneratable( OMAbstractModelElement source )
	{
		if( source instanceof IGeneratable )
			return (IGeneratable)source;

		OMAbstractModelElement parent = source.getParent();
		while( parent != null && !( parent instanceof IGeneratable ) )
			parent = parent.getParent();

		if( parent instanceof IGeneratable )
			return (IGeneratable)parent;

		return null;
	}

	/**
	 * The set is cleared in finally, so elements are dropped even if scheduling fails; the job
	 * works on its own array copy, so clearing does not affect it.
	 */
	public void generateSourcesForCollectedElements()
	{
		synchronized( pendingElements )
		{
			if( !pendingElements.isEmpty() )
			{
				try
				{
					// Makes the active source viewer lose focus before generation is scheduled.
					clearSourceViewerFocus();

					scheduleSourceGeneration( pendingElements );
				}
				catch( Throwable e )
				{
					Logger.log( e );
				}
				finally
				{
					pendingElements.clear();
				}
			}
		}
	}

	private static void clearSourceViewerFocus()
	{
		IFocusLostable activeSourceViewer = ActiveViewerContainer.getActiveSourceViewer();
		if( activeSourceViewer != null && !activeSourceViewer.isDisposed() )
		{
			activeSourceViewer.forceFocusLost();
		}
	}

	/**
	 * Regenerates every source of the model through its development source manager; a missing
	 * manager is logged and nothing is generated.
	 */
	public void generateAllModelSources( OMModel model )
	{
		ModelWorkSupport ws = context.getModelWorkSupport( model );

		ISourceManager sm = ws.getDevSourceManager().getManager();
		if( sm != null )
		{
			sm.generateAllSources();
		}
		else
		{
			Logger.error( "ModelGenerationManager.generateAllModelSources(): sourceManager is null" ); //$NON-NLS-1$
		}
	}

	private void scheduleSourceGeneration( Collection<IGeneratable> pendingElements )
	{
		final IGeneratable[] items = pendingElements.toArray( new IGeneratable[pendingElements.size()] );

		Job job = new UIJob( bd.fc )
		{
			@Override
			public IStatus runInUIThread( IProgressMonitor monitor )
			{
				// Work amount -1 means unknown total work.
				monitor.beginTask( bd.ij, -1 );

				// Held for the whole run and released in finally, even if grouping throws.
				ILock projectLock = ModelWorkSupport.getProjectLock();
				projectLock.acquire();
				try
				{
					Map<OMModel, Set<IGeneratable>> map = new HashMap<>();

					for( IGeneratable item : items )
					{
						// Elements that are not model elements or belong to no model are skipped.
						if( !( item instanceof OMAbstractModelElement ) )
							continue;

						OMAbstractModelElement elem = (OMAbstractModelElement)item;

						OMModel model = elem.getModel();
						if( model != null )
						{
							Set<IGeneratable> list = map.get( model );
							if( list == null )
								map.put( model, list = new HashSet<>() );
							list.add( item );

							// An image is generated together with the nearest generatable element
							// above it.
							if( item instanceof AbstractImage )
							{
								IGeneratable gen = findGeneratable( ( (AbstractImage)item ).getParent() );
								if( gen != null )
									list.add( gen );
							}
						}
					}
					for( Map.Entry<OMModel, Set<IGeneratable>> e : map.entrySet() )
					{
						OMModel model = e.getKey();

						ISourceManager sm = context.getModelWorkSupport(model).getDevSourceManager().getManager();
						if( sm != null )
						{
							// A failure for one model is logged and the other models are still
							// generated.
							try
							{
								sm.generate( e.getValue() );
							}
							catch( Exception ex )
							{
								Logger.log( ex );
							}
						}
						else
						{
							Logger.error( "ModelGenerationManager.generateAllModelSources(): sourceManager is null" ); //$NON-NLS-1$
						}
					}
				}
				finally
				{
					projectLock.release();
					monitor.done();
				}

				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	/**
	 * Discards changes collected before execution starts.
	 */
	@Override
	public void startExecution()
	{
		synchronized( pendingElements )
		{
			pendingElements.clear();
		}
	}

	@Override
	public void endExecutionImpl()
	{
		generateSourcesForCollectedElements();
	}

	/**
	 * Traffic light duration properties and library restriction changes always count. Otherwise
	 * the first annotated property entry that lists propName decides: with no generation
	 * conditions it counts, otherwise it counts only if at least one condition accepts the old and
	 * new values. A property listed by no entry does not count.
	 */
	private static boolean isGenerationAffected( OMAbstractModelElement source, String propName, Object oldValue, Object newValue )
	{
		if( source instanceof OMTrafficLight && propName.startsWith( "TRAFFIC_LIGHT_DURATIONS" ) )
		{
			return true;
		}
		if( checkLibraryRestriction( source, propName, oldValue, newValue ) )
		{
			return true;
		}
		for( PropertyEntry pe : AnnotationAnalyser.getPropertyEntries((AbstractModelElement)source) )
		{
			if( pe.getGenerationPropertyNames().contains( propName ) )
			{
				CodegenConditionEnum[] genCond = pe.getGenerateCondition();
				if(	genCond == null || genCond.length == 0 )
				{
					return true;
				}
				if( Stream.of( genCond ).anyMatch( v -> v.getCondition().isValid(source, oldValue, newValue) ) )
				{
					return true;
				}
				return false;
			}
		}

		return false;
	}

	/**
	 * Looks for a parameter value held directly by a library element controller, walking up at
	 * most three parent steps from the source, and applies only when the controller controls a
	 * rectangle or polygon node.
	 */
	private static boolean checkLibraryRestriction( OMAbstractModelElement source, String propName, Object oldValue, Object newValue )
	{
		LibraryElementController controller = null;
		ILibraryControlledElement parent = null;
		OMAbstractModelElement currentSource = source;
		int count = 0;

		while( currentSource.getParent() != null && count <= 2 )
		{
			OMAbstractModelElement nextElement = currentSource.getParent();
			if( nextElement instanceof LibraryElementController && currentSource instanceof OMParamValue )
			{
				controller = (LibraryElementController)nextElement;
				parent = controller.getControlledElement();

				break;
			}
			currentSource = nextElement;
			count++;
		}

		if( controller != null && ( parent instanceof RectangleNode || parent instanceof PolygonNode ) )
		{
			// Changing the applied class matters only when a speed or access restriction is
			// already set.
			if( currentSource.getName().equals( "appliedClass" ) )
			{
				for( OMParamValue p : controller.getParamValues() )
				{
					if( ( p.getName().equals( "speedRestricted" ) || p.getName().equals( "accessRestricted" ) ) && p.getValue() != null )
						return true;
				}
			}
			else if( newValue == null )
			{
				// Clearing any other parameter never triggers regeneration.
				return false;
			}
			else
			{
				// Setting one restriction triggers regeneration only if no other restriction
				// already has a value; for example, setting speedRestricted while accessRestricted
				// is set returns false, and with neither set returns true.
				for( OMParamValue p : controller.getParamValues() )
				{
					if( p.getValue() != null &&
						!p.getName().equals( currentSource.getName() ) &&
						( p.getName().equals( "accessRestricted" ) || p.getName().equals( "speedRestricted" ) ) )
						return false;
				}

				return true;
			}
		}
		return false;
	}
}
