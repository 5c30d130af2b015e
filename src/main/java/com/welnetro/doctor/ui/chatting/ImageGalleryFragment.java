/*
 * Shows one chat image inside the pager activity, starting from a local thumbnail or a
 * reduced-quality copy and letting the user fetch the full original on demand. onCreate measures
 * the cancel icon and reads the ViewImageInfo argument. onActivityCreated binds the views, works
 * out which URL to show and either shows an original already in the disk cache or calls loadImage.
 * loadImage drives the Universal Image Loader callbacks, which switch between the success and fail
 * layouts, update the progress bar and text, and record the cached big image in ImgInfoSqlManager.
 * The static counter i is shared with the activity, which resets it.
 */
package com.welnetro.doctor.ui.chatting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.DensityUtil;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.ImgInfoSqlManager;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.chatting.mode.ImgInfo;
import com.welnetro.doctor.ui.dialog.CusListDialog;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.zoom.PhotoView;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.zoom.PhotoViewAttacher;

import java.io.File;

/**
 * The fragment of the photopager activity
 */
public class ImageGalleryFragment extends BaseFragment {
	private static final String TAG = "ImageGalleryFragment";
	/**
	 * Number of the fragments had created
	 */
	public static int i = 0;
	/**
	 * Zoomable image view; onDestroyView sets it to null, so callbacks arriving after that would
	 * find it null.
	 */
	private PhotoView mImageView;
	private String mImageUrl;
	/**
	 * View when be success
	 */
	private FrameLayout mSuccessLayout;
	/**
	 * View when fail
	 */
	private LinearLayout mFailLayout;
	private ImageGralleryPagerActivity mImageGralleryPagerActivity;
	private ViewImageInfo mEntry;

	private LinearLayout progressBar;
	private TextView mProgress;
	
	public TextView txtProgress;
	private ProgressBar progressBarHorizontal;
	private RelativeLayout downloadRelativeLayout;
	private ImageView delImageView;
	
	/**
	 * 缓存图片URL。
	 */
	private String mCacheImageUrl;
	/**
	 * Thumbnail decoded from the local image directory; it is shown while the preview URL loads.
	 */
	private Bitmap mThumbnailBitmap;
	/**
	 * Image size in bytes from the entry; 1 MiB is the cut-off between a direct load and offering
	 * the original.
	 */
	private int mImageSize;
	/**
	 * Pixel height of the cancel icon, used to size the download bar.
	 */
	private int headHeight;
	/**
	 * Raw picture URL of the entry, kept before mImageUrl is turned into a preview URL.
	 */
	private String originalImage; // 原图   
	/**
	 * Inflated once and reused on later onCreateView calls.
	 */
	private View rootView;
	
	/**
	 * Stores the URL under "url", while onCreate reads only the "entry" key.
	 */
	public static ImageGalleryFragment newInstance(String imageUrl) {
		final ImageGalleryFragment f = new ImageGalleryFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	public static ImageGalleryFragment newInstance(ViewImageInfo entry) {
		final ImageGalleryFragment f = new ImageGalleryFragment();

		final Bundle args = new Bundle();
		args.putParcelable("entry", entry);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEntry = getArguments() != null ? (ViewImageInfo) getArguments()
				.getParcelable("entry") : null;
		mImageGralleryPagerActivity = (ImageGralleryPagerActivity) getActivity();
		// The icon is decoded only to read its height and is recycled straight after.
		Bitmap bitmap = BitmapFactory.decodeResource(mImageGralleryPagerActivity.getResources(), 
				R.drawable.ckyt_cancel_icon);  
		headHeight = bitmap.getHeight();  
		if (!bitmap.isRecycled()) {  
			bitmap.recycle();  
		}  
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mSuccessLayout = (FrameLayout) rootView.findViewById(R.id.image_gallery_download_success);
		mFailLayout = (LinearLayout) rootView.findViewById(R.id.image_gallery_download_fail);
		mImageView = (PhotoView) rootView.findViewById(R.id.image);
		
		txtProgress = (TextView) rootView.findViewById(R.id.txt_download_activity_caching_list_progress);
		progressBarHorizontal = (ProgressBar) rootView.findViewById(R.id.pb_download_activity_caching_list);
		downloadRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_activity_caching_list);
		delImageView = (ImageView) rootView.findViewById(R.id.del);
		// The cancel button stays hidden until an original download is started.
		delImageView.setVisibility(View.INVISIBLE);
		progressBarHorizontal.setProgress(100);
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) downloadRelativeLayout.getLayoutParams();
		// The bar is the icon height plus 14 pixels tall, so a 40 px icon gives a 54 px bar.
		layoutParams.height = headHeight + 14;
		downloadRelativeLayout.setLayoutParams(layoutParams);
		
		delImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// stop() halts the shared loader, and with it every task it is running. The reset
				// message is sent 100 ms later.
				ImageLoader.getInstance().stop();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(2);
					}
				}, 100);
			}
		});
		
		// Tapping the bar starts the download of the original at 0% and shows the cancel button.
		progressBarHorizontal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delImageView.setVisibility(View.VISIBLE);
				currentBytes = 0;
				progressBarHorizontal.setProgress(0);
				txtProgress.setText("0%");
				loadImage(originalImage, true);
			}
		});
		
		// Counts fragment views set up since the activity last reset it.
		i++;

		// Without an entry there is nothing to show, so the whole gallery closes.
		if (mEntry == null) {
			if (mImageGralleryPagerActivity != null) {
				mImageGralleryPagerActivity.finish();
			}
		} else {
			mImageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Save-to-album is offered only when the activity was opened without the head
					// title.
					if (!mImageGralleryPagerActivity.mNeedHeadTitle) {
						CusListDialog dialog = new CusListDialog(getActivity());
						dialog.setMsgText("保存到相册");
						dialog.setOnItemClickListener(new CusListDialog.ItemClickListener() {
							@Override
							public void onItemClick(int paramInt) {
								handleDialogItemClick(paramInt);
							}
						});
					}
					return false;
				}
			});

			mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					if (mImageGralleryPagerActivity != null) {
						mImageGralleryPagerActivity.finish();
					}
				}
			});

			progressBar = (LinearLayout) rootView
					.findViewById(R.id.loading);
			mProgress = (TextView) rootView
					.findViewById(R.id.uploading_tv);
			
			// The thumbnail is decoded only once per fragment instance, even if the view is
			// rebuilt.
			if (mThumbnailBitmap == null) {
				mThumbnailBitmap = BitmapFactory.decodeFile(FileAccessor.getImagePathName() +
						"/" + mEntry.getThumbnailurl());
			}
			mImageUrl = mEntry.getPicurl();
			originalImage = mEntry.getPicurl();
			mImageSize = mEntry.getImageSize();
			if (!StringUtils.isEmpty(mEntry.getThumbnailurl())) {
				if (mImageUrl != null && !StringUtils.isEmpty(mImageUrl)) {
					if (!mImageUrl.startsWith("http")) {
						// 本地图片路径
						mImageUrl = "file://" + FileAccessor.getImagePathName() +
						"/" + mImageUrl;
						
					} 
				}
			} else {
				// An empty picture URL falls back to the entry's local file.
				if (StringUtils.isEmpty(mImageUrl)) {
					mImageUrl = "file://"+ mEntry.getLocal();
				}
				if (mImageSize >= 0 && mImageSize <= 1024 * 1024) {
					// 超过1MB的图片，需要提示下载。
					mImageUrl = UrlUtil.processUrl(APIService.IMAGE, mImageUrl);
					downloadRelativeLayout.setVisibility(View.GONE);
				} else {
					// 原图下载提示占的空间
					txtProgress.setText("查看原图" + DensityUtil.bytes2kb(mImageSize));
					downloadRelativeLayout.setVisibility(View.VISIBLE);
					mImageUrl = UrlUtil.getQualityImage(APIService.IMAGE, mImageUrl, getQualitySize(mImageSize));
				}
			}
			
			// If the original is already cached, it is shown at once and the download bar is
			// hidden. Only the disk cache is checked here; nothing is fetched.
			String originalUrl = UrlUtil.processUrl(APIService.IMAGE, originalImage);
			File originalCacheFile = DiskCacheUtils.findInCache(originalUrl, ImageLoader.getInstance().getDiskCache());
			Bitmap bitmap = originalCacheFile != null ? ImageLoader.getInstance().loadImageSync(originalUrl) : null;
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
				downloadRelativeLayout.setVisibility(View.GONE);
			} else {
				// Otherwise the preview URL loads with the spinner and the thumbnail.
				loadImage(mImageUrl, false);
			}
			
		}
	}
	
	/**
	 * 加载图片。
	 * @param mLoadImageUrl
	 * @param isOriginalImage
	 */
	public void loadImage(String mLoadImageUrl, final boolean isOriginalImage) {
		// Only the original needs resolving here, because the preview URL was already resolved in
		// onActivityCreated.
		if (isOriginalImage) {
			mLoadImageUrl = UrlUtil.processUrl(APIService.IMAGE, mLoadImageUrl);
		}
		LogUtil.e("mImageUrl", mLoadImageUrl);
		ImageLoader.getInstance().displayImage(mLoadImageUrl, mImageView, ImageLoaderConfig.chatDisplayImageOptionsBuilder, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// While the original downloads, the preview already loaded from mImageUrl
						// is drawn again synchronously, so the view does not go blank.
						if (!isOriginalImage) {
							progressBar.setVisibility(View.VISIBLE);
							mImageView.setImageBitmap(mThumbnailBitmap);
						} else {
							Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mImageUrl);
							mImageView.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Only network-denied and out-of-memory failures show a toast. Every
						// failure swaps to the fail layout and marks the entry as not downloaded.
						switch (failReason.getType()) {
							case NETWORK_DENIED:
								message = "网络未连接，请确认手机已联网";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大无法显示";
								break;
							default:
								break;
						}
						if (message != null) {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
						progressBar.setVisibility(View.GONE);
						mEntry.setIsDownload(false);
						mSuccessLayout.setVisibility(View.GONE);
						mFailLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mSuccessLayout.setVisibility(View.VISIBLE);
						mFailLayout.setVisibility(View.GONE);
						mEntry.setIsDownload(true);
						progressBar.setVisibility(View.GONE);// 隐藏进度
						// The bitmap is set only if the loader wrote the image to disk cache.
						File imgCacheFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
						if (imgCacheFile != null) {
							mImageView.setImageBitmap(loadedImage);
							/**
							 *  缓存大图更新数据库。
							 */
							if (imageUri.startsWith("http:")) {
								ImgInfo thumbimginfo = ImgInfoSqlManager.getInstance().getImgInfo(mEntry.getIndex());
								if (thumbimginfo != null && mCacheImageUrl != null) {
									// Stores the tail of mCacheImageUrl from its last slash, slash
									// included, so "a/b.jpg" is stored as "/b.jpg". This happens
									// only when both the record and mCacheImageUrl exist.
									thumbimginfo.setBigImgPath(mCacheImageUrl.substring(mCacheImageUrl.lastIndexOf("/")));
									ImgInfoSqlManager.getInstance().updateImageInfo(thumbimginfo);
								}
							}
						}
					}
			}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// The preview shows its percentage next to the spinner, and the original
						// drives the horizontal bar. For example, 300 of 1200 bytes shows 25.
						if (!isOriginalImage) {
							mProgress.setText(new StringBuilder()
									.append((int) (((float) current * 100 / (float) total)))
									.append(" %").toString());
						} else {
							progressBarHorizontal.setProgress(getProgressValue(total, current));
							txtProgress.setText(new StringBuilder()
									.append((int) ((float) current * 100 / (float) total))
									.append("%").toString());
							// The bar is hidden, and a toast reports completion, once every byte
							// has arrived.
							if (current == total) {
								downloadRelativeLayout.setVisibility(View.GONE);
								ToastUtil.showMessage("加载完成");
							}
						}
					}
			});
	}

	private void handleDialogItemClick(int paramInt) {
		switch (paramInt) {
		case 0:
			try {
				// If the drawable is not a BitmapDrawable the cast throws, and the error is only
				// logged.
				Bitmap image = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
				DemoUtils.saveImageToSysAlbum(getActivity(), image);
			} catch (Exception e) {
				LogUtil.e(TAG, "onContextItemSelected error ");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles every message the same way, whatever its what code, by putting the bar back to its
	 * view-original state at 100%.
	 */
	private Handler  handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			txtProgress.setVisibility(View.VISIBLE);
			delImageView.setVisibility(View.INVISIBLE);
			progressBarHorizontal.setProgress(getProgressValue(100, 100));
			txtProgress.setText("查看原图" + DensityUtil.bytes2kb(mImageSize));
		}
	};
	
	public int currentBytes;
	/**
	 * Integer percentage computed in long arithmetic, so 100 × current cannot overflow an int. For
	 * example, total 2048 and current 512 give 25. A total of zero or less gives 0, and results
	 * above 100 are capped.
	 */
	public int getProgressValue(long totalBytes, long currentBytes) {
		long tempTotal = totalBytes;
		if (tempTotal <= 0) {
			return 0;
		}
		
		long tempCurrent = currentBytes;
		long temp = 100L * tempCurrent / tempTotal;

		int progress = (int) temp;
		if (progress > 100) {
			progress = 100;
		}

		return progress;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the kept rootView is detached from its old container
		// before it is returned again.
		if (rootView == null) {
		       rootView = createView(inflater, container, savedInstanceState);
		    }

	    ViewGroup parent = (ViewGroup) rootView.getParent();

	    if (parent != null) {
	      parent.removeView(rootView);
	    }
	    
	    return rootView;
	}

	private View createView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.image_grallery_fragment, container, false);
	    return view;

	}
	
	
	/**
	 * Quality value for a reduced image, 65 plus 25 times the ratio 1 MiB / imageSize. It is
	 * called for sizes above 1 MiB, where it falls between 65 and 90. A 2 MiB image gives 65 + 0.5
	 * × 25 = 77.5, which truncates to 77.
	 */
	public int getQualitySize(int imageSize) {
		final double Mr = 1024 * 1024;
		int size = (int) (65+(Mr/imageSize)*25);
		return size;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bitmap and cancels any pending display task, so the loader no longer writes
		// into this view.
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
			ImageLoader.getInstance().cancelDisplayTask(mImageView);
		}

		mImageView = null;
	}
}
