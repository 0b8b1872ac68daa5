/*
 * Lays out a framed board from the common atlas as a template. init picks the sheet image for the
 * board type and adds it to an inner group. It then calls the subclass hooks in a fixed order:
 * first to place the board, then the header, then the content. After the hooks, the board image
 * and this component take the inner group's size and the group is centred. Any size the group
 * should have must therefore be set before init ends.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class AbstractBoardComponent extends AbstractComponent {
    protected final RootStage rootStage;
    private final Type type;
    private Group boardGroup = new Group();
    protected AtlasImage board;
    public AbstractBoardComponent(RootStage rootStage, Type type) {
        this.rootStage = rootStage;
        this.type = type;
    }

    @Override
    public void init() {
        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        // BONUS uses region index 1 of common_sheet and PERIOD uses index 2.
        switch (type) {
            case BONUS: {
                board = new AtlasImage(textureAtlas.findRegion("common_sheet", 1)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        super.draw(batch, parentAlpha);
                    }
                };
                break;
            }
            case PERIOD: {
                board = new AtlasImage(textureAtlas.findRegion("common_sheet", 2)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        super.draw(batch, parentAlpha);
                    }
                };
                break;
            }
        }

        boardGroup.addActor(board);
        // The board is added before the hooks run, so header and content actors are drawn on top
        // of it.
        onBoardLayout(board);

        /** テキスト部分を描く */
        onBoardHeaderLayout(boardGroup);

        /** 画像部分を描く */
        onBoardContentLayout(boardGroup);

        // Sizing happens after the hooks, so the background stretches to whatever size the group
        // holds by then.
        setSize(boardGroup.getWidth(), boardGroup.getHeight());
        board.setSize(boardGroup.getWidth(), boardGroup.getHeight());
        addActor(boardGroup);
        PositionUtil.setCenter(boardGroup, 0, 0);
    }

    abstract void onBoardLayout(AtlasImage board);

    abstract void onBoardHeaderLayout(Group boardGroup);

    abstract void onBoardContentLayout(Group boardGroup);

    /**
     * Package-private, so only classes in this package can pick a board type.
     */
    enum Type {
        BONUS, PERIOD
    }
}
