/*
 * Handles a desktop welcome package purchase: PurchaseDesktopWelcomePackageReq becomes JSON in the
 * constructor, connect posts it with the session id and key, and the reply decodes into
 * PurchaseWelcomePackageRes. Success writes the reply's id and key into the shared session.
 */
package com.tallerex.kasukabecity.api.purchase;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseDesktopWelcomePackageReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseWelcomePackageRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class PurchaseDesktopWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {

    private SessionData session;

    public PurchaseDesktopWelcomePackage(String url, PurchaseDesktopWelcomePackageReq param, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(param);

        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // The request is built per call from the session's id and key at that moment, so calling
        // connect after another request has updated the session sends the newer pair.
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected PurchaseWelcomePackageRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, PurchaseWelcomePackageRes.class);
    }

    @Override
    public void onSuccess(PurchaseWelcomePackageRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] readBytes) {
    }
}
