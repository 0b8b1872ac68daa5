/*
 * Jackson bean of two millisecond timestamps, both zero in a new instance.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * When the news was last changed and last shown (epoch milliseconds).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsData {
    public long last_modified;
    public long last_show;
}
