package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.application.FakeDatabaseManager;
import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A table function, a schedule and a custom distribution set to load their values from the model's
 * database are generated with the rows their queries read there (the model's own values are left
 * empty), compile against the engine and give, run behind the licence check, the figures computed
 * by hand.
 */
class DatabaseLoadedElementsGeneratorTest {

	private static final long HOUR = 3_600_000;

	private Connection database;
	private Statement sql;
	private OpenedModel shop;

	@BeforeEach
	void open() throws Exception {
		database = DriverManager.getConnection("jdbc:hsqldb:mem:loadedelements", "SA", "");
		sql = database.createStatement();
		shop = new OpenedModel("Shop", null);
		databaseOf(shop.context, database);
	}

	@AfterEach
	void close() throws SQLException {
		sql.execute("SHUTDOWN");
		shop.close();
	}

	/**
	 * The rows of kind A, (0, 0), (2, 10) and (4, 30), give 15 at 2.5, interpolated; the row (3,
	 * 100) of kind B, which the query's condition leaves out, would give 55.
	 */
	@Test
	void aTableFunctionLoadedFromATableGivesItsInterpolatedValue(@TempDir Path dir) throws Exception {
		sql.execute("CREATE TABLE DEMAND (KIND VARCHAR(5), X DOUBLE, Y DOUBLE)");
		sql.execute("INSERT INTO DEMAND VALUES ('A', 0, 0), ('A', 2, 10), ('B', 3, 100), ('A', 4, 30)");
		TableFunction demand = new TableFunction();
		demand.setName("demand");
		demand.setLoadFromDatabase(true);
		DatabaseTableFunctionQuery query = query(new DatabaseTableFunctionQuery(), "DEMAND");
		query.setArgumentColumn(column("DEMAND", "X"));
		query.setValueColumn(column("DEMAND", "Y"));
		DatabaseQueryCondition kind = new DatabaseQueryCondition();
		kind.setColumnReference(column("DEMAND", "KIND"));
		kind.setOperator(DatabaseQueryConditionOperator.EQUALS);
		kind.setValue(new CodeValue("\"A\""));
		query.getConditions().add(kind);
		demand.setValuesQuery(query);
		shop.main.addModelElement(demand);
		GeneratedModel.variable(shop.main, "double", "demandAt", null);
		shop.main.setStartupCode("demandAt = demand(2.5);");

		assertEquals(15.0, GeneratedModel.get(run(dir), "demandAt"));
	}

	/** Shifts of 10 from hour 0 to 8 and of 4 from 8 to 20, repeating daily: 10 at 1 h, 4 at 10 h. */
	@Test
	void aScheduleLoadedFromATableGivesItsValuesAtTwoTimes(@TempDir Path dir) throws Exception {
		sql.execute("CREATE TABLE SHIFTS (STARTS INT, ENDS INT, STAFF DOUBLE)");
		sql.execute("INSERT INTO SHIFTS VALUES (0, 8, 10), (8, 20, 4)");
		Schedule staff = new Schedule();
		staff.setName("staff");
		staff.setValueType(ValueTypeEnum.double_);
		staff.setRepresentationType(RepresentationTypeEnum.timeUnits);
		staff.setTimeUnitsInterval(TimeUnitsIntervalEnum.hours);
		staff.setRepeatTime(24 * HOUR);
		staff.setDefaultValue(0.0);
		staff.setLoadFromDatabase(true);
		DatabaseScheduleIntervalQuery query = query(new DatabaseScheduleIntervalQuery(), "SHIFTS");
		query.setStartColumn(column("SHIFTS", "STARTS"));
		query.setEndColumn(column("SHIFTS", "ENDS"));
		query.setValueColumn(column("SHIFTS", "STAFF"));
		staff.setIntervalsQuery(query);
		shop.main.addModelElement(staff);
		GeneratedModel.variable(shop.main, "double", "staffAt1h", null);
		GeneratedModel.variable(shop.main, "double", "staffAt10h", null);
		shop.main.setStartupCode("staffAt1h = staff.getValue(3600); staffAt10h = staff.getValue(36000);");

		Object root = run(dir);
		assertEquals(10.0, GeneratedModel.get(root, "staffAt1h"));
		assertEquals(4.0, GeneratedModel.get(root, "staffAt10h"));
	}

	/**
	 * A weekly calendar schedule of a table's times: 5 on Wednesday 3 January 2024 from 8 to 12, 7
	 * on Thursday from 9 to 17, so in a later week 5 at Wednesday 10:00, 7 at Thursday 10:00 and
	 * the default 0 at Monday 10:00 (where times counted from the first row's day would put the 5).
	 */
	@Test
	void aCalendarScheduleLoadedFromATableCountsItsTimesFromTheWeeksStart(@TempDir Path dir) throws Exception {
		sql.execute("CREATE TABLE HOURS (OPENS TIMESTAMP, CLOSES TIMESTAMP, STAFF DOUBLE)");
		sql.execute("INSERT INTO HOURS VALUES ('2024-01-03 08:00:00', '2024-01-03 12:00:00', 5),"
				+ " ('2024-01-04 09:00:00', '2024-01-04 17:00:00', 7)");
		Schedule staff = new Schedule();
		staff.setName("staff");
		staff.setValueType(ValueTypeEnum.double_);
		staff.setRepresentationType(RepresentationTypeEnum.calendar);
		staff.setRepeatTimeInterval(RepeatTimeIntervalEnum.weeks);
		staff.setRepeatTime(7 * 24 * HOUR);
		staff.setDefaultValue(0.0);
		staff.setLoadFromDatabase(true);
		DatabaseScheduleIntervalQuery query = query(new DatabaseScheduleIntervalQuery(), "HOURS");
		query.setStartColumn(column("HOURS", "OPENS"));
		query.setEndColumn(column("HOURS", "CLOSES"));
		query.setValueColumn(column("HOURS", "STAFF"));
		staff.setIntervalsQuery(query);
		shop.main.addModelElement(staff);
		for (String day : List.of("Monday", "Wednesday", "Thursday")) {
			GeneratedModel.variable(shop.main, "double", "staff" + day, null);
		}
		shop.main.setStartupCode("staffMonday = staff.getValue(new java.util.GregorianCalendar(2024, 0, 8, 10, 0).getTime());"
				+ " staffWednesday = staff.getValue(new java.util.GregorianCalendar(2024, 0, 10, 10, 0).getTime());"
				+ " staffThursday = staff.getValue(new java.util.GregorianCalendar(2024, 0, 11, 10, 0).getTime());");

		Object root = run(dir);
		assertEquals(0.0, GeneratedModel.get(root, "staffMonday"));
		assertEquals(5.0, GeneratedModel.get(root, "staffWednesday"));
		assertEquals(7.0, GeneratedModel.get(root, "staffThursday"));
	}

	/**
	 * A discrete distribution of 1, 2 and 4 in frequencies 1, 1 and 2 has the mean 11 / 4 = 2.75;
	 * the mean of 20000 draws is within 0.05 of it (a draw's standard deviation is 1.3, the mean's
	 * 0.009).
	 */
	@Test
	void aCustomDistributionLoadedFromAFrequencyTableDrawsWithItsMean(@TempDir Path dir) throws Exception {
		sql.execute("CREATE TABLE SIZES (SIZE DOUBLE, WEIGHT DOUBLE)");
		sql.execute("INSERT INTO SIZES VALUES (1, 1), (2, 1), (4, 2)");
		CustomDistribution size = new CustomDistribution();
		size.setName("size");
		size.setType(CustomDistributionTypeEnum.DISCRETE);
		size.setDefinitionType(CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE);
		size.setValues(List.of(new TableFunctionValue(100.0, 1.0)));
		size.setLoadFromDatabase(true);
		DatabaseCustomDistributionFrequencyQuery query = query(new DatabaseCustomDistributionFrequencyQuery(), "SIZES");
		query.setValueColumn(column("SIZES", "SIZE"));
		query.setWeightColumn(column("SIZES", "WEIGHT"));
		size.setFrequencyQuery(query);
		shop.main.addModelElement(size);
		GeneratedModel.variable(shop.main, "double", "meanSize", null);
		shop.main.setStartupCode("for (int i = 0; i < 20000; i++) meanSize += size.get() / 20000;");

		assertEquals(2.75, (Double) GeneratedModel.get(run(dir), "meanSize"), 0.05);
	}

	private Object run(Path dir) throws Exception {
		return GeneratedModel.run(dir, shop.model, shop.main, 1).getRoot();
	}

	private static <Q extends DatabaseTableQuery> Q query(Q query, String table) {
		query.setTableReference(new ClassReference<>("shop", table));
		return query;
	}

	private static ItemReference<OMAbstractDatabaseColumn> column(String table, String column) {
		return new ItemReference<>("shop", table, column);
	}

	/**
	 * Gives the workspace the manager of its models' databases, as the database plug-in registers
	 * one at the program's start, which opens the given database for every model.
	 */
	@SuppressWarnings("unchecked")
	private static void databaseOf(WorkspaceContext context, Connection connection) throws ReflectiveOperationException {
		Field workspaceManagers = WorkspaceContext.class.getDeclaredField("managers");
		workspaceManagers.setAccessible(true);
		Object managers = workspaceManagers.get(context);
		Field byType = managers.getClass().getDeclaredField("managers");
		byType.setAccessible(true);
		((Map<WorkspaceManagerType, AbstractWorkspaceManager>) byType.get(managers)).put(WorkspaceManagerType.DATABASE,
				new ModelDatabases(context, connection));
	}

	/** the headless programs' database manager, which opens the given database for every model */
	private static final class ModelDatabases extends FakeDatabaseManager {

		private final Connection connection;

		ModelDatabases(WorkspaceContext context, Connection connection) {
			super(context);
			this.connection = connection;
		}

		@Override
		public Connection getConnection(OMModel model, boolean ignoreIndicators) {
			return connection;
		}
	}
}
