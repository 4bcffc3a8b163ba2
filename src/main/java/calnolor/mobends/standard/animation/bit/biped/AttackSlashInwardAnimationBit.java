/*
 * An inward slash: the arm winds up held out to its own side, then sweeps level across the front
 * of the body. It runs AxeSwingAnimationBit's wind-up and strike with its own two poses, recording
 * the sword trail during the strike. The strike pose keeps the item straight, as a sword swing
 * ends before the recovery would ease it back.
 */
package calnolor.mobends.standard.animation.bit.biped;

public class AttackSlashInwardAnimationBit extends AxeSwingAnimationBit
{
    public AttackSlashInwardAnimationBit()
    {
        super(new Pose(-80F, 70F, 10F, -20F, 0F, 35F, 0F),
                new Pose(-80F, -60F, 0F, -10F, 10F, -35F, 0F));
    }
}
