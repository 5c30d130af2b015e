/*
 * Lets the user create a tag inside a group by typing a name, rejecting emoji as they are typed.
 * The group comes from the launching intent in initData. Pressing the title's right button trims
 * the text and passes it to updateTag, which validates it against length limits and the local tag
 * table before calling the AddTag API. On success the returned tag is written to TagSqlManager,
 * RESULT_OK is set and the screen closes so the caller can reload.
 */
package com.welnetro.doctor.ui.contact.tag.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.TagSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.tag.bean.Tag;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AddTagActivity extends BaseActivity {
	
	private TitleViewBlue title;
	private EditText tagEdit;
	private ImageView clearBtn;
	
	/**
	 * Filled from the "groupId" extra and left null when it is absent; it scopes the
	 * duplicate-name check, the API request and the stored Tag.
	 */
	private String groupId;
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("groupId")) {
			groupId = intent.getStringExtra("groupId");
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_add_tag;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
			
			@Override
			public void onRightClick(int index) {
				MobclickAgent.onEvent(AddTagActivity.this, "tag_list_add_confirm");
				// Trimming first means leading or trailing spaces never count toward the 2 to 16
				// character limits checked in updateTag.
				String tagStr = tagEdit.getText().toString().trim();
				updateTag(tagStr);
			}
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagEdit.setText("");
			}
		});
		
		tagEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Looks at the character just before the cursor, which is the one just typed.
				// Because index must be above 0, a character typed at position 0 is never checked.
				int index = tagEdit.getSelectionStart() - 1;
				if (index > 0 && isEmojiCharacter(editable.charAt(index))) {
					Editable editable2 = tagEdit.getText();    //获取EditText的文字
					editable2.delete(index, index + 1); //删除输入的表情
					ToastUtil.showMessage("不支持表情");
				}
			}
		});
	}
	
	/**
	 * Since && binds tighter than ||, the first clause is true for control characters below 0x20
	 * other than NUL, tab, LF and CR, and for any char above 0xD7FF. An emoji such as U+1F600
	 * arrives as the surrogate pair 0xD83D 0xDE00, so the low half 0xDE00 makes this return true.
	 */
	private boolean isEmojiCharacter(char codePoint) {
		return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA)
				&& (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	
	private void updateTag(final String tagName) {
		// Checks run in order: empty, fewer than 2 characters, more than 16, then a name already
		// stored for this group. Only a name that passes all four reaches the network; for example
		// "a" stops at the second check and "ab" passes it.
		if (TextUtils.isEmpty(tagName)) {
			ToastUtil.showMessage("标签名称不能为空");
		} else if (tagName.length() < 2){
			ToastUtil.showMessage("标签名称不能小于2个字");
		} else if(tagName.length() > 16){
			ToastUtil.showMessage("标签名称不能大于16个字");
		} else if (TagSqlManager.isExist(groupId, tagName)){
			ToastUtil.showMessage("标签名称已存在");
		} else {
			if (!checkNetWork()) {
				return;
			}
			showDialog();
			APIService.getInstance().AddTag(this, groupId, UserManager.getInstance().getSaveID(), tagName, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					hideDialog();
					if ("000".equals(code)) {
						// The server supplies the new tag's id, so the local row can only be built
						// after the response arrives.
						String tagId = resultJo.optString("tagId");
						Tag newTag = new Tag(tagId, groupId, tagName);
						// Inserts when no row has this id and otherwise updates, so the same tagId
						// never produces two local rows.
						if (!TagSqlManager.isExist(tagId)) {
							TagSqlManager.insert(newTag);
						} else {
							TagSqlManager.update(newTag);
						}
						ToastUtil.showMessage("创建成功");
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}
				
				@Override
				public void onFailure(String code, String message) {
					ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					super.onFailure(code, message);
				}
				
				@Override
				public void onError() {
					ToastUtil.showMessage("操作失败,请重试");
					super.onError();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}
			});
		}
	}
	
	@Override
	protected void refreshData() {

	}
}
