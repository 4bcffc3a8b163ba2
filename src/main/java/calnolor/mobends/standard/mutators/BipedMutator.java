/*
 * Builds, per humanoid model in a weak map, ten bendable parts from the model's boxes (and a
 * player's outer layer), cutting the limbs at the elbow and the knee. Hooks called from the model
 * pose the parts from the entity's data, draw them in place of the model, copy the upper parts'
 * poses back onto the model for later layers, and move held items to the bent forearm's grip.
 */
package calnolor.mobends.standard.mutators;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import calnolor.mobends.core.client.MoBendsRenderContext;
import calnolor.mobends.core.client.model.BendsModelPart;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.client.renderer.entity.SwordTrail;
import calnolor.mobends.standard.data.BipedEntityData;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The bent biped of one {@link HumanoidModel}: ten parts cut from the model's boxes (and the player
 * model's outer layer), posed from the data of the entity being drawn, drawn in place of the
 * model's head, body and limbs, and copied onto the model's parts so that layers follow; held
 * items are placed in the hands of the bent forearms.
 */
public class BipedMutator
{
    private static final Map<HumanoidModel<?>, BipedMutator> MUTATORS = new WeakHashMap<>();
    /** Heights in the vanilla parts where the elbow and the knee bend, and the body's pivot at the waist. */
    private static final float ELBOW = 4, KNEE = 6, WAIST = 12;
    private static final float ALL = Float.MAX_VALUE;

    /** The whole model: the data's global offset, render rotation and local offset. */
    private final BendsModelPart root = new BendsModelPart(null);
    private final BendsModelPart body, head, rightArm, leftArm, rightForeArm, leftForeArm, rightLeg, leftLeg, rightForeLeg, leftForeLeg;
    private final BendsModelPart[] parts;
    private BipedEntityData<?> renderData;

    private BipedMutator(HumanoidModel<?> model)
    {
        // The player model's outer layer: jacket, sleeves and trouser legs.
        ModelPart[] outer = model instanceof PlayerModel<?> player
                ? new ModelPart[] {player.jacket, player.rightSleeve, player.leftSleeve, player.rightPants, player.leftPants}
                : new ModelPart[5];
        body = part(root, model.body, outer[0], -ALL, ALL, -WAIST);
        head = part(body, model.head, model.hat, -ALL, ALL, 0);
        rightArm = part(body, model.rightArm, outer[1], -ALL, ELBOW, 0);
        leftArm = part(body, model.leftArm, outer[2], -ALL, ELBOW, 0);
        rightForeArm = part(rightArm, model.rightArm, outer[1], ELBOW, ALL, -ELBOW);
        leftForeArm = part(leftArm, model.leftArm, outer[2], ELBOW, ALL, -ELBOW);
        rightLeg = part(root, model.rightLeg, outer[3], -ALL, KNEE, 0);
        leftLeg = part(root, model.leftLeg, outer[4], -ALL, KNEE, 0);
        rightForeLeg = part(rightLeg, model.rightLeg, outer[3], KNEE, ALL, -KNEE);
        leftForeLeg = part(leftLeg, model.leftLeg, outer[4], KNEE, ALL, -KNEE);
        parts = new BendsModelPart[] {head, body, rightArm, leftArm, rightForeArm, leftForeArm, rightLeg, leftLeg, rightForeLeg, leftForeLeg};
    }

    private static BendsModelPart part(BendsModelPart parent, ModelPart source, @Nullable ModelPart outer, float minY, float maxY, float shiftY)
    {
        BendsModelPart part = new BendsModelPart(parent);
        part.addBoxes(source, minY, maxY, shiftY);
        if (outer != null)
            part.addBoxes(outer, minY, maxY, shiftY);
        return part;
    }

    /** The model's mutator, made on first use. */
    public static BipedMutator of(HumanoidModel<?> model)
    {
        return MUTATORS.computeIfAbsent(model, BipedMutator::new);
    }

    /**
     * What the mixin runs after the model's setupAnim: while the model draws the render context's
     * entity, poses the bent parts from its data and the model's parts from them.
     */
    public static void onSetupAnim(HumanoidModel<?> model, LivingEntity entity)
    {
        BipedMutator mutator = MoBendsRenderContext.getCurrentBipedMutator();
        if (mutator == null || model != MoBendsRenderContext.getCurrentVanillaModel() || entity != MoBendsRenderContext.getCurrentEntity())
            return;
        mutator.mutate((BipedEntityData<?>) EntityDatabase.instance.get(entity));
        mutator.syncPosesToVanillaModel(model);
    }

    /**
     * What the mixin runs at the start of the model's draw: draws the bent parts when the model is
     * the render context's and was posed for its entity, and turns the model's parts to the bent
     * pose again for the layers drawn after it (a model may move them after setupAnim); false
     * leaves the draw to the model.
     */
    public static boolean onRenderToBuffer(HumanoidModel<?> model, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color)
    {
        BipedMutator mutator = drawing(model);
        if (mutator == null)
            return false;
        for (BendsModelPart part : mutator.parts)
            part.render(poseStack, buffer, packedLight, packedOverlay, color);
        mutator.syncPosesToVanillaModel(model);
        return true;
    }

    /**
     * What the mixin runs at the start of the model's translateToHand: while the model is drawn
     * bent, moves to the hand of the bent forearm, at the sword trail's grip, turned there by the
     * hand's item rotation; false leaves it to the game.
     */
    public static boolean onTranslateToHand(HumanoidModel<?> model, HumanoidArm arm, PoseStack poseStack)
    {
        BipedMutator mutator = drawing(model);
        if (mutator == null)
            return false;
        boolean right = arm == HumanoidArm.RIGHT;
        (right ? mutator.rightForeArm : mutator.leftForeArm).applyCharacterTransformPoseStack(poseStack);
        Vector3f grip = SwordTrail.grip(arm);
        poseStack.translate(grip.x / 16F, grip.y / 16F, grip.z / 16F);
        Quaternion item = (right ? mutator.renderData.renderRightItemRotation : mutator.renderData.renderLeftItemRotation).getSmooth();
        poseStack.mulPose(new Quaternionf(item.x, item.y, item.z, item.w));
        // The game's item layer goes on from the arm's pivot to its hand, which lies as far below
        // the elbow as the grip: taken back here, so that the item is placed at the grip.
        poseStack.translate(-grip.x / 16F, -(grip.y + ELBOW) / 16F, -grip.z / 16F);
        return true;
    }

    /** The model's mutator while the model draws the render context's entity bent, else null. */
    @Nullable
    private static BipedMutator drawing(HumanoidModel<?> model)
    {
        BipedMutator mutator = MoBendsRenderContext.getCurrentBipedMutator();
        return mutator == null || model != MoBendsRenderContext.getCurrentVanillaModel() || !mutator.shouldRenderCustom() ? null : mutator;
    }

    public BipedEntityData<?> getRenderData()
    {
        return renderData;
    }

    /** Whether the parts hold the pose of the entity being drawn. */
    public boolean shouldRenderCustom()
    {
        return renderData != null && renderData.getEntity() == MoBendsRenderContext.getCurrentEntity();
    }

    private void mutate(BipedEntityData<?> data)
    {
        renderData = data;
        Quaternion render = data.renderRotation.getSmooth();
        Vector3f local = new Vector3f(data.localOffset.getX(), data.localOffset.getY(), data.localOffset.getZ())
                .rotate(new Quaternionf(render.x, render.y, render.z, render.w));
        root.position.set(data.globalOffset.getX() + local.x, data.globalOffset.getY() + local.y, data.globalOffset.getZ() + local.z);
        root.rotation.set(data.renderRotation);
        // Head and arms hang from the body, whose pivot is at the waist; the rest are placed as the data places them.
        apply(body, data.body, null);
        apply(head, data.head, data.body);
        apply(rightArm, data.rightArm, data.body);
        apply(leftArm, data.leftArm, data.body);
        apply(rightForeArm, data.rightForeArm, null);
        apply(leftForeArm, data.leftForeArm, null);
        apply(rightLeg, data.rightLeg, null);
        apply(leftLeg, data.leftLeg, null);
        apply(rightForeLeg, data.rightForeLeg, null);
        apply(leftForeLeg, data.leftForeLeg, null);
    }

    private static void apply(BendsModelPart part, ModelPartTransform transform, @Nullable ModelPartTransform parent)
    {
        part.position.set(transform.position.x, transform.position.y, transform.position.z);
        if (parent != null)
            part.position.set(part.position.x - parent.position.x, part.position.y - parent.position.y, part.position.z - parent.position.z);
        part.offset.set(transform.offset.x, transform.offset.y, transform.offset.z);
        part.rotation.set(transform.rotation);
    }

    /**
     * Turns the model's head, body, arms and legs (and the hat with the head) to the pose of the
     * bent head, body, upper arms and upper legs.
     */
    public void syncPosesToVanillaModel(HumanoidModel<?> model)
    {
        sync(model.head, head, 0);
        sync(model.body, body, -WAIST);
        sync(model.rightArm, rightArm, 0);
        sync(model.leftArm, leftArm, 0);
        sync(model.rightLeg, rightLeg, 0);
        sync(model.leftLeg, leftLeg, 0);
        model.hat.copyFrom(model.head);
    }

    private static void sync(ModelPart vanilla, BendsModelPart part, float shiftY)
    {
        PoseStack stack = new PoseStack();
        part.applyCharacterTransformPoseStack(stack);
        stack.translate(0, shiftY / 16F, 0);
        Matrix4f pose = stack.last().pose();
        Vector3f pivot = pose.getTranslation(new Vector3f()).mul(16);
        Vector3f angles = pose.getUnnormalizedRotation(new Quaternionf()).getEulerAnglesZYX(new Vector3f());
        vanilla.x = pivot.x;
        vanilla.y = pivot.y;
        vanilla.z = pivot.z;
        vanilla.xRot = angles.x;
        vanilla.yRot = angles.y;
        vanilla.zRot = angles.z;
    }
}
