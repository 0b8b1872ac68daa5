/*
 * Posts an Android purchase, serialized from PurchaseAndroidReq, under the current session and
 * decodes the reply into PurchaseAndroidRes. Request and reply hinge on the shared SessionData:
 * its id and key go out with the request. onSuccess writes the reply's id and key back, so later
 * calls made with the same session use the new pair.
 */
package com.tallerex.kasukabecity.api.purchase;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class PurchaseAndroid extends AbstractHttp<PurchaseAndroidRes> {

    private SessionData session;

    public PurchaseAndroid(String url, PurchaseAndroidReq param,
                           SessionData session) {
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
    protected PurchaseAndroidRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        // Reads the key from the session when the reply is decoded, not from a copy taken when the
        // request was built.
        return convertRes(httpResponse, session.cryptoKey,
                PurchaseAndroidRes.class);
    }

    @Override
    public void onSuccess(PurchaseAndroidRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] readBytes) {
    }
}
