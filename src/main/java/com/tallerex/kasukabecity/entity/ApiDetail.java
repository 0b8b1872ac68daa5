/*
 * Describes one currency change; create fills it and Jackson serialises it with the field names as
 * keys. create sets type and value, copies the cause's type name, note and id when a cause is
 * given, takes the session id when session data exists, and stamps the device clock in
 * milliseconds.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tallerex.kasukabecity.framework.ApiCause;

/**
 * One change of a currency, sent with the next save so the server can check it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiDetail {
    public enum Type {
        XP, SHELL, RUBY, ROULETTE_TICKET, GACHA_MEDAL
    }

    public Type type;
    /** Requested change. */
    public int value;
    public String cause;
    public String note;
    /** Store order id for purchases. */
    public String id;
    public String session_id;
    /** Device epoch milliseconds. */
    public long time;

    public static ApiDetail create(SessionData sessionData, Type type, int value, ApiCause cause) {
        ApiDetail detail = new ApiDetail();
        detail.type = type;
        detail.value = value;
        if (cause != null) {
            // A cause whose type is null stores a null string, the same as having no cause at all.
            detail.cause = cause.type == null ? null : cause.type.name();
            detail.note = cause.note;
            detail.id = cause.id;
        }
        detail.session_id = sessionData == null ? null : sessionData.sessionId;
        detail.time = System.currentTimeMillis();
        return detail;
    }

    @Override
    public String toString() {
        // Leaves out session_id and time.
        return "ApiDetail{" + type + " " + value + " " + cause + " " + note + " " + id + "}";
    }
}
