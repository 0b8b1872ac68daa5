/*
 * Runs the paint workshop. Frames (workbenches) are unlocked into the player's paint data, and a
 * paint job starts on a free frame by consuming ingredients and stamping an end time. The finished
 * deco is collected into storage once that time passes, or after paying rubies to finish early.
 * Frames whose unlock_id is 0 are added by defaultUnlock, which the listing and lookup methods
 * call first, so those frames exist before any lookup. A frame is busy while its paint_id is above
 * 0; collecting resets paint_id and end_time to 0, and each state change requests a save.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.math.MathUtils;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.PaintData.PaintFrameData;
import com.tallerex.kasukabecity.entity.staticdata.Paint;
import com.tallerex.kasukabecity.entity.staticdata.PaintFrame;
import com.tallerex.kasukabecity.entity.staticdata.PaintFrameHolder;
import com.tallerex.kasukabecity.entity.staticdata.PaintHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaintManager {

    public static class PaintFrameInfo {
        public final PaintFrame paintFrame;
        public Paint paintingItem;
        public long endTime;

        /**
         * Copies the painting and end time from the saved frame entry with the same id; if there
         * is no such entry, or its paint_id is 0, paintingItem stays null and endTime stays 0.
         */
        private PaintFrameInfo(GameData gameData, PaintFrame paintFrame) {
            this.paintFrame = paintFrame;
            for (PaintFrameData frameData : gameData.userData.paint_data.frames) {
                if (frameData.id != paintFrame.id) continue;

                if (frameData.paint_id > 0) {
                    paintingItem = PaintHolder.INSTANCE.findById(frameData.paint_id);
                    endTime = frameData.end_time;
                }
                break;
            }
        }
    }

    public static class PaintDecoInfo {
        public final Paint paint;
        public final Shop paintDeco;
        private PaintDecoInfo(Paint paint, Shop paintDeco) {
            this.paint = paint;
            this.paintDeco = paintDeco;
        }
    }

    /**
     * Painting needs both the unlock level from settings and the REFORM story at a progress of
     * 100.
     */
    public static boolean canDecoPaint(GameData gameData) {
        if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().paint_unlock_lv) return false;
        return UserDataManager.getStoryProgress(gameData, StoryId.REFORM) >= 100;
    }

    /**
     * True only while painting is available but the DECO_PAINT story has not yet reached 100.
     */
    public static boolean isStartTutorial(GameData gameData) {
        if (!canDecoPaint(gameData)) return false;
        return UserDataManager.getStoryProgress(gameData, StoryId.DECO_PAINT) < 100;
    }

    /**
     * Returns the static frames that have a saved entry, in the static list's order;
     * getUnlockPaintFrameInfo below is the same loop with the test inverted.
     */
    public static List<PaintFrameInfo> getPaintFrameInfos(GameData gameData) {
        defaultUnlock(gameData);
        List<PaintFrameInfo> paintFrameInfos = new ArrayList<>();
        // アンロック済み一覧取得
        List<Integer> unlockFrame = new ArrayList<>();
        for (PaintFrameData paintFrameData : gameData.userData.paint_data.frames) {
            unlockFrame.add(paintFrameData.id);
        }

        // 存在する作業台から選択
        for (PaintFrame paintFrame : PaintFrameHolder.INSTANCE.findAll()) {
            if (!unlockFrame.contains(paintFrame.id)) continue;
            paintFrameInfos.add(new PaintFrameInfo(gameData, paintFrame));
        }

        return paintFrameInfos;
    }

    /**
     * Lists frames not yet unlocked; since defaultUnlock runs first, frames with unlock_id 0 never
     * appear here.
     */
    public static List<PaintFrameInfo> getUnlockPaintFrameInfo(GameData gameData) {
        defaultUnlock(gameData);
        List<PaintFrameInfo> paintFrameInfos = new ArrayList<>();
        // アンロック済み一覧取得
        List<Integer> unlockFrame = new ArrayList<>();
        for (PaintFrameData paintFrameData : gameData.userData.paint_data.frames) {
            unlockFrame.add(paintFrameData.id);
        }

        // 存在する作業台から選択
        for (PaintFrame paintFrame : PaintFrameHolder.INSTANCE.findAll()) {
            if (unlockFrame.contains(paintFrame.id)) continue;
            paintFrameInfos.add(new PaintFrameInfo(gameData, paintFrame));
        }

        return paintFrameInfos;
    }

    // アンロック済み一覧(PaintFrameData)に
    // 最初からアンロック済みのアイテムないの場合追加
    protected static void defaultUnlock(GameData gameData) {
        // 存在する作業台からアンロックなし(0)があった場合登録 デフォルトアンロック
        for (PaintFrame paintFrame : PaintFrameHolder.INSTANCE.findAll()) {
            if (paintFrame.unlock_id != 0) continue;
            // Safe to repeat on every call, because unlockFrame returns early for a frame already
            // in the list and charges nothing again.
            unlockFrame(gameData, paintFrame.id);
        }
    }

    public static List<PaintDecoInfo> getPaintDecoInfos(GameData gameData, int index) {
        // The tab index maps to a shop tab number: 1 gives tab 4, 2 gives tab 3, and 0 or any
        // other value gives tab 1.
        int selectTag = 1;
        switch (index) {
            case 1:
                selectTag = 4;
                break;
            case 2:
                selectTag = 3;
                break;
            default:
                break;
        }
        List<PaintDecoInfo> paintDecoInfos = new ArrayList<>();
        for (Paint paint : PaintHolder.INSTANCE.findAll()) {
            // Keeps each paint whose shop entry sits on the chosen tab, in PaintHolder order.
            Shop paintDeco = ShopHolder.INSTANCE.findById(paint.shop_id);
            if (paintDeco.tab_number != selectTag) continue;

            paintDecoInfos.add(new PaintDecoInfo(paint, paintDeco));
        }
        return paintDecoInfos;
    }

    public static void unlockFrame(GameData gameData, int id) {
        final PaintFrameData paintFrameData = new PaintFrameData();
        paintFrameData.id = id;
        // A new entry with only the id set is compared using PaintFrameData's equality; if the
        // list already holds an equal entry, nothing is added or charged.
        if (gameData.userData.paint_data.frames.contains(paintFrameData)) return;
        gameData.userData.paint_data.frames.add(paintFrameData);
        Logger.debug("アンロック:作業台ID=" + id);
        PaintFrame paintFrame = PaintFrameHolder.INSTANCE.findById(id);
        // Rubies are taken only when the frame's unlock_cost is positive, and the cause is tagged
        // with the frame id.
        if (paintFrame.unlock_cost > 0) {
            UserDataManager.addRuby(gameData, -paintFrame.unlock_cost, new ApiCause(ApiCause.CauseType.PAINT_FRAME_UNLOCK, "paint_frame_id=" + paintFrame.id));
        }
        gameData.sessionData.requestSave();
    }

    public static void startPaint(GameData gameData, long currentTime, int frame_id, int paint_id) {
        Paint paint = PaintHolder.INSTANCE.findById(paint_id);
        // required_sec is in seconds while end_time is in milliseconds, so 90 seconds becomes
        // 90000 added to currentTime.
        final int finishSecCount = paint.required_sec * 1000;
        PaintFrameData paintFrameData = findPaintFrameDataById(gameData, frame_id);
        if (paintFrameData == null) {
            Logger.debug("NOT FOUND frame id=" + frame_id);
            return;
        }
        // A frame that already holds a painting is left unchanged, and nothing is consumed.
        if (paintFrameData.paint_id > 0) return;
        // ingredient_item_id and ingredient_item_number are read as parallel arrays indexed
        // together, and each number is subtracted from the warehouse.
        for (int i = 0; i < paint.ingredient_item_id.length; i++) {
            WarehouseManager.addWarehouse(gameData, paint.ingredient_item_id[i], -paint.ingredient_item_number[i]);
        }

        // The storage count of the shop ingredient is reduced by ingredient_shop_number as well.
        UserDataManager.addStorage(gameData, paint.ingredient_shop_id, -paint.ingredient_shop_number);
        paintFrameData.paint_id = paint_id;
        paintFrameData.end_time = currentTime + finishSecCount;
        Logger.debug("frame id=" + frame_id +
                "/shop=" + ShopHolder.INSTANCE.findById(paint.shop_id).getName(Lang.JA) +
                "/完成時刻=" + new Date(paintFrameData.end_time));
        gameData.sessionData.requestSave();
    }

    public static boolean receivePaintDeco(GameData gameData, int frame_id, long currentTime ) {
        PaintFrameData paintFrameData = findPaintFrameDataById(gameData, frame_id);
        if (paintFrameData == null) return false;

        // Collecting needs a running painting whose end time has passed; an end_time equal to
        // currentTime counts as finished.
        if (paintFrameData.paint_id == 0) return false;
        if (currentTime < paintFrameData.end_time) return false;
        final Paint paint = PaintHolder.INSTANCE.findById(paintFrameData.paint_id);
        if (paint == null) return false;

        // 登録
        UserDataManager.addStorage(gameData, paint.shop_id, 1);
        // One deco for the paint's shop id has been stored; clearing paint_id and end_time frees
        // the frame for startPaint.
        paintFrameData.paint_id = 0;
        paintFrameData.end_time = 0;
        gameData.sessionData.requestSave();
        return true;
    }

    public static boolean isComplete(GameData gameData, long currentTime) {
        // Acts as an any-finished check: returns true at the first frame that holds a painting
        // whose end time has been reached.
        for (PaintFrameData paintFrameData : gameData.userData.paint_data.frames) {
            if (paintFrameData.paint_id == 0) continue;
            if (currentTime < paintFrameData.end_time) continue;
            return true;
        }
        return false;
    }

    public static int calcImmediateCost(int requiredSec ) {
        // Rounds requiredSec times paint_time_ruby divided by 1000 to the nearest integer, with
        // halves going up, then clamps the result to 1..9999. With 600 seconds and a rate of 25,
        // (15000 + 500) / 1000 = 15 rubies, and very small products still cost 1.
        return MathUtils.clamp((requiredSec * SettingHolder.INSTANCE.getSetting().paint_time_ruby + 500) / 1000 , 1 ,9999);
    }


    public static void immediateComplete(GameData gameData, int frame_id, long end_time) {
        PaintFrameData paintFrameData = findPaintFrameDataById(gameData, frame_id);
        if (paintFrameData == null) return;
        if (paintFrameData.paint_id == 0) return;
        // Only an earlier end time is accepted; an idle frame, or an end time not before the
        // current one, leaves everything unchanged and charges nothing.
        if (end_time >= paintFrameData.end_time ) return;

        paintFrameData.end_time = end_time;
        final Paint paint = PaintHolder.INSTANCE.findById(paintFrameData.paint_id);
        // 使用ルビーを計算
        int requiredSec = paint.required_sec;

        // The price uses the paint's full required_sec, not the time that remains.
        int rubyCost = calcImmediateCost(requiredSec);
        UserDataManager.addRuby(gameData,-rubyCost,
                new ApiCause(ApiCause.CauseType.PAINT_DECO, "paint_id=" + paintFrameData.paint_id));
        gameData.sessionData.requestSave();
    }

    public static PaintFrameData findPaintFrameDataById(GameData gameData, int id) {
        // Running defaultUnlock first makes default frames findable even before any listing call;
        // null means the id is neither unlocked nor a default frame.
        defaultUnlock(gameData);
        for (PaintFrameData paintFrameData : gameData.userData.paint_data.frames) {
            if (paintFrameData.id == id) return paintFrameData;
        }
        return null;
    }

}
