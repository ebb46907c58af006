// Stand-in for the server internals (net.minecraft.server.v1_16_R3.EntityTypes).
package net.minecraft.server.v1_16_R3;

/**
 * The server's type is generic, EntityTypes<T>.
 */
public class EntityTypes extends net.minecraft.world.entity.EntityTypes {
    public static final EntityTypes ARMOR_STAND = new EntityTypes("armor_stand"), ITEM = new EntityTypes("item");

    private EntityTypes(String name) { super(name); }
}
