/*
 * Holds a private copy of the mission state and tracks the selected tab, which defaults to
 * PERFORMANCE. It also keeps hover flags that render recomputes every frame through
 * MissionMenuGeometry. The player's FOV setting and the screen size are passed to that geometry so
 * the hit tests line up with the perspective view. Clicks switch tabs or, on the LEAVE tab, send a
 * leave action to the server and close the screen. Package-private accessors expose the tab, the
 * hover flags and a copy of the state.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class MissionMenuScreen extends Screen {
    private CompoundTag state;
    private Tab tab = Tab.PERFORMANCE;
    private Tab hoveredTab;
    private boolean leaveHovered;

    public MissionMenuScreen(CompoundTag state) {
        super(Component.literal("Mission Menu"));
        // A null state becomes an empty tag, so later getCompound calls never see null.
        this.state = state == null ? new CompoundTag() : state.copy();
    }

    public void sync(CompoundTag newState) {
        state = newState == null ? new CompoundTag() : newState.copy();
        // getCompound returns an empty tag when the key is absent, so losing the active mission
        // closes this screen.
        if (state.getCompound("activeMission").isEmpty()) {
            Minecraft.getInstance().setScreen(null);
        }
    }

    CompoundTag state() {
        // Returns a copy so callers cannot change the state this screen holds.
        return state.copy();
    }

    Tab tab() {
        return tab;
    }

    Tab hoveredTab() {
        return hoveredTab;
    }

    boolean leaveHovered() {
        return leaveHovered;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoveredTab = tabAt(mouseX, mouseY);
        // The leave button only counts as hovered while the LEAVE tab is selected.
        leaveHovered = tab == Tab.LEAVE && leaveButtonContains(mouseX, mouseY);

        graphics.fill(0, 0, width, height, 0x22000000);

        int hintWidth = Math.min(230, width - 24);
        int hintX = (width - hintWidth) / 2;
        graphics.fill(hintX, height - 25, hintX + hintWidth, height - 7, 0xAA071119);
        graphics.renderOutline(hintX, height - 25, hintWidth, 18, 0x9919E9FF);
        graphics.drawCenteredString(font, "Z / ESC  RETURN TO MISSION", width / 2, height - 20, 0xFFD8FDFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every mouse button other than the left one is swallowed without doing anything.
        if (button != 0) {
            return true;
        }

        // A tab hit is checked before the leave button, so a tab click never also triggers leave.
        Tab selected = tabAt(mouseX, mouseY);
        if (selected != null) {
            tab = selected;
            return true;
        }

        if (tab == Tab.LEAVE && leaveButtonContains(mouseX, mouseY)) {
            StarMapClient.send("leave", "", "NORMAL");
            onClose();
        }

        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_Z) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private Tab tabAt(double mouseX, double mouseY) {
        int index = MissionMenuGeometry.tabAt(width, height, mouseX, mouseY, fov());
        // A negative index means no tab was hit; any other index is a Tab ordinal.
        return index < 0 ? null : Tab.values()[index];
    }

    private boolean leaveButtonContains(double mouseX, double mouseY) {
        return MissionMenuGeometry.leaveButtonContains(width, height, mouseX, mouseY, fov());
    }

    private float fov() {
        return Minecraft.getInstance().options.fov().get();
    }

    enum Tab {
        PERFORMANCE("PERFORMANCE"),
        REWARDS("PICKUPS / REWARDS"),
        LEAVE("LEAVE MISSION");

        private final String label;

        Tab(String label) {
            this.label = label;
        }

        String label() {
            return label;
        }
    }
}
