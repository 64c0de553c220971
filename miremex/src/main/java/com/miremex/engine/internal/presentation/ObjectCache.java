package com.miremex.engine.internal.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.Shape;

import org.joml.Matrix4d;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The transformation matrices of shapes and agents computed while one frame of the 3D
 * and the SVG presentation is built, so that each is computed once per frame. The cache is
 * cleared or made anew for each frame.
 */
public class ObjectCache {

	private final Map<Shape, Matrix4d> shapeMatrices = new IdentityHashMap<>();
	private final Map<Agent, Matrix4d> agentMatrices = new IdentityHashMap<>();

	/**
	 * @return the matrix of the groups that hold the shape, or null if not yet computed
	 */
	public Matrix4d getCachedShapeMatrix(Shape shape) {
		return shapeMatrices.get(shape);
	}

	public Matrix4d cacheShapeMatrix(Shape shape, Matrix4d matrix) {
		shapeMatrices.put(shape, matrix);
		return matrix;
	}

	public Matrix4d getCachedAgentMatrix(Agent agent) {
		return agentMatrices.get(agent);
	}

	public Matrix4d cacheAgentMatrix(Agent agent, Matrix4d matrix) {
		agentMatrices.put(agent, matrix);
		return matrix;
	}

	/**
	 * Forgets all matrices, for the next frame
	 */
	public void clear() {
		shapeMatrices.clear();
		agentMatrices.clear();
	}
}
