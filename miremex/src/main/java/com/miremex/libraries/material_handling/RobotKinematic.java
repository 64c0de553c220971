/*
 * Models a six-joint arm with an optional tool extension, keeping fixed link lengths and six
 * mutable joint angles in radians. Forward kinematics builds one 4x4 homogeneous transform per
 * joint (A01 to A67) from the current angles and chains them in A0n; getXYZ and getRotations read
 * positions and axis directions from that product. setToPoint solves the inverse problem from a
 * target point and approach direction, writing angles into the same fields the transforms read.
 * Forward queries therefore reflect whatever angles were last set by setAngles, setQn or
 * setToPoint. The limit helpers wrap angles by whole turns into per-joint ranges.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

@MireMexInternalAPI
public class RobotKinematic implements Serializable {
    /**
     * Tie tolerance in findClosestAngle: two candidates whose distances differ by less than this
     * count as equally near.
     */
    static final double  ANGLE_TOLERANCE = 1e-4;
    /**
     * Threshold below which a length counts as zero; setToPoint also uses it as the margin for
     * treating joint 4 as being at plus or minus pi.
     */
    static final double LENGTH_EPSILON=1e-7;
    static final double TINY_EPSILON = 9.999999999999998e-15;
    /**
     * Number of lengths the constructor takes and angles setAngles takes.
     */
    static final int LINK_COUNT = 6;
    /**
     * Highest index getXYZ accepts; index 7 includes the A67 tool offset.
     */
    static final int FRAME_COUNT  = 7;

    /**
     * Per-joint [min, max] in radians, indexed 0 to 5 for joints 1 to 6; each instance gets its
     * own array, changed through setAngleLimit.
     */
    double[][] jointLimits = new double[][]{
        new double[]{ Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY },
        new double[]{ Math.toRadians(-145), Math.toRadians(325) },
        new double[]{ -Math.PI, Math.PI },
        new double[]{ -2*Math.PI, 2*Math.PI },
        new double[]{ -Math.toRadians(250), Math.toRadians(250) },
        new double[]{ -2*Math.PI, 2*Math.PI }
    };

    final double baseHeight;
    final double link2Length;
    final double link3Length;
    final double link4Length;
    final double link5Length;
    final double link6Length;



    private double joint1Angle;
    private double joint2Angle;
    private double joint3Angle;
    private double joint4Angle;
    private double joint5Angle;
    private double joint6Angle;

    private double endEffectorLength=0;

    private static final long serialVersionUID = 1L;

    /**
     * Bounds are strict, so an angle exactly on a limit is rejected; an index outside 0 to 5
     * throws.
     */
    boolean isAngleWithinLimits(double angle, int jointNumber) {
        if(jointNumber < 0 || jointNumber > 5)
            throw new RuntimeException("Unsupported link index: " + jointNumber);

        final double[] doubles = jointLimits[jointNumber];
        return doubles[0] < angle &&
                angle < doubles[1];
    }

    /**
     * Shifts the angle up by 2π until it reaches min, then down by 2π until it is at most max.
     * Example for index 2 with limits [-π, π]: 3π/2 becomes -π/2. NaN means the range is narrower
     * than one turn and misses every equivalent, e.g. limits [0, 1] with angle 2 gives 2-2π, below
     * min.
     */
    double findAngleWithinLimits(double angle, final int jointNumber) {
        if(jointNumber < 0 || jointNumber > 5)
            throw new RuntimeException("Unsupported link index: " + jointNumber);

        double[] doubles = jointLimits[jointNumber];
        while (angle < doubles[0])
            angle += 2*Math.PI;
        while (angle > doubles[1])
            angle -= 2*Math.PI;

        if (angle < doubles[0])//no equivalent angle fits within the limits
            return Double.NaN;
        return angle;
    }

    /**
     * Returns the 2π-equivalent of angleFrom nearest to angleToFind: it steps minAngle by whole
     * turns toward angleToFind, takes angleToSet one more turn beyond, and keeps the closer one.
     * Example: from 0 toward 5 gives candidates 0 and 2π; distances are 5 and about 1.28, so 2π is
     * returned.
     */
    static double findClosestAngle(final double angleFrom, final double angleToFind) {
        double minAngle = angleFrom;
        double maxAngle = angleFrom;
        double angleToSet;

        if(angleToFind > angleFrom) {
            while (angleToFind - minAngle > 2*Math.PI)
                minAngle += 2*Math.PI;
            angleToSet = minAngle + 2*Math.PI;
        } else {
            while (minAngle - angleToFind > 2*Math.PI)
                minAngle -= 2*Math.PI;
            angleToSet = minAngle - 2*Math.PI;
        }

        double deltaMin = angleToFind - minAngle;
        double deltaMax = angleToFind - angleToSet;

        double deltaDiff = Math.abs(deltaMin) - Math.abs(deltaMax);

        // Near-ties go to the candidate with the smaller magnitude, and exact equal magnitudes go
        // to minAngle.
        if (Math.abs(deltaDiff) < ANGLE_TOLERANCE) {
            if (Math.abs(minAngle) == Math.abs(angleToSet)) {
                return minAngle;
            } else if (Math.abs(minAngle) < Math.abs(angleToSet)) {
                return minAngle;
            } else {
                return angleToSet;
            }

        } else if (deltaDiff < 0) {
            return minAngle;
        } else {
            return angleToSet;
        }

    }

    /**
     * Stores min and max as given; later calls to isAngleWithinLimits and findAngleWithinLimits
     * see them.
     */
    void setAngleLimit(int jointIndex, double min, double max) {
        if(jointIndex < 0 || jointIndex > 5)
            throw new RuntimeException("Unsupported link index: " + jointIndex);

        jointLimits[jointIndex][0] = min;
        jointLimits[jointIndex][1] = max;
    }

    /**
     * Base to frame 1: rotation by joint 1 about z, a 90° twist about x, and a lift of baseHeight
     * along z.
     */
    private double[][] A01() {
        return new double[][]{
            {Math.cos(joint1Angle), 0, Math.sin(joint1Angle), 0},
            {Math.sin(joint1Angle), 0, -Math.cos(joint1Angle), 0},
            {0, 1, 0, baseHeight},
            {0, 0, 0, 1}
        };
    }

    /**
     * Rotation by joint 2 about z, with link2Length laid along the rotated x axis.
     */
    private double[][] A12() {
        return new double[][]{
            {Math.cos(joint2Angle), -Math.sin(joint2Angle), 0, link2Length*Math.cos(joint2Angle)},
            {Math.sin(joint2Angle), Math.cos(joint2Angle), 0, link2Length*Math.sin(joint2Angle)},
            {0, 0, 1, 0},
            {0, 0, 0, 1}
        };
    }

    /**
     * The translation runs along the third column, the new z axis, so link3Length extends along
     * the axis joint 4 turns about.
     */
    private double[][] A23() {
        return new double[][]{
            {-Math.sin(joint3Angle), 0, Math.cos(joint3Angle), link3Length*Math.cos(joint3Angle)},
            {Math.cos(joint3Angle), 0, Math.sin(joint3Angle), link3Length*Math.sin(joint3Angle)},
            {0, 1, 0, 0},
            {0, 0, 0, 1}
        };
    }

    /**
     * Rotation by joint 4 with a -90° twist, adding link4Length along the previous z axis.
     */
    private double[][] A34() {
        return new double[][]{
            {Math.cos(joint4Angle), 0, -Math.sin(joint4Angle), 0},
            {Math.sin(joint4Angle), 0, Math.cos(joint4Angle), 0},
            {0, -1, 0, link4Length},
            {0, 0, 0, 1}
        };
    }

    /**
     * As in A23, link5Length runs along the third column, the axis joint 6 turns about.
     */
    private double[][] A45() {
        return new double[][]{
            {Math.cos(joint5Angle), 0, Math.sin(joint5Angle), link5Length*Math.sin(joint5Angle)},
            {Math.sin(joint5Angle), 0, -Math.cos(joint5Angle), -link5Length*Math.cos(joint5Angle)},
            {0, 1, 0, 0},
            {0, 0, 0, 1}
        };
    }

    private double[][] A56() {
        return new double[][]{
            {Math.cos(joint6Angle), -Math.sin(joint6Angle), 0, 0},
            {Math.sin(joint6Angle), Math.cos(joint6Angle), 0, 0},
            {0, 0, 1, link6Length},
            {0, 0, 0, 1}
        };
    }
    /**
     * Pure offset of endEffectorLength along z, read from the field on each call, so
     * setEndEffectorLength affects the next query.
     */
    private double[][] A67() {
        return new double[][]{
            {1, 0, 0, 0},
            {0, 1, 0, 0},
            {0, 0, 1, endEffectorLength},
            {0, 0, 0, 1}
        };
    }


    /**
     * Order is baseHeight, then links 2 to 6. Link 2 and the sum of links 3 and 4 must be
     * non-zero, because setToPoint divides by both as the two legs of its triangle.
     */
    public RobotKinematic(final double... links) {
        if (links.length != LINK_COUNT) {
            throw new RuntimeException("Internal error: wrong number of links");
        }

        this.baseHeight = links[0];
        this.link2Length = links[1];
        this.link3Length = links[2];
        this.link4Length = links[3];
        this.link5Length = links[4];
        this.link6Length = links[5];
        if (link2Length < LENGTH_EPSILON)
            throw new RuntimeException("Internal error: second link length should be bigger than zero");

        if (link3Length + link4Length < LENGTH_EPSILON)
            throw new RuntimeException("Internal error: sum of third and forth links lengths should be bigger than zero");


    }

    /**
     * Copies lengths, angles and tool length; the copy gets default jointLimits from the field
     * initializer, not srcObject's.
     */
    public RobotKinematic(RobotKinematic srcObject) {
        this(
            srcObject.baseHeight,
            srcObject.link2Length,
            srcObject.link3Length,
            srcObject.link4Length,
            srcObject.link5Length,
            srcObject.link6Length
        );
        this.joint1Angle = srcObject.joint1Angle;
        this.joint2Angle = srcObject.joint2Angle;
        this.joint3Angle = srcObject.joint3Angle;
        this.joint4Angle = srcObject.joint4Angle;
        this.joint5Angle = srcObject.joint5Angle;
        this.joint6Angle = srcObject.joint6Angle;

        this.endEffectorLength =srcObject.endEffectorLength;
    }


    /**
     * angles[0] to angles[5] go to joints 1 to 6 as given, with no limit check.
     */
    void setAngles(final double... angles) {
        if (angles.length != LINK_COUNT) {
            throw new RuntimeException("Internal error: wrong number of angles");
        }

        if(this.joint1Angle==angles[0]&&this.joint2Angle==angles[1]&&this.joint3Angle==angles[2]
            &&this.joint4Angle==angles[3]&&this.joint5Angle==angles[4]&&this.joint6Angle==angles[5])
            return;

        this.joint1Angle = angles[0];
        this.joint2Angle = angles[1];
        this.joint3Angle = angles[2];
        this.joint4Angle = angles[3];
        this.joint5Angle = angles[4];
        this.joint6Angle = angles[5];
    }

    /**
     * Returns A01·A12·…·A(n-1)n as a new matrix, the pose of frame n in base coordinates. n of 7
     * or more gives the full chain with the tool, and n of 0 or less gives null.
     */
    double[][] A0n(int n) {
        if (n <= 0) {
            return null;
        }

        double[][] matrix = A01();

        if (n > 1) {
            matrix = matrixMultiply(matrix, A12());
        }
        if (n > 2) {
            matrix = matrixMultiply(matrix, A23());
        }
        if (n > 3) {
            matrix = matrixMultiply(matrix, A34());
        }
        if (n > 4) {
            matrix = matrixMultiply(matrix, A45());
        }
        if (n > 5) {
            matrix = matrixMultiply(matrix, A56());
        }
        if (n > 6) {
            matrix = matrixMultiply(matrix, A67());
        }

        return matrix;
    }


    /**
     * Index 0 is the base origin, below baseHeight; index k is the translation of frame k. Index 7
     * gives the tool tip.
     */
    public double[] getXYZ(int index) {
        if (index < 0 || index > FRAME_COUNT) {
            throw new RuntimeException("Internal error: wrong link index: " + index);
        }

        if (index == 0) {
            return new double[]{0., 0., 0.,};
        }

        return extractCoords(A0n(index));
    }


    /**
     * Takes frame index+1 and picks one axis column as the link direction: x for index 1, negated
     * y for 3, z for 2, 4 and 5. Returns {roll, pitch, yaw}, where roll is joint 4's angle only
     * for index 3. Index 0 returns joint 1 as yaw directly.
     */
    public double[] getRotations(final int index) {
        if (index < 0 || index >= LINK_COUNT) {
            throw new RuntimeException("Internal error: wrong link index: " + index );
        }

        if (index == 0) {
            return new double[]{0., 0., joint1Angle,};
        }

        double[][] m = A0n(index+1);
        double[] zVect = new double[3];
        if(index == 2 || index == 5 || index == 4 || index == 6) {
            zVect[0] = m[0][2];
            zVect[1] = m[1][2];
            zVect[2] = m[2][2];
        } else {
            if(index == 3) {
                zVect[0] = -m[0][1];
                zVect[1] = -m[1][1];
                zVect[2] = -m[2][1];
            } else {
                zVect[0] = m[0][0];
                zVect[1] = m[1][0];
                zVect[2] = m[2][0];
            }
        }
        double zLen = Math.sqrt(zVect[0] * zVect[0] + zVect[1] * zVect[1] + zVect[2] * zVect[2]);
        double xyLen = Math.sqrt(zVect[0] * zVect[0] + zVect[1] * zVect[1]);
        double yzLen = Math.sqrt(zVect[0] * zVect[0] + zVect[2] * zVect[2]);
        double xzLen = Math.sqrt(zVect[2] * zVect[2] + zVect[1] * zVect[1]);


        double xRotation;
        if (yzLen < LENGTH_EPSILON) {
            xRotation = (index == 3) ? joint4Angle : 0;
        } else {
            xRotation = (index == 3) ? joint4Angle : 0;
        }


        // Pitch is minus the elevation of the axis: a vector pointing straight up, (0,0,1), gives
        // acos(1)=0 and so -π/2.
        double yRotation = -(Math.PI / 2 - Math.acos(zVect[2] / zLen));
        double zRotation;
        // A vertical axis has no defined heading, so yaw falls back to joint1+joint6 for index 5
        // and 0 otherwise; otherwise acos gives 0 to π, and the sign of y extends it to the full
        // circle.
        if (xyLen < LENGTH_EPSILON) {
            zRotation = (index == 5) ? getQ1() + getQ6() : 0;
        } else {
            zRotation = Math.acos(zVect[0] / xyLen);
            if (zVect[1] < 0) {
                zRotation = -zRotation;
            }
        }


        return new double[]{xRotation, yRotation, zRotation};

    }

    /**
     * Reads the translation column of a homogeneous transform.
     */
    static double[] extractCoords(final double[][] m) {
        final double xPos = m[0][3];
        final double yPos = m[1][3];
        final double zPos = m[2][3];

        return new double[]{xPos, yPos, zPos,};
    }


    /**
     * Plain row-by-column product relying on Java's zero-filled arrays for the sums. It also takes
     * a 4x1 column, as setToPoint does; mismatched shapes throw with an empty message.
     */
    static double[][] matrixMultiply(final double[][] matrix1, final double[][] matrix2) {
        int m1RowCount = matrix1.length;
        int m1ColumnCount = matrix1[0].length;
        int m2ColumnCount = matrix2[0].length;
        if (m1ColumnCount != matrix2.length) {
            throw new RuntimeException("");
        }
        final double[][] result = new double[m1RowCount][m2ColumnCount];
        for (int i = 0; i < m1RowCount; i++) {
            for (int j = 0; j < m2ColumnCount; j++) {
                for (int k = 0; k < m1ColumnCount; k++) {
                    result[i][j] += matrix1[i][k] * matrix2[k][j];
                }
            }
        }
        return result;
    }


    /**
     * Finds the wrist centre by backing off from target along the approach by link5+link6+tool
     * length. Joints 1 to 3 then solve a two-link triangle whose legs are link2 and link3+link4,
     * and joints 4 and 5 orient the wrist. Joint 6 keeps its previous value. An unreachable wrist
     * makes a cosine exceed 1, and the sqrt yields NaN, which isInvalid reports.
     */
    public void setToPoint(Point target, Point approachDirection) {

        double directionLength = approachDirection.distance(0, 0, 0);
        if (directionLength < LENGTH_EPSILON) {
            throw new RuntimeException("Internal error: undefined direction");
        }
        double approachNx = approachDirection.x / directionLength;
        double approachNy = approachDirection.y / directionLength;
        double approachNz = approachDirection.z / directionLength;
        

        double wristOffset = link5Length + link6Length +endEffectorLength; 

        double wristX = target.x - approachNx * wristOffset;
        double wristY = target.y - approachNy * wristOffset;
        // measured from the top of the base
        double wristZ = target.z - approachNz * wristOffset - baseHeight;

        double xLength2 = wristX * wristX + wristY * wristY + wristZ * wristZ;
        double xLength = Math.sqrt(xLength2);
    
        double upperLegLength = link2Length;
        double lowerLegLength = link3Length + link4Length;
        double yLength = wristZ;
        double xZLength = Math.sqrt(wristX * wristX + wristY * wristY);

        // Law of cosines for the elbow. Example with legs 1 and 1 and the wrist at (2,0,0):
        // (0+4-1-1)/2 = 1, so joint 3 is 0 and the arm is straight.
        double cosTheta3 = (yLength * yLength + xZLength * xZLength - upperLegLength * upperLegLength - lowerLegLength * lowerLegLength) / (2 * upperLegLength * lowerLegLength);
        this.joint1Angle = Math.atan2(wristY, wristX);

        this.joint3Angle = Math.atan2(Math.sqrt(1 - cosTheta3 * cosTheta3), cosTheta3);

        double beta = Math.atan2(yLength, xZLength);
      
        // A wrist at the top of the base would divide by xLength of zero below.
        if (Math.abs(xLength) < LENGTH_EPSILON) {
            this.joint2Angle = 0;
        } else {
        
            // cosTheta3 is reused here for the angle alpha between the upper leg and the
            // base-to-wrist line; in the same example it is (4+1-1)/4 = 1, so alpha is 0 and joint
            // 2 equals the elevation beta.
            cosTheta3 = (xLength * xLength + upperLegLength * upperLegLength - lowerLegLength * lowerLegLength) /
                (2 * upperLegLength * xLength);

            double alpha = Math.atan2(Math.sqrt(1 - cosTheta3 * cosTheta3), cosTheta3);
         
            // atan2 with a non-negative sine puts joint 3 in [0, π]; negating it together with
            // alpha selects a single elbow configuration.
            if (this.joint3Angle > 0) {
                this.joint3Angle = -this.joint3Angle;
                alpha = -alpha;
            }
        
            this.joint2Angle = beta - alpha;
        }

        // Frame 2 depends only on joints 1 and 2, which must already be set above. Its z includes
        // baseHeight while wristZ does not, hence the +baseHeight terms.
        double[] xyzFrame2 = this.getXYZ(2);
        double vLength = Math.sqrt((wristX - xyzFrame2[0]) * (wristX - xyzFrame2[0]) +
            (wristY - xyzFrame2[1]) * (wristY - xyzFrame2[1]) +
            (wristZ - xyzFrame2[2]+baseHeight) * (wristZ - xyzFrame2[2]+baseHeight));
        double vNx, vNy, vNz;
        // If the wrist coincides with frame 2, the zero vector makes the dot product 0 and joint 5
        // becomes π/2.
        if (vLength > LENGTH_EPSILON) {
            vNx = (wristX - xyzFrame2[0]) / vLength;
            vNy = (wristY - xyzFrame2[1]) / vLength;
            vNz = (wristZ - xyzFrame2[2]+baseHeight) / vLength;
        } else {
            vNx = 0;
            vNy = 0;
            vNz = 0;
        }

        // Joint 5 is the angle between the approach and the forearm direction, in [0, π].
        this.joint5Angle = Math.acos(approachNx * vNx + approachNy * vNy + approachNz * vNz);

        // Transposing in place turns the rotation block into its inverse. With a 0 fourth
        // component the translation does not contribute, so rows 0 to 2 hold the approach in
        // frame-3 coordinates.
        double[][] t3 = this.A0n(3);
        transpose(t3);
        double[][] whichZ = RobotKinematic.matrixMultiply(t3, new double[][]{{approachNx}, {approachNy}, {approachNz}, {0}});
        this.joint4Angle = Math.atan2(whichZ[1][0], whichZ[0][0]);

        // Near ±π, turning joint 4 by π and negating joint 5 reaches the same approach. Example:
        // 3.1415926 exceeds π-1e-7, so it becomes about -5e-8.
        if (this.joint4Angle > Math.PI - LENGTH_EPSILON) {
            this.joint4Angle -= Math.PI;
            this.joint5Angle = -this.joint5Angle;
        } else if (this.joint4Angle < -(Math.PI - LENGTH_EPSILON)) {
            this.joint4Angle += Math.PI;
            this.joint5Angle = -this.joint5Angle;
        }
    }

    /**
     * getQ1 to getQ6 and setQ1 to setQ6 read and write joint1Angle to joint6Angle directly, in
     * radians, with no limit check.
     */
    double getQ1() {
        return joint1Angle;
    }

    double getQ2() {
        return joint2Angle;
    }

    double getQ3() {
        return joint3Angle;
    }

    double getQ4() {
        return joint4Angle;
    }

    double getQ5() {
        return joint5Angle;
    }

    double getQ6() {
        return joint6Angle;
    }

    void setQ1(final double value) {
        this.joint1Angle=value;
    }

    void setQ2(final double value) {
        this.joint2Angle=value;
    }

    void setQ3(final double value) {
        this.joint3Angle=value;
    }

    void setQ4(final double joint4Angle) {
        this.joint4Angle=joint4Angle;
    }

    void setQ5(final double joint5Angle) {
        this.joint5Angle=joint5Angle;
    }

    void setQ6(final double joint6Angle) {
        this.joint6Angle=joint6Angle;
    }

    /**
     * Returns a new array in setAngles order, so it can be passed back to restore a pose.
     */
    double[] getCurrentAngles() {
        return new double[] {getQ1(),getQ2(),getQ3(),getQ4(),getQ5(),getQ6()};
    }

    /**
     * A NaN in any angle makes the sum NaN, which catches a failed setToPoint.
     */
    boolean isInvalid() {
        return Double.isNaN(joint1Angle + joint2Angle + joint3Angle + joint4Angle + joint5Angle + joint6Angle);
    }

    /**
     * Swaps each below-diagonal entry with its mirror; assumes a square matrix.
     */
    static void transpose(double[][] matrix) {
        for(int i = 0;i < matrix.length;i++)
            for(int j = 0; j < i; j++) {
                double tmp = matrix[i][j];
                matrix[i][j] = matrix[j][i];
                matrix[j][i] = tmp;
            }
    }

    /**
     * Affects A67 and the wrist offset in setToPoint, and hence getXYZ(7).
     */
    public void setEndEffectorLength(double length) {
        endEffectorLength = length;
    }

    public double getEndEffectorLength() {
        return endEffectorLength;
    }

}
