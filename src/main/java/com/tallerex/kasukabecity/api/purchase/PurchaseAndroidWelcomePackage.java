/*
 * Same flow for an Android welcome package purchase: it builds JSON from
 * PurchaseAndroidWelcomePackageReq, posts it with the session id and key, and decodes the reply
 * into PurchaseWelcomePackageRes. onSuccess overwrites the shared session's id and key with the
 * reply's, so the order in which calls on one session succeed decides which pair the next request
 * sends.
 */
package com.tallerex.kasukabecity.api.purchase;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseWelcomePackageRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class PurchaseAndroidWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {

    private SessionData session;

    public PurchaseAndroidWelcomePackage(String url, PurchaseAndroidWelcomePackageReq param, SessionData session) {
        // The explicit super() runs the same no-argument constructor Java would call anyway; url
        // and json are inherited fields set afterwards.
        super();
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
