/*
 * Hands out the integer ids that database logging uses for agent types, agents, agent type
 * elements and statechart states, and tracks whether the log schema still has to be created. Ids
 * come from plain counters starting at 0. The lookup methods cache each id in a map, so a given
 * agent class, (agent type, name) pair or packed state key gets an id and a log entry only once,
 * and later calls return the cached value. Element ids and state ids share one counter, so within
 * a run an element id never equals a state id. resetBeforeStart restarts every counter and cache,
 * and makes createLogSchemaIfNeeded create the schema again.
 */
package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Pair;
import com.miremex.engine.Statechart;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@MireMexInternalAPI
public class DatabaseLogState implements Serializable {
    
    private static final long serialVersionUID = -4002893644036580916L;
    
    private int agentTypeCount = 0;
    private int agentCount = 0;
    private int elementCount = 0;
    private int agentElementCount = 0;
    
    private final Map<Class<?>, Integer> agentTypeIds = new HashMap<>();
    private final Map<Pair<Integer, String>, Integer> agentTypeElementIds = new HashMap<>();
    private final Map<Long, Integer> stateIds = new HashMap<>();
    
    /**
     * True means the log schema still has to be created; createLogSchemaIfNeeded clears it after
     * creating the schema, and resetBeforeStart sets it again.
     */
    private boolean schemaCreated = true;
    
    /**
     * Upper bound for statechart ids and state ordinals: the largest value that fits in the 16
     * bits each one gets in the packed state key.
     */
    private static final int MAX_ID = 65535;
    
    @MireMexInternalAPI
    public void resetBeforeStart(){
        agentTypeCount = 0;
        agentCount = 0;
        elementCount = 0;
        agentElementCount = 0;
        agentTypeIds.clear();
        agentTypeElementIds.clear();
        stateIds.clear();
        schemaCreated = true;
    }
    
    /**
     * Looks up the agent's class in agentTypeIds. On the first call for a class it takes the next
     * agent type id and logs that id with the class name, so if classes A and then B are seen, A
     * gets 0 and B gets 1 on every later call.
     */
    @MireMexInternalAPI
    public int getAgentTypeId(Agent agent) {
        final Class agentClass = ExceptionFactory.classOf(agent);
        Integer agentId = agentTypeIds.get(agentClass);
        if (agentId == null) {
            agentId = nextAgentTypeId();
            agentTypeIds.put(agentClass, agentId);
            // The lambda needs an effectively final copy because agentId is reassigned above.
            int id = agentId;
            UtilitiesDatabase.logIfNeeded(agent, LoggingType.LOGGING, true, () -> LogEntryFactory.agentTypeLogEntry(id, agentClass.getName()));
        }
        return agentId;
    }
    
    @MireMexInternalAPI
    private final int nextAgentTypeId() {
        return agentTypeCount++;
    }
    
    private int nextElementId() {
        return elementCount++;
    }
    
    /**
     * Agent ids and agent element ids come from their own counters and are not cached, so each
     * call returns a new value.
     */
    @MireMexInternalAPI
    public int generateAgentElementId() {
        return agentElementCount++;
    }
    
    @MireMexInternalAPI
    public int generateAgentId() {
        return agentCount++;
    }
    
    @MireMexInternalAPI
    public int getEventId(EventOriginator eventOriginator){
        return getAgentTypeElementId(LoggingType.LOGGING_EVENTS, eventOriginator.getAgent(), eventOriginator.getName());
    }
    
    @MireMexInternalAPI
    public int getStatechartId(Statechart<?> statechart) {
        return getAgentTypeElementId(LoggingType.LOGGING_STATECHARTS, statechart.getAgent(), statechart.getName());
    }
    
    /**
     * Shared by getEventId and getStatechartId. The key is the agent's type id plus the element
     * name, so all agents of one class share the id of each named element. On a miss, the next id
     * is taken from the counter that states also use.
     */
    @MireMexInternalAPI
    public int getAgentTypeElementId(LoggingType type, Agent agent, String name){
        Pair<Integer, String> key = new Pair<>(getAgentTypeId(agent), name);
        Integer agentTypeElementId = agentTypeElementIds.get(key);
        if (agentTypeElementId == null) {
            agentTypeElementId = nextElementId();
            agentTypeElementIds.put(key, agentTypeElementId);
            // Effectively final copy for the lambda, since agentTypeElementId is reassigned above.
            int id = agentTypeElementId;
            UtilitiesDatabase.logIfNeeded(agent, type, true, () -> LogEntryFactory.agentTypeElementLogEntry(id, agent, name));
        }
        return agentTypeElementId;
    }
    
    @MireMexInternalAPI
    public <T extends Enum<T> & IStatechartState<?,T>> int getAgentTypeStateId(Agent agent, Statechart<T> statechart, T state) {
        final int agentTypeId = getAgentTypeId(agent);
        final int statechartId = agent.getIdOf(statechart);
        final int stateOrdinal = state.ordinal();
        // A statechart id or ordinal above 65535 would be cut to 16 bits by the short casts below,
        // and two states could then share a key, so such models are rejected.
        if (statechartId > MAX_ID || stateOrdinal > MAX_ID) {
            throw ExceptionFactory.formatError("Logging to database doesn't support more than %s statecharts or statechart states. Occurred at agent %s.", new Object[]{MAX_ID, ExceptionFactory.classOf(agent).getSimpleName()});
        }
        // key packs agent type id (32 bits), statechart id (16 bits) and state ordinal (16 bits)
        long agentTypeStateId = ByteBuffer.allocate(Long.BYTES).putInt(agentTypeId).putShort((short) statechartId).putShort((short) stateOrdinal).getLong(0);
        // For example, agent type 2, statechart 1 and ordinal 3 pack to 0x0000000200010003.
        Integer stateId = this.stateIds.get(agentTypeStateId);
        
        // A new state is logged twice: once as an agent type element named after the enum
        // constant, and once as a statechart element linking that id to its statechart.
        if (stateId == null) {
            stateId = nextElementId();
            this.stateIds.put(agentTypeStateId, stateId);
            int id = stateId;
            LoggingType loggingType = LoggingType.LOGGING_STATECHARTS;
            //add to AGENT_TYPE_ELEMENTS
            UtilitiesDatabase.logIfNeeded(agent, loggingType, true, () -> LogEntryFactory.agentTypeElementLogEntry(id, agent, state.name()));
            //add to STATECHART_ELEMENTS
            UtilitiesDatabase.logIfNeeded(agent, loggingType, true, () -> LogEntryFactory.statechartElementLogEntry(agent, statechart, id));
        }
        return stateId;
    }
    
    @MireMexInternalAPI
    void createLogSchemaIfNeeded(final Connection connection) throws SQLException {
        // Creates the schema at most once between resets; if createLogSchema throws, the flag
        // stays true and the next call tries again.
        if (schemaCreated) {
            ModelDBLogs.createLogSchema(connection);
            schemaCreated = false;
        }
    }
}
