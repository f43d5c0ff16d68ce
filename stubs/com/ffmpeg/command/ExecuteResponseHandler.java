// Replacement for the ffmpeg library's callback type: written for this app from its callers.
package com.ffmpeg.command;

/**
 * Callbacks of one FFmpeg.execute run, all on the main thread: onStart first, onProgress for each
 * output line, then onSuccess or onFailure with the whole output, then onFinish.
 */
public interface ExecuteResponseHandler {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
