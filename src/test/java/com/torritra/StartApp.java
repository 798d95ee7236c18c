package com.torritra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torritra.activity.MainActivityWithSidePanel;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (see README): the stand-in server with the sample user's session, the launcher
 * activity against it, and a picture of the screen in target/start-screen.png. Not a test: the
 * default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in event server at " + server.baseUrl());
        MainActivityWithSidePanel activity = launch();
        RecyclerView recycleFeeds = activity.findViewById(R.id.recycleFeeds);
        waitFor(() -> recycleFeeds.getAdapter() != null);
        settle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }
}
