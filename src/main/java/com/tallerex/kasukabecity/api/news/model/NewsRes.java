/*
 * Result of News: the Last-Modified time in milliseconds since the epoch.
 */
package com.tallerex.kasukabecity.api.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsRes {
	public long last_update;

	@Override
	public String toString() {
		return "NewsRes{" +
				"last_update=" + last_update +
				'}';
	}
}
