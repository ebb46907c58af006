// Stand-in for the server internals (net.minecraft.server.v1_16_R3.EnumItemSlot): HEAD is player inventory slot 39.
package net.minecraft.server.v1_16_R3;

public enum EnumItemSlot {
    HEAD(39);

    public final int inventorySlot;

    EnumItemSlot(int inventorySlot) { this.inventorySlot = inventorySlot; }
}
