/*
 * Connector kinds shared by rooms; the validator lets only VERTICAL_SHAFT face UP or DOWN.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

public enum ConnectorProfile {
    STANDARD_BULKHEAD, HEAVY_BULKHEAD, MAINTENANCE, VERTICAL_SHAFT
}
