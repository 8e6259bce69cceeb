/*
 * Resolves which reward key and source label apply and builds Reward objects for rewarded
 * interstitials. resolve reads a shared map under that map's own lock, follows string aliases or
 * reward descriptors, and falls back to board-level reward data to compose a key.
 */
package app.data;

import androidx.annotation.NonNull;

import ads.mediation.Reward;

import java.util.Map;

/** 奖励解析与 Reward 创建。 */
public class RewardResolver {

    /**
     * Returns a new RewardKey and leaves the argument unchanged; each read of rewardMap holds its
     * lock, so callers that also synchronize on it get a consistent lookup.
     */
    public static RewardKey resolve(@NonNull RewardKey rewardKey, @NonNull Map<String, Object> rewardMap, Map<String, Object> boardReward, String boardKey) {
        Object value;

        synchronized (rewardMap) {
            value = rewardMap.get(rewardKey.key);
        }

        RewardKey result = new RewardKey(rewardKey.source, rewardKey.key);
        String key;
        // A String value is an alias: it replaces the key and keeps the original source.
        if (value != null && value instanceof String) {
            result.key = (String) value;
        } else {
            String type;
            int amount;
            if (value != null && value instanceof Map) {
                type = ConfigParser.getString(value, "reward", null);
                amount = ConfigParser.getInt(value, "amount", 0);
                key = ConfigParser.getString(value, "hash", null);
                result.source = "SDK (penguin)";
            } else {
                type = ConfigParser.getString(boardReward, "reward", null);
                amount = ConfigParser.getInt(boardReward, "amount", 0);
                key = ConfigParser.getString(boardReward, "hash", null);
                if (type != null) {
                    result.source = "APP";
                }
            }

            // An explicit hash takes precedence; otherwise a key is composed and looked up once
            // more for an alias. Example: reward "coins", boardKey "b1" and amount 50 give
            // "coinsb150". With neither a hash nor a type, the original key stays.
            if (key != null) {
                result.key = key;
            } else if (type != null) {
                result.key = type + boardKey + String.valueOf(amount);
                synchronized (rewardMap) {
                    value = rewardMap.get(result.key);
                }

                if (value != null && value instanceof String) {
                    result.key = (String) value;
                }
            }
        }

        return result;
    }

    @NonNull
    public static Reward createRewardedInterstitial(@NonNull String requestId, @NonNull Object rewardMap) {
        String reward = ConfigParser.getString(rewardMap, "reward");
        Integer amount = ConfigParser.getInt(rewardMap, "amount");
        // Each Reward gets a fresh random id; reward and amount are read from rewardMap by key.
        return new Reward(CommonUtils.randomUuid(), requestId, null, "rewardedInterstitial", reward, amount);
    }

}
