package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.library;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.libraries.fluid.FluidSource;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.library.Library;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Fluid Library's blocks as its descriptor gives them, dropped into an agent type, connected,
 * generated and compiled against the engine and the library; run behind the licence check, every
 * fluid model stops at the library's edition check when its blocks first solve, at 0.
 */
class FluidLibraryTest {

	private static final String EDITION_CHECK = "EngineValidator$ValidationException";

	@TempDir
	Path dir;

	private final Library library;

	FluidLibraryTest() throws Exception {
		library = library(FluidSource.class, "FluidLibrary.jar");
	}

	@Test
	void everyBlockEmbeddedAsDroppedBuildsAndRunsToTheEditionCheck() throws Exception {
		Model model = new Model("Blocks");
		model.setJavaPackageName("blocks");
		ActiveObjectClass main = GeneratedModel.everyBlock(model, library);
		// a MixTank mixes some amount of its first input
		main.getEmbeddedObjects().stream().filter(e -> e.getName().equals("mixTank")).findFirst().orElseThrow()
				.addModelElement(value(parameter(block(library, "MixTank"), "amount1"), "1"));
		assertEquals(0, GeneratedModel.runToError(dir, model, main, 10, EDITION_CHECK).time());
	}

	/**
	 * A source of 100 m³ flows at 2 m³/s into a FluidSplit, whose two outputs a FluidMerge joins
	 * again into a FluidDispose.
	 */
	@Test
	void aFluidSplitAndMergeFlowchartBuildsAndRunsToTheEditionCheck() throws Exception {
		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		ActiveObjectClass sourceType = block(library, "FluidSource");
		EmbeddedObject source = embed(main, "source", sourceType);
		source.addModelElement(value(parameter(sourceType, "infiniteCapacity"), "false"));
		source.addModelElement(value(parameter(sourceType, "initialAmount"), "100"));
		source.addModelElement(value(parameter(sourceType, "rate"), "2"));
		ActiveObjectClass splitType = block(library, "FluidSplit");
		EmbeddedObject split = embed(main, "split", splitType);
		split.addModelElement(value(parameter(splitType, "mode"), "self.SPLITMERGE_PROPORTIONAL"));
		ActiveObjectClass mergeType = block(library, "FluidMerge");
		EmbeddedObject merge = embed(main, "merge", mergeType);
		ActiveObjectClass disposeType = block(library, "FluidDispose");
		EmbeddedObject dispose = embed(main, "dispose", disposeType);
		connect(main, source, "out", split, "in");
		connect(main, split, "out1", merge, "in1");
		connect(main, split, "out2", merge, "in2");
		connect(main, merge, "out", dispose, "in");

		Engine engine = GeneratedModel.runToError(dir, model, main, 100, EDITION_CHECK);
		assertEquals(0, engine.time());
	}
}
