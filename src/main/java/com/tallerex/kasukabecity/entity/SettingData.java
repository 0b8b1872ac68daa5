/*
 * Saved user settings. Every sound and notification switch starts true, so JSON that omits a
 * switch leaves it on.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingData {
    public boolean bgm = true;
    public boolean se = true;
    public boolean voice = true;
    public boolean finish_notification = true;
    public boolean start_notification = true;
    public boolean event_notification = true;
}
