/*
 * Posts an iOS welcome package purchase from PurchaseIOSWelcomePackageReq and decodes the reply
 * into PurchaseWelcomePackageRes, the reply type shared with the Android and desktop welcome
 * package requests. Session id and key come from the shared SessionData and are replaced by the
 * reply's on success.
 */
package com.tallerex.kasukabecity.api.purchase;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseIOSWelcomePackageReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseWelcomePackageRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class PurchaseIOSWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {

    private SessionData session;

    public PurchaseIOSWelcomePackage(String url, PurchaseIOSWelcomePackageReq param, SessionData session) {
        this.url = url;
        // The session is stored before json is built, but asJson is given only param; the session
        // is read later, in connect and convertResponse.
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
