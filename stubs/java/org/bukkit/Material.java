// Stand-in for the Bukkit API (org.bukkit.Material, the materials this plug-in and its data use).
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, GRASS_BLOCK, DIRT, COBBLESTONE, OAK_PLANKS, OAK_LOG, GLASS, CHEST, ENDER_CHEST, TRAPPED_CHEST, BARREL,
    SHULKER_BOX, BEACON, CARVED_PUMPKIN, PUMPKIN, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COAL, REDSTONE, LAPIS_LAZULI,
    DIAMOND_BLOCK, GOLD_BLOCK, EMERALD_BLOCK, IRON_BLOCK, DIAMOND_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_PICKAXE,
    DIAMOND_HELMET, BOW, ARROW, SPECTRAL_ARROW, TRIPWIRE_HOOK, NAME_TAG, PAPER, BOOK, WRITABLE_BOOK, ENCHANTED_BOOK, MAP,
    BARRIER, COMPASS, CLOCK, NOTE_BLOCK, JUKEBOX, COMMAND_BLOCK, ANVIL, REDSTONE_TORCH, LEVER, HOPPER, OAK_SIGN,
    ITEM_FRAME, ARMOR_STAND, ENDER_PEARL, ENDER_EYE, EXPERIENCE_BOTTLE, NETHER_STAR, PLAYER_HEAD, SLIME_BALL, FEATHER,
    GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, APPLE, BREAD, CAKE, TOTEM_OF_UNDYING, FIREWORK_ROCKET, SPAWNER, TNT, BUCKET,
    WATER_BUCKET, LIME_DYE, GRAY_DYE, RED_DYE, GREEN_DYE, GLASS_PANE, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE,
    CRAFTING_TABLE, FURNACE, ENCHANTING_TABLE, LECTERN, OBSERVER, PISTON, JIGSAW, STRUCTURE_VOID, MUSIC_DISC_CAT,
    ELYTRA, SUNFLOWER, LEATHER, STRING, STICK, BONE;

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Returns the enum position here, while Bukkit rejects modern materials with
     * IllegalArgumentException.
     */
    @Deprecated
    public int getId() {
        return ordinal();
    }

    public short getMaxDurability() {
        switch (this) {
            case DIAMOND_SWORD: case DIAMOND_PICKAXE: return 1561;
            case IRON_SWORD: return 250;
            case GOLDEN_SWORD: return 32;
            case DIAMOND_HELMET: return 363;
            case BOW: return 384;
            case ELYTRA: return 432;
            default: return 0;
        }
    }

    /**
     * ARMOR_STAND gives 64 here, although the game stacks armor stands to 16.
     */
    public int getMaxStackSize() {
        if (getMaxDurability() > 0 || this == TOTEM_OF_UNDYING || this == SHULKER_BOX || this == WATER_BUCKET
                || this == ENCHANTED_BOOK || this == WRITABLE_BOOK || this == MUSIC_DISC_CAT || this == CAKE) {
            return 1;
        }
        return this == ENDER_PEARL || this == BUCKET || this == OAK_SIGN ? 16 : 64;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Bukkit also collapses whitespace runs and drops non-word characters; this stub replaces
     * single spaces and any "MINECRAFT:" text.
     */
    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(java.util.Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        return getMaterial(n);
    }
}
