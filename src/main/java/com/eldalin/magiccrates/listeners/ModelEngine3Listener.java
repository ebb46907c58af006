/*
 * Reports successful model loading to the given callback once a model registration event reaches
 * its FINAL phase. Events in every earlier phase are ignored, so the callback fires only at that
 * last stage.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.providers.ModelLoadCallBack;
import com.ticxo.modelengine.api.events.ModelRegistrationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ModelEngine3Listener implements Listener {
    private final ModelLoadCallBack modelLoadCallBack;

    public ModelEngine3Listener(ModelLoadCallBack modelLoadCallBack) {
        this.modelLoadCallBack = modelLoadCallBack;
    }

    @EventHandler
    public void onLoadModels(ModelRegistrationEvent event) {
        if (event.getPhase() != ModelRegistrationEvent.Phase.FINAL) return;
        modelLoadCallBack.success();
    }
}
