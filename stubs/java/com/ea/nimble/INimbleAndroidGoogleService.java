// Stand-in for the Nimble SDK's com.ea.nimble.INimbleAndroidGoogleService: the Google Play Games
// sign-in component's interface.
package com.ea.nimble;

import java.util.ArrayList;
import java.util.Map;

public interface INimbleAndroidGoogleService {
    enum State {
        INITIALIZING,
        DISABLED,
        LOGGED_OUT,
        LOGGED_IN
    }

    interface RequestCallback {
        void callback(Map<String, Object> data, Error error);
    }

    State getState();

    void login(ArrayList<String> scopes, RequestCallback loginCallback);

    void logout();

    void requestServerAuthCode(String clientId, RequestCallback serverAuthCodeCallback);

    void requestUserInfo(RequestCallback callback);
}
