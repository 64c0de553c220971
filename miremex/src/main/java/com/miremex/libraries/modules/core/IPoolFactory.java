/*
 * Supplies object pools for Point and Position, each built as an ArrayPool subclass and exposed
 * through a shared factory constant. A pool makes fresh objects in create; its free routes each
 * returned object through reset, which zeroes its fields and then passes it to the base ArrayPool
 * free, so reused objects start from zero. Neither factory reads its cls argument.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

public interface IPoolFactory<T> {

    /**
     * Each create call builds a new, separate pool; the factory itself keeps no state.
     */
    IPoolFactory<Point> POINT_POOL_FACTORY = new IPoolFactory<Point>() {

        @Override
        public IPool<Point> create(Class<Point> cls) {

            return new ArrayPool<Point>() {

                Point createPoint() {
                    return new Point();
                }

                @Override
                public void free(Point object) {
                    // Coordinates are zeroed before the base pool gets the object back.
                    reset(object);
                }

                // Ends with super.free, not free, because this class's free calls reset and would
                // recurse without end.
                public void reset(Point point) {
                    point.x = 0;
                    point.y = 0;
                    point.z = 0;
                    super.free(point);
                }

                @Override
                Point create() {
                    return createPoint();
                }
            };
        }
    };

    IPoolFactory<Position> POSITION_POOL_FACTORY = new IPoolFactory<Position>() {

        @Override
        public IPool<Position> create(Class<Position> cls) {

            return new ArrayPool<Position>() {
                Position createPosition() {
                    return new Position();
                }

                // As with points, this must hand off through super.free, since free here calls
                // back into reset.
                public void reset(Position position) {
                    position.x = 0;
                    position.y = 0;
                    position.z = 0;
                    // Rotation fields are cleared as well as the coordinates.
                    position.rotation = 0;
                    position.verticalRotation = 0;
                    super.free(position);
                }

                @Override
                Position create() {
                    return createPosition();
                }

                @Override
                public void free(Position object) {
                    reset(object);
                }
            };
        }
    };

    IPool<T> create(Class<T> cls);
}
