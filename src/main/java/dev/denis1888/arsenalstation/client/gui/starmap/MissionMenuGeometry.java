/*
 * Maps a mouse position onto the tilted 3D mission menu panels by casting a ray from the camera
 * through the cursor and intersecting it with a panel's plane. Both hit tests build the panel
 * transform in the same order: the shared root depth and scale, then a per-panel offset and yaw.
 * The hit point is then turned back into panel-local x/y and checked against fixed rectangles. A
 * ray that misses or points away from the panel gives -1 or false.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class MissionMenuGeometry {
    static final float ROOT_DEPTH = -1.2F;
    static final float ROOT_SCALE = 1.06F;
    static final float TABS_X = -0.72F;
    static final float TABS_YAW = 13.0F;
    static final float CONTENT_X = 0.28F;
    static final float CONTENT_Z = 0.02F;
    static final float CONTENT_YAW = -5.0F;

    private MissionMenuGeometry() {
    }

    /**
     * Tabs are stacked down the panel 0.20 apart, starting with a centre at y 0.23, each 0.13 tall
     * and 0.56 wide. Index 0 spans y 0.165..0.295 and index 1 spans -0.035..0.095, so the 0.07 gap
     * between them returns -1. The loop runs over MissionMenuScreen.Tab, so the index it returns
     * is that enum's ordinal.
     */
    static int tabAt(int w, int h, double mouseX, double mouseY, float fov) {
        PanelCoordinates point = screenToPanel(
                w, h, mouseX, mouseY, fov,
                new Matrix4f()
                        .translate(0.0F, 0.0F, ROOT_DEPTH)
                        .scale(ROOT_SCALE)
                        .translate(TABS_X, 0.0F, 0.0F)
                        .rotateY((float) Math.toRadians(TABS_YAW))
        );
        if (point == null) {
            return -1;
        }

        for (int index = 0; index < MissionMenuScreen.Tab.values().length; index++) {
            float centerY = 0.23F - index * 0.20F;
            if (contains(point, -0.28F, centerY - 0.065F, 0.28F, centerY + 0.065F)) {
                return index;
            }
        }
        return -1;
    }

    static boolean leaveButtonContains(int w, int h, double mouseX, double mouseY, float fov) {
        PanelCoordinates point = screenToPanel(
                w, h, mouseX, mouseY, fov,
                new Matrix4f()
                        .translate(0.0F, 0.0F, ROOT_DEPTH)
                        .scale(ROOT_SCALE)
                        .translate(CONTENT_X, 0.0F, CONTENT_Z)
                        .rotateY((float) Math.toRadians(CONTENT_YAW))
        );
        // The leave button is the content-panel rectangle x -0.20..0.20, y -0.19..-0.04.
        return point != null && contains(point, -0.20F, -0.19F, 0.20F, -0.04F);
    }

    // Casts a view ray through the mouse position and intersects it with the panel plane,
    // returning the hit point in the panel's local coordinates.
    private static PanelCoordinates screenToPanel(
            int screenWidth,
            int screenHeight,
            double mouseX,
            double mouseY,
            float fov,
            Matrix4f panelTransform
    ) {
        // Sizes are floored at 1 so the divisions below never divide by zero.
        int safeWidth = Math.max(1, screenWidth);
        int safeHeight = Math.max(1, screenHeight);
        float aspect = (float) safeWidth / safeHeight;
        // Clamping to 1..179 degrees keeps the half-angle tangent finite and positive.
        float clampedFov = Math.max(1.0F, Math.min(179.0F, fov));
        float tanHalfFov = (float) Math.tan(Math.toRadians(clampedFov * 0.5F));
        // The camera-space ray maps the cursor to -1..1 on each axis, then scales by aspect and
        // tan(fov/2). Y is flipped because screen y grows downward, and z is -1 because the camera
        // looks down -Z. A cursor at the screen centre gives (0, 0, -1).
        Vector3f ray = new Vector3f(
                ((float) (mouseX / safeWidth) * 2.0F - 1.0F) * aspect * tanHalfFov,
                (1.0F - (float) (mouseY / safeHeight) * 2.0F) * tanHalfFov,
                -1.0F
        );

        Vector3f panelOrigin = panelTransform.transformPosition(new Vector3f());
        Vector3f panelNormal = panelTransform.transformDirection(new Vector3f(0.0F, 0.0F, 1.0F)).normalize();
        float denominator = ray.dot(panelNormal);
        // A ray almost parallel to the panel plane has no usable hit.
        if (Math.abs(denominator) < 0.00001F) {
            return null;
        }

        // The ray t*r meets the plane through point o with normal n when t*(r·n) = o·n. A t of
        // zero or less means the plane lies behind the camera.
        float distance = panelOrigin.dot(panelNormal) / denominator;
        if (distance <= 0.0F) {
            return null;
        }

        Vector3f hit = new Vector3f(ray).mul(distance);
        // The transform is copied before invert() because JOML inverts the matrix in place.
        Vector3f local = new Matrix4f(panelTransform).invert().transformPosition(hit);
        return new PanelCoordinates(local.x, local.y);
    }

    private static boolean contains(PanelCoordinates point, float x0, float y0, float x1, float y1) {
        return point.x >= x0 && point.x <= x1 && point.y >= y0 && point.y <= y1;
    }

    private record PanelCoordinates(float x, float y) {
    }
}
