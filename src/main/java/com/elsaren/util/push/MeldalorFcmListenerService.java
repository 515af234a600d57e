/*
 * Receives push data messages and turns each into a system notification, picking a handler by the
 * payload's "type" entry. Each handler reads its fields from the string map and may update local
 * state first, such as subscription items or the stored balance. It then calls one of the
 * issueNotification overloads, all of which lead into the nine-argument builder. Tap actions come
 * from the compose*Intent helpers as PendingIntents whose request codes are derived from the
 * payload, and a registration status first goes through an ordered in-app broadcast before any
 * notification is shown.
 */
package com.elsaren.util.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.ClientOperationDetailsFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.SignUpFragment;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.fragment.tickets.TicketDetailsFragment;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.SubscriptionManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class MeldalorFcmListenerService extends FirebaseMessagingService {

    private static final String LOG_TAG = MeldalorFcmListenerService.class.getSimpleName();

    /**
     * Values of the payload's "type" key that onMessageReceived dispatches on; any other value, or
     * no "type" at all, goes to onUnknownTypeReceived.
     */
    private static final String TYPE_BET_CALCULATED = "betCalculated";
    private static final String TYPE_BALANCE_CHANGED = "balanceChange";
    private static final String TYPE_SCORE_CHANGED = "scoreChanged";
    private static final String TYPE_EVENT_ENDED = "eventEnded";
    private static final String TYPE_REG_STATUS = "registrationStatus";
    private static final String TYPE_CONFIRMATION_CODE = "confirmationCode";
    private static final String TYPE_INFO = "info";
    private static final String TYPE_TICKET_REPLIED = "ticketReply";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The whole dispatch is wrapped, so a missing field or a parse error (for example
        // Long.parseLong on a non-numeric eventId) is only logged and that message produces no
        // notification.
        try {
            final Map<String, String> data = message.getData();
            final NotificationManager notifManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            final String type = data.get("type");
            if (TYPE_SCORE_CHANGED.equals(type)) {
                onScoreChanged(notifManager, data);

            } else if (TYPE_EVENT_ENDED.equals(type)) {
                onEventEnded(notifManager, data);

            } else if (TYPE_BALANCE_CHANGED.equals(type)) {
                onBalanceChanged(notifManager, data);

            } else if (TYPE_BET_CALCULATED.equals(type)) {
                onBetCalculated(notifManager, data);

            } else if (TYPE_TICKET_REPLIED.equals(type)) {
                onTicketReplied(notifManager, data);

            } else if (TYPE_INFO.equals(type)) {
                onInfoReceived(notifManager, data);

            } else if (TYPE_CONFIRMATION_CODE.equals(type)) {
                onConfirmationCodeReceived(notifManager, data);

            } else if (TYPE_REG_STATUS.equals(type)) {
                onRegistrationStatusChanged(notifManager, data);

            } else {
                onUnknownTypeReceived(notifManager, data);
            }

        } catch (Exception e) {
            DeviceInfoUtils.logException(e);
        }
    }

    /**
     * Convenience overloads: a color of 0 means no accent color is set, and a null expandedText
     * means no expanded style; every overload ends in the nine-argument form.
     */
    private void issueNotification(final NotificationManager notifManager, final int notifId,
            final int iconRes, final String title, final String text,
            @Nullable final PendingIntent onClickIntent, final boolean isNotifSoundNeeded) {
        issueNotification(notifManager, notifId, iconRes, 0, title, text, null,
                onClickIntent, isNotifSoundNeeded);
    }

    private void issueNotification(final NotificationManager notifManager, final int notifId,
            final int iconRes, @ColorInt final int iconColor, final String title,
            final String text, @Nullable final PendingIntent onClickIntent,
            final boolean isNotifSoundNeeded) {
        issueNotification(notifManager, notifId, iconRes, iconColor, title, text, null,
                onClickIntent, isNotifSoundNeeded);
    }

    private void issueNotification(final NotificationManager notifManager, final int notifId,
            final int iconRes, final String title, final String text,
            @Nullable final String expandedText, @Nullable final PendingIntent onClickIntent,
            final boolean isNotifSoundNeeded) {
        issueNotification(notifManager, notifId, iconRes, 0, title, text, expandedText,
                onClickIntent, isNotifSoundNeeded);
    }

    /**
     * Builds and posts the notification; notifId decides replacement, since posting with an id
     * that is already shown replaces that entry, so repeated updates that share an id stay one
     * notification.
     */
    private void issueNotification(final NotificationManager notifManager, final int notifId,
            final int iconRes, @ColorInt final int iconColor, final String title,
            final String text, @Nullable final String expandedText,
            @Nullable final PendingIntent onClickIntent, final boolean isNotifSoundNeeded) {

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // Auto-cancel removes the notification when it is tapped.
        notificationBuilder.setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(onClickIntent)
                .setAutoCancel(true);
        // Big-text style shows expandedText when the notification is expanded; a null or empty
        // value keeps only the single-line text.
        if (!TextUtils.isEmpty(expandedText)) {
            final android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle =
                    new android.support.v4.app.NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(expandedText);
            notificationBuilder.setStyle(bigTextStyle);
        }
        // Without the sound flag no sound is set on the builder.
        if (isNotifSoundNeeded)
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // 0 is treated as "no color", so setColor is skipped.
        if (iconColor != 0)
            notificationBuilder.setColor(iconColor);
        notifManager.notify(notifId, notificationBuilder.build());
    }

    /**
     * Opens LineActivity with no extras; the message hash is the request code, so different
     * messages keep distinct PendingIntents, while FLAG_UPDATE_CURRENT refreshes an existing one
     * with the same code.
     */
    private PendingIntent composeDefaultIntent(final String message) {
        final Intent launchIntent = new Intent(getApplicationContext(), LineActivity.class);
        return PendingIntent.getActivity(getApplicationContext(), message.hashCode(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens EventsActivity for the given event; the event id is the request code, so notifications
     * for different events each open their own event.
     */
    private PendingIntent composeEventIntent(final Event event) {
        final Intent launchIntent = new Intent(getApplicationContext(), EventsActivity.class);
        launchIntent.putExtra("LineType", "live_line");
        launchIntent.putExtra("Event", event);
        launchIntent.putExtra("Source", 4);
        return PendingIntent.getActivity(getApplicationContext(), event.getId(), launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens LineActivity asking for TicketDetailsFragment; the long id is cast to int for the
     * request code, which keeps only its low 32 bits.
     */
    private PendingIntent composeTicketIntent(final long ticketId,
            final TicketRequestType ticketRequestType) {
        final Intent launchIntent = new Intent(getApplicationContext(), LineActivity.class);
        launchIntent.putExtra("FragmentType", TicketDetailsFragment.class.getCanonicalName());
        launchIntent.putExtra("TicketId", ticketId);
        launchIntent.putExtra("TicketRequestTyoe", ticketRequestType);
        return PendingIntent.getActivity(getApplicationContext(), (int) ticketId, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Tablets open TabletBaseActivity and other devices LineActivity, both asked for
     * SignUpFragment. A null or empty processId falls back to the hash of the literal "ProcessId"
     * as request code, so all such intents share one PendingIntent.
     */
    private PendingIntent composeRegistrationIntent(final String processId,
            final String processState) {
        final Intent launchIntent = new Intent(getApplicationContext(), DeviceInfoUtils.isTablet(getApplicationContext()) ?
                TabletBaseActivity.class : LineActivity.class);
        launchIntent.putExtra("FragmentType", SignUpFragment.class.getCanonicalName());
        launchIntent.putExtra("ProcessId", processId);
        launchIntent.putExtra("ProcessState", processState);
        return PendingIntent.getActivity(getApplicationContext(),
                TextUtils.isEmpty(processId) ? "ProcessId".hashCode() : processId.hashCode(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent composeOperationsIntent(final String message) {
        final Intent launchIntent = new Intent(getApplicationContext(), LineActivity.class);
        launchIntent.putExtra("FragmentType", ClientOperationsFragment.class.getCanonicalName());
        return PendingIntent.getActivity(getApplicationContext(), message.hashCode(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With no marker this falls back to the operations list; otherwise it opens the operation
     * details. The request code adds both hashes, e.g. marker "a" (97) and operationId "b" (98)
     * give 195, and a null operationId adds 0.
     */
    private PendingIntent composeOperationIntent(final String message, @Nullable final String marker,
            @Nullable final String operationId) {

        final PendingIntent onClickIntent;
        if (TextUtils.isEmpty(marker)) {
            onClickIntent = composeOperationsIntent(message);
        } else {
            final Intent launchIntent = new Intent(getApplicationContext(), LineActivity.class);
            launchIntent.putExtra("FragmentType", ClientOperationDetailsFragment.class.getCanonicalName());
            launchIntent.putExtra("Marker", marker);
            launchIntent.putExtra("OperationId", operationId);
            final int requestCode = marker.hashCode() + (operationId == null ? 0 : operationId.hashCode());
            onClickIntent = PendingIntent.getActivity(getApplicationContext(), requestCode,
                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return onClickIntent;
    }

    /**
     * ACTION_VIEW on the parsed URL lets the system choose which installed app handles it.
     */
    private PendingIntent composeWebViewIntent(final String url) {
        final Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return PendingIntent.getActivity(getApplicationContext(), url.hashCode(), launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handles a score update only for an event held by SubscriptionManager; an unknown id, or an
     * item without an event, is dropped with no notification. A missing eventId is looked up as 0.
     */
    private void onScoreChanged(final NotificationManager notifManager,
            final Map<String, String> data) {
        final long eventId = data.get("eventId") == null ? 0 :
                Long.parseLong(data.get("eventId"));
        final SubscriptionManager.Item item = MeldalorApplication.getSubscriptionManager()
                .getItem(eventId);
        if (item == null)
            return;

        final Event event = item.getEvent();
        if (event == null)
            return;

        final int sportId = data.get("sportId") == null ? 0 :
                Integer.parseInt(data.get("sportId"));
        final String eventName = data.get("eventName");
        final String score = data.get("score");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));

        // The score is stored on the event and the item saved before notifying, so the tap intent
        // carries the updated event; an empty score leaves the stored one, but the text still uses
        // the received value.
        if (!TextUtils.isEmpty(score)) {
            event.setScore(score);
            MeldalorApplication.getSubscriptionManager().updateItem(item);
        }
        // The event id cast to int is the notification id, so this replaces an earlier score
        // notification for the same event; an id of 4294967297 would map to 1.
        issueNotification(notifManager, (int) eventId, SportKind.getIcon(sportId),
                eventName, getString(R.string.string_ScoreChanged, score),
                composeEventIntent(event), isNotifSoundNeeded);
    }

    /**
     * Same lookup as onScoreChanged, but the subscription item is removed and the notification
     * gets no tap intent.
     */
    private void onEventEnded(final NotificationManager notifManager,
            final Map<String, String> data) {
        final long eventId = data.get("eventId") == null ? 0 :
                Long.parseLong(data.get("eventId"));
        final SubscriptionManager.Item item = MeldalorApplication.getSubscriptionManager().getItem(eventId);
        if (item == null)
            return;

        final Event event = item.getEvent();
        if (event == null)
            return;

        final int sportId = data.get("sportId") == null ? 0 :
                Integer.parseInt(data.get("sportId"));
        final String eventName = data.get("eventName");
        final String score = data.get("score");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));

        // Removed before notifying, so later score updates for this event find no item and are
        // dropped in onScoreChanged.
        MeldalorApplication.getSubscriptionManager().removeItem(item);
        // It shares its notification id with the score updates, so the final text replaces the
        // last score notification; the variant with the score is used only when a score was sent.
        issueNotification(notifManager, (int) eventId, SportKind.getIcon(sportId),
                eventName, TextUtils.isEmpty(score) ? getString(R.string.error_EventIsFinished) :
                        String.format(getString(R.string.error_EventIsFinished_Score), score),
                null, isNotifSoundNeeded);
    }

    private void onBalanceChanged(final NotificationManager notifManager,
            final Map<String, String> data) {

        final String message = data.get("message");
        final double amount = data.get("amount") == null ? 0.0 :
                Double.parseDouble(data.get("amount"));
        final String currency = data.get("currency");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));

        // The balance is saved with the currency the auth manager already holds, not the payload's
        // currency, and an empty SessionLoginResponse is posted on the default EventBus for its
        // subscribers.
        if (!TextUtils.isEmpty(data.get("balance"))) {
            final double balance = Double.parseDouble(data.get("balance"));
            MeldalorApplication.getAuthManager().saveBalance(balance,
                    MeldalorApplication.getAuthManager().getCurrency());
            EventBus.getDefault().post(new SessionLoginResponse());
        }

        // Positive amounts use the "up" text. Zero, a missing amount and negative amounts use the
        // "down" text with the sign flipped, e.g. -12.5 is shown as 12.5 formatted in the payload
        // currency.
        final String title = amount > 0 ?
                String.format(getString(R.string.string_BalanceUp), CurrencyUtils.format(amount, currency)) :
                String.format(getString(R.string.string_BalanceDown), CurrencyUtils.format(-amount, currency));
        // The notification id and request code come from the message hash, so message must be
        // present; a null message throws here and onMessageReceived only logs it.
        issueNotification(notifManager, message.hashCode(), R.drawable.app_notif_icon,
                title, message, composeOperationsIntent(message), isNotifSoundNeeded);
    }

    private void onTicketReplied(final NotificationManager notifManager,
            final Map<String, String> data) {

        // A missing ticketId becomes 0; the cast id is both the notification id and the request
        // code, so a new reply to the same ticket replaces that ticket's notification.
        final long ticketId = data.get("ticketId") == null ? 0 :
                Long.parseLong(data.get("ticketId"));
        final TicketRequestType ticketRequestType = TicketRequestType.fromJson(data.get("ticketType"));
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));

        issueNotification(notifManager, (int) ticketId, R.drawable.app_notif_icon,
                getString(R.string.string_Request) + " " + ticketId,
                getString(R.string.string_NewResponseReceived),
                composeTicketIntent(ticketId, ticketRequestType), isNotifSoundNeeded);
    }

    private void onInfoReceived(final NotificationManager notifManager,
            final Map<String, String> data) {

        final String message = data.get("message");
        final String fullMessage = data.get("fullMessage");
        final String url = data.get("url");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));

        // A non-empty url makes a tap open that URL, otherwise LineActivity opens; fullMessage,
        // when present, becomes the expanded text.
        issueNotification(notifManager, message.hashCode(), R.drawable.app_notif_icon,
                getString(R.string.general_Info), message, fullMessage,
                TextUtils.isEmpty(url) ? composeDefaultIntent(message) : composeWebViewIntent(url),
                isNotifSoundNeeded);
    }

    /**
     * Shown like an info message: generic title, the message as text, and a tap opens
     * LineActivity.
     */
    private void onConfirmationCodeReceived(NotificationManager notifManager, Map<String, String> data) {
        final String message = data.get("message");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));
        issueNotification(notifManager, message.hashCode(), R.drawable.app_notif_icon,
                getString(R.string.general_Info), message, composeDefaultIntent(message),
                isNotifSoundNeeded);
    }

    /**
     * Acts only when processId equals the id saved under "ProcessRegId" in
     * RegProcessSharedPreferences. A null processId never matches, since equals is called on the
     * stored string, which defaults to empty.
     */
    private void onRegistrationStatusChanged(final NotificationManager notifManager,
            final Map<String, String> data) {

        final String processId = data.get("processId");
        final boolean isValidProcessId = getSharedPreferences(
                "RegProcessSharedPreferences", Context.MODE_PRIVATE)
                .getString("ProcessRegId", "")
                .equals(processId);
        if (isValidProcessId) {
            final Intent notificationBroadcast = new Intent("ShowRegStatusChange");
            // Limiting the broadcast to this app's package means only the app's own receivers take
            // part in the ordering and can set the result code.
            notificationBroadcast.setPackage(getApplication().getPackageName());
            // the notification is shown only if no receiver set the result code to -1
            sendOrderedBroadcast(notificationBroadcast, null, new BroadcastReceiver() {

                // This result receiver runs after all ordered receivers; the starting result code
                // is the 0 passed below, so with no receivers at all the notification is shown.
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (getResultCode() != -1) {
                        // The fields are read only here, after the broadcast completes, from the
                        // map captured by the anonymous receiver.
                        final String message = data.get("message");
                        final String processState = data.get("processState");
                        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));
                        issueNotification(notifManager, message.hashCode(), R.drawable.app_notif_icon,
                                getString(R.string.general_Info), message,
                                composeRegistrationIntent(processId, processState), isNotifSoundNeeded);
                    }
                }
            }, null, 0, null, null);
        }
    }

    /**
     * Maps the result to an accent color: win, lose and cancel pick the colors of WON, LOST and
     * PAYED_BACK, and any other value or none leaves 0, so no color is set.
     */
    private void onBetCalculated(final NotificationManager notifManager,
            final Map<String, String> data) {

        final String message = data.get("message");
        final String marker = data.get("marker");
        final String result = data.get("result");
        final String operationId = data.get("operationId");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));

        final Detalizable.EventResult betResult;
        if ("win".equals(result)) {
            betResult = Detalizable.EventResult.WON;
        } else if ("lose".equals(result)) {
            betResult = Detalizable.EventResult.LOST;
        } else if ("cancel".equals(result)) {
            betResult = Detalizable.EventResult.PAYED_BACK;
        } else {
            betResult = null;
        }
        final int iconColor = betResult == null ? 0 : ContextCompat.getColor(this, betResult.getColorId());

        // The message is passed both as text and as expanded text, so a long bet result can be
        // read in full when expanded.
        issueNotification(notifManager, message.hashCode(), R.drawable.app_notif_icon,
                iconColor, getString(R.string.general_Info), message, message,
                composeOperationIntent(message, marker, operationId),
                isNotifSoundNeeded);
    }

    /**
     * Fallback for an unknown or missing type: shown as a plain info notification that opens
     * LineActivity.
     */
    private void onUnknownTypeReceived(final NotificationManager notifManager,
            final Map<String, String> data) {

        final String message = data.get("message");
        final boolean isNotifSoundNeeded = Boolean.parseBoolean(data.get("sound"));
        issueNotification(notifManager, message.hashCode(), R.drawable.app_notif_icon,
                getString(R.string.general_Info), message, composeDefaultIntent(message),
                isNotifSoundNeeded);
    }
}
