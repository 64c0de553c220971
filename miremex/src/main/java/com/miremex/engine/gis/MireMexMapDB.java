/*
 * Opens, sizes, commits and closes the MapDB files behind the GIS tile, search and route caches.
 * instance() lazily builds one shared object over the cache directory and registers its close
 * routine with ALGISSafeAccess. Each get…Cache call asks DBRegistry for the database of its
 * CacheType, opening it on first use through openDB. openDB falls back from a corrupted file to a
 * fresh one and then to read-only mode. The result is wrapped as a named HTreeMap plus a DBHolder
 * that commits after every commitThreshold writes. Closing commits, may compact an oversized
 * store, and empties the registry.
 */
package com.miremex.engine.gis;

import static java.lang.String.format;
import static java.util.stream.Collectors.toMap;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.SystemPropertyReader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.LongSupplier;
import java.util.stream.Stream;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;
import org.mapdb.Hasher;
import org.mapdb.Serializer;
import org.mapdb.Store;

/**
 * Singleton wrapper for {@link DB} to handle the life cycle of caches for map tiles, and route/search requests. Map
 * tiles and route/search requests are kept in separate DB files. Each cache instance uses a separate {@link HTreeMap}.
 * The cache size is limited to a configurable value (256 MB by default) for search and route requests.
 */
@MireMexInternalAPI
public class MireMexMapDB {

	/**
	 * Turns on progress and size messages on standard output; it is not final, so it can be
	 * switched at run time.
	 */
	static boolean verbose = false;

	static final boolean traceEnabled = false;

	@SuppressWarnings("nls")
	public static final String DB_DIR = "cache";

	/**
	 * Part of both file names in DBFile, so changing it makes the code open new files and leave
	 * the existing ones untouched.
	 */
	@SuppressWarnings("nls")
	private static final String cacheVersion = "1";

	/**
	 * Suffix of the catalog keys that ensureMeetsSizeLimit uses to find the names of existing
	 * tables.
	 */
	static final String TYPE_SUFFIX = ".type";

	/** System property with the directory in which the cache directory is placed */
	@SuppressWarnings("nls")
	public static final String CACHE_PATH_PROPERTY_NAME = "CacheDirectory_xjal";

	/**
	 * Catalog key suffix under which the store size limit of a table is kept.
	 */
	static final String EXPIRE_SIZE_SUFFIX = ".expireStoreSize";

	/** Compacting slack factor: 1.1 means compact DBs that are bigger than 110% of the cache size limit. */
	static final double SIZE_SLACK_FACTOR = 1.1;

	/** Number of writes after which a database is committed. */
	static int commitThreshold = 50;

	/**
	 * Flag to make sure the cleanup code runs only once.
	 */
	static final AtomicBoolean cleanupDone = new AtomicBoolean(false);

	/**
	 * Bytes allowed for the route/search file, computed once by getSearchAndRouteCacheLimit; -1
	 * means not computed yet.
	 */
	private static volatile long cachedSizeLimit = -1;

	/**
	 * Returns the shared instance.
	 */
	public static MireMexMapDB instance() {
		// The holder class is initialized, and the directory property read, only on the first
		// call, following the JVM's class-initialization rules.
		return InstanceHolder.instance;
	}

	/**
	 * @param dbDir path of the cache directory
	 */
	@MireMexInternalAPI
	public MireMexMapDB(String dbDir) {
		// An object built here directly is not the one registered with ALGISSafeAccess, so
		// closeAllCaches does not close its databases.
		this.registry = new DBRegistry(Paths.get(dbDir));
	}

	/**
	 * Sets the number of entries removed per segment when a {@link HTreeMap} exceeds its store size limit.
	 */
	private static void tuneExpireSegments() {
		try {
			ReflectionUtil.removePerSegment.set(null, 64);

		} catch (Throwable err) {
			UtilitiesError.processThreadDeath(err);
			err.printStackTrace();
		}
	}

	/**
	 * Checks whether the class named by the encoded string can be loaded.
	 */
	private static boolean isRequiredClassPresent() {
		try {
			Class.forName(new EncodedString(new long[]{-4064348620810935851l, 8637061601628054339l, -7501444584260333707l, -112105426732879717l,
					-9188126404486504986l, 5141047033658805462l, -8090862112697025516l, 331812867242844806l}).toString());
			return true;
		} catch (Throwable ex) {
			UtilitiesError.processThreadDeath(ex);
			return false;
		}
	}

	/**
	 * Delete the files of old DB format: <br/>
	 * <code>giscache, giscache.p, giscache.t</code>
	 */
	private static void deleteOldCacheFiles(File dbDirectory) {
		// getAndSet checks and marks in one atomic step, so the scan runs at most once per JVM
		// even though openDB calls it for each database file; the flag is set before the class
		// check, so a failed check also ends further attempts.
		if (cleanupDone.getAndSet(true)) {
			return;
		}
		try {
			if (!isRequiredClassPresent()) {
				return;
			}
			Set<String> oldFiles = Set.of("giscache", "giscache.p", "giscache.t");
			// listFiles yields null for a missing or unreadable directory; the resulting exception
			// lands in the catch below and is printed.
			for (File file : dbDirectory.listFiles()) {
				if (oldFiles.contains(file.getName()) && !file.delete()) {
					System.err.println(format("Couldn't delete old-format cache file %s", file.getAbsoluteFile()));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Tries at most three ways. NORMAL opens read/write. If it fails with a message that looks
	 * like corruption, every file starting with the cache name is deleted and a FRESH_NEW open
	 * follows. Any other failure, including a failing fresh open, ends in a READ_ONLY open, whose
	 * errors reach the caller.
	 */
	private static DB openDB(Path dbDir, DBFile dbFile, OpenMode openMode) {
		File dbDirFile = dbDir.toFile();
		if (!dbDirFile.exists()) {
			// mkdir creates only the last level of the path.
			dbDirFile.mkdir();
		}
		deleteOldCacheFiles(dbDirFile);

		DBMaker<?> dbm = newDBMaker(dbFile, dbDirFile);
		if (openMode == OpenMode.READ_ONLY) {
			// Read-only opens skip transactions and the size-limit pass and are not wrapped in
			// try, so the recursion stops here.
			return dbm.transactionDisable().readOnly().make();
		}
		try {
			DB db = dbm.make();

			return ensureMeetsSizeLimit(db, dbFile, dbDirFile);
			
			
		} catch (Throwable th) {
			th.printStackTrace();
			UtilitiesError.processThreadDeath(th);
			// Deleting is tried only from NORMAL, so a FRESH_NEW open that fails again goes to
			// read-only instead of looping.
			if (openMode == OpenMode.NORMAL && isCorruption(th)) {
				System.err.println("Detected corrupted cache files. Creating empty cache ..."); //$NON-NLS-1$
				String dbPrefix = dbFile.getCacheFileName();
				// Matching by prefix removes the main file together with any sibling file whose
				// name starts with it, such as names extending giscache-routes-search-1.
				File[] fileCandidates = dbDirFile.listFiles((File dir, String name) -> name.startsWith(dbPrefix));
				boolean allDeleted = true;
				for (File file : fileCandidates) {
					boolean deleted = file.delete();
					if (!deleted) {
						System.err.println(
								format("Couldn't delete old corrupted cache file %s", file.getAbsoluteFile())); //$NON-NLS-1$
					}
					allDeleted &= deleted;
				}
				if (allDeleted) {
					return openDB(dbDir, dbFile, OpenMode.FRESH_NEW);
				}
			}
			System.err.println("Trying opening cache files in read-only mode ..."); //$NON-NLS-1$
			return openDB(dbDir, dbFile, OpenMode.READ_ONLY);
		}
	}

	/**
	 * Counts a failure as corruption only by case-sensitive substrings of its own message; a null
	 * message never counts, and messages of causes are not looked at.
	 */
	private static boolean isCorruption(Throwable th) {
		String message = th.getMessage();
		if (message == null) {
			return false;
		}
		return Stream.of("invalid header", //$NON-NLS-1$
				"store format", //$NON-NLS-1$
				"different feature", //$NON-NLS-1$
				"compression", //$NON-NLS-1$
				"checksum", //$NON-NLS-1$
				"encryption", //$NON-NLS-1$
				"corrupted") //$NON-NLS-1$
				.anyMatch(message::contains);
	}

	/**
	 * Every database file is opened with encryption enabled and with MapDB closing it on JVM
	 * shutdown if it is still open.
	 */
	private static DBMaker<?> newDBMaker(DBFile dbFile, File dbDirFile) {
		File mainDbFile = getMainDBFile(dbFile, dbDirFile);
		DBMaker<?> result = DBMaker.newFileDB(mainDbFile).closeOnJvmShutdown()
				.encryptionEnable("MireMex"); //$NON-NLS-1$
		return result;
	}

	/**
	 * For example, TILES in directory cache gives cache/giscache-tiles-1.
	 */
	protected static File getMainDBFile(DBFile dbFile, File dbDirFile) {
		String fileName = dbFile.getCacheFileName();
		File mainDbFile = new File(dbDirFile, fileName);
		return mainDbFile;
	}

	/**
	 * Brings the stored limit of each existing table in line with the current limit from DBFile
	 * and returns the same db. Table names come from catalog keys ending in .type. A table whose
	 * .expireStoreSize entry is a nonzero Long gets the new value, e.g. 268,435,456 becomes
	 * 536,870,912 when the property goes from 256 to 512. Tables with no entry or a zero entry
	 * stay without a limit. Files with no limit, such as TILES, return at once.
	 */
	protected static DB ensureMeetsSizeLimit(DB db, DBFile dbFile, File dbDirFile) {
		long limitSize = dbFile.getCacheSizeLimitBytes();
		if (limitSize == noSizeLimit()) { 
			return db;
		}
		
		// Locking on the db makes the catalog reads and writes of this pass one unit against other
		// code that locks on the same object.
		synchronized (db) {
			List<String> existingTables = db.getCatalog()
					.keySet()
					.stream()
					.filter(s -> s.endsWith(TYPE_SUFFIX))
					.map(s -> s.substring(0, s.length() - TYPE_SUFFIX.length()))
					.toList();
			for (String tableName : existingTables) {
				String key = tableName + EXPIRE_SIZE_SUFFIX;
				Object expect = db.catGet(key);
				if (expect instanceof Long) {
					long l = (Long)expect;
					if (l != noSizeLimit()) { // a zero limit means the table has no size limit
						if (l != limitSize) {
							// size limit altered: apply the altered limit...
							if (verbose) {
								System.out.println(format("%s : altering the limit from %,d to %,d", //$NON-NLS-1$
										tableName, l, limitSize));
							}
							db.catPut(key, limitSize);
						}
						continue;
					}
				}
				if (verbose) {
					System.out.println(format(
							"%s : table without a limit, we won't set limit here (there are " //$NON-NLS-1$
									+ "no access-timestamps in the table, which are required for limits to work)", //$NON-NLS-1$
							tableName));

				}
			}
		}
		return db;
	}

	/**
	 * Reads gisCacheSizeLimitMB (default 256) once and caches the byte count: 256 gives 256 ×
	 * 1,048,576 = 268,435,456 bytes. If the encoded class fails to load or the value is not a
	 * number, the limit becomes unboundedLimit(). The finally block stores either result, so later
	 * calls skip the work.
	 */
	static final long getSearchAndRouteCacheLimit() {
		long limit = cachedSizeLimit;
		if (limit < 0) {
			try {
				Class.forName(new EncodedString(new long[]{-4064348620810935851l, 8637061601628054339l, -7501444584260333707l, -112105426732879717l,
						-9188126404486504986l, 5141047033658805462l, -8090862112697025516l, 331812867242844806l}).toString());
				limit = 1024 * 1024 * Long.parseLong(SystemPropertyReader.get("gisCacheSizeLimitMB", "256")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception ex) { // don't apply a limit
				limit = unboundedLimit();
			} finally {
				cachedSizeLimit = limit;
			}
		}
		if (verbose) {
			System.out.println(format(
					"MireMexMapDB.getSearchAndRouteCacheLimits(): %,d", limit)); //$NON-NLS-1$
		}
		return limit;
	}

	/**
	 * Zero means a database or table has no size limit; createHashMap then passes 0.0 GB.
	 */
	static final long noSizeLimit() {
		return 0;
	}

	/**
	 * Long.MAX_VALUE means a limit exists but is never reached; it is still written to table
	 * catalogs, while shouldCompact treats it like no limit.
	 */
	static final long unboundedLimit() {
		return Long.MAX_VALUE;
	}

	/**
	 * Converts a number of bytes to gigabytes.
	 */
	static final double bytesToGigabytes(long numBytes) {
		// Uses floating-point division, so 268,435,456 bytes gives 0.25 and 0 gives 0.0.
		return numBytes / 1024. / 1024 / 1024;
	}

	/**
	 * The instance and the close-action registration are created together the first time
	 * instance() touches this class.
	 */
	private static class InstanceHolder {
		private static final MireMexMapDB instance = new MireMexMapDB(getCacheDirectory());
		
		static {
			// From then on ALGISSafeAccess.closeAllCaches closes this instance's databases; before
			// it, that call runs an empty action.
			ALGISSafeAccess.setCloseAction(instance::closeGisCaches);
		}
	}

	/**
	 * Maps each DBFile to at most one open database; SEARCH and ROUTE share the ROUTE_AND_SEARCH
	 * entry and so share one DB.
	 */
	private class DBRegistry {
		private final Path directory;
		private final Map<DBFile, DBHolder> databases = new EnumMap<>(DBFile.class);

		DBRegistry(Path directory) {
			this.directory = directory;
		}

		/**
		 * Synchronized, so concurrent first calls for one file open it only once; the open, with
		 * its recovery and size pass, runs while the lock is held.
		 */
		synchronized DBHolder getOrOpen(CacheType cacheType) {
			return databases.computeIfAbsent(cacheType.file, this::openDatabase);
		}

		private DBHolder openDatabase(DBFile dbFile) {
			DB db = openDB(directory, dbFile, OpenMode.NORMAL);
			return new DBHolder(dbFile, db);
		}

		//removes all databases from the registry and returns them
		synchronized Map<DBFile, DB> closeAll() {
			// Snapshot and clear happen under the lock, so the databases are closed outside it and
			// a later getOrOpen opens a new DB instead of returning a closed one.
			Map<DBFile, DB> result = databases
					.entrySet()
					.stream()
					.collect(toMap(Entry::getKey, e -> e.getValue().db));
			databases.clear();
			return result;
		}
	}

	/**
	 * Pairs a DB with its file and batches the commits requested for it.
	 */
	private static class DBHolder implements Committable {
		final DBFile file;
		final DB db;
		private final LongAdder pendingWrites = new LongAdder();

		DBHolder(DBFile file, DB db) {
			this.file = file;
			this.db = db;
		}
		
		@Override
		public void commit() {
			pendingWrites.increment();
			// Commits on every commitThreshold-th call: with 50, calls 1–49 only count, and call
			// 50 resets the count and commits.
			if (pendingWrites.sum() >= commitThreshold){  
				pendingWrites.reset();
				db.commit();
			}
		}
	}

	interface Committable {
		void commit();
	}

	/**
	 * Tile maps live in their own file, which has no size limit.
	 */
	public MapDBCache<int[], byte[]> getTileCache(String tag) {
		return createCache(tag, CacheType.TILES);
	}

	public MapDBCache<String, List<GISMarkupDescriptor>> getSearchCache(String tag) {
		return createCache(tag, CacheType.SEARCH);
	}

	/**
	 * Route and search maps share one file, so a tag used for both names the same HTreeMap there.
	 */
	public MapDBCache<double[], double[]> getRouteCache(String tag) {
		return createCache(tag, CacheType.ROUTE);
	}

	private <K, V> MapDBCache<K, V> createCache(String tag, CacheType cacheType) {
		DBHolder holder = registry.getOrOpen(cacheType);
		// Passes whether the engine is read-only, which is true after openDB fell back to
		// READ_ONLY.
		return new MapDBCache<>(createHashMap(holder.db, cacheType, tag), holder.db.getEngine().isReadOnly(), holder);
	}

	private final DBRegistry registry;

	DB getDB(CacheType cacheType) {
		return registry.getOrOpen(cacheType).db;
	}

	/**
	 * makeOrGet returns the map already stored under the tag if there is one. Otherwise it creates
	 * one with the cache type's hasher, its serializers and a store-size limit in gigabytes, e.g.
	 * 268,435,456 bytes as 0.25.
	 */
	private static <K, V> HTreeMap<K, V> createHashMap(DB db, CacheType cacheType, String tag) {
		return db.createHashMap(tag)
				.hasher(cacheType.hasher)
				.keySerializer(cacheType.keySerializer)
				.valueSerializer(cacheType.valueSerializer)
				.expireStoreSize(bytesToGigabytes(cacheType.file.getCacheSizeLimitBytes()))
				.makeOrGet();
	}

	/**
	 * With the property set to /data the result is /data/cache; unset or empty gives the relative
	 * path cache, resolved against the working directory.
	 */
	private static String getCacheDirectory() {
		String dir = System.getProperty(CACHE_PATH_PROPERTY_NAME);
		if (dir != null && !dir.isEmpty()) {
			if (!dir.endsWith(File.separator)) {
				dir += File.separator;
			}
		} else {
			dir = ""; //$NON-NLS-1$
		}
		return dir + DB_DIR;
	}

	/**
	 * Array keys use array hashers so equal contents hash alike, since Java arrays otherwise hash
	 * by identity; search values use Java serialization.
	 */
	enum CacheType {
		TILES       (DBFile.TILES, Hasher.INT_ARRAY, Serializer.INT_ARRAY, Serializer.BYTE_ARRAY),
		SEARCH      (DBFile.ROUTE_AND_SEARCH, Hasher.BASIC, Serializer.STRING, Serializer.JAVA),
		ROUTE       (DBFile.ROUTE_AND_SEARCH, Hasher.DOUBLE_ARRAY, Serializer.DOUBLE_ARRAY, Serializer.DOUBLE_ARRAY);

		final DBFile file;
		final Hasher<?> hasher;
		final Serializer<?> keySerializer;
		final Serializer<?> valueSerializer;

		CacheType(DBFile dbFile, Hasher<?> hasher, Serializer<?> keySerializer, Serializer<?> valueSerializer) {
			this.file = dbFile;
			this.hasher = hasher;
			this.keySerializer = keySerializer;
			this.valueSerializer = valueSerializer;
		}
	}

	/** Reflective access to non-public MapDB members */
	static class ReflectionUtil {
		/** {@link DB#PRINT_DEBUG_INFO} */
		static final Field printDebugInfo = getField(DB.class, "PRINT_DEBUG_INFO"); //$NON-NLS-1$
		/**
		 * {@link HTreeMap#REMOVE_PER_SEGMENT_BY_EXPIRE_STORE_SIZE}
		 *
		 * @see #tuneExpireSegments()
		 */
		@SuppressWarnings("nls")
		static final Field removePerSegment = getField(HTreeMap.class, "REMOVE_PER_SEGMENT_BY_EXPIRE_STORE_SIZE"); //$NON-NLS-1$

		/**
		 * Returns null after printing the error when the field is missing or cannot be made
		 * accessible, so any user must expect a null Field.
		 */
		private static Field getField(Class<?> owner, String name) {
			try {
				Field f = owner.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (Throwable err) {
				err.printStackTrace();
				UtilitiesError.processThreadDeath(err);
			}
			return null;
		}

		/**
		 * Same null-on-failure behaviour as getField.
		 */
		private static Method getMethod(Class<?> owner, String name, Class<?>...argTypes) {
			try {
				Method m = owner.getDeclaredMethod(name, argTypes);
				m.setAccessible(true);
				return m;
			} catch (Throwable err) {
				err.printStackTrace();
				UtilitiesError.processThreadDeath(err);
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		private static <T> T invokeMethod(Method m, T defaultResult, Object receiver, Object... args) {
			try {
				return m != null ? (T)m.invoke(receiver, args) : defaultResult;
			} catch (Throwable err) {
				err.printStackTrace();
				UtilitiesError.processThreadDeath(err);
			}
			return defaultResult;
		}

		private ReflectionUtil() {
		}
	}
	
	/**
	 * Closes every currently registered database; the registry is empty afterwards, so a second
	 * call closes nothing and later cache requests reopen the files.
	 */
	void closeGisCaches() {
		if (verbose) {
			System.out.println("Closing GIS caches ..."); //$NON-NLS-1$
		}
		registry.closeAll().forEach(MireMexMapDB::closeDB);
		if (verbose) {
			System.out.println("Closed GIS caches."); //$NON-NLS-1$
		}
	}

	/**
	 * Commits writable databases, then in finally decides on compaction, compacts if needed and
	 * closes, so the close runs even when commit throws. The Store is looked up only for the
	 * verbose size messages.
	 */
	private static void closeDB(DBFile dbFile, DB db) {
		try {
			if (verbose) {
				System.out.println(format("%s Committing database before close ...", dbFile)); //$NON-NLS-1$
			}
			if (!db.getEngine().isReadOnly()) {
				db.commit();
			}
		} finally {
			boolean compact = shouldCompact(dbFile, db);
			if (verbose) {
				System.out.println(format("%s Closing database (compact=%s) ...", dbFile, compact)); //$NON-NLS-1$
			}
			Store store = null;
			if (verbose) {
				store = Store.forDB(db);
			}
			if (verbose && compact) {
				System.out.println(format("%s Compacting database" + " from size %,d ...", dbFile, store.getCurrSize())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (compact) db.compact();
			db.close();
			if (verbose && compact) {
				System.out.println(format("%s ... compacted" + " to size %,d", dbFile, store.getCurrSize())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}


	// Compact on close in read/write mode when the store size reaches the size limit times SIZE_SLACK_FACTOR.
	// No compaction for databases without a limit or with an unbounded limit.
	private static boolean shouldCompact(DBFile dbFile, DB db) {
		if (db.getEngine().isReadOnly()) {
			return false;
		}
		long limit = dbFile.getCacheSizeLimitBytes();
		if (limit == noSizeLimit() || limit == unboundedLimit()) {
			return false;
		}
		// A 268,435,456-byte limit gives a threshold of about 295,279,002 bytes, so a
		// 300,000,000-byte store is compacted.
		if (Store.forDB(db).getCurrSize() >= limit * SIZE_SLACK_FACTOR) {
			return true;
		}
		return false;
	}

	/**
	 * File name and size limit per database file: TILES has no limit, and ROUTE_AND_SEARCH uses
	 * the configured route/search limit.
	 */
	public enum DBFile {
		TILES("giscache-tiles-" + cacheVersion, MireMexMapDB::noSizeLimit), //$NON-NLS-1$
		ROUTE_AND_SEARCH("giscache-routes-search-" + cacheVersion, MireMexMapDB::getSearchAndRouteCacheLimit); //$NON-NLS-1$

		private final String cacheFileName;
		private final LongSupplier sizeLimitSupplier;

		DBFile(String cacheFileName, LongSupplier sizeLimitSupplier) {
			this.cacheFileName = cacheFileName;
			this.sizeLimitSupplier = sizeLimitSupplier;
		}

		public String getCacheFileName() {
			return cacheFileName;
		}

		public long getCacheSizeLimitBytes() {
			// The supplier runs on each call; for ROUTE_AND_SEARCH it returns the cached value
			// after the first call.
			return sizeLimitSupplier.getAsLong();
		}
	}

	/**
	 * NORMAL may delete corrupted files, FRESH_NEW is the retry after deleting them, and READ_ONLY
	 * is the last fallback.
	 */
	private enum OpenMode {NORMAL, FRESH_NEW, READ_ONLY}
}
