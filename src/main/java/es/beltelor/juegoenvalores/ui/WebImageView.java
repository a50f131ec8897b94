/*
 * An image view that downloads a bitmap from a URL on a background task and shows it. Bitmaps go
 * into an image cache shared by every instance, so a repeated URL skips the network. Only the last
 * URL asked for is shown, and an optional callback is told when it is.
 */
package es.beltelor.juegoenvalores.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import es.beltelor.juegoenvalores.utils.ImageCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImageView extends AppCompatImageView {

    public String url;
    public OnImageLoaded onImageLoaded;
    /**
     * Static, so all views share one budget of 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static ImageCache imageCache = new ImageCache(10 * 1024 * 1024);

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String imageUrl) {
        // Stored before the task starts; onPostExecute compares against it to drop results from
        // older requests.
        url = imageUrl;
        new DownloadTask().execute(imageUrl);
    }

    public interface OnImageLoaded {
        public void onLoaded(final ImageView imageView);
    }

    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

        private String url;

        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;
            url = params[0];

            try {

                // A hit returns the cached bitmap and refreshes its age, so no connection is
                // opened.
                if (imageCache.getImage(url) != null) {
                    bitmap = imageCache.getImage(url);
                } else {
                    URL aUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
                    try (InputStream is = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        conn.disconnect();
                    }
                    imageCache.putImage(url, bitmap);
                }
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // If loadImage("A") and then loadImage("B") are called, A's task finishes with url "A"
            // while the view holds "B", so A's bitmap is discarded.
            if (url.equals(WebImageView.this.url)) {
                WebImageView.this.setImageBitmap(result);
                if (onImageLoaded != null) {
                    onImageLoaded.onLoaded(WebImageView.this);
                }
            }
        }
    }
}
