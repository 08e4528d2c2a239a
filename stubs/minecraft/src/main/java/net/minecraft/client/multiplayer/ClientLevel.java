// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level (isClientSide is true).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Its blocks, time and entities are what the server sent (see {@link ClientPacketListener}); the
 * client ticks its block entities and entity copies itself.
 */
public class ClientLevel extends Level {

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    /** Adds an entity the server sent (or the client made), replacing any with the same id. */
    public void addEntity(Entity entity) {
        removeEntity(entity.getId());
        this.entities.add(entity);
    }

    /** The entity with that id, or null. */
    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : this.entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    /** Discards the entity with that id and takes it out of the level. */
    public void removeEntity(int id) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entity.discard();
            this.entities.remove(entity);
        }
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One client tick: block entities with client tickers, then every entity. */
    public void tick() {
        tickBlockEntities();
        tickEntities();
    }
}
