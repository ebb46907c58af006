// Stand-in for the server internals (net.minecraft.world.entity.EnumItemSlot): f = head, which is player inventory slot 39.
package net.minecraft.world.entity;

public enum EnumItemSlot {
    f(39);

    public final int inventorySlot;

    EnumItemSlot(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }
}
