/*
 * A singleton over the imginfo table that ties a message ID to its large-image and thumbnail file
 * names and the large image's size. For sending, createImgInfo writes two re-encoded JPEGs through
 * readDegree and saveScaled and returns an unsaved record; the caller sets the message ID and then
 * calls insertImageInfo. For receiving, getThumbImgInfo builds the record from the downloaded
 * file. insertImageInfo looks up the message ID first, so inserting again for the same message
 * updates its row.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.ui.chatting.mode.ImgInfo;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片消息的本地文件表 imginfo：发送前把选中的图片压成大图和缩略图，
 * 收到的图片下载后记下缩略图，按消息ID（msglocalid）查找。
 */
public class ImgInfoSqlManager extends AbstractSQLManager {

	private static final String TABLE = "imginfo";
	/** 发送的大图最长边 */
	private static final int BIG_MAX_SIDE = 1280;
	/** 缩略图最长边 */
	private static final int THUMB_MAX_SIDE = 200;

	private static ImgInfoSqlManager instance;

	private ImgInfoSqlManager() {
	}

	public static synchronized ImgInfoSqlManager getInstance() {
		if (instance == null) {
			instance = new ImgInfoSqlManager();
		}
		return instance;
	}

	/**
	 * 把待发送的图片压缩成大图和缩略图，存入图片目录；图片无法解码时返回null。
	 * 返回的信息还没有消息ID，也没有入库。
	 */
	public ImgInfo createImgInfo(String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			return null;
		}
		FileAccessor.initFileAccess();
		// The current time is mixed into the hash so the same source picked twice gets different
		// file names.
		String name = DemoUtils.md5(filePath + System.currentTimeMillis());
		File bigFile = new File(FileAccessor.getImagePathName(), name + ".jpg");
		File thumbFile = new File(FileAccessor.getImagePathName(), name + "_thumb.jpg");
		int degree = readDegree(filePath);
		// The large image is capped at a longest side of 1280 and saved at quality 80, the
		// thumbnail at 200 and quality 70. Both are made from the original with the same rotation.
		if (!saveScaled(filePath, degree, bigFile, BIG_MAX_SIDE, 80)
				|| !saveScaled(filePath, degree, thumbFile, THUMB_MAX_SIDE, 70)) {
			bigFile.delete();
			return null;
		}
		ImgInfo imgInfo = new ImgInfo();
		// Only file names are stored, so the full path depends on FileAccessor's image directory.
		imgInfo.setBigImgPath(bigFile.getName());
		imgInfo.setThumbImgPath(thumbFile.getName());
		// totalLen is the size of the compressed large file, not of the source.
		imgInfo.setTotalLen(bigFile.length());
		return imgInfo;
	}

	/**
	 * 收到的图片下载完成后生成图片信息：下载的文件作缩略图；下载的是缩略图时，
	 * 大图记为服务器地址，看大图时再加载。本地文件不存在时返回null。
	 */
	public ImgInfo getThumbImgInfo(ECMessage msg) {
		if (msg == null || !(msg.getBody() instanceof ECImageMessageBody)) {
			return null;
		}
		ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
		if (TextUtils.isEmpty(body.getLocalUrl())) {
			return null;
		}
		File local = new File(body.getLocalUrl());
		if (!local.exists()) {
			return null;
		}
		ImgInfo imgInfo = new ImgInfo();
		imgInfo.setMsglocalid(msg.getMsgId());
		imgInfo.setThumbImgPath(local.getName());
		// If the body has a thumbnail URL, the local file is that thumbnail and the large image
		// stays remote. Otherwise the local file is the full image and is used for both.
		if (!TextUtils.isEmpty(body.getThumbnailFileUrl())) {
			imgInfo.setBigImgPath(body.getRemoteUrl());
		} else {
			imgInfo.setBigImgPath(local.getName());
			imgInfo.setTotalLen(local.length());
		}
		return imgInfo;
	}

	/**
	 * 保存图片信息；该消息已有记录时改为更新。返回行ID，失败为-1。
	 */
	public long insertImageInfo(ImgInfo imgInfo) {
		if (imgInfo == null || TextUtils.isEmpty(imgInfo.getMsglocalid())) {
			return -1;
		}
		// An existing row lends its ID, so the caller's object ends up with the row ID on either
		// branch.
		ImgInfo old = getImgInfo(imgInfo.getMsglocalid());
		if (old != null) {
			imgInfo.setId(old.getId());
			updateImageInfo(imgInfo);
			return old.getId();
		}
		long row = -1;
		try {
			row = sqliteDB().insert(TABLE, null, buildContentValues(imgInfo));
			// SQLiteDatabase.insert returns -1 on a constraint error instead of throwing, so the
			// ID may become -1, which updateImageInfo treats as having no row ID.
			imgInfo.setId(row);
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		}
		return row;
	}

	/**
	 * 按行ID更新（重发时消息ID会变），没有行ID时按消息ID更新。返回更新的行数。
	 */
	public int updateImageInfo(ImgInfo imgInfo) {
		if (imgInfo == null) {
			return 0;
		}
		try {
			// Both 0 and -1 mean the record has no stored row yet.
			if (imgInfo.getId() > 0) {
				return sqliteDB().update(TABLE, buildContentValues(imgInfo), "ID = ?",
						new String[] { String.valueOf(imgInfo.getId()) });
			}
			if (!TextUtils.isEmpty(imgInfo.getMsglocalid())) {
				return sqliteDB().update(TABLE, buildContentValues(imgInfo), "msglocalid = ?",
						new String[] { imgInfo.getMsglocalid() });
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		}
		return 0;
	}

	/**
	 * 按消息ID取图片信息，没有时返回null
	 */
	public ImgInfo getImgInfo(String msgId) {
		if (TextUtils.isEmpty(msgId)) {
			return null;
		}
		ImgInfo imgInfo = null;
		Cursor cursor = null;
		try {
			// Newest row first with a limit of 1, so if several rows share a message ID the latest
			// one is returned.
			cursor = sqliteDB().query(TABLE, new String[] { "ID", "msglocalid", "bigImgPath",
					"thumbImgPath", "totalLen" }, "msglocalid = ?", new String[] { msgId },
					null, null, "ID DESC", "1");
			if (cursor != null && cursor.moveToFirst()) {
				imgInfo = new ImgInfo();
				imgInfo.setId(cursor.getLong(0));
				imgInfo.setMsglocalid(cursor.getString(1));
				imgInfo.setBigImgPath(cursor.getString(2));
				imgInfo.setThumbImgPath(cursor.getString(3));
				imgInfo.setTotalLen(cursor.getLong(4));
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imgInfo;
	}

	/**
	 * 删除该消息的图片信息（文件由调用方删除）
	 */
	public int delImgInfo(String msgId) {
		if (TextUtils.isEmpty(msgId)) {
			return 0;
		}
		return sqliteDB().delete(TABLE, "msglocalid = ?", new String[] { msgId });
	}

	private static ContentValues buildContentValues(ImgInfo imgInfo) {
		ContentValues values = new ContentValues();
		values.put("msglocalid", imgInfo.getMsglocalid());
		values.put("bigImgPath", imgInfo.getBigImgPath());
		values.put("thumbImgPath", imgInfo.getThumbImgPath());
		values.put("totalLen", imgInfo.getTotalLen());
		// createtime is reset to the current time on every insert and every update.
		values.put("createtime", String.valueOf(System.currentTimeMillis()));
		return values;
	}

	/** 照片的EXIF旋转角度，重新编码会丢掉EXIF，所以压缩时要把图转正 */
	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped. Any other EXIF value, or an unreadable
			// file, gives 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			LogUtil.e(TAG + " " + e.toString());
		}
		return 0;
	}

	/**
	 * 把图片缩到最长边不超过 maxSide、转正后存为JPEG
	 */
	private static boolean saveScaled(String src, int degree, File out, int maxSide, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// Example: a 4000x3000 photo with maxSide 1280. 4000/2 = 2000 is at least 1280, so sample
		// becomes 2. 4000/4 = 1000 is below 1280, so the loop stops. The decode is then about
		// 2000x1500, and scale 0.64 below brings it to 1280x960.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// New options turn off inJustDecodeBounds for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(src, options);
			if (bitmap == null) {
				return false;
			}
			// The scale is capped at 1, so a small image is never enlarged.
			float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			if (scale < 1f || degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// createBitmap sizes the result to the transformed bounds, so a 90 or 270 degree
				// turn swaps width and height.
				matrix.postRotate(degree);
				Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				// createBitmap can return the source itself when nothing changes, so the source is
				// recycled only when a new bitmap came back.
				if (scaled != bitmap) {
					bitmap.recycle();
					bitmap = scaled;
				}
			}
		} catch (OutOfMemoryError e) {
			LogUtil.e(TAG + " " + e.toString());
			return false;
		}
		FileOutputStream fos = null;
		try {
			out.getParentFile().mkdirs();
			fos = new FileOutputStream(out);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			LogUtil.e(TAG + " " + e.toString());
			return false;
		} finally {
			// The bitmap is recycled whether or not compress succeeded.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 已写完，关闭失败不影响文件
				}
			}
		}
	}
}
