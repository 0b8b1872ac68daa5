/*
 * Sends a mailbox read request as a POST built from MailReadReq and decodes the reply into
 * MailReadRes. The shared SessionData supplies the session id and key for the outgoing request. A
 * successful reply replaces both, so the next call made with the same session carries the values
 * this one received.
 */
package com.tallerex.kasukabecity.api.mailbox;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.mailbox.model.MailReadReq;
import com.tallerex.kasukabecity.api.mailbox.model.MailReadRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class MailRead extends AbstractHttp<MailReadRes> {

    /**
     * Held by reference, so the updates made in onSuccess are seen by every other holder of this
     * session object.
     */
    private SessionData session;

    public MailRead(String url, MailReadReq param, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(param);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    public void onFailure(int statusCode, byte[] readBytes) {
    }

    @Override
    public void onSuccess(MailReadRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected MailReadRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, MailReadRes.class);
    }
}
