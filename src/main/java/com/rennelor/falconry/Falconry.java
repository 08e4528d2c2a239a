/*
 * Holds the mod's id, display name and shared logger, builds resource locations in the mod's
 * namespace, and runs setup through init(). init() calls each registry's init in sequence and
 * finishes with networking.
 */
package com.rennelor.falconry;

import com.rennelor.falconry.network.FalconryNetwork;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModCreativeTabs;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModMenus;
import com.rennelor.falconry.registry.ModRecipes;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.worldgen.NestFeatures;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common mod entry point. Registration and networking are set up once
 * {@link #init()} has been called.
 */
public final class Falconry {
    public static final String MOD_ID = "falconry";
    public static final String MOD_NAME = "Falconry";

    /**
     * One logger, named after MOD_NAME, shared by the whole mod.
     */
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    /**
     * Only static members are used, so the constructor is private to prevent instances.
     */
    private Falconry() {
    }

    /**
     * Puts a path under the mod's namespace, so id("carcass") gives falconry:carcass.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Registers every Falconry object and network payload.
     */
    public static void init() {
        ModSounds.init();
        ModBlocks.init();
        ModBlockEntities.init();
        ModEntities.init();
        ModItems.init();
        ModMenus.init();
        ModRecipes.init();
        ModCreativeTabs.init();
        NestFeatures.init();
        FalconryNetwork.init();
    }
}
