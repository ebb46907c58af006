// Stand-in for the server internals (net.minecraft.server.v1_16_R3.BlockPosition).
package net.minecraft.server.v1_16_R3;

public class BlockPosition extends net.minecraft.core.BlockPosition {
    public BlockPosition(double x, double y, double z) { super(x, y, z); }
}
