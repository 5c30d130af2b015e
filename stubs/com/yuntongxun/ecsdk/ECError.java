/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves: a small working
 * replacement that talks to the stand-in backend (standin.ImService) over HTTP.
 * The outcome of an SDK call: errorCode 200 is success, anything else a failure.
 */
package com.yuntongxun.ecsdk;

public class ECError {

    /** The call succeeded. */
    public static final int SUCCESS = 200;
    /** The server could not be reached, or no server is configured (System property doctor.server). */
    public static final int NETWORK_ERROR = 171000;
    /** A file to upload does not exist, or a downloaded file could not be written. */
    public static final int FILE_ERROR = 171001;
    /** There is no logged-in account. */
    public static final int NOT_LOGGED_IN = 171002;
    /** The call is not supported by this replacement. */
    public static final int NOT_SUPPORTED = 171003;
    /** The server's answer could not be read. */
    public static final int BAD_ANSWER = 171004;

    /** 200 on success; otherwise one of the codes above or the server's errorCode (e.g. 580008). */
    public int errorCode;

    /** What went wrong, for logs; empty on success. */
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg == null ? "" : errorMsg;
    }

    public ECError(int errorCode) {
        this(errorCode, null);
    }

    @Override
    public String toString() {
        return "ECError[" + errorCode + (errorMsg.length() > 0 ? ", " + errorMsg : "") + "]";
    }
}
