/*
 * Holds the rows of a database query as a list that starts with one null slot per row and fills
 * them in blocks of 50000 rows on a single background thread. Reading a slot whose block is not
 * loaded yet queues that block's load after a short pause and returns the placeholder. When a
 * block finishes, registered listeners are told on the SWT display thread so the view can redraw.
 * Row count and table structure are read once at construction, either inline or as the first
 * background task.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseManager;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.util.ALListenerList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.Function;

import org.eclipse.swt.widgets.Display;

/**
 * List which is filled in with batches of data by demand.
 */
public class SQLBatchedList<E> extends ArrayList<E> implements IBatchedList<E> {

    private static final long serialVersionUID = -4876675865810274200L;
    private static final int POLL_INTERVAL_MS = 200;
    /**
     * Holds one flag per 50000-row block, nonzero once that block is loaded; it stays null until
     * initialize has counted the rows, so readers copy it to a local before using it.
     */
    private volatile AtomicIntegerArray loadedRanges;
    private SelectQueryProperties queryProperties;
    private ALListenerList<IBatchLoadedListener> batchListeners = new ALListenerList<>();
    private final ThreadPoolExecutor executor;
    private final Function<ResultSet, E> rowMapper;
    private final E placeholder;
    /** The range for latest requested data. */
    private volatile int lastRequestedRange = -1;
    /**
     * Runs before each requested load so that, while the user scrolls, a later request can clear
     * the queue and replace a load that has not started yet.
     */
    private Runnable throttleTask = () -> {
        try {
            Thread.sleep(POLL_INTERVAL_MS);
        }
        catch (Exception ex) {
            ErrorHandlingUtils.log(ex);
        }
    };
    private SQLTableStructure structure;
    private final IDatabaseTableEditorInput<?> editorInput;


    public SQLBatchedList(IDatabaseTableEditorInput<?> editorInput, SelectQueryProperties queryProperties,
                          Function<ResultSet, E> function, E placeholder, boolean async) {
        super(0);
        this.editorInput = editorInput;
        this.queryProperties = queryProperties;
        this.rowMapper = Objects.requireNonNull(function);
        this.placeholder = placeholder;
        // One worker thread with an unbounded queue runs tasks in submission order, and the thread
        // exits after 300 ms idle.
        executor = new ThreadPoolExecutor(1, 1, 300, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        if (async) {
            executor.execute(() -> initialize());
        } else {
            initialize();
        }
    }

    private void initialize() {
        try {
            int rowCount = ALDB.data(DatabaseManager.global()).getRowCount(this.editorInput.getElement(), queryProperties);
            // Pads the list with rowCount nulls so every index is valid before any data arrives.
            addAll(Arrays.asList((E[]) new Object[rowCount]));
            // For example, 120000 rows give 120000 / 50000 + 1 = 3 block flags, covering rows 0 to
            // 149999.
            loadedRanges = new AtomicIntegerArray((rowCount / 50000) + 1);
            structure = readStructure2();
            loadRange(0);
        }
        catch (SQLException ex) {
            ErrorHandlingUtils.log(ex);
        }
    }

    @Override
    public E get(int index) {
        E res = super.get(index);

        int rangeNumber = getRangeIndex(index);
        AtomicIntegerArray ranges = this.loadedRanges;

        // A null slot triggers a request only when its block is not yet marked loaded; otherwise
        // the stored value is returned as is.
        if (res == null && ranges != null && rangeNumber < ranges.length() && !isRangeLoaded(rangeNumber)) {
            // Repeated reads from the same block, as during a repaint, submit nothing more; a
            // different block drops pending tasks so only the newest request waits 200 ms and then
            // loads.
            if (lastRequestedRange != rangeNumber) {
                lastRequestedRange = rangeNumber;
                executor.getQueue().clear();
                executor.execute(throttleTask);
                executor.execute(() -> loadRange(rangeNumber));
            }
            res = placeholder;
        }
        return res;
    }

    private SQLTableStructure readStructure2() {
        return ALDB.data(DatabaseManager.global()).readStructure(this.editorInput.getElement(), queryProperties);
    }


    private void loadRange(int rangeIndex) {
        if (isRangeLoaded(rangeIndex)) {
            return;
        }
        try {
            // Fetches up to 50000 rows starting at rangeIndex * 50000 (block 2 starts at row
            // 100000) and stores each mapped row at the index the callback supplies.
            ALDB.data(DatabaseManager.global()).forEachRow(this.editorInput.getElement(), queryProperties, rangeIndex * 50000, 50000, (rs, i) -> {
                set(i, rowMapper.apply(rs));
            });

            // Set only after every row of the block is stored, so until then get keeps returning
            // the placeholder for empty slots.
            loadedRanges.set(rangeIndex, 1);
            // Listeners are notified on the SWT display thread rather than on the loading thread.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    batchListeners.forEach(l -> l.batchLoaded());
                }
            });
        }
        catch (SQLException ex) {
            // Clearing the last request lets a later get on the same block queue it again instead
            // of being skipped.
            if (lastRequestedRange == rangeIndex) {
                lastRequestedRange = -1;
            }
            ErrorHandlingUtils.log(ex);
        }
    }

    @Override
    public void addBatchLoadedListener(IBatchLoadedListener listener) {
        batchListeners.addImpl(listener);
    }

    @Override
    public void removeBatchSelectedListener(IBatchLoadedListener listener) {
        batchListeners.removeImpl(listener);
    }

    /** Return whether range with given index contains loaded data */
    @Override
    public boolean isRangeLoaded(int index) {
        AtomicIntegerArray loadedRanges2 = this.loadedRanges;
        // Before initialize has run, no block counts as loaded.
        if (loadedRanges2 == null) {
            return false;
        }
        return loadedRanges2.get(index) != 0;
    }

    /**
     * Null until initialize has read it, which with async construction happens on the background
     * thread.
     */
    public SQLTableStructure getStructure() {
        return structure;
    }
}
