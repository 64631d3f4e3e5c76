/*
 * Lets the user drag and pinch-zoom a picture behind a crop frame, then saves the part inside the
 * frame as a PNG and returns its file Uri. onCreate reads the bitmap from the intent's data Uri,
 * and a layout listener calls initClip whenever the image view changes size; initClip sizes the
 * frame and resets the shared matrix so the picture covers it. The touch handlers then post
 * translations and scales onto that same matrix. clip inverts the matrix to map the frame, held in
 * image-view coordinates, back into bitmap pixels, so it depends on initClip having run after a
 * layout.
 */
package cn.talrolor.lib.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.talrolor.lib.qrcode.R;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.ui.MessageDialog;

/**
 * 图片截取页面
 * <pre>
 *     参数: type ("1" 为正方形截取框, 其它为整个显示区域), name (页面标题), data 为图片的 Uri
 *     拖动、缩放图片使要截取的部分落在截取框内, 点击"确定"后返回截取图片的 Uri
 * </pre>
 */
public class ClipImageActivity extends FragmentActivity {

    /**
     * Kept in the cache directory, and each confirmed crop overwrites this same file.
     */
    private static final String CLIP_FILE_NAME = "lib_qrcode_clip.png";   // 截取结果保存的文件名
    /**
     * The value is in dp and is converted to pixels in initClip; it only affects the square frame.
     */
    private static final int CLIP_MARGIN_DP = 24;    // 截取框与边缘的距离

    private ImageView imageView;
    private View clipFrame;
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to image-view coordinates. initClip resets it, drag and pinch gestures
     * change it, and clip inverts it.
     */
    private final Matrix matrix = new Matrix();    // 图片的显示变换
    /**
     * This is either the whole image view or a centered square inside it.
     */
    private final RectF clipRect = new RectF();    // 截取框在图片控件中的位置
    private boolean squareClip;
    private ScaleGestureDetector scaleDetector;
    /**
     * Holds the pointer position from the previous touch event; the next single-finger move
     * translates by the difference.
     */
    private float lastX;
    private float lastY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_qrcode_clip);
        // Only the exact string "1" selects the square frame; a missing or different value crops
        // the whole view area.
        squareClip = "1".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.lib_qrcode_clip_title)).setText(getIntent().getStringExtra("name"));
        imageView = (ImageView) findViewById(R.id.lib_qrcode_clip_image);
        clipFrame = findViewById(R.id.lib_qrcode_clip_frame);

        try {
            // If reading fails, the error is logged and bitmap stays null, and the null check
            // below then shows a message and finishes.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), getIntent().getData());
        } catch (Exception e) {
            AppLogger.error(LogModule.QRCODE_SCAN, e, "读取图片失败");
        }
        // Returning here means no listener is installed, so no later code reads a null bitmap.
        if (bitmap == null) {
            MessageDialog.show(this, "图片读取失败", false);
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        // The view has no size yet during onCreate, so the frame is placed from layout callbacks
        // instead.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 控件尺寸变化时重新放置截取框
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // Runs only on a real size change, because initClip discards the user's pan
                    // and zoom.
                    initClip();
                }
            }
        });
        initGesture();

        findViewById(R.id.lib_qrcode_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.lib_qrcode_clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });
    }

    /**
     * 放置截取框, 并把图片缩放到刚好盖满截取框
     */
    private void initClip() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        clipRect.set(0, 0, width, height);
        if (squareClip) {
            // For example, in a 1080x1920 view where dp2px gives 72, side = 1080 - 144 = 936.
            float side = Math.min(width, height) - 2 * DevicesUtils.dp2px(this, CLIP_MARGIN_DP);
            // Insetting by half the spare space on each axis centers the square; continuing the
            // example, the insets are (72, 492).
            clipRect.inset((width - side) / 2, (height - side) / 2);
        }
        clipFrame.getLayoutParams().width = Math.round(clipRect.width());
        clipFrame.getLayoutParams().height = Math.round(clipRect.height());
        clipFrame.requestLayout();

        // Taking the larger ratio makes the picture cover the frame on both axes. For a 2000x1000
        // bitmap and a 936 frame the ratios are 0.468 and 0.936, so 0.936 is used, giving
        // 1872x936.
        float scale = Math.max(clipRect.width() / bitmap.getWidth(), clipRect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centers the scaled bitmap on the frame's center.
        matrix.postTranslate(clipRect.centerX() - bitmap.getWidth() * scale / 2,
                clipRect.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    /**
     * 单指拖动, 双指缩放
     */
    private void initGesture() {
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot under the fingers still. There are
                // no bounds, so the picture can shrink below the frame; clip handles that by
                // intersecting.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so isInProgress reflects the current
                // gesture.
                scaleDetector.onTouchEvent(event);
                // Panning happens only on single-finger moves outside a pinch, so a pinch does not
                // also shift the picture.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                        && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                // When the first finger lifts, index 0 is still that finger. Index 1 records the
                // finger that remains, so the next move does not jump.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        && event.getActionIndex() == 0 ? 1 : 0;
                // This is recorded on every event, including the first down, so a drag starts from
                // where the finger touched.
                lastX = event.getX(index);
                lastY = event.getY(index);
                return true;
            }
        });
    }

    /**
     * 截取截取框内的图片, 保存后返回其 Uri
     */
    private void clip() {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF source = new RectF(clipRect);
        // With only scaling and translation in the matrix, the mapped bounding box is exactly the
        // frame in bitmap pixels.
        inverse.mapRect(source);
        Rect area = new Rect();
        source.round(area);
        // intersect both tests and clamps the area. For example, (-50,100,900,1036) on a 2000x1000
        // bitmap becomes (0,100,900,1000). It is false only when the frame lies wholly off the
        // picture.
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            MessageDialog.show(this, "截取框内没有图片", false);
            return;
        }
        Bitmap clipped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        File file = new File(getCacheDir(), CLIP_FILE_NAME);
        // try-with-resources closes the stream whether or not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(file)) {
            clipped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLogger.error(LogModule.QRCODE_SCAN, e, "保存截取图片失败");
            MessageDialog.show(this, "图片保存失败", false);
            return;
        }
        // The caller reads the crop's location from the result intent's data.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
