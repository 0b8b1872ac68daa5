/*
 * AnimationChara is a row of the "animation_chara" static table. It links a character and an
 * animation id to a layer1 list of ints, a type and a speed. Rows sort by ascending id, and
 * unknown JSON keys are ignored.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationChara implements Comparable<AnimationChara> {
	public int id;
	public int character_id;
	public int animation_id;
	public int[] layer1;
	public int animation_type;
	public int speed;

	@Override
	public int compareTo(AnimationChara other) {
		return id - other.id;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the layer contents instead of the array reference, and prints
		// "null" when layer1 is absent.
		return "AnimationChara{" + "id=" + id + ", character_id=" + character_id + ", animation_id=" + animation_id + ", layer1=" + Arrays.toString(layer1) + ", animation_type="
				+ animation_type + ", speed=" + speed + '}';
	}
}
