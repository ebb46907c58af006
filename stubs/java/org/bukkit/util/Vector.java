// Stand-in for the Bukkit API (org.bukkit.util.Vector), written from this plug-in's calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        // Unlike Bukkit, which also requires both objects to be of the same class, this stub
        // compares only the three components, each within 1.0E-6.
        if (!(obj instanceof Vector)) return false;
        Vector o = (Vector) obj;
        return Math.abs(x - o.x) < 1.0E-6 && Math.abs(y - o.y) < 1.0E-6 && Math.abs(z - o.z) < 1.0E-6;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
