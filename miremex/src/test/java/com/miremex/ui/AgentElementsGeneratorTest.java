/*
 * Builds small models, runs them through the GeneratedModel helpers and reads agent fields after
 * the run. Each test starts from model(), which gives a package and a single Main class. It adds
 * elements to Main, plus variables that the startup code fills in. run compiles the model into the
 * given folder and runs it up to the stop time in its last argument; getRoot gives the top agent.
 * get then reads a named value from that agent or from an embedded one.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The elements of the Agent and Connectivity pages are generated, compile against the engine and
 * give, run behind the licence check, the figures computed by hand.
 */
class AgentElementsGeneratorTest {

	/**
	 * Schedule intervals and repeat time are given in milliseconds. The startup code asks getValue
	 * in seconds, so 3600 and 36000 stand for 1 h and 10 h.
	 */
	private static final long HOUR = 3_600_000;

	/**
	 * A table function of (0, 0), (2, 10), (4, 30) gives 15 at 2.5, interpolated; a schedule of
	 * hours repeating daily gives 10 at 1 h and 4 at 10 h; a discrete distribution of 1 and 3, in
	 * frequencies 1 to 3, draws a mean of 2.5.
	 */
	@Test
	void aTableFunctionAScheduleAndACustomDistributionGiveTheirValues(@TempDir Path dir) throws Exception {
		Model model = model();
		// Main is the model's only class here, so the first element of the iterator is Main.
		ActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		TableFunction demand = new TableFunction();
		demand.setName("demand");
		// 2.5 lies between (2, 10) and (4, 30), so the interpolated value is 10 + (0.5 / 2) × 20 =
		// 15.
		demand.setValues(List.of(new TableFunctionValue(0.0, 0.0), new TableFunctionValue(2.0, 10.0), new TableFunctionValue(4.0, 30.0)));
		main.addModelElement(demand);
		Schedule staff = new Schedule();
		staff.setName("staff");
		staff.setValueType(ValueTypeEnum.double_);
		staff.setRepresentationType(RepresentationTypeEnum.timeUnits);
		staff.setTimeUnitsInterval(TimeUnitsIntervalEnum.hours);
		staff.setRepeatTime(24 * HOUR);
		staff.setDefaultValue(0.0);
		// The value is 10 from 0 to 8 h and 4 from 8 to 20 h, with 0 otherwise. The pattern
		// repeats every 24 h, so 1 h falls in the first interval and 10 h in the second.
		staff.setIntervals(List.of(new Interval(0, 8 * HOUR, 10.0), new Interval(8 * HOUR, 20 * HOUR, 4.0)));
		main.addModelElement(staff);
		CustomDistribution size = new CustomDistribution();
		size.setName("size");
		size.setType(CustomDistributionTypeEnum.DISCRETE);
		size.setDefinitionType(CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE);
		// With frequencies 1 and 3 for the values 1 and 3, the mean is (1 + 9) / 4 = 2.5. The
		// variance is (2.25 + 3 × 0.25) / 4 = 0.75.
		size.setValues(List.of(new TableFunctionValue(1.0, 1.0), new TableFunctionValue(3.0, 3.0)));
		main.addModelElement(size);
		GeneratedModel.variable(main, "double", "demandAt", null);
		GeneratedModel.variable(main, "double", "staffAt1h", null);
		GeneratedModel.variable(main, "double", "staffAt10h", null);
		GeneratedModel.variable(main, "double", "meanSize", null);
		// Each of the 20000 draws is added after division by 20000, so meanSize ends as the sample
		// mean.
		main.setStartupCode("demandAt = demand(2.5); staffAt1h = staff.getValue(3600); staffAt10h = staff.getValue(36000);"
				+ " for (int i = 0; i < 20000; i++) meanSize += size.get() / 20000;");

		Object root = GeneratedModel.run(dir, model, main, 1).getRoot();
		assertEquals(15.0, GeneratedModel.get(root, "demandAt"));
		assertEquals(10.0, GeneratedModel.get(root, "staffAt1h"));
		assertEquals(4.0, GeneratedModel.get(root, "staffAt10h"));
		// the standard deviation of a draw is 0.87, of the mean 0.006
		assertEquals(2.5, (Double) GeneratedModel.get(root, "meanSize"), 0.03);
	}

	/**
	 * A collection holding 0.5 is filled by a cyclic event at 1, 2 and 3 s; a dynamic event created
	 * at startup with the argument 7 occurs at 2.5 s.
	 */
	@Test
	void aCollectionIsFilledByAnEventAndADynamicEventOccursWithItsArgument(@TempDir Path dir) throws Exception {
		Model model = model();
		ActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		CollectionVariable times = new CollectionVariable();
		times.setName("times");
		times.setElementClass("double");
		times.setAccessType(AccessTypeEnum.publicAccess);
		// The initializer puts 0.5 in the collection before any event occurs.
		times.setInitializerCode(new CodeValue("0.5"));
		main.addModelElement(times);
		// The cyclic event with timeout "1" appends the current time at 1, 2 and 3 s.
		GeneratedModel.event(main, "tick", EventTimeoutModeEnum.cyclic, "1", "times.add(time());");
		DynamicEvent ping = new DynamicEvent();
		ping.setName("Ping");
		ping.setArguments(List.of(new MethodArgument("amount", "int")));
		ping.setAction("pinged = amount; pingedAt = time();");
		main.addModelElement(ping);
		GeneratedModel.variable(main, "int", "pinged", null);
		GeneratedModel.variable(main, "double", "pingedAt", null);
		// The first argument is the delay of 2.5 s, and 7 becomes the event's amount.
		main.setStartupCode("create_Ping(2.5, 7);");

		// A stop time of 3.5 lets the cyclic event occur three times but not a fourth.
		Object root = GeneratedModel.run(dir, model, main, 3.5).getRoot();
		assertEquals(List.of(0.5, 1.0, 2.0, 3.0), GeneratedModel.get(root, "times"));
		assertEquals(7, GeneratedModel.get(root, "pinged"));
		assertEquals(2.5, GeneratedModel.get(root, "pingedAt"));
	}

	/**
	 * Node a sends 5 from its port: Main's own port, mapped to it, runs its send action, and the
	 * port of node b, connected to it, receives it; a sends 3 to b through a bidirectional link,
	 * whose peer at b receives it.
	 */
	@Test
	void messagesPassThroughConnectedPortsAndAgentLinks(@TempDir Path dir) throws Exception {
		Model model = model();
		ActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		ActiveObjectClass node = new ActiveObjectClass("Node");
		model.addModelElement(node);
		// The port belongs to the Node class, so agents a and b each get one named port.
		Port port = port(node, "port");
		port.setIncomingMessageType("int");
		port.setOnReceiveAction("received += msg;");
		AgentLink peers = new AgentLink();
		peers.setName("peers");
		peers.setAgentType(node);
		peers.setBidirectional(true);
		// The link is its own peer, so a connection from a to b is received by b's link of the
		// same name.
		peers.setBidirectionalPeer(peers);
		peers.setMessageType("int");
		peers.setOnReceive("viaLink += msg;");
		node.addModelElement(peers);
		GeneratedModel.variable(node, "int", "received", "0");
		GeneratedModel.variable(node, "int", "viaLink", "0");
		EmbeddedObject a = GeneratedModel.embed(main, "a", node), b = GeneratedModel.embed(main, "b", node);
		Connector flat = new Connector();
		// a's port is wired straight to b's port.
		flat.setSource(new EmbeddedConnectableReference<>(a, port));
		flat.setTarget(new EmbeddedConnectableReference<>(b, port));
		main.addModelElement(flat);
		Port out = port(main, "out");
		out.setOnSendAction("sentThroughMain += (Integer) msg;");
		Connector mapped = new Connector();
		// Main's out port is connected to a's port. A send from a therefore also passes through
		// out, whose send action counts it.
		mapped.setSource(out);
		mapped.setTarget(new EmbeddedConnectableReference<>(a, port));
		main.addModelElement(mapped);
		GeneratedModel.variable(main, "int", "sentThroughMain", "0");
		main.setStartupCode("a.port.send(5); a.peers.connectTo(b); a.peers.sendToAllConnected(3);");

		Object root = GeneratedModel.run(dir, model, main, 1).getRoot();
		assertEquals(5, GeneratedModel.get(root, "sentThroughMain"));
		Object nodeB = GeneratedModel.get(root, "b");
		assertEquals(5, GeneratedModel.get(nodeB, "received"));
		assertEquals(3, GeneratedModel.get(nodeB, "viaLink"));
		// Only b receives the link message; the sender a gets nothing back.
		assertEquals(0, GeneratedModel.get(GeneratedModel.get(root, "a"), "viaLink"));
	}

	/**
	 * A text file of "3,4" and "5" and a workbook holding 42 in A1, set to be loaded at startup, are
	 * read by the agent's startup: 12 and 42.
	 */
	@Test
	void aTextFileAndAnExcelFileAreReadAtStartup(@TempDir Path dir) throws Exception {
		// With comma and newline as separators, the text gives three ints whose sum is 3 + 4 + 5 =
		// 12.
		Path text = Files.writeString(dir.resolve("numbers.txt"), "3,4\n5\n");
		Path workbook = dir.resolve("sheet.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream stream = Files.newOutputStream(workbook)) {
			// Cell A1 of sheet Data holds 42, which the startup code reads back as "Data!A1".
			book.createSheet("Data").createRow(0).createCell(0).setCellValue(42);
			book.write(stream);
		}
		Model model = model();
		ActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		TextFile numbers = new TextFile();
		numbers.setName("numbers");
		numbers.setResourceReference(new ResourceReference(new Resource(text.toString())));
		numbers.setSeparators(new char[] { ',', '\n' });
		main.addModelElement(numbers);
		ExcelFile sheet = new ExcelFile();
		sheet.setName("sheet");
		sheet.setResourceReference(new ResourceReference(new Resource(workbook.toString())));
		sheet.setLoadOnStartup(true);
		main.addModelElement(sheet);
		GeneratedModel.variable(main, "int", "fromText", null);
		GeneratedModel.variable(main, "double", "fromExcel", null);
		main.setStartupCode("fromText = numbers.readInt() + numbers.readInt() + numbers.readInt();"
				+ " fromExcel = sheet.getCellNumericValue(\"Data!A1\");");

		// Compiled output goes to a subfolder of dir, the folder that also holds the two data
		// files.
		Object root = GeneratedModel.run(dir.resolve("classes"), model, main, 1).getRoot();
		assertEquals(12, GeneratedModel.get(root, "fromText"));
		assertEquals(42.0, GeneratedModel.get(root, "fromExcel"));
	}

	/**
	 * The model is named Agents, uses the package agents and has Main as its only class. The tests
	 * pick Main by taking the first class before they add any other.
	 */
	private static Model model() {
		Model model = new Model("Agents");
		model.setJavaPackageName("agents");
		model.addModelElement(new ActiveObjectClass("Main"));
		return model;
	}

	/**
	 * Creates a named port and adds it to the given class, returning it so callers can set its
	 * message type and actions.
	 */
	private static Port port(ActiveObjectClass owner, String name) {
		Port p = new Port();
		p.setName(name);
		owner.addModelElement(p);
		return p;
	}
}
