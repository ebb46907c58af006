// Stand-in for the server internals (net.minecraft.world.entity.EntityTypes): entity type tokens under each version's field names.
package net.minecraft.world.entity;

public class EntityTypes {
    public static final EntityTypes c = new EntityTypes("armor_stand"), d = c;
    public static final EntityTypes Q = new EntityTypes("item"), T = Q, U = Q, ad = Q;
    private final String name;

    protected EntityTypes(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
