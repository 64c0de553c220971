/*
 * Splits a string into runs of letters and digits. end marks where the previous word stopped, so
 * each head call scans forward from it. For "hi, yo" it yields "hi", then "yo", then empty.
 */
package com.miremex.views.intro.sequences;

import java.util.Optional;

public class WordSeq extends AbstractStringSeq {
	public WordSeq(String str) {
		super(str);
		// An empty string starts at EOF, so isEmpty is true before any head call.
		init(strLength == 0 ? EOF : 0);
	}

	@Override
    public Optional<String> head() {
		start = findWordStart(end);
		if (start == EOF) {
			return Optional.empty();
		}
		end = findWordEnd(start);
		return Optional.of(str.substring(start, end));
	}
		
	private int findWordStart(int from) {
		for (int i = from; i < strLength; i++) {
			if (isWordChar(i)) {
				return i;
			}
		}
		return EOF;
	}
	
	private int findWordEnd(int from) {
		for (int i = from; i < strLength; i++) {
			if (!isWordChar(i)) {
				return i;
			}
		}
		return strLength;
	}
	
	private boolean isWordChar(int index) {
		return Character.isLetterOrDigit(str.charAt(index));
	}
}
