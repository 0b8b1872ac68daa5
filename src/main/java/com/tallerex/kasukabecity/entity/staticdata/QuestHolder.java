/*
 * Holds Quest records under "quest", with INSTANCE as the only instance.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class QuestHolder extends AbstractHolder<Quest> {

	public static final QuestHolder INSTANCE = new QuestHolder();

	private QuestHolder() {
		super("quest", Quest.class);
	}
}
