package saini.schoolmate.school;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import saini.schoolmate.R;

/**
 * Helper class for showing and canceling SchAttendance
 * notifications.
 * <p>
 * This class makes heavy use of the {@link NotificationCompat.Builder} helper
 * class to create notifications in a backward-compatible way.
 */
public class SchAttendanceNotification {
    /**
     * The unique identifier for this type of notification.
     */
    private static final String NOTIFICATION_TAG = "SchAttendance";

    /**
     * Shows the notification, or updates a previously shown notification of
     * this type, with the given parameters.
     *
     * @param context       The context for the notification.
     * @param title         The title of the notification.
     * @param numOfUpdates The number of updates, if known.
     */
    public static void notify(final Context context,
                              final String title, final int numOfUpdates) {
        // This image is used as the notification's large icon (thumbnail).
        final Resources res = context.getResources();
        // Decoded again on every call for use as the large icon.
        final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.example_picture);

        final String ticker = title;
        // The title is passed as the single format argument of this string resource template.
        final String titleText = res.getString(
                R.string.sch_attendance_notification_title_template, title);
        // contentText and summaryText are fixed literals. Only title and numOfUpdates change from
        // call to call.
        final String contentText = "Alex Morgan";
        final String summaryText = "Dummy summary text";

        final int smallIcon = R.drawable.ic_stat_sch_attendance;

        final int priority = NotificationCompat.PRIORITY_DEFAULT;

        // Set the pending intent to be initiated when the user touches the
        // notification.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Set a text to be shown when the notification is expanded.
        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(contentText).setBigContentTitle(titleText).setSummaryText(summaryText);

        // The private overload posts under NOTIFICATION_TAG with id 0, so each call replaces the
        // earlier notification of this type instead of adding another one.
        notify(context, new NotificationCompat.Builder(context)
                // Set required fields, including the small icon, the title,
                // and text.
                .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(titleText)
                        .setContentText(contentText)

                        // All fields below this line are optional.

                        // Use a default priority.
                        .setPriority(priority)

                        // Provide a large icon, shown with the notification in the
                        // notification drawer.
                        .setLargeIcon(picture)

                        // Set the ticker text.
                        .setTicker(ticker)

                        // Show a number bubble on notifications.
                        .setNumber(numOfUpdates)

                        // Set the pending intent to be initiated when the user touches
                        // the notification.
                        .setContentIntent(resultPendingIntent)

                        // Take advantage of BigTextStyle to make the notification
                        // more visually interesting.
                        .setStyle(bigStyle)

                        // Share action launched directly from the notification.
                        .addAction(R.drawable.ic_action_stat_share, res.getString(R.string.action_share),
                                createShareIntent(context))

                        // The following action is a placeholder, and won't do anything
                        // if selected.
                        .addAction(R.drawable.ic_action_stat_reply, res.getString(R.string.action_reply),
                                null)

                        // Automatically dismiss the notification when it is touched.
                        .setAutoCancel(true).build());
    }

    /**
     * Creates a sharing {@link PendingIntent}.
     *
     * @param context The context for the notification.
     */
    private static PendingIntent createShareIntent(final Context context) {
        // The send intent is wrapped in a chooser, so the user picks the target app each time.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Dummy text");
        // This PendingIntent and the content intent both use request code 0 but carry different
        // actions, so they do not collide. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // matching intent.
        return PendingIntent.getActivity(
                context,
                0,
                Intent.createChooser(shareIntent, "Dummy title"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the notification with the given tag and ID. On API 5 and above,
     * {@link NotificationManager#notify(String, int, Notification)} is used,
     * passing the notification tag and ID specified. Below API 5, the hash
     * code of the notification tag is used as the notification ID instead.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id 0 must match those used in cancel(), or cancel will not remove this
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancels any notifications of this type previously shown using
     * {@link #notify(Context, String, int)}.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Mirrors the branch in notify so both the tag-with-id and the hash-id forms are cancelled
        // the same way they were posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
