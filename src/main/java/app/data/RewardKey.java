/*
 * Mutable pair of a reward source label and the key used to look up the reward.
 */
package app.data;

public class RewardKey {

    public String source;
    public String key;

    public RewardKey(String source, String key) {
        this.source = source;
        this.key = key;
    }

}
