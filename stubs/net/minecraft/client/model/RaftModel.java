// Stand-in for the bamboo raft model, whose setupAnim poses its paddles (leftPaddle, rightPaddle).
package net.minecraft.client.model;

public class RaftModel
{
}
