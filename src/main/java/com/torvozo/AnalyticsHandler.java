/*
 * Sends exception, event, UI and search hits to an analytics tracker reached through the
 * application object of a stored MainActivity. setContext must run first: until it stores a
 * non-null activity, each sending method returns without sending anything. setContext also sets a
 * parser on the default uncaught-exception handler when that handler is an ExceptionReporter, so
 * crash reports carry full stack traces. The shared static context is assigned and null-checked
 * under a single lock object.
 */
package com.torvozo;

import android.content.ActivityNotFoundException;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.torvozo.activity.MainActivity;
import com.torvozo.exception.InvalidResponseException;
import com.torvozo.exception.NoContentException;
import com.torvozo.exception.WebException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Basic class to pass exceptions into google analytics
 *
 */
public class AnalyticsHandler {
    /**
     * Activity whose application's tracker receives every hit; null until setContext is called,
     * which makes all senders silent no-ops.
     */
    private static MainActivity context = null;
    /**
     * Guards the assignment of context in setContext and the null checks in each sender.
     */
    private static Object lock = new Object();

    /**
     * Calling this again replaces the stored activity and sets the stack-trace parser again.
     */
    public static void setContext(MainActivity context1){
        synchronized (lock){
            context = context1;
            setDefaultExceptionHandler();
        }
    }

    public static void sendException(Exception e){
        sendException(null, e);
    }

    public static void sendException(String message, Exception e){
        sendException(message, e, true);
    }
    /**
     * Builds the description from the message and the exception. For example, message "Load
     * failed" with a WebException caused by SocketTimeoutException gives "Load failed, " plus the
     * exception message. An unrecognised exception with printStackTrace true gives "Load failed, "
     * plus the full stack trace. A null, empty or whitespace-only message drops the prefix and
     * comma. The hit is always marked non-fatal.
     */
    public static void sendException(String message, Exception e, boolean printStackTrace){
        synchronized (lock){
            if (context == null) {
                return;
            }
        }

        String description;
        boolean knownException = isNetworkError(e);

        if (knownException || (!printStackTrace)){
            if (StringUtils.isNotBlank(message)){
                description = message + ", " + e.getMessage();
            }else{
                description = e.getMessage();
            }
        }else{
            if (StringUtils.isNotBlank(message)){
                description = message + ", " + ExceptionUtils.getStackTrace(e);
            }else{
                description = ExceptionUtils.getStackTrace(e);
            }
        }

        ((MyApplication)context.getApplication()).tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(description)
                .setFatal(false)
                .build());
    }

    /**
     * Returns true for failures that need only their message, not a stack trace. A WebException
     * qualifies only when its immediate cause, not a deeper one in the chain, is one of the four
     * socket or host types. The other three listed types always qualify.
     */
    private static boolean isNetworkError(Exception e) {
        if (e instanceof WebException){
            Throwable cause = e.getCause();
            if(cause instanceof UnknownHostException || cause instanceof SocketTimeoutException || cause instanceof ConnectException || cause instanceof SocketException){
                return true;
            }else{
                return false;
            }
        }else if (e instanceof NoContentException
                || e instanceof InvalidResponseException
                || e instanceof ActivityNotFoundException){
            return true;
        }
        return false;
    }

    /**
     * Sends an "I/O" / "MaxTries" event with the label and the retry limit as the numeric value.
     */
    public static void maxTriesReached(String label, int max){
        synchronized (lock){
            if (context == null) {
                return;
            }
        }

        ((MyApplication)context.getApplication()).tracker.send(new HitBuilders.EventBuilder()
                .setCategory("I/O")
                .setAction("MaxTries")
                .setLabel(label)
                .setValue(max)
                .build());
    }


    /**
     * General event: all four fields are passed straight through to the builder.
     */
    public static void sendEvent(String category, String action, String label, Long value){
        synchronized (lock){
            if (context == null) {
                return;
            }
        }
        ((MyApplication)context.getApplication()).tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value).build());
    }

    /**
     * The label argument becomes the event action and value becomes the event label; no numeric
     * value is set.
     */
    public static void sendUIEvent(String label, String value){
        synchronized (lock){
            if (context == null) {
                return;
            }
        }
        ((MyApplication)context.getApplication()).tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UI")
                .setAction(label)
                .setLabel(value)
                .build());
    }

    /**
     * Records the raw search query as the label of a "Search" / "SearchQuery" event.
     */
    public static void searchInitiated(String query){
        synchronized (lock){
            if (context == null) {
                return;
            }
        }
        ((MyApplication)context.getApplication()).tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("SearchQuery")
                .setLabel(query)
                .build());
    }

    /**
     * Only the parser of the existing default handler changes. If that handler is not an
     * ExceptionReporter, nothing happens.
     */
    public static void setDefaultExceptionHandler() {
        // Report full stack traces for uncaught exceptions
        Thread.UncaughtExceptionHandler myHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        if (myHandler instanceof ExceptionReporter){
            ((ExceptionReporter) myHandler).setExceptionParser(new ExceptionParser(){
                @Override
                public String getDescription(String method, Throwable throwable) {
                    // Replaces the default short description with the whole stack trace of the
                    // throwable.
                    return ExceptionUtils.getStackTrace(throwable);
                }
            });
        }
    }
}
