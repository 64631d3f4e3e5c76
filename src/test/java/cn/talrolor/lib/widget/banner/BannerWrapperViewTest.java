/*
 * Robolectric test that renders a BannerWrapperView with native graphics and samples its centre
 * pixel to learn which page is on screen as the main looper's clock advances. setData gets three
 * colours, a 3-second interval and a factory whose holder creates an ImageView and fills it with a
 * ColorDrawable of the bound colour. Each page's middle is therefore a solid colour that getPixel
 * can compare exactly.
 */
package cn.talrolor.lib.widget.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerWrapperViewTest {

    /** Waits, then draws the banner as the screen would and gives the colour in its middle. */
    private static int shownAfter(BannerWrapperView banner, int seconds) {
        // Advancing the paused main looper runs the banner's scheduled slides and animations up to
        // that time; the banner must already be laid out, since createBitmap throws on a zero
        // width or height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Bitmap screen = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
        banner.draw(new Canvas(screen));
        return screen.getPixel(banner.getWidth() / 2, banner.getHeight() / 2);
    }

    @Test
    public void showsTheGivenImagesOneAfterAnotherAndLoops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerWrapperView banner = new BannerWrapperView(activity);
        // Becoming the content view lays the banner out at the activity's size, which shownAfter
        // needs.
        activity.setContentView(banner);
        banner.setData(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), 3, new BannerItemFactory() {
            @Override
            public ItemHolder createItem(ViewGroup parent) {
                return new ItemHolder<Integer>() {
                    private ImageView view;

                    @Override
                    public View createView(Context context) {
                        // The view is kept in the holder's field so bind colours that same
                        // instance, which requires createView to run before bind.
                        return view = new ImageView(context);
                    }

                    @Override
                    public void bind(Context context, Integer item, int position) {
                        view.setImageDrawable(new ColorDrawable(item));
                    }
                };
            }
        });

        // A page slides in every 3 s; each frame is drawn 1 s after a slide began.
        assertEquals(Color.RED, shownAfter(banner, 1));
        // Clock trace: 1 s shows red, 4 s green, 7 s blue, 10 s red again and 13 s green, so the
        // step after blue proves the wrap from the last page back to the first.
        assertEquals(Color.GREEN, shownAfter(banner, 3));
        assertEquals(Color.BLUE, shownAfter(banner, 3));
        assertEquals(Color.RED, shownAfter(banner, 3));
        assertEquals(Color.GREEN, shownAfter(banner, 3));
    }
}
