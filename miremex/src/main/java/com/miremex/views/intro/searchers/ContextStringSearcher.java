/*
 * Looks up tags through a slow loader function, with debouncing and caching. find answers from the
 * cache when the query was loaded before. Otherwise it schedules a load 200 ms later on a single
 * daemon thread, cancelling the previous pending load, and returns an empty set at once. When a
 * load finishes, its result is cached. If its query is still the latest one passed to find, the
 * result is also sent to the content-changed listeners on the scheduler thread.
 */
package com.miremex.views.intro.searchers;

import com.miremex.util.ALListenerList;
import com.miremex.views.intro.Tag;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ContextStringSearcher implements Searcher<Tag, String> {
	
	private Map<String, Set<Tag>> cache;
	private Function<String, List<String>> loader;
	private ALListenerList<Consumer<Set<Tag>>> listeners;
	ScheduledExecutorService scheduler;
	private ScheduledFuture<?> pendingSearch;
	/**
	 * Latest query given to find; volatile because the scheduler thread compares against it.
	 */
	private volatile String query;
	
	public ContextStringSearcher(Function<String, List<String>> loader) {
		this.cache = new ConcurrentHashMap();
		this.listeners = new ALListenerList();
		this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		this.loader = loader;
	}
	
	@Override
	public void addIndex(Tag value, String query) {
		// nothing here
	}

	@Override
	public Set<Tag> all() {
		return find("");
	}

	@Override
	public Set<Tag> find(String query) {
		
		this.query = query;
		Set<Tag> set = cache.get(query);
		if(set==null) {
			scheduleSearch(query);
			// Callers get an empty set now and the real result later through a content-changed
			// listener.
			return Collections.emptySet();
		}
		else {
			return set;
		}
		
	}
	
	private void scheduleSearch(String query) {
		if(pendingSearch!=null) {
			// cancel(false) drops a load that has not started but lets a running one finish;
			// typing "a" then "ab" within 200 ms loads only "ab".
			pendingSearch.cancel(false);
		}
		pendingSearch = scheduler.schedule(
				() -> { 
					List<String> results = loader.apply(query);
					Set<Tag> set = results.stream().map(Tag::new).collect(Collectors.toSet());
					cache.put(query, set);
					// Results for an outdated query stay cached but are not sent.
					if(query.equals(this.query)) {
						listeners.forEach(l -> l.accept(set));
					}
				}, 
				200, 
				TimeUnit.MILLISECONDS
		);
	}
	
	@Override
	public void addContentChangedListener(Consumer<Set<Tag>> callback) {
		listeners.addImpl(callback);
	}
	
}
