/*
 * Contract for playing, looping and stopping entries by string key, and for removing cached keys.
 */
package com.tallerex.kasukabecity.logic;

public interface SeManager {
    void play(String key);
    void playLoop(String key);
    void stop(String key);
    void removeCache(String... keys);
}
