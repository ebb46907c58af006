// Stand-in for the ModelEngine plug-in itself (major version R3 or R4 from its version), installed by the
// stand-in server; reads its models from plugins/ModelEngine/models.yml.
package com.ticxo.modelengine;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.events.ModelRegistrationEvent;
import com.ticxo.modelengine.api.generator.ModelGenerator;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ModelRegistry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;

import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInModelEngine extends JavaPlugin {
    private static StandInModelEngine instance;

    public static int major() {
        return instance == null ? 0 : instance.getDescription().getVersion().startsWith("R3") ? 3 : 4;
    }

    // A member of one major only: calling it on the other fails as a missing method would.
    public static void require(int major) {
        if (major() != major) throw new NoSuchMethodError("not in ModelEngine " + (instance == null ? "(absent)" : instance.getDescription().getVersion()));
    }

    public static void tell(Player player, String line) {
        StandInServer.get().tell(player, line);
    }

    public static void log(String line) {
        instance.getLogger().info(line);
    }

    public static BukkitTask later(Runnable task, long ticks) {
        return instance.getServer().getScheduler().runTaskLater(instance, task, ticks);
    }

    @Override
    public void onEnable() {
        instance = this;
        if (major() == 3) ModelEngineAPI.api = new ModelEngineAPI();
        // Models are generated after the server has started.
        getServer().getScheduler().runTaskLater(this, this::registerModels, 20L);
    }

    @Override
    public void onDisable() {
        ModelEngineAPI.api = null;
        ModelEngineAPI.reset();
        instance = null;
    }

    // R3 phases PRE, POST, FINAL; R4 phases PRE_IMPORT ... FINISHED. Blueprints are known from POST / POST_IMPORT on.
    private void registerModels() {
        boolean r3 = major() == 3;
        fire(r3 ? ModelRegistrationEvent.Phase.PRE : ModelGenerator.Phase.PRE_IMPORT);
        ModelRegistry registry = (r3 ? ModelEngineAPI.api : ModelEngineAPI.getAPI()).getModelRegistry();
        // Real ModelEngine builds its blueprints from Blockbench model files; this stub reads only
        // model ids and animation lengths in ticks from YAML.
        Map<String, Object> models = read("models.yml");
        models.forEach((id, animations) -> {
            ModelBlueprint blueprint = new ModelBlueprint(id);
            if (animations instanceof Map<?, ?> map) map.forEach((name, length) ->
                    blueprint.getAnimations().put(String.valueOf(name), new BlueprintAnimation(String.valueOf(name), ((Number) length).intValue())));
            registry.register(blueprint);
        });
        log("Registered " + models.size() + " model(s): " + String.join(", ", models.keySet()));
        if (r3) {
            fire(ModelRegistrationEvent.Phase.POST);
            fire(ModelRegistrationEvent.Phase.FINAL);
            return;
        }
        // The phases are fired back to back; ModelEngine does its import, asset and zipping work
        // between them.
        for (ModelGenerator.Phase phase : ModelGenerator.Phase.values()) {
            if (phase != ModelGenerator.Phase.PRE_IMPORT) fire(phase);
        }
    }

    private void fire(Enum<?> phase) {
        getServer().getPluginManager().callEvent(new ModelRegistrationEvent(phase));
    }

    // Default data files come from standin/<plug-in name>/ on the class path.
    @Override
    public InputStream getResource(String filename) {
        return super.getResource("standin/" + getName() + "/" + filename);
    }

    private Map<String, Object> read(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            try {
                saveResource(name, false);
            } catch (IllegalArgumentException e) {
                getLogger().warning(file + " not found: no models");
                return Map.of();
            }
        }
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> data = new Yaml().load(reader);
            return data == null ? Map.of() : data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
