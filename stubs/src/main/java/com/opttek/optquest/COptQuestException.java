// Stand-in for the OptQuest optimizer's exception (com.opttek.optquest, proprietary, served by no registry):
// written from this program's callers, which read its number and description.
package com.opttek.optquest;

public class COptQuestException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorNumber;

	public COptQuestException(int errorNumber, String description) {
		super(description);
		this.errorNumber = errorNumber;
	}

	public int ErrorNumber() {
		return errorNumber;
	}

	public String Description() {
		return getMessage();
	}
}
