/*
 * Bundles the parts of one farm in public fields; the constructor sets them all at once and they
 * can be changed afterwards.
 */
package com.tallerex.kasukabecity.entity;

/**
 * Holds everything one farm needs: the server-side core data, the user save, both tile layers,
 * the session and the local save. Any part may be null, as for another player's farm.
 */
public class GameData {
    public CoreData coreData;
    public UserData userData;
    public SessionData sessionData;
    public LocalSaveData localSaveData;
    /**
     * 78 by 78 grid of the farm.
     */
    public TileData[][] tiles;
    /**
     * 78 by 78 grid of the second layer.
     */
    public TileData[][] tiles2;

    /**
     * Stores the given references without copying. The parameters put tiles and tiles2 before
     * sessionData, which differs from the field order.
     */
    public GameData(CoreData coreData, UserData userData, TileData[][] tiles, TileData[][] tiles2,
                    SessionData sessionData, LocalSaveData localSaveData) {
        this.coreData = coreData;
        this.userData = userData;
        this.tiles = tiles;
        this.tiles2 = tiles2;
        this.sessionData = sessionData;
        this.localSaveData = localSaveData;
    }
}
