// Stand-in for a block kind with its collision shape and outline.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block
{
	public final VoxelShape collision, outline;
	private final BlockState state = new BlockState(this);

	public Block(VoxelShape collision, VoxelShape outline)
	{
		this.collision = collision;
		this.outline = outline;
	}

	public BlockState defaultBlockState()
	{
		return state;
	}
}
