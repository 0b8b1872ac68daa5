/*
 * Builds the device notifications to schedule from the current save state, each as a text with a
 * time in epoch milliseconds. getNotificationDataList checks the player's notification settings.
 * It then collects one completion notice for the latest production end, one repair notice per tile
 * under repair, and a defence start notice. Tile scans go through local classes that read static
 * data holders; only root.tiles is scanned.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalNotificationLogic {
    /**
     * The completion and repair notices are controlled by the finish setting; the defence notice
     * needs the start setting and an unlocked defence mode. Any of them may be missing, so the
     * list can be empty. The timeZone argument is not read here.
     */
    public static List<NotificationData> getNotificationDataList(GameData root, TimeZone timeZone) {
        final List<NotificationData> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        // `now` is read once, so every future check below compares against the same instant.
        if (root.localSaveData.setting_data.finish_notification) {
            // 完了通知
            {
                final NotificationData notificationData = createCompleteNotify(now, root);
                if (notificationData != null) {
                    list.add(notificationData);
                }
            }
            // 修理通知
            list.addAll(createRepairNotify(now, root));
        }

        // A boss creation time at or before now gives no notice, since it would fire in the past.
        if (root.localSaveData.setting_data.start_notification && DefenceManager.unlockDefence(root)) {
            //防衛戦開始通知
            if (root.userData.defence_data.defence_data_info != null && root.userData.defence_data.defence_data_info.create_boss_millis > now) {
                NotificationData notificationData = new NotificationData();
                notificationData.text = LocalizeHolder.INSTANCE.getText("notification_4", "");
                notificationData.time = root.userData.defence_data.defence_data_info.create_boss_millis;
                list.add(notificationData);
            }
        }

        // ログに出力
        if (PackageType.isDebugModePackage()) {
            // In debug packages each entry is logged as date, time and zone, followed by the text.
            final StringBuilder debugBuilder = new StringBuilder();
            for (NotificationData notificationData : list) {
                debugBuilder.append(String.format("%tF %<tT%<tz:%s%n", new Date(notificationData.time), notificationData.text));
            }
            Logger.debug("Notification HIMAWARI:\n" + debugBuilder);
        }


        return list;
    }

    private LocalNotificationLogic() {
    }

    /**
     * Adds one notice per tile still under repair whose end time is more than a minute ahead.
     * Tiles that are null, blocked, not function decorations or not marked with item_id 9999999
     * are skipped.
     */
    private static List<NotificationData> createRepairNotify(final long now, final GameData root) {
        class RepairLogic {
            public void create(List<NotificationData> list, TileData td) {
                if (td == null) {
                    return;
                }
                if (td.blocker != 0) {
                    return;
                }
                FunctionDeco fd = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
                if (fd == null) {
                    return;
                }
                // 修理中のタイル以外は対象外
                if (td.item_id != 9999999) {
                    return;
                }
                // repair_sec is in seconds, so it is scaled to milliseconds. With set_time T and
                // repair_sec 120, the notice is due at T+120000.
                long time = td.set_time + (fd.repair_sec * 1000);
                // A repair ending within the next minute gets no notice. One due at now+30000 is
                // dropped, while one at now+120000 is kept.
                if (time < now + 1 * 60 * 1000) {
                    return;
                }
                final NotificationData repair = new NotificationData();
                {
                    Shop shop = ShopHolder.INSTANCE.findById(fd.shop_id);
                    repair.text = LocalizeHolder.INSTANCE.getText("notification_2", shop.getName(root.sessionData.lang));
                    repair.time = time;
                }
                list.add(repair);
            }
        }
        final RepairLogic repairLogic = new RepairLogic();
        final List<NotificationData> list = new ArrayList<>();
        for (TileData[] tds : root.tiles) {
            for (TileData td : tds) {
                repairLogic.create(list, td);
            }
        }
        return list;
    }

    /**
     * Works out the end time of each working tile and keeps only the latest, so at most one
     * completion notice is made, for when everything is finished. A zero from check means the tile
     * does not count.
     */
    private static NotificationData createCompleteNotify(final long now, final GameData root) {
        class CompleteLogic {
            private long check(TileData td) {
                if (td == null) {
                    return 0;
                }
                if (td.blocker != 0) {
                    return 0;
                }
                FunctionDeco fd = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
                if (fd == null) {
                    return 0;
                }
                // 修理中
                if (td.item_id == 9999999) {
                    return 0;
                }
                if (TileUtil.isDestroyed(td)) {
                    return 0;
                }
                // Types 1 and 3 time the current item, and type 2 uses the decoration's own
                // duration. Type 4 queues the slot items and then the current item. Any other type
                // gives 0.
                switch (fd.function_type) {
                    case 1:
                    case 3:
                        if (td.item_id == 0) {
                            return 0;
                        }
                        Item item = ItemHolder.INSTANCE.findById(td.item_id);
                        if (item == null) {
                            return 0;
                        }
                        return td.set_time + (item.required_sec * 1000);
                    case 2:
                        return td.set_time + (fd.required_sec * 1000);
                    case 4:
                        if (td.item_id == 0) {
                            return 0;
                        }
                        long regTime = td.set_time;
                        // The slot list is copied so that adding the current item never changes
                        // the list returned by getSlotItems. Items that are not found add no time.
                        // With set_time T and items of 60, 120 and 30 seconds, the end time is
                        // T+210000.
                        List<Integer> slotItemList = new ArrayList<>(UserDataManager.getSlotItems(root, fd.id));
                        slotItemList.add(td.item_id);
                        for (Integer integer : slotItemList) {
                            Item foundItem = ItemHolder.INSTANCE.findById(integer);
                            if (foundItem == null) {
                                continue;
                            }
                            regTime += CalcUtil.getItemRequiredSec(root, foundItem) * 1000;
                        }
                        return regTime;
                }
                return 0;
            }
        }
        final CompleteLogic completeLogic = new CompleteLogic();

        long time = 0;
        for (TileData[] tds : root.tiles) {
            for (TileData td : tds) {
                long newTime = completeLogic.check(td);
                if (newTime > time) {
                    time = newTime;
                }
            }
        }
        // The latest time must be more than a minute ahead; otherwise no completion notice is
        // returned.
        if (time > now + 1 * 60 * 1000) {
            final NotificationData complete = new NotificationData();
            complete.text = LocalizeHolder.INSTANCE.getText("notification_1", "");
            complete.time = time;
            return complete;
        } else {
            return null;
        }
    }

    /**
     * Holds the localised text and the fire time in epoch milliseconds.
     */
    public static class NotificationData {
        public String text;
        public long time;
    }

}
