// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayInUseEntity): an incoming entity click; a = entity id, b = action (the attack action is the first anonymous class, $1; interact is nested class d).
package net.minecraft.network.protocol.game;

public class PacketPlayInUseEntity {
    private static final Object ATTACK = new Object() { };
    private final int a;
    private final Object b;

    public PacketPlayInUseEntity(int entityId, boolean attack) {
        this.a = entityId;
        this.b = attack ? ATTACK : new d();
    }

    private static final class d { }
}
