package csdk.gluads;

import com.unity3d.host.UnityHost;

import csdk.gluads.impl.QueuingAdvertising;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The game started with the ads that its Unity side creates from a config, and what the Java side
 * sends back to Unity: placement events as "placement name[ error]", rewards as
 * "reward placement item amount".
 */
public class AdsRun implements AutoCloseable {
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final List<IAdvertising> created = new ArrayList<>();
    private int seen;

    public AdsRun() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        System.setOut(new PrintStream(printed, true));
    }

    /** The ads from a config {"csdk": {"gluAds": gluAds}}. */
    public IAdvertising create(String gluAds, String properties) throws Exception {
        return createFrom("{\"csdk\": {\"gluAds\": " + gluAds + "}}", properties);
    }

    public IAdvertising createFrom(String config, String properties) throws Exception {
        return built(new UnityGluAdsFactory().createAdvertising("Ads", config, properties));
    }

    /** The ads once their stack is built (on its own thread); they go when the run closes. */
    public IAdvertising built(IAdvertising advertising) throws Exception {
        created.add(advertising);
        Field delegate = QueuingAdvertising.class.getDeclaredField("mAdvertising");
        delegate.setAccessible(true);
        for (int i = 0; i < 1000 && delegate.get(advertising) == null; i++) {
            idle(10);
        }
        idle(100);
        return advertising;
    }

    public void idle(long ms) throws InterruptedException {
        UnityHost.idle(ms);
    }

    /** Each placement in turn is loaded, shown and then closed by the user (close). */
    public void loadShowAndClose(IAdvertising ads, String adType, Runnable close, String... placements) throws Exception {
        for (String placement : placements) {
            UnityMarshallingUtil.load(ads, adType, placement, "");
            idle(300);
            UnityMarshallingUtil.show(ads, adType, placement, "");
            idle(200);
            close.run();
            idle(200);
        }
    }

    /** What reached Unity since the last call. */
    public List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        String text = printed.toString();
        String[] lines = text.substring(0, text.lastIndexOf('\n') + 1).split("\n", -1);
        for (; seen < lines.length - 1; seen++) {
            String[] parts = lines[seen].split(" ", 3);
            if (!parts[0].equals("UnitySendMessage")) {
                continue;
            }
            JSONObject json = new JSONObject(parts[2]);
            if (parts[1].equals("Ads.AndroidAdvertisingOnRewardReceived")) {
                events.add("reward " + json.getString("placement") + " " + json.getString("item") + " " + json.getInt("amount"));
            } else {
                JSONObject error = json.optJSONObject("error");
                events.add(json.getString("placement") + " " + json.getString("name") + (error == null ? "" : " " + error.optString("m")));
            }
        }
        return events;
    }

    @Override
    public void close() {
        System.setOut(out);
        for (IAdvertising advertising : created) {
            advertising.destroy();
        }
    }
}
