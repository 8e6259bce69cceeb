/*
 * Tests an offer wall through the fake TapjoyServer, where only placements added with addPlacement
 * have content. A show before a user ID is set fails, and a mapped placement then shows, reports a
 * click and finishes when closed. An unmapped placement falls back to the "*" entry, whose wall
 * was never added.
 */
package app.offerwall;

import static org.junit.Assert.assertEquals;

import com.tapjoy.TapjoyServer;

import csdk.gluads.AdsRun;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAdvertisingTest {

    @Test
    public void theOfferWallOfAPlacementShowsForTheUserOnceTapjoyIsConnected() throws Exception {
        // Only "StoreWall" gets content; "DefaultWall", the "*" target, does not.
        TapjoyServer.addPlacement("StoreWall");
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"offerWall": "tapjoy"},
                     "tapjoy": {"sdkKey": "tj-key", "offerWallPlacementMapping": {"*": "DefaultWall", "store": "StoreWall"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "");
            // No user ID yet, so this show is expected to start with "UserId is empty.".
            UnityMarshallingUtil.show(ads, "offerWall", "store", "");
            run.idle(200);
            UnityMarshallingUtil.setUserIdentifier(ads, "player-7", "");
            UnityMarshallingUtil.show(ads, "offerWall", "store", "");
            run.idle(300);
            // The fake click is expected to surface as "store clicked" before the close ends the
            // show.
            TapjoyServer.click();
            run.idle(100);
            TapjoyServer.close();
            run.idle(200);
            // "daily" has no own mapping, so it resolves to "DefaultWall" and is expected to
            // report that content is not available.
            UnityMarshallingUtil.show(ads, "offerWall", "daily", "");
            run.idle(300);
            assertEquals(List.of("store showStarted UserId is empty.", "store showStarted", "store clicked", "store showFinished",
                    "daily showStarted Content is not available for DefaultWall"), run.events());
        }
    }
}
