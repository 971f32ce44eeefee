// Stand-in for Minecraft's SoundEvents: a plain replacement written from the mod's calls (the two sounds the mod names; UI_BUTTON_CLICK is read by reflection).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent SHIELD_BREAK = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.shield.break"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK =
            Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));

    private SoundEvents() {
    }
}
