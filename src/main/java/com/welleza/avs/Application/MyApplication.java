/*
 * Creates one FFmpeg runner per process when the application starts and exposes the application
 * through a static accessor.
 */
package com.welleza.avs.Application;

import android.app.Application;

import com.ffmpeg.command.FFmpeg;

/**
 * The app's Application: holds the ffmpeg runner that the screens share.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public FFmpeg ffmpeg;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        ffmpeg = new FFmpeg();
    }
}
