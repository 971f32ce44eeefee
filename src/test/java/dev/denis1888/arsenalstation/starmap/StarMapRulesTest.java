/*
 * Checks two plain lookups with no game running. DifficultyMode.byName returns the mode for an
 * exact constant name and NORMAL for anything else, and MissionType gives each constant a display
 * label and an objective flag that is true for every type except FREE_ROAM.
 */
package dev.denis1888.arsenalstation.starmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StarMapRulesTest {
    @Test
    void difficultyFallsBackToNormal() {
        assertEquals(DifficultyMode.STEEL_PATH, DifficultyMode.byName("STEEL_PATH"));
        assertEquals(DifficultyMode.NORMAL, DifficultyMode.byName("NORMAL"));
        // Empty, null and unknown names ("HARD" is not a constant) all return NORMAL rather than
        // failing.
        assertEquals(DifficultyMode.NORMAL, DifficultyMode.byName(""));
        assertEquals(DifficultyMode.NORMAL, DifficultyMode.byName(null));
        assertEquals(DifficultyMode.NORMAL, DifficultyMode.byName("HARD"));
    }

    @Test
    void missionLabelsAndObjectives() {
        assertEquals("Exterminate", MissionType.EXTERMINATE.label());
        assertEquals("Defense", MissionType.DEFENSE.label());
        assertEquals("Assassination", MissionType.ASSASSINATION.label());
        assertEquals("Survival", MissionType.SURVIVAL.label());
        assertEquals("Free Roam", MissionType.FREE_ROAM.label());
        // Because the loop covers values(), any MissionType added later must have an objective
        // unless it is FREE_ROAM. The type's name is the failure message.
        for (MissionType type : MissionType.values()) {
            assertEquals(type != MissionType.FREE_ROAM, type.hasObjective(), type.name());
        }
        assertFalse(MissionType.FREE_ROAM.hasObjective());
        assertTrue(MissionType.DEFENSE.hasObjective());
    }
}
