// Stand-in for Minecraft's MobEffects: a plain replacement written from the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness");
    public static final Holder<MobEffect> DIG_SLOWDOWN = effect("mining_fatigue");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");
    public static final Holder<MobEffect> CONFUSION = effect("nausea");

    private static Holder<MobEffect> effect(String name) {
        return Holder.direct(new MobEffect("effect.minecraft." + name, false));
    }
}
