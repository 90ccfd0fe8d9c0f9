package com.lanberio.analysis.bean;

/** The auth info reply (parsed with Gson); nothing reads its fields, so it declares none. */
public class AuthinfoBase {
}
