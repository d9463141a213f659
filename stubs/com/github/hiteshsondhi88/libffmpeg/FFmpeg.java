/*
 * Stand-in for FFmpegAndroid 0.3.2 (com.github.hiteshsondhi88.libffmpeg.FFmpeg), whose bundled
 * executables run only on Android: loadBinary finds the ffmpeg executable of org.bytedeco:ffmpeg,
 * and execute runs one command at a time in it, in a process of its own. The handlers are called
 * on the main thread, as the library did: onStart, onProgress per log line, then onSuccess or
 * onFailure with the whole log, then onFinish.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String executable;
    private volatile Process process;

    private FFmpeg() {
    }

    /**
     * The context is unused here, while the library keeps it to find its bundled binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Never throws, unlike the library, which throws FFmpegNotSupportedException on an unsupported
     * CPU; a missing executable reaches the handler only as onFailure.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) {
        boolean loaded;
        try {
            executable = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            loaded = executable != null;
        } catch (Throwable e) {
            loaded = false;
        }
        boolean success = loaded;
        mainHandler.post(() -> {
            handler.onStart();
            if (success) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    public synchronized void execute(String[] cmd, FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        // No check for an empty cmd here, unlike the library, which throws
        // IllegalArgumentException; an empty array just runs ffmpeg with no arguments.
        List<String> command = new ArrayList<>();
        try {
            command.add(executable != null ? executable : Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
            command.addAll(Arrays.asList(cmd));
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
        } catch (Throwable e) {
            String message = e.toString();
            mainHandler.post(() -> {
                handler.onStart();
                handler.onFailure(message);
                handler.onFinish();
            });
            return;
        }
        Process running = process;
        mainHandler.post(handler::onStart);
        Thread thread = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String progress = line;
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                int exitCode = running.waitFor();
                String message = output.toString();
                mainHandler.post(() -> {
                    if (exitCode == 0) {
                        handler.onSuccess(message);
                    } else {
                        handler.onFailure(message);
                    }
                    handler.onFinish();
                });
            } catch (Exception e) {
                String message = output.append(e).toString();
                mainHandler.post(() -> {
                    handler.onFailure(message);
                    handler.onFinish();
                });
            }
        }, "libffmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isFFmpegCommandRunning() {
        Process running = process;
        return running != null && running.isAlive();
    }

    public boolean killRunningProcesses() {
        Process running = process;
        if (running != null && running.isAlive()) {
            running.destroy();
            return true;
        }
        return false;
    }
}
