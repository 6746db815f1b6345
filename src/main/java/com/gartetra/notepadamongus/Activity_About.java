/*
 * Builds the about screen in code rather than in XML: it inflates activity_about, looks up its
 * linearLayout container and appends a version line, then three bold headings and four body texts
 * made in loops. The body texts are filled in array order but added to the container interleaved
 * with the headings, so the first body text has no heading above it.
 */
package com.gartetra.notepadamongus;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_About extends AppCompatActivity
{
    public LinearLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // findViewById returns null if activity_about has no view with this id, and every addView
        // below would then throw a NullPointerException.
        contentLayout = findViewById(R.id.linearLayout);

        TextView versionTextView = new TextView(this);
        // The version string is fixed text and is not read from the package info, so it changes
        // only when this line is edited.
        versionTextView.setText("Current app version: 1.2\n");
        contentLayout.addView(versionTextView);

        TextView headings[] = new TextView[3];

        // All headings share one style: setTextSize takes sp units here, so 20 means 20sp, with
        // black bold text.
        for(int i = 0; i < headings.length; i++)
        {
            headings[i] = new TextView(this);
            headings[i].setTextSize(20);
            headings[i].setTextColor(Color.parseColor("#000000"));
            headings[i].setTypeface(Typeface.DEFAULT_BOLD);
        }

        headings[0].setText("Acronyms");
        headings[1].setText("Contact");
        headings[2].setText("Legal Notice & Disclaimer");

        // Index 0 holds the introduction, 1 the status key, 2 the contact line and 3 the legal
        // text; the addView calls at the end decide their on-screen order.
        TextView textViews[] = new TextView[4];

        for(int i = 0; i < textViews.length; i++)
        {
            textViews[i] = new TextView(this);
            textViews[i].setTextSize(15);
        }

        textViews[0].setText("" +
                "This notepad app is a complementary tool that helps you keep track of other players during games.\n" +
                "\n" +
                "It acts as a virtual notepad, where you can quickly access it without leaving other apps and mark down the status of other players.\n");

        textViews[1].setText("" +
                "(BLANK): Default value. \n" +
                "\n" +
                "Safe: The player in question is safe and you trust him. You may have seen him do a task or you were close to him.\n" +
                "\n" +
                "Sus (suspect): You don't trust that player, because he could likely be the attacker. You may have seen him vent or fake a task.\n" +
                "\n" +
                "Dead: The player is no longer with you. He is no longer in the list of possible suspects.\n" +
                "\n" +
                "N/A (Not available): The color in question was not assigned to a player during the start of the game or the player left the game.\n");

        textViews[2].setText(Html.fromHtml("" +
                "<p>For any bug reports, suggestions or other questions, contact by email at <a href=\"mailto:contact@exampleapps.example\">contact@exampleapps.example</a>.</p>"));

        // Html.fromHtml turns the anchor into a URLSpan, but the link only responds to taps once
        // LinkMovementMethod is set on the view.
        textViews[2].setMovementMethod(LinkMovementMethod.getInstance());

        textViews[3].setText(Html.fromHtml("" +
                "<p>© 2020 Example Apps. All rights reserved. <a href=\"http://www.exampleapps.example/app/notepad_among_us/privacy_policy.html\">Privacy Policy</a></p>\n" +
                "Any other content usage fall under Fair Use (Copyright Act: section 107). This application is not made by the creator of \"Among Us\", nor does Example Apps have any association with. This application is an utility type of app aimed at social deduction games in general.\n"));

        textViews[3].setMovementMethod(LinkMovementMethod.getInstance());

        contentLayout.addView(textViews[0]);    // About
        contentLayout.addView(headings[0]);     // Acronyms
        contentLayout.addView(textViews[1]);
        contentLayout.addView(headings[1]);     // Contact
        contentLayout.addView(textViews[2]);
        contentLayout.addView(headings[2]);     // Legal
        contentLayout.addView(textViews[3]);
    }
}
