// Stand-in for a snow layer: no collision, an outline as high as its layers.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class SnowLayerBlock extends Block
{
	public SnowLayerBlock(int layers)
	{
		super(Shapes.empty(), Shapes.box(0, 0, 0, 1, layers / 8.0, 1));
	}
}
