/*
 * Turns simulation events into database log records. Each static factory captures its arguments
 * and returns an ILogEntry whose getSQLStatement takes a prepared insert or update for one
 * DatabaseLogTableType from the connectivity's log statements and binds parameters in the order of
 * the column names it passes. Ids for agent types, events, statecharts, states and elements are
 * looked up in the engine's DatabaseLogState when the statement is built. ElementLogEntry writes
 * an element row before a batch of data rows keyed by its id. Statechart enter and exit entries
 * pair through a shared key so the exit row carries the entry date.
 */
package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.Utilities;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.HistogramSimpleData;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.analysis.StatisticsDiscrete;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

@MireMexInternalAPI
public class LogEntryFactory {
   
   /**
    * Column list shared by every histogram insert. Its order fixes the parameter indexes 1 to 5
    * that fillRow and the CDF setters bind below.
    */
   private static final String[] histogramColumnNames = {"ELEMENT_ID" , "START", "END", "PDF", "CDF"};

   /**
    * Throwing here means even reflective construction yields no instance, so the class is
    * reachable only through its static methods.
    */
   private LogEntryFactory() {
      throw new UnsupportedOperationException("Not instantiable");
   }
   
   /**
    * Writes one AGENTS row: the id, the agent type id resolved through DatabaseLogState, the name,
    * and the engine date at the moment the statement is built.
    */
   public static ILogEntry agentLogEntry(final Agent agent) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            DatabaseLogState logState = agent.getEngine().getDatabaseLogState();
            
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENTS, 
                                                              "ID", "AGENT_TYPE_ID", "NAME", "DATE");
            st.setInt(1, agent.getId());
            st.setInt(2, logState.getAgentTypeId(agent));
            st.setString(3, agent.getName());
            setCurrentTimestamp(agent, st, 4);
            return st;
         }
         
      };

   }
   
   /**
    * Parameter names are read once here, but each value is read inside getSQLStatement, so the row
    * holds the value current at build time. An agent with no parameters yields null instead of an
    * entry, so callers must handle a null result.
    */
   public static ILogEntry agentParametersLogEntry(final Agent agent) {
      final String[] parameterNames = agent.getParameterNames();
      if (parameterNames.length == 0) 
         return null;
      return new ILogEntry(){

         // Always a batch, with one queued row per captured parameter name.
         public boolean isBatch() {
            return true;
         }
         
         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENT_PARAMETERS, 
                                                              "AGENT_ID", "PARAMETER_NAME", "PARAMETER_VALUE");
            
            // All three parameters are rebound before each addBatch, because JDBC keeps bindings
            // between rows. With names {"a","b"} two rows are queued, both carrying the same
            // AGENT_ID.
            for (String parameterName : parameterNames) {
               st.setInt(1, agent.getId());
               st.setString(2, parameterName);
               st.setString(3, UtilitiesDatabase.toStringDB(agent.getParameter(parameterName)));
               st.addBatch();
            }
            return st;
         }
         
      };

   }
   
   /**
    * Uses the caller's id and name as given; no lookup takes place.
    */
   public static ILogEntry agentTypeLogEntry(final int id, final String name) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENT_TYPES, 
                                                              "ID", "NAME");
            st.setInt(1, id);
            st.setString(2, name);
            return st;
         }
         
      };

   }
   
   /**
    * The element id comes from the caller, while the owning agent type id is resolved from the
    * agent at build time.
    */
   public static ILogEntry agentTypeElementLogEntry(final int id, final Agent agent, final String name) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            DatabaseLogState logState = agent.getEngine().getDatabaseLogState();

            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENT_TYPE_ELEMENTS, 
                                                              "ID", "AGENT_TYPE_ID", "NAME");
            st.setInt(1, id);
            st.setInt(2, logState.getAgentTypeId(agent));
            st.setString(3, name);
            return st;
         }
         
      };

   }
   
   public static ILogEntry flowchartEntry(final Agent agent, final Agent block) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.FLOWCHART_ENTRIES, 
                                                              "AGENT_ID", "BLOCK_ID", "ENTRY_DATE");
            st.setInt(1, agent.getId());
            // A missing block is stored as SQL NULL in BLOCK_ID instead of being dereferenced.
            if (block!=null)
               st.setInt(2, block.getId());
            else
               st.setNull(2, Types.INTEGER);
            setCurrentTimestamp(agent, st, 3);
            return st;
         }
         
      };

   }
   
   /**
    * startDate is an epoch-millisecond value supplied by the caller, while STOP_DATE is the engine
    * date when the statement is built. The row therefore spans from the activity's start to the
    * moment of logging. Unlike flowchartEntry, block and activityType are dereferenced without
    * null checks.
    */
   public static ILogEntry flowchartProcessStateChangedLogEntry(final Agent agent, final Agent block,
            final Object activityType, final long startDate) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.FLOWCHART_PROCESS_STATES, 
                                                              "AGENT_ID", "BLOCK_ID", "ACTIVITY_TYPE", "START_DATE", "STOP_DATE");
            st.setInt(1, agent.getId());
            st.setInt(2, block.getId());
            st.setString(3, activityType.toString());
            st.setTimestamp(4, new Timestamp(startDate));
            setCurrentTimestamp(agent, st, 5);
            return st;
         }
         
      };

   }

   public static ILogEntry resourceUnitStateChangedLogEntry(final Agent unit, final Agent pool, final Object usageState,
            final Object unitTaskType, final Agent carriedAgent, final Agent task, final long startTime) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.RESOURCE_UNIT_STATES, 
                                                              "UNIT_ID", "POOL_ID", "USAGE_STATE", "TASK_TYPE", 
                                                              "AGENT_ID", "TASK_ID", "START_DATE", "STOP_DATE");
            // A running index keeps the columns in order. Each null branch below advances idx
            // exactly like the value branch, so STOP_DATE always lands at index 8.
            int idx = 1;
            st.setInt(idx++, unit.getId());
            st.setInt(idx++, pool.getId());
            st.setString(idx++, usageState.toString());
            st.setString(idx++, unitTaskType.toString());
            // Only carriedAgent and task may be null. unit, pool, usageState and unitTaskType are
            // dereferenced directly above.
            if (carriedAgent != null) 
               st.setInt(idx++, carriedAgent.getId());
            else
               st.setNull(idx++, Types.INTEGER);
            if (task != null) 
               st.setInt(idx++, task.getId());
            else
               st.setNull(idx++, Types.INTEGER);
            st.setTimestamp(idx++, new Timestamp(startTime));
            setCurrentTimestamp(unit, st, idx++);
            return st;
         }
         
      };
   }

   public static ILogEntry resourcePoolUtilizationLogEntry(final Agent pool, 
            final double utilization, final int busy) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.RESOURCE_POOL_UTILIZATION, 
                                                              "POOL_ID", "UTILIZATION", "SIZE");
            st.setInt(1, pool.getId());
            st.setDouble(2, utilization);
            // The busy count is what fills the SIZE column.
            st.setInt(3, busy);
            return st;
         }
         
      };

   }
   
   public static ILogEntry resourceUnitUtilizationLogEntry(final Agent unit, 
            final Agent pool, final double utilization) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.RESOURCE_UNIT_UTILIZATION, 
                                                              "UNIT_ID", "POOL_ID", "UTILIZATION");
            st.setInt(1, unit.getId());
            st.setInt(2, pool.getId());
            st.setDouble(3, utilization);
            return st;
         }
         
      };

   }  
   
   public static ILogEntry fluidUnitsLogEntry(final Agent block, final String amountUnits, final String rateUnits) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity.getLogStatements().getInsertStatement(DatabaseLogTableType.FLUID_UNITS, 
                                                              "BLOCK_ID", "AMOUNT_UNITS", "RATE_UNITS");
            st.setInt(1, block.getId());
            st.setString(2, amountUnits);
            st.setString(3, rateUnits);
            return st;
         }
         
      };

   }  
   
   public static ILogEntry fluidStoragesLogEntry(final Agent block, final double minimum, 
            final double maximum, final double average) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity.getLogStatements().getInsertStatement(DatabaseLogTableType.FLUID_STORAGES, 
                                                              "BLOCK_ID", "MINIMUM", "MAXIMUM", "AVERAGE");
            st.setInt(1, block.getId());
            st.setDouble(2, minimum);
            st.setDouble(3, maximum);
            st.setDouble(4, average);
            return st;
         }
         
      };

   }  
   
   /**
    * The arguments map one to one onto the columns after BLOCK_ID and PORT, so the factory's
    * parameter order must stay in step with the column list.
    */
   public static ILogEntry fluidRatesLogEntry(final Agent block, final String port, final double total, 
            final double minimum, final double maximum, final double average) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity.getLogStatements().getInsertStatement(DatabaseLogTableType.FLUID_RATES, 
                                                              "BLOCK_ID", "PORT", "TOTAL", "MINIMUM", "MAXIMUM", "AVERAGE");
            st.setInt(1, block.getId());
            st.setString(2, port);
            st.setDouble(3, total);
            st.setDouble(4, minimum);
            st.setDouble(5, maximum);
            st.setDouble(6, average);
            return st;
         }
         
      };

   }  
   
   public static ILogEntry fluidUtilizationLogEntry(final Agent block, final double utilization) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st =  connectivity.getLogStatements().getInsertStatement(DatabaseLogTableType.FLUID_UTILIZATION, 
                                                              "BLOCK_ID", "UTILIZATION");
            st.setInt(1, block.getId());
            st.setDouble(2, utilization);
            return st;
         }
         
      };

   }  
   
   /**
    * The logging switch is checked once, when the entry is created, and null is returned if it is
    * off. The event id and the timestamp are both reached through the originator's agent and
    * engine at build time.
    */
   public static ILogEntry eventOccurredLogEntry(final EventOriginator originator) {
      if (!originator.isLoggingToDB())
         return null;
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            DatabaseLogState logState = originator.getAgent().getEngine().getDatabaseLogState();
            
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.EVENTS, 
                                                              "EVENT_ID", "DATE");
            st.setInt(1, logState.getEventId(originator));
            setCurrentTimestamp(originator.getAgent(), st, 2);
            return st;
         }
         
      };

   }

   /**
    * Records the agent's id together with the engine date at which the statement is built.
    */
   public static ILogEntry agentDied(final Agent agent) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.DESTROYED_AGENTS, 
                                                              "AGENT_ID", "DATE");
            st.setInt(1, agent.getId());
            setCurrentTimestamp(agent, st, 2);
            return st;
         }
         
      };
   }

   /**
    * This is an update, not an insert. The new name is bound at index 1 and the agent id at index
    * 2, the reverse of the column order passed to getUpdateStatement. A change to either side must
    * keep the two in step.
    */
   public static ILogEntry changeAgentNameLogEntry(final int agentId, final String newName) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity.getLogStatements().getUpdateStatement(DatabaseLogTableType.AGENTS, 
                                                              "ID", "NAME");
            st.setString(1, newName);
            st.setInt(2, agentId);
            return st;
         }
         
      };
   }

   public static ILogEntry traceLogEntry(final Utilities source, final String mess) {
      return new ILogEntry() {

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement ps = connectivity
                                                .getLogStatements().getInsertStatement(
                                                         DatabaseLogTableType.TRACE_LOG, 
                                                         "AGENT_ID", "DATE", "MESSAGE_TEXT"
                                                         );
               // Only an Agent source fills AGENT_ID; any other Utilities source stores NULL there
               // but still supplies the engine date for the timestamp.
               if (source instanceof Agent)
                  ps.setInt(1, ((Agent)source).getId());
               else
                  ps.setNull(1, Types.INTEGER);
               setCurrentTimestamp(source, ps, 2);
               ps.setString(3, mess);

            return ps;
         }
         
      };
   }

   /**
    * Records a transition away from originalState with the engine date at build time.
    */
   public static <T extends Enum<T> & IStatechartState<?, T>> ILogEntry statechartTransitionLogEntry(
            final Agent agent, final Statechart<T> statechart, final Transition transition, final T originalState ) {
      return new ILogEntry() {
         
         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            DatabaseLogState logState = agent.getEngine().getDatabaseLogState();
            PreparedStatement ps = connectivity
            .getLogStatements().getInsertStatement(
                     DatabaseLogTableType.STATECHART_TRANSITIONS, 
                     "AGENT_ID", "TRANSITION_ID", "FROM_STATE_ID", "DATE"
                     );
           ps.setInt(1, agent.getId());
           // A transition is mapped to its id through getEventId, the same lookup used for event
           // originators. A null transition leaves TRANSITION_ID as NULL.
           if (transition != null)
              ps.setInt(2, logState.getEventId(transition));
           else
              ps.setNull(2, Types.INTEGER);
           // The state id depends on the agent, the statechart and the state together.
           ps.setInt(3, logState.getAgentTypeStateId(agent, statechart, originalState));
           setCurrentTimestamp(agent, ps, 4);

           return ps;
         
         }
      };
   }
   
   /**
    * Links the statechart id from DatabaseLogState with an element id that the caller supplies
    * unchanged.
    */
   public static ILogEntry statechartElementLogEntry(
            final Agent agent, final Statechart<?> statechart, final int elementId) {
      return new ILogEntry() {
         
         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            DatabaseLogState logState = agent.getEngine().getDatabaseLogState();

            PreparedStatement ps = connectivity
            .getLogStatements().getInsertStatement(
                     DatabaseLogTableType.AGENT_TYPE_STATECHARTS, 
                     "STATECHART_ID", "ELEMENT_ID"
                     );
           ps.setInt(1, logState.getStatechartId(statechart));
           ps.setInt(2, elementId);

           return ps;
         
         }
      };
   }
   
   /**
    * Converts the engine's current date in milliseconds into a JDBC Timestamp at the given index.
    * Because callers invoke it while building the statement, the time recorded is the build time,
    * not the time the entry was created.
    */
   private static void setCurrentTimestamp(Utilities entity, PreparedStatement ps, int paramIdx) throws SQLException {
      ps.setTimestamp(paramIdx, new Timestamp(entity.getEngine().dateInMillis()));
   }

   /**
    * Takes a plain id and explicit start and stop millis, so no engine lookup happens and both
    * dates are exactly those passed in.
    */
   public static ILogEntry agentMovementLogEntry(final int agentId,
            final double speed, final long start, final long stop) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENT_MOVEMENT, 
                                                              "AGENT_ID", "SPEED", "START_DATE", "STOP_DATE");
            st.setInt(1, agentId);
            st.setDouble(2, speed);
            st.setTimestamp(3, new Timestamp(start));
            st.setTimestamp(4, new Timestamp(stop));
            return st;
         }
         
      };
   }

   public static ILogEntry messageReceived(final Agent agent, final Agent sender, final Object message) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENT_MESSAGES, 
                                                              "AGENT_ID", "SENDER_ID", "MESSAGE", "DATE");
            st.setInt(1, agent.getId());
            // A null sender becomes a NULL SENDER_ID. The message body is turned into text by
            // UtilitiesDatabase.toStringDB.
            if (sender != null)
               st.setInt(2, sender.getId());
            else
               st.setNull(2, Types.INTEGER);
            st.setString(3, UtilitiesDatabase.toStringDB(message));
            setCurrentTimestamp(agent, st, 4);
            return st;
         }
         
      };
   }

   /**
    * A null agent writes the statistic with a NULL AGENT_ID. name and stats are used without
    * checks.
    */
   public static ILogEntry statisticsContinuousLogEntry(final Agent agent, final String name, final StatisticsContinuous stats) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.STATISTICS, 
                                                              "AGENT_ID", "NAME", "MINIMUM", "MAXIMUM", "MEAN", "DEVIATION", 
                                                              "MEAN_CONFIDENCE", "NUMBER");
            if (agent == null)
               st.setNull(1, Types.INTEGER);
            else
               st.setInt(1, agent.getId());
            st.setString(2, name);
            st.setDouble(3, stats.min());
            st.setDouble(4, stats.max());
            st.setDouble(5, stats.mean());
            st.setDouble(6, stats.deviation());
            st.setDouble(7, stats.meanConfidence());
            // The count is bound with setDouble into NUMBER.
            st.setDouble(8, stats.count());
            return st;
         }
         
      };
   }

   /**
    * Same STATISTICS table and column layout as the continuous variant, so both kinds of statistic
    * share rows of one shape.
    */
   public static ILogEntry statisticsDiscreteLogEntry(final Agent agent, final String name, final StatisticsDiscrete stats) {
      return new ILogEntry(){

         public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement st = connectivity
                                                     .getLogStatements().getInsertStatement(DatabaseLogTableType.STATISTICS, 
                                                              "AGENT_ID", "NAME", "MINIMUM", "MAXIMUM", "MEAN", "DEVIATION", 
                                                              "MEAN_CONFIDENCE", "NUMBER");
            if (agent == null)
               st.setNull(1, Types.INTEGER);
            else
               st.setInt(1, agent.getId());
            st.setString(2, name);
            st.setDouble(3, stats.min());
            st.setDouble(4, stats.max());
            st.setDouble(5, stats.mean());
            st.setDouble(6, stats.deviation());
            st.setDouble(7, stats.meanConfidence());
            st.setDouble(8, stats.count());
            return st;
         }
         
      };
   }

   /**
    * Built on ElementLogEntry, so it produces two statements. The first registers the element; the
    * second batches one row per point, with INDEX running from 0 to size-1.
    */
   public static ILogEntry dataSetLogEntry(Agent agent, String name,
            final DataSet data) {
      return new ElementLogEntry (agent, name){

         PreparedStatement buildStatement(ModelDBConnectivity connectivity) throws SQLException {
            PreparedStatement ps = connectivity
            .getLogStatements().getInsertStatement(DatabaseLogTableType.DATASETS, 
                     "ELEMENT_ID", "INDEX", "X", "Y");
            int size = data.size();
            for (int i = 0; i < size; i++) {
               // elementId is assigned by the first getSQLStatement call. A batch built before
               // that call would bind the field's default 0.
               ps.setInt(1, elementId);
               ps.setInt(2, i);
               ps.setDouble(3, data.getX(i));
               ps.setDouble(4, data.getY(i));
               ps.addBatch();
            }
            return ps;
         }

         // super.nextStatement runs first, so the first flag is cleared even for an empty data
         // set. Example: with 0 points the call returns false and only the element row is written;
         // with 3 points it returns true once, and the next statement queues three rows.
         public boolean nextStatement() {
            return super.nextStatement() && data.size() > 0;
         }
         
      };
   }

   /**
    * Each histogram row holds an interval start and end, its PDF and, when enabled, its CDF. Extra
    * outside rows are added only for HistogramSimpleData.
    */
   public static ILogEntry histogramDataLogEntry(final Agent agent, String name,
            final HistogramData data) {
      return new ElementLogEntry (agent, name){

         PreparedStatement buildStatement(ModelDBConnectivity connectivity) throws SQLException {
            boolean cdfEnabled = data.isCDFEnabled();
            PreparedStatement ps = connectivity
            .getLogStatements().getInsertStatement(DatabaseLogTableType.HISTOGRAMS, 
                     histogramColumnNames);
            double xMin = data.getXMin();
            double intervalWidth = data.getIntervalWidth();
            // The share below xMin gets a row from negative infinity to xMin, written only when
            // that share is positive. As the first row, its CDF is that same share.
            if (data instanceof HistogramSimpleData) {
               double pdfOutsideLowBound = ((HistogramSimpleData)data).getPDFOutsideLow();
               if (pdfOutsideLowBound > 0) {
                  fillRow(ps, Double.NEGATIVE_INFINITY, xMin, pdfOutsideLowBound);
                  if (cdfEnabled)
                     ps.setDouble(5, pdfOutsideLowBound);
                  else
                     ps.setNull(5, Types.DOUBLE);
                  ps.addBatch();
               }
            }
            int size = data.getNumberOfIntervals();
            for (int i = 0; i < size; i++) {
               // Bounds come from xMin plus a multiple of intervalWidth. With xMin 10 and width
               // 2.5, interval i=2 spans 15 to 17.5. Multiplying by i instead of summing widths
               // keeps rounding error from building up across intervals.
               fillRow(ps, xMin + i * intervalWidth, xMin + (i + 1) * intervalWidth, data.getPDF(i));
               // Column 5 is set on every row, NULL when CDF is off, because an unset parameter
               // would carry over the previous row's value into the batch.
               if (cdfEnabled)
                  ps.setDouble(5, data.getCDF(i));
               else
                  ps.setNull(5, Types.DOUBLE);
               ps.addBatch();
            }
            if (data instanceof HistogramSimpleData) {
               double pdfOutsideHighBound = ((HistogramSimpleData)data).getPDFOutsideHigh();
               if (pdfOutsideHighBound > 0) {
                  // The share above getXMax gets the last row, running to positive infinity, with
                  // its CDF fixed at 1.
                  fillRow(ps, data.getXMax(), Double.POSITIVE_INFINITY, pdfOutsideHighBound);
                  if (cdfEnabled)
                     ps.setDouble(5, 1d);
                  else
                     ps.setNull(5, Types.DOUBLE);
                  ps.addBatch();
               }
            }
            return ps;
         }

         // Binds columns 1 to 4 only; each caller must set column 5 before addBatch.
         private void fillRow(PreparedStatement ps, double start, double end, double freq) throws SQLException {
            ps.setInt(1, elementId);
            ps.setDouble(2, start);
            ps.setDouble(3, end);
            ps.setDouble(4, freq);
         }

         // A histogram with no intervals stops after the element row, even if it has positive
         // outside shares.
         public boolean nextStatement() {
            return super.nextStatement() && data.getNumberOfIntervals() > 0;
         }
         
      };
   }
   
   /**
    * Two-step entry. The first getSQLStatement call inserts an AGENT_ELEMENTS row under a freshly
    * generated id. After nextStatement, the subclass's buildStatement produces a batch keyed by
    * that id.
    */
   private static abstract class ElementLogEntry implements ILogEntry {
      private Agent agent;
      private String elementName;
      
      /**
       * True until nextStatement is first called. It decides both which statement getSQLStatement
       * returns and what isBatch reports.
       */
      private boolean first = true;
      
      /**
       * Package-private so buildStatement in subclasses can bind it. It is assigned only in the
       * first-step branch of getSQLStatement.
       */
      int elementId;
      
      ElementLogEntry(Agent agent, String name) {
         this.agent = agent;
         this.elementName = name;
      }

      abstract PreparedStatement buildStatement(ModelDBConnectivity connectivity) throws SQLException;
      
      public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException {
         PreparedStatement ps;
         // Calling getSQLStatement twice before nextStatement would generate a second id and
         // overwrite elementId, leaving the earlier element row without data.
         if (first) {
            DatabaseLogState logState = agent.getEngine().getDatabaseLogState();
            ps = connectivity
            .getLogStatements().getInsertStatement(DatabaseLogTableType.AGENT_ELEMENTS, 
                        "ID", "AGENT_ID", "NAME");
            elementId = logState.generateAgentElementId(); 
            ps.setInt(1, elementId);
            ps.setInt(2, agent.getId());
            ps.setString(3, elementName);
         } else
            ps = buildStatement(connectivity);
         
         return ps;
      }


      /**
       * The element row is a single insert; every later statement is a batch.
       */
      public boolean isBatch() {
         return !first;
      }
      
      /**
       * Returns true on the first call only and false afterwards. Subclasses AND this with their
       * own non-empty check.
       */
      public boolean nextStatement() {
         boolean isFirst = first;
         first = false;
         return isFirst;
      }
      
   }
   
   // Agent and state pair; its equality defines the compound key of enter/exit entries
   private static class StatechartStateKey<T extends Enum<T> & IStatechartState<?, T>> {
      final Agent agent;
      final T state;
      
      public StatechartStateKey(Agent agent, T state) {
         this.agent = agent;
         this.state = state;
      }

      @Override
      public int hashCode() {
         // Standard 31-based combination of the two fields; with both fields null the result is
         // 31*(31*1+0)+0 = 961.
         final int prime = 31;
         int result = 1;
         result = prime * result + ((agent == null) ? 0 : agent.hashCode());
         result = prime * result + ((state == null) ? 0 : state.hashCode());
         return result;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         StatechartStateKey<?> other = (StatechartStateKey<?>)obj;
         // Only agent and state are compared, not the concrete class. An enter entry and an exit
         // entry for the same agent and state therefore compare equal.
         if (agent == null) {
            if (other.agent != null)
               return false;
         } else if (!agent.equals(other.agent))
            return false;
         if (state == null) {
            if (other.state != null)
               return false;
         } else if (!state.equals(other.state))
            return false;
         return true;
      }
   }
   
   /**
    * Creating the enter entry fixes its entry date to the engine date at this call.
    */
   public static <T extends Enum<T> & IStatechartState<?, T>> ILogEntry statechartEnterStateLogEntry(
            Agent agent, Statechart<T> statechart, final T state) {
      return new StatechartEnterStateLogEntry<T>(agent, statechart, state);   
   }
   
   /**
    * The exit entry keeps only agent and state; the statechart reaches its row through the paired
    * enter entry.
    */
   public static <T extends Enum<T> & IStatechartState<?, T>> ILogEntry statechartExitStateLogEntry(
            Agent agent, Statechart<T> statechart, final T state) {
      return new StatechartExitStateLogEntry<T>(agent, state);   
   }
   
   private static class StatechartEnterStateLogEntry<T extends Enum<T> & IStatechartState<?, T>> 
   extends StatechartStateKey<T>
   implements ILogEntry {
      /**
       * Needed to resolve the state id whenever a row for this state is filled.
       */
      Statechart<T> statechart;
      /**
       * Captured at construction so the later exit row still shows when the state was entered, not
       * when it was logged.
       */
      long enteredAt;
      /**
       * Receives the partner entry handed over by initCompound.
       */
      private ILogEntry exitLogEntry;
 
      public StatechartEnterStateLogEntry(Agent agent, Statechart<T> statechart, T state) {
         super(agent, state);
         this.statechart = statechart;
         this.enteredAt = agent.getEngine().dateInMillis();
      }
      /**
       * Inserts the entry-only row, with no EXIT_DATE column in the statement.
       */
      @Override
      public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity)
            throws SQLException {
         PreparedStatement ps = connectivity
         .getLogStatements().getInsertStatement(DatabaseLogTableType.STATECHART_STATES, 
                     "AGENT_ID", "STATE_ID", "ENTRY_DATE"
                     );
         fillStateRow(connectivity, ps);
         return ps;
      }
      /**
       * Shared by both sides of the pair. The exit entry calls it on its enter partner, so columns
       * 1 to 3 match in both rows.
       */
      private void fillStateRow(ModelDBConnectivity connectivity,
            PreparedStatement ps) throws SQLException {
         final DatabaseLogState logState = agent.getEngine().
                  getDatabaseLogState();
        ps.setInt(1, agent.getId());
        ps.setInt(2, logState.getAgentTypeStateId(agent, statechart, state));
        ps.setTimestamp(3, new Timestamp(enteredAt));
      }
      
      @Override
      public boolean isCompound() {
         return true;
      }
      
      /**
       * Returning the entry itself as the key makes it equal to the matching exit entry's key
       * through agent and state equality.
       */
      @Override
      public Object getCompoundKey() {
         return this;
      }
      @Override
      public void initCompound(ILogEntry state) {
         exitLogEntry = state;
      }
      /**
       * The enter side never completes the compound; only the exit side reports itself as last.
       */
      @Override
      public boolean isCompoundLast() {
         return false;
      }
   }

   private static class StatechartExitStateLogEntry<T extends Enum<T> & IStatechartState<?, T>> 
   extends StatechartStateKey<T>
   implements ILogEntry {
      /**
       * Null until initCompound supplies the matching enter entry.
       */
      StatechartEnterStateLogEntry<?> enteredState;
 
      public StatechartExitStateLogEntry(Agent agent, T state) {
         super(agent, state);
      }
      @Override
      public PreparedStatement getSQLStatement(ModelDBConnectivity connectivity)
            throws SQLException {
         // Without a matched enter entry there is no entry date to write, so null is returned
         // instead of a statement.
         if (enteredState == null)
            return null;
         PreparedStatement ps = connectivity
         .getLogStatements().getInsertStatement(DatabaseLogTableType.STATECHART_STATES, 
                     "AGENT_ID", "STATE_ID", "ENTRY_DATE", "EXIT_DATE"
                     );
         // The entry columns come from the partner, including its captured enteredAt. EXIT_DATE is
         // then the engine date at build time.
         enteredState.fillStateRow(connectivity, ps);
         setCurrentTimestamp(agent, ps, 4);
         return ps;
      }
      
      @Override
      public boolean isCompound() {
         return true;
      }
      
      @Override
      public Object getCompoundKey() {
         return this;
      }
      @Override
      public void initCompound(ILogEntry state) {
         // The partner must be a StatechartEnterStateLogEntry; any other ILogEntry makes this cast
         // throw ClassCastException.
         enteredState = (StatechartEnterStateLogEntry<?>)state;
      }
      @Override
      public boolean isCompoundLast() {
         // Marks the exit entry as the one that completes the enter/exit pair.
         return true;
      }
   }


}
