/*
 * Jackson binds the file's root array directly into this list, one AnimationData per entry.
 * Animation maps the capitalised canvas and margin keys through JsonProperty. Both nested types
 * skip unknown keys, so extra fields do not fail the load.
 */
package com.tallerex.kasukabecity.framework.ssplayer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A SpriteStudio animation file converted to JSON: a top-level array of animations.
 */
public class SsJsonData extends ArrayList<SsJsonData.AnimationData> {

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AnimationData {
    public String name;
    /** 画像ファイル名(jsonのディレクトリからの相対パス) */
    public String[] images;
    public Animation animation;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Animation {
    public int fps;
    @JsonProperty("CanvasWidth")
    public float canvasWidth;
    @JsonProperty("CanvasHeight")
    public float canvasHeight;
    @JsonProperty("MarginWidth")
    public float marginWidth;
    @JsonProperty("MarginHeight")
    public float marginHeight;
    /**
     * Part names; the part numbers inside ssa rows are indices into this array.
     */
    public String[] parts;
    /** [フレーム][パーツ][値] */
    public float[][][] ssa;
  }
}
