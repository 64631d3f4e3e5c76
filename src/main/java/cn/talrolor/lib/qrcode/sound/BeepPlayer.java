/*
 * Plays one short sound from a raw resource through a SoundPool that loads asynchronously. A
 * play() made before loading finishes is remembered and carried out by the load-complete callback.
 * close() releases the pool, and a later play() or prepare() builds a new one.
 */
package cn.talrolor.lib.qrcode.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 扫码成功提示音播放器
 */
public class BeepPlayer {

    private final Context context;
    private final int rawRes;     // 提示音资源
    private SoundPool soundPool;
    private int soundId;
    private boolean loaded;
    private boolean playWhenLoaded;   // 加载完成前请求的播放

    public BeepPlayer(Context context, int rawRes) {
        // Keeps the application context, so the player does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.rawRes = rawRes;
        prepare();
    }

    /**
     * 加载提示音
     */
    public void prepare() {
        // Reuses an existing pool, so repeated calls, including the one inside play(), load the
        // sound only once.
        if (soundPool != null) {
            return;
        }
        loaded = false;
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // A status of 0 means success. On failure, loaded stays false and any pending play
                // stays pending.
                loaded = status == 0;
                if (loaded && playWhenLoaded) {
                    play();
                }
            }
        });
        soundId = soundPool.load(context, rawRes, 1);
    }

    /**
     * 播放提示音
     */
    public void play() {
        prepare();
        // When the callback calls play() with loaded true, this clears the pending flag and the
        // sound plays once.
        playWhenLoaded = !loaded;
        if (loaded) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * 释放资源
     */
    public void close() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        loaded = false;
        playWhenLoaded = false;
    }
}
