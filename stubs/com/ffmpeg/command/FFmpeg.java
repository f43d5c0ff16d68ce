// Replacement for the ffmpeg library: it hands the arguments on to the machine's ffmpeg program.
package com.ffmpeg.command;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ffmpeg program with the given arguments on a background thread and reports to the
 * handler on the main thread.
 */
public class FFmpeg {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(String[] args, final ExecuteResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : args) {
            command.add(arg);
        }
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    Reader in = new InputStreamReader(process.getInputStream(), "UTF-8");
                    StringBuilder line = new StringBuilder();
                    int c;
                    // ffmpeg ends its progress lines with \r, the others with \n.
                    while ((c = in.read()) != -1) {
                        if (c == '\r' || c == '\n') {
                            if (line.length() > 0) {
                                final String message = line.toString();
                                output.append(message).append('\n');
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onProgress(message);
                                    }
                                });
                                line.setLength(0);
                            }
                        } else {
                            line.append((char) c);
                        }
                    }
                    success = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                    success = false;
                }
                final boolean succeeded = success;
                final String result = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
