/*
 * Yields every non-empty substring, grouped by start index: for "ab" it gives "a", "ab", "b", then
 * empty with start set to EOF.
 */
package com.miremex.views.intro.sequences;

import java.util.Optional;

public class PartSeq extends AbstractStringSeq {
	private final int lastStartIndex = strLength - 1;

	
	public PartSeq(String str) {
		super(str);
	}
	
	@Override
    public Optional<String> head() {
		if (start == EOF) {
			return Optional.empty();
		}
		end = end + 1;
		// Past the string's end, move start forward and restart with a one-character substring.
		if (end > strLength) {
			start = start + 1;
			end = start + 1;
		}
		if (start > lastStartIndex) {
			start = EOF;
			return Optional.empty();
		}
		return Optional.of(str.substring(start, end));
	}
}
