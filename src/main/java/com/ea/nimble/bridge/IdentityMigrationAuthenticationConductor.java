/*
 * Forwards login, logout and pending-migration events to BaseNativeCallback.sendNativeCallback
 * under the id set in the constructor. It releases that id through nativeFinalize when the object
 * is collected.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityMigrationAuthenticationConductor;
import com.ea.nimble.identity.INimbleIdentityMigrationLoginResolver;
import com.ea.nimble.identity.INimbleIdentityPendingMigrationResolver;

public class IdentityMigrationAuthenticationConductor implements INimbleIdentityMigrationAuthenticationConductor
{
    public IdentityMigrationAuthenticationConductor(int id)
    {
        this.m_id = id;
    }

    @Override
    public void finalize()
    {
        BaseNativeCallback.nativeFinalize(this.m_id);
    }

    // delegate methods
    @Override
    public void handleLogin(INimbleIdentityMigrationLoginResolver _resolver)
    {
        BaseNativeCallback.sendNativeCallback(this.m_id, _resolver);
    }

    @Override
    public void handleLogout()
    {
        // Logout sends only the id, with no values after it.
        BaseNativeCallback.sendNativeCallback(this.m_id);
    }

    @Override
    public void handlePendingMigration(INimbleIdentityPendingMigrationResolver _resolver)
    {
        // The trailing null keeps this call's argument list apart from handleLogin's, which also
        // passes a single resolver.
        BaseNativeCallback.sendNativeCallback(this.m_id, _resolver, null);
    }
    // end delegate methods

    private int m_id;
}
