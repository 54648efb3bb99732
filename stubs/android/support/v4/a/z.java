// Stand-in: the support library's notification builder under the name android.support.v4.a.z,
// which no registry serves. Only the members that LongService calls; each hands on to the served
// android.support.v4.app.NotificationCompat.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class z {
    public static class b {
        private final NotificationCompat.Builder builder;

        public b(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        /** The small icon. */
        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** The priority. */
        public b b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** The title. */
        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Whether the notification is ongoing. */
        public b a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** What a tap opens. */
        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
