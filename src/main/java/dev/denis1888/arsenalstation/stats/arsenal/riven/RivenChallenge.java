/*
 * Defines the kill challenges a veiled riven must finish before it unveils, and picks one from a
 * fixed list of three.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import java.util.List;
import java.util.Random;

public record RivenChallenge(String key, String description, int goal) {
    private static final List<RivenChallenge> CHALLENGES = List.of(
            new RivenChallenge("kills", "Defeat enemies with this weapon", 20),
            new RivenChallenge("hostile_kills", "Defeat hostile enemies with this weapon", 15),
            new RivenChallenge("flawless_kills", "Defeat enemies without taking damage", 10)
    );

    /**
     * Draws an index in [0, 3), so each challenge has equal odds.
     */
    public static RivenChallenge random(Random random) {
        return CHALLENGES.get(random.nextInt(CHALLENGES.size()));
    }
}
