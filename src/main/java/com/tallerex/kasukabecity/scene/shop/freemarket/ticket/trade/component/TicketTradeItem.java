/*
 * Builds and maintains one card in the free-market ticket trade list: a panel showing category and
 * rarity, the product image, name, optional quantity, a trade button priced in free-market ticket
 * medals, an optional info button with a popup, and a new-lineup badge. The constructor resolves
 * the image region, creates the trade button and caches whether the product was already traded.
 * init() builds every child actor and ends with refresh(), which re-reads trade status and the
 * medal count and dims the card once it is traded. Taps on the button or anywhere on the card go
 * to click(), which hands this item to the shop's callback. Disposables created in init() are
 * collected in autoDisposables and released together by dispose().
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.NewIcon;
import com.tallerex.kasukabecity.component.RareStarStatus;
import com.tallerex.kasukabecity.component.RoundButton;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.TicketTradeManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.shop.freemarket.tab.TradeShopTabContent;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model.CurrentInfoWindow;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model.TicketTradeItemModel;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model.TicketTradeType;

public class TicketTradeItem extends AbstractComponent {
    protected static final int HEIGHT = 390;
    /**
     * Filled in init() with the state panel, sparkle effect, trade button and, when present, the
     * info button; dispose() calls dispose() on each entry in insertion order.
     */
    protected final Array<Disposable> autoDisposables = new Array<Disposable>();

    /**
     * Horizontal offset added to the centred children; at 0 they all centre on the card.
     */
    private final float offsetX = 0;
    protected final RootStage rootStage;
    public final TicketTradeItemModel model;
    /**
     * Receives this item on every click so the shop tab can run the trade flow.
     */
    protected final TradeShopTabContent.TicketTradeCallback callback;
    public final TextureAtlas.AtlasRegion imageRegion;
    private Actor itemImage;

    public CommonButton button;
    private AtlasImage ticketIcon;
    private LabelObject priceText;
    private LabelObject itemName;
    /**
     * Null unless init() found popup text and called createIcon(); infoWindowLayout() uses this
     * null check to skip items without an info button.
     */
    private InfoIcon icon;
    private NewIcon newIcon;

    private ItemState state;
    private LabelObject amount;
    private KiraEffectObject kiraEffect;
    private final CurrentInfoWindow currentInfoWindow;
    /**
     * Cached result of TicketTradeManager.isAlreadyTraded, set in the constructor and again on
     * each refresh(); the full-card tap listener reads it to ignore taps on traded products.
     */
    private boolean isTraded;

    public TicketTradeItem(final RootStage rootStage, CurrentInfoWindow currentInfoWindow, final TicketTradeItemModel model, TradeShopTabContent.TicketTradeCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        imageRegion = model.entity.getAtlasRegion(rootStage.assetManager, model.entity.getAtlasName());
        // The button's own click goes straight to click(); it relies on being disabled in
        // applyTradeState() rather than checking isTraded.
        button = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                TicketTradeItem.this.click();
            }
        };
        button.setScale(button.getScaleX() * 1.1f);
        this.currentInfoWindow = currentInfoWindow;
        isTraded = TicketTradeManager.isAlreadyTraded(Integer.valueOf(model.entity.getProductId()), rootStage.gameData);
    }

    @Override
    public void init() {
        // getParent() must already be set when init() runs, so the card always takes its row's
        // height.
        setHeight(getParent().getHeight());

        addActor(state = new ItemState(model.entity.getTradeType()));
        autoDisposables.add(state);

        // Card width is the scaled panel width minus 68, clamped at 0; for example a 300-wide
        // panel at scale 1 gives a 232-wide card, and anything under 68 gives 0.
        setWidth(Math.max(state.getWidth() * state.getScaleX() - 68, 0));
        PositionUtil.setCenter(state, offsetX, 20f);

        itemImage = createImage();
        itemImage.setScale(itemImage.getScaleX() * 0.7f);
        addActor(itemImage);
        PositionUtil.setAnchor(itemImage, Align.center, 0, 35f);

        // Invisible actor the size of the whole card, so a tap anywhere on it starts a trade; it
        // is added before the sparkle effect and the button, which are drawn and hit-tested above
        // it.
        Actor actor = new Actor();
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts, so a second finger in a multi-touch gesture
                // cannot start a trade.
                if (event.getPointer() > 0) {
                    return;
                }
                if (isTraded) return;
                TicketTradeItem.this.click();
            }
        });
        actor.setSize(getWidth(), getHeight());
        addActor(actor);
        PositionUtil.setCenter(actor, offsetX, 20f);

        kiraEffect = new KiraEffectObject(rootStage.assetManager);
        addActor(kiraEffect);
        autoDisposables.add(this.kiraEffect);
        // Highlighted models get a larger sparkle (0.9 against 0.55); the effect is made
        // untouchable so it never blocks taps meant for the card.
        final float kiraScale = model.isLargeEffect() ? 0.9f : 0.55f;
        kiraEffect.setScale(kiraEffect.getScaleX() * kiraScale);
        kiraEffect.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(kiraEffect, offsetX, 20f);

        int len = model.entity.getItemName().length();
        // Names shorter than 10 characters use size 18; longer ones shrink by integer division,
        // e.g. 10 characters give 16 and 20 give 8. An empty name gives length 0 and takes the 18
        // branch, so there is no division by zero.
        int fontSize = len < 10 ? 18 : 160 / len;
        itemName = new LabelObject(LabelObject.FontType.BOLD, fontSize, ColorConstants.TEXT_BASIC, Color.WHITE);
        itemName.setAlignment(Align.center);
        itemName.setText(model.entity.getItemName());
        addActor(itemName);
        PositionUtil.setAnchor(itemName, Align.center, 0, -55f);

        // The label is always created because applyTradeState() dims it unconditionally, but it is
        // added to the card and given "×N" text only when the amount exceeds 1.
        amount = new LabelObject(LabelObject.FontType.BOLD, 26, Color.WHITE, new Color(0x7C3601FF));
        if (model.entity.getAmount() > 1) {
            amount.setAlignment(Align.center);
            amount.setText("\u00d7" + model.entity.getAmount());
            addActor(amount);
            PositionUtil.setCenter(amount, 65f, -10f);
        }

        addActor(button);
        autoDisposables.add(button);
        PositionUtil.setAnchor(button, Align.center, 0f, -130f);

        TextureAtlas dashboardAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        String text = model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang);
        // The info button is built only when the model has popup text for this trade type, product
        // and session language.
        if (!text.isEmpty()) {
            RoundButton btnInfo = createIcon();
            addActor(btnInfo);
            autoDisposables.add(btnInfo);
            // Places the info button to the right of centre: one and a half button widths plus 10,
            // plus offsetX.
            PositionUtil.setAnchor(btnInfo, Align.center, btnInfo.getWidth() * 1.5f+ offsetX + 10, -110f);
        }

        // The badge depends on the user's lineup state, not on this product, so every card in the
        // list shows it or none does; applyNew() re-evaluates it on refresh.
        if (TicketTradeManager.isNewLineup(rootStage.gameData.userData)) {
            newIcon = new NewIcon(rootStage);
            newIcon.setScale(0.7f);
            addActor(newIcon);
            PositionUtil.setCenter(newIcon, offsetX, -95f);
        }

        LabelObject text1 = new LabelObject(LabelObject.FontType.BOLD, 26);
        text1.setAlignment(Align.center);
        text1.setText(LocalizeHolder.INSTANCE.getText("trade_text2"));
        button.imageGroup.addActor(text1);
        PositionUtil.setCenter(text1, -45f, text1.getHeight() / 2f);

        // After each draw the colour is recomputed from the current medal count, so the price
        // turns red as soon as the player holds fewer medals than the price; the new colour shows
        // from the next frame.
        priceText = new LabelObject(LabelObject.FontType.BOLD, 30) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                priceText.setColor(model.entity.getPrice() <= UserDataManager.getTicketMedal(rootStage.gameData, TicketMedalType.FREE_MARKET) ? ColorConstants.TEXT_BASIC : Color.RED);
            }
        };
        priceText.setAlignment(Align.center);
        priceText.setText(model.entity.getPriceText());
        // Sets the same colour up front so the very first frame is already correct.
        if (model.entity.getPrice() <= UserDataManager.getTicketMedal(rootStage.gameData, TicketMedalType.FREE_MARKET)) {
            priceText.setColor(ColorConstants.TEXT_BASIC);
        } else {
            priceText.setColor(Color.RED);
        }

        // The ticket icon and the price label live inside the button's image group, so they move
        // and scale with the button.
        ticketIcon = new AtlasImage(dashboardAtlas.findRegion("common_icon_ticket"));
        ticketIcon.setScale(ticketIcon.getScaleX() * 0.4f);
        button.imageGroup.addActor(ticketIcon);
        PositionUtil.setAnchor(ticketIcon, Align.center, 53f, 0);

        button.imageGroup.addActor(priceText);
        PositionUtil.setAnchor(priceText, Align.center, 90f, 0);
        // Must run last: applyTradeState() dereferences itemImage, amount, ticketIcon, itemName,
        // state and kiraEffect, which are all built above.
        refresh();
    }

    @Override
    public void dispose() {
        for (Disposable disposable: autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Shared entry point for the trade button and the full-card tap; the callback decides what
     * trading this item means.
     */
    void click() {
        callback.onClickTicketTrade(this);
    }

    /**
     * DECO products are wrapped in a group three times the icon's size. The overridden setColor
     * methods pass colours down to the icon and then to its inner image, so the dimming in
     * applyTradeState() reaches the visible picture. Other materials use the model's atlas region
     * with a drop shadow drawn beneath it.
     */
    public Actor createImage() {
        if (model.entity.getTradeType().material == TicketTradeType.Material.DECO) {
            Group group = new Group() {
                @Override
                public void setColor(Color color) {
                    super.setColor(color);
                    for (Actor child: getChildren()) {
                        child.setColor(color);
                    }
                }

                @Override
                public void setColor(float r, float g, float b, float a) {
                    super.setColor(r, g, b, a);
                    for (Actor child: getChildren()) {
                        child.setColor(r, g, b, a);
                    }
                }
            };
            GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.DECO, Integer.valueOf(model.entity.getProductId()), 3f, true) {
                @Override
                public void setColor(Color color) {
                    super.setColor(color);
                    super.getImage().setColor(color);
                }

                @Override
                public void setColor(float r, float g, float b, float a) {
                    super.setColor(r, g, b, a);
                    super.getImage().setColor(r, g, b, a);
                }
            };
            group.addActor(icon);
            group.setSize(icon.getWidth() * 3, icon.getHeight() * 3);
            PositionUtil.setAnchor(icon, Align.center, offsetX, 0);
            return group;
        }

        AtlasImage actor = new AtlasImage(imageRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4f, -8f);
                super.draw(batch, parentAlpha);
            }
        };
        return actor;
    }

    /**
     * Moves the info popup into the given group and places it above the info button, so it can
     * draw over neighbouring cards; the group must be an ancestor of this item for the coordinate
     * conversion.
     */
    public void infoWindowLayout(Group group) {
       if (icon == null) {
           return;
       }
       group.addActor(icon.infoWindow);
        // The button is a direct child of this item, so its scaled x and scaled top edge plus 50
        // give a point in this item's local space, which is then converted into the group's space.
        Vector2 v = new Vector2(icon.button.getX() * icon.button.getScaleX(), icon.button.getTop() * icon.button.getScaleY() + 50);
        localToAscendantCoordinates(group, v);
        icon.infoWindow.setPosition(v.x, v.y);
    }

    /**
     * Builds the round info button and hosts the InfoIcon inside it. Tapping it passes the icon to
     * the shared CurrentInfoWindow, disables further taps on the icon and fades the button out
     * over 0.1s; InfoIcon.onHideIcon() restores both.
     */
    private RoundButton createIcon() {
        // Ordered array with an initial capacity of 3; only one image is added here, so
        // InfoIcon.init() takes its single-image branch.
        Array<AtlasImage> images = new Array<AtlasImage>(true, 3, AtlasImage.class);
        TextureAtlas dashboardAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage iImage = new AtlasImage(dashboardAtlas.findRegion("common_icon_i"));
        iImage.setScale(iImage.getScaleX() * 0.68f);
        images.add(iImage);

        icon = new InfoIcon(images);
        icon.button = new RoundButton(rootStage) {
            @Override
            public void init() {
                super.init();
                // The button's own artwork and shadow are hidden so that only the InfoIcon shows;
                // the popup starts hidden until CurrentInfoWindow shows it.
                image.setVisible(false);
                shadow.setVisible(false);
                TicketTradeItem.this.icon.setScale(2.857143f);
                imageGroup.addActor(TicketTradeItem.this.icon);
                TicketTradeItem.this.icon.infoWindow.setVisible(false);
                PositionUtil.setCenter(TicketTradeItem.this.icon, 0, 0);
            }

            @Override
            public void onClick() {
                TicketTradeItem.this.currentInfoWindow.update(TicketTradeItem.this.icon);
                TicketTradeItem.this.icon.setTouchable(Touchable.disabled);
                addAction(Actions.fadeOut(0.1f));
            }
        };
        icon.button.se = "se/ok_mes.mp3";
        icon.button.setDefaultScale(0.66f);
        icon.button.setSize(65, 90);
        PositionUtil.setCenter(icon.button.imageGroup, 0f,  0f);
        // The tap area is 30 larger than the 65×90 button in each dimension, i.e. 95×120, centred
        // on the button.
        icon.button.setTouchSize(icon.button.getWidth() + 30, icon.button.getHeight() + 30);
        PositionUtil.setCenter(icon.button.touchArea, 0, 0);

        return icon.button;
    }

    /**
     * Info badge plus its popup window. The badge sits inside the round button, while infoWindow
     * is a separate group that infoWindowLayout() places in a higher parent.
     */
    public class InfoIcon extends AbstractComponent {
        final private Array<AtlasImage> iconImages;
        private final LabelObject desc = new LabelObject(LabelObject.FontType.BOLD, 21);
        public RoundButton button;
        /**
         * Index of the image currently faded in when the badge cycles through more than one image.
         */
        private int currentIconIndex = 0;
        public Group infoWindow;

        private InfoIcon(Array<AtlasImage> iconImages) {
            this.iconImages = iconImages;
        }

        @Override
        public void init() {
            // The badge itself ignores taps so they reach the enclosing round button; onHideIcon()
            // turns touch back on.
            setTouchable(Touchable.disabled);
            TextureAtlas dashboardAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage infoIcon = new AtlasImage(dashboardAtlas.findRegion("common_icon_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            infoIcon.setScale(infoIcon.getScaleX() * 0.7f);
            setSize(infoIcon.getWidth() * infoIcon.getScaleX() + 10, infoIcon.getHeight() * infoIcon.getScaleY() + 10);
            addActor(infoIcon);
            PositionUtil.setCenter(infoIcon, 0f, 0f);

            AtlasImage actor = iconImages.first();
            // With several images, each starts transparent and hidden, and the first is shown at
            // once. After 3s it fades out and starts the loop. Each loop step advances the index
            // modulo the count and gives that image a fade in, 3s hold and fade out, ending with
            // Actions.run(this), so the cycle repeats indefinitely. With 3 images the order is 0,
            // 1, 2, 0, …
            if (iconImages.size > 1) {
                for (AtlasImage iconImage: iconImages) {
                    addActor(iconImage);
                    PositionUtil.setCenter(iconImage, 0f,  -1f);
                    iconImage.setColor(Color.CLEAR);
                    iconImage.setVisible(false);
                }

                actor.setColor(Color.WHITE);
                actor.setVisible(true);
                Runnable loop =  new Runnable() {
                    @Override
                    public void run() {
                        currentIconIndex++;
                        currentIconIndex %= iconImages.size;
                        iconImages.get(currentIconIndex).addAction(Actions.sequence(Actions.visible(true),  Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f),
                                Actions.run(this), Actions.visible(false)));
                    }
                };

                actor.addAction(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.run(loop), Actions.visible(false)));
            } else {
                addActor(actor);
                PositionUtil.setCenter(actor, 0f,  -1f);
            }

            // The popup is built here but not added to this badge; it stays parentless until
            // infoWindowLayout() adds it to a group.
            infoWindow = new Group();
            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage infoWindowImage = new AtlasImage(commonAtlas.findRegion("common_window_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            infoWindow.setSize(infoWindowImage.getWidth(), infoWindowImage.getHeight());
            infoWindow.setScale(0.8f);
            infoWindow.addActor(infoWindowImage);
            PositionUtil.setAnchor(infoWindowImage, Align.center, 0, 10f);

            infoWindow.addActor(desc);
            desc.setAlignment(Align.center);
            // Uses the same popup text that init() of the outer item checked was non-empty.
            desc.setText(model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang));
            PositionUtil.setCenter(desc, 0, 20f);

            // Tapping the popup closes it and brings the info button back.
            infoWindow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onHideIcon();
                }
            });
        }


        /**
         * Reverses the round button's onClick: hides the popup, fades the button back in and makes
         * the badge tappable again.
         */
        public void onHideIcon() {
            infoWindow.setVisible(false);
            button.setVisible(true);
            button.addAction(Actions.fadeIn(0.1f));
            setColor(Color.WHITE);
            setTouchable(Touchable.enabled);
        }

        public void onShowIcon() {
            setVisible(true);
            infoWindow.setVisible(true);
        }
    }

    /**
     * Background panel for the card. It picks artwork by material, shows a localized category
     * label top-left and rarity stars bottom-left, and exposes bg, mark and category so
     * applyTradeState() can dim them.
     */
    private class ItemState extends AbstractComponent {
        final TicketTradeType type;
        private AtlasImage bg;
        private RareStarStatus mark;
        private LabelObject category;

        ItemState(TicketTradeType type) {
            this.type = type;
        }

        private RareStarStatus createMarkImage() {
            return new RareStarStatus(rootStage, type.rarity);
        }

        private AtlasImage createBackgroundImage() {
            // Requires the "image/recycle.txt" atlas to be loaded in the asset manager.
            TextureAtlas recycleShopAtlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
            // DECO gets the deco window and every ITEM variant shares the item window; any other
            // material throws GdxRuntimeException, so a new material fails in init() until it is
            // mapped here and in createText().
            switch (type.material) {
                case DECO:
                    return new AtlasImage(recycleShopAtlas.findRegion("recycle_window_deco"));
                case ITEM:
                case ITEM_EX:
                case ITEM_LV:
                case ITEM_CUSTOM:
                    return new AtlasImage(recycleShopAtlas.findRegion("recycle_window_item"));
                default:
                    throw new GdxRuntimeException("unexpected type");
            }
        }

        /**
         * Each material maps to its own localization key; an unmapped material throws, in the same
         * way as createBackgroundImage().
         */
        private String createText() {
            switch (type.material) {
                case DECO:
                    return LocalizeHolder.INSTANCE.getText("trade_text19");
                case ITEM:
                    return LocalizeHolder.INSTANCE.getText("trade_text20");
                case ITEM_EX:
                    return LocalizeHolder.INSTANCE.getText("trade_text21");
                case ITEM_LV:
                    return LocalizeHolder.INSTANCE.getText("trade_text22");
                case ITEM_CUSTOM:
                    return LocalizeHolder.INSTANCE.getText("trade_text25");
                default:
                    throw new GdxRuntimeException("unexpected type");
            }
        }

        @Override
        public void init() {
            bg = createBackgroundImage();
            bg.setScale(bg.getScaleX() * 0.8f);

            // The panel is 60 wider than the scaled background; the outer init() then subtracts 68
            // from this width to size the card.
            setSize(bg.getWidth() * bg.getScaleX() + 60, bg.getHeight() * bg.getScaleY());
            addActor(bg);
            PositionUtil.setCenter(bg, 0, 0f);

            category = new LabelObject(LabelObject.FontType.BOLD, 22, Color.WHITE);
            category.setText(createText());
            addActor(category);
            PositionUtil.setAnchor(category, Align.topLeft, 40, -30f);

            addActor(mark = createMarkImage());
            mark.setScale(0.6f);
            PositionUtil.setAnchor(mark, Align.center | Align.bottomLeft, 20, 10);
        }
    }

    /**
     * Public so the list can re-apply trade status, price colour and the badge after a trade or a
     * change in medals.
     */
    public void refresh() {
        applyTradeState();
        applyNew();
    }

    /**
     * newIcon is null when the lineup was not new at init() time; in that case a badge is never
     * created later.
     */
    private void applyNew() {
        if (newIcon != null) {
            newIcon.setVisible(TicketTradeManager.isNewLineup(rootStage.gameData.userData));
        }
    }

    /**
     * Dims the card once the product is traded. Because the branch also disables the button, it
     * runs at most once per button, and nothing here ever restores the colours. Each colour's RGB
     * is halved with alpha kept, e.g. white (1,1,1,1) becomes (0.5,0.5,0.5,1), except the stars
     * and category, whose alpha is forced to 0.5. The price colour is re-evaluated on every call,
     * traded or not.
     */
    private void applyTradeState() {
        isTraded = TicketTradeManager.isAlreadyTraded(Integer.valueOf(model.entity.getProductId()), rootStage.gameData);
        if (isTraded && button.isEnabled()) {
            // 購入済みボタン
            button.setEnabled(false);
            final Color buttonColor = button.getColor();
            button.setColor(buttonColor.r / 2f, buttonColor.g / 2f, buttonColor.b / 2f, buttonColor.a);
            final Color buttonAlphaIconColor = button.image.getColor();
            button.image.setColor(buttonAlphaIconColor.r / 2f, buttonAlphaIconColor.g / 2f, buttonAlphaIconColor.b / 2f, buttonAlphaIconColor.a);
            final Color iconColor = itemImage.getColor();
            itemImage.setColor(iconColor.r / 2f, iconColor.g / 2f, iconColor.b / 2f, iconColor.a);
            // 数量
            final Color amountColor = amount.getColor();
            amount.setColor(amountColor.r / 2f, amountColor.g / 2f, amountColor.b / 2f, amountColor.a);
            final Color ticketIconColor = ticketIcon.getColor();
            ticketIcon.setColor(ticketIconColor.r / 2f, ticketIconColor.g / 2f, ticketIconColor.b / 2f, ticketIconColor.a);
            // アイテム名
            final Color itemNameColor = itemName.getColor();
            itemName.setColor(itemNameColor.r / 2f, itemNameColor.g / 2f, itemNameColor.b / 2f, itemNameColor.a);

            // 背景
            final Color bgNodeColor = state.bg.getColor();
            state.bg.setColor(bgNodeColor.r / 2f, bgNodeColor.g / 2f, bgNodeColor.b / 2f, bgNodeColor.a);
            final Color rareStarColor = state.mark.getColor();
            state.mark.setColor(rareStarColor.r / 2f, rareStarColor.g / 2f, rareStarColor.b / 2f, .5f);
            final Color categoryColor = state.category.getColor();
            state.category.setColor(categoryColor.r / 2f, categoryColor.g / 2f, categoryColor.b / 2f, .5f);
            // Hides the sparkle so a traded product no longer looks highlighted.
            kiraEffect.setVisible(false);
        }
        if (model.entity.getPrice() > UserDataManager.getTicketMedal(rootStage.gameData, TicketMedalType.FREE_MARKET)) {
            priceText.setColor(Color.RED);
        } else {
            priceText.setColor(ColorConstants.TEXT_BASIC);
        }

    }
}
