// Stand-in for the server internals (net.minecraft.world.entity.Entity): plain entity state shared by every version's entities (1.16 ones included).
package net.minecraft.world.entity;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public abstract class Entity {
    private final EntityTypes type;
    private final WorldServer world;
    private final int id;
    private final DataWatcher watcher = new DataWatcher(this);
    private volatile double x, y, z, motX, motY, motZ;
    private volatile float yaw, pitch;
    private volatile boolean invisible, invulnerable, noGravity, customNameVisible;
    private volatile IChatBaseComponent customName;
    private org.bukkit.entity.Entity bukkitEntity;

    protected Entity(EntityTypes type, WorldServer world, int id) {
        this.type = type;
        this.world = world;
        this.id = id;
    }

    public int getId() { return id; }
    public int ae() { return id; }
    public DataWatcher getDataWatcher() { return watcher; }
    public DataWatcher ai() { return watcher; }
    public DataWatcher aj() { return watcher; }
    public DataWatcher al() { return watcher; }
    /**
     * These setters only store fields; on the server, invisibility, no-gravity and the custom name
     * and its visibility are written into the data watcher.
     */
    public void setInvisible(boolean flag) { invisible = flag; }
    public void j(boolean flag) { invisible = flag; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public void m(boolean flag) { invulnerable = flag; }
    public void setNoGravity(boolean flag) { noGravity = flag; }
    public void e(boolean flag) { noGravity = flag; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    public void n(boolean flag) { customNameVisible = flag; }
    public void setCustomName(IChatBaseComponent name) { customName = name; }
    public void a(IChatBaseComponent name) { customName = name; }
    public void b(IChatBaseComponent name) { customName = name; }
    public void a(double x, double y, double z, float yaw, float pitch) { setLocation(x, y, z, yaw, pitch); }
    public void b(double x, double y, double z, float yaw, float pitch) { setLocation(x, y, z, yaw, pitch); }

    /**
     * Only stores the fields; the server's version also moves the bounding box and the previous
     * position.
     */
    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Location getLocation() { return new Location(world == null ? null : world.getWorld(), x, y, z, yaw, pitch); }
    /**
     * Takes a Bukkit Vector here; the server's setMot takes its own vector type.
     */
    public void setMot(Vector motion) { motX = motion.getX(); motY = motion.getY(); motZ = motion.getZ(); }
    public Vector getMot() { return new Vector(motX, motY, motZ); }

    /** Wraps this entity once in the running version's Craft class named by craftClass(). */
    public synchronized org.bukkit.entity.Entity getBukkitEntity() {
        if (bukkitEntity == null) {
            String name = Bukkit.getServer().getClass().getPackage().getName() + ".entity." + craftClass();
            try {
                bukkitEntity = (org.bukkit.entity.Entity) Class.forName(name).getConstructors()[0].newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot wrap entity " + id + " in " + name, e);
            }
        }
        return bukkitEntity;
    }

    protected abstract String craftClass();

    public String spawnData() {
        return "id=" + id + " type=" + type + " x=" + round(x) + " y=" + round(y) + " z=" + round(z);
    }

    public String metadata() {
        return (invisible ? " invisible=true" : "") + (invulnerable ? " invulnerable=true" : "")
                + (noGravity ? " noGravity=true" : "") + (customName != null ? " name=" + customName : "")
                + (customNameVisible ? " nameVisible=true" : "");
    }

    public static double round(double value) { return Math.round(value * 100) / 100.0; }
}
