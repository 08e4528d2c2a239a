/*
 * Registers the two menu types in the menu registry through the platform service, each built from
 * its menu class's constructor reference.
 */
package com.rennelor.falconry.registry;

import com.rennelor.falconry.menu.FalconerGearMenu;
import com.rennelor.falconry.menu.FalconersWorkbenchMenu;
import com.rennelor.falconry.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;

public final class ModMenus {

	/**
	 * The platform's createMenuType turns the constructor reference into the MenuType, so none is
	 * created here.
	 */
	public static final Supplier<MenuType<FalconerGearMenu>> FALCONER_GEAR =
			Services.PLATFORM.register(BuiltInRegistries.MENU, "falconer_gear",
					() -> Services.PLATFORM.createMenuType(FalconerGearMenu::new));

	public static final Supplier<MenuType<FalconersWorkbenchMenu>> FALCONERS_WORKBENCH =
			Services.PLATFORM.register(BuiltInRegistries.MENU, "falconers_workbench",
					() -> Services.PLATFORM.createMenuType(FalconersWorkbenchMenu::new));

	private ModMenus() {}

	/** Forces class initialisation from both loaders' entry points. */
	public static void init() {}
}
