/*
 * Builds the ordered stat rows for the arsenal screen from a current NBT stat list and a preview
 * list. Rows come in four passes: ordinary current stats, ordinary stats found only in the
 * preview, then total_damage from current, then a preview-only total_damage. This keeps total
 * damage below every other row. Preview rows are added only for ids missing from current, and
 * knockback and stagger rows are always left out.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

final class ArsenalScreenViewModels {
    private ArsenalScreenViewModels() {
    }

    static List<ArsenalScreenModels.StatLine> statLines(ListTag current, ListTag preview) {
        ArrayList<ArsenalScreenModels.StatLine> result = new ArrayList<>();
        addStatLines(result, current, preview, false, false);
        addStatLines(result, current, preview, false, true);
        addStatLines(result, current, preview, true, false);
        addStatLines(result, current, preview, true, true);
        return result;
    }

    /**
     * Returns the first compound whose id matches. If none matches, it returns a new empty
     * compound instead of null, so callers test isEmpty or read default values.
     */
    static CompoundTag findStat(ListTag stats, String id) {
        for (int index = 0; index < stats.size(); index++) {
            CompoundTag stat = stats.getCompound(index);
            if (id.equals(stat.getString("id"))) {
                return stat;
            }
        }
        return new CompoundTag();
    }

    private static void addStatLines(
            List<ArsenalScreenModels.StatLine> result,
            ListTag current,
            ListTag preview,
            boolean totalDamage,
            boolean previewOnly
    ) {
        ListTag source = previewOnly ? preview : current;
        for (int index = 0; index < source.size(); index++) {
            CompoundTag stat = source.getCompound(index);
            String id = stat.getString("id");
            String label = stat.getString("label");
            boolean isTotalDamage = id.equals("total_damage");
            if (isTotalDamage != totalDamage || skipStat(id, label)) {
                continue;
            }
            if (previewOnly && !findStat(current, id).isEmpty()) {
                continue;
            }
            result.add(new ArsenalScreenModels.StatLine(stat, previewOnly));
        }
    }

    /**
     * Id and label are checked together without regard to case, so a match in either one hides the
     * row.
     */
    private static boolean skipStat(String id, String label) {
        String value = (id + " " + label).toLowerCase(Locale.ROOT);
        return value.contains("knockback") || value.contains("stagger");
    }
}
