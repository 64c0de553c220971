package com.miremex.views.palette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.DependencyInjector;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.fake.PedFakeDensityMap;
import com.miremex.objectmodel.elements.fake.TransporterFakeDensityMap;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;
import com.miremex.properties.PropertiesAnnotationAnalyser;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The palette's entries make their elements through the palette's own creation code, as a drag
 * from the palette does (under Xvfb: the entries carry images).
 */
class PaletteTest {

	private static MireMexUIPlugin ui;
	private static MireMexGraphicalEditorPlugin editor;
	private static BundleContext context;

	@BeforeAll
	static void startPlugins() throws Exception {
		Display.getDefault();
		// a bundle without icons: every image is the missing image
		Bundle bundle = (Bundle) Proxy.newProxyInstance(PaletteTest.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null);
		context = (BundleContext) Proxy.newProxyInstance(PaletteTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
		// The UI bundle's activator registers its log in its constructor, which needs a running
		// framework; here it is made without that step and then started with the bundle.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object allocator = unsafe.get(null);
		ui = (MireMexUIPlugin) allocator.getClass().getMethod("allocateInstance", Class.class).invoke(allocator, MireMexUIPlugin.class);
		Field instance = MireMexUIPlugin.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, ui);
		ui.start(context);
		editor = new MireMexGraphicalEditorPlugin();
		editor.start(context);
	}

	@AfterAll
	static void stopPlugins() throws Exception {
		editor.stop(context);
		ui.stop(context);
	}

	private static Object dragged(Class<?> elementClass) {
		ElementItem<?> item = GEPaletteView.createElementItem(elementClass, new DefaultElementFactory(), null);
		List<?> data = (List<?>) item.createDragData(null);
		assertEquals(1, data.size());
		return data.get(0);
	}

	@Test
	void eachEntryOfTheAgentPageCreatesItsElement() {
		for (Class<?> elementClass : GEPaletteView.modelItems) {
			assertEquals(elementClass, dragged(elementClass).getClass());
		}
	}

	@Test
	void theDensityMapEntriesCreateDensityMapsOfTheirType() {
		DensityMap pedestrian = assertInstanceOf(DensityMap.class, dragged(PedFakeDensityMap.class));
		assertEquals(DensityMap.class, pedestrian.getClass());
		assertEquals(DensityMapTypeEnum.PEDESTRIAN, pedestrian.getType());
		DensityMap transporter = assertInstanceOf(DensityMap.class, dragged(TransporterFakeDensityMap.class));
		assertEquals(DensityMapTypeEnum.TRANSPORTER, transporter.getType());
	}

	/**
	 * Each kind of every page, made as its entry makes it and selected, shows in the Properties
	 * view an editor for each property its annotations name, each labelled and showing the value
	 * the element holds under that property's name (and, where it holds its dynamic form, an editor
	 * of that code below it); all but a shadow hold some beyond their name and position.
	 */
	@Test
	void eachKindShowsItsOwnPropertiesInThePropertiesView() {
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = new PropertySheetPage();
		page.createControl(shell);
		Set<Class<?>> kinds = new LinkedHashSet<>();
		Stream.of(GEPaletteView.modelItems, GEPaletteView.sdItems, GEPaletteView.decisionItems, GEPaletteView.analysisItems,
				GEPaletteView.presentationItems, GEPaletteView.markupItems, GEPaletteView.controlsItems, GEPaletteView.connectivityItems)
				.forEach(items -> kinds.addAll(List.of(items)));
		List<String> withNothingOfTheirOwn = new ArrayList<>();
		for (Class<?> kind : kinds) {
			AbstractModelElement element = (AbstractModelElement) dragged(kind);
			page.selectionChanged(null, new StructuredSelection(element));
			List<String> shown = new ArrayList<>();
			labels(page.getControl(), shown);
			List<String> annotated = new ArrayList<>();
			for (List<PropertyEntry<AbstractModelElement>> section : PropertiesAnnotationAnalyser.getSectionsPropertyEntries(element).values()) {
				for (PropertyEntry<AbstractModelElement> entry : section) {
					if (PropertyConstants.isFakeProperty(entry.getPropertyName())) {
						continue;
					}
					annotated.add(PropertiesAnnotationAnalyser.getLabel(entry) + ":");
					assertTrue(Objects.equals(ModelUtilities.getPropertyValue(element, entry.getPropertyName()),
							element.getPropertySource().getPropertyValue(entry.getPropertyName())), entry.toString());
					if (entry.getDualPropertyName() != null && holds(element, entry.getDualPropertyName())) {
						annotated.add(PropertiesAnnotationAnalyser.getLabel(entry) + " code:");
					}
				}
			}
			assertEquals(annotated, shown, kind.getSimpleName());
			if (Set.of("Name:", "Visible on upper level:", "Show name:", "X:", "Y:").containsAll(shown)) {
				withNothingOfTheirOwn.add(kind.getSimpleName());
			}
		}
		assertEquals(List.of("Shadow"), withNothingOfTheirOwn);
		page.dispose();
		shell.dispose();
	}

	/** whether the element holds the code of a property's dynamic form */
	private static boolean holds(AbstractModelElement element, String dual) {
		try {
			return ModelUtilities.getPropertyValue(element, dual) instanceof String;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static void labels(Control control, List<String> labels) {
		if (control instanceof Label label && label.getText().endsWith(":")) {
			labels.add(label.getText());
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				labels(child, labels);
			}
		}
	}

	@Test
	void withoutALicenceThePaletteGrantsNoElement() {
		// no licence read: no edition, which the palette's element policy refuses
		IllegalStateException refused = assertThrows(IllegalStateException.class,
				() -> PaletteElementsPolicy.checkElementAccess(Database.class));
		assertEquals("Invalid product type", refused.getMessage());
	}
}
