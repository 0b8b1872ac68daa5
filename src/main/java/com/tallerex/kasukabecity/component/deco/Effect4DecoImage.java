/*
 * Renders a shop decoration that, on tap, plays one of several character animation links, with a
 * mirrored variant and a character layer that fades in and out. setupImage loads the still sprite.
 * For each link it builds a normal and a flipped set of layer animations, plus the character
 * layer's index and position offset, all keyed by link id. setState picks the link and starts a
 * scene2d action. About every 0.048 seconds that action copies the link's key frames for stateTime
 * into layers through refresh, and it returns to state 0 after the animation plus a half-second
 * tail. draw stacks the layers, centres them horizontally and applies the character offset, fades
 * and flips.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;

public class Effect4DecoImage extends DecoImage implements Effect4Interface {
    private final TextureAtlas charaAtlas;
    private final TextureAtlas decoAtlas;
    /**
     * Character animation links for this shop; when null, makeAnime returns at once and both maps
     * stay empty.
     */
    Array<AnimationLink> links;
    /**
     * Per link id, up to five layer animations with the character strip inserted by
     * chara_priority, built from chara_layer.
     */
    IntMap<TextureRegionAnimation[]> animeMap = new IntMap<TextureRegionAnimation[]>();
    /**
     * Same as animeMap, but built from chara_layer_flip when the link has one.
     */
    IntMap<TextureRegionAnimation[]> animeFlipMap = new IntMap<TextureRegionAnimation[]>();
    /**
     * Per link id, {character layer index, x offset, y offset}; the index is chara_priority - 1,
     * so priority 0 stores -1, which matches no layer in draw.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<int[]>();
    TextureAtlas.AtlasSprite defaultImage;
    /**
     * Set to -0.25 on each tap, giving a quarter-second lead-in before the first frame advances.
     */
    float stateTime;
    private int state;
    /**
     * Link whose animation is playing; state 6 leaves it unchanged.
     */
    private AnimationLink currentLink;

    public Effect4DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        String regionName = Integer.toString(shop.id);
        TextureAtlas.AtlasRegion region = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(regionName);
        if (region != null) {
            defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        }

        this.destroyImage = getDestroyImage();

        setScale(BASE_SCALE);

        links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
        
        // A failure while building animations is rethrown with the shop id, so the faulty data row
        // can be found.
        try {
            makeAnime(animeMap, false);
            makeAnime(animeFlipMap, true);
        } catch (RuntimeException e) {
            throw new RuntimeException("shop_id=" + shop.id, e);
        }
    }

    private void makeAnime(IntMap<TextureRegionAnimation[]> animeMap, boolean isFlip) {
        if (links == null) return;

        for (AnimationLink link : links) {
            Array<String[]> layerCollection = new Array<String[]>();
            layerCollection.add(link.layer1);
            layerCollection.add(link.layer2);
            layerCollection.add(link.layer3);
            layerCollection.add(link.layer4);
            // The character strip is inserted at position chara_priority - 1; for example,
            // priority 2 yields layer1, chara, layer2, layer3, layer4, which fills all five slots.
            if (link.chara_priority > 0) {
                if (isFlip) {
                    if (link.chara_layer_flip != null) {
                        layerCollection.insert(link.chara_priority - 1, link.chara_layer_flip);
                    } else {
                        // Without a dedicated flipped strip, the flip map falls back to the normal
                        // character strip.
                        layerCollection.insert(link.chara_priority - 1, link.chara_layer);
                    }
                } else {
                    layerCollection.insert(link.chara_priority - 1, link.chara_layer);
                }
            }
            // Taken after insertion, so with chara_priority 1 the character strip sets the frame
            // count.
            int frameCount = ((String[]) layerCollection.first()).length * link.loop_num;
            TextureRegionAnimation[] tempAnimes = new TextureRegionAnimation[5];
            int animeCount = 0;
            for (String[] strings : layerCollection) {
                Array<TextureAtlas.AtlasSprite> frame = new Array<TextureAtlas.AtlasSprite>();
                if (strings.length > 0) {
                    int i = 0;
                    // repeat the layer's frames until frameCount frames are collected
                    fill:
                    while (true) {
                        for (String string : strings) {
                            try{
                                if (string == null) {
                                    frame.add(null);
                                } else {
                                    TextureAtlas.AtlasRegion r;
                                    // Names prefixed with c come from the character atlas with the
                                    // prefix stripped; all others come from the deco atlas.
                                    if (string.startsWith("c")) {
                                        r = charaAtlas.findRegion(string.substring(1));
                                    } else {
                                        r = decoAtlas.findRegion(string);
                                    }
                                    if (r == null) {
                                        Logger.debug("[ERROR] texture not found /region=" + string + "/link_id=" + link.id);
                                        frame.add(null);
                                    } else {
                                        frame.add(new TextureAtlas.AtlasSprite(r));
                                    }
                                }
                            }finally{
                                // Counting in finally makes null or missing entries use up a slot,
                                // so each layer gets frameCount frames (at least one), cycling
                                // short strips.
                                if (++i >= frameCount) {
                                    break fill;
                                }
                            }
                        }
                    }
                    // Empty strips are skipped, so later layers shift down a slot in tempAnimes.
                    tempAnimes[animeCount] = new TextureRegionAnimation(link.anime_speed / 1000f, frame, Animation.PlayMode.NORMAL);
                    animeCount++;
                }
            }
            animeMap.put(link.id, tempAnimes);
            
            final int layer = link.chara_priority - 1;
        	final int offsetX = link.chara_position[0];
        	final int offsetY = link.chara_position[1];
        	final int[] offset = new int[]{layer, offsetX, offsetY};
            // Both makeAnime passes store the same values for a link; the second put only
            // overwrites them.
            offsetPositionMap.put(link.id, offset);
        }
    }

    private Action currentAction;
    @Override
    public void setState(int state, AnimationLink link, final Runnable onFinish) {
        // A request for the current state is ignored, and onFinish does not run for it.
        if (this.state == state) return;
        this.state = state;
        // onFinish runs at once here and in state 0, so it must not be null for those states.
        if (state == 6) {
            if (currentAction != null) {
                removeAction(currentAction);
                currentAction = null;
            }
            layers[0] = destroyImage;
            layers[1] = null;
            layers[2] = null;
            layers[3] = null;
            layers[4] = null;
            onFinish.run();
            return;
        }else{
        	// Every state other than 6 records the given link, or clears it when the link is null.
        	if(link!=null) this.currentLink = link;
        	else currentLink = null;
            if (state == 0) {
            	if (currentAction != null) {
                    removeAction(currentAction);
                    currentAction = null;
                }
                layers[0] = defaultImage;
                layers[1] = null;
                layers[2] = null;
                layers[3] = null;
                layers[4] = null;
                onFinish.run();
                return;
              }
        }

        // The negative start gives a 0.25-second lead-in, during which refresh holds the first
        // frame and draw fades the character layer in.
        stateTime = -0.25f;
        // Shows the first frames now instead of waiting for the action's first 0.048-second delay.
        if (currentLink != null) refresh();
        currentAction = createTapAction(onFinish);
        addAction(currentAction);
        Logger.debug("tap anime start");
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable onFinish) {
    	final Runnable finish = onFinish;
        // Ends 0.5 seconds after the animation's duration: a 1.2-second animation started at -0.25
        // runs about 1.95 seconds, then state 0 restores the still image with no link and runs the
        // callback.
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
            	if(currentLink!=null){
            		refresh();
					if(stateTime < getAnimationTime(currentLink)+0.5f) return;
	            	setState(0, null, finish);
            	}
            }
        })));
    }

    private void refresh() {
        // Uses the flipped set only when the sprite is flipped and the link has its own flipped
        // character strip; otherwise it uses the normal set.
        TextureRegionAnimation[] animes = this.isFlip ? currentLink.chara_layer_flip.length > 0 ? animeFlipMap.get(currentLink.id) : animeMap.get(currentLink.id) : animeMap.get(currentLink.id);
        
        for (int i = 0; i < 5; i++) {
            if (animes[i] == null) {
                layers[i] = null;
            } else {
                float time = stateTime;
                // Clamp the lead-in's negative time so the first frame is shown.
                if(time < 0){
                	time = 0;
                }
                TextureRegion frame = animes[i].getKeyFrame(time);
                if (frame == null) {
                    layers[i] = null;
                } else {
                    // Frames were built as AtlasSprite, so the cast holds.
                    layers[i] = (TextureAtlas.AtlasSprite) frame;
                }
            }
        }
    }

    @Override
    public float getAnimationTime(AnimationLink link) {
        // Duration of the first non-empty layer of the unflipped set; every layer has frameCount
        // frames at the same anime_speed, so it stands for the whole link.
        return animeMap.get(link.id)[0].getAnimationDuration();
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
    	// With no current link, offsets are looked up under key 0.
    	final int linkId = currentLink != null ? currentLink.id : 0;
    	final int[] offsetPosition = offsetPositionMap.get(linkId);
    	
        // Drawn from index 4 down to 0, so layers[0] lands on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] != null) {
                TextureAtlas.AtlasSprite layer = layers[i];
                // setColor resets the sprite's alpha on each draw, so the fades below never carry
                // over between frames.
                layer.setColor(getColor());
                layer.setScale(getScaleX(), getScaleY());
                layer.setOrigin(getOriginX(), getOriginY());

                // Centres each layer horizontally on the actor and keeps its bottom edge at the
                // actor's y.
                float posX = getX() + getWidth() / 2 * getScaleX() - layer.getWidth() / 2 * layer.getScaleX();
                float posY = getY();
                	
                // Only in state 1 is the character layer shifted by 0.7 times chara_position,
                // mirrored in x when flipped.
                if(state == 1 && offsetPosition != null){
					if(i == offsetPosition[0]){
						if(isFlip){
		            		posX -= offsetPosition[1] * 0.7f;
		            	}else{
		            		posX += offsetPosition[1] * 0.7f;
		            	}
						posY += offsetPosition[2] * 0.7f;
						// fade in during the lead-in before the animation starts
						if(stateTime < 0){
							// Fades from 0 to 1 across the lead-in: at -0.25 alpha is 0, and at
							// -0.125 it is 0.5.
							float alpha = 1 + 4 * stateTime;
							if(alpha < 0){
								alpha = 0;
							}
							layer.setAlpha(alpha);
				        }
						// fade out after the animation has finished
						if(stateTime > getAnimationTime(currentLink)){
							// Fades out over 0.25 seconds after the duration, so 0.1 seconds past
							// the end gives 0.6; alpha then stays 0 for the rest of the 0.5-second
							// tail.
							float alpha = 1 - 4 * (stateTime - getAnimationTime(currentLink));
							if(alpha < 0){
								alpha = 0;
							}
							if(alpha > 1){
								alpha = 1;
							}
							layer.setAlpha(alpha);
				        }
					}
				}
				
                if(currentLink != null){
                	// A link with its own flipped character strip keeps that layer unflipped,
                	// since refresh already draws it from that strip when flipped; the other
                	// layers follow isFlip.
                	if(currentLink.chara_layer_flip.length != 0){
                		if(i == currentLink.chara_priority - 1){
                			layer.setFlip(false, false);
                		}else{
                			layer.setFlip(isFlip, false);
                		}
                	}else{
                		layer.setFlip(isFlip, false);
                	}
                }else{
                	layer.setFlip(isFlip, false);
                }
                
                layer.setPosition(posX, posY);
                layer.draw(batch, parentAlpha);
            }
        }
    }

}
