/*
 * Lists the mission settings, each with a display label returned by label().
 */
package dev.denis1888.arsenalstation.starmap;

public enum MissionEnvironment {
    GROUND("Ground"),
    SPACESHIP("Spaceship"),
    FREE_ROAM("Free Roam");

    private final String label;

    MissionEnvironment(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
