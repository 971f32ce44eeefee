// Stand-in for Minecraft's GoalSelector: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {
    }

    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** Runs the first goal (by priority) that can be used. */
    public void tick() {
        for (Entry entry : goals) {
            if (entry.goal().canUse()) {
                entry.goal().tick();
                return;
            }
        }
    }
}
