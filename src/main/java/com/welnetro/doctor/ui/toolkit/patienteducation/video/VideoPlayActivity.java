/*
 * Loads one article by the "article_id" extra, shows its title and summary, and streams its video
 * in a VideoView with a MediaController. On success refreshData calls playVideo, which shows the
 * spinner and sets the URI; the prepared listener then hides the spinner and starts playback.
 * onPause stores the position and whether the video was playing in two fields, and onResume and
 * the prepared listener read them back to continue playback.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

import org.json.JSONObject;

/**
 * 视频类患教文章（type "2"）：按 article_id 用 APIService.getArticleById 取文章，
 * 在 VideoView 中播放 articlePath 指向的视频，下方显示标题和摘要。
 */
public class VideoPlayActivity extends BaseActivity {

	private TitleViewBlue title;
	private VideoView videoView;
	private ProgressBar videoLoading;
	private TextView tvVideoName;
	private TextView tvSummary;

	private String articleId;
	/** 暂停时记下的播放位置，回到前台时从这里继续 */
	private int playPosition;
	/** 暂停时视频是否正在播放，回到前台时据此决定是否继续播放 */
	private boolean resumePlay;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_video_play;
	}

	@Override
	protected void initData() {
		articleId = getIntent().getStringExtra("article_id");
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoLoading = (ProgressBar) findViewById(R.id.videoLoading);
		tvVideoName = (TextView) findViewById(R.id.tvVideoName);
		tvSummary = (TextView) findViewById(R.id.tvSummary);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});

		// Anchoring the controller to the VideoView places its play and seek bar over the video.
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoLoading.setVisibility(View.GONE);
				// On a first load playPosition is 0, so the video starts from the beginning. If it
				// prepares again after a pause at 30000 ms, it seeks to 30000 and starts only if
				// it was playing then.
				if (playPosition > 0) {
					videoView.seekTo(playPosition);
				}
				if (playPosition == 0 || resumePlay) {
					videoView.start();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoLoading.setVisibility(View.GONE);
				ToastUtil.showMessage(R.string.video_play_failed);
				// Returning true marks the error as handled, so the VideoView shows no error
				// dialog of its own.
				return true;
			}
		});
	}

	@Override
	protected void refreshData() {
		// Without an id there is nothing to request, so only the load-failed message appears.
		if (TextUtils.isEmpty(articleId)) {
			ToastUtil.showMessage(R.string.video_load_failed);
			return;
		}
		if (!checkNetWork()) {
			return;
		}
		showDialog();
		APIService.getInstance().getArticleById(this, articleId, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Only code "000" with a body counts as success; any other code shows the
				// load-failed message, even when a body is present.
				if ("000".equals(code) && resultJo != null) {
					tvVideoName.setText(resultJo.optString("title"));
					tvSummary.setText(resultJo.optString("summary"));
					playVideo(resultJo.optString("articlePath"));
				} else {
					ToastUtil.showMessage(R.string.video_load_failed);
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				ToastUtil.showMessage(R.string.video_load_failed);
			}

			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage(R.string.video_load_failed);
			}

			@Override
			public void onFinish() {
				// The dialog shown before the request closes here, not in onEnd, onFailure or
				// onError.
				super.onFinish();
				hideDialog();
			}
		});
	}

	private void playVideo(String path) {
		// The path goes through UrlUtil.processUrl with the server base from APIService.getNet();
		// an empty result stops here with the play-failed message.
		String url = UrlUtil.processUrl(APIService.getNet(), path);
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showMessage(R.string.video_play_failed);
			return;
		}
		videoLoading.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(url));
	}

	@Override
	protected void onPause() {
		if (videoView != null) {
			resumePlay = videoView.isPlaying();
			// A position is stored when the video is playing or already past the start, so a
			// paused video keeps its place; a video that never started leaves playPosition
			// unchanged.
			if (resumePlay || videoView.getCurrentPosition() > 0) {
				playPosition = videoView.getCurrentPosition();
			}
			if (resumePlay) {
				videoView.pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback restarts only if the video was playing at pause time and had passed 0 ms; a
		// video the user paused stays paused.
		if (videoView != null && resumePlay && playPosition > 0) {
			videoView.seekTo(playPosition);
			videoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
