// Stand-in for NeoForge's net.neoforged.neoforge.registries.NeoForgeRegistries: the registries NeoForge adds to the game's.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.world.BiomeModifier;

public final class NeoForgeRegistries {
    /** The codecs biome modifier files name in their "type" field. */
    public static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            new Registry<>(Keys.BIOME_MODIFIER_SERIALIZERS);

    private NeoForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "biome_modifier_serializers"));

        private Keys() {
        }
    }
}
