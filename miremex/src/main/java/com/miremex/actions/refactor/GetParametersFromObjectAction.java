/*
 * Copies the parameters of the class that a selected embedded object refers to into the class that
 * contains the object, then points the object's values at the new copies. run drives the whole
 * flow: it picks the object, collects its class's parameters (optionally through a dialog),
 * computes one placement offset, and handles each parameter that has a value on the object. For
 * each of those it clones the parameter, rewires its hide conditions through the copy mapping,
 * takes the object's value as the clone's default, moves the clone, and queues create and value
 * commands. The fields ownerPrefix, offset, copyMapping and usedParameters are per-run state set
 * inside run and read by the helpers, so the helpers only work while run is executing. Clones
 * whose hide conditions could not be fully mapped are reported in a dialog and in the conversion
 * log.
 */
package com.miremex.actions.refactor;

import com.miremex.ImageManager;
import com.miremex.actions.grouping.AbstractGroupAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.CodeValueGenerator;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.Messages;
import com.miremex.ui.ConversionLogEntry;
import com.miremex.ui.ConversionLogKind;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.conversionlog.ConversionLogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class GetParametersFromObjectAction extends AbstractGroupAction implements ISelectionChangedListener {	
	
	private final static ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	/**
	 * Group 1 captures the identifier after "self.", so "self.speed > 3" yields "speed";
	 * selfPrefixPattern matches only the prefix, so it can be replaced by ownerPrefix.
	 */
	private final static Pattern selfReferencePattern = Pattern.compile("(?:self\\.)(\\w+)\\b");
	private final static Pattern selfPrefixPattern = Pattern.compile("self\\.");
	/**
	 * The shell is read once, when the class is initialised, so an active workbench window must
	 * exist at that time.
	 */
	private final static Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	/**
	 * The largest vertical distance spaceParametersVertically keeps between two neighbouring moved
	 * parameters.
	 */
	private final static double maxVerticalGap = 50;

	/**
	 * The source object's name plus a dot, used by qualifySelfReferences to turn "self." into a
	 * reference through the owning object.
	 */
	private String ownerPrefix;
	private Dimension offset;
	private boolean selectMode;
	private Set<OMParameter> usedParameters;
	/**
	 * Maps each original parameter to its clone; it grows in run's loop and is searched by
	 * remapHideConditions, findCopyByName and findOriginalByName.
	 */
	private Map<OMParameter, OMParameter> copyMapping;


	/**
	 * selectMode decides whether collectParameters asks the user to pick parameters or takes all
	 * of them.
	 */
	public GetParametersFromObjectAction(FigureCanvasViewer fcViewer, boolean selectMode) {
		super(fcViewer);
		setImageDescriptor(imageManager.findImage("icons/obj16/Parameter_obj.gif"));
		setId("com.miremex.actions.edit.getparametersfromobject");
		setEnabled(true);
		this.selectMode = selectMode;
		if (selectMode) {
			setText(Messages.GET_PARAMETERS_TEXT);
		} else {
			setText(Messages.GET_PARAMETERS_TEXT);
		}
	}	
	
	@Override
	public void setViewer(FigureCanvasViewer viewer) {
		super.setViewer(viewer);

	}
	
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);

	}

	@Override
	public void run() {
		// The transaction is ended in finally only when this call acquired it.
		boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			// Both collections are created before any early return, so the finally block can clear
			// them.
			this.copyMapping = new HashMap<>();
			this.usedParameters = new HashSet<>();
			System.out.println("run");
			
			// The first selected embedded object is the source, and nothing is done if no embedded
			// object is selected. Its name plus a dot, e.g. "truck.", becomes the prefix for
			// rewritten self references.
			final OMEmbeddedObject selectedObject = (OMEmbeddedObject) getViewer().getSelectedElements().stream()
					.filter(OMEmbeddedObject.class::isInstance).findFirst().orElse(null);
			if (selectedObject == null) {
				return;
			}
			this.ownerPrefix = selectedObject.getName() + ".";
			
			// An empty result, for example after the selection dialog is cancelled, ends the
			// action before anything is changed.
			final List<OMParameter> parameters = collectParameters(selectedObject);
			if (parameters.isEmpty()) {
				return;
			}
			
			// The offset is computed once from the original positions, so every clone is shifted
			// by the same amount and their relative layout is kept.
			this.offset = computeOffset(selectedObject, parameters);
			final OMActiveObjectClass aoc = (OMActiveObjectClass) selectedObject.getParent();

			// If the new parameters have names intersected with existing parameters and return if intersection canceled 
			final Set<OMParameter> intersections = getIntersectingParameters(parameters, aoc.getParameters());
			if (!intersections.isEmpty() && !confirmNameIntersection(intersections)) {
				return;
			}
			
			final CompoundCommand compoundCommand = new CompoundCommand();
			final List<OMParameter> movedParameters = new ArrayList<>();
			final List<OMParameter> unlinkedParameter = new ArrayList<>();
			// Only parameters that have a value on the object are moved; chosen parameters without
			// an OMParamValue are skipped.
			final List<OMParamValue> paramValues = selectedObject.getParamValues()
					.stream()
					.filter(val -> parameters.contains(val.getParameter()))
					.collect(Collectors.toList());
			for (final OMParamValue paramValue : paramValues) {
				OMParameter oldParameter = paramValue.getParameter();
				OMParameter newParameter = (OMParameter) CloneSupport.clone(oldParameter);
				newParameter.setName(aoc.getFreeElementName(oldParameter.getName()));
				// The entry is added before remapHideConditions runs, so a condition can be
				// resolved against this parameter and any parameter cloned earlier in the loop,
				// but not against parameters cloned later.
				copyMapping.put(oldParameter, newParameter);


				if(!remapHideConditions(newParameter)) {
					unlinkedParameter.add(newParameter);
				}	
				// The clone's default becomes the value the object currently supplies, converted
				// to string code.
				newParameter.setDefaultValue(CodeValueGenerator.toStringCodeValue(paramValue.getValue()));
				
				translateParameter(newParameter);	
				
				compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(aoc, newParameter));
				// Queued after the create command, so the clone exists in the class before the
				// object's value is switched to refer to it.
				final ICommand command = createValueCommand(selectedObject, newParameter, oldParameter);
				
				if (command != null) {
					compoundCommand.addCommand(command);
				}
				movedParameters.add(newParameter);
			}
			// Spacing works on the clones directly, before any command runs, so the created
			// parameters already carry their final positions.
			spaceParametersVertically (movedParameters);
			// All create and value commands go to the workspace command stack together as one
			// compound command.
			MireMexWorkspace.getCommandStack().execute(compoundCommand);
			
			getViewer().setSelectionToElements(movedParameters, true);
			
			if (!unlinkedParameter.isEmpty()) {
				reportExtractedParameters(unlinkedParameter, aoc);
			}
		} finally {
			if (transaction) {
				MireMexWorkspace.getWorkspace().endTransaction();				
			}
			copyMapping.clear();
			usedParameters.clear();
		}
	}

	/**
	 * Builds a single dialog text listing every name, and also writes one warning and one
	 * conversion log entry per parameter; every entry uses the model of the first parameter in the
	 * list.
	 */
	private void reportExtractedParameters(List<OMParameter> list, OMActiveObjectClass aoc) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.EXTRACTED_PARAMETERS_HEADER).append("\n");
		List<ConversionLogEntry> conversionResults = new ArrayList<ConversionLogEntry> ();
		for (OMParameter parameter : list) {
			sb.append(parameter.getName()).append("\n");
			
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append (Messages.EXTRACTED_PARAMETERS_HEADER).append(": ").append(parameter.getName());
			conversionResults.add(new ConversionLogEntry(list.get(0).getModel(), ConversionLogKind.PARAMETER, parameter, messageBuilder.toString()));
			String message = messageBuilder.toString ();
			ErrorHandlingUtils.warning(message);
			
		}
		
		// The dialog's Ok or Cancel result is ignored; it only informs the user.
		MessageDialog.openConfirm(shell, "Information", sb.toString());
		ConversionLogView.showConversionResults (conversionResults);
		
	}
	
	/**
	 * The source class is the one the embedded object references, not its parent. The class's own
	 * parameters are filtered by the "Exclude From Build" property, whose value is cast to
	 * Boolean; inherited parameters are appended after them unfiltered.
	 */
	private List<OMParameter> collectParameters(final OMEmbeddedObject selectedObject) {
		final OMActiveObjectClass aoc = (OMActiveObjectClass) selectedObject.getAocReference().getElement();
		final List<OMParameter> parameters = aoc.getParameters().stream()
				.filter(param -> !(Boolean) ModelUtilities.getPropertyValue(param, "Exclude From Build"))
				.collect(Collectors.toList());

		final List<OMParameter> inheritedParameters = getInheritedParameters(aoc);
		parameters.addAll(inheritedParameters);

		return selectMode ? selectParameters(parameters) : parameters;
	}
	
	
	
	/**
	 * Walks up the extends chain recursively: the parent's parameters come before those of its own
	 * ancestors, and the recursion stops at the first class that extends no other class.
	 */
	private List<OMParameter> getInheritedParameters (OMActiveObjectClass aoc) {
		List<OMParameter> inheritedParameters = new ArrayList<> ();
		if (ModelUtilities.isAOCExtendsAOC(aoc)) {
			OMActiveObjectClass aocExtends = (OMActiveObjectClass) aoc.getExtendsReference().getElement ();
			inheritedParameters.addAll(aocExtends.getParameters());
			inheritedParameters.addAll(getInheritedParameters (aocExtends));
		} 
		return inheritedParameters;
	}
	
	/**
	 * Moves the parameter in place by offset and returns the same instance.
	 */
	private OMParameter translateParameter(final OMParameter parameter) {
		final PrecisionPoint translatedPoint = (PrecisionPoint) new PrecisionPoint(parameter.getX(), parameter.getY()).translate(offset);
		parameter.setX(translatedPoint.x());
		parameter.setY(translatedPoint.y());
		return parameter;
	}
	
	/**
	 * Sorts by Y, then closes every gap larger than maxVerticalGap by shifting that parameter and
	 * all below it upward by the excess. Example: Ys 0, 120, 130 give a gap of 120, which shrinks
	 * to 70, so the Ys become 0, 50, 60 and the next gap of 10 is left alone.
	 */
	private void spaceParametersVertically (final List<OMParameter> parameters) {
		parameters.sort ((o1, o2) -> o1.getY() == o2.getY() ? 0 : (o1.getY() < o2.getY() ? -1 : 1));
		// The first parameter sets the starting point, so an empty list is left as it is.
		if (parameters.isEmpty()) {
			return;
		}
		PrecisionPoint prevParamLocation = new PrecisionPoint(parameters.get(0).getX(), parameters.get(0).getY());
		for (OMParameter parameter : parameters) {
			final PrecisionPoint precisionPoint = new PrecisionPoint(parameter.getX(), parameter.getY());
			final Dimension diff = precisionPoint.getDifference(prevParamLocation);
			if (diff.height() > maxVerticalGap) {
				diff.shrink(0, maxVerticalGap);
				parameters.subList(parameters.indexOf(parameter), parameters.size()).forEach(par -> {
					par.setY(par.getY()-diff.height());
				});
			}
			prevParamLocation = new PrecisionPoint(parameter.getX(), parameter.getY());
		}
	}
	
	/**
	 * At most ten names are shown, followed by an ellipsis when there are more; returns true when
	 * the user presses Ok.
	 */
	private boolean confirmNameIntersection (final Set<OMParameter> names) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Intersection name of extracted parameter(s): \n")
			.append(names.stream().limit(10).map(OMParameter::getName).collect(Collectors.joining("\n")));
		if (names.size()>10) {
			sb.append("\n ....\n");
		}
		sb.append("\n").append("Press Ok to extract with new name or Cancel operation?");
		return MessageDialog.openConfirm(shell, "Information", sb.toString());
	}
	
	private List<OMParameter> noParameters (final List<OMParameter> allParameters) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return Collections.emptyList();
	}
	
	/**
	 * The dialog starts with nothing selected; a null result, as after cancelling, yields an empty
	 * list, and run then stops.
	 */
	private List<OMParameter> selectParameters (final List<OMParameter> allParameters) {
		final ListSelectionDialog dialog = new ListSelectionDialog(shell, allParameters, ArrayContentProvider.getInstance(),					
				new LabelProvider(), "Select Parameters from object");
		dialog.setTitle("Select Parameters");
		dialog.setInitialSelections(new Object[0]);
		dialog.open();
		final Object[] result = dialog.getResult();
		if (result == null) {
			return Collections.emptyList();
		}
		final List<OMParameter> selectedParameters = new ArrayList<>();
		for (Object select : result) {
			selectedParameters.add((OMParameter) select);
		}
		return selectedParameters;

	}
	
	/**
	 * Returns the candidate parameters whose names already occur among the class's parameters, not
	 * the existing ones they clash with.
	 */
	private Set<OMParameter> getIntersectingParameters (final Collection<OMParameter> parameters, final Collection<OMParameter> aoParameters) {
		final Set<String> aoParametersNames = aoParameters.stream()
				.map(OMParameter::getName)
				.collect(Collectors.toSet());
		return parameters.stream()
				.filter(parameter -> aoParametersNames.contains(parameter.getName()))
				.collect(Collectors.toSet());
	}
	
	
	/**
	 * Returns true when the clone has no hide conditions, or when every condition's parameter and
	 * every checked self reference resolves through copyMapping. When a check fails, a rewrite
	 * pass repairs what it can, but the method still returns false so that run reports the
	 * parameter.
	 */
	private boolean remapHideConditions(final OMParameter parameter) {
		final OMLogicalTreeNode hideConditionsTree = parameter.getParamEditor().getHideConditionsTree();
		
		if (hideConditionsTree.isEmpty()) {
			return true;
		}
		
		final List<OMHideCondition> conditions = hideConditionsTree.getFlattened();
		
		// Each condition's parameter must be an original that has already been cloned.
		final boolean areAllParameterInCopyMapping = conditions.stream().map(OMHideCondition::getParameter).allMatch(c -> {return copyMapping.keySet().contains(c);});
		
		// Only the first "self.name" in each condition's code is checked, and code with no self
		// reference counts as resolved.
		final boolean areAllConditionCodeInCopyMapping = conditions.stream()
				.map(c -> c.getValue().getCode())
				.allMatch(cd -> {
					final Matcher matcher = selfReferencePattern.matcher(cd);
					if (matcher.find()) {
						OMParameter search = findCopyByName(matcher.group(1));
						return search != null;
					} else {
						return true;
					}										
				});
		Set<String> copyMappingValuesName = new HashSet<>();
		copyMappingValuesName.addAll(copyMapping.values().stream().map(OMParameter::getName).collect(Collectors.toSet()));
		// Each of the two rewrites runs only if its check above failed.
		ModelUtilities.forEachHideCondition(hideConditionsTree, cond -> {
			if(!areAllParameterInCopyMapping) {
				// Get parameter by name
				OMParameter parameterInCopyMapping = findOriginalByName(cond.getParameter().getName());
				
				if(parameterInCopyMapping !=  null) {
					cond.setParameter(parameterInCopyMapping);
				}
			}
			
			if(!areAllConditionCodeInCopyMapping) {
				String cd = cond.getValue().getCode();
				final Matcher matcher = selfReferencePattern.matcher(cd);
				
				if (matcher.find()) {
					// Rewrites only when the captured name matches a clone's name; the whole code
					// then passes through qualifySelfReferences. Example: with owner "truck" and a
					// clone named "speed", "self.speed > 0" becomes "truck.speed > 0".
					if(copyMappingValuesName.contains(matcher.group(1))) {
						
						String copyParameterName = matcher.group(1);
						OMParameter copyParameter = findCopyByName(copyParameterName);
						String findcopyParameterName = copyParameter != null ? copyParameter.getName() : copyParameterName;
						
						cond.setValue(createSelfQualifiedValue(parameter, cd.substring(0, matcher.start()) + "self." + findcopyParameterName + cd.substring(matcher.end())));
					}
				}
			}
		});
		
		// The result reflects the checks made before the rewrite, not whether the rewrite fixed
		// everything.
		if (!areAllConditionCodeInCopyMapping || !areAllParameterInCopyMapping) {
			return false;
		}
		return true;									
								
	}
	
	/**
	 * Returns null when the object has no value for the old parameter. Otherwise it sets the
	 * property "Parameter Value <index>", where index is the value's position in the object's
	 * list. A static parameter is referenced by its name; any other is written as a call with its
	 * argument names, such as "speed(a, b)".
	 */
	private ICommand createValueCommand(final OMEmbeddedObject selectedObject, final OMParameter newParameter, final OMParameter oldParameter) {
		final OMParamValue prevValue = selectedObject.getParamValue(oldParameter);
		if (prevValue == null) {
			return null;
		}
		final int index = selectedObject.getParamValues().indexOf(prevValue);
		final String value = "";
		final String valueName = newParameter.getModificator() == ModificatorEnum.STATIC ? newParameter.getName() 
				: new StringBuilder().append(newParameter.getName()).append("(").append(joinArgumentNames(newParameter.getArguments())).append(")").toString();
		final IStringCodeValue newValue = createCodeValue(newParameter, valueName);
		return PropertyChangeCommandFactory.createCommand(selectedObject, new String("Parameter Value " + index), newValue);
	}
		
	/**
	 * The offset moves the parameters' top-left corner to 80 units below the object. Example: with
	 * the object at (100,200) and the top-left corner at (10,20), the difference (-90,-180)
	 * becomes (-90,-260) and then, negated, (90,260), so the corner lands at (100,280).
	 */
	private Dimension computeOffset(OMEmbeddedObject selectedObject, List<OMParameter> parameters) {
		Dimension offset = getBounds(parameters).getTopLeft().getDifference(new PrecisionPoint(selectedObject.getX(), selectedObject.getY()));
		offset.expand(0, -80);
		offset.negate();
		return offset;
	}
	
	/**
	 * Built from the parameters' locations only, ignoring their figure sizes; computeOffset uses
	 * only its top-left corner.
	 */
	private Rectangle getBounds (Collection<OMParameter> parameters) {
		Rectangle bounds = new Rectangle();
		for (OMParameter parameter : parameters) {
			final PrecisionPoint location = new PrecisionPoint(parameter.getX(), parameter.getY());
			if (bounds.isEmpty()) {
				bounds = new Rectangle(location, location);
			} else if (!bounds.contains(location)) {
				bounds.union(location);
			}			
		}
		return bounds;
	}
	
	private IStringCodeValue createSelfQualifiedValue(OMParameter parameter, String code) {
		return createCodeValue(parameter, qualifySelfReferences(code));
	}
	
	/**
	 * Produces a comma-separated list such as "a, b", used inside the call form built in
	 * createValueCommand.
	 */
	private String joinArgumentNames (Collection<OMMethodArgument> arguments) {
		return arguments.stream()
				.map(OMMethodArgument::getName)
				.collect(Collectors.joining(", "));
	}
	
	/**
	 * Replaces every "self." with ownerPrefix, so "self.x + self.y" becomes "truck.x + truck.y".
	 */
	private String qualifySelfReferences(String code) {
		final Matcher matcher = selfPrefixPattern.matcher(code);
		return matcher.find() ? matcher.replaceAll(ownerPrefix) : code;
	}
	
	/**
	 * Unit parameters keep their unit, so the new value stays a CodeUnitValue.
	 */
	private IStringCodeValue createCodeValue (OMParameter parameter, String code) {
		return parameter.isUnitParameter() ? new CodeUnitValue(code, parameter.getUnitOfValue()) : new CodeValue(code);
	}
	
	/**
	 * Trims the name and compares it with the original parameters' names, returning the matching
	 * clone, or null when no original has that name.
	 */
	private OMParameter findCopyByName(String name) {
	    for (Map.Entry<OMParameter, OMParameter> entry : copyMapping.entrySet()) {
	        if (name.trim().equals(entry.getKey().getName())) {
	            return entry.getValue();
	        }
	    }
	    return null; // Name not found
	}

	
	
	/**
	 * Uses the same lookup as findCopyByName: it matches on the original's name and returns that
	 * original's clone.
	 */
	private OMParameter findOriginalByName(String name) {
	    for (Map.Entry<OMParameter, OMParameter> entry : copyMapping.entrySet()) {
	        if (name.trim().equals(entry.getKey().getName())) {
	            return entry.getValue();
	        }
	    }
	    return null; // Name not found
	}
	
	

	
	
	public static final boolean SHOW_IN_MENU = false;
	
}
