/*
 * Immutable bundle of everything one finished trip pays out: shell, xp, a reward item and a paint
 * item with their counts, event points and ruby. The constructor is private, so instances come
 * only from TravelRewardBuilder, whose public fields are filled in and then frozen by getResult.
 */
package com.tallerex.kasukabecity.scene.travel.logic;

public class TravelReward {

	public static final int RUBY_AMOUNT = 1;   
	
	public final int shell;
	public final int xp;
	public final int rewardItemId;
	public final int rewardItemCount;
	public final int paintItemId;
	public final int paintItemCount;
	public final int eventPoint;
	public final int ruby;

	private TravelReward(int shell, int xp, int rewardItemId, int rewardItemCount, int paintItemId, int paintItemCount, int eventPoint, int ruby) {
		this.shell = shell;
		this.xp = xp;
		this.rewardItemId = rewardItemId;
		this.rewardItemCount = rewardItemCount;
		this.paintItemId = paintItemId;
		this.paintItemCount = paintItemCount;
		this.eventPoint = eventPoint;
		this.ruby = ruby;
	}

	/**
	 * Mutable staging area for a reward; any field left unset stays 0 in the TravelReward that
	 * getResult builds.
	 */
	public static class TravelRewardBuilder {
		public int shell;
		public int xp;
		public int rewardItemId;
		public int rewardItemCount;
		public int paintItemId;
		public int paintItemCount;
		public int eventPoint;
		@SuppressWarnings("unused")
		public int expansion;
		public int ruby;

		public TravelReward getResult() {
			return new TravelReward(shell, xp, rewardItemId, rewardItemCount, paintItemId, paintItemCount, eventPoint, ruby);
		}
	}
	
}
