// Stand-in for the server internals (net.minecraft.nbt.NBTTagCompound): string tags only; a missing key reads as "".
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
    private final Map<String, String> values;

    public NBTTagCompound(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public void setString(String key, String value) { values.put(key, value); }
    public void a(String key, String value) { values.put(key, value); }
    public String getString(String key) { return values.getOrDefault(key, ""); }
    public String l(String key) { return values.getOrDefault(key, ""); }
    public Map<String, String> asMap() { return values; }
}
