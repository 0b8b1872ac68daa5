/*
 * Exposes the story_script table as StoryScript rows through a shared INSTANCE, and adds a filter
 * by story id on top of AbstractHolder's findAll.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class StoryScriptHolder extends AbstractHolder<StoryScript> {

	public static final StoryScriptHolder INSTANCE = new StoryScriptHolder();

	public StoryScriptHolder() {
		super("story_script", StoryScript.class);
	}
	
	/**
	 * Scans every row from findAll and copies those with a matching story_id into a new Array, in
	 * the order findAll yields them. An id with no rows gives an empty Array, not null.
	 */
	public Array<StoryScript> findByStoryId(int id) {
		Array<StoryScript> list = new Array<StoryScript>();
		for (StoryScript e : findAll()) {
			if (e.story_id == id) {
				list.add(e);
			}
		}
		return list;
	}

}
