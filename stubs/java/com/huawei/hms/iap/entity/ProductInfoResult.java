// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.ProductInfoResult: the products found, with a
// return code and message.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * Return code starts at 0 and the other fields at null until their setters run.
 */
public class ProductInfoResult {
    private int returnCode;
    private String errMsg;
    private Status status;
    private List<ProductInfo> productInfoList;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }
}
