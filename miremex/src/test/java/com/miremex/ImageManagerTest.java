/*
 * Tests how agent types, models and databases group their elements in the project tree, and which
 * icon names and images ImageManager gives them. Each test builds its elements in memory. The
 * bundle is a dynamic proxy that looks up its entries as files in a JUnit temporary directory, so
 * an icon exists only where a test writes it with icon. The assertions check the group classes and
 * their order, each group's children, and the results of findImageName and findObjectImage.
 */
package com.miremex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.treegroups.OptionsListsGroup;
import com.miremex.objectmodel.elements.database.DatabaseLogGroup;
import com.miremex.objectmodel.elements.database.DatabaseLogTablesGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.treegroups.EventsGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.treegroups.ParametersGroup;
import com.miremex.objectmodel.elements.treegroups.PresentationGroup;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class ImageManagerTest {

	/**
	 * JUnit gives each test a new directory, so an icon written by one test is never seen by
	 * another.
	 */
	@TempDir
	Path bundleRoot;

	/** A bundle whose entries are the files under bundleRoot. */
	private Bundle bundle() {
		// Only getEntry and hashCode are answered. Any other Bundle call throws
		// UnsupportedOperationException, so a test fails if the image manager uses something else.
		// hashCode is answered by identity so the proxy can be hashed.
		return (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
			if (method.getName().equals("getEntry")) {
				// substring(1) drops the leading slash of the entry path: /icons/obj16/X.gif
				// resolves to icons/obj16/X.gif under bundleRoot. A missing file gives null, as
				// Bundle.getEntry does for an absent entry.
				Path file = bundleRoot.resolve(((String) args[0]).substring(1));
				return Files.exists(file) ? file.toUri().toURL() : null;
			}
			if (method.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	private URL icon(String path) throws Exception {
		Path file = bundleRoot.resolve(path);
		Files.createDirectories(file.getParent());
		// A one-byte file is enough, because only its existence and its URL matter to the
		// assertions.
		Files.write(file, new byte[] { 1 });
		return file.toUri().toURL();
	}

	@Test
	void theProjectsTreeGroupsAnAgentTypesElementsAndEachGroupGetsTheIconOfItsKind() throws Exception {
		ActiveObjectClass agent = new ActiveObjectClass("Customer");
		Parameter speed = new Parameter("speed");
		Event arrival = new Event();
		Oval body = new Oval("body");
		agent.addModelElement(speed);
		agent.addModelElement(body);
		agent.addModelElement(arrival);

		// The elements were added as parameter, shape, event, yet the groups come out as
		// parameters, events, presentation. The order follows the kind of group, not the order of
		// insertion.
		ITreeNode[] groups = agent.getTreeChildren();

		assertEquals(List.of(ParametersGroup.class, EventsGroup.class, PresentationGroup.class),
				Stream.of(groups).map(Object::getClass).toList());
		assertArrayEquals(new ITreeNode[] { speed }, groups[0].getTreeChildren());
		assertArrayEquals(new ITreeNode[] { arrival }, groups[1].getTreeChildren());
		assertArrayEquals(new ITreeNode[] { body }, groups[2].getTreeChildren());

		URL parametersIcon = icon("icons/obj16/ParametersGroup_obj.gif");
		// The presentation group's icon is looked up under ShapesGroup_obj, not under its own
		// class name.
		URL shapesIcon = icon("icons/obj16/ShapesGroup_obj.gif");
		ImageManager images = ImageManager.getInstance(bundle());
		// Descriptors made from the same URL compare equal, so this checks which file was found.
		assertEquals(ImageDescriptor.createFromURL(parametersIcon), images.findObjectImage(groups[0]));
		assertEquals(ImageDescriptor.createFromURL(shapesIcon), images.findObjectImage(groups[2]));
	}

	@Test
	void anElementsIconNameFollowsItsStateWhereItsClassAloneDoesNotTellIt() {
		// Built directly rather than through getInstance; these name lookups need no icon files.
		ImageManager images = new ImageManager(bundle());
		Parameter parameter = new Parameter("rate");
		assertEquals("Parameter", images.findImageName(parameter));
		parameter.setModificator(ModificatorEnum.DYNAMIC);
		// Only the modificator changed, and the name moves from Parameter to DynamicParameter.
		assertEquals("DynamicParameter", images.findImageName(parameter));

		// A class read without a stored kind gets the kind its text declares.
		JavaClass javaClass = new JavaClass("Color");
		// With the stored kind cleared, the text decides. The @interface text also contains
		// interface, so the checks show that an annotation is told apart from an interface.
		javaClass.setType(null);
		javaClass.setText("enum Color { RED, GREEN }");
		assertEquals("JavaEnum", images.findImageName(javaClass));
		javaClass.setText("@interface Marker { }");
		assertEquals("JavaAnnotation", images.findImageName(javaClass));
		javaClass.setText("interface Shape { }");
		assertEquals("JavaInterface", images.findImageName(javaClass));

		// An object that is not a model element gives null, not an exception.
		assertNull(images.findImageName("no model element"));
	}

	@Test
	void anAgentTypeShowsNoEmptyGroupAndThePresentationGroupKeepsOnlyWhatNoOtherGroupGathers() {
		ActiveObjectClass agent = new ActiveObjectClass("Empty");
		// With no elements there are no groups: empty groups are left out.
		assertEquals(0, agent.getTreeChildren().length);

		agent.addModelElement(new Parameter("p"));
		ITreeNode[] groups = agent.getTreeChildren();
		assertEquals(1, groups.length);
		assertEquals(ParametersGroup.class, groups[0].getClass());
		// The group reports the agent type as its tree parent.
		assertEquals(agent, groups[0].getTreeParent());

		// A model gathers its options lists under a group, after its agent types.
		Model model = new Model("Shop");
		model.addModelElement(agent);
		OptionsList colors = new OptionsList("Colors");
		model.addModelElement(colors);
		ITreeNode[] modelNodes = model.getTreeChildren();
		// The agent type comes first and the options lists group second.
		assertEquals(agent, modelNodes[0]);
		assertEquals(OptionsListsGroup.class, modelNodes[1].getClass());
		assertArrayEquals(new ITreeNode[] { colors }, modelNodes[1].getTreeChildren());
		assertEquals("OptionsListsGroup", new ImageManager(bundle()).findImageName(modelNodes[1]));
	}

	@Test
	void aDatabaseShowsItsTablesThenItsLogGroupOnlyWhenTheLogHoldsTables() {
		ImageManager images = new ImageManager(bundle());
		MireMexDatabase database = new MireMexDatabase();
		DatabaseTable orders = new DatabaseTable("orders");
		database.addModelElement(orders);
		// With no log tables the database lists only its tables and no log group.
		assertArrayEquals(new ITreeNode[] { orders }, database.getTreeChildren());

		DatabaseTable events = new DatabaseTable("events_log");
		// A single log table adds the log group as a second child, which holds a tables group.
		// Their icon names, LogGroup and TablesGroup, are not their class names.
		database.getLogTables().add(events);
		ITreeNode[] children = database.getTreeChildren();
		assertEquals(2, children.length);
		DatabaseLogGroup log = (DatabaseLogGroup) children[1];
		assertEquals("LogGroup", images.findImageName(log));
		ITreeNode tables = log.getTreeChildren()[0];
		assertEquals(DatabaseLogTablesGroup.class, tables.getClass());
		assertEquals("TablesGroup", images.findImageName(tables));
		assertArrayEquals(new ITreeNode[] { events }, tables.getTreeChildren());
	}
}
