package com.tallerex.kasukabecity.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Does not extend ApiResponse; it declares its own sessionId and cryptoKey fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GachaListRes {

	/** セッションID */
	public String sessionId;

	/** 暗号鍵 */
	public byte[] cryptoKey;

	/** ガチャ */
	public Gacha[] rouletteList;

	@Override
	public String toString() {
		// the crypto key is masked since this text is written to the log
		String str="RouletteListRes{"
				+" sessionId:"+sessionId
				+" cryptKey:[***]"
				+" rouletteList [";
		// A missing list still prints as an empty pair of brackets.
		if(rouletteList!=null) {
			for(Gacha lt:rouletteList) {
				// Entries are joined with no separator between them.
				str+=lt;
			}
		}
		str+="] }";
		return str;
	}
}
