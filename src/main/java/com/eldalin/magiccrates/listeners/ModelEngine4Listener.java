/*
 * Reports successful model loading to the given callback when a model registration event reaches
 * the generator's POST_ZIPPING phase. Other phases return early, so success is signalled only
 * after that step.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.providers.ModelLoadCallBack;
import com.ticxo.modelengine.api.events.ModelRegistrationEvent;
import com.ticxo.modelengine.api.generator.ModelGenerator;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ModelEngine4Listener implements Listener {
    private final ModelLoadCallBack modelLoadCallBack;

    public ModelEngine4Listener(ModelLoadCallBack modelLoadCallBack) {
        this.modelLoadCallBack = modelLoadCallBack;
    }

    @EventHandler
    public void onLoadModels(ModelRegistrationEvent event) {
        if (event.getPhase() != ModelGenerator.Phase.POST_ZIPPING) return;
        modelLoadCallBack.success();
    }
}
