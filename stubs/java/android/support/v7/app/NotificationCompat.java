/*
 * Stand-in for android.support.v7.app.NotificationCompat (appcompat-v7 25/26).
 * Not served here: support library 28.0.0, the one version served, dropped this class. The app
 * only uses its Builder(Context) and BigTextStyle, which are thin subclasses of the v4 ones.
 */
package android.support.v7.app;

import android.content.Context;

@SuppressWarnings("deprecation")
public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    /** The v4 builder; setters keep returning the v4 type, as the callers chain them. */
    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {

        public Builder(Context context) {
            super(context);
        }
    }

    /** The v4 big-text style, so it can be passed to setStyle. */
    public static class BigTextStyle extends android.support.v4.app.NotificationCompat.BigTextStyle {

        public BigTextStyle() {
            super();
        }
    }
}
