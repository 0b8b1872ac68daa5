/*
 * Jackson bean of event progress; id starts as a non-null string and the counters start at zero.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Progress in the current event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventData {
    public String id = "";
    public int type;
    public int progress;
    public int completed_goal;
    public boolean isDisplayed;
}
