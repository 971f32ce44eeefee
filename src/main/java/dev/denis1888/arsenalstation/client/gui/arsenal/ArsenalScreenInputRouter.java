/*
 * Decides which mouse buttons the arsenal screen handles and which open overlay takes input first.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

final class ArsenalScreenInputRouter {
    private ArsenalScreenInputRouter() {
    }

    static boolean acceptsButton(int button) {
        // Accepts only button ids 0 and 1, the primary and secondary mouse buttons; any other
        // button is ignored.
        return button == 0 || button == 1;
    }

    static BlockingLayer blockingLayer(
            boolean upgradeConfirmationOpen,
            boolean additionalModalOpen,
            boolean polarityPickerOpen,
            boolean formaPlacementOpen) {
        // The checks run in a fixed priority. When several overlays are open at once, the upgrade
        // confirmation wins, then the other modal, then the polarity picker, then forma placement;
        // NONE means none of them is open.
        if (upgradeConfirmationOpen) {
            return BlockingLayer.UPGRADE_CONFIRMATION;
        }
        if (additionalModalOpen) {
            return BlockingLayer.ADDITIONAL_MODAL;
        }
        if (polarityPickerOpen) {
            return BlockingLayer.POLARITY_PICKER;
        }
        if (formaPlacementOpen) {
            return BlockingLayer.FORMA_PLACEMENT;
        }
        return BlockingLayer.NONE;
    }

    enum BlockingLayer {
        UPGRADE_CONFIRMATION,
        ADDITIONAL_MODAL,
        POLARITY_PICKER,
        FORMA_PLACEMENT,
        NONE
    }
}
