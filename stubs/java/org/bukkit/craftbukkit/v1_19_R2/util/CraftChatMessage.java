// Stand-in for the server internals (org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage): text to component.
package org.bukkit.craftbukkit.v1_19_R2.util;

import net.minecraft.network.chat.IChatBaseComponent;

public final class CraftChatMessage {
    public static IChatBaseComponent fromStringOrNull(String message) { return message == null || message.isEmpty() ? null : new IChatBaseComponent(message); }
}
