/*
 * Registers two notification channels, ids channel1 and channel2, both with low importance and an
 * empty description, each time the process starts.
 */
package com.gartetra.notepadamongus;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

public class App extends Application 
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        NotificationChannel channel1 = new NotificationChannel(
                "channel1",
                "Among Us Notepad",
                NotificationManager.IMPORTANCE_LOW
        );
        channel1.setDescription("");

        NotificationChannel channel2 = new NotificationChannel(
                "channel2",
                "Example Apps",
                NotificationManager.IMPORTANCE_LOW
        );
        channel2.setDescription("");

        // Calling createNotificationChannel with an id that already exists does not recreate the
        // channel, so running this on every start is allowed.
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel1);
        manager.createNotificationChannel(channel2);
    }
}
