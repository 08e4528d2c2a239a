// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity, with its factory, size and category, registered by id.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    /** Players join the level from outside; the type makes none itself. */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));

    // The vanilla animals the mod names. Those without a class of their own here are plain animals.
    public static final EntityType<Camel> CAMEL = register("camel",
            Builder.<Camel>of(Camel::new, MobCategory.CREATURE).sized(1.7F, 2.375F));
    public static final EntityType<? extends WaterAnimal> COD = fish("cod", 0.5F, 0.3F);
    public static final EntityType<? extends Animal> COW = beast("cow", 0.9F, 1.4F);
    public static final EntityType<? extends Animal> DONKEY = beast("donkey", 1.4F, 1.5F);
    public static final EntityType<Fox> FOX = register("fox", Builder.<Fox>of(Fox::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<? extends Animal> FROG = beast("frog", 0.5F, 0.5F);
    public static final EntityType<? extends Animal> GOAT = beast("goat", 0.9F, 1.3F);
    public static final EntityType<? extends Animal> HORSE = beast("horse", 1.4F, 1.6F);
    public static final EntityType<? extends Animal> LLAMA = beast("llama", 0.9F, 1.87F);
    public static final EntityType<? extends Animal> MOOSHROOM = beast("mooshroom", 0.9F, 1.4F);
    public static final EntityType<? extends Animal> MULE = beast("mule", 1.4F, 1.6F);
    public static final EntityType<? extends Animal> PANDA = beast("panda", 1.3F, 1.25F);
    public static final EntityType<? extends Animal> PIG = beast("pig", 0.9F, 0.9F);
    public static final EntityType<? extends Animal> POLAR_BEAR = beast("polar_bear", 1.4F, 1.4F);
    public static final EntityType<? extends Animal> RABBIT = beast("rabbit", 0.4F, 0.5F);
    public static final EntityType<? extends WaterAnimal> SALMON = fish("salmon", 0.7F, 0.4F);
    public static final EntityType<? extends Animal> SHEEP = beast("sheep", 0.9F, 1.3F);
    public static final EntityType<Sniffer> SNIFFER = register("sniffer",
            Builder.<Sniffer>of(Sniffer::new, MobCategory.CREATURE).sized(1.9F, 1.75F));
    public static final EntityType<? extends Animal> TRADER_LLAMA = beast("trader_llama", 0.9F, 1.87F);
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    // The vanilla monsters and the wolf the raptors meet: struck, fought, or called to a pack hunt.
    public static final EntityType<Creeper> CREEPER = register("creeper",
            Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Phantom> PHANTOM = register("phantom",
            Builder.<Phantom>of(Phantom::new, MobCategory.MONSTER).sized(0.9F, 0.5F));
    public static final EntityType<? extends AbstractSkeleton> SKELETON = register("skeleton",
            Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<? extends Monster> ZOMBIE = register("zombie",
            Builder.<Walker>of(Walker::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    @Nullable
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
            int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    private static EntityType<Beast> beast(String id, float width, float height) {
        return register(id, Builder.of(Beast::new, MobCategory.CREATURE).sized(width, height));
    }

    private static EntityType<Fish> fish(String id, float width, float height) {
        return register(id, Builder.of(Fish::new, MobCategory.WATER_AMBIENT).sized(width, height));
    }

    /** The type registered under the id ("minecraft:cow" or "cow"), if any. */
    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id));
    }

    /** The id the type is registered under; null for an unregistered type. */
    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type in the level, or null when the type makes none. */
    @Nullable
    public T create(Level level) {
        return this.factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    /** Whether the tag (data/<ns>/tags/entity_type/<path>.json) lists this type. */
    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    /** "entity.<namespace>.<path>", from the registered id. */
    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation id = getKey(this);
            this.descriptionId = id == null ? "entity.unregistered"
                    : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return this.descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    /** Makes an entity of the type in the level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = new EntityDimensions(width, height);
            return this;
        }

        /** How far away (in chunks) clients still see the entity. */
        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /** How often (in ticks) its position is sent to clients. */
        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** The id is what the type will be registered under; registering is up to the caller. */
        public EntityType<T> build(String id) {
            return new EntityType<>(this.factory, this.category, this.dimensions, this.clientTrackingRange,
                    this.updateInterval);
        }
    }

    /** A vanilla land animal the mod only names: it wanders and breeds with nothing special. */
    private static final class Beast extends Animal {
        public Beast(EntityType<? extends Beast> type, Level level) {
            super(type, level);
        }

        @Override
        public boolean isFood(ItemStack stack) {
            return false;
        }

        @Nullable
        @Override
        public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
            return getType().create(level) instanceof AgeableMob child ? child : null;
        }
    }

    /** A vanilla skeleton, plain here. */
    private static final class Skeleton extends AbstractSkeleton {
        public Skeleton(EntityType<? extends Skeleton> type, Level level) {
            super(type, level);
        }
    }

    /** A vanilla zombie, plain here. */
    private static final class Walker extends Monster {
        public Walker(EntityType<? extends Walker> type, Level level) {
            super(type, level);
        }
    }

    /** A vanilla fish the mod only names. */
    private static final class Fish extends WaterAnimal {
        public Fish(EntityType<? extends Fish> type, Level level) {
            super(type, level);
        }
    }
}
