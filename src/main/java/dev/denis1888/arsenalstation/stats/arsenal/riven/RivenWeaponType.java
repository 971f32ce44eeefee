/*
 * Weapon slots a riven can target, each tied to the arsenal category that RivenMod.definition
 * passes to its ModDefinition.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;

public enum RivenWeaponType {
    PRIMARY(ArsenalCategory.PRIMARY),
    SECONDARY(ArsenalCategory.SECONDARY),
    MELEE(ArsenalCategory.MELEE);

    private final ArsenalCategory category;

    RivenWeaponType(ArsenalCategory category) {
        this.category = category;
    }

    public ArsenalCategory category() {
        return category;
    }
}
