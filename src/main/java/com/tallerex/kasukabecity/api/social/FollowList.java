/*
 * The request model is turned into JSON in the constructor, and connect posts it with the
 * session's current id and cryptoKey through processReq. The reply is decoded with that key, and
 * onSuccess then moves the reply's new id and key into the shared SessionData. On failure the
 * session is not touched.
 */
package com.tallerex.kasukabecity.api.social;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.social.model.FollowListRes;
import com.tallerex.kasukabecity.api.social.model.FollowListReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

/**
 * Following or follower list, depending on the url (c/social/following or c/social/followers); each successful reply replaces the session id and key used by the next call.
 */
public class FollowList extends AbstractHttp<FollowListRes> {

    /**
     * Refers to the caller's object, so the values onSuccess writes are what the next request on
     * this session sends.
     */
    private SessionData session;

    public FollowList(String url, FollowListReq param, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(param);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // The session is read now rather than in the constructor, so the request carries the id
        // and key from the most recent reply.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected FollowListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        // Decoded with the key the request was sent with, before onSuccess replaces it.
        return convertRes(httpResponse, session.cryptoKey, FollowListRes.class);
    }

    @Override
    public void onSuccess(FollowListRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] readBytes) {
    }
}
