/*
 * Error type for the sign-in service. Every instance built with a Code carries the
 * NimbleGoogleError domain and that code's integer value, which isError compares against.
 */
package com.ea.nimble;

public class NimbleGoogleError extends Error
{
    private static final long serialVersionUID = 1L;

    public static final String NIMBLE_GOOGLE_ERROR_DOMAIN = "NimbleGoogleError";
    public static final String GOOGLE_API_CONNECTION_RESULT_ERROR_DOMAIN =  "GoogleApiConnectionResultError";
    public static final String GOOGLE_GAMES_ACITIVTY_RESULT_CODES_ERROR_DOMAIN = "GoogleGamesAcitivytResultCodesError";
    public static final String GOOGLE_COMMON_STATUS_CODES_ERROR_DOMAIN = "GoogleCommonStatusCodesError";

    /**
     * Each constant wraps a fixed integer that the constructors pass to the base Error as its
     * code.
     */
    public enum Code
    {
        ACCOUNT_LOGIN_REQUIRED(10000),
        ACCOUNT_ALREADY_LOGGED_IN(10001),
        ACCOUNT_LOGIN_CANCELLED(10002),
        ACCOUNT_LOGIN_FAILED(10003),
        INVALID_PLAYER_ID_FROM_GOOGLE(10010),
        GET_USER_INFO_FAIL(10011),
        GET_SERVER_AUTH_CODE_FAIL(10012);

        private int m_value;

        Code(int value)
        {
            m_value = value;
        }

        public int intValue()
        {
            return m_value;
        }
    }

    public NimbleGoogleError()
    {
    }

    public NimbleGoogleError(Code code, String message)
    {
        super(NIMBLE_GOOGLE_ERROR_DOMAIN, code.intValue(), message, null);
    }

    public NimbleGoogleError(Code code, String message, Throwable cause)
    {
        super(NIMBLE_GOOGLE_ERROR_DOMAIN, code.intValue(), message, cause);
    }

    /**
     * Compares against the stored integer, so an error built with ACCOUNT_LOGIN_CANCELLED matches
     * isError(10002), the same as Code.ACCOUNT_LOGIN_CANCELLED.intValue().
     */
    public boolean isError(int errorCode)
    {
        return getCode() == errorCode;
    }
}
