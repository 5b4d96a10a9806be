package com.renleria.autolink.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * The application: holds the one Volley request queue and the session cookie that the login reply
 * sets, which every later request carries.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private static final String COOKIE_KEY = "Cookie";

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private String sessionCookie;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static AppController get() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Keeps the "name=value" part of the session cookie from a reply's headers.
     */
    public void checkSessionCookie(Map<String, String> headers) {
        String cookie = headers.get(SET_COOKIE_KEY);
        if (cookie != null) {
            sessionCookie = cookie.split(";")[0];
        }
    }

    /**
     * Adds the kept session cookie, if any, as the request's Cookie header.
     */
    public void addSessionCookie(Map<String, String> headers) {
        if (sessionCookie != null) {
            headers.put(COOKIE_KEY, sessionCookie);
        }
    }
}
