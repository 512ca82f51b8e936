/*
 * Records uncaught Java exceptions in a text file in the app's files directory and offers that
 * file to the player at the next launch. init must run first: it sets the report path that
 * uncaughtException writes to, and it installs one instance as the default handler, chained to the
 * handler it replaces. setApplicationName and includeFile fill static state that is read only when
 * a report is built, so later calls change what the next report contains.
 */
package com.zalvera.breakpadintergation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Java-side crash reports. An uncaught exception is written, with the application name and the
 * included files, to a report in the app's files; the previous handler then runs as before. At
 * the next init the player is offered to send the report, which is then removed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String REPORT = "crash_report.txt";

    /**
     * Starts empty rather than null, so a crash before setApplicationName still writes
     * "Application: " with no name.
     */
    private static String applicationName = "";
    /**
     * LinkedHashMap keeps insertion order, so included files appear in the report in the order
     * includeFile added them; adding a name again replaces its path but keeps its first place.
     */
    private static final Map<String, String> includedFiles = new LinkedHashMap<String, String>();
    /**
     * Set by init to one fixed name in the files directory, so each new report overwrites the one
     * before.
     */
    private static File reportFile;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void init(final Activity activity) {
        reportFile = new File(activity.getFilesDir(), REPORT);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips installation when a CrashHandler is already the default, so calling init again
        // does not stack handlers and each crash is written once.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
        if (reportFile.exists()) {
            // The file exists only when a report was written and not yet offered, because
            // offerToSend deletes it.
            offerToSend(activity, reportFile);
        }
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static void includeFile(String name, String path) {
        includedFiles.put(name, path);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building or writing the report is only logged, so the previous handler
        // below still gets the exception.
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            StringBuilder report = new StringBuilder();
            report.append("Application: ").append(applicationName).append('\n');
            report.append("Thread: ").append(thread.getName()).append('\n').append(trace);
            for (Map.Entry<String, String> file : includedFiles.entrySet()) {
                // Each included file follows under a "--- name ---" header; an unreadable file
                // adds a note from read instead of stopping the report.
                report.append("\n--- ").append(file.getKey()).append(" ---\n").append(read(new File(file.getValue())));
            }
            FileWriter out = new FileWriter(reportFile);
            out.write(report.toString());
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "can't write crash report", e);
        }
        // Passing the exception on keeps whatever crash handling was installed before this one.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private static String read(File file) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for (String line; (line = in.readLine()) != null; ) {
                text.append(line).append('\n');
            }
            in.close();
        } catch (IOException e) {
            text.append("(not readable: ").append(e.getMessage()).append(")\n");
        }
        return text.toString();
    }

    private static void offerToSend(final Activity activity, final File report) {
        // The text is read before the delete so the dialog still has it; the file is removed
        // whether or not the player sends it, so each report is offered once.
        final String text = read(report);
        report.delete();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promt_title)
                .setMessage(R.string.promt_message)
                .setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = activity;
                        // ACTION_SEND with plain text goes through a chooser, so the player picks
                        // the app that sends it; the body is the whole report.
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " crash report");
                        send.putExtra(Intent.EXTRA_TEXT, text);
                        context.startActivity(Intent.createChooser(send, context.getString(R.string.sending_crash_report)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
