/*
 * Acts as a login and logout conductor whose handlers only forward the resolver to
 * BaseNativeCallback.sendNativeCallback under the constructor's id. finalize releases that id
 * through nativeFinalize.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityGenericAuthenticationConductor;
import com.ea.nimble.identity.INimbleIdentityGenericLoginResolver;
import com.ea.nimble.identity.INimbleIdentityGenericLogoutResolver;

public class IdentityGenericAuthenticationConductor implements INimbleIdentityGenericAuthenticationConductor
{
    public IdentityGenericAuthenticationConductor(int id)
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
    public void handleLogin(INimbleIdentityGenericLoginResolver _resolver)
    {
        BaseNativeCallback.sendNativeCallback(this.m_id, _resolver);
    }

    @Override
    public void handleLogout(INimbleIdentityGenericLogoutResolver _resolver)
    {
        // The trailing null gives logout a different argument list from handleLogin, which passes
        // the resolver alone.
        BaseNativeCallback.sendNativeCallback(this.m_id, _resolver, null);
    }
    // end delegate methods

    private int m_id;
}
