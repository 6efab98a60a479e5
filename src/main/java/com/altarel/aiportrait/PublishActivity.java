/*
 * Shows the image file named by the PATH_KEY extra. The share button sends that same file to a
 * chooser as an image/png ACTION_SEND, with a file Uri in EXTRA_STREAM.
 */
package com.altarel.aiportrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

// Shows the picture at the PATH_KEY path and shares it.
public class PublishActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        final String path = getIntent().getStringExtra("PATH_KEY");
        ImageView image = findViewById(R.id.publish_image);
        // decodeFile gives null for a missing or undecodable path, and the view is then left
        // without an image.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.publish_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
