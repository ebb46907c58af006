/*
 * Routes the plugin's crate command and its tab completion. onCommand first splits on whether the
 * sender is a player. Console and other non-player senders can run only key give/take and preview
 * against a named player. Players get the location, reward, key-item, enable/disable, save, key,
 * play, open, preview, editor and reload subcommands. Each branch checks the argument count,
 * resolves crates and online players, then hands the work to the plugin's manager or the player's
 * cached data. onTabComplete suggests words by argument position, gated on the admin and reload
 * permissions.
 */
package com.eldalin.magiccrates.commands;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.RewardPrevInventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Acts as both the executor and the tab completer. The two methods share only the plugin reference
 * and keep no per-call state.
 */
public class Command implements CommandExecutor, TabExecutor {
    /**
     * Captured once when the executor is constructed, so the plugin instance must already be
     * available by then.
     */
    private final MagicCrates plugin;

    public Command(){
        this.plugin = MagicCrates.getInstance();
    }

    /**
     * Every path returns true, including unknown subcommands, so Bukkit never prints its own usage
     * text and all feedback comes from the plugin's messages. args excludes the label, so typing
     * key give vote Steve 3 arrives as [key, give, vote, Steve, 3].
     */
    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        // Non-player senders take this branch; only subcommands that name a target player are
        // handled here.
        if(!(sender instanceof Player)){
            if(args.length == 0){
                sender.sendMessage("You can't use this command without arguments");
                return true;
            }
            // Only key and preview are matched; any other first argument leaves the switch and
            // reaches the return below with no message.
            switch (args[0].toLowerCase()){
                case "key":
                    if(args.length < 2){
                        // A bare key prints each line of the help list as-is, without the prefix.
                        for(String message : plugin.getMessages().getStringList("commands.key-help.commands")){
                            sender.sendMessage(message);
                        }
                        return true;
                    }
                    switch (args[1].toLowerCase()){
                        case "give":
                            // Needs key, give, a crate id and a target; the amount in args[4] is
                            // optional.
                            if(args.length < 4) {
                                sender.sendMessage(plugin.prefix + plugin.getMessages().getString("commands.give-key.usage"));
                                return true;
                            }
                            String idGive = args[2];
                            // Defaults to one key: key give vote Steve gives 1, while key give
                            // vote Steve 5 parses 5. Integer.parseInt also accepts a leading
                            // minus, and anything after args[4] is ignored.
                            int amountGive = 1;
                            if(args.length > 4){
                                try {
                                    amountGive = Integer.parseInt(args[4]);
                                }catch (NumberFormatException e){
                                    sender.sendMessage(plugin.prefix + plugin.getMessages().getString("commands.give-key.amount-not-number"));
                                    return true;
                                }
                            }
                            // all and * (in any case) go to giveAllCrateKey instead of resolving a
                            // single player.
                            if(args[3].equalsIgnoreCase("all") || args[3].equalsIgnoreCase("*")){
                                plugin.getManager().giveAllCrateKey(sender, idGive, amountGive);
                                return true;
                            }
                            // Bukkit.getPlayer looks only among online players, so a null here is
                            // reported as offline.
                            Player target = Bukkit.getPlayer(args[3]);
                            if(target == null){
                                sender.sendMessage(plugin.prefix + plugin.getMessages().getString("player-offline"));
                                return true;
                            }
                            // The crate id is not looked up here; giveCrateKey receives the
                            // sender, target, raw id and amount.
                            plugin.getManager().giveCrateKey(sender, target, idGive, amountGive);
                            return true;
                        case "take":
                            if(args.length < 4) {
                                sender.sendMessage(plugin.prefix + plugin.getMessages().getString("commands.take-key.usage"));
                                return true;
                            }
                            String idTake = args[2];
                            int amountTake = 1;
                            if(args.length > 4){
                                try {
                                    amountTake = Integer.parseInt(args[4]);
                                }catch (NumberFormatException e){
                                    sender.sendMessage(plugin.prefix + plugin.getMessages().getString("commands.take-key.amount-not-number"));
                                    return true;
                                }
                            }
                            if(args[3].equalsIgnoreCase("all") || args[3].equalsIgnoreCase("*")){
                                plugin.getManager().takeAllCrateKey(sender, idTake, amountTake);
                                return true;
                            }
                            Player keyHolder = Bukkit.getPlayer(args[3]);
                            if(keyHolder == null){
                                sender.sendMessage(plugin.prefix + plugin.getMessages().getString("player-offline"));
                                return true;
                            }
                            plugin.getManager().takeCrateKey(sender, keyHolder, idTake, amountTake);
                            return true;
                        // An unknown key action falls back to the help list.
                        default:
                            for(String message : plugin.getMessages().getStringList("commands.key-help.commands")){
                                sender.sendMessage(message);
                            }
                            return true;
                    }
                // Every branch of the key switch returns, so control never falls through into this
                // case. Console preview takes a crate id in args[1] and a target player in
                // args[2].
                case "preview":
                    if(args.length < 3) {
                        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("commands.preview.usage"));
                        return true;
                    }
                    Player target = Bukkit.getPlayer(args[2]);
                    if(target == null){
                        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("player-offline"));
                        return true;
                    }
                    // The target is resolved before the crate, so an offline target is reported
                    // even when the crate id is also wrong.
                    Crate crate = plugin.getManager().getCrate(args[1]);
                    if(crate == null){
                        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
                        return true;
                    }
                    // The object returned by getClone is what gets opened. A null result is
                    // treated as an incomplete preview setup: it is logged as a server warning and
                    // the sender gets no message.
                    RewardPrevInventory cratePrevInventory = crate.getRewardPrevInventory().getClone();
                    if(cratePrevInventory == null) {
                        plugin.getLogger().warning("Reward Inventory need configure fully");
                        return true;
                    }
                    cratePrevInventory.createInventory(target);
                    return true;
            }
            // Reached only when the first argument is neither key nor preview.
            return true;
        }
        // From here the sender is known to be a Player, which the cast below relies on.
        if(args.length == 0){
            sender.sendMessage("You can't use this command without arguments");
            return true;
        }
        Player player = (Player) sender;
        switch (args[0].toLowerCase()){
            // addlocation needs three more arguments, passed unchanged to the manager. The
            // location, reward, key-item, enable, disable, previewreward and save cases that
            // follow use the same check-count-then-delegate pattern.
            case "addlocation":
                if(args.length < 4) {
                    // Player-side messages go through plugin.sendMessage rather than the prefix
                    // concatenation used in the console branch.
                    plugin.sendMessage(player, plugin.getMessages().getString("commands.add-location.usage"));
                    return true;
                }
                plugin.getManager().addLocationCrate(player, args[1], args[2], args[3]);
                return true;
            case "removelocation":
                if(args.length < 3) {
                    plugin.sendMessage(player, plugin.getMessages().getString("commands.remove-location.usage"));
                    return true;
                }
                plugin.getManager().removeLocationCrate(player, args[1], args[2]);
                return true;
            case "defaultlocation":
                if(args.length < 3) {
                    plugin.sendMessage(player, "commands.default-location.usage");
                    return true;
                }
                plugin.getManager().setDefaultLocation(player, args[1], args[2]);
                return true;
            case "setrewardlocation":
                if(args.length < 3) {
                    plugin.sendMessage(player, "commands.set-reward-location.usage");
                    return true;
                }
                plugin.getManager().setRewardLocation(player, args[1], args[2]);
                return true;
            case "removereward":
                if(args.length < 3) {
                    plugin.sendMessage(player, "commands.remove-reward.usage");
                    return true;
                }
                plugin.getManager().removeReward(player, args[1], args[2]);
                return true;
            case "setrewarditem":
                if(args.length < 4) {
                    plugin.sendMessage(player, "commands.set-reward-item.usage");
                    return true;
                }
                plugin.getManager().setRewardItem(player, args[1], args[2], args[3]);
                return true;
            case "setkeyitem":
                // setkeyitem, enable, disable and save each need only the crate id in args[1].
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.set-key-item.usage");
                    return true;
                }
                plugin.getManager().setKeyItem(player, args[1]);
                return true;
            case "enable":
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.enable.usage");
                    return true;
                }
                plugin.getManager().enableCrate(player, args[1]);
                return true;
            case "disable":
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.disable.usage");
                    return true;
                }
                plugin.getManager().disableCrate(player, args[1]);
                return true;
            case "previewreward":
                if(args.length < 3) {
                    plugin.sendMessage(player, "commands.preview-reward.usage");
                    return true;
                }
                plugin.getManager().previewCrateReward(player, args[1], args[2]);
                return true;
            case "save":
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.save.usage");
                    return true;
                }
                plugin.getManager().saveCrate(player, args[1]);
                return true;
            // Same give/take parsing as the console branch, but messages go through
            // plugin.sendMessage and the player is the sender passed to the manager.
            case "key":
                if(args.length < 2){
                    for(String message : plugin.getMessages().getStringList("commands.key-help.commands")){
                        player.sendMessage(message);
                    }
                    return true;
                }
                switch (args[1].toLowerCase()){
                    case "give":
                        if(args.length < 4) {
                            plugin.sendMessage(player, "commands.give-key.usage");
                            return true;
                        }
                        String idGive = args[2];
                        int amountGive = 1;
                        if(args.length > 4){
                            try {
                                amountGive = Integer.parseInt(args[4]);
                            }catch (NumberFormatException e){
                                plugin.sendMessage(player, "commands.give-key.amount-not-number");
                                return true;
                            }
                        }
                        if(args[3].equalsIgnoreCase("all") || args[3].equalsIgnoreCase("*")){
                            plugin.getManager().giveAllCrateKey(player, idGive, amountGive);
                            return true;
                        }
                        Player target = Bukkit.getPlayer(args[3]);
                        if(target == null){
                            plugin.sendMessage(player, "player-offline");
                            return true;
                        }
                        plugin.getManager().giveCrateKey(player, target, idGive, amountGive);
                        return true;
                    case "take":
                        if(args.length < 4) {
                            plugin.sendMessage(player, "commands.take-key.usage");
                            return true;
                        }
                        String idTake = args[2];
                        int amountTake = 1;
                        if(args.length > 4){
                            try {
                                amountTake = Integer.parseInt(args[4]);
                            }catch (NumberFormatException e){
                                plugin.sendMessage(player, "commands.take-key.amount-not-number");
                                return true;
                            }
                        }
                        if(args[3].equalsIgnoreCase("all") || args[3].equalsIgnoreCase("*")){
                            plugin.getManager().takeAllCrateKey(player, idTake, amountTake);
                            return true;
                        }
                        Player keyHolder = Bukkit.getPlayer(args[3]);
                        if(keyHolder == null){
                            plugin.sendMessage(player, "player-offline");
                            return true;
                        }
                        plugin.getManager().takeCrateKey(player, keyHolder, idTake, amountTake);
                        return true;
                    default:
                        for(String message : plugin.getMessages().getStringList("commands.key-help.commands")){
                            player.sendMessage(message);
                        }
                        return true;
                }
            // Requires the admin permission. Unlike open, it skips the blacklist and key steps and
            // shows the crate straight from the player's cached data.
            case "play":
                if(!player.hasPermission("magiccrates.admin")){
                    plugin.sendMessage(player, "no-permission");
                    return true;
                }
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.play.usage");
                    return true;
                }
                Crate crate = plugin.getManager().getCrate(args[1]);
                if(crate == null){
                    plugin.sendMessage(player, "crate-not-found");
                    return true;
                }
                // The returned data is used without a null check, so the manager must hold data
                // for any player who runs this.
                PlayerData playerData = plugin.getManager().getPlayerData(player);
                playerData.showCrate(crate.getId());
                return true;
            case "open":
                // Exactly three arguments (open, crate, player) means an admin opening a crate for
                // someone else. Any other count takes the self-open path below, so open vote Steve
                // extra is handled as a self-open of vote.
                if(args.length == 3){
                    if(!player.hasPermission("magiccrates.admin")) {
                        plugin.sendMessage(player, "no-permission");
                        return true;
                    }
                    Player target = Bukkit.getPlayer(args[2]);
                    if(target == null){
                        plugin.sendMessage(player, "player-offline");
                        return true;
                    }
                    Crate crateToOpen = plugin.getManager().getCrate(args[1]);
                    if(crateToOpen == null){
                        plugin.sendMessage(player, plugin.getMessages().getString("crate-not-found"));
                        return true;
                    }
                    // The blacklist is checked against the target, and that message goes to the
                    // target rather than to the admin who ran the command.
                    if(plugin.getManager().hasInBlackWorld(target)){
                        plugin.sendMessage(target, "black-listed-world");
                        return true;
                    }
                    // With no matching key anywhere in the target's inventory, the command ends
                    // with no message.
                    int slot = firstKey(target, crateToOpen);
                    if(slot == -1) return true;
                    ItemStack keyItem = target.getInventory().getItem(slot);
                    // The crate is shown only when reclaimCrateByKey returns true for that stack;
                    // on false, nothing further is sent from here.
                    if(!plugin.getManager().reclaimCrateByKey(target, keyItem)) return true;
                    plugin.getManager().getPlayerData(target).showCrate(crateToOpen.getId());
                    return true;
                }
                // The permission is checked before the argument count, so a player without it sees
                // no-permission even for a bare open.
                if(!player.hasPermission("magiccrates.open.crate")) {
                    plugin.sendMessage(player, "no-permission");
                    return true;
                }
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.open.usage");
                    return true;
                }
                Crate crateToOpen = plugin.getManager().getCrate(args[1]);
                if(crateToOpen == null){
                    plugin.sendMessage(player, "crate-not-found");
                    return true;
                }
                if(plugin.getManager().hasInBlackWorld(player)){
                    plugin.sendMessage(player, "black-listed-world");
                    return true;
                }
                int slot = firstKey(player, crateToOpen);
                if(slot == -1) return true;
                ItemStack keyItem = player.getInventory().getItem(slot);
                if(!plugin.getManager().reclaimCrateByKey(player, keyItem)) return true;
                plugin.getManager().getPlayerData(player).showCrate(crateToOpen.getId());
                return true;
            // Opens the crate_list editor screen for the admin through their cached data.
            case "editor":
                if(!player.hasPermission("magiccrates.admin")){
                    plugin.sendMessage(player, "no-permission");
                    return true;
                }
                plugin.getManager().getPlayerData(player).openEditor("crate_list");
                return true;
            case "preview":
                // As with open, exactly three arguments selects previewing for another player and
                // requires admin. Two arguments preview for oneself and use
                // magiccrates.preview.crate instead.
                if(args.length == 3){
                    if(!player.hasPermission("magiccrates.admin")) {
                        plugin.sendMessage(player, "no-permission");
                        return true;
                    }
                    Player target = Bukkit.getPlayer(args[2]);
                    if(target == null){
                        plugin.sendMessage(player, "player-offline");
                        return true;
                    }
                    Crate crateToPreview = plugin.getManager().getCrate(args[1]);
                    if(crateToPreview == null){
                        plugin.sendMessage(player, "crate-not-found");
                        return true;
                    }
                    RewardPrevInventory cratePrevInventory = crateToPreview.getRewardPrevInventory().getClone();
                    if(cratePrevInventory == null) {
                        plugin.getLogger().warning("Reward Inventory need configure fully");
                        return true;
                    }
                    cratePrevInventory.createInventory(target);
                    return true;
                }
                if(!player.hasPermission("magiccrates.preview.crate")){
                    plugin.sendMessage(player, "no-permission");
                    return true;
                }
                if(args.length < 2) {
                    plugin.sendMessage(player, "commands.preview.usage");
                    return true;
                }
                Crate crateToPreview = plugin.getManager().getCrate(args[1]);
                if(crateToPreview == null){
                    plugin.sendMessage(player, "crate-not-found");
                    return true;
                }
                RewardPrevInventory cratePrevInventory = crateToPreview.getRewardPrevInventory().getClone();
                if(cratePrevInventory == null) {
                    plugin.getLogger().warning("Reward Inventory need configure fully");
                    return true;
                }
                cratePrevInventory.createInventory(player);
                return true;
            // Passes the raw sender to the manager unchanged.
            case "reload":
                plugin.getManager().reload(sender);
                return true;
            // Unknown subcommands end silently.
            default:
                return true;
        }
    }

    // The slot of the crate's key, as the click path recognises it: any amount.
    private int firstKey(Player player, Crate crate) {
        // Scans every slot the inventory reports, lowest first, so the first matching stack wins
        // when keys are split across slots. isKeyItem's result is compared with equals on the
        // crate id, so a null result for a non-key item simply does not match.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && crate.getId().equals(plugin.getVersion().isKeyItem(item))) return i;
        }
        return -1;
    }

    /**
     * Suggestions are built only for senders holding magiccrates.admin or magiccrates.reload.
     * Later positions do not recheck which of the two permissions granted access.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        List<String> arguments = new ArrayList<>();
        if (sender.hasPermission("magiccrates.admin")) {
            arguments.add("editor");
            arguments.add("key");
            arguments.add("play");
            arguments.add("preview");
            arguments.add("open");
        }
        if (sender.hasPermission("magiccrates.reload")) {
            arguments.add("reload");
        }
        // With neither permission, the empty list means no suggestions at all.
        if(arguments.size() == 0) return arguments;
        List<String> result = new ArrayList<>();
        List<String> subArgs = new ArrayList<>();
        // args.length is the position being typed, because Bukkit includes the partial current
        // word. Typing pr gives one element, and only preview matches.
        switch (args.length){
            case 1:
                for (String a : arguments){
                    if(a.toLowerCase().startsWith(args[0].toLowerCase())){
                        result.add(a);
                    }
                }
                return result;
            case 2:
                // Crate ids are filtered case-insensitively against the typed text but added in
                // their original case.
                if(args[0].equalsIgnoreCase("preview") || args[0].equalsIgnoreCase("play") || args[0].equalsIgnoreCase("open")){
                    for(Crate crate : plugin.getManager().getCrates().values()){
                        if(crate.getId().toLowerCase().startsWith(args[1].toLowerCase())){
                            result.add(crate.getId());
                        }
                    }
                }
                // subArgs here only supplies give and take for filtering; result is what gets
                // returned.
                if(args[0].equalsIgnoreCase("key")){
                    subArgs.add("give");
                    subArgs.add("take");
                    for (String a : subArgs){
                        if(a.toLowerCase().startsWith(args[1].toLowerCase())){
                            result.add(a);
                        }
                    }
                }
                return result;
            // Position three returns for key, preview and open; any other first argument falls
            // through cases 4 and 5.
            case 3:
                if(args[0].equalsIgnoreCase("preview") || args[0].equalsIgnoreCase("open")){
                    // Returning null lets Bukkit fall back to its default completion of online
                    // player names for the target slot.
                    return null;
                }
                if(args[0].equalsIgnoreCase("key")){
                    // For key, position three is the crate id, taken from the crate map's keys.
                    for(String s : plugin.getManager().getCrates().keySet()){
                        if(s.toLowerCase().startsWith(args[2].toLowerCase())){
                            result.add(s);
                        }
                    }
                    return result;
                }
            case 4:
                if(args[0].equalsIgnoreCase("key")){
                    // * and all are offered whatever prefix has been typed, followed by the online
                    // player names that match it.
                    result.add("*");
                    result.add("all");
                    for(Player p : Bukkit.getOnlinePlayers()){
                        if(p.getName().toLowerCase().startsWith(args[3].toLowerCase())){
                            result.add(p.getName());
                        }
                    }
                    return result;
                }
            case 5:
                // The suggested amounts are fixed and not filtered, so typing 7 still shows 1, 2,
                // 5 and 10.
                if(args[0].equalsIgnoreCase("key")){
                    subArgs.add("1");
                    subArgs.add("2");
                    subArgs.add("5");
                    subArgs.add("10");
                    return subArgs;
                }
        }
        // Reached for lengths 0 or above 5, and for non-key commands falling through cases 3 to 5.
        // subArgs is empty on all these paths, because case 2 returns before getting here.
        return subArgs;
    }
}
