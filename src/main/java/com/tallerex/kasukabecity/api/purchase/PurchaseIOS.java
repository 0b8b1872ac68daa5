/*
 * Posts an iOS purchase from PurchaseIOSReq and decodes the reply into PurchaseIOSRes under the
 * shared session. The session's id and key go out with the request, and onSuccess stores the
 * reply's pair in their place. Each success therefore advances the session that later requests
 * read.
 */
package com.tallerex.kasukabecity.api.purchase;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseIOSReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseIOSRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class PurchaseIOS extends AbstractHttp<PurchaseIOSRes> {

    private SessionData session;

    public PurchaseIOS(String url, PurchaseIOSReq param, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(param);

        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected PurchaseIOSRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, PurchaseIOSRes.class);
    }

    @Override
    public void onSuccess(PurchaseIOSRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] readBytes) {

    }
}
