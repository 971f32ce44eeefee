/*
 * Declares the callbacks of a status visual effect definition, each given a VfxSpawnContext. Only
 * onStart, onPersistentTick, onDamageTick and onEnd must be written. onFreeze falls back to
 * onStack; onHit, onMajorDetonation and onDefenseBreak fall back to onDamageTick; onThaw and
 * onDeath fall back to onEnd. onStack, onChain, onControl and onRegenBlocked do nothing by
 * default.
 */
package dev.denis1888.arsenalstation.client.vfx;

public interface StatusVfxDefinition {
    void onStart(VfxSpawnContext context);
    default void onStack(VfxSpawnContext context) {}
    default void onFreeze(VfxSpawnContext context) { onStack(context); }
    default void onHit(VfxSpawnContext context) { onDamageTick(context); }
    default void onThaw(VfxSpawnContext context) { onEnd(context); }
    void onPersistentTick(VfxSpawnContext context);
    void onDamageTick(VfxSpawnContext context);
    default void onChain(VfxSpawnContext context) {}
    default void onControl(VfxSpawnContext context) {}
    default void onMajorDetonation(VfxSpawnContext context) { onDamageTick(context); }
    default void onDefenseBreak(VfxSpawnContext context) { onDamageTick(context); }
    default void onRegenBlocked(VfxSpawnContext context) {}
    void onEnd(VfxSpawnContext context);
    default void onDeath(VfxSpawnContext context) { onEnd(context); }
}
