/*
 * Declares thirty mineral items and one creative tab in the "arsenal_station" namespace through
 * deferred registers, and attaches both registers to a mod event bus when register is called. Each
 * item goes through registerItem, which queues a plain Item supplier and records its holder in an
 * insertion-ordered map keyed by path. The tab shows all thirty items in declaration order and
 * uses the first one as its icon. Its holders are resolved only when the tab builds its contents,
 * after registration has run. register must be called during mod setup, or none of the queued
 * entries is ever created.
 */
package dev.denis1888.arsenalstation.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LandscapeResourceRegistries {
    /**
     * The namespace must match the "arsenal_station:" prefix the star-map mining code puts before
     * its item paths, and each path passed to registerItem must match a path in those tables, or
     * mined drops resolve to no item.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "arsenal_station");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "arsenal_station");
    /**
     * Maps each registered path to its holder, in declaration order; only registerItem writes to
     * it.
     */
    private static final Map<String, DeferredHolder<Item, Item>> BY_ID = new LinkedHashMap<>();

    /**
     * Static initializers run top to bottom, so ITEMS and BY_ID above must already be set when
     * these calls to registerItem run; moving these fields above them would hand registerItem null
     * fields.
     */
    public static final DeferredHolder<Item, Item> COPRUN = registerItem("coprun");
    public static final DeferredHolder<Item, Item> PYROL = registerItem("pyrol");
    public static final DeferredHolder<Item, Item> FERROS = registerItem("ferros");
    public static final DeferredHolder<Item, Item> AURON = registerItem("auron");
    public static final DeferredHolder<Item, Item> AZURITE = registerItem("azurite");
    public static final DeferredHolder<Item, Item> DEVAR = registerItem("devar");
    public static final DeferredHolder<Item, Item> VERIDOS = registerItem("veridos");
    public static final DeferredHolder<Item, Item> CRIMZIAN = registerItem("crimzian");
    public static final DeferredHolder<Item, Item> SENTIRUM = registerItem("sentirum");
    public static final DeferredHolder<Item, Item> NYTH = registerItem("nyth");
    public static final DeferredHolder<Item, Item> AXIDITE = registerItem("axidite");
    public static final DeferredHolder<Item, Item> TRAVORIDE = registerItem("travoride");
    public static final DeferredHolder<Item, Item> VENEROL = registerItem("venerol");
    public static final DeferredHolder<Item, Item> HESPERON = registerItem("hesperon");
    public static final DeferredHolder<Item, Item> PHASMIN = registerItem("phasmin");
    public static final DeferredHolder<Item, Item> NOCTRUL = registerItem("noctrul");
    public static final DeferredHolder<Item, Item> GOBLITE = registerItem("goblite");
    public static final DeferredHolder<Item, Item> AMARAST = registerItem("amarast");
    public static final DeferredHolder<Item, Item> ZODIAN = registerItem("zodian");
    public static final DeferredHolder<Item, Item> THYST = registerItem("thyst");
    public static final DeferredHolder<Item, Item> ADRAMALIUM = registerItem("adramalium");
    public static final DeferredHolder<Item, Item> BAPHOLITE = registerItem("bapholite");
    public static final DeferredHolder<Item, Item> NAMALON = registerItem("namalon");
    public static final DeferredHolder<Item, Item> THAUMICA = registerItem("thaumica");
    public static final DeferredHolder<Item, Item> DAGONIC = registerItem("dagonic");
    public static final DeferredHolder<Item, Item> TIAMETRITE = registerItem("tiametrite");
    public static final DeferredHolder<Item, Item> HECIPHRON = registerItem("heciphron");
    public static final DeferredHolder<Item, Item> NECRATHENE = registerItem("necrathene");
    public static final DeferredHolder<Item, Item> EMBOLOS = registerItem("embolos");
    public static final DeferredHolder<Item, Item> XENORHAST = registerItem("xenorhast");

    /**
     * Declared after every item field, so the lambdas below refer to holders that already exist,
     * though they call get() only later, when the tab is built after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LANDSCAPE_RESOURCES_TAB =
            CREATIVE_TABS.register("landscape_resources", () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 1)
                    .title(Component.translatable("itemGroup.arsenal_station.landscape_resources"))
                    .icon(() -> new ItemStack(COPRUN.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(COPRUN.get());
                        output.accept(PYROL.get());
                        output.accept(FERROS.get());
                        output.accept(AURON.get());
                        output.accept(AZURITE.get());
                        output.accept(DEVAR.get());
                        output.accept(VERIDOS.get());
                        output.accept(CRIMZIAN.get());
                        output.accept(SENTIRUM.get());
                        output.accept(NYTH.get());
                        output.accept(AXIDITE.get());
                        output.accept(TRAVORIDE.get());
                        output.accept(VENEROL.get());
                        output.accept(HESPERON.get());
                        output.accept(PHASMIN.get());
                        output.accept(NOCTRUL.get());
                        output.accept(GOBLITE.get());
                        output.accept(AMARAST.get());
                        output.accept(ZODIAN.get());
                        output.accept(THYST.get());
                        output.accept(ADRAMALIUM.get());
                        output.accept(BAPHOLITE.get());
                        output.accept(NAMALON.get());
                        output.accept(THAUMICA.get());
                        output.accept(DAGONIC.get());
                        output.accept(TIAMETRITE.get());
                        output.accept(HECIPHRON.get());
                        output.accept(NECRATHENE.get());
                        output.accept(EMBOLOS.get());
                        output.accept(XENORHAST.get());
                    })
                    .build());

    private LandscapeResourceRegistries() {
    }

    /**
     * Each item uses default Item.Properties. The supplier is queued and not run here, so the
     * returned holder cannot be resolved until the registry event has fired.
     */
    private static DeferredHolder<Item, Item> registerItem(String id) {
        DeferredHolder<Item, Item> holder = ITEMS.register(id, () -> new Item(new Item.Properties()));
        BY_ID.put(id, holder);
        return holder;
    }

    /**
     * Both registers must be attached to the same mod bus before registration fires; the order of
     * the two calls does not matter, because the tab reads its items lazily.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
        CREATIVE_TABS.register(eventBus);
    }
}
