package com.miremex.libraries.modules.core;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;

/**
 * In case you want to reference parent objects in this class you must mark that objects as {@link MireMexCustomSerialization}
 *
 * @param <T>
 */
public abstract class AbstractDiscreteGridCell<T extends AbstractDiscreteGrid<?>> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The grid reference is transient, so default serialization does not write it. It is final and
	 * set only by the constructor.
	 */
	@MireMexCustomSerialization
	private final transient T grid;
	private final int xIndex;
	private final int yIndex;

	protected AbstractDiscreteGridCell(T grid, int xIndex, int yIndex) {
		this.grid = grid;
		this.xIndex = xIndex;
		this.yIndex = yIndex;
	}

	public T getGrid() {
		return grid;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getYIndex() {
		return yIndex;
	}
}
