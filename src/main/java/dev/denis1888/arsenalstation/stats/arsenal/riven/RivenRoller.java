/*
 * Generates random riven stats for a weapon type. roll shuffles a per-type pool of stat templates
 * and takes the first two or three as positive effects. A cursed roll also takes the next template
 * as a negative effect. It scales the values and builds a name from each stat's fragment plus a
 * suffix. All randomness comes from the Random passed in, so a seeded Random repeats its rolls.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import dev.denis1888.arsenalstation.stats.arsenal.ArsenalDamageType;
import dev.denis1888.arsenalstation.stats.arsenal.ModEffect;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class RivenRoller {
    private RivenRoller() {}

    static RivenRoll roll(RivenWeaponType type, String weaponName, Random random) {
        // Shuffles a copy and takes distinct positions, so no stat appears twice in one roll.
        ArrayList<Stat> pool = new ArrayList<>(pool(type));
        Collections.shuffle(pool, random);
        // Shapes 0-1 give two positive stats, 2-3 give three; odd shapes also add a curse.
        int shape = random.nextInt(4);
        int positiveCount = shape < 2 ? 2 : 3;
        boolean hasCurse = (shape & 1) == 1;
        // Fewer or cursed stats get larger boosts: two positives with a curse give 1.25 × 1.1 =
        // 1.375, and three without a curse give 1.0.
        double positiveScale = (hasCurse ? 1.25D : 1.0D) * (positiveCount == 2 ? 1.1D : 1.0D);
        ArrayList<ModEffect> effects = new ArrayList<>();
        StringBuilder title = new StringBuilder(weaponName).append(' ');
        for (int index = 0; index < positiveCount; index++) {
            Stat stat = pool.get(index);
            // For example, critical_chance 1.5 on a cursed two-stat roll becomes 1.5 × 1.375 =
            // 2.0625.
            effects.add(stat.effect(stat.value * positiveScale));
            title.append(stat.fragment);
        }
        if (hasCurse) {
            // The curse takes the stat right after the positives, so it never repeats one of them;
            // status_chance 0.9 becomes -0.405.
            Stat curse = pool.get(positiveCount);
            effects.add(curse.effect(-curse.value * 0.45D));
            title.append('-').append(curse.fragment);
        }
        // The suffix depends on the stat count: a weapon X with Crita, Acri and curse Hexa gives
        // "X CritaAcri-Hexacan".
        title.append(positiveCount == 2 ? "can" : "tis");
        Polarity[] polarities = {Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN};
        // Polarity is drawn after the stats, from the next value of the same Random.
        return new RivenRoll(title.toString(), polarities[random.nextInt(polarities.length)], effects);
    }

    private static List<Stat> pool(RivenWeaponType type) {
        ArrayList<Stat> stats = new ArrayList<>();
        // Melee uses melee damage here and attack speed and range below, instead of base damage,
        // multishot and fire rate; each pool holds ten stats.
        stats.add(new Stat(type == RivenWeaponType.MELEE ? "melee_damage" : "base_damage", 1.65D, "Visi", null));
        stats.add(new Stat("critical_chance", 1.5D, "Crita", null));
        stats.add(new Stat("critical_damage", 1.2D, "Acri", null));
        stats.add(new Stat("status_chance", 0.9D, "Hexa", null));
        if (type == RivenWeaponType.MELEE) {
            stats.add(new Stat("melee_attack_speed", 0.55D, "Croni", null));
            stats.add(new Stat("melee_range", 1.5D, "Locti", null));
        } else {
            stats.add(new Stat("multishot", 0.9D, "Sati", null));
            stats.add(new Stat("fire_rate", 0.6D, "Croni", null));
        }
        stats.add(new Stat("heat_damage", 0.9D, "Igni", ArsenalDamageType.HEAT));
        stats.add(new Stat("cold_damage", 0.9D, "Geli", ArsenalDamageType.COLD));
        stats.add(new Stat("electricity_damage", 0.9D, "Vexi", ArsenalDamageType.ELECTRICITY));
        stats.add(new Stat("toxin_damage", 0.9D, "Toxi", ArsenalDamageType.TOXIN));
        return stats;
    }

    private record Stat(String key, double value, String fragment, ArsenalDamageType damageType) {
        /**
         * Elemental stats carry their damage type in a full ModEffect; the others use
         * ModEffect.stat.
         */
        ModEffect effect(double amount) {
            return damageType == null ? ModEffect.stat(key, amount)
                    : new ModEffect(key, amount, "", damageType, "");
        }
    }
}
