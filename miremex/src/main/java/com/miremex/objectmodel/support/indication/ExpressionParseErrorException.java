/*
 * Checked exception for an expression that failed to parse. The constructor taking the expression
 * and messages keeps the source text and the parser's DOM messages, which the getters return.
 * Every other constructor leaves both null, so callers must expect null from the getters.
 */
package com.miremex.objectmodel.support.indication;

import org.eclipse.jdt.core.dom.Message;

public class ExpressionParseErrorException extends Exception {

	private Message[] messages;
	private String expression;
	

	public ExpressionParseErrorException() {
		super();
		
	}


	public ExpressionParseErrorException(String message, Throwable cause) {
		super(message, cause);
		
	}


	public ExpressionParseErrorException(String message) {
		super(message);
		
	}


	public ExpressionParseErrorException(Throwable cause) {
		super(cause);
		
	}

	public ExpressionParseErrorException(String expression, Message[] messages) {
		super();
		this.expression = expression;
		this.messages = messages;
	}

	public Message[] getMessages(){
		return messages;
	}
	
	public String getExpression(){
		return expression;
	}
}
