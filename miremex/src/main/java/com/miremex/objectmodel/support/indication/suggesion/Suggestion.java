/*
 * Holds a suggestion's text, its type and an optional command; the one-argument constructor uses
 * the DEFAULT type, and the command stays null until setCommand is called.
 */
package com.miremex.objectmodel.support.indication.suggesion;

import com.miremex.objectmodel.commands.ICommand;

public class Suggestion implements ISuggestion {
	
	private SuggestionType type;
	private String text;
	private ICommand command;

	public Suggestion(String suggesionText) {
		text = suggesionText;
		type = SuggestionType.DEFAULT;
	}
	
	public Suggestion(String suggesionText, SuggestionType type) {
		text = suggesionText;
		this.type = type;
	}
	
	public String getSugessionText() {
		return text;
	}
	
	@Override
	public ICommand getCommand() {
		return command;
	}
	
	public void setCommand(ICommand command) {
		this.command = command;
	}
	
	public SuggestionType getType() {
		return type;
	}
}
