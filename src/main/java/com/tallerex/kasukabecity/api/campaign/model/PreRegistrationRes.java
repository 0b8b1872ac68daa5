/*
 * Pre-registration response holding a result code and a Mailbox; toString begins with
 * ApiResponse's masked key and session output, then the mail, and omits resultCode.
 */
package com.tallerex.kasukabecity.api.campaign.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreRegistrationRes extends ApiResponse {
    public int resultCode;
    public Mailbox mail;

    public String toString() {
        String ret = "PreRegistrationRes {" + super.toString();
        ret += " mail:" + mail;
        ret += " }";
        return ret;
    }
}
