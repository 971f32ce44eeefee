// Stand-in for Minecraft's MobEffect: a plain replacement written from the mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;
    private final boolean beneficial;

    public MobEffect(String descriptionId, boolean beneficial) {
        this.descriptionId = descriptionId;
        this.beneficial = beneficial;
    }

    public String getDescriptionId() { return descriptionId; }
    public boolean isBeneficial() { return beneficial; }

    @Override
    public String toString() { return descriptionId; }
}
