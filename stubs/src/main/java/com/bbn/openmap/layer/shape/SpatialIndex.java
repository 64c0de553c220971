/*
 * Stand-in for OpenMap's com.bbn.openmap.layer.shape.SpatialIndex (OpenMap is not served by a
 * registry): the index of a shapefile (.shp). Only the file's bounding box, read from the .shp
 * header, is kept.
 */
package com.bbn.openmap.layer.shape;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpatialIndex {

	private static final int FILE_CODE = 9994;
	private static final int HEADER_LENGTH = 100;

	private final ESRIBoundingBox bounds;

	private SpatialIndex(ESRIBoundingBox bounds) {
		this.bounds = bounds;
	}

	/** The index of the shapefile at the path, or null when it is no readable shapefile. */
	public static SpatialIndex locateAndSetShapeData(String shapeFileName) {
		File file = new File(shapeFileName);
		if (!file.isFile()) {
			return null;
		}
		byte[] header = new byte[HEADER_LENGTH];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.readFully(header);
		} catch (IOException e) {
			return null;
		}
		ByteBuffer buf = ByteBuffer.wrap(header);
		if (buf.getInt(0) != FILE_CODE) {
			return null;
		}
		buf.order(ByteOrder.LITTLE_ENDIAN);
		ESRIPoint min = new ESRIPoint(buf.getDouble(36), buf.getDouble(44));
		ESRIPoint max = new ESRIPoint(buf.getDouble(52), buf.getDouble(60));
		return new SpatialIndex(new ESRIBoundingBox(min, max));
	}

	public ESRIBoundingBox getBounds() {
		return bounds;
	}

	/** Releases the index; it holds no open file, so there is nothing to release. */
	public void close(boolean done) {
	}
}
