/*
 * Reaches the TaCZ gun mod only through reflection, so this code loads and runs whether or not
 * that mod is present. Stack queries go through gunHandle, which asks the IGun interface for a
 * handle, then gunId and commonGunIndex to reach the gun's index, gun data and bullet data. Every
 * reflective call returns null on failure, so each query falls back to names, registry keys, empty
 * strings or an empty tag. Inventory searches check the selected hotbar slot before scanning every
 * slot, and pistols are told apart from other guns by keywords in the gun type string.
 */
package dev.denis1888.arsenalstation.compat.tacz;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class TaczCompat {
    /**
     * Classes are named as strings and loaded on demand, so nothing here links against TaCZ at
     * compile time.
     */
    private static final String IGUN_CLASS = "com.tacz.guns.api.item.IGun";
    private static final String API_CLASS = "com.tacz.guns.api.TimelessAPI";

    private TaczCompat() {}

    public static boolean available() {
        // Needs both the mod to be reported loaded and its gun interface to be loadable.
        return ModList.get().isLoaded("tacz") && loadClass(IGUN_CLASS) != null;
    }

    public static boolean isGun(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (gunHandle(stack) != null) {
            return true;
        }
        // If IGun loads but gave no handle, the stack is not a gun. The namespace and class-name
        // heuristics below apply only when the interface cannot be loaded.
        if (loadClass(IGUN_CLASS) != null) {
            return false;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String className = stack.getItem().getClass().getName().toLowerCase(Locale.ROOT);
        return "tacz".equals(itemId.getNamespace()) || className.startsWith("com.tacz.guns.");
    }

    public static boolean isPistol(ItemStack stack) {
        String type = gunType(stack);
        // Matching is by substring on the lowercased type. When the index has no type, gunType's
        // fallback includes the item id and display name, so a name containing "pistol" also makes
        // the stack a pistol.
        return type.contains("pistol") || type.contains("handgun") || type.contains("sidearm") || type.contains("revolver");
    }

    public static boolean isPrimaryGun(ItemStack stack) {
        // A primary is any gun whose type contains none of the pistol keywords and not "melee".
        return isGun(stack) && !isPistol(stack) && !gunType(stack).contains("melee");
    }

    public static String gunType(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        Object handle = gunHandle(stack);
        ResourceLocation gunId = gunId(handle, stack);
        Object index = commonGunIndex(gunId);
        // invoke on a null index returns null, and stringValue turns that into "", which leads to
        // the fallback below.
        String type = stringValue(invoke(index, "getType"));
        if (!type.isBlank()) {
            return type.toLowerCase(Locale.ROOT);
        }
        String fallback = (gunId == null ? BuiltInRegistries.ITEM.getKey(stack.getItem()).toString() : gunId.toString())
            + " " + stack.getHoverName().getString();
        return fallback.toLowerCase(Locale.ROOT);
    }

    public static String weaponId(ItemStack stack) {
        ResourceLocation gunId = gunId(gunHandle(stack), stack);
        ResourceLocation itemId = stack == null || stack.isEmpty()
            ? null
            : BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The TaCZ gun id wins over the item registry key, because many guns can share one item.
        ResourceLocation resolved = gunId == null ? itemId : gunId;
        return resolved == null ? "" : resolved.toString();
    }

    public static String fireMode(ItemStack stack) {
        // A null handle or a failed call gives null here and so "Unknown".
        Object mode = invoke(gunHandle(stack), "getFireMode", stack);
        if (mode == null) {
            return "Unknown";
        }
        String value = mode.toString().toUpperCase(Locale.ROOT);
        if (value.contains("AUTO")) {
            return "Automatic";
        }
        if (value.contains("SEMI")) {
            return "Semi-Auto";
        }
        if (value.contains("BURST")) {
            return "Burst";
        }
        // Any other mode is title-cased, for example "BOLT_ACTION" becomes "Bolt action".
        return title(value);
    }

    public static double punchThrough(ItemStack stack) {
        // A missing pierce key reads as 0 from the tag, and negative values clamp to 0.
        return Math.max(0.0D, baseGunStats(stack).getDouble("pierce"));
    }

    public static ItemStack findPrimary(Player player) {
        return findGun(player, false);
    }

    public static ItemStack findSecondary(Player player) {
        return findGun(player, true);
    }

    public static int findPrimarySlot(Player player) {
        return findGunSlot(player, false);
    }

    public static int findSecondarySlot(Player player) {
        return findGunSlot(player, true);
    }

    /**
     * Looks in the main hand, then the offhand, then (for players) every inventory slot, and
     * returns the first gun with a matching id.
     */
    public static ItemStack findMatchingGunStack(LivingEntity shooter, ResourceLocation gunId) {
        if (shooter == null) {
            return ItemStack.EMPTY;
        }
        ItemStack mainHand = shooter.getMainHandItem();
        if (matchesGun(mainHand, gunId)) {
            return mainHand;
        }
        ItemStack offhand = shooter.getOffhandItem();
        if (matchesGun(offhand, gunId)) {
            return offhand;
        }
        if (shooter instanceof Player player) {
            Inventory inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack candidate = inventory.getItem(slot);
                if (matchesGun(candidate, gunId)) {
                    return candidate;
                }
            }
        }
        return ItemStack.EMPTY;
    }

    public static void onArsenalDataSaved(ItemStack stack, CompoundTag weaponData) {}

    /**
     * Each entry is written only when its reflective call returned a Number, so an absent key
     * means the value could not be read.
     */
    public static CompoundTag baseGunStats(ItemStack stack) {
        CompoundTag data = new CompoundTag();
        Object handle = gunHandle(stack);
        if (handle == null) {
            return data;
        }
        ResourceLocation id = gunId(handle, stack);
        Object index = commonGunIndex(id);
        Object gunData = invoke(index, "getGunData");
        if (gunData == null) {
            return data;
        }

        // Bullet data is read from the index first and from the gun data only as a fallback.
        Object bulletData = invoke(index, "getBulletData");
        if (bulletData == null) {
            bulletData = invoke(gunData, "getBulletData");
        }
        putNumber(data, "baseDamage", invoke(bulletData, "getDamageAmount"));
        putInteger(data, "baseProjectiles", invoke(bulletData, "getBulletAmount"));
        putNumber(data, "pierce", invoke(bulletData, "getPierce"));
        putInteger(data, "magazine", invoke(gunData, "getAmmoAmount"));

        Object mode = invoke(handle, "getFireMode", stack);
        // RPM tries three sources in order: the handle with the stack, the gun data with the fire
        // mode, then the gun data with no arguments.
        Object rpm = invoke(handle, "getRPM", stack);
        if (!(rpm instanceof Number)) {
            rpm = invoke(gunData, "getRoundsPerMinute", mode);
        }
        if (!(rpm instanceof Number)) {
            rpm = invoke(gunData, "getRoundsPerMinute");
        }
        putInteger(data, "rpm", rpm);

        Object reloadData = invoke(gunData, "getReloadData");
        // Because invoke passes null through, missing reload data leaves both reload keys absent
        // instead of throwing.
        Object cooldown = invoke(reloadData, "getCooldown");
        putNumber(data, "reload", invoke(cooldown, "getTacticalTime"));
        putNumber(data, "emptyReload", invoke(cooldown, "getEmptyTime"));
        String type = stringValue(invoke(index, "getType"));
        if (!type.isBlank()) {
            data.putString("type", type);
        }
        // fireMode is always written, as "Unknown" when it cannot be read.
        data.putString("fireMode", fireMode(stack));
        return data;
    }

    private static ItemStack findGun(Player player, boolean pistol) {
        int slot = findGunSlot(player, pistol);
        return slot < 0 ? ItemStack.EMPTY : player.getInventory().getItem(slot);
    }

    private static int findGunSlot(Player player, boolean pistol) {
        if (player == null) {
            return -1;
        }
        Inventory inventory = player.getInventory();
        // The selected hotbar slot is checked first, so a held matching gun wins over one in an
        // earlier slot.
        int selected = inventory.selected;
        if (selected >= 0 && selected < inventory.getContainerSize()) {
            ItemStack hand = inventory.getItem(selected);
            if (isGun(hand) && isPistol(hand) == pistol) {
                return selected;
            }
        }
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack candidate = inventory.getItem(slot);
            if (isGun(candidate) && isPistol(candidate) == pistol) {
                return slot;
            }
        }
        // -1 signals no match, and findGun maps it to an empty stack.
        return -1;
    }

    private static boolean matchesGun(ItemStack stack, ResourceLocation expectedId) {
        if (!isGun(stack)) {
            return false;
        }
        ResourceLocation actualId = gunId(gunHandle(stack), stack);
        // A null expected id accepts any gun.
        return expectedId == null || expectedId.equals(actualId);
    }

    private static Object gunHandle(ItemStack stack) {
        Class<?> gunInterface = loadClass(IGUN_CLASS);
        return gunInterface == null ? null : invokeStatic(gunInterface, "getIGunOrNull", stack);
    }

    private static ResourceLocation gunId(Object handle, ItemStack stack) {
        Object value = invoke(handle, "getGunId", stack);
        if (value instanceof ResourceLocation id) {
            return id;
        }
        // Ids returned in other forms are parsed from their string, and an unparsable string
        // yields null.
        return value == null ? null : ResourceLocation.tryParse(value.toString());
    }

    private static Object commonGunIndex(ResourceLocation gunId) {
        if (gunId == null) {
            return null;
        }
        Class<?> api = loadClass(API_CLASS);
        Object value = api == null ? null : invokeStatic(api, "getCommonGunIndex", gunId);
        // The index may come back wrapped in an Optional, which is unwrapped here to the value or
        // null.
        return value instanceof Optional<?> optional ? optional.orElse(null) : value;
    }

    private static Class<?> loadClass(String name) {
        try {
            // Passing false loads the class without running its static initialisers. LinkageError
            // is caught alongside ClassNotFoundException, so a partly present mod also reads as
            // absent.
            return Class.forName(name, false, TaczCompat.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    private static Object invokeStatic(Class<?> owner, String methodName, Object... args) {
        return invokeMethod(owner, null, methodName, args);
    }

    private static Object invoke(Object target, String methodName, Object... args) {
        return target == null ? null : invokeMethod(target.getClass(), target, methodName, args);
    }

    // Calls the first public method whose name and arity match and whose parameters accept the arguments.
    private static Object invokeMethod(Class<?> owner, Object target, String methodName, Object... args) {
        // Any exception, from lookup or from the called method, returns null, the same as when no
        // method matches.
        try {
            for (Method method : owner.getMethods()) {
                if (!method.getName().equals(methodName)
                    || method.getParameterCount() != args.length
                    || (target == null && !Modifier.isStatic(method.getModifiers()))
                    || !accepts(method.getParameterTypes(), args)) {
                    continue;
                }
                return method.invoke(target, args);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
        return null;
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        for (int index = 0; index < parameterTypes.length; index++) {
            // A null argument fits any reference parameter but never a primitive one.
            if (args[index] == null) {
                if (parameterTypes[index].isPrimitive()) {
                    return false;
                }
                continue;
            }
            // Primitive parameter types are boxed, so that an Integer argument matches an int
            // parameter.
            Class<?> expected = wrap(parameterTypes[index]);
            if (!expected.isInstance(args[index])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static void putNumber(CompoundTag data, String key, Object value) {
        // Null and non-numeric values are skipped, leaving the key absent.
        if (value instanceof Number number) {
            data.putDouble(key, number.doubleValue());
        }
    }

    private static void putInteger(CompoundTag data, String key, Object value) {
        if (value instanceof Number number) {
            // intValue truncates, so 12.7 is stored as 12.
            data.putInt(key, number.intValue());
        }
    }

    private static String stringValue(Object value) {
        return value == null ? "" : value.toString();
    }

    private static String title(String value) {
        // Underscores become spaces and only the first letter is upper-cased. A blank value
        // becomes "Unknown".
        String normalized = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return normalized.isBlank() ? "Unknown" : Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }
}
