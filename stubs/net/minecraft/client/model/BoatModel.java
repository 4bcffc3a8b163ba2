// Stand-in for the boat model, whose setupAnim poses its paddles (leftPaddle, rightPaddle).
package net.minecraft.client.model;

public class BoatModel
{
}
