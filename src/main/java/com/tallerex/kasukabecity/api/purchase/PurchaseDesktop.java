/*
 * Posts a desktop purchase built from PurchaseDesktopReq and decodes the reply into
 * PurchaseDesktopRes, with the session id and key taken from the shared SessionData. A successful
 * reply replaces that id and key. Later requests send the fresh pair only if they are given this
 * same session.
 */
package com.tallerex.kasukabecity.api.purchase;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseDesktopReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseDesktopRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class PurchaseDesktop extends AbstractHttp<PurchaseDesktopRes> {

    /**
     * Not copied: the constructor keeps the caller's instance, and connect and convertResponse
     * read its fields when they run.
     */
    private SessionData session;

    public PurchaseDesktop(String url, PurchaseDesktopReq param, SessionData session) {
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
    protected PurchaseDesktopRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, PurchaseDesktopRes.class);
    }

    @Override
    public void onSuccess(PurchaseDesktopRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] readBytes) {
    }
}
