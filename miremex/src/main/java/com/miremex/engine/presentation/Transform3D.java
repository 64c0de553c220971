package com.miremex.engine.presentation;

/**
 * A point with a direction, carried from the coordinates of a shape to the coordinates of its
 * enclosing shapes by rotations, scalings and translations applied in turn (the world pose of a
 * camera).
 */
final class Transform3D {

	double tx, ty, tz;
	double directionX, directionY, directionZ;

	/**
	 * @param alongX the direction starts along the x axis (else it is zero)
	 */
	Transform3D(boolean alongX) {
		reset(alongX);
	}

	void reset(boolean alongX) {
		tx = ty = tz = 0;
		directionX = alongX ? 1 : 0;
		directionY = directionZ = 0;
	}

	void translate(double dx, double dy, double dz) {
		tx += dx;
		ty += dy;
		tz += dz;
	}

	void scale(double sx, double sy, double sz) {
		tx *= sx;
		ty *= sy;
		tz *= sz;
		directionX *= sx;
		directionY *= sy;
		directionZ *= sz;
	}

	/** Rotation around the x axis (radians) */
	void rotateX(double angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		double y = ty * c - tz * s, z = ty * s + tz * c;
		ty = y;
		tz = z;
		double dy = directionY * c - directionZ * s, dz = directionY * s + directionZ * c;
		directionY = dy;
		directionZ = dz;
	}

	/** Rotation around the y axis (radians) */
	void rotateY(double angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		double z = tz * c - tx * s, x = tz * s + tx * c;
		tz = z;
		tx = x;
		double dz = directionZ * c - directionX * s, dx = directionZ * s + directionX * c;
		directionZ = dz;
		directionX = dx;
	}

	/** Rotation around the z axis (radians, clockwise on the screen) */
	void rotateZ(double angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		double x = tx * c - ty * s, y = tx * s + ty * c;
		tx = x;
		ty = y;
		double dx = directionX * c - directionY * s, dy = directionX * s + directionY * c;
		directionX = dx;
		directionY = dy;
	}
}
