package com.gartetra.notepadamongus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.LoadingTask;

/**
 * The launcher: shows the loading progress while a LoadingTask prepares the app.
 */
public class LoadingActivity extends AppCompatActivity
{
    public LoadingState loadingState = new LoadingState();

    public static class LoadingState
    {
        /**
         * The update dialog sets this when its Update button opens the store page.
         */
        public boolean storeOpened;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Loading runs off the UI thread, and the task finishes this activity itself once it opens
        // MainActivity.
        new LoadingTask(this).start();
    }
}
