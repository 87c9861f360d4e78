/*
 * Replacement for the vendor key SDK's callback (the SDK is not available): KeyInfro calls each
 * method with the keys it was handed. Parameters carry no nullability annotations, so Kotlin callers
 * may override them with String or String?; every method does nothing unless overridden.
 */
package com.ny.key;

public abstract class AccountCallBack {
    /** The pet API's appkey. */
    public void jishuInfro(String appkey) {
    }

    public void zijieInfro(String ak, String sk) {
    }

    /** The recognition service's client id and secret, exchanged for an access token. */
    public void baiduInfro(String ak, String sk) {
    }

    public void callshowInfro(String key) {
    }
}
