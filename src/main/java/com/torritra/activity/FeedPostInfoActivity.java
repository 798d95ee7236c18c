/*
 * Shows one feed post from the extras it is launched with: the author, post time, caption, like
 * and comment counts, and an optional image.
 */
package com.torritra.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torritra.R;

/**
 * A post as the feed hands it over: the extras name, posttime, caption, image, like_count and
 * comment_count.
 */
public class FeedPostInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_post_info);
        setTitle("Post");
        ((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tvPostTime)).setText(getIntent().getStringExtra("posttime"));
        ((TextView) findViewById(R.id.tvCaption)).setText(getIntent().getStringExtra("caption"));
        ((TextView) findViewById(R.id.tvCounts)).setText(getIntent().getStringExtra("like_count") + " likes · "
                + getIntent().getStringExtra("comment_count") + " comments");
        ImageView ivPostImage = findViewById(R.id.ivPostImage);
        String image = getIntent().getStringExtra("image");
        // A null or empty image extra hides the image view with GONE, so the caption is not
        // followed by an empty gap.
        if (image != null && !image.isEmpty()) {
            Glide.with(this).load(image).into(ivPostImage);
        } else {
            ivPostImage.setVisibility(View.GONE);
        }
    }
}
