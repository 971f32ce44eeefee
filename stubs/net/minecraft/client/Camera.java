// Stand-in for Minecraft's Camera: a plain replacement written from the mod's calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);

    // Places the camera at the entity's eyes (moved back when detached), looking where the entity looks.
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ());
        if (detached) {
            if (mirrored) setRotation(entity.getYRot() + 180.0F, -entity.getXRot());
            // Always exactly four blocks back: this stub ignores level and partialTick, while
            // Minecraft's Camera shortens the distance when blocks are in the way.
            setPosition(position.x - forwards.x * 4.0F, position.y - forwards.y * 4.0F, position.z - forwards.z * 4.0F);
        }
    }

    protected void setRotation(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
