/*
 * Forwards login and logout to BaseNativeCallback.sendNativeCallback under the constructor's id,
 * and releases that id through nativeFinalize when the object is collected.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityPlainAuthenticationConductor;

public class IdentityPlainAuthenticationConductor implements INimbleIdentityPlainAuthenticationConductor
{
    public IdentityPlainAuthenticationConductor(int id)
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
    public void handleLogin()
    {
        BaseNativeCallback.sendNativeCallback(this.m_id);
    }

    @Override
    public void handleLogout()
    {
        // The array holding one null makes logout pass a single null value, while handleLogin
        // passes no values at all.
        BaseNativeCallback.sendNativeCallback(this.m_id, new Object[]{null});
    }
    // end delegate methods

    private int m_id;
}
