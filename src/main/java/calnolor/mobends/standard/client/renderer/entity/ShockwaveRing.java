/*
 * Draws one expanding, ground-hugging shockwave ring. The constructor scales radius, duration and
 * crest alpha by strength, then finds a base height with findBase. It samples the ground along 48
 * rays with sampleGround, or fills a flat plane when no base is found, and reads one light value
 * that fixes the RGB of every vertex. onRenderTick ages the ring and shouldBeRemoved ends it at
 * its duration. render computes a radial profile of radii and alphas for the current age, places
 * each profile point on interpolated ground in view space, and sends quads between neighbouring
 * rays to TrailRenderQueue.
 */
package calnolor.mobends.standard.client.renderer.entity;

import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * A single ground shockwave: a ring that expands along the terrain and trails a
 * fading wake.
 * <p>
 * The ground under the ring is sampled once, when the ring is created. The mesh is
 * built in view space every frame from a radial profile of vertices along each ray.
 */
public class ShockwaveRing
{
    /** Angular segments, also the ray count of the ground sampling. */
    private static final int SEGMENTS = 48;

    /** Samples along each ray, center included. */
    private static final int RADIAL_SAMPLES = 12;

    /** Concentric bands of the trailing wake, quads per segment. */
    private static final int WAKE_BANDS = 4;

    /** Vertices per ray: the front edge, the two crest edges and the wake bands. */
    private static final int PROFILE_POINTS = 2 + WAKE_BANDS + 1;

    private static final float START_RADIUS = 0.3F;
    private static final float END_RADIUS_WEAK = 1.75F;
    private static final float END_RADIUS_STRONG = 3.5F;
    private static final float DURATION_WEAK = 7F;
    private static final float DURATION_STRONG = 11F;

    private static final float CREST_ALPHA_WEAK = 0.5F;
    private static final float CREST_ALPHA_STRONG = 0.9F;
    /** Relative alpha of the crest's inner edge. */
    private static final float WAKE_ALPHA = 0.35F;

    /** Exponent of the crest's fade over the lifetime. */
    private static final float FADE_POWER = 1.5F;
    /** Radial width of the fade-in at the front edge. */
    private static final float FRONT_FEATHER = 0.1F;
    /** Radial width of the trailing crest. */
    private static final float CREST_WIDTH = 0.25F;
    /** Length of the trailing fade, relative to the current radius. */
    private static final float WAKE_LENGTH = 0.5F;

    /** White, shaded by the light level. */
    private static final int TINT = 0xFFFFFF;

    /** Keeps the disc above the block it was read from against z-fighting. */
    private static final float GROUND_LIFT = 0.03F;

    // Ground picking: the surface is found by scanning each vertical column.

    /** Vertical search range around the previous sample; a ray loses the ground beyond it. */
    private static final float STEP_HEIGHT = 1.1F;
    /** Search range above the impact height for the base. */
    private static final float BASE_SEARCH_UP = 0.6F;
    /** Search range below the impact height for the base. */
    private static final float BASE_SEARCH_DOWN = 4F;
    /**
     * Half-width of the square whose four corners findBase probes besides the center, so an impact
     * near a block edge still finds ground.
     */
    private static final float FOOTPRINT = 0.3F;
    /**
     * Minimum gap between a found surface and the underside of a solid block above it; a smaller
     * gap yields the caller's obstructed value instead.
     */
    private static final float MIN_HEADROOM = 0.2F;
    /**
     * NaN marks a missing surface and must be tested with Float.isNaN, since NaN never equals
     * itself.
     */
    private static final float NO_GROUND = Float.NaN;

    /** One per segment. */
    private static final float[] RAY_COS = new float[SEGMENTS];
    private static final float[] RAY_SIN = new float[SEGMENTS];

    static {
        for (int i = 0; i < SEGMENTS; i++)
        {
            // Steps 2π/48, i.e. 7.5 degrees per ray.
            double angle = 2D * Math.PI * i / SEGMENTS;
            RAY_COS[i] = (float) Math.cos(angle);
            RAY_SIN[i] = (float) Math.sin(angle);
        }
    }

    private final double centerX, centerZ;
    private final float endRadius, duration;
    private final float crestAlpha;
    private final int color;

    /** Ground samples per ray, center first. */
    private final float[] groundHeight = new float[SEGMENTS * RADIAL_SAMPLES];
    /**
     * 1 where a ray found ground and 0 where it lost it; placeVertex multiplies vertex alpha by
     * it, so lost ground fades out.
     */
    private final float[] groundCover = new float[SEGMENTS * RADIAL_SAMPLES];
    /**
     * Rewritten on every render; index 0 is the front edge and higher indices move inward.
     */
    private final float[] profileRadius = new float[PROFILE_POINTS];
    private final float[] profileAlpha = new float[PROFILE_POINTS];
    /**
     * Three floats per vertex, indexed by segment * PROFILE_POINTS + point; these buffers are
     * reused every frame.
     */
    private final float[] vertexPositions = new float[SEGMENTS * PROFILE_POINTS * 3];
    private final int[] vertexColors = new int[SEGMENTS * PROFILE_POINTS];
    private final Vector3f viewPoint = new Vector3f();

    private float age = 0F;

    public ShockwaveRing(Level level, double x, double y, double z, float strength)
    {
        this.centerX = x;
        this.centerZ = z;
        this.endRadius = Mth.lerp(strength, END_RADIUS_WEAK, END_RADIUS_STRONG);
        this.duration = Mth.lerp(strength, DURATION_WEAK, DURATION_STRONG);
        this.crestAlpha = Mth.lerp(strength, CREST_ALPHA_WEAK, CREST_ALPHA_STRONG);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // findBase yields NaN when no surface lies between 4 below and 0.6 above the impact;
        // flattenGround then puts every sample at the impact height with full cover.
        float base = findBase(level, cursor, x, (float) y, z);
        float baseY = Float.isNaN(base) ? flattenGround((float) y) : sampleGround(level, cursor, base);

        // The light is read once, for the whole ring.
        float brightness = SwordTrail.lightBrightness(level,
                BlockPos.containing(x, baseY + 0.5D, z));
        // Only RGB is stored here; placeVertex adds alpha per vertex. At brightness 0.5 each
        // channel of white becomes 127, since 127.5 is truncated.
        this.color = channelOf(TINT, 16, brightness) << 16
                   | channelOf(TINT, 8, brightness) << 8
                   | channelOf(TINT, 0, brightness);
    }

    public void onRenderTick()
    {
        // Age is counted in ticks, so a fractional ticksPerFrame keeps the 7 to 11 tick lifetime
        // independent of frame rate.
        age += DataUpdateHandler.ticksPerFrame;
    }

    public boolean shouldBeRemoved()
    {
        return age >= duration;
    }

    public void render()
    {
        // Worked example at strength 0 and age 3.5: progress 0.5, radius 0.3 + 1.45 × 0.875 ≈
        // 1.569, crest alpha 0.5 × 0.5^1.5 ≈ 0.177.
        float progress = Math.min(age / duration, 1F);
        float invProgress = 1F - progress;

        // Cubic ease-out.
        float radius = START_RADIUS + (endRadius - START_RADIUS)
                * (1F - invProgress * invProgress * invProgress);
        float crestAlpha = this.crestAlpha * (float) Math.pow(invProgress, FADE_POWER);

        // The front edge has alpha 0 and rises to full crest alpha over FRONT_FEATHER. The alpha
        // then drops to 35% at the crest's inner edge. Each radius is clamped at 0, so the profile
        // never reaches negative radii.
        profileRadius[0] = radius;
        profileRadius[1] = Math.max(0F, radius - FRONT_FEATHER);
        profileRadius[2] = Math.max(0F, profileRadius[1] - CREST_WIDTH);
        profileAlpha[0] = 0F;
        profileAlpha[1] = crestAlpha;
        profileAlpha[2] = crestAlpha * WAKE_ALPHA;

        // The wake length is proportional to the current radius.
        float wakeRear = Math.max(0F, profileRadius[2] - radius * WAKE_LENGTH);

        for (int band = 1; band <= WAKE_BANDS; band++)
        {
            float along = band / (float) WAKE_BANDS;
            profileRadius[2 + band] = Mth.lerp(along, profileRadius[2], wakeRear);
            // The last band reaches alpha 0, so the wake ends fully transparent.
            profileAlpha[2 + band] = profileAlpha[2] * (1F - along);
        }

        for (int segment = 0; segment < SEGMENTS; segment++)
        {
            for (int point = 0; point < PROFILE_POINTS; point++)
            {
                placeVertex(segment, point);
            }
        }

        for (int segment = 0; segment < SEGMENTS; segment++)
        {
            int ray = segment * PROFILE_POINTS;
            // The modulo wraps the last segment back to ray 0, closing the ring.
            int nextRay = ((segment + 1) % SEGMENTS) * PROFILE_POINTS;
            for (int point = 0; point < PROFILE_POINTS - 1; point++)
            {
                // Joins two consecutive profile points on two neighbouring rays, giving six quads
                // per segment.
                addQuad(ray + point, ray + point + 1,
                        nextRay + point + 1, nextRay + point);
            }
        }
    }

    private void placeVertex(int segment, int point)
    {
        float pointRadius = profileRadius[point];

        // Interpolates between the two nearest ground samples along the ray.
        float sample = pointRadius / endRadius * (RADIAL_SAMPLES - 1F);
        // Capping at 10 keeps index + 1 inside the ray; at exactly endRadius this gives sample 10
        // with weight 1, which equals sample 11.
        int sample0 = Math.min((int) sample, RADIAL_SAMPLES - 2);
        float weight = sample - sample0;
        int index = segment * RADIAL_SAMPLES + sample0;
        float y = Mth.lerp(weight, groundHeight[index], groundHeight[index + 1]) + GROUND_LIFT;
        float cover = Mth.lerp(weight, groundCover[index], groundCover[index + 1]);

        TrailRenderQueue.worldToView(centerX + RAY_COS[segment] * pointRadius, y,
                centerZ + RAY_SIN[segment] * pointRadius, viewPoint);

        int vertex = segment * PROFILE_POINTS + point;
        // Cover scales the alpha, and the result is clamped to one byte.
        int alpha = Math.max(0, Math.min(255, (int) (profileAlpha[point] * cover * 255F)));
        vertexPositions[vertex * 3] = viewPoint.x;
        vertexPositions[vertex * 3 + 1] = viewPoint.y;
        vertexPositions[vertex * 3 + 2] = viewPoint.z;
        vertexColors[vertex] = (alpha << 24) | color;
    }

    /**
     * Skips quads whose four corners are all fully transparent.
     */
    private void addQuad(int v0, int v1, int v2, int v3)
    {
        int corners = vertexColors[v0] | vertexColors[v1] | vertexColors[v2] | vertexColors[v3];
        // The top byte of the OR is zero only when all four alphas are zero.
        if ((corners >>> 24) == 0)
        {
            return;
        }

        addVertex(v0);
        addVertex(v1);
        addVertex(v2);
        addVertex(v3);
    }

    private void addVertex(int vertex)
    {
        TrailRenderQueue.vertex(vertexPositions[vertex * 3], vertexPositions[vertex * 3 + 1],
                vertexPositions[vertex * 3 + 2], vertexColors[vertex]);
    }

    /**
     * Samples the surface along every ray, each sample searched around the height of
     * the previous one.
     *
     * @return The surface under the center, or the given base height if none was found.
     */
    private float sampleGround(Level level, BlockPos.MutableBlockPos cursor, float baseY)
    {
        // Passing baseY as the obstructed value gives a covered center a height instead of NaN.
        float centerSurface = findGround(level, cursor, centerX, centerZ,
                baseY - STEP_HEIGHT, baseY + STEP_HEIGHT, baseY);
        boolean overGround = !Float.isNaN(centerSurface);
        float centerY = overGround ? centerSurface : baseY;

        for (int segment = 0; segment < SEGMENTS; segment++)
        {
            int segmentOffset = segment * RADIAL_SAMPLES;
            float previous = centerY;
            groundHeight[segmentOffset] = centerY;
            // With no ground at the center, every ray starts transparent at its center.
            groundCover[segmentOffset] = overGround ? 1F : 0F;

            for (int sample = 1; sample < RADIAL_SAMPLES; sample++)
            {
                float radius = endRadius * sample / (RADIAL_SAMPLES - 1F);
                float surface = findGround(level, cursor,
                        centerX + RAY_COS[segment] * radius,
                        centerZ + RAY_SIN[segment] * radius,
                        previous - STEP_HEIGHT, previous + STEP_HEIGHT, previous);

                if (Float.isNaN(surface))
                {
                    // Held at the previous height and faded out.
                    groundHeight[segmentOffset + sample] = previous;
                    groundCover[segmentOffset + sample] = 0F;
                } else
                {
                    // previous advances only on a hit, so later samples keep searching around the
                    // last real surface.
                    previous = surface;
                    groundHeight[segmentOffset + sample] = surface;
                    groundCover[segmentOffset + sample] = 1F;
                }
            }
        }

        return centerY;
    }

    private float flattenGround(float y)
    {
        Arrays.fill(groundHeight, y);
        Arrays.fill(groundCover, 1F);
        return y;
    }

    /**
     * Finds the surface under the impact point, or under the footprint corner whose
     * surface lies closest to the given height.
     */
    private static float findBase(Level level, BlockPos.MutableBlockPos cursor,
                                  double centerX, float y, double centerZ)
    {
        float floor = y - BASE_SEARCH_DOWN;
        float ceiling = y + BASE_SEARCH_UP;

        // NO_GROUND as the obstructed value makes a column under a low overhang count as missing
        // here.
        float centerSurface = findGround(level, cursor, centerX, centerZ, floor, ceiling, NO_GROUND);
        float best = centerSurface;

        for (int corner = 0; corner < 4; corner++)
        {
            float surface = findGround(level, cursor,
                    centerX + ((corner & 1) == 0 ? -FOOTPRINT : FOOTPRINT),
                    centerZ + ((corner & 2) == 0 ? -FOOTPRINT : FOOTPRINT),
                    floor, ceiling, NO_GROUND);

            if (Float.isNaN(surface))
            {
                continue;
            }

            // Keeps the surface nearest the impact height, and a corner replaces the center only
            // when strictly nearer. With y 64, center 60 and a corner at 64, the corner wins.
            if (Float.isNaN(best) || Math.abs(surface - y) < Math.abs(best - y))
            {
                best = surface;
            }
        }

        return best;
    }

    /**
     * Scans the column down from the ceiling for the highest block top between floor
     * and ceiling. Snow layers count by their outline.
     *
     * @return The surface Y, the given obstructed value if a solid block above leaves
     * less than {@link #MIN_HEADROOM} over it, or {@link #NO_GROUND}.
     */
    private static float findGround(Level level, BlockPos.MutableBlockPos cursor,
                                    double x, double z, float floor, float ceiling, float obstructed)
    {
        int column = Mth.floor(x);
        int row = Mth.floor(z);
        // Starts one block below the floor so a block whose shape rises above its own cell, such
        // as one with a 1.5-high collision box, can still reach into the range.
        int lowest = Mth.floor(floor) - 1;
        float headroom = Float.POSITIVE_INFINITY;

        // Scanning top-down makes the first block in range the highest surface.
        for (int y = Mth.floor(ceiling); y >= lowest; y--)
        {
            cursor.set(column, y, row);
            BlockState blockState = level.getBlockState(cursor);
            VoxelShape collision = blockState.getCollisionShape(level, cursor);
            boolean solid = !collision.isEmpty();

            // A snow layer counts even when its collision shape is empty.
            if (!solid && !(blockState.getBlock() instanceof SnowLayerBlock))
            {
                continue;
            }

            VoxelShape outline = blockState.getShape(level, cursor);
            // An empty collision shape starts the surface at 0, so a snow layer's height comes
            // from its outline alone.
            float surface = (solid ? (float) collision.max(Direction.Axis.Y) : 0F);

            if (!outline.isEmpty())
            {
                surface = Math.max(surface, (float) outline.max(Direction.Axis.Y));
            }

            surface += y;

            // Scanning continues below; each solid block met here lowers headroom to its bottom,
            // so the nearest one above the surface wins.
            if (surface > ceiling)
            {
                // Above the search range, but its bottom limits the headroom below.
                if (solid)
                {
                    headroom = y + (float) collision.min(Direction.Axis.Y);
                }
                continue;
            }

            // The first block topping out below the floor ends the scan with NO_GROUND.
            if (surface < floor)
            {
                break;
            }

            // With nothing solid above, headroom stays infinite and the surface is returned. A
            // block bottom at 65.0 over a surface at 64.9 leaves 0.1, which is below 0.2, so the
            // result is obstructed.
            return headroom - surface < MIN_HEADROOM ? obstructed : surface;
        }

        return NO_GROUND;
    }

    private static int channelOf(int color, int shift, float brightness)
    {
        // Shifts out one channel byte and scales it; the clamp keeps the result in 0..255 if
        // brightness exceeds 1.
        float value = ((color >> shift) & 0xFF) * brightness;
        return Math.max(0, Math.min(255, (int) value));
    }
}
