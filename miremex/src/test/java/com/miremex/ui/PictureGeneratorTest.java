package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.omniverse_connector.AbstractPositionWatcher;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Light3DSpot;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.ShapeCAD;
import com.miremex.engine.presentation.ShapeCanvas;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeWindow3D;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.references.ResourceReference;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's pictures, 3D elements and view areas are generated, compile against the engine
 * and are made with the agent as the engine holds them.
 */
class PictureGeneratorTest {

	/** The connector's run turns off the engine's basis mirroring, a flag of the JVM: the runs after it mirror again. */
	@AfterAll
	static void mirrorAgain() {
		AbstractPositionWatcher.setFixBasisMirroring(true);
	}

	/**
	 * A plant shows an image of its logo file, a canvas (in no level: an item of its
	 * presentation), a curve of plane points, a CAD drawing of two layers (one hidden), a 3D object of its file and
	 * a 3D window that follows its camera; its camera and a spot light are items of its
	 * presentation, its view area and camera are named for the engine, and its Omniverse connector
	 * connects the run to its scene.
	 */
	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void picturesThreeDElementsAndViewAreasAreMadeWithTheAgent(@TempDir Path dir) throws Exception {
		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass plant = new ActiveObjectClass("Plant");
		model.addModelElement(plant);
		Level level = new Level("level");
		plant.addModelElement(level);
		Image logo = new Image("logo");
		logo.setWidth(60);
		logo.getImageResourceRefs().add(new ResourceReference("plant", "logo.png"));
		level.addModelElement(logo);
		Canvas canvas = new Canvas();
		canvas.setName("canvas");
		// drawn while the plant had no current level: the editor puts it in the agent type
		plant.addModelElement(canvas);
		Curve curve = new Curve("curve");
		// the plane points the editor's drawing gives a line
		curve.setPointList((OMPointList) new GPointList<>(new int[] { 0, 0, 50, 20 }));
		level.addModelElement(curve);
		CADDrawing floor = new CADDrawing();
		floor.setName("floor");
		floor.setResourceReference(new ResourceReference("plant", "floor.dxf"));
		floor.setLayers(List.of(new CADLayer("walls", true, 0xFF000000), new CADLayer("notes", false)));
		level.addModelElement(floor);
		Object3D truck = new Object3D("truck");
		truck.setResourceReference(new ResourceReference("plant", "truck.dae"));
		level.addModelElement(truck);
		com.miremex.objectmodel.elements.graphical.shapes.Camera3D camera = new com.miremex.objectmodel.elements.graphical.shapes.Camera3D("camera");
		camera.setZ(100);
		level.addModelElement(camera);
		Window3D window = new Window3D();
		window.setName("window");
		window.setCamera(camera);
		level.addModelElement(window);
		com.miremex.objectmodel.elements.graphical.shapes.Light3D lamp = new com.miremex.objectmodel.elements.graphical.shapes.Light3D("lamp");
		lamp.setLightType(LightTypeEnum.spot);
		level.addModelElement(lamp);
		com.miremex.objectmodel.elements.graphical.shapes.ViewArea hall = new com.miremex.objectmodel.elements.graphical.shapes.ViewArea();
		hall.setName("hall");
		hall.setTitle("Hall");
		// the size of the model's frame, as the drop gives it
		hall.setWidth(800);
		hall.setHeight(600);
		plant.addModelElement(hall);
		OmniverseConnector connector = new OmniverseConnector();
		connector.setName("omniverse");
		connector.setScenePath("omniverse://localhost/plant.usd");
		plant.addModelElement(connector);

		Engine engine = GeneratedModel.run(dir, model, plant, 1);
		Agent root = engine.getRoot();
		ShapeImage image = (ShapeImage) GeneratedModel.get(root, "logo");
		assertEquals(List.of("logo.png"), image.getImageFileNames());
		assertEquals(60, image.getWidth());
		ShapeCAD cad = (ShapeCAD) GeneratedModel.get(root, "floor");
		assertEquals("floor.dxf", cad.getImageFileName());
		assertArrayEquals(new String[] { "walls" }, cad.getLayerNames());
		assertTrue(((Shape3DObject) GeneratedModel.get(root, "truck")).getFilePath_xjal().endsWith("truck.dae"));
		List<?> levelElements = ((com.miremex.engine.markup.Level) GeneratedModel.get(root, "level")).elementsInternal().toList();
		for (String shape : new String[] { "logo", "curve", "floor", "truck", "window" }) {
			assertTrue(levelElements.contains(GeneratedModel.get(root, shape)), shape);
		}
		assertTrue(GeneratedModel.get(root, "canvas") instanceof ShapeCanvas);
		assertEquals(50, ((ShapeCurve) GeneratedModel.get(root, "curve")).getPointDx(1));
		assertTrue(GeneratedModel.get(root, "window") instanceof ShapeWindow3D);
		Camera3D drawnCamera = (Camera3D) GeneratedModel.get(root, "camera");
		assertEquals(100, drawnCamera.getZ());
		List<Object> items = root.getPresentationShape().getShapes();
		assertTrue(items.contains(drawnCamera));
		assertTrue(items.contains(GeneratedModel.get(root, "canvas")));
		assertTrue(items.contains(GeneratedModel.get(root, "lamp")));
		assertTrue(GeneratedModel.get(root, "lamp") instanceof Light3DSpot);
		Map<String, ViewArea> areas = new HashMap<>();
		assertEquals(1, root.getViewAreas(areas));
		assertEquals("Hall", areas.get("hall").getTitle());
		Map<String, Camera3D> cameras = new HashMap<>();
		root.getCameras3D(cameras);
		assertSame(drawnCamera, cameras.get("camera"));
		ExperimentSimulation<?> experiment = (ExperimentSimulation<?>) engine.getExperiment();
		assertTrue(experiment.isOmniverseEnabled());
		assertEquals("omniverse://localhost/plant.usd", experiment.getOmniverseSyncParams().getScenePath());
	}
}
