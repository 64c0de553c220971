package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Pair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps and stores main properties and counters to create log tables.
 * The properties object encapsulates counters and allows to easily reset them before simulation.
 */
@MireMexInternalAPI
public class DatabaseLogProperties implements Serializable {
    private static final long serialVersionUID = -4002893644036580916L;

    int logTableCounter = 0;
    int columnCounter = 0;
    Set<String> usedNames = new HashSet<>();
    int rowCounter = 0;
    int recordCounter = 0;
    final Map<Class<?>, Integer> classIds = new HashMap<>();

    final Map<Pair<Integer, String>, Integer> pairIds = new HashMap<>();

    final Map<Long, Integer> longIds = new HashMap<>();
    boolean ready = true;

    /**
     * Puts every field back to its initial value, so each run numbers tables, columns, rows and
     * ids from zero again. A field added to this class needs a matching line here.
     */
    @MireMexInternalAPI
    public void resetBeforeStart() {
        logTableCounter = 0;
        columnCounter = 0;
        usedNames.clear();
        rowCounter = 0;
        recordCounter = 0;
        classIds.clear();
        pairIds.clear();
        longIds.clear();
        ready = true;
    }
}
