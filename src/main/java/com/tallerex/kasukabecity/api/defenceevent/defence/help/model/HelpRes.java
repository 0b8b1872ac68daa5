/*
 * Reply to Help: the inherited session fields plus one integer result code, which is the only
 * field toString prints.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpRes extends ApiResponse {
	public int resultCode;
	
	@Override
	public String toString() {
		return "HelpRes{" + "resultCode=" + resultCode + '}';
	}
}
