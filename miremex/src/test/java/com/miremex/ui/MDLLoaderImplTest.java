/*
 * Tests the Vensim MDL import. The text is written to a temporary file, read with parseVensimModel
 * and turned into a model with createMireMexModel. The tests then check how stocks, flows,
 * variables, links, names and formulas come across. Further tests check that macro bodies are left
 * out, that building a model before parsing throws, and which line-length and grid indices the
 * import wizard page reports once its two check boxes are cleared.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.util.EclipseProgressMonitorAdaptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MDLLoaderImplTest {

	/**
	 * Equations come first, then the sketch between the marker lines. Rows starting with 10 place
	 * the named variables, the 11 row places the valve, and rows starting with 1 are arrows whose
	 * third and fourth fields give the from and to ids.
	 */
	private static final String MDL = "{UTF-8}\n"
			+ "Population= INTEG (\n\tbirths-deaths,\n\t\t100)\n\t~\tpeople\n\t~\tthe people\n\t|\n\n"
			+ "Dead= INTEG (deaths, 0)\n\t~\tpeople\n\t~\t\n\t|\n\n"
			+ "births=\n\tPopulation*birth rate\n\t~\tpeople/Year\n\t~\t\n\t|\n\n"
			+ "deaths=\n\tIF THEN ELSE(Population>10 :AND: Time<>5, Population/life, 0)\n\t~\tpeople/Year\n\t~\t\n\t|\n\n"
			+ "birth rate=\n\t0.03\n\t~\t1/Year\n\t~\t\n\t|\n\n"
			+ "life=\n\t70\n\t~\tYear\n\t~\t\n\t|\n\n"
			+ "effect lookup(\n\t[(0,0)-(10,10)],(0,0),(10,1))\n\t~\t\n\t~\t\n\t|\n\n"
			+ "FINAL TIME  = 100\n\t~\tYear\n\t~\t\n\t|\n\n"
			+ "\\\\\\---/// Sketch information - do not modify anything except names\n"
			+ "V300  Do not put anything below this section - it will be ignored\n"
			+ "*View 1\n"
			+ "$192-192-192,0,Times New Roman|12||0-0-0|0-0-0|0-0-255|-1--1--1|-1--1--1|96,96,100,0\n"
			+ "10,1,Population,300,200,40,20,3,3,0,0,0,0,0,0\n"
			+ "11,2,48,200,200,6,8,34,3,0,0,1,0,0,0\n"
			+ "10,3,births,200,230,40,11,40,3,0,0,-1,0,0,0\n"
			+ "10,4,birth rate,120,300,40,11,8,3,0,0,0,0,0,0\n"
			+ "1,5,2,1,4,0,0,22,0,0,0,-1--1--1,,1|(250,200)|\n"
			+ "1,6,4,3,0,0,0,0,0,64,0,255-0-0,|12||0-0-0,1|(0,0)|\n"
			+ "1,7,1,4,0,0,0,0,0,64,0,-1--1--1,|12||0-0-0,1|(0,0)|\n"
			+ "///---\\\\\\\n";

	/**
	 * Linear search of the direct children for the first element of the given type with exactly
	 * this name; it returns null when there is none, so a missing element fails later on
	 * dereference.
	 */
	private static <T> T element(ActiveObjectClass main, Class<T> type, String name) {
		for (OMAbstractModelElement e : main.getChildren()) {
			if (type.isInstance(e) && name.equals(e.getName())) {
				return type.cast(e);
			}
		}
		return null;
	}

	@Test
	void importsStocksFlowsVariablesAndLinks(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("population.mdl");
		Files.writeString(file, MDL);
		MDLLoader loader = MDLLoader.newInstance();
		// Names with spaces are camel-cased, so "birth rate" becomes "birthRate" in formulas and
		// element names below.
		loader.setCamelCaseSpaces(true);
		loader.parseVensimModel(file.toString(), EclipseProgressMonitorAdaptor.getFor(new NullProgressMonitor()));
		Model model = loader.createMireMexModel("Population Model", dir.toString(), EclipseProgressMonitorAdaptor.getFor(new NullProgressMonitor()));

		// The imported model is expected to hold its variables in the first active object class.
		ActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		StockVariable population = element(main, StockVariable.class, "Population");
		// For INTEG(births-deaths, 100) the second argument becomes the initial value and the
		// first becomes the expression.
		assertEquals("100", population.getInitialValue());
		assertEquals("births-deaths", population.getExpression());
		assertEquals(EquationStyleEnum.classic, population.getEquationStyle());
		// The x of 300 comes from the sketch row "10,1,Population,300,200,...".
		assertEquals(300, population.getX());

		Flow births = element(main, Flow.class, "births");
		assertEquals("Population*birthRate", births.getFormula());
		// births has no source because no stock's INTEG subtracts it, while Population adds it.
		// deaths is subtracted by Population and added by Dead, so it runs from one to the other.
		assertNull(births.getSource());
		assertSame(population, births.getTarget());
		Flow deaths = element(main, Flow.class, "deaths");
		assertSame(population, deaths.getSource());
		assertSame(element(main, StockVariable.class, "Dead"), deaths.getTarget());
		// IF THEN ELSE becomes a ternary, :AND: becomes &&, <> becomes != and Time becomes time().
		assertEquals("(Population>10 && time()!=5 ? Population/life : 0)", deaths.getFormula());

		AuxVariable birthRate = element(main, AuxVariable.class, "birthRate");
		// birth rate is defined only by the number 0.03, so it is imported as a constant.
		assertTrue(birthRate.isConstant());

		// the pipe and the arrow to a variable whose formula does not name the source are no links
		long links = main.getChildren().stream().filter(Link.class::isInstance).count();
		assertEquals(1, links);
		// The one remaining link is sketch row "1,6,4,3", the arrow from birth rate (id 4) to
		// births (id 3).
		Link link = (Link) main.getChildren().stream().filter(Link.class::isInstance).findFirst().get();
		assertSame(birthRate, link.getSource());
		assertSame(births, link.getTarget());
		// Its colour field 255-0-0 comes back as 0xFFFF0000, opaque red in ARGB form.
		assertEquals(0xFFFF0000, link.getColor());

		// The lookup does not become an element; the last log holds an entry naming it.
		assertTrue(loader.getLastLog().stream().anyMatch(e -> e.getMessage().contains("effect lookup")));
		assertTrue(loader.isActualResetDefaultArrowColors());
	}

	@Test
	void aMacrosEquationsAreNoModelVariables() {
		String mdl = ":MACRO: SMOOTH1(input, delay)\nSMOOTH1 = INTEG((input-SMOOTH1)/delay, input)\n\t~\tinput\n\t~\t\n\t|\n\n"
				+ "out = SMOOTH1(input, delay)\n\t~\t\n\t~\t\n\t|\n\n:END OF MACRO:\nlife=\n\t70\n\t~\tYear\n\t~\t\n\t|\n";
		// Of the three equations in the text, only "life" lies outside the :MACRO: to :END OF
		// MACRO: block, so it alone is returned.
		assertEquals(List.of("life"), MDLLoaderImpl.parse(mdl).equations.stream().map(e -> e.name).toList());
	}

	@Test
	void creatingAModelBeforeReadingOneFails() {
		MDLLoader loader = MDLLoader.newInstance();
		// No parseVensimModel call comes first, so there is no parsed model to build from.
		assertThrows(SerializationException.class, () -> loader.createMireMexModel("m", ".", EclipseProgressMonitorAdaptor.getFor(new NullProgressMonitor())));
	}

	/**
	 * Depth-first search from the given control for a Button with exactly this text; it returns
	 * null when none is found.
	 */
	private static Button checkBox(Control control, String text) {
		if (control instanceof Button button && text.equals(button.getText()))
			return button;
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				Button button = checkBox(child, text);
				if (button != null)
					return button;
			}
		return null;
	}

	@Test
	void theLineLengthAndGridOptionsUncheckedInTheImportWizardAreOff(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("population.mdl");
		Files.writeString(file, MDL);
		MDLLoader loader = MDLLoader.newInstance();
		loader.parseVensimModel(file.toString(), EclipseProgressMonitorAdaptor.getFor(new NullProgressMonitor()));
		Shell shell = new Shell(Display.getDefault());
		try {
			// the wizard as the Vensim import action opens it, with the two options unchecked by the user
			MdlImportWizard wizard = new MdlImportWizard(loader, MireMexWorkspace.getGlobalContext(), file.toString(), "population");
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// Without blocking, open returns at once instead of running an event loop, so the test
			// can work the dialog's widgets.
			dialog.setBlockOnOpen(false);
			dialog.open();
			for (String option : List.of(DatabaseLabels.pageSizeOption, DatabaseLabels.countOption)) {
				Button box = checkBox(dialog.getShell(), option);
				box.setSelection(false);
				// setSelection alone sends no selection event in SWT, so one is sent by hand for
				// the wizard's listeners to see the change.
				box.notifyListeners(SWT.Selection, null);
			}
			// what the wizard's finish hands the loader as the maximum line length and the grid step
			VensimImportPage page = (VensimImportPage) wizard.getStartingPage();
			// With both boxes cleared, both the line-length index and the grid index are expected
			// to read 0.
			assertEquals(0, page.getSelectedIndex());
			assertEquals(0, page.getOptionIndex());
		} finally {
			// Disposing the parent shell also disposes the dialog's shell, which is its child.
			shell.dispose();
		}
	}
}
