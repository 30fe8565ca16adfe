package com.oblaro.customized.yjgps3gplus.network;

/**
 * Status codes returned in the STATUS field and their English messages.
 */
public class SoapApiFeedbackCode {

    /**
     * Codes are two-character strings compared as text. "A0" is not numeric, so they cannot be
     * parsed as integers.
     */
    public interface StatusCode {
        String  SUCCESS                             = "00";

        // ------------------
        // system errors.
        String  API_VERSION_NOT_SUPPORT             = "01";             // unsupported API version.

        // account does not exist, or password incorrect.
        String  ACCOUNT_NOT_EXIST_OR_PASSWORD_INCORRECT             = "02";

        String  UNREGISTRATION_CID                  = "03";
        // ------------------
        // some keys format error.
        String  CSYSTEM_INPUT_ERROR                 = "10";             // CSYSTEM only support lowercase “android” and “ios”. (input error)
        String  CMODEL_INPUT_ERROR                  = "11";             // CMODEL only support lowercase “phone” and “pad”. (input error)
        String  APP_NAME_INPUT_ERROR                = "12";
        String  APP_PUSH_ENABLE_INPUT_ERROR         = "13";
        String  APP_PUSH_SERVER_INPUT_ERROR         = "14";
        String  APP_PUSH_TOKEN_EMPTY                = "15";
        String  ACCOUNT_FORMAT_ERROR                = "16";             // ACCOUNT null, length error (5-15), or not [a-z,A-Z,0-9].
        String  PASSWORD_FORMAT_ERROR               = "17";             // PASSWORD null, length error (8-20), or not [a-z,A-Z,0-9].
        String  CID_FORMAT_ERROR                    = "18";             // CID null, length error (32), or not [a-z,A-Z,0-9].
        String  APP_VERSION_ERROR                   = "19";             // APP_VERSION null, length error (1-16).
        String  COSVERSION_FORMAT_ERROR             = "20";             // COSVERSION null, length error (1-16).
        String  CMODEL_FORMAT_ERROR                 = "21";             // CMODEL null, length error (1-16).
        String  IMEI_FORMAT_ERROR                   = "22";             // error if input IMEI is not json format, or IMEI illegal.
        String  QUERY_LIMIT_EXCEEDED                = "23";             // query IMEIs amount over 100.
        String  DEVICE_NOT_EXIST                    = "24";
        String  PAGE_NUMBER_FORMAT_ERROR            = "25";
        // ------------------
        String  SERVER_EXCEPTION                    = "A0";             // server exception occurred.

    }

    /**
     * Unknown codes fall through to default and return null, so callers must accept null. A null
     * status throws, because a string switch calls hashCode on it.
     */
    public static String getResultMessage(String status) {
        String result = null;

        switch (status) {
            case StatusCode.API_VERSION_NOT_SUPPORT:
                result = "Unsupported API version.";
                break;
            case StatusCode.SUCCESS:
                result = "OK";
                break;
            case StatusCode.CSYSTEM_INPUT_ERROR:
                result = "CSYSTEM only support lowercase \"android\" and \"ios\".";
                break;
            case StatusCode.CMODEL_INPUT_ERROR:
                result = "CMODEL only support lowercase \"phone\" and \"pad\".";
                break;
            case StatusCode.APP_NAME_INPUT_ERROR:
                result = "APP_NAME only support lowercase \"yjgps3g\".";
                break;
            case StatusCode.APP_PUSH_ENABLE_INPUT_ERROR:
                result = "APP_PUSH_ENABLE only support lowercase \"yes\" and \"no\".";
                break;
            case StatusCode.APP_PUSH_SERVER_INPUT_ERROR:
                result = "APP_PUSH_SERVER only support lowercase \"apn\", \"gcm\" and \"fcm\".";
                break;
            case StatusCode.APP_PUSH_TOKEN_EMPTY:
                result = "APP_PUSH_TOKEN empty.";
                break;
            case StatusCode.ACCOUNT_FORMAT_ERROR:
                result = "Account null, length error (5-15), or not [a-z,A-Z,0-9].";
                break;
            case StatusCode.PASSWORD_FORMAT_ERROR:
                result = "Password null, length error (8-20), or not [a-z,A-Z,0-9].";
                break;
            case StatusCode.CID_FORMAT_ERROR:
                result = "CID null, length error (32), or not [a-z,A-Z,0-9].";
                break;
            case StatusCode.APP_VERSION_ERROR:
                result = "APP_VERSION null, length error (1-16).";
                break;
            case StatusCode.COSVERSION_FORMAT_ERROR:
                result = "COSVERSION null, length error (1-16).";
                break;
            case StatusCode.CMODEL_FORMAT_ERROR:
                result = "CMODEL null, length error (1-16).";
                break;
            case StatusCode.IMEI_FORMAT_ERROR:
                result = "Wrong IMEI, non-json format, or illegal IMEI.";
                break;
            case StatusCode.QUERY_LIMIT_EXCEEDED:
                result = "Query IMEIs amount over 100.";
                break;
            case StatusCode.ACCOUNT_NOT_EXIST_OR_PASSWORD_INCORRECT:
                result = "Account does not exist, or password incorrect.";
                break;
            case StatusCode.UNREGISTRATION_CID:
                result = "Unregistration cid.";
                break;
            case StatusCode.DEVICE_NOT_EXIST:
                result = "Device not found.";
                break;
            case StatusCode.PAGE_NUMBER_FORMAT_ERROR:
                result = "Page number input error";
                break;
            case StatusCode.SERVER_EXCEPTION:
                result = "Server exception occurred.";
                break;

            // No message for unlisted codes; for example, "26" or "A1" returns null.
            default:
        }

        return result;
    }
}
