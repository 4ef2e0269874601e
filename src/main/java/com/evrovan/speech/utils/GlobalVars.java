/*
 * Integer status codes shared across the speech code: zero and the small positive values describe
 * decoding progress, while every negative value marks a failure, grouped by range into request and
 * result handling, server availability, audio capture and preprocessing.
 */
package com.evrovan.speech.utils;

public final class GlobalVars {

    /**
     * Non-negative states run from no result yet, to request received, to full or partial
     * decoding.
     */
    public static final int THERE_IS_NO_DECODED_RESULT = 0;
    public static final int REQUEST_IS_RECEIVED = 1;
    public static final int DECODED_COMPLETELY = 2;
    public static final int DECODED_PARTLY = 3;

    /**
     * Failures from -50 to -64 cover checks on the request, the decoded result and the socket
     * link.
     */
    public static final int DECODE_FAILED = -1;
    public static final int DECODED_RESULT_CONTENT_IS_ILLEGAL = -50;

    public static final int DECODE_RESULT_PROVIDER_IS_ILLEGAL = -51;
    public static final int GET_LOG_ID_FAILED = -52;
    public static final int GET_SERVER_LOCAL_TIME_FAILED = -53;
    public static final int REMOTE_ADDRESS_IS_EMPTY = -54;
    public static final int CONVERT_RESULT_TO_JSON_FAILED = -55;
    public static final int VIOCE_CONTENT_IS_EMPTY = -56;
    public static final int USER_CANCELLED = -57;
    public static final int SOCKET_WRITE_FAILED = -58;
    public static final int SOCKET_READ_FAILED = -59;
    public static final int SOCKET_CONNECTION_FAILED = -60;
    public static final int APPLY_AGENT_MERGE_FAILED = -61;
    public static final int PARSING_REQUEST_BODY_FAILED = -62;
    public static final int REQUEST_BODY_IS_EMPTY = -63;
    public static final int REQUEST_METHOD_IS_ILLEGAL = -64;

    public static final int ERROR_SERVER_UNAVAILABLE = -80;
    public static final int ERROR_AUDIO_INITIALIZE_FAIL = -100;
    public static final int ERROR_AUDIO_START_FAIL = -101;
    public static final int ERROR_PREPROCESS_MISS_SAMPLERATE = -200;

}
