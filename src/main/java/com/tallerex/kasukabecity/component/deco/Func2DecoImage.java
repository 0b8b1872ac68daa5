package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;

/**
 * Drawn as up to five stacked sprite layers whose content depends on an integer state; the fields
 * below hold the prebuilt sprites, per-character animations and the offset and layer index of the
 * character layer in use.
 */
public class Func2DecoImage extends DecoImage implements DecoState {
	TextureAtlas.AtlasSprite defaultImage;
	TextureAtlas.AtlasSprite okImage;
	TextureAtlas.AtlasSprite disabledImage;
	SequenceAction flashAnime;
	int targetCharaId;
	/**
	 * Maps each character id to five animation slots, one per drawn layer; a slot stays null when
	 * its layer has no frames.
	 */
	IntMap<TextureRegionAnimation[]> animes = new IntMap<TextureRegionAnimation[]>();
	float[] offsetPosition = new float[2];
	int charaIndex = -1;
	private final IntMap<float[]> offsetPositions = new IntMap<float[]>();
	private final IntMap<Integer> charaIndexes = new IntMap<Integer>();
	private int frameCount;
	protected final TextureAtlas decoAtlas;
	private final TextureAtlas charaAtlas;

	/**
	 * Both atlases are fetched here, so they must already be loaded in the asset manager before
	 * construction.
	 */
	public Func2DecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
		func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
		this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
	}

	@Override
	public void setupImage() {
		//順序注意 回復→基本→消滅→OK
		//disabled
		String fname = func.disabled_file;
		TextureAtlas.AtlasRegion tex = decoAtlas.findRegion(fname);
		disabledImage = new TextureAtlas.AtlasSprite(tex);

		//回復中
		String btnOff = String.format("%d-1-1", shop.id);
		tex = decoAtlas.findRegion(btnOff);
		defaultImage = new TextureAtlas.AtlasSprite(tex);

		//消滅
		destroyImage = getDestroyImage();

		//ok
		String btnOk = String.format("%d-2-1", shop.id);
		tex = decoAtlas.findRegion(btnOk);
		okImage = new TextureAtlas.AtlasSprite(tex);

		//アニメーション
		for (AnimationLink animationLink : AnimationLinkHolder.INSTANCE.findPick(shop.id)) {
			animes.put(animationLink.chara_id, new TextureRegionAnimation[5]);
			offsetPosition = new float[2];
			// A position with fewer than two entries falls back to no offset.
			if (animationLink.chara_position.length < 2) {
				offsetPosition[0] = 0;
				offsetPosition[1] = 0;
			} else {
				offsetPosition[0] = animationLink.chara_position[0];
				offsetPosition[1] = animationLink.chara_position[1];
			}
			// A priority of 0 gives -1, which never matches a layer index in draw, so that
			// character gets no offset or fade.
			charaIndex = animationLink.chara_priority - 1;
			offsetPositions.put(animationLink.chara_id, offsetPosition);
			charaIndexes.put(animationLink.chara_id, charaIndex);
			//マップにあるものを表示
			Array<String[]> layers = new Array<String[]>();
			layers.add(animationLink.layer1);
			layers.add(animationLink.layer2);
			layers.add(animationLink.layer3);
			layers.add(animationLink.layer4);
			// The character layer is inserted at priority minus one, giving up to five layers that
			// fill the five animation slots. With priority 2 it lands at index 1, layer1 stays at
			// 0, and layer2 to layer4 shift to 2 to 4.
			if (animationLink.chara_priority > 0) {
				layers.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
			}
			// The frame count is taken from the first layer after insertion; a null first layer
			// gives 0.
			frameCount = layers.first() == null ? 0 : layers.first().length;
			//レイヤーごとにアニメーションを作成
			int layerIndex = 0;
			for (String[] names : layers) {
				Array<TextureAtlas.AtlasSprite> spriteNames = new Array<TextureAtlas.AtlasSprite>();
				if (names != null) {
					for (String name : names) {
						if (name == null) {
							spriteNames.add(null);
						} else {
							TextureAtlas atlas = decoAtlas;
							// A leading "c" is stripped and the name is looked up in the character
							// atlas instead. Missing regions are stored as null frames, so the
							// frame order is kept.
							if (name.startsWith("c")) {
								//chara atlas
								name = name.substring(1);
								atlas = this.charaAtlas;
							}
							tex = atlas.findRegion(name);
							if (tex == null) {
								spriteNames.add(null);
							} else {
								spriteNames.add(new TextureAtlas.AtlasSprite(tex));
							}
						}
					}
				}
				// A null or empty layer leaves its slot null. The speed is divided by 1000, so 100
				// becomes 0.1.
				if (spriteNames.size > 0)
					animes.get(animationLink.chara_id)[layerIndex] = new TextureRegionAnimation(animationLink.anime_speed / 1000f, spriteNames, Animation.PlayMode.NORMAL);
				layerIndex++;
			}
		}
		// About thirty times a second this refreshes layers for states 1, 2 and 3. During the
		// negative lead-in of state 3, the time is clamped to 0, so the first frame shows while it
		// fades in.
		addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case 1:
					layers[0] = defaultImage;
					break;
				case 2:
					layers[0] = okImage;
					break;
				case 3:
					for (int i = 0; i < 5; i++) {
						//アニメーションをセット
						if (animes.get(targetCharaId)[i] == null) {
							layers[i] = null;
						} else {
							TextureRegion region = animes.get(targetCharaId)[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
							if (region == null) {
								layers[i] = null;
							} else {
								layers[i] = (TextureAtlas.AtlasSprite) region;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}))));
		// The initial size and origin come from the disabled sprite scaled by BASE_SCALE.
		layers[0] = disabledImage;

		setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
		setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
		setScale(BASE_SCALE);
	}

	private int state;
	float stateTime;

	@Override
	public void setState(GameData gameData, int chara_id, int state) {
		// Setting the current state again returns early, so running animations and stateTime are
		// not restarted.
		if (this.state == state)
			return;
		if (flashAnime != null) {
			removeAction(flashAnime);
			flashAnime = null;
		}
		// Clears any tint left behind by the state 4 flash.
		setColor(1, 1, 1, 1);
		this.state = state;
		//アニメーション更新
		if (state == 3)
			stateTime = -0.25f;
		else
			stateTime = 0f;
		switch (state) {
		case 0://disabled
			layers[0] = disabledImage;
			for (int i = 1; i < 5; i++)
				layers[i] = null;
			break;
		case 2:
			layers[0] = okImage;
			for (int i = 1; i < 5; i++)
				layers[i] = null;
			break;
		case 3:
			targetCharaId = chara_id;
			// A character without a link keeps the previous offset and layer index.
			if (offsetPositions.containsKey(chara_id)) {
				offsetPosition = offsetPositions.get(chara_id);
				charaIndex = charaIndexes.get(chara_id);
			}
			for (int i = 0; i < 5; i++) {
				layers[i] = null;
				Animation anim = animes.get(chara_id)[i];
				if (anim != null) {
					Object frame = anim.getKeyFrame(0);
					//アニメーションをセット
					layers[i] = (TextureAtlas.AtlasSprite) frame;
				}
			}
			break;
		// Layers are left as they are. The actor scales to 1.5 times and back over 0.1 seconds
		// each, then loops a gray-white flash of 0.9 seconds per cycle until setState removes it.
		case 4: {
			setOrigin(Align.center);
			Action scaleUp = Actions.scaleTo(BASE_SCALE * 1.5f, BASE_SCALE * 1.5f, 0.1f, Interpolation.fade);
			Action scaleNormal = Actions.scaleTo(BASE_SCALE * 1f, BASE_SCALE * 1f, 0.1f, Interpolation.fade);
			Color c = new Color(0.8f, 0.8f, 0.8f, 1f);
			Action flash = Actions.forever(Actions.sequence(
				Actions.color(c, 0.4f, Interpolation.fade),
				Actions.color(Color.WHITE, 0.4f, Interpolation.fade),
				Actions.delay(0.1f)));
			flashAnime = Actions.sequence(scaleUp, scaleNormal, flash);
			addAction(flashAnime);
			break;
		}
		case 6:
			layers[0] = destroyImage;
			for (int i = 1; i < 5; i++)
				layers[i] = null;
			break;
		// Covers state 1 and every value not handled above.
		default://default
			layers[0] = defaultImage;
			for (int i = 1; i < 5; i++)
				layers[i] = null;
			break;
		}
	}

	public int getState() {
		return state;
	}

	@Override
	public void act(float delta) {
		// stateTime advances before the actions run, so the refresh action sees the new time.
		stateTime += delta;
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Layers are drawn from the last to the first, so layer 0 ends up on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] == null)
				continue;
			// Resetting the colour each frame also restores alpha, so the fades below only affect
			// the current frame.
			layers[i].setColor(getColor());
			layers[i].setScale(getScaleX(), getScaleY());
			layers[i].setOrigin(getOriginX(), 0);
			// Centres each layer on the actor. With width 100 and scale 0.5, the centre is at x +
			// 25, and a layer 40 wide at scale 0.5 starts at x + 15.
			float px = getX() + getWidth() / 2 * getScaleX() - (layers[i].getWidth() / 2 * layers[i].getScaleX());
			float py = getY();
			if (state == 3 && i == charaIndex) {
				px += offsetPosition[0] * 0.7f;
				py += offsetPosition[1] * 0.7f;
				if (stateTime < 0) {
					layers[i].setAlpha(Math.max(1 + stateTime * 4, 0));
				}
				if (stateTime > getAnimationTime()) {
					// Fades out after the animation ends. With a length of 1 second, a stateTime
					// of 1.1 gives 0.6, and anything from 1.25 on gives 0.
					float a = 1 - (this.stateTime - getAnimationTime()) * 4;
					if (a < 0)
						a = 0;
					if (a > 1)
						a = 1;
					layers[i].setAlpha(a);
				}
			}
			layers[i].setFlip(isFlip, false);//MEMO： flipX, flipYがあるとき、setOriginはその前に実行しないと回転中心がずれるので気を付ける。
			//setPosition
			layers[i].setPosition(px, py);
			//draw
			layers[i].draw(batch, parentAlpha);
		}
	}

	public float getAnimationTime() {
		// Uses slot 0 of the target character, so 10 frames of 0.1 seconds give 1.0 second.
		Animation anim = animes.get(targetCharaId)[0];
		return anim.getKeyFrames().length * anim.getFrameDuration();
	}
}
