// Stand-in for the Nimble SDK's com.ea.nimble.identity.INimbleIdentityGenericLogoutResolver: what native code answers a
// conductor's request through.
package com.ea.nimble.identity;

public interface INimbleIdentityGenericLogoutResolver {
}
