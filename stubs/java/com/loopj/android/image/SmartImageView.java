/*
 * Stand-in for the remote-image view that the app names, which no package registry serves in
 * this form: an ImageView that fetches its image off the UI thread through the app's own
 * ApiConnectionHelper.prepareDefaultConnection (signed, for the selected gym) and shows it.
 * Only the members the app calls.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.priroria.framework.Core;
import com.priroria.framework.interfaces.IApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url with the given signature; an image that can't be fetched leaves the view as it is.
     */
    public void setImageUrl(final String url, final String signature, Context context) {
        final IApplication application = (IApplication) context.getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    application.getConnection().prepareDefaultConnection(con, signature,
                            application.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    InputStream in = con.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // no image: the view keeps what it shows
                }
            }
        }).start();
    }
}
