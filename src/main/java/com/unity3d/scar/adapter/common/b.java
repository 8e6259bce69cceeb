/*
 * Builds ad errors in the GMA domain. Each static factory picks one error code constant. Every
 * factory except b passes a text both as the operation info and as the last extra argument, placed
 * after any identifiers it has.
 */
package com.unity3d.scar.adapter.common;

/**
 * Contains static methods for creating common ad errors.
 */
public class b extends m_2 {

    /**
     * Leaves the operation info null and passes args unchanged.
     */
    public b(c_2 errorCode, Object... args) {
        super(errorCode, null, args);
    }

    public b(c_2 errorCode, String operationInfo, Object... args) {
        super(errorCode, operationInfo, args);
    }

    // Create an error that indicates we don't support using SCAR for the current ad
    public static b b(String operationInfo) {
        return new b(
                c_2.SCAR_UNSUPPORTED,
                operationInfo);
    }

    /**
     * The arguments are adRequest.c(), adRequest.d() and the formatted message, which is also the
     * operation info. Methods a, c and d use the same layout.
     */
    public static b g(t5.c_2 adRequest) {
        c_2 errorCode = c_2.QUERY_NOT_FOUND_ERROR;
        String message = String.format("Missing queryInfoMetadata for ad %s", adRequest.c());
        return new b(
                errorCode,
                message,
                adRequest.c(),
                adRequest.d(),
                message);
    }

    public static b a(t5.c_2 adRequest) {
        c_2 errorCode = c_2.AD_NOT_LOADED_ERROR;
        String message = String.format("Cannot show ad that is not loaded for placement %s", adRequest.c());
        return new b(
                errorCode,
                message,
                adRequest.c(),
                adRequest.d(),
                message);
    }

    /**
     * k_2.d uses this when no ad is stored for the placement. Here placement and adUnitId take the
     * places that adRequest.c() and adRequest.d() take in the other factories.
     */
    public static b f(String placement, String adUnitId, String error) {
        c_2 errorCode = c_2.NO_AD_ERROR;
        return new b(
                errorCode,
                error,
                placement,
                adUnitId,
                error);
    }

    public static b c(t5.c_2 adRequest, String error) {
        c_2 errorCode = c_2.INTERNAL_LOAD_ERROR;
        return new b(
                errorCode,
                error,
                adRequest.c(),
                adRequest.d(),
                error);
    }

    public static b d(t5.c_2 adRequest, String error) {
        c_2 errorCode = c_2.INTERNAL_SHOW_ERROR;
        return new b(
                errorCode,
                error,
                adRequest.c(),
                adRequest.d(),
                error);
    }

    /**
     * There are no identifiers, so the error text is the only argument.
     */
    public static b e(String error) {
        c_2 errorCode = c_2.INTERNAL_SIGNALS_ERROR;
        return new b(
                errorCode,
                error,
                error);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
