/*
 * Lists the mission kinds with display labels; hasObjective() is true for every kind except
 * FREE_ROAM, so any kind added later counts as having an objective.
 */
package dev.denis1888.arsenalstation.starmap;

public enum MissionType {
    EXTERMINATE("Exterminate"),
    DEFENSE("Defense"),
    ASSASSINATION("Assassination"),
    SURVIVAL("Survival"),
    FREE_ROAM("Free Roam");

    private final String label;

    MissionType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public boolean hasObjective() {
        return this != FREE_ROAM;
    }
}
