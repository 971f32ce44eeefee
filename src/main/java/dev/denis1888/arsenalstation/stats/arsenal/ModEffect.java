/*
 * One stat change granted by a mod; the factory methods fill unused fields with empty strings or
 * null, so a blank conditionKey marks an unconditional effect.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

public record ModEffect(String statKey, double maxValue, String conditionKey, ArsenalDamageType damageType, String factionType) {
    public static ModEffect stat(String statKey, double maxValue) {
        return new ModEffect(statKey, maxValue, "", null, "");
    }

    public static ModEffect elemental(ArsenalDamageType type, double maxValue) {
        // The stat key comes from the enum name, so HEAT becomes heat_damage.
        return new ModEffect(type.name().toLowerCase() + "_damage", maxValue, "", type, "");
    }

    public static ModEffect conditional(String statKey, double maxValue, String conditionKey) {
        return new ModEffect(statKey, maxValue, conditionKey, null, "");
    }

    public static ModEffect faction(String factionType, double maxValue) {
        return new ModEffect("faction_damage", maxValue, "", null, factionType);
    }
}
