// Stand-in for the Nimble SDK's com.ea.nimble.identity.INimbleIdentityAuthenticator: an identity
// authenticator and the callbacks of its requests.
package com.ea.nimble.identity;

import com.ea.nimble.Error;

import org.json.JSONObject;

public interface INimbleIdentityAuthenticator {
    interface NimbleIdentityAuthenticatorCallback {
        void onCallback(INimbleIdentityAuthenticator authenticator, Error error);
    }

    interface NimbleIdentityServerAuthCodeCallback {
        void onCallback(INimbleIdentityAuthenticator authenticator, String serverAuthCode, String token, String tokenAuthType, Error error);
    }

    interface NimbleIdentityFriendsIdentityInfoCallback {
        void onCallback(INimbleIdentityAuthenticator authenticator, JSONObject identityInfo, Error error);
    }

    interface NimbleAuthenticatorAccessTokenCallback {
        void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String cacheKey, Error error);
    }
}
