/*
 * Maps numeric login error codes to string resource ids for display. getLoginErrorMessage searches
 * LoginErrorType for a matching code and falls back to a generic message, while isRegisterAlready
 * tests a single code.
 */
package com.calbenor.android.util;

import com.calbenor.android.R;

public class AccountLoginUtil {

    /**
     * Each constant has its own negative code. USER_NOT_EXIST and PASSWORD_ERROR share one message
     * resource, so both cases show the same text, and BIND_OTHER_GUEST carries 0 in place of a
     * message resource.
     */
    public enum LoginErrorType {
        USER_NOT_EXIST(-101,R.string.register_invalid_account_password_error_msg),
        PASSWORD_ERROR(-102,R.string.register_invalid_account_password_error_msg),
        NOT_ACTIVE(-103,R.string.register_validate_account_error_msg),
        REGISTER_ALREADY(-104,R.string.register_email_exists_error_msg),//已注册
        EMAIL_INVALID(-105,R.string.register_email_invalid_error_msg),
        BIND_OTHER_GUEST(-106,0);
        private int code;
        private int msgRes;

        LoginErrorType(int code,int msgRes){
            this.code = code;
            this.msgRes = msgRes;
        }

        public int getCode() {
            return code;
        }
        /**
         * Enum constants are single shared instances, so the setters change the code or message
         * for every caller and for later lookups.
         */
        public void setCode(int code) {
            this.code = code;
        }
        public int getMsg() {
            return msgRes;
        }
        public void setMsg(int msgRes) {
            this.msgRes = msgRes;
        }
    }


    /**
     * Linear search over values(): -103 gives the NOT_ACTIVE resource, -106 gives 0, and an
     * unmatched code such as -200 keeps register_email_error_msg.
     */
    public static int getLoginErrorMessage(int errorCode){
        int msg = R.string.register_email_error_msg;
        for(LoginErrorType type:LoginErrorType.values()) {
            if(type.getCode() == errorCode) {
                msg = type.getMsg();
                break;
            }
        }
        return msg;
    }

    public static boolean isRegisterAlready(int errorCode){
        if(errorCode ==LoginErrorType.REGISTER_ALREADY.getCode()) {
            return true;
        }
        return false;
    }


}
