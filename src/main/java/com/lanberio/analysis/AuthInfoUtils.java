package com.lanberio.analysis;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/** The form of an auth info request by invite code. */
public class AuthInfoUtils {
    public static RequestBody getCodeFormBody(String code, String codeKey) {
        return new FormBody.Builder().add("code", code).add("codeKey", codeKey).build();
    }
}
