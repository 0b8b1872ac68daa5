/*
 * Platform hook to register and stop notifications.
 */
package com.tallerex.kasukabecity.framework;

public interface NotificationManager {
    /**
     * 通知を登録します。
     */
    void register();

    /**
     * 通知を止めます。
     */
    void stop();
}
