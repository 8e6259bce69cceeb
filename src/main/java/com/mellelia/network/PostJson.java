/*
 * Sends JSON POST requests through OkHttp and reports each result to a PostJsonListener on the
 * handler's thread. post2 derives a client with the requested timeouts and an optional HTTP proxy,
 * stores the call under its request id so cancelCall can find it, and enqueues it. ResponseHandler
 * turns the response or the IOException into a status code, timeout and network-error flags and an
 * error string, then posts the callback and removes the call. ErrorCode maps exception types to
 * numeric codes whose string form serves as the error message.
 */
package com.mellelia.network;

import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

class PostJson {

    /**
     * Callers see only the number: getErrorMessage returns, e.g., "1003" for an unknown host.
     */
    protected enum ErrorCode {
        NOT_ERROR(0)
        , TIMEOUT(1001)
        , CANCEL(1002)
        , UNKNOWN_HOST(1003)
        , PROTOCOL(1004)
        , CONNECTION_SHUTDOWN(1005)
        , INTERRUPTED(1006)
        , EOF(1007)
        , STREAM_RESET(1008)
        , CONNECTION_FAILED(1009)
        , OTHER(1100);

        private Exception exception;
        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        static ErrorCode getErrorCode(IOException e) {
            ErrorCode code = ErrorCode.OTHER;
            // The message is read from the exception itself, since the OTHER constant's shared
            // exception field is overwritten on every call.
            code.setException(e);
            String message =  e.getMessage();
            // Order matters: SocketTimeoutException is an InterruptedIOException, so it is tested
            // first to map to TIMEOUT rather than INTERRUPTED.
            if (e instanceof SocketTimeoutException) {
                code = TIMEOUT;
            }
            else if (e instanceof UnknownHostException) {
                code = UNKNOWN_HOST;
            }
            else if (e instanceof ProtocolException) {
                code = PROTOCOL;
            }
            else if (e instanceof ConnectionShutdownException) {
                code = CONNECTION_SHUTDOWN;
            }
            else if (e instanceof InterruptedIOException) {
                code = INTERRUPTED;
            }
            else if (e instanceof EOFException) {
                code = EOF;
            }
            else if (e instanceof StreamResetException) {
                code = STREAM_RESET;
            }
            else if (e instanceof ConnectException) {
                code = CONNECTION_FAILED;
            }
            else if (message != null && message.equals("Canceled")) {
                code = CANCEL;
            }
            return code;
        }

        String getCodeString() {
            return String.valueOf(code);
        }

        String getErrorMessage() {
            return getCodeString();
        }

        String getMessage() {
            String ret = "";
            if (exception != null) {
                if(exception.getMessage() != null) {
                    ret = exception.getMessage();
                }
            }
            return ret;
        }

        /**
         * Every code except NOT_ERROR and TIMEOUT counts as a network error, including CANCEL and
         * OTHER. Timeouts are reported only through isTimeoutError.
         */
        boolean isNetworkError() {
            return this != ErrorCode.NOT_ERROR && this != ErrorCode.TIMEOUT;
        }

        boolean isTimeoutError() {
            return this == ErrorCode.TIMEOUT;
        }

        void setException(Exception e) {
            exception = e;
        }
    }

    static class ResultData {
        byte[] result;
        private ResultData(byte[] res) {
            result = res;
        }
    }

    private static PostJson instance;

    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The no-argument constructor binds to the looper of the thread that first calls getInstance.
     * That thread must have a looper, and every listener callback runs there.
     */
    private final Handler handler = new Handler();

    private PostJson() {
    }

    static synchronized PostJson getInstance() {
        if (instance == null) {
            instance = new PostJson();
        }
        return instance;
    }

    private void removeCall(String requestId) {
        calls.remove(requestId);
    }

    void cancelCall(String requestId) {
        // An unknown id, or one whose call already finished and was removed, leaves nothing to
        // cancel, and the remove is harmless.
        Call call = calls.get(requestId);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        removeCall(requestId);
    }
    void post2(PostJsonListener listener, String requestId, String url, byte[] request, String proxyHost, int proxyPort, int timeout) {
        // newBuilder shares the base client's connection pool and dispatcher while overriding
        // settings. timeout is in seconds and applies to connect, read and write alike, e.g. 30
        // gives 30 s for each.
        OkHttpClient client = this.client.newBuilder().connectTimeout(timeout,TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS).build();
        // A null or empty host means no proxy, and the port is used only when a host is given.
        if (proxyHost != null && proxyHost.length() > 0) {
            client = client.newBuilder().proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))).build();
        }
        // The bytes are sent unchanged, with a JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), request);
        Request postRequest = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(postRequest);
        // A duplicate request id replaces the earlier entry, so cancelCall then reaches only the
        // newest call.
        calls.put(requestId, call);
        call.enqueue(new ResponseHandler(requestId, listener));
    }

    class ResponseHandler implements Callback {
        private final String requestId;
        private final PostJsonListener listener;
        /**
         * These fields are set on OkHttp's callback thread and read later by the posted Runnable.
         */
        private boolean timedOut;
        private boolean networkError;
        private String errorMessage;
        private int statusCode;

        ResponseHandler(String requestId, PostJsonListener completionHandler) {
            this.requestId = requestId;
            this.listener = completionHandler;
        }

        @Override public void onFailure(Call call, IOException e) {
            // A failure has no HTTP status, so 0 is reported with an empty body.
            statusCode = 0;
            ErrorCode errorCode =  ErrorCode.getErrorCode(e);
            timedOut = errorCode.isTimeoutError();
            networkError =  errorCode.isNetworkError();
            // Only the numeric code is passed on, e.g. "1001" for a timeout; the exception text is
            // dropped.
            errorMessage = errorCode.getErrorMessage();
            final ResultData result = new ResultData("".getBytes());
            handler.post(new Runnable() {
                @Override public void run() {
                    listener.postJsonCallback(requestId, statusCode, result, timedOut, networkError, errorMessage);
                }
            });
            removeCall(requestId);
        }

        @Override public void onResponse(Call call, Response response) {
            // Any HTTP status, including 4xx and 5xx, counts as a non-error here, and the status
            // itself becomes the message, e.g. "404".
            statusCode = response.code();
            timedOut = false;
            networkError = false;
            errorMessage = String.valueOf(statusCode);
            byte[] responseBody = "".getBytes();
            try {
                ResponseBody body = response.body();
                if(body != null) {
                    responseBody = body.bytes();
                }
            } catch (IOException e1) {
                // If reading the body fails, the status code is kept, but the flags and the
                // message come from the read exception and the body stays empty.
                ErrorCode errorCode =  ErrorCode.getErrorCode(e1);
                timedOut = errorCode.isTimeoutError();
                networkError = errorCode.isNetworkError();
                errorMessage = errorCode.getErrorMessage();
            }
            final ResultData result = new ResultData(responseBody);
            handler.post(new Runnable() {
                @Override public void run() {
                    listener.postJsonCallback(requestId, statusCode, result, timedOut, networkError, errorMessage);
                }
            });
            // The call is removed once the callback is posted, not after the listener has run.
            removeCall(requestId);
        }
    }
}
