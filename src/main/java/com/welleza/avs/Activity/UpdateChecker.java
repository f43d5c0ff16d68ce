/*
 * A process-wide singleton that compares a version number served as JSON with the installed
 * versionCode. check downloads on a new thread, because network calls are not allowed on the main
 * thread. It posts any offer back to the main looper so the listener can touch views. setListener
 * must come before check, since check takes the listener at that moment.
 */
package com.welleza.avs.Activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welleza.avs.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads {"versionCode": N, "url": "..."} from the update_url resource and tells the listener when
 * N is newer than the installed version. Any failure is silent.
 */
public class UpdateChecker {
    private static UpdateChecker instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;

    public interface UpdateListener {
        void onUpdateAvailable(String updateLink);
    }

    private UpdateChecker(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the activity that created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls from different threads still share one instance. Later calls
     * ignore their context argument.
     */
    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    public UpdateChecker setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        // Captured now, so a later setListener does not change where an in-flight check reports.
        final UpdateListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.update_url)).openConnection();
                    // Five seconds each for connecting and reading, so an unreachable server ends
                    // the thread quickly and silently.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    // The \\A delimiter makes the whole body one token. An empty body throws,
                    // which the catch turns into no offer.
                    JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Strictly greater: a reply of 2 against installed 1 offers the update, while
                    // 1 against 1 offers nothing.
                    if (reply.getInt("versionCode") > installed) {
                        final String url = reply.getString("url");
                        // Posted so onUpdateAvailable runs on the main thread, not on this
                        // background thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                target.onUpdateAvailable(url);
                            }
                        });
                    }
                } catch (Exception e) {
                    // No server or a bad reply: there is nothing to offer.
                }
            }
        }).start();
    }
}
