/*
 * Holds a tag set loaded from a supplier on first use and finds tags whose text starts with a key,
 * ignoring case.
 */
package com.miremex.views.intro.searchers;

import com.miremex.views.intro.Tag;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class LazyStringSearcher implements Searcher<Tag, String> {
	
	private Set<Tag> tags;
	private Supplier<List<String>> tagSupplier;
	
	public LazyStringSearcher(Supplier<List<String>> tagSupplier) {
		this.tagSupplier = tagSupplier;
	}
	
	
	public Set<Tag> getTags() {
		// The supplier runs once, on the first call of any method; later calls reuse the same set.
		if(tags==null) tags = tagSupplier.get().stream().map(Tag::new).collect(Collectors.toSet());
		return tags;
	}
	
	
	
	@Override
	public void addIndex(Tag v, String s) {
		getTags().add(v);
	}

	@Override
	public Set<Tag> all() {
		// A copy, so callers cannot change the stored tags.
		return new HashSet<>(getTags());
	}

	@Override
	public Set<Tag> find(String key) {
		// Example: key "jav" matches "Java" and "javadoc" but not "Kotlin".
		return getTags().stream().filter(v -> v.getText().toLowerCase().startsWith(key.toLowerCase())).collect(Collectors.toSet());
	}
	
	
	
	
}
