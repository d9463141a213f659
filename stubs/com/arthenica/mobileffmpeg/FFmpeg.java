/*
 * Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.FFmpeg), which is not served and
 * runs only on Android: each execution runs the ffmpeg executable of org.bytedeco:ffmpeg (-gpl,
 * with libx264 and aac) in its own process on a background thread. Every line it logs goes to
 * Config's log and statistics callbacks on that thread (a metadata entry's key and its value as
 * two messages, as ffmpeg logs them), and its exit code to the ExecuteCallback on the main thread,
 * as the library's AsyncTask hands it on.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import org.bytedeco.javacpp.Loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    /** The key part of a metadata entry, as "    creation_time   : ". */
    private static final Pattern METADATA_KEY = Pattern.compile(" {4,}\\S+ *: ");
    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static final Set<Long> active = ConcurrentHashMap.newKeySet();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mobile-ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        active.add(executionId);
        executor.execute(() -> {
            int returnCode = run(executionId, arguments);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, returnCode));
            }
        });
        return executionId;
    }

    /** The command is split on blanks; a part in single or double quotes keeps its blanks. */
    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    /** Stops every execution not yet ended, also one still starting; each ends with Config.RETURN_CODE_CANCEL. */
    public static void cancel() {
        for (Long executionId : active) {
            cancelled.add(executionId);
            Process process = running.get(executionId);
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static int run(long executionId, String[] arguments) {
        try {
            return cancelled.contains(executionId) ? Config.RETURN_CODE_CANCEL : start(executionId, arguments);
        } finally {
            active.remove(executionId);
            cancelled.remove(executionId);
        }
    }

    private static int start(long executionId, String[] arguments) {
        List<String> command = new ArrayList<>();
        Process process;
        try {
            command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
            command.addAll(Arrays.asList(arguments));
            process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (Throwable e) {
            Config.log(executionId, "Cannot start ffmpeg: " + e);
            return 1;
        }
        running.put(executionId, process);
        if (cancelled.contains(executionId)) {
            process.destroy();
        }
        try {
            try {
                process.getOutputStream().close();
                readLines(executionId, process.getErrorStream());
            } catch (IOException e) {
                // Process.destroy closes the streams; otherwise reading failed.
                if (!cancelled.contains(executionId)) {
                    Config.log(executionId, e.toString());
                }
            }
            int exitCode = process.waitFor();
            // A stopped ffmpeg exits with 255, or with the signal's code if it had not started yet.
            return exitCode != 0 && cancelled.contains(executionId) ? Config.RETURN_CODE_CANCEL : exitCode;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        } finally {
            running.remove(executionId);
        }
    }

    /** Progress lines end in '\r' rather than '\n', so both end a line. */
    private static void readLines(long executionId, InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            for (int i = 0; i < count; i++) {
                byte b = buffer[i];
                if (b == '\n' || b == '\r') {
                    emit(executionId, line);
                } else {
                    line.write(b);
                }
            }
        }
        emit(executionId, line);
    }

    private static void emit(long executionId, ByteArrayOutputStream line) {
        if (line.size() > 0) {
            String text = line.toString(StandardCharsets.UTF_8);
            Matcher key = METADATA_KEY.matcher(text);
            if (key.lookingAt()) {
                Config.log(executionId, key.group());
                text = text.substring(key.end());
            }
            Config.log(executionId, text);
            line.reset();
        }
    }

    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
