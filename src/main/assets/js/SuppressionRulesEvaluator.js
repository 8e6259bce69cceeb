// The ads' suppression rules: canLoadAd and canShowAd answer whether an ad of a type may be loaded
// or shown now ("true" or "false"). rulesJson is the config's csdk.gluAds.suppressionRules, by ad
// type, each with a "load" and a "show" rule:
//   {"interstitial": {"show": {"minSecondsSinceInstall": 600, "minSecondsSinceLaunch": 60,
//                              "minSecondsSinceLastAd": 120, "properties": {"vip": false}}}}
// A rule holds when each of its minimums has passed and each listed custom property has the given
// value. paramsJson has the times in ms (appInstallTimeInMs, currentLaunchTimeInMs,
// currentTimeInMs, lastAdDismissedTimeInMs; 0 or null: never) and the game's custom properties.
function secondsSince(now, time) {
    return time ? (now - time) / 1000 : Infinity;
}

function allows(action, adType, rulesJson, paramsJson) {
    var rule = (JSON.parse(rulesJson || "{}")[adType] || {})[action];
    if (!rule) {
        return true;
    }
    var p = JSON.parse(paramsJson || "{}");
    var now = p.currentTimeInMs;
    if (secondsSince(now, p.appInstallTimeInMs) < (rule.minSecondsSinceInstall || 0)
            || secondsSince(now, p.currentLaunchTimeInMs) < (rule.minSecondsSinceLaunch || 0)
            || secondsSince(now, p.lastAdDismissedTimeInMs) < (rule.minSecondsSinceLastAd || 0)) {
        return false;
    }
    var properties = rule.properties || {};
    for (var name in properties) {
        if (p[name] !== properties[name]) {
            return false;
        }
    }
    return true;
}

function canLoadAd(adType, rulesJson, paramsJson, debug) {
    return allows("load", adType, rulesJson, paramsJson);
}

function canShowAd(adType, rulesJson, paramsJson, debug) {
    return allows("show", adType, rulesJson, paramsJson);
}
