/*
 * Static geometry that SpyglassAnimationBit chains every frame. eye gives the target in front of
 * the eye and fist gives the current fist position. swing gives a point on an arc between them,
 * and reach gives a forearm bend plus an upper-arm rotation that brings the fist to that point.
 * blend eases between rotations. Points are float[3] arrays, and results are written into arrays
 * or quaternions the caller supplies. handDirMtp (+1 right, -1 left) mirrors every sideways
 * offset.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.lib.math.QuaternionUtils;
import calnolor.mobends.lib.math.vector.IVec3fRead;

/**
 * Geometry for holding a spyglass to the eye: the point the fist should reach,
 * the fist's current position, the path between them and a two-bone solve that
 * aims the arm at that point.
 */
public final class SpyglassArm
{
    // Eye offset from the head pivot, mirrored for the left arm.
    public static final float EYE_X = 25F / 16;
    public static final float EYE_Y = -27F / 8;
    public static final float EYE_Z = -9F / 2;

    // How far in front of the eye the fist holds the spyglass.
    public static final float SCOPE_GRIP = 2;

    public static final float REST_GRIP = 11F / 2;

    // Fist position relative to the elbow pivot, in forearm space.
    public static final float FIST_X = 1;
    public static final float FIST_Y = 6;
    public static final float FIST_Z = -2;

    // How far, in degrees, the elbow is turned out to the side.
    private static final float ELBOW_OUT = 15F;

    // Largest forearm bend, in degrees.
    private static final float MAX_BEND = 130F;

    /**
     * Degrees to radians, pi / 180.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    /**
     * Lengths below this count as zero; methods return early rather than divide by them.
     */
    private static final float EPSILON = 1.0e-4F;

    private SpyglassArm()
    {
    }

    /**
     * Writes the point the fist should reach into destination: in front of the
     * eye on the holding arm's side, following the head's rotation with its
     * lift limited to maxLift degrees.
     */
    public static float[] eye(Quaternion headRotation, IVec3fRead headPivot, float handDirMtp, float maxLift,
            float[] destination)
    {
        // The head rotation is used unchanged unless the look is lifted past maxLift.
        Quaternion viewRotation = headRotation;

        // Lift of the look direction, in degrees.
        float[] gaze = QuaternionUtils.rotateVector(headRotation, 0, 0, -1, destination);
        // gaze is the head's forward (-Z) direction, and its negated Y is the sine of the lift,
        // clamped against rounding past ±1 before asin. destination is used as scratch here and
        // overwritten below.
        float pitch = (float) Math.asin(Math.max(-1, Math.min(1, -gaze[1]))) / DEG_TO_RAD;

        // Only lifting past the limit is corrected; looking down is never limited. A lift of 50
        // with maxLift 30 adds a 20-degree turn about X.
        if (pitch > maxLift)
        {
            viewRotation = new Quaternion();
            viewRotation.setFromAxisAngle(1, 0, 0, (pitch - maxLift) * DEG_TO_RAD);
            Quaternion.mul(headRotation, viewRotation, viewRotation);
        }

        // Eye offset, moved SCOPE_GRIP further along -Z and turned with the view; the right arm
        // uses -EYE_X and the left +EYE_X.
        QuaternionUtils.rotateVector(viewRotation, -handDirMtp * EYE_X, EYE_Y, EYE_Z - SCOPE_GRIP, destination);

        // Adding the head pivot turns the rotated offset into a position.
        destination[0] += headPivot.getX();
        destination[1] += headPivot.getY();
        destination[2] += headPivot.getZ();

        return destination;
    }

    /**
     * Writes the fist position for the given arm and forearm rotations into
     * destination.
     */
    public static float[] fist(Quaternion armRotation, Quaternion foreArmRotation,
            IVec3fRead shoulder, IVec3fRead elbow, float handDirMtp, float[] destination)
    {
        // Fist in forearm space, carried through the elbow and then the shoulder.
        QuaternionUtils.rotateVector(foreArmRotation, -handDirMtp * FIST_X, FIST_Y, FIST_Z, destination);
        // All three arguments are read from destination before the call writes to it, so the same
        // array can carry the forearm result through the arm rotation.
        QuaternionUtils.rotateVector(armRotation, destination[0] + elbow.getX(), destination[1] + elbow.getY(),
                destination[2] + elbow.getZ(), destination);

        destination[0] += shoulder.getX();
        destination[1] += shoulder.getY();
        destination[2] += shoulder.getZ();

        return destination;
    }

    /**
     * Replaces `to` with the point a fraction `progress` of the way along an arc
     * around the shoulder from `from` to `to`, bowed forward by `bow` and pulled
     * in by `tucked` through the middle of the arc.
     */
    public static void swing(float[] from, float[] to, IVec3fRead shoulder, float progress, float bow, float tucked)
    {
        // Both ends are taken relative to the shoulder, so the path swings around it instead of
        // running straight.
        float fromX = from[0] - shoulder.getX();
        float fromY = from[1] - shoulder.getY();
        float fromZ = from[2] - shoulder.getZ();

        float toX = to[0] - shoulder.getX();
        float toY = to[1] - shoulder.getY();
        float toZ = to[2] - shoulder.getZ();

        float fromLength = (float) Math.sqrt(fromX * fromX + fromY * fromY + fromZ * fromZ);
        float toLength = (float) Math.sqrt(toX * toX + toY * toY + toZ * toZ);

        // A point at the shoulder has no direction; to is then left as the plain target.
        if (fromLength < EPSILON || toLength < EPSILON) return;

        // keep and progress weight the two ends, and 4 * progress * keep is 0 at both ends and 1 at
        // progress 0.5.
        float keep = 1 - progress;

        float blendedX = fromX / fromLength * keep + toX / toLength * progress;
        float blendedY = fromY / fromLength * keep + toY / toLength * progress;
        // The bow pushes the mid-path direction toward -Z; at progress 0.5 the Z component drops by
        // the full bow.
        float blendedZ = fromZ / fromLength * keep + toZ / toLength * progress - bow * 4 * progress * keep;

        float blendedLength = (float) Math.sqrt(blendedX * blendedX + blendedY * blendedY + blendedZ * blendedZ);

        // Opposite end directions can cancel mid-blend; to is then left unchanged.
        if (blendedLength < EPSILON) return;

        // Radius blended between both ends and shortened through the middle.
        float radius = (fromLength * keep + toLength * progress) * (1 - tucked * 4 * progress * keep) / blendedLength;

        // At progress 0 this reproduces from, and at progress 1 the original target. At progress
        // 0.5 with tucked 0.3, the distance is 0.7 of the average of the two end distances.
        to[0] = shoulder.getX() + blendedX * radius;
        to[1] = shoulder.getY() + blendedY * radius;
        to[2] = shoulder.getZ() + blendedZ * radius;
    }

    /**
     * Bends the forearm so the fist can reach the target and aims the upper arm
     * at it, writing the arm rotation into dest. Returns the forearm bend, in
     * degrees.
     */
    public static float reach(float[] target, IVec3fRead shoulder, IVec3fRead elbow,
            float handDirMtp, Quaternion dest)
    {
        float toX = target[0] - shoulder.getX();
        float toY = target[1] - shoulder.getY();
        float toZ = target[2] - shoulder.getZ();
        // Holds the squared distance from the shoulder to the target.
        float radius = toX * toX + toY * toY + toZ * toZ;

        float elbowX = elbow.getX();
        float elbowY = elbow.getY();
        float elbowZ = elbow.getZ();
        // The same fist offset in forearm space that fist uses.
        float fistX = -handDirMtp * FIST_X;
        float fistY = FIST_Y;
        float fistZ = FIST_Z;

        // Solve the bend about the elbow's X axis that puts the fist at the
        // target's distance from the shoulder, limited to MAX_BEND.
        float span = elbowY * fistY + elbowZ * fistZ;
        // Bending by angle about X gives a squared fist distance of reach2 + arm2 + 2 * (elbowX *
        // fistX + span * cos + across * sin). So span and across are the cosine and sine
        // coefficients, and axis is their amplitude.
        float across = elbowZ * fistY - elbowY * fistZ;
        float axis = (float) Math.sqrt(span * span + across * across);

        float angle = 0;

        // When both coefficients vanish, the bend cannot change the distance, so it stays 0.
        if (axis > EPSILON)
        {
            float reach2 = elbowX * elbowX + elbowY * elbowY + elbowZ * elbowZ;
            float arm2 = fistX * fistX + fistY * fistY + fistZ * fistZ;

            float along = ((radius - reach2 - arm2) * 0.5F - elbowX * fistX) / axis;
            // This solves cos(angle - atan2(across, span)) = along. Clamping along makes an
            // out-of-reach target give the nearest bend instead of NaN. The smaller solution is
            // taken and kept within -MAX_BEND..0, so the forearm bends one way only.
            angle = (float) (Math.atan2(across, span) - Math.acos(Math.max(-1, Math.min(1, along))));

            float lowest = -MAX_BEND * DEG_TO_RAD;

            if (angle < lowest) angle = lowest;
            if (angle > 0) angle = 0;
        }

        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        // Where the fist ends up in arm space for that bend.
        float fistWorldX = elbowX + fistX;
        // fistWorld is the fist relative to the shoulder for that bend, before the upper-arm
        // rotation is applied.
        float fistWorldY = elbowY + fistY * cos - fistZ * sin;
        float fistWorldZ = elbowZ + fistY * sin + fistZ * cos;

        // Only the direction is matched here; the bend alone decides how far the fist reaches.
        aim(fistWorldX, fistWorldY, fistWorldZ, toX, toY, toZ, handDirMtp, dest);

        // Returned in degrees, between -130 and 0.
        return angle / DEG_TO_RAD;
    }

    // Writes the rotation turning the unit direction onto the reach direction,
    // with the elbow hinge turned out to the holding arm's side by ELBOW_OUT.
    private static void aim(float unitX, float unitY, float unitZ,
                            float reachX, float reachY, float reachZ,
                            float handDirMtp, Quaternion dest)
    {
        float unitLength = (float) Math.sqrt(unitX * unitX + unitY * unitY + unitZ * unitZ);
        float reachLength = (float) Math.sqrt(reachX * reachX + reachY * reachY + reachZ * reachZ);

        // Zero-length inputs leave dest as it was.
        if (unitLength < EPSILON || reachLength < EPSILON) return;

        float ax = unitX / unitLength;
        float ay = unitY / unitLength;
        float az = unitZ / unitLength;

        float rx = reachX / reachLength;
        float ry = reachY / reachLength;
        float rz = reachZ / reachLength;

        // The elbow hinge axis, made perpendicular to the unit direction.
        float normalX = 1 - ax * ax;
        // normal is the X axis minus its projection onto the unit direction; it has zero length
        // when that direction lies along X.
        float normalY = -ax * ay;
        float normalZ = -ax * az;
        float normalLength = (float) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);

        // Where the hinge should end up: tilted out to the side, made
        // perpendicular to the reach direction.
        float lift = (float) Math.cos(ELBOW_OUT * DEG_TO_RAD);
        // (lift, across, 0) is the X axis turned 15 degrees about Z toward the holding side.
        float across = handDirMtp * (float) Math.sin(ELBOW_OUT * DEG_TO_RAD);

        float along = lift * rx + across * ry;
        float upX = lift - along * rx;
        float upY = across - along * ry;
        float upZ = -along * rz;
        float upLength = (float) Math.sqrt(upX * upX + upY * upY + upZ * upZ);

        // Checked before normalising, so neither division is by zero.
        if (normalLength < EPSILON || upLength < EPSILON) return;

        normalX /= normalLength;
        normalY /= normalLength;
        normalZ /= normalLength;

        upX /= upLength;
        upY /= upLength;
        upZ /= upLength;

        // right is the unit direction crossed with normal, and trueRight is the reach direction
        // crossed with up. Both frames have the same handedness, so the matrix built from them is
        // a rotation.
        float rightX = ay * normalZ - az * normalY;
        float rightY = az * normalX - ax * normalZ;
        float rightZ = ax * normalY - ay * normalX;

        float trueRightX = ry * upZ - rz * upY;
        float trueRightY = rz * upX - rx * upZ;
        float trueRightZ = rx * upY - ry * upX;

        // Maps the unit direction, hinge and their cross onto the reach
        // direction, the target hinge and their cross.
        setFromMatrix(dest,
                rx * ax + upX * normalX + trueRightX * rightX,
                rx * ay + upX * normalY + trueRightX * rightY,
                rx * az + upX * normalZ + trueRightX * rightZ,
                ry * ax + upY * normalX + trueRightY * rightX,
                ry * ay + upY * normalY + trueRightY * rightY,
                ry * az + upY * normalZ + trueRightY * rightZ,
                rz * ax + upZ * normalX + trueRightZ * rightX,
                rz * ay + upZ * normalY + trueRightZ * rightY,
                rz * az + upZ * normalZ + trueRightZ * rightZ);
    }

    // Rotation matrix to quaternion, picking the largest diagonal term for stability.
    private static void setFromMatrix(Quaternion dest, float m00, float m01, float m02,
                                      float m10, float m11, float m12,
                                      float m20, float m21, float m22)
    {
        // For a rotation, trace = 4w² - 1, so a positive trace means w is large enough to divide
        // by. Otherwise the largest diagonal term picks x, y or z instead.
        float trace = m00 + m11 + m22;

        if (trace > 0)
        {
            // s equals 4w.
            float s = (float) Math.sqrt(trace + 1) * 2;
            dest.set((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, 0.25F * s);
        }
        else if (m00 > m11 && m00 > m22)
        {
            float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
            dest.set(0.25F * s, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
        }
        else if (m11 > m22)
        {
            float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
            dest.set((m01 + m10) / s, 0.25F * s, (m12 + m21) / s, (m02 - m20) / s);
        }
        else
        {
            float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
            dest.set((m02 + m20) / s, (m12 + m21) / s, 0.25F * s, (m10 - m01) / s);
        }

        // Normalising removes drift left by float rounding in the matrix.
        dest.normalise();
    }

    /**
     * Normalised linear blend between two rotations, taking the short way round.
     */
    public static void blend(Quaternion from, Quaternion to, float amount, Quaternion dest)
    {
        float dot = from.x * to.x + from.y * to.y + from.z * to.z + from.w * to.w;
        // q and -q are the same rotation; flipping to when the dot is negative keeps the blend on
        // the shorter arc.
        float sign = dot < 0 ? -1 : 1;

        float fromW = from.w;
        float toW = to.w * sign;
        // All four arguments are computed before set runs, so dest may be the same object as from
        // or to.
        dest.set(from.x + (to.x * sign - from.x) * amount,
                from.y + (to.y * sign - from.y) * amount,
                from.z + (to.z * sign - from.z) * amount,
                fromW + (toW - fromW) * amount);

        // A linear blend shortens the quaternion mid-way. Halfway between two rotations 90 degrees
        // apart, its length is about 0.92.
        dest.normalise();
    }
}
