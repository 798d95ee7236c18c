package com.torritra.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen titled "Create post"; the feature behind it is not part of this app's code.
 */
public class CreateFeedPostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Create post");
    }
}
