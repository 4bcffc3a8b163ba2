/*
 * A rising slash: the arm winds up low and across the body, then cuts up and out overhead. It runs
 * AxeSwingAnimationBit's wind-up and strike with its own two poses, recording the sword trail
 * during the strike. The strike pose keeps the item straight, as a sword swing ends before the
 * recovery would ease it back.
 */
package calnolor.mobends.standard.animation.bit.biped;

public class AttackSlashUpAnimationBit extends AxeSwingAnimationBit
{
    public AttackSlashUpAnimationBit()
    {
        super(new Pose(-20F, 0F, -40F, -30F, 10F, -25F, -30F),
                new Pose(-160F, 0F, 30F, -10F, -10F, 20F, 0F));
    }
}
