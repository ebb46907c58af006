// Stand-in for the server internals (org.bukkit.craftbukkit.v1_19_R3.CraftServer): the stand-in server reporting this version.
package org.bukkit.craftbukkit.v1_19_R3;

import org.bukkit.craftbukkit.StandInServer;

public class CraftServer extends StandInServer {
}
