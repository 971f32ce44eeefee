// Stand-in launcher: does FML's and the game's part of the start (finds the mod, buses, registration events, an integrated
// server with one player, the client side) and then reads console lines, one player action each.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    // Where the mods are: TACZ (the optional second mod, when its stand-in is on the class path), then Arsenal Station.
    private static final List<String> MOD_PACKAGES = List.of("com.tacz.guns", "dev.denis1888.arsenalstation");
    private static final StringBuilder OUTPUT = new StringBuilder();
    private static MinecraftServer server;

    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        boot();
        print("Ready. Type 'help' for the console lines.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            run(line);
        }
        shutdown();
    }

    /** Prints a console line (and keeps it for the running {@link #run} call). */
    public static synchronized void print(String line) {
        OUTPUT.append(line).append('\n');
        System.out.println(line);
    }

    public static MinecraftServer server() { return server; }

    public static ServerPlayer player() { return server.getPlayerList().getPlayers().getFirst(); }

    // ---- the start ----------------------------------------------------------------------------------------------------

    /** FML's part (mods, buses, subscribers, registration) then the game's (server, player, client). Runs once. */
    public static synchronized void boot() {
        if (server != null) return;
        try {
            FMLEnvironment.dist = Dist.CLIENT;
            List<IEventBus> modBuses = new ArrayList<>();
            for (String modPackage : MOD_PACKAGES) {
                List<Class<?>> classes = modClasses(modPackage);
                Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst().orElse(null);
                if (modClass == null) continue;
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
                // Only a public constructor taking exactly (IEventBus, ModContainer) is found
                // here, whereas NeoForge also accepts mod constructors with fewer or other allowed
                // parameters, such as Dist.
                modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                for (Class<?> type : classes) {
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber == null || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) continue;
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
                modBuses.add(modBus);
            }
            if (modBuses.isEmpty()) throw new IllegalStateException("No @Mod class in " + MOD_PACKAGES);
            for (IEventBus modBus : modBuses) RegisterEvent.postAll(modBus);
            for (IEventBus modBus : modBuses) modBus.post(new RegisterPayloadHandlersEvent());
            for (IEventBus modBus : modBuses) modBus.post(new RegisterKeyMappingsEvent());
            for (IEventBus modBus : modBuses) modBus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            startServer();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to start the mods", e);
        }
    }

    private static void startServer() {
        server = new MinecraftServer(dimensions());
        server.setConsole(Launcher::print);
        registerHostCommands(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerLevel overworld = server.overworld();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) overworld.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        overworld.setDefaultSpawnPos(new BlockPos(0, 64, 0), 0.0F);
        ServerPlayer player = new ServerPlayer(server, overworld, "Player");
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.start(player);
    }

    public static synchronized void shutdown() {
        if (server == null) return;
        Minecraft.getInstance().stop();
        server.stop();
        server = null;
    }

    // A mod's classes, found on the class path (directories and jars) under its package; mixins are not loaded.
    private static List<Class<?>> modClasses(String modPackage) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        for (String path : resources(modPackage.replace('.', '/'))) {
            if (!path.endsWith(".class") || path.contains("/mixin/")) continue;
            String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
            classes.add(Class.forName(name, false, Launcher.class.getClassLoader()));
        }
        return classes;
    }

    // The dimensions the data declares: data/<namespace>/dimension/<path>.json -> <namespace>:<path>.
    private static List<ResourceKey<Level>> dimensions() {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        for (String path : resources("data")) {
            String[] parts = path.split("/", 4);
            if (parts.length == 4 && parts[2].equals("dimension") && path.endsWith(".json")) {
                String id = parts[3].substring(0, parts[3].length() - ".json".length());
                keys.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(parts[1], id)));
            }
        }
        return keys;
    }

    // Every resource path under the prefix, in all class path roots that have it.
    private static Set<String> resources(String prefix) {
        Set<String> out = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = Launcher.class.getClassLoader().getResources(prefix);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(prefix + "/") && !entry.isDirectory()) out.add(entry.getName());
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    Path root = dir;
                    for (String ignored : prefix.split("/")) root = root.getParent();
                    Path base = root;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile)
                                .forEach(file -> out.add(base.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list class path resources under " + prefix, e);
        }
        return out;
    }

    // ---- the host's own commands (vanilla-like) -------------------------------------------------------------------------

    private static void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
                .then(Commands.argument("item", StringArgumentType.word())
                        .executes(ctx -> give(ctx, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                                .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count"))))));
        dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("block", StringArgumentType.word()).executes(Launcher::setblock))))));
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
                .then(Commands.argument("entity", StringArgumentType.word())
                        .executes(ctx -> summon(ctx, null))
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("y", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(ctx -> summon(ctx, new Vec3(IntegerArgumentType.getInteger(ctx, "x") + 0.5,
                                                        IntegerArgumentType.getInteger(ctx, "y"),
                                                        IntegerArgumentType.getInteger(ctx, "z") + 0.5))))))));
        // tp <x> <y> <z>: the player walks there (within its level), e.g. to a mission's extraction.
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer()).executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    player.teleportTo(IntegerArgumentType.getInteger(ctx, "x") + 0.5, IntegerArgumentType.getInteger(ctx, "y"),
                                            IntegerArgumentType.getInteger(ctx, "z") + 0.5);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Teleported " + player.getScoreboardName()
                                            + " to " + player.blockPosition().toShortString()), true);
                                    return 1;
                                })))));
    }

    // An item id, or a TACZ gun id of the gun-data file (made by the TACZ stand-in).
    private static ItemStack stackFor(String id, int count) throws CommandSyntaxException {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location != null && BuiltInRegistries.ITEM.containsKey(location)) {
            return new ItemStack(BuiltInRegistries.ITEM.get(location), count);
        }
        try {
            Object gun = Class.forName("com.tacz.guns.item.ModernKineticGunItem").getMethod("makeGun", String.class).invoke(null, id);
            if (gun instanceof ItemStack stack && !stack.isEmpty()) return stack;
        } catch (ReflectiveOperationException ignored) {
            // no TACZ on the class path
        }
        throw new CommandSyntaxException("Unknown item '" + id + "'");
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The whole count goes into one stack here, capped at a fixed 6400 by the argument.
        // Vanilla /give splits the count into stacks of the item's maximum size and limits it to
        // 100 such stacks.
        ItemStack stack = stackFor(StringArgumentType.getString(ctx, "item"), count);
        String name = stack.getHoverName().getString();
        player.getInventory().placeItemBackInInventory(stack);
        ctx.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + name + "] to " + player.getScoreboardName()), true);
        return 1;
    }

    /**
     * Only a bare block id is accepted and placed as its default state, whereas vanilla /setblock
     * also takes block state properties, NBT and a placement mode.
     */
    private static int setblock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "block");
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null || !BuiltInRegistries.BLOCK.containsKey(location)) throw new CommandSyntaxException("Unknown block '" + id + "'");
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                IntegerArgumentType.getInteger(ctx, "z"));
        ctx.getSource().getLevel().setBlock(pos, BuiltInRegistries.BLOCK.get(location).defaultBlockState(), Block.UPDATE_ALL);
        ctx.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.toShortString() + " to " + location), true);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 at) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "entity");
        EntityType<?> type = EntityType.byId(id);
        ServerLevel level = ctx.getSource().getLevel();
        Entity entity = type == null ? null : type.create(level);
        if (entity == null || entity instanceof ItemEntity) throw new CommandSyntaxException("Can't summon '" + id + "'");
        Vec3 pos = at != null ? at : ctx.getSource().getPosition();
        entity.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, MobSpawnType.COMMAND));
            if (event.isCanceled() || event.isSpawnCancelled()) throw new CommandSyntaxException("Unable to summon entity");
        }
        if (!level.addFreshEntity(entity)) throw new CommandSyntaxException("Unable to summon entity");
        ctx.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString() + " (id " + entity.getId() + ")"), true);
        return 1;
    }

    // ---- console lines ------------------------------------------------------------------------------------------------

    /** Runs one console line (one player action) and returns what it printed. */
    public static synchronized String run(String rawLine) {
        boot();
        OUTPUT.setLength(0);
        String line = rawLine.trim();
        if (line.isEmpty() || line.startsWith("#")) return "";
        String[] args = line.split("\\s+");
        // A mouse line ending in "shift" holds Shift while it runs (Screen.hasShiftDown()).
        Minecraft.getInstance().shiftDown = args.length > 3 && "shift".equalsIgnoreCase(args[args.length - 1])
                && List.of("click", "move", "drag", "scroll").contains(args[0].toLowerCase(Locale.ROOT));
        if (Minecraft.getInstance().shiftDown) args = Arrays.copyOf(args, args.length - 1);
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player(), 4), line);
            } else {
                switch (args[0].toLowerCase(Locale.ROOT)) {
                    case "tick" -> {
                        int n = args.length > 1 ? Integer.parseInt(args[1]) : 1;
                        for (int i = 0; i < n; i++) tick();
                    }
                    case "key" -> {
                        Minecraft.getInstance().pressKey(keyCode(args[1]));
                        tick();
                    }
                    case "esc" -> Minecraft.getInstance().pressKey(256);
                    case "click" -> {
                        double x = Double.parseDouble(args[1]), y = Double.parseDouble(args[2]);
                        int button = args.length > 3 ? Integer.parseInt(args[3]) : 0;
                        Minecraft.getInstance().mouseMove(x, y);
                        Minecraft.getInstance().mouseClick(x, y, button);
                        Minecraft.getInstance().mouseRelease(x, y, button);
                    }
                    case "move" -> Minecraft.getInstance().mouseMove(Double.parseDouble(args[1]), Double.parseDouble(args[2]));
                    case "drag" -> drag(args);
                    case "scroll" -> Minecraft.getInstance().mouseScroll(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                            Double.parseDouble(args[3]));
                    case "type" -> Minecraft.getInstance().typeText(line.substring(line.indexOf(' ') + 1));
                    case "frame" -> Minecraft.getInstance().renderFrame().forEach(Launcher::print);
                    case "use" -> {
                        if (args.length >= 4) useBlock(new BlockPos(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])));
                        else useItem();
                    }
                    case "break" -> breakBlock(new BlockPos(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])));
                    case "attack" -> attack(Integer.parseInt(args[1]));
                    case "shoot" -> shoot(Integer.parseInt(args[1]));
                    case "slot" -> selectSlot(Integer.parseInt(args[1]));
                    case "drop" -> drop(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1);
                    case "creative" -> creative(line.substring(line.indexOf(' ') + 1).trim());
                    case "entities" -> entities();
                    case "inv" -> inventory();
                    case "tooltip" -> tooltip();
                    case "respawn" -> respawn();
                    case "help" -> help();
                    default -> print("Unknown console line: " + line + " (type 'help')");
                }
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            if (e instanceof ArrayIndexOutOfBoundsException || e instanceof NumberFormatException) {
                print("Bad arguments for '" + args[0] + "' (type 'help')");
            } else {
                print("Error: " + e);
                if (e instanceof RuntimeException && !(e instanceof IllegalArgumentException)) e.printStackTrace();
            }
        }
        return OUTPUT.toString();
    }

    /** One game tick: the server, then the client. */
    public static void tick() {
        // Both sides run one after the other on the calling thread, unlike the game, where the
        // integrated server ticks on its own thread.
        server.tick();
        Minecraft.getInstance().tickClient();
    }

    private static int keyCode(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.length() == 1) return key.charAt(0);
        return switch (key) {
            case "ESC", "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "DELETE" -> 261;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "SPACE" -> 32;
            default -> {
                if (key.matches("F\\d+")) yield 289 + Integer.parseInt(key.substring(1));
                throw new IllegalArgumentException("Unknown key " + name);
            }
        };
    }

    // drag <x1> <y1> <x2> <y2> [button]: press, move in steps, release
    private static void drag(String[] args) {
        Minecraft mc = Minecraft.getInstance();
        double x1 = Double.parseDouble(args[1]), y1 = Double.parseDouble(args[2]);
        double x2 = Double.parseDouble(args[3]), y2 = Double.parseDouble(args[4]);
        int button = args.length > 5 ? Integer.parseInt(args[5]) : 0;
        mc.mouseMove(x1, y1);
        mc.mouseClick(x1, y1, button);
        int steps = 4;
        double px = x1, py = y1;
        for (int i = 1; i <= steps; i++) {
            double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            mc.mouseDrag(x, y, button, x - px, y - py);
            px = x;
            py = y;
        }
        mc.mouseRelease(x2, y2, button);
    }

    // Right-click on a block, as the game does it: RightClickBlock, then the block's useItemOn, then useWithoutItem.
    private static void useBlock(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Unlike the game, sneaking with an item in hand never skips the block's handlers here.
        // The held item's own useOn is also never tried after the block passes, so only the event
        // and the block decide the result.
        for (InteractionHand hand : InteractionHand.values()) {
            PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
            if (event.isCanceled()) {
                print("[use] cancelled: " + event.getCancellationResult());
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) {
                print("[use] " + state + ": " + itemResult);
                return;
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) {
                    print("[use] " + state + ": " + result);
                    return;
                }
            }
        }
        print("[use] " + state + ": nothing happened");
    }

    // Right-click with the held item: RightClickItem (the stand-in's items have no use action of their own).
    private static void useItem() {
        ServerPlayer player = player();
        for (InteractionHand hand : InteractionHand.values()) {
            PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
            print("[use] " + hand + " " + player.getItemInHand(hand) + ": "
                    + (event.isCanceled() ? "cancelled (" + event.getCancellationResult() + ")" : "PASS"));
        }
    }

    private static void breakBlock(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            print("[break] nothing to break at " + pos.toShortString());
            return;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            print("[break] cancelled");
            return;
        }
        // Only removeBlock runs here. The game also calls the block's playerWillDestroy and
        // destroy hooks and lets the held tool take its mining damage.
        level.removeBlock(pos, false);
        print("[break] " + state + " at " + pos.toShortString());
        // As the game does: the block's loot table drops when no tool is needed or the held tool fits.
        if (!state.requiresCorrectToolForDrops() || player.getMainHandItem().getDestroySpeed(state) > 1.0F) dropBlockLoot(level, pos, state);
    }

    // The block's loot table (data/<ns>/loot_table/blocks/<path>.json) drops as item entities.
    private static void dropBlockLoot(ServerLevel level, BlockPos pos, BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(null, 0L, stack -> {
            ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
            print("[break] dropped " + drop.getItem() + " (id " + drop.getId() + ")");
        });
    }

    private static LivingEntity target(int id) {
        Entity entity = player().level().getEntity(id);
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) throw new IllegalArgumentException("No living entity with id " + id);
        return living;
    }

    private static void attack(int id) {
        LivingEntity target = target(id);
        float before = target.getHealth() + target.getAbsorptionAmount();
        player().attack(target);
        print("[attack] " + describe(target) + (before == target.getHealth() + target.getAbsorptionAmount() ? " (no damage)" : ""));
    }

    // The TACZ stand-in fires the held gun (com.tacz.guns.StandInShot.shoot(shooter, target) returns a line).
    private static void shoot(int id) {
        LivingEntity target = target(id);
        try {
            Object result = Class.forName("com.tacz.guns.StandInShot").getMethod("shoot", LivingEntity.class, LivingEntity.class)
                    .invoke(null, player(), target);
            print("[shoot] " + result);
        } catch (ReflectiveOperationException e) {
            print("[shoot] TACZ is not on the class path");
        }
    }

    // slot <1-9>: the hotbar slot the number keys select (the client's choice, sent to the server).
    private static void selectSlot(int n) {
        if (n < 1 || n > 9) throw new IllegalArgumentException("slot must be 1-9");
        player().getInventory().selected = n - 1;
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) local.getInventory().selected = n - 1;
        print("[slot] " + n + ": " + player().getMainHandItem());
    }

    // drop <item> [count]: an item entity at the player's feet, picked up as the ticks pass.
    private static void drop(String id, int count) throws CommandSyntaxException {
        ServerPlayer player = player();
        ItemEntity item = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stackFor(id, count));
        item.setDefaultPickUpDelay();
        player.level().addFreshEntity(item);
        print("[drop] " + item.getItem() + " (id " + item.getId() + ")");
    }

    // The creative inventory's search: the first stack of the creative tabs whose name holds the text, taken into the inventory.
    private static void creative(String text) {
        ItemStack found = BuiltInRegistries.CREATIVE_MODE_TAB.stream().flatMap(tab -> tab.getDisplayItems().stream())
                .filter(stack -> stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No creative tab item matches '" + text + "'"));
        player().getInventory().add(found.copy());
        print("[creative] " + found.getHoverName().getString());
    }

    private static String describe(Entity entity) {
        StringBuilder out = new StringBuilder("#" + entity.getId() + " " + entity.getType().id());
        out.append(" '").append(entity.getName().getString()).append("'");
        if (entity instanceof LivingEntity living) {
            out.append(String.format(Locale.ROOT, " hp=%.1f/%.1f", living.getHealth(), living.getMaxHealth()));
            if (living.getAbsorptionAmount() > 0) out.append(String.format(Locale.ROOT, " shield=%.1f", living.getAbsorptionAmount()));
            if (!living.isAlive()) out.append(" dead");
        }
        if (entity instanceof ItemEntity item) out.append(" ").append(item.getItem());
        out.append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", entity.getX(), entity.getY(), entity.getZ()));
        return out.toString();
    }

    private static void entities() {
        ServerPlayer player = player();
        print("Level " + player.level().dimension().location() + ", tick " + server.getTickCount());
        player.level().getAllEntities().stream()
                .filter(entity -> entity.distanceToSqr(player) <= 64.0 * 64.0)
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .forEach(entity -> print(describe(entity)));
    }

    private static void inventory() {
        ServerPlayer player = player();
        print("Selected hotbar slot " + (player.getInventory().selected + 1));
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) print("slot " + slot + ": " + stack + " '" + stack.getHoverName().getString() + "'");
        }
    }

    private static void tooltip() {
        ItemStack stack = player().getMainHandItem();
        LocalPlayer local = Minecraft.getInstance().player;
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, local, TooltipFlag.NORMAL)) print(line.getString());
    }

    private static void respawn() {
        ServerPlayer old = player();
        if (old.isAlive()) {
            print("[respawn] the player is alive");
            return;
        }
        ServerPlayer fresh = server.getPlayerList().respawn(old, false);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(fresh.level());
        mc.player = new LocalPlayer(mc.level, fresh);
        print("[respawn] at " + fresh.blockPosition().toShortString());
    }

    private static void help() {
        for (String line : List.of(
                "/<command> ...          chat command (the player is an operator); host commands: /give <item> [count],",
                "                        /setblock <x> <y> <z> <block>, /summon <entity> [x y z], /tp <x> <y> <z>",
                "tick [n]                let n game ticks pass (server, then client)",
                "key <name>              press a key (Z, J, ESC, ENTER, ...), then one tick passes",
                "esc                     press Escape",
                "click <x> <y> [button] | move <x> <y> | drag <x1> <y1> <x2> <y2> [button] | scroll <x> <y> <amount>",
                "                        mouse input on the open screen; end the line with 'shift' to hold Shift",
                "type <text>             type text into the open screen",
                "frame                   print the text one frame draws (screen and HUD) and its live particles by type",
                "use <x> <y> <z> | use   right-click a block | the held item",
                "break <x> <y> <z>       break a block",
                "attack <id> | shoot <id>  melee hit | fire the held TACZ gun at an entity",
                "slot <1-9>              select a hotbar slot",
                "drop <item> [count]     drop an item entity at the player's feet",
                "creative <text>         take the first creative-tab item whose name holds the text (e.g. 'vitality', 'riven mod')",
                "entities | inv | tooltip  nearby entities | inventory | held item's tooltip",
                "respawn                 respawn after death",
                "quit")) {
            print(line);
        }
    }
}
