// Stand-in for the Nimble SDK's com.ea.nimble.identity.INimbleIdentityGenericAuthenticationConductor:
// the game's side of a generic login and logout.
package com.ea.nimble.identity;

public interface INimbleIdentityGenericAuthenticationConductor {
    void handleLogin(INimbleIdentityGenericLoginResolver resolver);

    void handleLogout(INimbleIdentityGenericLogoutResolver resolver);
}
