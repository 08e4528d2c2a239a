package com.rennelor.falconry.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a model part's cubes and its named children. */
@Mixin(ModelPart.class)
public interface ModelPartAccessor {

	/**
	 * Both return the part's own list and map, so edits write through to the model.
	 */
	@Accessor("cubes")
	List<ModelPart.Cube> falconry$cubes();

	@Accessor("children")
	Map<String, ModelPart> falconry$children();
}
