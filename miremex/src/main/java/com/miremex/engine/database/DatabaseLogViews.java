/*
 * Defines the database views that turn the raw simulation log tables into readable reports, with
 * one SQL SELECT template per enum constant. Each constant receives an ordered list of descriptors
 * for tables and SQL functions, and the constructor puts their names into the template by position
 * and wraps the result in a CREATE VIEW statement named after the constant's base name plus
 * "_log". The descriptors are also kept as the view's references, and the view's logging types are
 * the union of theirs, computed on first request and then cached. The value lookup finds a view by
 * that suffixed name.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Each template refers to its descriptors by position: %1$s is the first descriptor's name, %2$s
 * the second, and so on. Reordering or inserting a descriptor therefore changes which table or
 * function each placeholder names. Literal percent signs in LIKE patterns are written as %% so
 * that String.format leaves a single %. Blocks, resource units, pools and tasks are all rows of
 * the AGENTS table joined under different aliases, and their types come from AGENT_TYPES in the
 * same way.
 */
@MireMexInternalAPI
public enum DatabaseLogViews implements DatabaseLoggingObjectDescriptor {
    /**
     * Lists agents whose type name does not start with the libraries package prefix, with birth
     * and death dates. The LEFT JOIN to destroyed agents keeps agents that were never destroyed,
     * and for them DeathDate is null. The type and name columns pass through the two formatting
     * functions given as %4$s and %5$s, and the agent-name function takes both the name and the
     * ID.
     */
    AGENTS("agents", "SELECT %4$s(agent_types.NAME) type, %5$s(agents.NAME, agents.ID) name, agents.DATE BirthDate, destroyed_agents.DATE DeathDate FROM %1$s agent_types " +
            "INNER JOIN %2$s agents ON agent_types.ID = agents.AGENT_TYPE_ID " +
            "LEFT JOIN %3$s destroyed_agents ON agents.ID = destroyed_agents.AGENT_ID " +
            "WHERE agent_types.NAME NOT LIKE 'com.miremex.libraries.%%' " +
            "ORDER BY type, name", DatabaseLogTableType.AGENT_TYPES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.DESTROYED_AGENTS,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Uses the same query as AGENTS with the opposite LIKE test, so each agent type falls into
     * exactly one of the two views. Rows whose type name starts with the libraries package prefix
     * appear here as library blocks, with the same birth and death columns.
     */
    LIBRARY_BLOCKS("library_blocks", "SELECT %4$s(agent_types.NAME) type, %5$s(agents.NAME, agents.ID) name, agents.DATE BirthDate, destroyed_agents.DATE DeathDate FROM %1$s agent_types " +
            "INNER JOIN %2$s agents ON agent_types.ID = agents.AGENT_TYPE_ID " +
            "LEFT JOIN %3$s destroyed_agents ON agents.ID = destroyed_agents.AGENT_ID " +
            "WHERE agent_types.NAME LIKE 'com.miremex.libraries.%%' " +
            "ORDER BY type, name", DatabaseLogTableType.AGENT_TYPES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.DESTROYED_AGENTS,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Joins each logged parameter value to its owning agent and that agent's type, leaving out
     * library types. Both joins are INNER, so a parameter row whose AGENT_ID matches no agent, or
     * whose agent has no matching type, is dropped. The descriptor order here begins with the
     * parameters table, so %1$s is parameters and %3$s is agent types.
     */
    AGENT_PARAMETERS("agent_parameters", "SELECT %4$s(agent_types.NAME) agent_type, %5$s(agents.NAME, agents.ID) agent, parameters.PARAMETER_NAME parameter_name, parameters.PARAMETER_VALUE parameter_value FROM %1$s parameters " +
            "INNER JOIN %2$s agents ON parameters.AGENT_ID = agents.ID " +
            "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "WHERE agent_types.NAME NOT LIKE 'com.miremex.libraries.%%' " +
            "ORDER BY agent_type, agent",
            DatabaseLogTableType.AGENT_PARAMETERS, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Mirrors AGENT_PARAMETERS, but with LIKE instead of NOT LIKE, so it keeps only the
     * library-prefix types. Its columns are renamed block_type and block, and rows are ordered by
     * them.
     */
    LIBRARY_BLOCK_PARAMETERS("library_block_parameters", "SELECT %4$s(agent_types.NAME) block_type, %5$s(agents.NAME, agents.ID) block, parameters.PARAMETER_NAME parameter_name, parameters.PARAMETER_VALUE parameter_value FROM %1$s parameters " +
            "INNER JOIN %2$s agents ON parameters.AGENT_ID = agents.ID " +
            "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "WHERE agent_types.NAME LIKE 'com.miremex.libraries.%%' " +
            "ORDER BY block_type, block",
            DatabaseLogTableType.AGENT_PARAMETERS, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Lists one row per logged movement interval, with the agent's speed and start and stop dates,
     * ordered by start date across all agents. Unlike the parameter views, it applies no library
     * filter.
     */
    AGENT_MOVEMENT("agent_movement", "SELECT %4$s(agent_types.NAME) type, %5$s(agents.NAME, agents.ID) agent, agent_movement.SPEED speed, agent_movement.START_DATE start_date, agent_movement.STOP_DATE stop_date FROM %1$s agent_movement " +
            "INNER JOIN %2$s agents ON agent_movement.AGENT_ID = agents.ID " +
            "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "ORDER BY start_date",
            DatabaseLogTableType.AGENT_MOVEMENT, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * The inner query groups movement intervals per agent and weights each interval's speed by its
     * duration in milliseconds. CAST AS DOUBLE keeps the sums and divisions in floating point.
     * Example: intervals of 2000 ms at speed 3 and 3000 ms at speed 1 give total_meters
     * (6000+3000)/1000 = 9, total_seconds 5000/1000 = 5, and avg_speed_mps 9000/5000 = 1.8. The
     * outer query then adds the formatted agent and type names.
     */
    AGENT_MOVEMENT_STATS("agent_movement_stats", "SELECT %4$s(agent_types.NAME) type, %5$s(agents.NAME, agents.ID) agent, agent_movement.total_meters total_meters, agent_movement.total_seconds total_seconds, agent_movement.avg_speed_mps avg_speed_mps FROM ("
            + "   SELECT"
            + "     AGENT_ID,"
            + "     SUM(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE ) * SPEED) / 1000 total_meters,"
            + "     SUM(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 total_seconds,"
            + "     SUM(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE ) * SPEED)"
            + "       / SUM(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) avg_speed_mps"
            + "   FROM %1$s"
            + "   GROUP BY AGENT_ID) agent_movement"
            + " INNER JOIN %2$s agents ON agent_movement.AGENT_ID = agents.ID"
            + " INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID"
            + " ORDER BY type, agent",
            DatabaseLogTableType.AGENT_MOVEMENT, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Joins the agents and types tables twice: a1 and at1 for the recipient and a2 and at2 for the
     * sender. This is why %2$s and %3$s each appear twice. The sender joins are LEFT, so a message
     * whose SENDER_ID matches no agent is kept with null sender columns, while a recipient must
     * exist. Rows are ordered by the message counter.
     */
    AGENT_MESSAGES("agent_messages", "SELECT am.MESSAGE message, %5$s(a1.NAME, a1.ID) recipient, %4$s(at1.NAME) recipient_type, %5$s(a2.NAME, a2.ID) sender, %4$s(at2.NAME) sender_type, am.DATE date, am.COUNTER counter FROM %1$s am " +
            "INNER JOIN %2$s a1 ON am.AGENT_ID = a1.ID " +
            "INNER JOIN %3$s at1 ON a1.AGENT_TYPE_ID = at1.ID " +
            "LEFT JOIN %2$s a2 ON am.SENDER_ID = a2.ID " +
            "LEFT JOIN %3$s at2 ON a2.AGENT_TYPE_ID = at2.ID " +
            "ORDER BY am.COUNTER",
            DatabaseLogTableType.AGENT_MESSAGES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * This view has four tables before the functions, so the type formatter is %5$s and the name
     * formatter is %6$s. Each event row is joined to its element in the agent type elements table
     * to get the event name. The agent and type joins are both keyed on that element's
     * AGENT_TYPE_ID, and all joins are INNER.
     */
    EVENTS("events", "SELECT agent_type_elements.NAME event_name, events.DATE date, %5$s(agent_types.NAME) agent_type, %6$s(agents.NAME, agents.ID) agent FROM %1$s events " +
            "INNER JOIN %2$s agent_type_elements ON events.EVENT_ID = agent_type_elements.ID " +
            "INNER JOIN %3$s agents ON agent_type_elements.AGENT_TYPE_ID = agents.ID " +
            "INNER JOIN %4$s agent_types ON agent_type_elements.AGENT_TYPE_ID = agent_types.ID " +
            "ORDER BY events.DATE",
            DatabaseLogTableType.EVENTS, DatabaseLogTableType.AGENT_TYPE_ELEMENTS, DatabaseLogTableType.AGENTS,
            DatabaseLogTableType.AGENT_TYPES, DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Builds one row per flowchart entry, with the agent that entered and the block it entered.
     * Blocks and block types are further aliases of the agents and types tables, reached with LEFT
     * JOINs. An entry with no matching block is kept, with null block columns. The tab characters
     * only lay out the SQL text.
     */
    FLOWCHART_ENTRIES("flowchart_entries",
            "SELECT \tflowchart_entries.COUNTER counter, "
                    + "\t%4$s(agent_types.NAME) agent_type, "
                    + "\t%5$s(agents.NAME, agents.ID) agent, "
                    + "\t%4$s(block_types.NAME) block_type, "
                    + "\t%5$s(blocks.NAME, blocks.ID) block, "
                    + "\tflowchart_entries.ENTRY_DATE entry_date FROM %1$s flowchart_entries "
                    + "INNER JOIN %2$s agents ON flowchart_entries.AGENT_ID = agents.ID "
                    + "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID "
                    + "LEFT JOIN %2$s blocks ON flowchart_entries.BLOCK_ID = blocks.ID "
                    + "LEFT JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID "
                    + "ORDER BY flowchart_entries.ENTRY_DATE",
            DatabaseLogTableType.FLOWCHART_ENTRIES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Lists each logged activity interval of an agent in a block, with its activity type and start
     * and stop dates. All four joins are INNER, so an interval is dropped if its agent, block or
     * either type is missing. Rows are ordered by start date.
     */
    FLOWCHART_PROCESS_STATES("flowchart_process_states", "SELECT %4$s(agent_types.NAME) agent_type, %5$s(agents.NAME, agents.ID) agent, %4$s(block_types.NAME) block_type, %5$s(blocks.NAME, blocks.ID) block, flowchart_process_states.ACTIVITY_TYPE activity_type, flowchart_process_states.START_DATE start_date, flowchart_process_states.STOP_DATE stop_date FROM %1$s flowchart_process_states " +
            "INNER JOIN %2$s agents ON flowchart_process_states.AGENT_ID = agents.ID " +
            "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "INNER JOIN %2$s blocks ON flowchart_process_states.BLOCK_ID = blocks.ID " +
            "INNER JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID " +
            "ORDER BY flowchart_process_states.START_DATE",
            DatabaseLogTableType.FLOWCHART_PROCESS_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Groups process-state intervals by block and activity type, then attaches the block's
     * formatted name and type. Example: agent A with intervals of 1 s and 3 s and agent B with one
     * of 2 s gives mean 2, total 6, min 1, max 3 and n_agents 2. COUNT DISTINCT counts agents, not
     * intervals.
     */
    FLOWCHART_STATS_TIME_IN_STATE("flowchart_stats_time_in_state",
               "SELECT %4$s(block_types.NAME) block_type, %5$s(blocks.NAME, blocks.ID) block, flowchart_process_states.activity_type activity_type, flowchart_process_states.mean_seconds mean_seconds, flowchart_process_states.total_seconds total_seconds, flowchart_process_states.min_seconds min_seconds, flowchart_process_states.max_seconds max_seconds, flowchart_process_states.n_agents n_agents FROM ("
                    + "   SELECT"
                    + "     BLOCK_ID block_id,"
                    + "     ACTIVITY_TYPE activity_type,"
                    + "     AVG(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 mean_seconds,"
                    + "     SUM(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 total_seconds,"
                    + "     MIN(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 min_seconds,"
                    + "     MAX(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 max_seconds,"
                    + "     COUNT( DISTINCT AGENT_ID ) n_agents"
                    + "   FROM %1$s flowchart_process_states"
                    + "   GROUP BY BLOCK_ID, ACTIVITY_TYPE) flowchart_process_states"
                    + " INNER JOIN %2$s blocks ON flowchart_process_states.BLOCK_ID = blocks.ID"
                    + " INNER JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID"
                    + " ORDER BY block_type, block, activity_type",
            DatabaseLogTableType.FLOWCHART_PROCESS_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Lists each resource unit state interval with its unit, pool, usage state, task and the agent
     * it served. The CASE shows the formatted name of the TASK_ID row only when TASK_TYPE is
     * 'TASK_CUSTOM', and otherwise shows the TASK_TYPE text itself. The agent, agent type and task
     * joins are LEFT, so states with no agent or task remain in the view.
     */
    RESOURCE_UNIT_STATES("resource_unit_states", "SELECT %4$s(unit_types.NAME) unit_type, %5$s(units.NAME, units.ID) unit, %5$s(pools.NAME, pools.ID) resource_pool, resource_unit_states.USAGE_STATE usage_state, CASE WHEN resource_unit_states.TASK_TYPE = 'TASK_CUSTOM' THEN %5$s(tasks.NAME, tasks.ID) ELSE resource_unit_states.TASK_TYPE END task, %4$s(agent_types.NAME) agent_type, %5$s(agents.NAME, agents.ID) agent, resource_unit_states.START_DATE start_date, resource_unit_states.STOP_DATE stop_date FROM %1$s resource_unit_states " +
            "INNER JOIN %2$s units ON resource_unit_states.UNIT_ID = units.ID " +
            "INNER JOIN %3$s unit_types ON units.AGENT_TYPE_ID = unit_types.ID " +
            "INNER JOIN %2$s pools ON resource_unit_states.POOL_ID = pools.ID " +
            "LEFT JOIN %2$s agents ON resource_unit_states.AGENT_ID = agents.ID " +
            "LEFT JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "LEFT JOIN %2$s tasks ON resource_unit_states.TASK_ID = tasks.ID " +
            "ORDER BY resource_unit_states.START_DATE",
            DatabaseLogTableType.RESOURCE_UNIT_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Groups state intervals by unit, pool, task type and task ID, so each unit's custom tasks are
     * counted separately. COUNT(START_DATE) counts intervals with a non-null start date. Example:
     * three intervals of 2, 4 and 6 s give a mean of 4, a total of 12 and n_tasks 3. The task
     * column uses the same CASE as RESOURCE_UNIT_STATES.
     */
    RESOURCE_UNIT_TASK_STATS("resource_unit_task_stats",
               "SELECT %4$s(unit_types.NAME) unit_type, %5$s(pools.NAME, pools.ID) resource_pool, %5$s(units.NAME, units.ID) unit, CASE WHEN resource_unit_states.TASK_TYPE = 'TASK_CUSTOM' THEN %5$s(tasks.NAME, tasks.ID) ELSE resource_unit_states.TASK_TYPE END task, resource_unit_states.mean_seconds mean_seconds, resource_unit_states.total_seconds total_seconds, resource_unit_states.n_tasks n_tasks FROM ("
                    + "   SELECT"
                    + "     UNIT_ID unit_id,"
                    + "     POOL_ID pool_id,"
                    + "     TASK_TYPE task_type,"
                    + "     TASK_ID task_id,"
                    + "     AVG(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 mean_seconds,"
                    + "     SUM(CAST( DATEDIFF('millisecond', START_DATE, STOP_DATE) AS DOUBLE )) / 1000 total_seconds,"
                    + "     COUNT(START_DATE) n_tasks"
                    + "   FROM %1$s"
                    + "   GROUP BY UNIT_ID, POOL_ID, TASK_TYPE, TASK_ID ) resource_unit_states"
                    + " INNER JOIN %2$s units ON resource_unit_states.UNIT_ID = units.ID"
                    + " INNER JOIN %3$s unit_types ON units.AGENT_TYPE_ID = unit_types.ID"
                    + " INNER JOIN %2$s pools ON resource_unit_states.POOL_ID = pools.ID"
                    + " LEFT JOIN %2$s tasks ON resource_unit_states.TASK_ID = tasks.ID"
                    + " ORDER BY unit_type, resource_pool, unit, resource_unit_states.TASK_TYPE, tasks.NAME",
             DatabaseLogTableType.RESOURCE_UNIT_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
             DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Groups by unit type instead of unit. The inner join to the units alias u supplies
     * AGENT_TYPE_ID, so every unit of one type within a pool is merged into a single row per task.
     * For custom tasks, the task column shows tasks.NAME directly rather than passing it through
     * the agent-name formatter.
     */
    RESOURCE_POOL_TASK_STATS("resource_pool_task_stats",
               "SELECT %4$s(unit_types.NAME) unit_type, %5$s(pools.NAME, pools.ID) resource_pool, CASE WHEN resource_unit_states.TASK_TYPE = 'TASK_CUSTOM' THEN tasks.NAME ELSE resource_unit_states.TASK_TYPE END task, resource_unit_states.mean_seconds mean_seconds, resource_unit_states.total_seconds total_seconds, resource_unit_states.n_tasks n_tasks FROM ("
                    + "   SELECT"
                    + "     u.AGENT_TYPE_ID unit_type_id,"
                    + "     s.POOL_ID pool_id,"
                    + "     s.TASK_TYPE task_type,"
                    + "     s.TASK_ID task_id,"
                    + "     AVG(CAST( DATEDIFF('millisecond', s.START_DATE, s.STOP_DATE) AS DOUBLE )) / 1000 mean_seconds,"
                    + "     SUM(CAST( DATEDIFF('millisecond', s.START_DATE, s.STOP_DATE) AS DOUBLE )) / 1000 total_seconds,"
                    + "     COUNT(s.START_DATE) n_tasks"
                    + "   FROM %1$s s"
                    + "   INNER JOIN %2$s u ON s.UNIT_ID = u.ID"
                    + "   GROUP BY u.AGENT_TYPE_ID, s.POOL_ID, s.TASK_TYPE, s.TASK_ID ) resource_unit_states"
                    + " INNER JOIN %3$s unit_types ON resource_unit_states.unit_type_id = unit_types.ID"
                    + " INNER JOIN %2$s pools ON resource_unit_states.POOL_ID = pools.ID"
                    + " LEFT JOIN %2$s tasks ON resource_unit_states.TASK_ID = tasks.ID"
                    + " ORDER BY unit_type, resource_pool, resource_unit_states.TASK_TYPE, tasks.NAME",
             DatabaseLogTableType.RESOURCE_UNIT_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
             DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Has only two tables and one function, so %3$s here is the agent-name formatter. No type
     * column is produced. Each row gives a pool's formatted name with its UTILIZATION and SIZE
     * values.
     */
    RESOURCE_POOL_UTILIZATION("resource_pool_utilization", "SELECT %3$s(pools.NAME, pools.ID) resource_pool, resource_pool_utilization.UTILIZATION utilization, resource_pool_utilization.SIZE size FROM %1$s resource_pool_utilization " +
                    "INNER JOIN %2$s pools ON resource_pool_utilization.POOL_ID = pools.ID " +
                    "ORDER BY resource_pool",
            DatabaseLogTableType.RESOURCE_POOL_UTILIZATION, DatabaseLogTableType.AGENTS,
            DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Joins each unit utilization row to the unit, the unit's type and its pool, all as aliases of
     * the agents and types tables. Rows are ordered by unit type and then pool, and not by unit.
     */
    RESOURCE_UNIT_UTILIZATION("resource_unit_utilization", "SELECT %4$s(unit_types.NAME) unit_type, %5$s(pools.NAME, pools.ID) resource_pool, %5$s(units.NAME, units.ID) unit, resource_unit_utilization.UTILIZATION utilization FROM %1$s resource_unit_utilization " +
                    "INNER JOIN %2$s units ON resource_unit_utilization.UNIT_ID = units.ID " +
                    "INNER JOIN %3$s unit_types ON units.AGENT_TYPE_ID = unit_types.ID " +
                    "INNER JOIN %2$s pools ON resource_unit_utilization.POOL_ID = pools.ID " +
                    "ORDER BY unit_type, resource_pool",
            DatabaseLogTableType.RESOURCE_UNIT_UTILIZATION, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Attaches the formatted block name and block type to each fluid units row, which carries
     * amount and rate unit columns. Rows whose block or block type is missing are dropped by the
     * INNER JOINs.
     */
    FLUID_UNITS("fluid_units", "SELECT %4$s(block_types.NAME) block_type, %5$s(blocks.NAME, blocks.ID) block, units.AMOUNT_UNITS amount_units, units.RATE_UNITS rate_units FROM %1$s units " +
            "INNER JOIN %2$s blocks ON units.BLOCK_ID = blocks.ID " +
            "INNER JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID " +
            "ORDER BY block_type, block",
            DatabaseLogTableType.FLUID_UNITS, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Reports each fluid storage row's minimum, maximum and average with the formatted block and
     * block type, ordered by block type and block.
     */
    FLUID_STORAGES("fluid_storages", "SELECT %4$s(block_types.NAME) block_type, %5$s(blocks.NAME, blocks.ID) block, storages.MINIMUM minimum, storages.MAXIMUM maximum, storages.AVERAGE average FROM %1$s storages " +
            "INNER JOIN %2$s blocks ON storages.BLOCK_ID = blocks.ID " +
            "INNER JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID " +
            "ORDER BY block_type, block",
            DatabaseLogTableType.FLUID_STORAGES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Reports per-port fluid totals and rate minimum, maximum and average for each block. A block
     * appears once for each rates row, so a block with several ports has several rows in the view.
     */
    FLUID_RATES("fluid_rates", "SELECT %4$s(block_types.NAME) block_type, %5$s(blocks.NAME, blocks.ID) block, rates.PORT port, rates.TOTAL total_amount," +
            "rates.MINIMUM minimum_rate, rates.MAXIMUM maximum_rate, rates.AVERAGE average_rate FROM %1$s rates " +
            "INNER JOIN %2$s blocks ON rates.BLOCK_ID = blocks.ID " +
            "INNER JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID " +
            "ORDER BY block_type, block",
            DatabaseLogTableType.FLUID_RATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Pairs each fluid utilization row with its formatted block and block type, ordered by block
     * type and block.
     */
    FLUID_UTILIZATION("fluid_utilization", "SELECT %4$s(block_types.NAME) block_type, %5$s(blocks.NAME, blocks.ID) block, utilization.UTILIZATION utilization FROM %1$s utilization " +
            "INNER JOIN %2$s blocks ON utilization.BLOCK_ID = blocks.ID " +
            "INNER JOIN %3$s block_types ON blocks.AGENT_TYPE_ID = block_types.ID " +
            "ORDER BY block_type, block",
            DatabaseLogTableType.FLUID_UTILIZATION, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * The agent type elements table, %4$s, is joined twice: as transitions for the transition name
     * and as states for the from_state name. The transitions join is LEFT, so a row whose
     * TRANSITION_ID matches nothing is kept with a null transition. The states join is INNER, so a
     * row without a matching from state is dropped.
     */
    STATECHART_TRANSITIONS("statechart_transitions", "SELECT %5$s(agent_types.NAME) agent_type, %6$s(agents.NAME, agents.ID) agent, transitions.NAME transition, states.NAME from_state, statechart_transitions.DATE date FROM %1$s statechart_transitions " +
            "INNER JOIN %2$s agents ON statechart_transitions.AGENT_ID = agents.ID " +
            "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "LEFT JOIN %4$s transitions ON statechart_transitions.TRANSITION_ID = transitions.ID " +
            "INNER JOIN %4$s states ON statechart_transitions.FROM_STATE_ID = states.ID " +
            "ORDER BY statechart_transitions.DATE",
            DatabaseLogTableType.STATECHART_TRANSITIONS, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogTableType.AGENT_TYPE_ELEMENTS, DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Resolves a state's statechart through the agent type statecharts table, which maps a state's
     * element ID to its statechart ID. The elements table is then joined twice to read both names.
     * Because every join is INNER, a state with no mapping row does not appear. Rows are ordered
     * per agent and statechart by entry date.
     */
    AGENT_STATECHART_STATES("agent_statechart_states", "SELECT %6$s(agent_types.NAME) agent_type, %7$s(agents.NAME, agents.ID) agent, elements_statecharts.NAME statechart, elements_states.NAME state, statechart_states.ENTRY_DATE entry_date, statechart_states.EXIT_DATE exit_date FROM %1$s statechart_states " +
            "INNER JOIN %2$s agents ON statechart_states.AGENT_ID = agents.ID " +
            "INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "INNER JOIN %4$s agent_type_statecharts ON agent_type_statecharts.ELEMENT_ID = statechart_states.STATE_ID " +
            "INNER JOIN %5$s elements_statecharts ON agent_type_statecharts.STATECHART_ID = elements_statecharts.ID " +
            "INNER JOIN %5$s elements_states ON statechart_states.STATE_ID = elements_states.ID " +
            "ORDER BY agent_type, agent, statechart, statechart_states.ENTRY_DATE",
            DatabaseLogTableType.STATECHART_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogTableType.AGENT_TYPE_STATECHARTS, DatabaseLogTableType.AGENT_TYPE_ELEMENTS, DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Groups state visits by agent and state before the same name joins as
     * AGENT_STATECHART_STATES. Example: visits of 1500 ms and 2500 ms give mean_seconds 2.0,
     * total_seconds 4.0 and n_entries 2. COUNT(ENTRY_DATE) counts visits with a non-null entry
     * date.
     */
    AGENT_STATECHART_STATS("agent_statechart_stats",
               "SELECT %6$s(agent_types.NAME) agent_type, %7$s(agents.NAME, agents.ID) agent, elements_statecharts.NAME statechart, elements_states.NAME state, statechart_states.mean_seconds mean_seconds, statechart_states.total_seconds total_seconds, statechart_states.n_entries n_entries FROM ("
                    + "   SELECT"
                    + "     AGENT_ID agent_id,"
                    + "     STATE_ID state_id,"
                    + "     AVG(CAST( DATEDIFF('millisecond', ENTRY_DATE, EXIT_DATE) AS DOUBLE )) / 1000 mean_seconds,"
                    + "     SUM(CAST( DATEDIFF('millisecond', ENTRY_DATE, EXIT_DATE) AS DOUBLE )) / 1000 total_seconds,"
                    + "     COUNT(ENTRY_DATE) n_entries"
                    + "   FROM %1$s"
                    + "   GROUP BY AGENT_ID, STATE_ID ) statechart_states"
                    + " INNER JOIN %2$s agents ON statechart_states.AGENT_ID = agents.ID"
                    + " INNER JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID"
                    + " INNER JOIN %4$s agent_type_statecharts ON agent_type_statecharts.ELEMENT_ID = statechart_states.STATE_ID"
                    + " INNER JOIN %5$s elements_statecharts ON agent_type_statecharts.STATECHART_ID = elements_statecharts.ID"
                    + " INNER JOIN %5$s elements_states ON statechart_states.STATE_ID = elements_states.ID"
                    + " ORDER BY agent_type, agent, statechart, state",
             DatabaseLogTableType.STATECHART_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
             DatabaseLogTableType.AGENT_TYPE_STATECHARTS, DatabaseLogTableType.AGENT_TYPE_ELEMENTS,
             DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Groups visits across all agents of one type, taking AGENT_TYPE_ID from the agents join
     * inside the subquery, and adds the minimum and maximum visit length. No agent column is
     * produced, so only the type formatter is passed, as %6$s.
     */
    AGENT_TYPE_STATECHART_STATS("agent_type_statechart_stats",
                "SELECT %6$s(agent_types.NAME) agent_type, elements_statecharts.NAME statechart, elements_states.NAME state, statechart_states.mean_seconds mean_seconds, statechart_states.total_seconds total_seconds, statechart_states.min_seconds min_seconds, statechart_states.max_seconds max_seconds, statechart_states.n_entries n_entries FROM ("
                     + "   SELECT"
                     + "     a.AGENT_TYPE_ID agent_type_id,"
                     + "     s.STATE_ID state_id,"
                     + "     AVG(CAST( DATEDIFF('millisecond', s.ENTRY_DATE, s.EXIT_DATE) AS DOUBLE )) / 1000 mean_seconds,"
                     + "     SUM(CAST( DATEDIFF('millisecond', s.ENTRY_DATE, s.EXIT_DATE) AS DOUBLE )) / 1000 total_seconds,"
                     + "     MIN(CAST( DATEDIFF('millisecond', s.ENTRY_DATE, s.EXIT_DATE) AS DOUBLE )) / 1000 min_seconds,"
                     + "     MAX(CAST( DATEDIFF('millisecond', s.ENTRY_DATE, s.EXIT_DATE) AS DOUBLE )) / 1000 max_seconds,"
                     + "     COUNT(s.ENTRY_DATE) n_entries"
                     + "   FROM %1$s s"
                     + "   INNER JOIN %2$s a ON s.AGENT_ID = a.ID"
                     + "   GROUP BY a.AGENT_TYPE_ID, s.STATE_ID ) statechart_states"
                     + " INNER JOIN %3$s agent_types ON statechart_states.agent_type_id = agent_types.ID"
                     + " INNER JOIN %4$s agent_type_statecharts ON agent_type_statecharts.ELEMENT_ID = statechart_states.STATE_ID"
                     + " INNER JOIN %5$s elements_statecharts ON agent_type_statecharts.STATECHART_ID = elements_statecharts.ID"
                     + " INNER JOIN %5$s elements_states ON statechart_states.STATE_ID = elements_states.ID"
                     + " ORDER BY agent_type, statechart, state",
              DatabaseLogTableType.STATECHART_STATES, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
              DatabaseLogTableType.AGENT_TYPE_STATECHARTS, DatabaseLogTableType.AGENT_TYPE_ELEMENTS,
              DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME),

    /**
     * The agent and type joins are LEFT, so statistics not tied to any agent remain in the view
     * with null agent and agent_type. Rows are ordered by type, agent and statistic name.
     */
    STATISTICS("statistics", "SELECT %4$s(agent_types.NAME) agent_type, %5$s(agents.NAME, agents.ID) agent, statistics.NAME name, statistics.MEAN mean, statistics.DEVIATION deviation, statistics.MINIMUM minimum, statistics.MAXIMUM maximum, statistics.MEAN_CONFIDENCE mean_confidence, statistics.NUMBER number FROM %1$s statistics " +
            "LEFT JOIN %2$s agents ON statistics.AGENT_ID = agents.ID " +
            "LEFT JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "ORDER BY agent_type, agent, statistics.NAME",
            DatabaseLogTableType.STATISTICS, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Chains LEFT JOINs from each dataset point to its agent element, then to the agent and the
     * type, so points survive even when any link is missing. Ordering by element name and INDEX
     * returns each dataset's points in sequence.
     */
    DATASETS("datasets", "SELECT %5$s(agent_types.NAME) agent_type, %6$s(agents.NAME, agents.ID) agent, agent_elements.NAME name, datasets.INDEX index, datasets.X x, datasets.Y y FROM %1$s datasets " +
            "LEFT JOIN %2$s agent_elements ON datasets.ELEMENT_ID = agent_elements.ID " +
            "LEFT JOIN %3$s agents ON agent_elements.AGENT_ID = agents.ID " +
            "LEFT JOIN %4$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "ORDER BY agent_type, agent, agent_elements.NAME, datasets.INDEX",
            DatabaseLogTableType.DATASETS, DatabaseLogTableType.AGENT_ELEMENTS, DatabaseLogTableType.AGENTS,
            DatabaseLogTableType.AGENT_TYPES, DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Resolves each histogram interval's owner in the same way as DATASETS. Ordering by START
     * returns each histogram's intervals in ascending order.
     */
    HISTOGRAMS("histograms", "SELECT %5$s(agent_types.NAME) agent_type, %6$s(agents.NAME, agents.ID) agent, agent_elements.NAME name, histograms.START start, histograms.END end, histograms.PDF pdf, histograms.CDF cdf FROM %1$s histograms " +
            "LEFT JOIN %2$s agent_elements ON histograms.ELEMENT_ID = agent_elements.ID " +
            "LEFT JOIN %3$s agents ON agent_elements.AGENT_ID = agents.ID " +
            "LEFT JOIN %4$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "ORDER BY agent_type, agent, agent_elements.NAME, histograms.START",
            DatabaseLogTableType.HISTOGRAMS, DatabaseLogTableType.AGENT_ELEMENTS, DatabaseLogTableType.AGENTS,
            DatabaseLogTableType.AGENT_TYPES, DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME),

    /**
     * Keeps every trace message, whether or not it has an agent, through LEFT JOINs. Rows are
     * ordered by COUNTER rather than DATE, so messages with equal dates keep the order given by
     * their counter.
     */
    TRACE("trace", "SELECT trace.MESSAGE_TEXT message_text, trace.DATE date, trace.COUNTER counter, %4$s(agent_types.NAME) agent_type, %5$s(agents.NAME, agents.ID) agent FROM %1$s trace " +
            "LEFT JOIN %2$s agents ON trace.AGENT_ID = agents.ID " +
            "LEFT JOIN %3$s agent_types ON agents.AGENT_TYPE_ID = agent_types.ID " +
            "ORDER BY trace.COUNTER",
            DatabaseLogTableType.TRACE_LOG, DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES,
            DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME, DatabaseLogFunctions.FORMAT_AGENT_NAME);

    /**
     * The view name, which is the base name plus "_log"; both getName and the value lookup use it.
     */
    private final String name;
    /**
     * The complete CREATE VIEW statement, built once in the constructor.
     */
    private final String createSQL;

    /**
     * The descriptors in placeholder order. The constructor sets this field, and getLoggingTypes
     * and getReferences read it.
     */
    private DatabaseLoggingObjectDescriptor[] references;
    /**
     * Null until the first getLoggingTypes call, then the cached, unmodifiable union.
     */
    private Set<LoggingType> loggingTypes;

    /**
     * Runs once per constant when the enum initializes. If a template names a position beyond the
     * number of descriptors, String.format throws at that point, while extra descriptors are
     * simply ignored.
     */
    DatabaseLogViews(String viewName, String selectSQL, DatabaseLoggingObjectDescriptor... descriptors) {
        this.references = descriptors;
        // For example, "agents" becomes "agents_log", which is the name the view is created under.
        name = viewName + "_log";
        // The stream produces an Object[] of descriptor names that String.format receives directly
        // as its argument array, so element i replaces %(i+1)$s.
        createSQL = createViewSQL(name, String.format(selectSQL, Arrays.stream(descriptors).map(DatabaseLoggingObjectDescriptor::getName).toArray()));
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getCreateSQL()
    {
        return createSQL;
    }

    /**
     * Returns 'CREATE VIEW viewName AS selectSQL' SQL statement
     */
    private static String createViewSQL(String viewName, String selectSQL) {
        // The view name is inserted exactly as given, so it must already be a valid unquoted
        // identifier such as agents_log.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW ");
        builder.append(viewName);
        builder.append(" AS ");
        builder.append(selectSQL);
        return builder.toString();
    }

    /**
     * Scans every constant and compares against getName(), so the argument must include the "_log"
     * suffix. For example, "agents_log" returns AGENTS, but "agents" throws. A null name matches
     * nothing and also throws.
     */
    public static DatabaseLogViews value(String name) throws EnumConstantNotPresentException {
        for (DatabaseLogViews type: DatabaseLogViews.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        throw new EnumConstantNotPresentException(DatabaseLogViews.class, name);
    }

    @Override
    public Set<LoggingType> getLoggingTypes()
    {
        // The set is computed lazily on first use and reused after that.
        if (loggingTypes == null) {
            // EnumSet holds each LoggingType at most once, so types reported by several referenced
            // tables or functions are merged.
            final Set<LoggingType> loggingTypes = EnumSet.noneOf(LoggingType.class);
            // For example, if one referenced table reports type X and another reports X and Y, the
            // view reports {X, Y}.
            for (DatabaseLoggingObjectDescriptor descriptor : references)
                loggingTypes.addAll(descriptor.getLoggingTypes());
            // The cached set is wrapped as unmodifiable, so callers cannot change what later calls
            // return.
            this.loggingTypes = Collections.unmodifiableSet(loggingTypes);
        }
        return loggingTypes;
    }

    @Override
    public String getType()
    {
        // Every constant reports the object kind VIEW, matching the CREATE VIEW statement that its
        // createSQL holds.
        return "VIEW";
    }

    public DatabaseLoggingObjectDescriptor[] getReferences()
    {
        // Returns the array stored by the constructor, in the same order as the template
        // placeholders.
        return references;
    }
}
