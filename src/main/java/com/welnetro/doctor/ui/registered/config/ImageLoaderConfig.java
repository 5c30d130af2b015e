/*
 * Builds the app's shared Universal Image Loader settings: a set of static display options, one
 * for each kind of image, plus the global loader configuration. init must run before any static
 * field here is read or any image is displayed, because every field stays null until then and the
 * singleton ImageLoader is only initialised at the end of init. Each options set pairs placeholder
 * drawables with memory and disk caching, and the configuration sizes the memory cache and the
 * thread pool from the device's heap and processor count.
 */
package com.welnetro.doctor.ui.registered.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.welnetro.doctor.R;

public class ImageLoaderConfig {
    private static final String TAG = "ImageLoaderConfig";

    /**
     * Doctor avatars in three sizes. Each one shows the same size-matched drawable while loading,
     * on error and for an empty URI, and draws the loaded bitmap through a CircleBitmapDisplayer
     * so it appears round.
     */
    public static DisplayImageOptions opDoctorHeadImg72;
    public static DisplayImageOptions opDoctorHeadImg96;
    public static DisplayImageOptions opDoctorHeadImg104;
    /**
     * Patient avatars use their own drawables in the same three sizes. They also apply EXIF
     * orientation, so a photo stored rotated is shown upright.
     */
    public static DisplayImageOptions opPatientHeadImg72;
    public static DisplayImageOptions opPatientHeadImg96;
    public static DisplayImageOptions opPatientHeadImg104;
    /**
     * List, banner and article images only get placeholders and caching, with no scale type or
     * displayer, so the library defaults apply to them.
     */
    public static DisplayImageOptions opList;
    public static DisplayImageOptions bannerOpList;
    public static DisplayImageOptions articleList;
    /**
     * This holds finished options, not a builder. Chat images are cached, EXIF-rotated, stretched
     * to the target, decoded as RGB_565 (2 bytes per pixel instead of 4) and have no placeholder
     * drawables.
     */
    public static DisplayImageOptions chatDisplayImageOptionsBuilder;
    /**
     * Kept as an unbuilt Builder so callers can add settings before calling build(). Unlike the
     * options above, it clears the view before loading and falls back to a default chat drawable.
     */
    public static DisplayImageOptions.Builder chatting;

    public static void init(Context context) {
        // EXACTLY decodes the image scaled down to the target view size instead of keeping the
        // full-size bitmap.
        opDoctorHeadImg72 = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ys_head_72) //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ys_head_72)
                .showImageForEmptyUri(R.drawable.ys_head_72)
                .cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer(0))
                .cacheOnDisk(true).build();

        opDoctorHeadImg96 = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ys_head_96) //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ys_head_96)
                .showImageForEmptyUri(R.drawable.ys_head_96)
                .cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer(0))
                .cacheOnDisk(true).build();

        opDoctorHeadImg104 = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ys_head_104) //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ys_head_104)
                .showImageForEmptyUri(R.drawable.ys_head_104)
                .cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer(0))
                .cacheOnDisk(true).build();

        opPatientHeadImg72 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hz_head_72) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.hz_head_72) //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.hz_head_72)
                .cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer(0))
                .considerExifParams(true)
                .cacheOnDisk(true).build();

        opPatientHeadImg96 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hz_head_96) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.hz_head_96) //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.hz_head_96)
                .cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer(0))
                .considerExifParams(true)
                .cacheOnDisk(true).build();

        opPatientHeadImg104 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hz_head_104) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.hz_head_104) //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.hz_head_104)
                .cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer(0))
                .considerExifParams(true)
                .cacheOnDisk(true).build();
        opList = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.list_image_wjz) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.list_image_wjz) //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.list_image_wjz)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        bannerOpList = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_image_wjz) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.banner_image_wjz) //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.banner_image_wjz)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        articleList = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.list_image_wjz) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.list_image_wjz) //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.list_image_wjz)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        //Chat imageloader display option
        chatDisplayImageOptionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        //Chat设置默认图片
        chatting = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.lt_image_mr)
                .showImageForEmptyUri(R.drawable.lt_image_mr)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true);

        // 内存缓存大小为最大可用内存的1/8
        final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Example: with 4 available processors the loader gets 8 threads for downloading and
        // decoding.
        final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the default
        // priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Only one decoded size per image URI stays in memory. Showing the same avatar at 72 and
        // then at 104 replaces the first bitmap instead of caching both.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI, which gives fixed-length
        // names with no URL characters in them.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The LRU cache is bounded by memoryCacheSize bytes. A heap limit of 268,435,456 bytes
        // gives 33,554,432, and the least recently used bitmaps are evicted once that total would
        // be exceeded.
        config.memoryCache(new LRULimitedMemoryCache((int) memoryCacheSize));
        // Queued load tasks start in the order they were submitted.
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        config.threadPoolSize(CORE_POOL_SIZE);
        // Turns off the library's internal logging.
        L.writeLogs(false);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
