/*
 * Enforces per-library limits on how many embedded objects of a library's classes a model may use.
 * When a library is added, its first matching policy is compiled into restrictions keyed by the
 * library's Java package. During an execution, events queue the models whose content changed, and
 * endExecutionImpl clears each queued model's library-restriction indicators and rechecks it. A
 * violation becomes an error indicator on the model carrying the LimitationException message.
 * startExecution empties the queue, so it holds only models from the current execution.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.library.OMLibraryPolicy;
import com.miremex.objectmodel.elements.library.OMRestriction;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;
import com.miremex.ui.bd;
import com.miremex.ui.dfn;
import com.miremex.util.Logger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LibraryRestrictionManager extends AbstractWorkspaceManager
{
	/**
	 * Models queued since startExecution; a model can appear more than once and is then checked
	 * once per entry.
	 */
	private List<OMModel> modelsToCheck = new ArrayList<OMModel>();
	/**
	 * Compiled restrictions per Java package name; a later library with the same package replaces
	 * the earlier list, and removing either library drops the key.
	 */
	private final Map<String, List<CompiledRestriction>> compiledRestrictions = new HashMap<String, List<CompiledRestriction>>();

	public LibraryRestrictionManager(WorkspaceContext context)
	{
		super(context);
	}

	@Override
	public void propertyChangeImpl(PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();
		Object newValue = evt.getNewValue();
		Object oldValue = evt.getOldValue();
		Object source = evt.getSource();

		if (property.equals("Child added"))
		{
			if (newValue instanceof OMLibrary)
			{
				OMLibrary library = (OMLibrary) newValue;
				// Only libraries with a library file name are compiled or removed here.
				if (library.getLibraryFileName() != null)
				{
					compileLibraryRestrictions(library);
				}
			}
			else if (newValue instanceof OMEmbeddedObject)
			{
				// Adding or removing an embedded object queues the model of the class that held
				// it.
				OMModel sourceModel = ((OMAbstractModelElement)source).getModel();
				modelsToCheck.add(sourceModel);
			}
			else if (newValue instanceof OMModel)
			{
				modelsToCheck.add((OMModel)newValue);
			}
			else if (newValue instanceof OMActiveObjectClass && source instanceof OMModel)
			{
				modelsToCheck.add((OMModel)source);
			}
		}
		else if (property.equals("Child removed"))
		{
			if (oldValue instanceof OMLibrary)
			{
				OMLibrary library = (OMLibrary) oldValue;
				if (library.getLibraryFileName() != null)
				{
					removeLibraryRestrictions(library);
				}
			}
			else if (oldValue instanceof OMEmbeddedObject)
			{
				OMModel sourceModel = ((OMAbstractModelElement)source).getModel();
				modelsToCheck.add(sourceModel);
			}
			else if (oldValue instanceof OMActiveObjectClass && source instanceof OMModel)
			{
				modelsToCheck.add((OMModel)source);
			}
		}
	}

	private void checkModel(OMModel model) throws LimitationException
	{
		// embedded objects already counted directly against a restriction
		Set<OMEmbeddedObject> countEO = new HashSet<OMEmbeddedObject>();

		// remaining allowed count per restriction
		Map<CompiledRestriction, Integer> requiredCount = new HashMap<CompiledRestriction, Integer>();

		// Walks every embedded object of every class in the model. Each restriction matching the
		// object's package and class name counts down from its maximum: with a maximum of 2,
		// matching objects leave 1, then 0, then -1, and the third one throws.
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses())
		{
			for (OMEmbeddedObject eo : aoc.getEmbeddedObjects())
			{
				OMClassReference aocReference = eo.getAocReference();
				List<CompiledRestriction> libRestrictions = getRestrictionList(aocReference.getPackageName());
				if (libRestrictions != null)
				{
					for (CompiledRestriction compiledRestriction : libRestrictions)
					{
						if (compiledRestriction.matches(aocReference.getElementName()))
						{
							Integer requiredRestrictionCount = requiredCount.get(compiledRestriction);
							if (requiredRestrictionCount == null)
							{
								// nachal'noe znachenie
								requiredRestrictionCount = compiledRestriction.getMaxCount() - 1;
							}
							else
							{
								requiredRestrictionCount = requiredRestrictionCount - 1;
							}
							countEO.add(eo);
							requiredCount.put(compiledRestriction, requiredRestrictionCount);
							if (requiredRestrictionCount < 0)
							{
								Logger.error("%s Count: %s",compiledRestriction.getRegex(),compiledRestriction.getMaxCount());
								throw new LimitationException(String.format(bd.ke, compiledRestriction.getLibraryName()));
							}

						}
					}
				}
				// An object whose class is a model class rather than a library class is followed
				// into that class, so nested embeddings count against the same budgets.
				if (aocReference.isResolved() && !(((OMActiveObjectClass) aocReference.getElement()).getParent() instanceof OMLibrary))
				{
					// vse proverki vido menya v podchinennyh
					countRestrictedEmbeddedObjects(model, (OMActiveObjectClass) aocReference.getElement(), requiredCount, countEO);
				}

			}
		}
	}

	/**
	 * Only restrictions already present in requiredCount are counted here, and an object matches
	 * when its package equals the restriction's and its name matches. Objects counted directly by
	 * checkModel are skipped. The descent into nested model classes sits inside the loop over
	 * entries, so with no entries nothing below is visited, and with several entries a nested
	 * class is walked once per entry.
	 */
	private void countRestrictedEmbeddedObjects(OMModel model, OMActiveObjectClass dugAoc, Map<CompiledRestriction, Integer> requiredCount, Set<OMEmbeddedObject> countEO) throws LimitationException
	{
		for (OMEmbeddedObject thisEO : dugAoc.getEmbeddedObjects())
		{
			if (countEO.contains(thisEO))
				continue;

			for (Map.Entry<CompiledRestriction, Integer> requiredCountEntry : requiredCount.entrySet())
			{
				CompiledRestriction compiledRestriction = requiredCountEntry.getKey();
				OMClassReference aocReference = thisEO.getAocReference();
				if (aocReference.getPackageName().equals(compiledRestriction.getPackageName()) && compiledRestriction.matches(aocReference.getElementName()))
				{
					Integer requiredRestrictionCount = requiredCountEntry.getValue() - 1;
					requiredCountEntry.setValue(requiredRestrictionCount);
					if (requiredRestrictionCount < 0)
					{
						throw new LimitationException(String.format(bd.ke, compiledRestriction.getLibraryName()));
					}
				}
				if (aocReference.isResolved() && !(((OMActiveObjectClass) aocReference.getElement()).getParent() instanceof OMLibrary))
				{
					countRestrictedEmbeddedObjects(model, (OMActiveObjectClass)aocReference.getElement(), requiredCount, countEO);
				}
			}
		}
	}

	private void compileLibraryRestrictions(OMLibrary library)
	{
		// Picks the first policy in list order that either has no product edition or whose edition
		// gives the same dfn.j result as dfn.j(); later policies are ignored.
		OMLibraryPolicy compiledPolicy = null;
		List<OMLibraryPolicy> libraryPolicies = library.getLibraryPolicies();
		if (libraryPolicies != null)
		{
			for (OMLibraryPolicy libraryPolicy : libraryPolicies)
			{
				if (libraryPolicy.getProductEdition() != null)
				{
					if (dfn.j(libraryPolicy.getProductEdition()) == dfn.j())
					{
						compiledPolicy = libraryPolicy;
						break;
					}
				}
				else
				{
					compiledPolicy = libraryPolicy;
					break;
				}
			}
		}
		if (compiledPolicy != null)
		{
			List<CompiledRestriction> restrictionList = new ArrayList<CompiledRestriction>();
			for (OMRestriction restriction : compiledPolicy.getRestrictions())
			{
				restrictionList.add(new CompiledRestriction(library.getName(), library.getJavaPackageName(), restriction));
			}
			// A policy with no restrictions stores nothing and leaves any existing entry for the
			// package in place.
			if (!restrictionList.isEmpty())
			{
				compiledRestrictions.put(library.getJavaPackageName(), restrictionList);
			}
		}
	}

	private void removeLibraryRestrictions(OMLibrary library)
	{
		compiledRestrictions.remove(library.getJavaPackageName());
	}

	public List<CompiledRestriction> getRestrictionList(String packageName)
	{
		// Null means there are no restrictions for that package; checkModel treats it as
		// unrestricted.
		return compiledRestrictions.get(packageName);
	}

	@Override
	public void startExecution()
	{
		modelsToCheck.clear();
	}

	@Override
	protected void endExecutionImpl()
	{
		for (OMModel model : modelsToCheck)
		{
			// Old library-restriction indicators are cleared before each check, so a model that
			// now passes loses its error.
			IndicatorsUtils.removeIndicators(model,IndicatorReasonEnum.LIBRARY_RESTRICTION);
			try
			{
				checkModel(model);
			}
			catch (LimitationException e)
			{
				Logger.log(e);
				ModelUtilities.addIndicator(model, new Indicator(model,null,IndicatorTypeEnum.ERROR,IndicatorReasonEnum.LIBRARY_RESTRICTION, e.getMessage()));
				// The first violation ends the run: models queued after it are neither cleared nor
				// checked this time.
				return;
			}
		}
	}
}
