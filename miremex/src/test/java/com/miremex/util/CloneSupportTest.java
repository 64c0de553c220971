/*
 * Tests CloneSupport on hand-built models: copying one element or a whole agent type, pointing
 * references between separate copies at each other, putting copies into copied folders, trimming
 * pasted copies, shifting attractors and copying settings between existing elements. Several tests
 * follow a fixed order of calls. First each selected element is cloned into a map from original to
 * copy. Then DEFAULT.restoreClonesRelations(map) runs, and after it fixClonesFolder or
 * fixElementsToPaste. Until restoreClonesRelations runs, a separately cloned element still points
 * at the originals and has no parent.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Folder;
import com.miremex.objectmodel.elements.IFolderElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

class CloneSupportTest {

	/**
	 * A single clone of the agent type also copies its three children. Each child copy is a new
	 * object with the same name, a new id and the copied type as parent. The path copy's source
	 * and target are the copied nodes, so a2 lists path2 among its outgoing connections and the
	 * original a does not.
	 */
	@Test
	void anAgentTypeIsCopiedWithItsChildrenAndTheirReferencesResolveToTheCopies() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		PointNode a = new PointNode("a");
		PointNode b = new PointNode("b");
		Path path = new Path("path");
		main.addModelElement(a);
		main.addModelElement(b);
		main.addModelElement(path);
		path.setSource(a);
		path.setTarget(b);

		ActiveObjectClass copy = CloneSupport.clone(main);

		// The children come back in the order they were added (a, b, path), which the index-based
		// casts below rely on.
		List<OMAbstractModelElement> children = new ArrayList<>(copy.getChildren());
		assertEquals(3, children.size());
		PointNode a2 = (PointNode) children.get(0);
		Path path2 = (Path) children.get(2);
		assertNotSame(a, a2);
		assertEquals("a", a2.getName());
		assertSame(copy, a2.getParent());
		assertNotEquals(a.getId(), a2.getId());
		assertSame(a2, path2.getSource());
		assertSame(children.get(1), path2.getTarget());
		assertTrue(a2.getOutgoingConnections().contains(path2));
		assertFalse(a.getOutgoingConnections().contains(path2));

		((GPointList3D) path2.getPointList()).addPoint(7, 7, 7);
		assertEquals(7, path2.getPointList().size());
		assertEquals(6, path.getPointList().size());
	}

	/**
	 * Elements cloned one at a time start unparented and still point at the originals.
	 * restoreClonesRelations re-points only the references whose target is a key of the map, so
	 * the source moves to a's copy while the target stays at b, which was not copied.
	 */
	@Test
	void separatelyCopiedElementsArePointedAtEachOtherAndKeepOthers() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		PointNode a = new PointNode("a");
		PointNode b = new PointNode("b");
		Path path = new Path("path");
		main.addModelElement(a);
		main.addModelElement(b);
		main.addModelElement(path);
		path.setSource(a);
		path.setTarget(b);

		Map<OMAbstractModelElement, OMAbstractModelElement> clones = new LinkedHashMap<>();
		clones.put(a, CloneSupport.clone(a));
		clones.put(path, CloneSupport.clone(path));
		Path path2 = (Path) clones.get(path);
		assertNull(path2.getParent());
		assertSame(a, path2.getSource());

		CloneSupport.DEFAULT.restoreClonesRelations(clones);
		assertSame(clones.get(a), path2.getSource());
		assertSame(b, path2.getTarget());
	}

	/**
	 * PRESERVING_ID copies keep the original id, unlike clone, which gives a new one. A working
	 * copy from cloneNoFire, set under main, reports the name change to its own listener only; the
	 * parent's listener hears nothing.
	 */
	@Test
	void idsArePreservedOnlyByThePreservingCopyAndWorkingCopiesTellOnlyTheirOwnListeners() {
		PointNode a = new PointNode("a");
		assertEquals(a.getId(), CloneSupport.PRESERVING_ID.cloneComplexParamValue(null, a).getId());
		ActiveObjectClass main = new ActiveObjectClass("Main");
		PointNode working = CloneSupport.cloneNoFire(a);
		working.setParent(main);
		List<String> heard = new ArrayList<>();
		working.addPropertyChangeListener(e -> heard.add("copy"));
		main.addPropertyChangeListener(e -> heard.add("parent"));
		working.setName("b");
		assertEquals(List.of("copy"), heard);
	}

	/** The copy to the clipboard: the selection with its parts beside it, copied and joined as EditUtils does. */
	@Test
	void anEmbeddedObjectIsCopiedWithItsPresentationAndTheCopiesPointAtEachOther() {
		// Mirrors the clipboard flow: addChilds gathers the parts the selection needs, the parts
		// are added, everything is cloned, then relations are restored.
		ActiveObjectClass main = new ActiveObjectClass("Main");
		EmbeddedObject eo = new EmbeddedObject("source");
		EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
		main.addModelElement(eo);
		main.addModelElement(presentation);
		eo.setPresentation(presentation);

		List<OMAbstractModelElement> selection = new ArrayList<>(List.of(eo));
		// addChilds returns only the linked parts not yet in the selection, so after the
		// presentation is added a second call returns an empty list, ending the gathering.
		List<OMAbstractModelElement> parts = CloneSupport.addChilds(selection);
		assertEquals(List.of(presentation), parts);
		selection.addAll(parts);
		assertTrue(CloneSupport.addChilds(selection).isEmpty());

		Map<OMAbstractModelElement, OMAbstractModelElement> clones = new LinkedHashMap<>();
		for (OMAbstractModelElement element : selection)
			clones.put(element, CloneSupport.clone(element));
		// Both links are re-pointed: eo2 gets the presentation's copy and that copy's owner is
		// eo2, while the original eo keeps its original presentation.
		CloneSupport.DEFAULT.restoreClonesRelations(clones);
		EmbeddedObject eo2 = (EmbeddedObject) clones.get(eo);
		assertSame(clones.get(presentation), eo2.getPresentation());
		assertSame(eo2, eo2.getPresentation().getOwner());
		assertSame(presentation, eo.getPresentation());
	}

	@Test
	void aCopyGoesIntoTheCopyOfItsFolderOrIntoNoneWhenTheFolderStaysBehind() {
		Model model = new Model("m");
		Folder folder = new Folder("agents");
		ActiveObjectClass a = new ActiveObjectClass("A");
		ActiveObjectClass b = new ActiveObjectClass("B");
		model.addModelElement(folder);
		model.addModelElement(a);
		model.addModelElement(b);
		a.setFolder(folder);
		b.setFolder(folder);

		Map<OMAbstractModelElement, OMAbstractModelElement> withFolder = new LinkedHashMap<>();
		for (OMAbstractModelElement element : List.of(folder, a))
			withFolder.put(element, CloneSupport.clone(element));
		CloneSupport.fixClonesFolder(withFolder, Map.<IFolderElement, OMFolder>of(a, folder));
		assertSame(withFolder.get(folder), ((ActiveObjectClass) withFolder.get(a)).getFolder());

		Map<OMAbstractModelElement, OMAbstractModelElement> alone = Map.of(b, CloneSupport.clone(b));
		assertSame(folder, ((ActiveObjectClass) alone.get(b)).getFolder());
		CloneSupport.fixClonesFolder(alone, Map.<IFolderElement, OMFolder>of(b, folder));
		assertNull(((ActiveObjectClass) alone.get(b)).getFolder());
		assertSame(folder, b.getFolder());
	}

	@Test
	void pastedCopiesHoldOnlyTheirCopiedPartsAndTheCopiedShadowsGetTheirVariable() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		StockVariable stock = new StockVariable();
		Shadow copied = new Shadow();
		Shadow left = new Shadow();
		Shadow own = new Shadow();
		EmbeddedObject eo = new EmbeddedObject("source");
		main.addModelElement(stock);
		main.addModelElement(eo);
		stock.addShadow(copied);
		stock.addShadow(left);
		stock.addShadow(own);
		own.setParent(stock);
		eo.setPresentation(new EmbeddedObjectPresentation());
		assertEquals(List.of(copied, left), CloneSupport.addChilds(List.of(stock)));

		Map<OMAbstractModelElement, OMAbstractModelElement> clones = new LinkedHashMap<>();
		for (OMAbstractModelElement element : List.of(stock, copied, eo))
			clones.put(element, CloneSupport.clone(element));
		CloneSupport.DEFAULT.restoreClonesRelations(clones);
		// fixElementsToPaste runs after the relations are restored. The stock copy then holds two
		// shadows: the separate copy of copied, and a new shadow in own's place, both parented to
		// stock2. The shadow left was not copied and is dropped. The embedded object copy loses
		// its uncopied presentation. The originals are untouched, with three shadows and a
		// presentation.
		CloneSupport.fixElementsToPaste(clones.values());

		StockVariable stock2 = (StockVariable) clones.get(stock);
		List<OMShadow> shadows = new ArrayList<>(stock2.getShadows());
		assertEquals(2, shadows.size());
		assertSame(clones.get(copied), shadows.get(0));
		assertSame(stock2, shadows.get(0).getParent());
		assertNotSame(own, shadows.get(1));
		assertSame(stock2, shadows.get(1).getParent());
		assertNull(((EmbeddedObject) clones.get(eo)).getPresentation());
		assertEquals(3, stock.getShadows().size());
		assertTrue(eo.getPresentation() != null);
	}

	@Test
	void theAttractorsOfACopiedAreaMoveAsFarAsTheArea() {
		RectangleNode area = new RectangleNode();
		area.setX(100);
		area.setY(40);
		area.addAttractor(new Attractor("at"));
		OMAttractor attractor = area.getAttractors().iterator().next();
		attractor.setX(120);
		attractor.setY(60);

		RectangleNode copy = CloneSupport.clone(area);
		copy.setX(150);
		copy.setY(30);
		CloneSupport.fixCloneCoordinates(Map.of(area, copy));

		OMAttractor moved = copy.getAttractors().iterator().next();
		assertEquals(170, moved.getX());
		assertEquals(50, moved.getY());
		assertEquals(120, attractor.getX());
	}

	@Test
	void aNetworkTakesTheSettingsOfAnotherButKeepsItsOwnRoads() {
		RoadNetwork old = new RoadNetwork("old");
		Road oldRoad = new Road("road");
		old.addModelElement(oldRoad);
		old.setRoadBackgroundColor(0xFF336699);
		RoadNetwork network = new RoadNetwork("network");
		Road road = new Road("road1");
		network.addModelElement(road);

		CloneSupport.DEFAULT.cloneFields(old, network);

		assertEquals(Integer.valueOf(0xFF336699), network.getRoadBackgroundColor());
		assertEquals(List.of(road), new ArrayList<>(network.getChildren()));
		assertSame(network, road.getParent());
		assertEquals(List.of(oldRoad), new ArrayList<>(old.getChildren()));
	}
}
