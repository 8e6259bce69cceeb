// Stand-in for the Nimble SDK's com.ea.nimble.friends.NimbleFriendsRefreshScope: a friends result that the bridge hands
// on to native code.
package com.ea.nimble.friends;

public class NimbleFriendsRefreshScope {
}
