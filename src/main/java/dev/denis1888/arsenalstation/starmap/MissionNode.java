/*
 * Immutable description of one star-map mission: its map position, planet, dimension, level range,
 * unlock requirements and environment. The Steel Path levels are the normal range moved up by a
 * fixed config bonus. rewardTableId picks a reward table path from the difficulty mode, the
 * mission type and, for exterminate missions, the minimum level.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record MissionNode(
        String id,
        String displayName,
        String planet,
        MissionType missionType,
        int levelMin,
        int levelMax,
        ResourceLocation dimensionKey,
        double mapX,
        double mapY,
        List<String> unlockRequirements,
        String tileset,
        MissionEnvironment environment
) {
    public int steelPathLevelMin() {
        return levelMin + StarMapConfig.STEEL_PATH_LEVEL_BONUS;
    }

    public int steelPathLevelMax() {
        return levelMax + StarMapConfig.STEEL_PATH_LEVEL_BONUS;
    }

    /**
     * In Steel Path, survival and defense share the "endless" table and every other type uses
     * "common". Normal exterminate switches to the high table once levelMin reaches 25. Free roam
     * gets an empty id.
     */
    public String rewardTableId(DifficultyMode mode) {
        if (mode == DifficultyMode.STEEL_PATH) {
            return missionType != MissionType.SURVIVAL && missionType != MissionType.DEFENSE
                    ? "steel_path/common"
                    : "steel_path/endless";
        }
        return switch (missionType) {
            case ASSASSINATION -> "normal/assassination";
            case EXTERMINATE -> levelMin >= 25 ? "normal/exterminate_high" : "normal/exterminate_early";
            case SURVIVAL -> "normal/survival_mid";
            case DEFENSE -> "normal/defense_late";
            case FREE_ROAM -> "";
        };
    }
}
