// Stand-in for a block state: the shapes of its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState
{
	private final Block block;

	public BlockState(Block block)
	{
		this.block = block;
	}

	public Block getBlock()
	{
		return block;
	}

	/**
	 * Level and pos are ignored here; the game's shapes can depend on them.
	 */
	public VoxelShape getCollisionShape(Level level, BlockPos pos)
	{
		return block.collision;
	}

	public VoxelShape getShape(Level level, BlockPos pos)
	{
		return block.outline;
	}
}
