// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayInUseEntity): an incoming entity click; a = entity id.
package net.minecraft.server.v1_16_R3;

public class PacketPlayInUseEntity {
    private final int a;
    private final EnumEntityUseAction action;

    public PacketPlayInUseEntity(int entityId, EnumEntityUseAction action) {
        this.a = entityId;
        this.action = action;
    }

    public EnumEntityUseAction b() { return action; }

    public enum EnumEntityUseAction { INTERACT, ATTACK }
}
