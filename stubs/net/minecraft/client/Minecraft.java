// Stand-in for Minecraft's Minecraft: a plain replacement written from the mod's calls.
// Launcher API (stand-in only):
//   Minecraft.start(Player serverPlayer)                   -> makes the ClientLevel (view of the player's server level) and the
//                                                             LocalPlayer (same UUID/id), posts ClientPlayerNetworkEvent.LoggingIn
//   Minecraft.start(LocalPlayer player, ClientLevel level) -> the same with objects made by the caller
//   Minecraft.getInstance().stop()                         -> posts LoggingOut, closes the screen, clears player/level
//   tickClient()                  -> ClientTickEvent.Pre, screen.tick(), the local player syncs with its server twin and ticks
//                                    (a new ClientLevel when the server moved it to another level), entities that left the
//                                    client level post EntityLeaveLevelEvent, camera, particles tick, ClientTickEvent.Post
//   pressKey(int glfwKey)         -> screen open: screen.keyPressed(key, 0, 0) (+keyReleased); else clicks matching KeyMappings
//   typeText(String text)         -> screen.charTyped for each char
//   mouseClick(x, y, button) / mouseRelease(x, y, button) / mouseDrag(x, y, button, dx, dy) / mouseScroll(x, y, dy) / mouseMove(x, y)
//   shiftDown (field)             -> whether Shift is held for Screen.hasShiftDown()
//   renderFrame()                 -> List<String> of the text drawn in one frame (level stages, living entities, HUD unless
//                                    hideGui, screen), each "text  @x,y" in GUI pixels (960x540) or just "text" for world labels;
//                                    the live particles as one line "particles: <type> xN, ..." (ParticleEngine.describeParticles)
//   getSoundManager().takePlayed() -> sounds played since the last call (the Arsenal click sound)
//   lastFrame()                   -> the list of the previous renderFrame()
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    // Held modifier key as the launcher sets it (Screen.hasShiftDown()).
    public boolean shiftDown;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private List<String> lastFrame = List.of();
    // The GUI size of a 1920x1080 window at GUI scale 2.
    private final int width = 960;
    private final int height = 540;
    private double mouseX;
    private double mouseY;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public static Minecraft start(Player serverPlayer) {
        ClientLevel level = new ClientLevel(serverPlayer.level());
        return start(new LocalPlayer(level, serverPlayer), level);
    }

    public static Minecraft start(LocalPlayer player, ClientLevel level) {
        INSTANCE.player = player;
        INSTANCE.level = level;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        return INSTANCE;
    }

    public void stop() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        particleEngine.clear();
        player = null;
        level = null;
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, width, height);
    }

    public boolean isPaused() {
        return false;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    // --- launcher API ---

    public void tickClient() {
        postOnClient(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (player != null) {
            player.clientTick();
            level.tick();
            setupCamera();
        }
        particleEngine.tick();
        postOnClient(new ClientTickEvent.Post());
    }

    // The server's respawn packet for a level change, in order with the payloads around it: the open screen closes
    // (the game shows its level-loading screen) and the client gets a view of the new level.
    public void levelChanged(Player serverPlayer) {
        if (player == null || player.serverPlayer() != serverPlayer) return;
        setScreen(null);
        level = new ClientLevel(serverPlayer.level());
        particleEngine.clear();
        player.setLevel(level);
    }

    // A client event: its listeners run as client code (see ClientLevel.setClientSide).
    private static void postOnClient(net.neoforged.bus.api.Event event) {
        boolean side = ClientLevel.setClientSide(true);
        try {
            NeoForge.EVENT_BUS.post(event);
        } finally {
            ClientLevel.setClientSide(side);
        }
    }

    public void pressKey(int key) {
        if (screen != null) {
            Screen target = screen;
            target.keyPressed(key, 0, 0);
            target.keyReleased(key, 0, 0);
        } else {
            InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
            KeyMapping.set(input, true);
            KeyMapping.click(input);
            KeyMapping.set(input, false);
        }
    }

    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    public boolean mouseClick(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseClicked(x, y, button);
    }

    public boolean mouseRelease(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseReleased(x, y, button);
    }

    public boolean mouseDrag(double x, double y, int button, double dragX, double dragY) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseDragged(x, y, button, dragX, dragY);
    }

    public boolean mouseScroll(double x, double y, double scrollY) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseScrolled(x, y, 0.0D, scrollY);
    }

    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) screen.mouseMoved(x, y);
    }

    private void setupCamera() {
        CameraType type = options.getCameraType();
        gameRenderer.getMainCamera().setup(level, player, !type.isFirstPerson(), type == CameraType.THIRD_PERSON_FRONT, 1.0F);
    }

    public List<String> renderFrame() {
        List<String> frame = new ArrayList<>();
        GuiGraphics.beginFrame(frame);
        try {
            if (player != null && level != null) {
                setupCamera();
                for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                    NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), deltaTracker));
                }
                for (Entity entity : level.visibleEntities()) {
                    if (entity instanceof LivingEntity living && (entity != player || !options.getCameraType().isFirstPerson())) {
                        PoseStack pose = new PoseStack();
                        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, pose, renderBuffers.bufferSource(), 1.0F));
                    }
                }
                String particles = particleEngine.describeParticles();
                if (particles != null) frame.add(particles);
            }
            GuiGraphics graphics = new GuiGraphics(this, width, height);
            if (!options.hideGui) {
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, deltaTracker));
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
            }
            if (screen != null) screen.render(graphics, (int) mouseX, (int) mouseY, 1.0F);
        } finally {
            GuiGraphics.endFrame();
        }
        lastFrame = List.copyOf(frame);
        return lastFrame;
    }

    public List<String> lastFrame() {
        return lastFrame;
    }
}
