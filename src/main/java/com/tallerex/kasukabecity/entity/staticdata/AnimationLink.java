/*
 * AnimationLink is a row of the "animation_link" static table. It describes one animation for a
 * shop, keyed by chara_id, animation_type and animation_mode. It carries per-layer frame names
 * with flipped variants, position, speed, loop count and sound timing. Rows sort by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink implements Comparable<AnimationLink> {
	/** マスター ID */
	public int id;
	public int shop_id;
	public int link_id;
	public int animation_mode;
	public int animation_type;
	public int chara_id;
	public int anime_start;
	public int[] chara_position;
	public int anime_speed;
	public String[] layer1;
	public String[] layer2;
	public String[] layer3;
	public String[] layer4;
	public String[] layer1_flip;
	public String[] layer2_flip;
	public String[] layer3_flip;
	public String[] layer4_flip;
	public int loop_num;
	public int chara_priority;
	public String[] chara_layer;
	public String[] chara_layer_flip;
	public int sound_start;
	/**
	 * Defaults to an empty string, so a row without a sound key still has a non-null value.
	 */
	public String sound = "";

	@Override
	public int compareTo(AnimationLink other) {
		return id - other.id;
	}

}
