/*
 * Shows one of three follow-state icons for a user and reports taps on them to a subclass. The
 * constructor loads the icons from the social atlas and stores the initial status, but no icon
 * visibility is set until update or refresh is called. init must run once to scale the icons,
 * attach them and lay a transparent tap area over them. That area passes the status held at tap
 * time, not the one given to the constructor, to onTap.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public abstract class Social2FollowStatusComponent extends AbstractComponent {
	private final RootStage rootStage;
	private final TextureAtlas socialAtlas;
	private final AtlasImage follow;
	private final AtlasImage other;
	private final AtlasImage friend;
	private final Group followArea;

	private int status;

	public Social2FollowStatusComponent(RootStage rootStage, int status) {
		this.rootStage = rootStage;
		this.socialAtlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
		// The follow and friend icons draw a drop shadow first, offset 3 right and 3 down, so the
		// icon is painted on top of it; the other icon has no shadow.
		this.follow = new AtlasImage(socialAtlas.findRegion("social_icon_favorite1")) {
			@Override
			public void draw(Batch batch, float alpha) {
				ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.66f, 3.0f, -3.0f);
				super.draw(batch, alpha);
			}
		};
		this.other = new AtlasImage(socialAtlas.findRegion("social_icon_favorite2"));
		this.friend = new AtlasImage(socialAtlas.findRegion("social_icon_favorite3")) {
			@Override
			public void draw(Batch batch, float alpha) {
				ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.66f, 3.0f, -3.0f);
				super.draw(batch, alpha);
			}
		};

		followArea = new Group();
		this.status = status;
	}

	public void init() {
		this.follow.setScale(0.8f);
		this.other.setScale(0.8f);
		this.friend.setScale(0.8f);

		addActor(follow);
		addActor(other);
		addActor(friend);
		// These sizes use the unscaled icon dimensions, so the tap area and the component keep the
		// full icon size although the icons are drawn at 0.8.
		followArea.setSize(follow.getWidth(), follow.getHeight());
		setSize(follow.getWidth(), follow.getHeight());
		followArea.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				Social2FollowStatusComponent.this.onTap(status);
			}
		});
		// Added last so it is the topmost child and is hit before the icons.
		addActor(followArea);

	}

	public void update(int status) {
		this.status = status;
		// Status 1 shows the follow icon, 3 shows the friend icon, and 0, 2 or any other value
		// shows the other icon.
		switch(status) {
			case 0: {
				follow.setVisible(false);
				other.setVisible(true);
				friend.setVisible(false);
				break;
			}
			case 1: { // フォローしてる
				follow.setVisible(true);
				other.setVisible(false);
				friend.setVisible(false);
				break;
			}
			case 2: {
				follow.setVisible(false);
				friend.setVisible(false);
				other.setVisible(true);
				break;
			}
			case 3: { // フレンド
				follow.setVisible(false);
				friend.setVisible(true);
				other.setVisible(false);
				break;
			}
			default: {
				follow.setVisible(false);
				friend.setVisible(false);
				other.setVisible(true);
			}
		}
	}

	public void refresh(int status) {
		update(status);
	}

	protected abstract void onTap(int status);
}
