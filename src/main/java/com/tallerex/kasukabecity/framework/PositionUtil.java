/*
 * Layout and tile-grid math: places actors at an anchor point of their parent, and converts
 * between world coordinates and isometric tiles on a grid of 84 by 42 cells measured from (BASE_X,
 * BASE_Y).
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class PositionUtil {
    public static final int FARM_SIZE_WIDTH = 6552 ; // 78x84
    public static final int FARM_SIZE_HEIGHT = 3500 ; // 50x70

    public static final float MAX_SCALE = 1f;
    public static final float MIN_SCALE = 0.4f;
    
    /**
     * Both equal 3276, the world point that tile (0, 0) is measured from.
     */
    public static final int BASE_X = 42*78 ;
    public static final int BASE_Y = 42*78 ;

    //ゲーム空間上でのグリッドの横幅
    public static final int GRID_W = 84;
    //ゲーム空間上でのグリッドの縦幅
    public static final int GRID_H = 42;

    public static void setCenter(Actor actor, float offsetX, float offsetY) {
        if(actor.getParent() == null) return;
        setAnchor(actor, Align.center, offsetX, offsetY);
    }

    public static void setAnchor(Actor actor, int anchor, float offsetX, float offsetY) {
        Group parent = actor.getParent();
        if (parent == null) return;

        // Left wins over right and bottom over top if both bits are set; with neither, the
        // parent's midpoint is used.
        float anchorX;
        if((anchor & Align.left) > 0) {
            anchorX = 0;
        }
        else if((anchor & Align.right) > 0) {
            anchorX = parent.getWidth();
        }
        else {
            anchorX = parent.getWidth() / 2;
        }

        float anchorY;
        if((anchor & Align.bottom) > 0) {
            anchorY = 0;
        }
        else if((anchor & Align.top) > 0) {
            anchorY = parent.getHeight();
        }
        else {
            anchorY = parent.getHeight() / 2;
        }
        // Origin and position use the same alignment, so the actor's matching point lands on the
        // anchor. Example: parent 720 wide, Align.right with offset -10 puts the actor's right
        // edge at x 710.
        actor.setOrigin(anchor);
        actor.setPosition(anchorX + offsetX, anchorY + offsetY, anchor);
    }

    public static class IPhoneX {
        public static float getNotchOffset() {
            if(RootStage.isIPhoneX) {
                return 40;
            }
            return 0;
        }
    }

    /**
     * ワールド座標上の点が属するタイル座標を求める
     * @param x ワールド座標系におけるxの値
     * @param y ワールド座標系におけるyの値
     * @param scale 拡大率
     * @return 2要素の配列 [tilex, tiley] (負の値は1を引いてから切り捨てる)
     */
    public static int[] getTilePosition(float x,float y, float scale) {
        float scaledBaseX = BASE_X * scale;
        float scaledBaseY = BASE_Y * scale;
        // Example at scale 1: x 3318, y 3276 gives dx 42 and twiceDyDown 0, so xPlusYScaled 42 and
        // xMinusYScaled -21; rates 0.5 and -0.5 become tile (0, -1).
        float dx = x - scaledBaseX   ;
        float twiceDyDown = 2*(scaledBaseY - y);
        float xPlusYScaled = twiceDyDown + dx;
        float xMinusYScaled = (twiceDyDown - dx) / 2;
        float xTempTouchRate = xPlusYScaled/(GRID_W*scale);
        float yTempTouchRate = xMinusYScaled/(GRID_H*scale);

        int tilex = (int)( xPlusYScaled  < 0 ? xTempTouchRate-1 : xTempTouchRate);
        int tiley = (int)( xMinusYScaled < 0 ? yTempTouchRate-1 : yTempTouchRate);

        return new int[]{tilex,tiley};
    }


    public static float[] getFarmPosition(int tilex, int tiley){
        float[] out = new float[2];
        return getFarmPosition(out, tilex, tiley);

    }
    public static float[] getFarmPosition(float[] out, int tilex, int tiley){
        // The result is in unscaled world units. Example: tile (1, 0) gives (3276 + 42, 3276 - 21
        // - 42) = (3318, 3213).
        out[0] = BASE_X + tilex*GRID_W/2f - tiley*GRID_W/2f;
        out[1] = BASE_Y - (tilex+tiley)*GRID_H/2f - GRID_H ;
        return out;
    }
}
