/*
 * Exercises single parts of the app under Robolectric, one test each: the about screen's links,
 * the four-button evaluation control, image loading in WebImageView, the least-recently-used
 * ImageCache and CustomRadioGroup's position lookup. Only the image test uses a network. It runs
 * its own small HTTP server rather than the shared one that ServerTestCase resets before each
 * test.
 */
package es.beltelor.juegoenvalores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import es.beltelor.juegoenvalores.activities.StandTutorRecordActivity;
import es.beltelor.juegoenvalores.ui.EvaluationControl;
import es.beltelor.juegoenvalores.ui.WebImageView;
import es.beltelor.juegoenvalores.utils.CustomRadioGroup;
import es.beltelor.juegoenvalores.utils.ImageCache;
import es.beltelor.juegoenvalores.utils.ImageCacheObject;

public class PartsTest extends ServerTestCase {

    @Test
    public void aboutOpensTheAddressOfEachTaggedView() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String[] urls = {"https://youtu.be/av0eUv7_FMQ", "https://youtu.be/9_e60I007Zo", "https://youtu.be/AaSk6kK6A70",
                "https://youtu.be/vanR_uTpf30", "http://www.sponsor.example", "http://www.app-maker.example",
                "https://www.project-site.example"};
        // Tags run from "1" to "7". Clicking the view tagged n must start an activity whose data
        // is urls[n - 1], so tag 1 maps to the first entry.
        for (int tag = 1; tag <= 7; tag++) {
            about.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
            assertEquals(urls[tag - 1], shadowOf(about).getNextStartedActivity().getData().toString());
        }
    }

    @Test
    public void evaluationControlSelectsTheTappedButtonAndDimsTheOthers() {
        StandTutorRecordActivity activity = Robolectric.buildActivity(StandTutorRecordActivity.class).setup().get();
        EvaluationControl control = activity.findViewById(R.id.localStandGivesSupportEvaluationControl);
        // A value of -1 means no button is chosen before any tap.
        assertEquals(-1, control.getSelectedIndex());

        int[] buttons = {R.id.never_button, R.id.almost_never_button, R.id.almost_always_button, R.id.always_button};
        // Each tap moves the selection. For example, after tapping index 2, that button has alpha
        // 1 and the other three have 0.25; the comparison is exact, with a delta of 0.
        for (int index = 0; index < 4; index++) {
            control.findViewById(buttons[index]).performClick();
            assertEquals(index, control.getSelectedIndex());
            for (int other = 0; other < 4; other++) {
                assertEquals(other == index ? 1f : 0.25f, control.findViewById(buttons[other]).getAlpha(), 0f);
            }
        }
    }

    @Test
    public void webImageViewDownloadsOnceAndShowsOnlyTheLatestRequest() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The same 4 by 4 PNG is served for every path, so only the request counter tells the
        // fetches apart.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress before
        // the URLs are built.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
            WebImageView view = new WebImageView(app(), null);
            view.loadImage(base + "a.png");
            waitFor(() -> view.getDrawable() != null);
            assertEquals(1, requests.get());

            // A second view asking for the same URL must be answered from the shared cache, so the
            // counter stays at 1.
            WebImageView other = new WebImageView(app(), null);
            other.loadImage(base + "a.png");
            waitFor(() -> other.getDrawable() != null);
            assertEquals(1, requests.get());

            Drawable shown = view.getDrawable();
            // The view asks for b and then at once for c. The wait needs three requests in all (a,
            // b and c) and a changed drawable. The assertion then checks that the view shows c's
            // cached bitmap rather than b's.
            view.loadImage(base + "b.png");
            view.loadImage(base + "c.png");
            waitFor(() -> requests.get() == 3 && view.getDrawable() != shown);
            assertSame(WebImageView.imageCache.getImage(base + "c.png"), ((BitmapDrawable) view.getDrawable()).getBitmap());
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void imageCacheEvictsTheLeastRecentlyUsedAndKeepsItsTotal() throws Exception {
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        int size = ImageCacheObject.bitmapSize(a);
        // The capacity is room for exactly two 10 by 10 bitmaps.
        ImageCache cache = new ImageCache(2 * size);
        cache.putImage("a", a);
        Thread.sleep(5);
        cache.putImage("b", b);
        Thread.sleep(5);
        // Reading a after b was put leaves b as the least recently used entry. Putting c must then
        // evict b and keep the total at two bitmaps.
        cache.getImage("a");
        Thread.sleep(5);
        cache.putImage("c", c);

        assertNull(cache.getImage("b"));
        assertSame(a, cache.getImage("a"));
        assertSame(c, cache.getImage("c"));
        assertEquals(2 * size, cache.totalSize);

        ImageCache roomy = new ImageCache(10 * size);
        roomy.putImage("a", a);
        // Putting a second bitmap under the same key replaces the first one and counts its size
        // once, not twice.
        roomy.putImage("a", b);
        assertSame(b, roomy.getImage("a"));
        assertEquals(size, roomy.totalSize);
    }

    @Test
    public void radioGroupGivesTheCheckedPosition() {
        CustomRadioGroup group = new CustomRadioGroup(app());
        RadioButton[] buttons = new RadioButton[3];
        for (int i = 0; i < 3; i++) {
            buttons[i] = new RadioButton(app());
            buttons[i].setId(View.generateViewId());
            group.addView(buttons[i]);
        }
        // The position is -1 before any button is checked. A click and a check by id both move it,
        // and it follows the order in which the buttons were added.
        assertEquals(-1, group.getSelectedItemPosition());
        buttons[1].performClick();
        assertEquals(1, group.getSelectedItemPosition());
        group.check(buttons[2].getId());
        assertEquals(2, group.getSelectedItemPosition());
    }
}
