/*
 * Builds a model whose Main class already holds a point named station, and installs a temporary
 * set that targets Main with one unmarked and one marked search result. It then drives the convert
 * action through a selection event and run. The test checks Main's children and the mark on the
 * converted result. It then undoes once through the workspace command stack, so the conversion
 * must be a single command on that shared stack.
 */
package com.miremex.views.temporary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.support.temporaryelements.TemporaryGISElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSetImpl;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

/**
 * The temporary elements view's Convert: the selected search results become elements of the set's
 * target container under free names, are marked, and one undo takes both back.
 */
class TemporaryModelElementConvertActionTest {

	@Test
	void convertsTheUnmarkedSelectionIntoTheTargetAndUndoesIt() {
		// what the database plug-in binds at its start: no property here has a database command
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		Model model = new Model("City");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		main.addModelElement(new GISPoint("station"));
		// a search result at another place than the model's point of the same name
		GISPoint result = new GISPoint("station");
		result.setLatitude(52.52);
		result.setLongitude(13.40);
		TemporaryGISElement<GISPoint> found = new TemporaryGISElement<>(result);
		// The marked depot result is selected as well, yet Main ends with only two children, so a
		// result already marked is not converted again.
		TemporaryGISElement<GISPoint> marked = new TemporaryGISElement<>(new GISPoint("depot"));
		marked.mark();
		TemporaryModelElements.getInstance().setElementsSet(
				new TemporaryModelElementsSetImpl<GISPoint, TemporaryGISElement<GISPoint>, ActiveObjectClass>(main, List.of(found, marked)));

		TemporaryModelElementConvertAction convert = new TemporaryModelElementConvertAction(null);
		// The action takes its selection from this event, not from the provider, whose own
		// selection is empty.
		convert.selectionChanged(new SelectionChangedEvent(new Provider(), new StructuredSelection(List.of(found, marked))));
		convert.run();

		List<String> names = main.getChildren().stream().map(OMAbstractModelElement::getName).toList();
		// The converted result becomes station1 because station is already taken in Main; the
		// existing point keeps first place.
		assertEquals(List.of("station", "station1"), names);
		assertTrue(found.isMarked());

		MireMexWorkspace.getCommandStack().undo();
		// One undo removes the converted point, leaving just the original station, and also clears
		// the mark on found.
		assertEquals(1, main.getChildren().size());
		assertFalse(found.isMarked());
	}

	/**
	 * Serves only as the event source; it ignores listeners and selection changes.
	 */
	private static class Provider implements ISelectionProvider {
		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		@Override
		public ISelection getSelection() {
			return StructuredSelection.EMPTY;
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}

		@Override
		public void setSelection(ISelection selection) {
		}
	}
}
