// Stand-in for the Nimble SDK's com.ea.nimble.identity.INimbleIdentityMigrationAuthenticationConductor:
// the game's side of a login that may migrate an account.
package com.ea.nimble.identity;

public interface INimbleIdentityMigrationAuthenticationConductor {
    void handleLogin(INimbleIdentityMigrationLoginResolver resolver);

    void handleLogout();

    void handlePendingMigration(INimbleIdentityPendingMigrationResolver resolver);
}
