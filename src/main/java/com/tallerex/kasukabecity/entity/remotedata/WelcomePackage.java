/*
 * WelcomePackage is a data record deserialized from JSON that describes a welcome package present
 * tied to a product_id. It carries a present type, code and value, and a title and message in
 * Japanese and English. Unknown JSON keys are ignored, and the class has no ordering.
 */
package com.tallerex.kasukabecity.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackage {
	public int id;
	public String product_id;
	public int present_type;
	public String present_code;
	public int value;
	public String title_ja;
	public String message_ja;
	public String title_en;
	public String message_en;

	@Override
	public String toString() {
		// Quotes the string fields so empty and null values can be told apart in logs.
		return "WelcomePackage{" + "id=" + id + ", product_id='" + product_id + '\'' + ", present_type=" + present_type + ", present_code='" + present_code + '\'' + ", value=" + value
				+ ", title_ja='" + title_ja + '\'' + ", message_ja='" + message_ja + '\'' + ", title_en='" + title_en + '\'' + ", message_en='" + message_en + '\'' + '}';
	}

}
