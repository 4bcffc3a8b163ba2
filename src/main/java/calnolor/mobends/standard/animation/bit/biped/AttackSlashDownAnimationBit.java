/*
 * A falling slash: the arm winds up overhead with the elbow bent, then cuts down and across the
 * body. It runs AxeSwingAnimationBit's wind-up and strike with its own two poses, recording the
 * sword trail during the strike. The strike pose keeps the item straight, as a sword swing ends
 * before the recovery would ease it back.
 */
package calnolor.mobends.standard.animation.bit.biped;

public class AttackSlashDownAnimationBit extends AxeSwingAnimationBit
{
    public AttackSlashDownAnimationBit()
    {
        super(new Pose(-170F, 0F, 20F, -50F, -10F, 25F, 0F),
                new Pose(-20F, 0F, -30F, -10F, 25F, -20F, 0F));
    }
}
