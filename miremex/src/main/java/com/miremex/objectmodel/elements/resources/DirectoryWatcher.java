/*
 * Runs one background thread that waits on a java.nio WatchService and hands create, delete and
 * modify events to per-directory listeners on the SWT display thread. A directory is registered
 * either alone (addFileListener) or with every directory below it (addFolderTreeListener). Each
 * registration stores the key-to-directory pair in keys and appends the listener to that
 * directory's list in listeners. The run loop takes one signalled key at a time, resolves its
 * events against the key's directory, sends model and _alp changes to the string handler, then
 * routes each event to listeners of the path or its parent. addEventHandler should be called
 * before such changes arrive, because handleEvent invokes the handler directly.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.Logger;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;

public class DirectoryWatcher extends Thread {

	/**
	 * Set when run starts and cleared only by an interrupt while waiting in take; a second run
	 * call on this instance throws while it is true.
	 */
	private boolean isRunning = false;
	
	private WatchService watcher;
	/**
	 * Maps each live registration key back to its directory; entries are dropped when a key is
	 * cancelled, found invalid or fails to reset.
	 */
	private ConcurrentMap<WatchKey, Path> keys;
	private Consumer<String> fsChangedEvent;

	/**
	 * Listeners per watched directory; copy-on-write lists let dispatch iterate a snapshot while
	 * other threads add or remove.
	 */
	private ConcurrentMap<Path, CopyOnWriteArrayList<DirectoryChangeListener>> listeners = new ConcurrentHashMap<>();

	/**
	 * A failure to open the watch service is only logged, and watcher and keys then stay null.
	 */
	public DirectoryWatcher() {
		try {
			this.watcher = FileSystems.getDefault().newWatchService();
			this.keys = new ConcurrentHashMap<>();
		} catch (Throwable e) {
			Logger.log(e);
		}

	}

	/**
	 * Registers p and each directory currently below it with the same listener; a failure is
	 * logged, and directories registered before it stay registered.
	 */
	public void addFolderTreeListener(Path p, DirectoryChangeListener listener) {
		try {
			registerTree(p, listener);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}
	
	public void addEventHandler(Consumer<String> fsChangedEvent) {
		this.fsChangedEvent = fsChangedEvent;
	}

	/**
	 * Watches only p itself, so events reach the listener for entries directly inside p, not
	 * deeper.
	 */
	public void addFileListener(Path p, DirectoryChangeListener listener) {
		try {
			watchPath(p, listener);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}
	
	public void removeListener(DirectoryChangeListener listener) {
		// Entries whose only listener is this one are collected and removed at the end, so their
		// keys can be found and cancelled first.
		Set<Map.Entry<Path, CopyOnWriteArrayList<DirectoryChangeListener>>> toRemove = new HashSet<>();
		for (Map.Entry<Path, CopyOnWriteArrayList<DirectoryChangeListener>> e : listeners.entrySet()) {
			List<DirectoryChangeListener> listeners = e.getValue();
			if (listeners.isEmpty())
				continue;
			if (listeners.contains(listener)) {
				// The last listener for a path takes the whole entry with it, including the watch
				// keys for that path and its subdirectories that no other listener watches.
				if (listeners.size() == 1) {// we should remove listener and path from Map and cancel watch key
					toRemove.add(e);
				}else {
					listeners.remove(listener);
				}
			}
		}
		
		Set<WatchKey> setKeysToCancel = new HashSet<>();
		Set<Path> removedPaths = toRemove.stream().map(Map.Entry::getKey).collect(Collectors.toSet());
		// A key is cancelled when its directory is a removed path, or lies under one and has no
		// listener entry of its own. Example: removing the sole listener of /m while /m/a keeps
		// its own list leaves the /m/a key alive.
		for(Map.Entry<Path, CopyOnWriteArrayList<DirectoryChangeListener>> entry: toRemove) {
			for (WatchKey wk : getKeysByPath(entry.getKey())) {
				Path keyPath = keys.get(wk);
				if (keyPath != null && (removedPaths.contains(keyPath) || !listeners.containsKey(keyPath))) {
					setKeysToCancel.add(wk);
				}
			}
		}
		for (WatchKey wk: setKeysToCancel) {
			wk.cancel();
			keys.remove(wk);
		}
		// The two-argument remove drops an entry only if it still maps to the same list, so a list
		// replaced meanwhile by a merge in watchPath is kept.
		toRemove.forEach(entry -> listeners.remove(entry.getKey(), entry.getValue()));
	}

	/**
	 * Drops p and every listener entry under it without notifying anyone, then cancels the keys of
	 * those directories; startsWith compares whole path elements, so /m/ab is not under /m/a.
	 */
	public void stopListen(Path p) {
		this.listeners.remove(p);
		Object[] remove = listeners.keySet().stream().filter(e -> e.startsWith(p)).toArray();
		for(Object path : remove) {
			listeners.remove(path);
		}
		getKeysByPath(p).forEach(k -> {
			k.cancel();
			keys.remove(k);}
		);
	}
	
	/**
	 * Flattened into a set, so a listener registered for several directories appears once.
	 */
	public Set<DirectoryChangeListener> getListeners(){
		return this.listeners.values().stream().flatMap(set -> set.stream()).collect(Collectors.toSet());
	}

	/**
	 * Any throwable other than the interrupt ends the thread with a log entry; either way the
	 * watch service is closed and the remaining keys are cancelled and dropped.
	 */
	@Override
	public void run() {
		if (this.isRunning)
			throw new IllegalStateException();
		try {
			this.isRunning = true;
			while (this.isRunning) {
				pollAndDispatch();
			}
		} catch (Throwable e) {
			Logger.log(e, "DirectoryWatcher is down");
		} finally {
			if (this.watcher != null) {
				try {
					this.watcher.close();
				} catch (IOException e) {
					Logger.log(e);
				}
			}
			this.watcher = null;
			this.keys.keySet().forEach(WatchKey::cancel);
			this.keys = null;
		}
	}

	/**
	 * The walk visits a directory before its children, so each directory is watched before its
	 * subdirectories; the default walk does not follow symbolic links.
	 */
	private void registerTree(final Path rootPath, DirectoryChangeListener listener) throws IOException {
		Files.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {
			public FileVisitResult registerDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				watchPath(dir, listener);
				return FileVisitResult.CONTINUE;
			}

			/**
			 * Every visited directory is registered for watching.
			 */
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				return registerDirectory(dir, attrs);
			}
		});
	}

	/**
	 * Registering a directory again returns its existing key, so put only refreshes the mapping;
	 * merge copies the old list plus the new listener into a new list, and the same listener added
	 * twice is stored twice.
	 */
	private void watchPath(Path p, DirectoryChangeListener listener) throws IOException {
		WatchKey key = p.register(this.watcher, StandardWatchEventKinds.ENTRY_CREATE,
				StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
		this.keys.put(key, p);
		this.listeners.merge(p, new CopyOnWriteArrayList<DirectoryChangeListener>(Arrays.asList(listener)),
				(oldValue, value) -> Stream.of(oldValue, value).flatMap(Collection::stream)
						.collect(Collectors.toCollection(CopyOnWriteArrayList::new)));
	}

	private void pollAndDispatch() {
		WatchKey key = null;
		try {
			// Blocks until a key is signalled; an interrupt restores the thread's interrupt flag
			// and clears isRunning, which ends the run loop.
			key = this.watcher.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			this.isRunning = false;
			return; // interrupted while waiting for a key
		}

		// A key cancelled after it was queued is dropped from keys and its events are not
		// dispatched.
		if (!key.isValid()) {
			Path p = this.keys.remove(key);
			if (p == null) {
				Logger.error("WatchKey was cancelled while its event was enqueued, and it is not recognized: %s", key);
			}
			return;
		}

		Path dir = this.keys.get(key);
		if (dir == null) {
			Logger.error("WatchKey not recognized: %s", key);
			return;
		}
		// Overflow events carry no file context, so they are skipped and lost events are not
		// reported.
		key.pollEvents().stream().filter(this::isNotOverflow).forEach(event -> handleEvent(dir, event));
		
		// reset re-arms the key; false means it is no longer valid, so its mapping is removed.
		boolean valid = key.reset();
		if (!valid) {
			this.keys.remove(key);
		}
	}

	private boolean isNotOverflow(WatchEvent<?> event) {
		return event.kind() != StandardWatchEventKinds.OVERFLOW;
	}

	private void handleEvent(Path p, WatchEvent<?> event) {
		WatchEvent.Kind<?> kind = event.kind();
		// The event context is the entry name relative to the watched directory, so it is resolved
		// against p to get the full path.
		Path path = p.resolve((Path) event.context());
		String fileName = path.toString();
		// A model file change is sent only to the string handler, with the watched directory, and
		// skips listener dispatch.
		if (ExternalAlpUtils.isModelAlpFile(fileName)) {// model.alp was changed
			this.fsChangedEvent.accept(p.toString());
			return;
		}
		// The index is found in a slash-normalised copy and used to cut the original string;
		// single-character replacement keeps the length, so offsets match. Example: for
		// /w/m/_alp/a.xml the handler receives /w/m/, and dispatch to listeners still continues.
		int alpDirectoryIndex = fileName.replace('\\', '/').indexOf("_alp");
		if(alpDirectoryIndex > 0) { // there is _alp folder in path, so we have to check file extension
	        if (StringUtilities.endsWithIgnoreCase(fileName, ".xml") || StringUtilities.endsWithIgnoreCase(fileName, ".java")) {
	            this.fsChangedEvent.accept(path.toString().substring(0, alpDirectoryIndex));
	        }
		}
		if (kind.equals(StandardWatchEventKinds.ENTRY_CREATE)) {
			processCreate(path);
			// a created directory is registered explicitly for every listener of its parent
			try {
				// NOFOLLOW_LINKS keeps a link to a directory from being walked, and registerTree
				// covers any contents the new directory already has.
				if(Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
					List<DirectoryChangeListener> listeners = Collections
							.unmodifiableList(this.listeners.get(path.getParent()));
					for (DirectoryChangeListener l : listeners) {
						registerTree(path, l);
					}
				}
			} catch (IOException e) {
				Logger.log(e);
			}
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_DELETE)) {
			processDelete(path);
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
			processModify(path);
		}
	}

	/**
	 * Listeners of the parent are notified, since a new entry has no list of its own yet;
	 * asyncExec queues each call to run later on the SWT UI thread.
	 */
	protected void processCreate(final Path p) {
		this.listeners.getOrDefault(p.getParent(), new CopyOnWriteArrayList<>()).forEach(l -> {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					l.onCreate(p);
				}
			});
		});
	}

	/**
	 * A watched directory's own listeners are notified if it has any, otherwise those of its
	 * parent.
	 */
	protected void processDelete(final Path p) {
		this.listeners.getOrDefault(p, this.listeners.getOrDefault(p.getParent(), new CopyOnWriteArrayList<>())).forEach(l -> {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					l.onDelete(p);
				}
			});
		});
	}

	/**
	 * Same lookup as for delete: the path's own listeners first, then its parent's.
	 */
	protected void processModify(final Path p) {
		this.listeners.getOrDefault(p, this.listeners.getOrDefault(p.getParent(), new CopyOnWriteArrayList<>())).forEach(l -> {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					l.onModify(p);
				}
			});
		});
	}
	
	/**
	 * Includes the key of p itself and of every registered directory beneath it.
	 */
	private Set<WatchKey> getKeysByPath(Path p) {
		return
		keys.entrySet().stream()
			.filter(pathWithKey -> pathWithKey.getValue().startsWith(p))
			.map(pathWithKey -> pathWithKey.getKey())
			.collect(Collectors.toSet());
	}
}
