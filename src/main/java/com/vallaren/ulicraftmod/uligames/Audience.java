package com.vallaren.ulicraftmod.uligames;

/**
 * Who receives a broadcast channel.
 */
public enum Audience {
    /** The actor of the event. */
    ACTOR,
    /** Everyone taking part in the game. */
    PARTICIPANTS,
    /** Everyone in the arena's area. */
    ARENA_AREA,
    /** The whole server. */
    SERVER
}
