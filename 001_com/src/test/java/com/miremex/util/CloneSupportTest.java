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
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;

class CloneSupportTest {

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

	@Test
	void idsArePreservedOnlyByThePreservingCopyAndNoFireCopiesFireNothing() {
		PointNode a = new PointNode("a");
		assertEquals(a.getId(), CloneSupport.PRESERVING_ID.cloneComplexParamValue(null, a).getId());
		PointNode working = CloneSupport.cloneNoFire(a);
		assertFalse(working.isFireEnabled());
		assertTrue(CloneSupport.clone(a).isFireEnabled());
	}
}
