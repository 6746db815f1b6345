/*
 * Reacts to a broadcast by reading the byte extra notification_option; only option 1 has an
 * effect, cancelling the notification with id 1.
 */
package com.gartetra.notepadamongus;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class BroadcastReceiverListener extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // When the extra is absent the default 0 is used, which fails the range check, so nothing
        // happens.
        final byte option = intent.getByteExtra("notification_option", (byte) 0);

        if(option > 0 && option < 4)
        {
            if(option == 1)
            {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Cancels the notification with id 1.
                notificationManager.cancel(1);
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
        }
    }
}
