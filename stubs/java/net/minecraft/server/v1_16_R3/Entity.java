// Stand-in for the server internals (net.minecraft.server.v1_16_R3.Entity): the 1.16 entity type; its implementations extend the shared net.minecraft.world.entity.Entity.
package net.minecraft.server.v1_16_R3;

public interface Entity {
    default net.minecraft.world.entity.Entity shared() { return (net.minecraft.world.entity.Entity) this; }
}
