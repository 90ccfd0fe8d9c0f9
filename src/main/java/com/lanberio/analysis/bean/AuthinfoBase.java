package com.lanberio.analysis.bean;

/** The auth info reply (parsed with Gson); nothing reads its fields. */
public class AuthinfoBase {
    public String success;
    public int status;
}
