/*
 * Scales a gun's rounds per minute by the installed fire_rate arsenal bonus, by hooking TaCZ's
 * attachment property event at run time. register subscribes once, by class name, at lowest
 * priority, so the cached value is adjusted after other listeners. applyFireRate then reads the
 * shooter, gun and property cache through reflection and writes back the scaled RPM. Any
 * reflective failure is logged and the event is left unchanged.
 */
package dev.denis1888.arsenalstation.compat.tacz;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;

public final class TaczRuntimeIntegration {
    /**
     * Set only after a successful subscription, so later calls do nothing, while a failed attempt
     * can still be retried.
     */
    private static boolean registered;

    private TaczRuntimeIntegration() {}

    public static void register() {
        if (registered || !TaczCompat.available()) {
            return;
        }
        try {
            // The cast is unchecked, because the event type is only known by name at run time.
            Class<Event> eventClass = (Class<Event>) Class.forName(
                "com.tacz.guns.api.event.common.AttachmentPropertyEvent"
            );
            Consumer<Event> listener = TaczRuntimeIntegration::applyFireRate;
            // The false argument means cancelled events are not delivered to this listener.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, eventClass, listener);
            registered = true;
            ArsenalStationMod.LOGGER.info("Registered TaCZ Arsenal property integration");
        } catch (ReflectiveOperationException | LinkageError ex) {
            ArsenalStationMod.LOGGER.warn("TaCZ property integration is unavailable; stable damage integration remains active", ex);
        }
    }

    private static void applyFireRate(Event event) {
        try {
            LivingEntity shooter = (LivingEntity) event.getClass().getMethod("getShooter").invoke(event);
            ItemStack weapon = (ItemStack) event.getClass().getMethod("getGunItem").invoke(event);
            Object propertyCache = event.getClass().getMethod("getCacheProperty").invoke(event);
            // If any part is missing, the event is left untouched.
            if (shooter == null || weapon == null || weapon.isEmpty() || propertyCache == null) {
                return;
            }
            ArsenalCategory category = TaczCompat.isPistol(weapon) ? ArsenalCategory.SECONDARY : ArsenalCategory.PRIMARY;
            // Same clamp as TaczArsenalStats.fireRateInterval, so both paths apply an equal
            // multiplier from installed stats only.
            double multiplier = Math.max(0.05D, 1.0D + ArsenalStatCalculator.installedStatBonus(
                ArsenalData.getWeaponData(weapon), category, "fire_rate"
            ));
            Class<?> gunPropertyClass = Class.forName("com.tacz.guns.api.GunProperty");
            Field rpmField = Class.forName("com.tacz.guns.api.GunProperties").getField("ROUNDS_PER_MINUTE");
            Object rpmProperty = rpmField.get(null);
            Method getter = propertyCache.getClass().getMethod("getCache", gunPropertyClass);
            Object original = getter.invoke(propertyCache, rpmProperty);
            // Only a numeric cached RPM is scaled; anything else is left as it is.
            if (!(original instanceof Number rpm)) {
                return;
            }
            Method setter = propertyCache.getClass().getMethod("setCache", gunPropertyClass, Object.class);
            // Example: 600 RPM with +20% fire rate gives 720. The stored value is at least 1.
            setter.invoke(propertyCache, rpmProperty, Math.max(1, (int) Math.round(rpm.doubleValue() * multiplier)));
        } catch (ReflectiveOperationException | LinkageError ex) {
            // Logged at debug level, because this runs on each property event and a failure would
            // otherwise repeat in normal logs.
            ArsenalStationMod.LOGGER.debug("Could not apply TaCZ fire-rate property", ex);
        }
    }
}
