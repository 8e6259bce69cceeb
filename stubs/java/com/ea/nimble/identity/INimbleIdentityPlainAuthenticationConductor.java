// Stand-in for the Nimble SDK's com.ea.nimble.identity.INimbleIdentityPlainAuthenticationConductor:
// the game's side of a plain login and logout.
package com.ea.nimble.identity;

public interface INimbleIdentityPlainAuthenticationConductor {
    void handleLogin();

    void handleLogout();
}
