// Stand-in for the server internals (net.minecraft.core.BlockPosition): a block position.
package net.minecraft.core;

public class BlockPosition {
    private final int x, y, z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPosition(double x, double y, double z) {
        this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Prints "x y z"; the server labels each.
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }
}
