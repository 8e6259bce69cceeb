// Stand-in for the Nimble SDK's com.ea.nimble.friends.NimbleFriendsRefreshCallback: the result of
// a friends-list refresh.
package com.ea.nimble.friends;

public interface NimbleFriendsRefreshCallback {
    void onCallback(NimbleFriendsList friendsList, NimbleFriendsRefreshScope scope, NimbleFriendsRefreshResult result);
}
