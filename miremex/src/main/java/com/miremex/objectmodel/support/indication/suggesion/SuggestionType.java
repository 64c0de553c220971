package com.miremex.objectmodel.support.indication.suggesion;

/**
 * The kinds of fixes, so that one kind can be applied to many indicators at once.
 */
public enum SuggestionType {
	DEFAULT, ADD_MISSING_VAR_TO_EXPRESSION, CREATE_MISSING_LINK_TO_VARIABLE, REMOVE_UNUSED_LINK_TO_VARIABLE
}
