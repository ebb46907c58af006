/*
 * Holds the shared settings of a crate animation and the command list run with it, and leaves
 * actual playing and stopping to subclasses. Settings arrive through constructors or setters.
 * getClone rebuilds the same concrete subclass from these settings. runCommands expands each
 * stored command for the crate's current player and dispatches it. runCommands reads the crate, so
 * the crate must be set by a constructor or by setCrate before that call.
 */
package com.eldalin.magiccrates.api;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.Sound;
import com.eldalin.magiccrates.cache.animations.AnimationDefault;
import com.eldalin.magiccrates.cache.animations.AnimationIA;
import com.eldalin.magiccrates.cache.animations.AnimationMeg;
import com.eldalin.magiccrates.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public abstract class Animation {
    protected final String id;
    protected Crate crate;
    protected String name;
    protected String animationId;
    protected double in;
    protected double out;
    protected double speed;
    protected boolean loop;
    protected double duration;
    protected boolean finish;
    protected Sound sound;
    protected List<String> commands;
    /**
     * This class never assigns the task; subclasses may.
     */
    protected BukkitTask task;

    /**
     * Defaults: the display name is the capitalized id and animationId equals id. in, out and
     * speed are 1, there is no loop, duration is 5 and there is no sound. The command list is an
     * empty mutable list, so addCommand works immediately.
     */
    public Animation(Crate crate, String id) {
        this(crate, id, Utils.capitalize(id), id, 1, 1, 1, false, 5,null, new ArrayList<>());
    }

    /**
     * Leaves crate null, so setCrate must be called before runCommands, which reads the crate's
     * player.
     */
    public Animation(String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        this.id = id;
        this.name = name;
        this.animationId = animationId;
        this.in = in;
        this.out = out;
        this.speed = speed;
        this.loop = loop;
        this.duration = duration;
        this.sound = sound;
        this.commands = commands;
    }

    public Animation(Crate crate, String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        this.crate = crate;
        this.id = id;
        this.name = name;
        this.animationId = animationId;
        this.in = in;
        this.out = out;
        this.speed = speed;
        this.loop = loop;
        this.duration = duration;
        this.sound = sound;
        this.commands = commands;
    }

    public abstract void playAnimation();

    public abstract void stopAnimation();

    public String getAnimationId() {
        return animationId;
    }

    public double getSpeed() {
        return speed;
    }

    public double getIn() {
        return in;
    }

    public double getOut() {
        return out;
    }

    public boolean isLoop() {
        return loop;
    }

    public Crate getCrate() {
        return crate;
    }

    public void setCrate(Crate crate) {
        this.crate = crate;
    }

    public double getDuration() {
        return duration;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getId() {
        return id;
    }

    public Sound getSound() {
        return sound;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public void setOut(int out) {
        this.out = out;
    }

    public void setIn(int in) {
        this.in = in;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void toggleLoop() {
        this.loop = !loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Builds a new instance of the same concrete subclass with the same settings. The same command
     * list object and sound are handed to the constructor rather than copied here. For any
     * subclass other than the three tested, it returns null.
     */
    public Animation getClone() {
        Animation animation = null;
        if(this instanceof AnimationMeg) {
            animation = new AnimationMeg(crate, id, name, animationId, in, out, speed, loop, duration, sound, commands);
        }else
        if(this instanceof AnimationIA) {
            animation = new AnimationIA(crate, id, name, animationId, in, out, speed, loop, duration, sound, commands);
        }else
        if(this instanceof AnimationDefault){
            animation = new AnimationDefault(crate, id, name, animationId, in, out, speed, loop, duration, sound, commands);
        }
        return animation;
    }

    /**
     * Commands run in list order. Example: for a player named p1, "console: give %player% diamond"
     * becomes "give p1 diamond" and is run by the server console.
     */
    protected void runCommands(){
        Player player = crate.getPlayer();
        // With no player, nothing runs, including console commands.
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(getCommands().isEmpty()) return;
        for(String cmd : getCommands()){
            String command = cmd.replace("%player%", player.getName());
            // PlaceholderAPI expansion is applied only when the plugin reports it is available;
            // %player% has already been replaced either way.
            if(plugin.existPlaceholderAPI())
                command = plugin.getPlaceholderAPI().setPlaceholders(player, command);
            // The prefix is checked after placeholder expansion, so an expanded placeholder can
            // produce it. Only the leading prefix is stripped.
            if(command.startsWith("console: ")) {
                command = command.substring("console: ".length());
                MagicCrates.getInstance().getServer().dispatchCommand(MagicCrates.getInstance().getServer().getConsoleSender(), command);
                continue;
            }
            if(command.startsWith("player: ")){
                command = command.substring("player: ".length());
                player.performCommand(command);
                continue;
            }
            // A command without a recognized prefix runs as the player, just as one with "player:
            // " does.
            player.performCommand(command);
        }
    }

    public List<String> getCommands() {
        return commands;
    }

    /**
     * Appends to whatever list is held now; duplicates are allowed.
     */
    public void addCommand(String command){
        commands.add(command);
    }

    /**
     * When the command appears more than once, only the first equal entry is removed.
     */
    public void removeCommand(String command){
        commands.remove(command);
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }
}
