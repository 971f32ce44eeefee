// Stand-in for FML's ModList: a plain replacement written from the mod's calls (which mods are present: arsenal_station, and tacz when its stand-in is on the class path).
package net.neoforged.fml;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        return switch (modId) {
            case "arsenal_station", "minecraft", "neoforge" -> true;
            case "tacz" -> present("com.tacz.guns.api.TimelessAPI");
            default -> false;
        };
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
