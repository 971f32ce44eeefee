/*
 * Mod items keep their identity in a compound-tag data component holding "id" and a clamped
 * "rank". Static helpers write and read that tag, and definition resolves a stack to a
 * ModDefinition, handing riven stacks to RivenModItem. The display name and tooltip are built from
 * that definition: a star bar with the rank, a category label, polarity with drain, one coloured
 * line per effect, and an optional condition line. A stack whose id resolves to no definition
 * keeps the default name and tooltip.
 */
package dev.denis1888.arsenalstation.item;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.ModEffect;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ArsenalModItem extends Item {
    public ArsenalModItem(Properties properties) { super(properties); }

    public static ItemStack stack(ModDefinition definition, int rank) {
        ItemStack stack = new ItemStack(ArsenalRegistries.ARSENAL_MOD.get());
        CompoundTag data = new CompoundTag();
        data.putString("id", definition.id());
        // The rank is clamped to 0..maxRank; with maxRank 5, a requested rank of 7 is stored as 5
        // and -2 is stored as 0.
        data.putInt("rank", Math.max(0, Math.min(rank, definition.maxRank())));
        stack.set(ArsenalRegistries.MOD_DATA.get(), data);
        return stack;
    }

    public static String modId(ItemStack stack) {
        CompoundTag data = stack.get(ArsenalRegistries.MOD_DATA.get());
        // A stack without the component yields an empty id instead of null.
        return data == null ? "" : data.getString("id");
    }

    public static int rank(ItemStack stack) {
        CompoundTag data = stack.get(ArsenalRegistries.MOD_DATA.get());
        // A negative stored rank reads as 0, but there is no upper clamp here, so a rank above
        // maxRank comes back unchanged.
        return data == null ? 0 : Math.max(0, data.getInt("rank"));
    }

    public static ModDefinition definition(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // The riven test must come first because RivenModItem extends ArsenalModItem; otherwise a
        // riven stack would be looked up by id in the fixed definitions.
        if (stack.getItem() instanceof RivenModItem) {
            return RivenModItem.definition(stack);
        }
        // Any item that is not an ArsenalModItem yields null.
        return stack == null || stack.isEmpty() || !(stack.getItem() instanceof ArsenalModItem)
                ? null : ArsenalModDefinitions.byId(modId(stack));
    }

    @Override
    public Component getName(ItemStack stack) {
        ModDefinition definition = definition(stack);
        // The name goes through searchableName, so it always ends up containing "mod".
        return definition == null ? super.getName(stack) : Component.literal(searchableName(definition.displayName()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ModDefinition definition = definition(stack);
        if (definition != null) {
            int rank = rank(stack);
            tooltip.add(Component.literal("━━━━━━━━━━━━").withStyle(ChatFormatting.DARK_GRAY));
            // For rank 3 of 5 this reads "★★★☆☆  RANK 3/5". The max(0, …) keeps String.repeat from
            // throwing when an unclamped stored rank exceeds maxRank.
            tooltip.add(Component.literal("★".repeat(rank)).withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("☆".repeat(Math.max(0, definition.maxRank() - rank)))
                            .withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal("  RANK " + rank + "/" + definition.maxRank())
                            .withStyle(ChatFormatting.WHITE)));
            tooltip.add(Component.literal("CATEGORY  ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(modTypeLabel(definition.category(), definition.subtype()).toUpperCase(Locale.ROOT))
                            .withStyle(categoryColor(definition.category()))));
            tooltip.add(Component.literal("POLARITY  ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(definition.polarity().name()).withStyle(polarityColor(definition.polarity())))
                    .append(Component.literal("    DRAIN " + definition.drainAtRank(rank))
                            .withStyle(ChatFormatting.AQUA)));
            tooltip.add(Component.literal("STATS").withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD));
            for (ModEffect effect : definition.effects()) {
                String description = effectDescription(definition, effect, rank);
                tooltip.add(Component.literal("◆ " + description)
                        .withStyle(definition.valueAtRank(effect, rank) < 0 ? ChatFormatting.RED : ChatFormatting.GREEN));
            }
            // Blank descriptions and raw keys starting with "on_" are not shown as a separate
            // line.
            if (!definition.conditionDescription().isBlank() && !definition.conditionDescription().startsWith("on_")) {
                tooltip.add(Component.literal("◇ " + definition.conditionDescription())
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            tooltip.add(Component.literal("━━━━━━━━━━━━").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The base tooltip lines are added after the mod's own block.
        super.appendHoverText(stack, context, tooltip, flag);
    }
    /**
     * A null or blank name becomes "Arsenal Mod", "Serration" becomes "Serration Mod", and any
     * name already containing "mod" in any case, such as "Modded Barrel", is kept as it is.
     */
    public static String searchableName(String displayName) {
        String value = displayName == null || displayName.isBlank() ? "Arsenal" : displayName.trim();
        return value.toLowerCase(Locale.ROOT).contains("mod") ? value : value + " Mod";
    }
    public static String modTypeLabel(ArsenalCategory category, String subtype) {
        // A null category takes the FRAME branch but is labelled "Arsenal", giving "Arsenal Mod".
        String base = switch (category == null ? ArsenalCategory.FRAME : category) {
            case PRIMARY -> "Primary";
            case SECONDARY -> "Secondary";
            case MELEE -> "Melee";
            case ABILITIES -> "Ability";
            case FRAME -> category == null ? "Arsenal" : "Frame";
        };
        // Only PRIMARY mods get the shotgun wording; subtype "Shotgun" gives "Primary Shotgun
        // Mod", while the same subtype on SECONDARY gives "Secondary Mod".
        boolean shotgun = category == ArsenalCategory.PRIMARY && subtype != null && subtype.toLowerCase(Locale.ROOT).contains("shotgun");
        return base + (shotgun ? " Shotgun Mod" : " Mod");
    }
    private static ChatFormatting categoryColor(ArsenalCategory category) {
        // A null category is coloured as FRAME.
        return switch (category == null ? ArsenalCategory.FRAME : category) {
            case PRIMARY -> ChatFormatting.GOLD;
            case SECONDARY -> ChatFormatting.AQUA;
            case MELEE -> ChatFormatting.RED;
            case ABILITIES -> ChatFormatting.BLUE;
            case FRAME -> ChatFormatting.LIGHT_PURPLE;
        };
    }
    private static ChatFormatting polarityColor(Polarity polarity) {
        // A null polarity is coloured as NONE, in gray.
        return switch (polarity == null ? Polarity.NONE : polarity) {
            case MADURAI -> ChatFormatting.RED;
            case VAZARIN -> ChatFormatting.AQUA;
            case NARAMON -> ChatFormatting.GREEN;
            case ZENURIK -> ChatFormatting.BLUE;
            case UNAIRU -> ChatFormatting.YELLOW;
            case UMBRA -> ChatFormatting.DARK_PURPLE;
            case AURA -> ChatFormatting.LIGHT_PURPLE;
            case STANCE -> ChatFormatting.GOLD;
            case UNIVERSAL -> ChatFormatting.WHITE;
            case NONE -> ChatFormatting.GRAY;
        };
    }
    /**
     * The label is the damage type's label plus " damage", or the title-cased stat key, and a
     * faction type replaces either one. Stats whose key contains range, distance, energy_regen or
     * status_immunity show the raw value; all other stats are multiplied by 100 and shown as a
     * percentage. For example, fire_rate at 0.25 gives "+25% Fire rate", range at 1.5 gives "+1.5
     * Range", and an on_kill condition adds the prefix "On kill: ".
     */
    private static String effectDescription(ModDefinition definition, ModEffect effect, int rank) {
        double value = definition.valueAtRank(effect, rank);
        String stat = effect.statKey();
        String label = effect.damageType() == null ? title(stat) : effect.damageType().label() + " damage";
        if (!effect.factionType().isBlank()) label = "damage vs " + title(effect.factionType());
        boolean flat = stat.contains("range") || stat.contains("distance")
                || stat.contains("energy_regen") || stat.contains("status_immunity");
        String amount = format(flat ? value : value * 100.0) + (flat ? "" : "%");
        String condition = effect.conditionKey().isBlank() ? "" : conditionLabel(effect.conditionKey()) + ": ";
        // Only non-negative values get an explicit "+"; negative values already carry the minus
        // sign from format.
        return condition + (value >= 0 ? "+" : "") + amount + " " + label;
    }

    private static String conditionLabel(String value) {
        // Known condition keys get fixed phrases; any other key falls back to title case.
        return switch (value) {
            case "on_kill" -> "On kill";
            case "on_melee_kill" -> "On melee kill";
            case "on_melee_special_hit" -> "On melee special hit";
            case "on_status_count_on_target" -> "Per status on target";
            case "on_combo_multiplier" -> "Per combo tier";
            case "on_roll" -> "On roll";
            case "on_damage_taken" -> "On damage taken";
            default -> title(value);
        };
    }

    /**
     * The text is lower-cased, underscores become spaces, and the first letter is capitalised, so
     * "STATUS_CHANCE" becomes "Status chance". Null or blank input becomes "effect".
     */
    private static String title(String value) {
        String text = value == null ? "" : value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return text.isBlank() ? "effect" : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static String format(double value) {
        // The value is rounded to one decimal with Math.rint, which rounds halves to even. Whole
        // results print without a decimal point, so 12.04 becomes "12" and 12.34 becomes "12.3".
        double rounded = Math.rint(value * 10.0) / 10.0;
        return rounded == Math.rint(rounded) ? Long.toString(Math.round(rounded))
                : String.format(Locale.ROOT, "%.1f", rounded);
    }
}
