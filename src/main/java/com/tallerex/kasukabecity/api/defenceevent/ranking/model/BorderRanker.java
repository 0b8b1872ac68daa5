/*
 * Models one ranking entry with a border value added to the inherited rank, code, name, level,
 * icon, nickname and point fields, and tolerates extra JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BorderRanker extends Ranker {
	public int border;

	@Override
	public String toString() {
		return "Ranker{" +
				"border=" + border +
				", rank='" + rank + '\'' +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", point=" + point +
				'}';
	}
}
