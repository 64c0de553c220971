package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.internal.presentation.ObjectCache;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Abstract position watcher. Provides the position field value of the watched object
 */
public abstract class AbstractPositionWatcher<T> implements FieldProvider<T> {
	/**
	 * Each code is the leading tag of the position string built by describe, e.g. "WRL:(...)". A
	 * LOCAL basis with a transform matrix uses the "MTX:" form instead.
	 */
	public static enum BasisType {
		LOCAL("LOC"), WORLD("WRL");

		/**
		 * Code of the basis
		 */
		private String code;

		/**
		 * Creates basis type with the given code
		 *
		 * @param code code of the basis used in the position string
		 */
		private BasisType(String code) {
			this.code = code;
		}

		private String getCode() {
			return code;
		}
	}

	/**
	 * Name of the position attribute in USD
	 */
	private static final String POSITION_ATTR = "position";
	/**
	 * Position format
	 */
	static final String POSITION_FORMAT = "%s:(%s, %s, %s):(%s, %s, %s):(%s, %s, %s)";
	/**
	 * set of transformators (mutator functors) that change objects position
	 */
	private Collection<Consumer<PositionAndScale>> transformators;
	
	/**
	 * transformators applied to the positions of all watchers
	 */
	private static Collection<Consumer<PositionAndScale>> globalTransformators = new ArrayList<>();
	
	/**
	 * basis in which position data is exported
	 */
	private BasisType basis;

	/**
	 * Static, so it is shared by every watcher. When true, getMirrorSign returns -1 and toMatrix
	 * flips the Y translation and the rotation signs.
	 */
	private static boolean fixBasisMirroring = true;

	/**
	 * indicates whether scale fields should be updated (false by default)
	 */
	private boolean updateScale;

	/**
	 * The top-level agent; its own transform is not applied
	 */
	private Agent topLevelAgent;

	/**
	 * Cache of world matrices of shapes and agents
	 */
	private final ObjectCache cache;

	/**
	 * Constructor for base position watchers
	 */
	public AbstractPositionWatcher(ObjectCache cache) {
		this(cache, false);
	}

	/**
	 * Constructor for base position watcher
	 *
	 * @param updateScale indicates whether scale fields should be updated
	 */
	public AbstractPositionWatcher(ObjectCache cache, boolean updateScale) {
		transformators = new ArrayList<>();
		basis = BasisType.WORLD;
		this.updateScale = updateScale;
		this.cache = cache;
	}

	public final void addTransformator(Consumer<PositionAndScale> tr) {
		transformators.add(tr);
	}

	@Override
	public final String getFieldName() {
		return POSITION_ATTR;
	}
	
	/**
	 * applies all mutator functions to give object's position instance 
	 * 
	 * @param pos initial position
	 */
	private void applyTransformators(PositionAndScale pos) {
		// Per-watcher transformators run first and the static global ones last, so global ones see
		// the already adjusted value. Both mutate pos in place.
		transformators.forEach(v -> v.accept(pos));
		globalTransformators.forEach(v -> v.accept(pos));
	}

	/**
	 * Convert initial position to properly-formatted String according to its type
	 */
	protected String describe(PositionAndScale pos, BasisType basisType) {
		// In the LOCAL basis with a matrix, only the 16 matrix values are written, with no
		// position, rotation or scale. Otherwise the formatted components come first and the
		// matrix values, if any, follow after ":".
		if (pos.transformMatrix != null && basisType == BasisType.LOCAL)
			return appendMatrixValues(new StringBuilder("MTX:"), pos).toString();
		final StringBuilder base = new StringBuilder(String.format(POSITION_FORMAT,
				basisType.getCode(), pos.x, pos.y, pos.z,
				pos.rotationX, pos.rotationY, pos.rotationZ,
				pos.scaleX, pos.scaleY, pos.scaleZ));
		return base.append(pos.transformMatrix == null ? "" : appendMatrixValues(new StringBuilder(":"), pos)).toString();
	}

	/**
	 * Append matrix data as a comma separated values (16 items)
	 */
	protected StringBuilder appendMatrixValues(StringBuilder sb, PositionAndScale pos) {
		// JOML writes the matrix into the array in column-major order.
		double[] data = pos.transformMatrix.get(new double[16]);
		for(int i=0; i<16; ++i) {
			sb.append(data[i]);
			 // The separator goes only between values, so there are 16 numbers, 15 commas and no
			 // trailing comma.
			 if (i < 15)
				 sb.append(",");
		}
		return sb;
	}

	
	/**
	 * returns object's position 
	 * 
	 * @param obj object instance we need initial position for
	 * @return PositionAndScale instance with object coordinates
	 */
	abstract PositionAndScale getPosition(T obj);
	
	@Override
	public String getFieldValue(T agent) {
		// The object from getPosition is mutated in place by the transformators before it is
		// formatted.
		PositionAndScale s = getPosition(agent);
		applyTransformators(s);
		return describe(s,basis);
	}

	/**
	 * Computes the world position of a point given in the space of the shape
	 * @param positionWatcher watcher which is used for the computation
	 * @param shape shape for position computation
	 * @param pas local position in the space of the shape
	 * @return position of the shape in the world
	 */
	static PositionAndScale getPositionForShape(AbstractPositionWatcher<MarkupShape> positionWatcher,
												 MarkupShape shape,
												 Position pas) {
		// The local point is given scale 1, so only the space's own scale ends up in the result.
		return positionWatcher.getAgentPositionScaled(shape.getSpace(),
				new PositionAndScale(pas, 1.));
	}
	
	/**
	 * shape position mutator (optional)
	 * @param watcher transformator applied to all positions
	 */
	public static final void addGlobalTransformator(Consumer<PositionAndScale> watcher) {
		globalTransformators.add(watcher);
	}
	
	/**
	 * Steps the angle toward zero by whole turns until its magnitude is below 2π, keeping the
	 * sign. Example: 7 becomes 7 - 2π ≈ 0.717, -7 becomes ≈ -0.717, and exactly 2π becomes 0.
	 * The result is computed in one step, whatever |val| is.
	 */
	public static double fixRotation(double val) {
		if (val >= 2 * Math.PI) {
			return val % (2 * Math.PI);
		} else if (val <= -2 * Math.PI) {
			return val % (2 * Math.PI);
		} else {
			return val;
		}
	}

	/**
	 * Every Y-related component goes through this factor. With the default of true, both y and the
	 * Z rotation are negated.
	 */
	private double getMirrorSign() {
		return fixBasisMirroring ? -1 : 1;
	}

	/**
	 * calculate transform matrix, create it from objects' position, scale and rotation
	 *
	 * @param pType position and scale
	 * @return rotation matrix
	 */
	protected Matrix4d toMatrix(PositionAndScale pType) {
		// Combine rotations and translation
		if (pType.rotationX == 0 && pType.rotationY == 0) {
			// fast standard variant
			// first rotate in local basis
			final Quaterniond rotation = new Quaterniond().rotateXYZ(
					fixRotation(pType.rotationX),
					fixRotation(pType.rotationY),
					getMirrorSign() * fixRotation(pType.rotationZ)
			);

			// then translate and scale in the parent space basis
			return new Matrix4d().translate(pType.x, getMirrorSign() * pType.y, pType.z)
					.rotate(rotation)
					.scale(pType.scaleX, pType.scaleY, pType.scaleZ);
		}
		// General path, used when any X or Y rotation is present. X and Y are mirrored, but Z gets
		// the opposite sign to the fast path, because getEulerMatrix builds its roll with its own
		// sign convention. The result must match the fast path when X and Y are zero.
		Matrix4d firstRotation = getEulerMatrix(
				getMirrorSign() * fixRotation(pType.rotationX),
				getMirrorSign() * fixRotation(pType.rotationY),
				-getMirrorSign() * fixRotation(pType.rotationZ)
		);
		// firstRotation holds no translation or scale, so the quaternion taken from it is the pure
		// rotation.
		final Quaterniond rotation = firstRotation.getUnnormalizedRotation(new Quaterniond());

		// then translate, rotate and scale in the parent space basis
		return new Matrix4d().translate(pType.x, getMirrorSign() * pType.y, pType.z)
				.rotate(rotation)
				.scale(pType.scaleX, pType.scaleY, pType.scaleZ);
	}

	/**
	 * Build PositionAndScale object from usd matrix. This is reversed transformation
	 * to toMatrix(PositionAndScale)
	 */
	public static PositionAndScale getPositionAndScaleForMatrix(Matrix4d transformMatrix) {
		// Euler angles are recovered in XYZ order. getScale returns column lengths, which are
		// never negative, so a mirroring matrix is represented exactly only by the transformMatrix
		// kept on the result.
		final Vector3d position = transformMatrix.getTranslation(new Vector3d());
		final Vector3d rx = transformMatrix.getUnnormalizedRotation(new Quaterniond()).getEulerAnglesXYZ(new Vector3d());
		final Vector3d scale = transformMatrix.getScale(new Vector3d());
		PositionAndScale result = new PositionAndScale(position.x, position.y, position.z, rx.x, rx.y, rx.z,
				scale.x, scale.y, scale.z);
		result.transformMatrix = transformMatrix;
		return result;
	}
	

	/**
	 * Get position of the agent (space) in the world
	 */
	protected PositionAndScale getAgentPosition(Agent agent) {
		return getPositionAndScaleForMatrix(getAgentMatrix(agent));
	}
	
	/**
	 * Get position of the agent (space) in the world with PositionAndScale transformed
	 * @param agent selected object we want to know absolute coordinates for
	 * @param pas initial position
	 * @return PositionAndScale instance witn coordinates in the world coordinate system
	 */
	protected PositionAndScale getAgentPositionScaled(Agent agent, PositionAndScale pas) {
		// Translate·rotate·scale of pas is applied inside the agent's space: the point is scaled,
		// then rotated, then translated, and finally put into world coordinates.
		Matrix4d spaceTransform = getAgentMatrix(agent);
		Matrix4d posAf = toMatrix(pas);
		Matrix4d mult = spaceTransform.mul(posAf);
		return getPositionAndScaleForMatrix(mult);
	}

	/**
	 * Get absolute transformation for a shape.
	 * The result could be a mirror matrix.
	 */
	protected PositionAndScale getShapePosition(Shape shape) {
		return getPositionAndScaleForMatrix(getShapeMatrix(shape));
	}

	/**
	 * Return world matrix for given shape. It will start going up by groups until it reach
	 * space object. Matrices of the groups are cached.
	 */
	protected Matrix4d getShapeMatrix(Shape shape) {
		Matrix4d mult = new Matrix4d();
		final ShapeGroup group = shape.getGroup();
		// A shape with no group has no parent transform, so only its own position is applied,
		// starting from the identity.
		if (group != null) {
			// The cache holds the parent-side (group) matrix for this shape, not including the
			// shape's own transform, which is multiplied in on every call.
			Matrix4d matrix = cache.getCachedShapeMatrix(shape);
			if (matrix != null) {
				mult = matrix;
			} else {
				if (group instanceof ShapeTopLevelPresentationGroup) {
					// This is a topLevelGroup. Get shapeEmbeddedPresentation, if any
					ShapeTopLevelPresentationGroup topGroup = (ShapeTopLevelPresentationGroup) group;
					// Compute the position
					ShapeEmbeddedObjectPresentation eop = topGroup.getOwner();
					// With no embedded presentation the parent matrix stays the identity, and that
					// identity is cached.
					if (eop != null) {
						final Agent owner = eop.getEmbeddedObject();
						// The top-level agent is the root of the local system
						if (topLevelAgent != null && topLevelAgent == owner) {
							// Shapes of the top-level agent's presentation are the local root. The
							// identity is returned without caching, without the embedded-object
							// check and without the shape's own transform.
							return mult;
						}
						mult = getAgentMatrix(owner);
					}
				} else {
					// Regular group
					mult = getShapeMatrix(group);
				}
				cache.cacheShapeMatrix(shape, mult);
			}
		}
		if (shape instanceof ShapeEmbeddedObjectPresentation) {
			// Embedded objects already have everything transformed except scale
			// If scale is automatic - we can safely forget about it
			ShapeEmbeddedObjectPresentation eop = (ShapeEmbeddedObjectPresentation) shape;
			// If the embedded agent has its own space position, that is already in the parent
			// matrix, so the shape's own position and rotation are skipped. Only a non-automatic
			// scale is still applied.
			if (eop.getEmbeddedObject().isSpacePositionSet_xjal()) {
				if (eop.isScaleAutomatic()) {
					return mult;
				} else {
					return mult.mul(toMatrix(
									new PositionAndScale(0, 0, 0, 0, 0, 0, eop.getScaleX(), eop.getScaleY(), eop.getScaleZ())
							)
					);
				}
			}
		}
		return mult.mul(toMatrix(new PositionAndScale(shape)));
	}

	/**
	 * Return world matrix for given agent
	 */
	protected Matrix4d getAgentMatrix(Agent agent) {
		// The cache is checked before the top-level check, so a cached entry for an agent wins
		// even after setTopLevelAgent changes.
		Matrix4d matrix = cache.getCachedAgentMatrix(agent);
		if (matrix != null) {
			return matrix;
		}

		// The top-level agent is the origin of the local system. The identity returned here is not
		// cached.
		if (topLevelAgent != null && topLevelAgent == agent) {
			// Special case - the top-level agent
			return new Matrix4d();
		}

		final ShapeEmbeddedObjectPresentation ownerShape = agent.getOwnerShape();
		Matrix4d mult;
		// An embedded agent without its own space position simply takes the world matrix of the
		// shape that shows it.
		if (ownerShape != null && !agent.isSpacePositionSet_xjal()) {
			// Embedded agent without its own space position
			mult = getShapeMatrix(ownerShape);
			return cache.cacheAgentMatrix(agent, mult);
		}

		// We should check whether this implicit space is the presentation space.
		// If not - we should take space's space-matrix into account
		final ShapeTopLevelPresentationGroup presentationShape = agent.getPresentationShape();
		// getPresentationShape must not return null here.
		Shape presentationOwner = presentationShape.getOwner();
		if (presentationOwner != null) {
			// Root level means the presentation owner has no group, or its group belongs to the
			// agent's own space.
			final boolean isOnRootLevel = presentationOwner.getGroup() == null ||
					// null space is root level
					agent.getSpace() == presentationOwner.getGroup().getPresentable();

			if (isOnRootLevel) {
				// we're at the root level, just get the space-level matrix
				return cache.cacheAgentMatrix(agent, getShapeMatrix(presentationOwner).mul(toMatrix(new PositionAndScale(agent, ownerShape == null || ownerShape.isScaleAutomatic()))));
			} else {
				// Not on root level: recurse up the chain of spaces and place the agent inside its
				// space's world matrix.
				mult = getAgentMatrix(agent.getSpace());
				return cache.cacheAgentMatrix(agent, mult.mul(toMatrix(
						new PositionAndScale(agent, ownerShape == null || ownerShape.isScaleAutomatic())
				)));
			}
		}
		// With no presentation owner the identity is returned, and it is not cached.
		return new Matrix4d();
	}

	@MireMexInternalAPI
	public void setBasis(BasisType basis) {
		this.basis = basis;
	}

	/**
	 * Set whether the Y axis of positions is mirrored
	 */
	public static void setFixBasisMirroring(boolean fixBasisMirroring) {
		AbstractPositionWatcher.fixBasisMirroring = fixBasisMirroring;
	}

	public void setTopLevelAgent(Agent agent) {
		this.topLevelAgent = agent;
	}

	/**
	 * Returns the roll about Z multiplied by the X/Y rotation. In the column-vector convention the
	 * X/Y rotation is applied first and the roll last.
	 */
	private static Matrix4d getEulerMatrix(double yaw, double pitch, double roll) {
		Matrix4d backRotation = new Matrix4d();
		Matrix4d rollRotation = new Matrix4d();
		setAxisAngleRotation(backRotation, new Vector3d(0, 0, 1), roll);

		// yaw:   rotation around X axis
		// pitch: rotation around Y axis
		// roll:  rotation around Z axis

		double m00, m01, m02, m10, m11, m12, m20, m21, m22;

		// Both special branches give exactly the general formula with sin = 0 (pitch = 0 or yaw =
		// 0). They only skip the extra trig calls.
		if (pitch == 0.) {
			m11 = m22 = Math.cos(yaw);
			m12 = Math.sin(yaw);
			m21 = -m12;
			m00 = 1;
			m20 = 0;
			m10 = 0;
			m02 = 0;
			m01 = 0;
		} else if (yaw == 0.) {
			m00 = m22 = Math.cos(pitch);
			m02 = Math.sin(pitch);
			m20 = -m02;
			m11 = 1;
			m21 = 0;
			m12 = 0;
			m10 = 0;
			m01 = 0;
		} else {
			double cy = Math.cos(yaw);
			double sy = Math.sin(yaw);
			double cp = Math.cos(pitch);
			double sp = Math.sin(pitch);
			m00 = cp;
			m01 = 0;
			m02 = sp;
			m10 = sy * -sp;
			m11 = cy;
			m12 = sy * cp;
			m20 = cy * -sp;
			m21 = -sy;
			m22 = cy * cp;
		}
		rollRotation.set(
				m00,m01,m02,0,
				m10,m11,m12,0,
				m20,m21,m22,0,
				0,0,0,1);
		return backRotation.mul(rollRotation);
	}

	/**
	 * Rodrigues' axis-angle formula. It expects a unit axis; a non-unit axis does not give a pure
	 * rotation. The passed matrix is overwritten and returned.
	 */
	static Matrix4d setAxisAngleRotation(Matrix4d matrix, Vector3d axis, double angle) {
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		double ic = 1 - c;
		double x = axis.x, y = axis.y, z = axis.z;
		double icx = ic * x, icy = ic * y;
		matrix.set(
				icx * x + c, icx * y - s * z, icx * z + s * y, 0,
				icx * y + s * z, icy * y + c, icy * z - s * x, 0,
				icx * z - s * y, icy * z + s * x, ic * z * z + c, 0,
				0, 0, 0, 1);
		return matrix;
	}
}
