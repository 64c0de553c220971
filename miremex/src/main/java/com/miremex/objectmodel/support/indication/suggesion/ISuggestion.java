package com.miremex.objectmodel.support.indication.suggesion;

import com.miremex.objectmodel.commands.ICommand;

/**
 * A fix offered with an indicator: the command that makes it.
 */
public interface ISuggestion {
	ICommand getCommand();

	SuggestionType getType();
}
