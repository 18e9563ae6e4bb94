// Stand-in for Firebase Instance ID (not served by any registry at the app's version): the push token is the one the push host last handed in, null before that.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public String e() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
