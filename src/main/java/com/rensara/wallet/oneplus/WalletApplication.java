/*
 * Process-wide Application that keeps a static reference to itself for getInstance. It configures
 * the global ImageLoader, installs a default uncaught-exception handler that writes the error to a
 * log file and ends the process, and turns off MobclickAgent debug mode. getInstance also fills
 * the static se_version from InitParams.getPhoneType when it is still empty. The NFC dialog flag
 * and isSwitchPass are plain in-memory flags that reset when the process restarts.
 */
package com.rensara.wallet.oneplus;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.utils.FileTools;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class WalletApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before the application has been created.
     */
    private static WalletApplication instance = null;

    /**
     * Starts true in every new process.
     */
    private boolean NFCDialogEnable = true;
    public boolean isNFCDialogEnable() {
        return NFCDialogEnable;
    }

    public void setNFCDialogEnable(boolean NFCDialogEnable) {
        this.NFCDialogEnable = NFCDialogEnable;
    }

    public static boolean isSwitchPass = false;
    /**
     * Filled lazily by getInstance.
     */
    public static String se_version = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of setup so that code reached from here can already call
        // getInstance.
        instance = this;
        initImageLoaderConfig();
        regCatchAllErr();
        MobclickAgent.setDebugMode(false);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoaderConfig() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();


        // Decoded bitmaps are held in memory at up to 480x800, with a 2 MB (2,097,152-byte) memory
        // cache and a 50 MB disc cache capped at 1000 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .memoryCache(new WeakMemoryCache()) // 弱引用内存缓存，缓存中的图片可被回收
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(1000)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config); // 全局初始化一次

    }

    // 获取StaticContext
    public static WalletApplication getInstance() {
        // Runs the lookup on every call until it returns a non-empty value.
        if (TextUtils.isEmpty(se_version)) {
            se_version = InitParams.getPhoneType(instance);
        }

        return instance;
    }

    // 捕获全局错误并缓存错误信息到本地文件
    private void regCatchAllErr() {

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {

                // The error is saved to file before the process is killed, since nothing runs
                // afterward.
                if (e != null) {
                    FileTools.saveLogs(e);
                    e.printStackTrace();
                }

                //强制关闭程序
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Reached only if killProcess throws or returns, so the process still exits.
                System.exit(0);
            }
        });
    }


}
