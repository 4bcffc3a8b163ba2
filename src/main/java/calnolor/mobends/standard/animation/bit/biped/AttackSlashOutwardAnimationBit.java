/*
 * An outward backhand slash: the arm winds up folded across the body, then sweeps level out to its
 * own side. It runs AxeSwingAnimationBit's wind-up and strike with its own two poses, recording
 * the sword trail during the strike. The strike pose keeps the item straight, as a sword swing
 * ends before the recovery would ease it back.
 */
package calnolor.mobends.standard.animation.bit.biped;

public class AttackSlashOutwardAnimationBit extends AxeSwingAnimationBit
{
    public AttackSlashOutwardAnimationBit()
    {
        super(new Pose(-70F, -80F, -10F, -70F, 0F, -35F, 0F),
                new Pose(-85F, 60F, 15F, -5F, 10F, 35F, 0F));
    }
}
