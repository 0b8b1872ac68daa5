/*
 * Jackson bean of device-only data. setting_data and receipts start non-null, so a save without
 * them still gives an empty settings object and an empty receipt list.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Data kept only on the device (encrypted file); a null or empty code means a new user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalSaveData {
    public String code;
    public String uuid;
    /** Epoch seconds. */
    public long created_time;
    /** Epoch seconds of the last payment; 0 means never paid. */
    public long last_charge;
    public boolean userdata_delete;
    /**
     * Replaced by the loaded object when the save contains this key.
     */
    public SettingData setting_data = new SettingData();
    /** Purchases not yet confirmed by the server. */
    public List<Receipt> receipts = new ArrayList<>();
}
