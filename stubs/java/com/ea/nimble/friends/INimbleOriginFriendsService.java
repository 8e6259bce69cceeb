// Stand-in for the Nimble SDK's com.ea.nimble.friends.INimbleOriginFriendsService: its user-search
// and friend-invitation callbacks.
package com.ea.nimble.friends;

import com.ea.nimble.Error;

import java.util.ArrayList;

public interface INimbleOriginFriendsService {
    interface NimbleUserSearchCallback {
        void onCallback(ArrayList<NimbleUser> users, Error error);
    }

    interface NimbleFriendInvitationCallback {
        void onCallback(boolean success, Error error);
    }
}
