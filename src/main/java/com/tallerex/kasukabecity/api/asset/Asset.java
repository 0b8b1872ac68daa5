/*
 * Sends the asset-list POST request built from an AssetReq and keeps the session current. The
 * request is turned into JSON in the constructor, connect passes the session's id and crypto key
 * to processReq, and the response is decoded with that same key into AssetRes. On success the
 * response's session id and crypto key replace the stored pair, so the next call uses the new
 * values.
 */
package com.tallerex.kasukabecity.api.asset;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.asset.model.AssetReq;
import com.tallerex.kasukabecity.api.asset.model.AssetRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Asset extends AbstractHttp<AssetRes> {
    private final SessionData session;

    public Asset(String url, AssetReq req, SessionData sessionData) {
        this.url = url;
        this.session = sessionData;

        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected AssetRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, AssetRes.class);
    }

    @Override
    public void onSuccess(AssetRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int status, byte[] responseBody) {

    }
}
