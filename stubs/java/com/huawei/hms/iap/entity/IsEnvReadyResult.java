// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.IsEnvReadyResult: the answer that the store can
// be used.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
