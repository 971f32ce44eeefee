/*
 * Room purposes; a mission graph allows at most one ENTRANCE, OBJECTIVE and EXTRACTION node.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

public enum RoomRole {
    ENTRANCE, EXTRACTION, CORRIDOR, JUNCTION, TRANSITION, VERTICAL,
    FUNCTIONAL, ARENA, OBJECTIVE, OPTIONAL, SECRET
}
