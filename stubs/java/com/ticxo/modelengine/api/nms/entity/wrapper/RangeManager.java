// Stand-in for the ModelEngine R3 API (RangeManager: who sees a modeled entity), written from this plug-in's calls.
package com.ticxo.modelengine.api.nms.entity.wrapper;

import com.ticxo.modelengine.api.model.ModeledEntity;

import org.bukkit.entity.Player;

public class RangeManager {
    private final ModeledEntity modeledEntity;

    public RangeManager(ModeledEntity modeledEntity) {
        this.modeledEntity = modeledEntity;
    }

    public void forceSpawn(Player player) {
        modeledEntity.show(player);
    }
}
