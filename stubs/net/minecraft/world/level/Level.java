// Stand-in for a level: the blocks, light and time the host sets; unset blocks are air.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level
{
	public final Map<BlockPos, BlockState> blocks = new HashMap<>();
	public boolean isClientSide;
	public long gameTime;
	/** The light level (0 to 15) everywhere. */
	public int light = 15;

	public BlockState getBlockState(BlockPos pos)
	{
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public long getGameTime()
	{
		return gameTime;
	}

	public int getMaxLocalRawBrightness(BlockPos pos)
	{
		return light;
	}
}
