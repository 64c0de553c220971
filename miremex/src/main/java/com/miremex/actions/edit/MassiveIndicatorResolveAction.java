/*
 * Applies, in bulk across several variables, the suggestions of one type for error indicators with
 * one reason. The constructor gathers every matching suggestion command into one compound command
 * and enables the action only if at least one was found. run executes that prebuilt compound on
 * the workspace command stack, so all the fixes undo together.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.SDIndication;
import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;
import com.miremex.ui.CommandLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MassiveIndicatorResolveAction extends AbstractViewerAction {
	/**
	 * Typed as model elements, but filled from the OMDynamicVariable array given to the
	 * constructor.
	 */
	OMAbstractModelElement[] elements; 
	/**
	 * Built during construction and reused unchanged by run; suggestions are not collected again
	 * at run time.
	 */
	CompoundCommand commands;
	
	IndicatorReasonEnum reason;
	SuggestionType suggestionType;
	
	public MassiveIndicatorResolveAction(FigureCanvasViewer viewer, OMDynamicVariable[] elements, String title, IndicatorReasonEnum reason, SuggestionType suggestionType) {
		super(viewer);
		this.elements = elements;
		setId("com.miremex.actions.edit.createmissinglinks");
		setText(title);
		this.suggestionType = suggestionType;
		this.reason = reason;
		
		setEnabled(hasResolveCommands());
	}

	private boolean hasResolveCommands() {
		// Starts a fresh compound, then appends each element's commands in array order.
		commands = new CompoundCommand(CommandLabels.resolveIndicators);
		for (OMAbstractModelElement omVariable : elements) {
			List<ICommand> suggestionCommands = collectSuggestionCommands(omVariable);
			commands.addCommands(suggestionCommands);
		}
		
		// An empty array, or no matching suggestion, leaves the compound empty and the action
		// disabled.
		if (commands.getCommands().size() > 0) {
			return true;
		}
		return false;
	}
	
	private List<ICommand> collectSuggestionCommands(OMAbstractModelElement omVariable) {
		List<ICommand> suggestionCommands = new ArrayList<ICommand>();
		// Only errors reported by SDIndication are scanned. An indicator must match the reason and
		// a suggestion must match the type. Commands are added in indicator order, then suggestion
		// order.
		final Collection<Indicator> errors = (Collection) SDIndication.getErrors(omVariable);
		for (Indicator indicator : errors) {
			if (indicator.getReason() == reason) {
				final List<ISuggestion> suggs = (List) indicator.getSugessions();
				for (ISuggestion suggestion : suggs) {
					if (suggestion.getType() == suggestionType) {
						suggestionCommands.add(suggestion.getCommand());
					}
				}
			}
		}
		return suggestionCommands;
	}
	
	@Override
	public void run() {
		// Executes the compound through MireMexWorkspace's command stack rather than the viewer's
		// executeInStack helper.
		MireMexWorkspace.getCommandStack().execute(commands);
	}

}
