/*
 * Holds a non-null string and a start/end cursor shared by string-splitting sequences; subclasses
 * move the cursor in head and signal exhaustion by setting start or end to EOF.
 */
package com.miremex.views.intro.sequences;

public abstract class AbstractStringSeq extends AbstractSeq<String> {
	protected static final int EOF = -1;
	protected final String str;
	protected final int strLength;
	protected int start = 0;
	protected int end = 0;

	
	public AbstractStringSeq(String str) {
		// A null argument becomes an empty string, so strLength is 0.
		this.str = (str == null ? "" : str);
		this.strLength = this.str.length();
	}
	protected final void init(int startIndex) {
		start = startIndex;
		end = startIndex;
	}
	
	@Override
	public boolean isEmpty() {
		return (start == EOF || end == EOF);
	}
}
