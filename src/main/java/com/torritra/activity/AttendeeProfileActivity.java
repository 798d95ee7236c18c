/*
 * Shows one attendee's name, organisation and photo, read from the launching intent's extras, on
 * the activity_attendee_profile layout.
 */
package com.torritra.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torritra.R;

/**
 * An attendee's profile as it is handed over: the extras name, organisation and profileImg.
 */
public class AttendeeProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_profile);
        setTitle("Profile");
        ((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tvOrganisation)).setText(getIntent().getStringExtra("organisation"));
        // Glide.with(this) ties the image request to this activity's lifecycle. The profileImg
        // string is loaded asynchronously and drawn into ivProfile once it arrives.
        Glide.with(this).load(getIntent().getStringExtra("profileImg")).into((ImageView) findViewById(R.id.ivProfile));
    }
}
