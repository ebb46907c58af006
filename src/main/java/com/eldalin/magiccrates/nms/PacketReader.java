package com.eldalin.magiccrates.nms;

import java.lang.reflect.Field;

/**
 * Hooks a player's connection to watch incoming packets.
 */
public abstract class PacketReader {

    public abstract boolean inject();

    /**
     * Reads a declared field by name, searching the superclasses too. Null when not found.
     */
    protected Object getValue(Object instance, String name) {
        for(Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
