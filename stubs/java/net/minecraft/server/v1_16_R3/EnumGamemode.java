// Stand-in for the server internals (net.minecraft.server.v1_16_R3.EnumGamemode).
package net.minecraft.server.v1_16_R3;

public enum EnumGamemode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
