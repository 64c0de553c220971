package com.miremex.engine.omniverse_connector;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UsdContextTest {

	/**
	 * The frame collector asks for frames while the model's setupOmniverseParameters runs: once
	 * setConnectionParameters has set the scene path, and before it has set anything else, a frame
	 * is generated.
	 */
	@Test
	void aFrameIsGeneratedOnceTheScenePathIsSet() {
		UsdContext context = new UsdContext();
		context.getParameters().setScenePath("omniverse://localhost/walkers.usd");
		OmniFrame frame = context.generateOmniFrame(true);
		assertNotSame(OmniFrame.NULL_FRAME, frame);
		assertTrue(frame.isFullFrame());
	}
}
