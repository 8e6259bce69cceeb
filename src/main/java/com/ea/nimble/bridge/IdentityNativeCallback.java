/*
 * Bridges four authenticator callback interfaces to native code. Each method passes the
 * constructor's id, then its own arguments in declaration order, to
 * BaseNativeCallback.sendNativeCallback. The Error therefore arrives last in every case, and the
 * calls differ only in how many values come before it. finalize releases the id through
 * nativeFinalize when the object is collected.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityAuthenticator;

import org.json.JSONObject;

public class IdentityNativeCallback implements INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback, INimbleIdentityAuthenticator.NimbleIdentityServerAuthCodeCallback, INimbleIdentityAuthenticator.NimbleIdentityFriendsIdentityInfoCallback, INimbleIdentityAuthenticator.NimbleAuthenticatorAccessTokenCallback
{
    public IdentityNativeCallback(int id)
    {
        this.m_id = id;
    }

    @Override
    public void finalize()
    {
        BaseNativeCallback.nativeFinalize(this.m_id);
    }

    @Override
    public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
        BaseNativeCallback.sendNativeCallback(this.m_id, authenticator, error);
    }

    @Override
    public void onCallback(INimbleIdentityAuthenticator authenticator, String serverAuthCode, String token, String tokenAuthType, com.ea.nimble.Error error) {
        BaseNativeCallback.sendNativeCallback(this.m_id, authenticator, serverAuthCode, token, tokenAuthType, error);
    }

    @Override
    public void onCallback(INimbleIdentityAuthenticator authenticator, JSONObject identityInfo, com.ea.nimble.Error error) {
        BaseNativeCallback.sendNativeCallback(this.m_id, authenticator, identityInfo, error);
    }

    /**
     * This handler has its own name instead of being an onCallback overload, but it forwards its
     * arguments the same way.
     */
    @Override
    public void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String cacheKey, com.ea.nimble.Error error)
    {
        BaseNativeCallback.sendNativeCallback(this.m_id, authenticator, accessToken, cacheKey, error);
    }

    private int m_id;
}
