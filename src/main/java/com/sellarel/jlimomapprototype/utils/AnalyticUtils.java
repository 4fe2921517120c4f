/*
 * Records usage events: both logEvent forms end in one Logger.print call under the tag
 * "Analytics", with the event and its parameter map joined by a space.
 */
package com.sellarel.jlimomapprototype.utils;

import android.content.Context;

import com.sellarel.ws.obj.EventType;

import java.util.Map;

/**
 * Usage events. No analytics service is wired in: events go to the log.
 */
public class AnalyticUtils {
    public static final String SIGN_IN_TYPE = "sign_in_type";
    public static final String SIGN_UP_TYPE = "sign_up_type";

    /**
     * Sign-in and sign-up kinds, each holding its lowercase name in typeName.
     */
    public enum SignInUpTypes {
        FACEBOOK("facebook"), GOOGLE("google"), MIGRATION("migration"), DEFAULT("default"), ACCOUNT("account");

        public final String typeName;

        SignInUpTypes(String typeName) {
            this.typeName = typeName;
        }
    }

    public static void logEvent(Context context, EventType eventType) {
        // The map is null here, and string concatenation prints it as "null" after the event.
        logEvent(context, eventType, null);
    }

    public static void logEvent(Context context, EventType eventType, Map<String, ?> params) {
        Logger.print("Analytics", eventType + " " + params);
    }
}
