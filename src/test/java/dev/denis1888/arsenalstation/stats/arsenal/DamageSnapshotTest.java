package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DamageSnapshotTest {
    @Test
    void simpleKeepsBaseWithNeutralModifiers() {
        DamageSnapshot snapshot = DamageSnapshot.simple(40.0D);
        assertEquals(new DamageSnapshot(40.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
                1.0D, 1.0D, 1.0D, 1.0D, 1.0D), snapshot);
        assertEquals(40.0D, snapshot.baseDamageTotal());
        assertEquals(120, WarframeStatusMechanics.duration(120, snapshot));
        assertEquals(20.0D, WarframeStatusMechanics.statusPreDefenseDamage(ArsenalDamageType.HEAT, 0.5D, snapshot), 1e-9);
    }
}
