/*
 * Holds a named part's current x and y position.
 */
package com.tallerex.kasukabecity.framework.ssplayer;

public class SsPartState {

  /** パーツ名 */
  public final String name;

  /** X座標 */
  public float x;
  /** Y座標 */
  public float y;

  public SsPartState(String name) {
    this.name = name;
  }
}
