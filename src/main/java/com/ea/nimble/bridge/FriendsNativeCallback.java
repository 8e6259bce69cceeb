/*
 * Relays friends refresh results, user search results and friend invitation outcomes to native
 * code. Each callback hands the id given at construction, followed by its own arguments, to
 * BaseNativeCallback.sendNativeCallback. When the object is garbage collected, finalize passes the
 * same id to BaseNativeCallback.nativeFinalize, so the id must stay fixed for the object's whole
 * lifetime.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.friends.INimbleOriginFriendsService;
import com.ea.nimble.friends.NimbleFriendsList;
import com.ea.nimble.friends.NimbleFriendsRefreshCallback;
import com.ea.nimble.friends.NimbleFriendsRefreshResult;
import com.ea.nimble.friends.NimbleFriendsRefreshScope;
import com.ea.nimble.friends.NimbleUser;

import java.util.ArrayList;

public class FriendsNativeCallback implements NimbleFriendsRefreshCallback, INimbleOriginFriendsService.NimbleUserSearchCallback, INimbleOriginFriendsService.NimbleFriendInvitationCallback
{
    public FriendsNativeCallback(int id)
    {
        this.m_id = id;
    }

    @Override
    public void finalize()
    {
        BaseNativeCallback.nativeFinalize(this.m_id);
    }

    @Override
    public void onCallback(NimbleFriendsList nimbleFriendsList, NimbleFriendsRefreshScope nimbleFriendsRefreshScope, NimbleFriendsRefreshResult nimbleFriendsRefreshResult)
    {
        BaseNativeCallback.sendNativeCallback(this.m_id, nimbleFriendsList, nimbleFriendsRefreshScope, nimbleFriendsRefreshResult);
    }

    @Override
    public void onCallback(ArrayList<NimbleUser> nimbleUserArrayList, com.ea.nimble.Error error)
    {
        BaseNativeCallback.sendNativeCallback(this.m_id, nimbleUserArrayList, error);
    }

    @Override
    public void onCallback(boolean success, com.ea.nimble.Error error)
    {
        BaseNativeCallback.sendNativeCallback(this.m_id, success, error);
    }

    /**
     * Set only in the constructor and passed as the first argument of every native call, including
     * the final release.
     */
    private int m_id;
}
