package cn.valvofen.lib.pdf.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.talrolor.lib.util.app.AppContext;
import cn.valvofen.lib.pdf.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.umeng.socialize.utils.DeviceConfigInternal;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {

    @Test
    public void withoutSubTypeListsTheXatFilesOfStorageAndReturnsThePickedOne() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceConfigInternal.keep(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/bids");
        dir.mkdirs();
        Files.write(new File(dir, "tender.xat").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "notice.pdf").toPath(), new byte[]{4});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class).putExtra("bidId", "B-7");
        ActivityController<FileSelectActivity> controller = Robolectric.buildActivity(FileSelectActivity.class, intent).setup();
        FileSelectActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.file_rv);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.item_name_tv);
        assertEquals("名称:tender", name.getText().toString());

        list.getChildAt(0).performClick();
        activity.findViewById(R.id.layout_submit_tv).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(new File(dir, "tender").getAbsolutePath(), result.getStringExtra("path"));
        assertEquals("B-7", result.getStringExtra("bidId"));
        assertEquals("", result.getStringExtra("subType"));
        assertTrue(new File(dir, "tender").exists());
        assertFalse(new File(dir, "tender.xat").exists());
    }
}
