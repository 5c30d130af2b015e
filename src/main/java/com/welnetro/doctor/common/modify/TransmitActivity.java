/*
 * Lets the user pick one conversation from a list and forward an education article to it.
 * `initData` builds the article from intent extras and loads the contact list. `initView` wires
 * the list, the reusable confirm-dialog layout and a local broadcast receiver. Tapping a row opens
 * the dialog. Confirming either sends a text `ECMessage` through the SDK chat manager and stores
 * it locally, or posts a server group send whose success is logged in the mass-assistant tables.
 * After a successful send, the `flg` extra decides between simply closing and reopening
 * `DiagnosisInstructionActivity` with clear-top; the receiver does the same for action "abc".
 */
package com.welnetro.doctor.common.modify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.MassAssistantSqlManage;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.CCPListAdapter;
import com.welnetro.doctor.ui.chatting.ChatOrderManage;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.mode.Conversation;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.wight.MyListView;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.DiagnosisInstructionActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.fragment.DiagnosisTreatmentFragment;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.PublicWay;
import com.welnetro.doctor.ui.toolkit.massassistant.bean.MassAssistantBean;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list-adapter callback is implemented with an empty body, so adapter notifications have no
 * effect here.
 */
public class TransmitActivity extends BaseActivity implements
		CCPListAdapter.OnListAdapterCallBackListener {
	private MyListView mListView;
	private TitleViewBlue title;
	private View mEmptyView;
	private ConversationAdapterModify mAdapter;
	private DiagnosisTreatmentFragment mDiagnosisInstructionFragment;
	private Conversation conversation;
	private Eventbusbean eventbusbean;
	private ChatOrderManage mChatOrderManage;
	private View layout;
	private Dialog dialog;
	private TextView tvCancel,tvTrue;
	/**
	 * Holds the local row id that `insertIMessage` returns inside a send callback.
	 */
	private long rowId;

	/**
	 * Reset to an empty string on each confirm; `getUserDataMsg` fills it from the group lookup
	 * for sessions whose id starts with "g".
	 */
	private String groupidSer;
	private ArticleInfo articleInfo;
	/**
	 * Compared with "1" after a successful send: "1" only closes this screen, and any other value
	 * also starts `DiagnosisInstructionActivity` with clear-top.
	 */
	private String flg;
	
	private MyReceivers receiver;
	private LocalBroadcastManager manager;
	
	/**
	 * Replaced in `initData`; drives the server payload in `stringtoJson`, plus the recipient
	 * count and names saved for a group send.
	 */
	private List<ECContacts> selectid = new ArrayList<ECContacts>();
	private ECChatManager manager2;
	/**
	 * Label inside the reusable dialog layout, rewritten on each row click.
	 */
	private TextView tv1;

	@Override
	protected void initData() {
		// `getStringExtra` yields null for any missing extra, so the matching article field stays
		// null.
		Intent intent = getIntent();
		articleInfo = new DefaultArticleInfo();
		articleInfo.setArticleId(intent.getStringExtra("articleId"));
		articleInfo.setArticleUrl(intent.getStringExtra("articlePath"));
		articleInfo.setModifyDate(intent.getStringExtra("modifyDate"));
		articleInfo.setPreviewImg(intent.getStringExtra("previewImg"));
		articleInfo.setShareUrl(intent.getStringExtra("shareUrl"));
		articleInfo.setSummary(intent.getStringExtra("summary"));
		articleInfo.setTitle(intent.getStringExtra("title"));
		articleInfo.setType(intent.getStringExtra("typeNum"));
		flg = intent.getStringExtra("flg");
		
		// Contacts that become the recipients of a server group send.
		selectid = ContactsPatientsSqlManager.getPersonalContacts2();

	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_transmit;
	}

	@Override
	protected void initView() {
		
		// SDK chat manager used for both direct-send paths in the confirm handler.
		manager2 = ECDevice.getECChatManager();
		
		// The receiver listens only for the local action "abc" and is unregistered in `onDestroy`.
		IntentFilter filter = new IntentFilter();
		filter.addAction("abc");
		receiver = new MyReceivers();
		manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(receiver, filter);
		
		// Inflated once with no parent; every confirm dialog reuses this same view tree.
		layout = LayoutInflater.from(this).inflate(R.layout.dialog_send_frient,
				null);
		mListView = (MyListView) findViewById(R.id.main_chatting_lv);
		
		tv1 = (TextView) layout.findViewById(R.id.tv1);
		mEmptyView = findViewById(R.id.empty_conversation_tv);
		title = (TitleViewBlue) findViewById(R.id.title);
		// The empty view shows whenever the adapter has no rows.
		mListView.setEmptyView(mEmptyView);
		mListView.setDrawingCacheEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The activity is passed both as context and as the adapter's callback listener.
		mAdapter = new ConversationAdapterModify(TransmitActivity.this,
				TransmitActivity.this);
		mListView.setOnItemClickListener(mItemClickListener);
		if (mListView != null && mAdapter != null) {
			mListView.setAdapter(mAdapter);

		}

		// The left title button closes the screen; the right one does nothing.
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				TransmitActivity.this.finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});
	}

	@Override
	public void OnListAdapterCallBack() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both objects are created in `initView`; the check skips unregistering if they were never
		// created.
		if (manager != null && receiver != null) {
			manager.unregisterReceiver(receiver);
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (mAdapter == null) {
				return;
			}

			// List positions count header views first. With 1 header, a tap at position 3 maps to
			// adapter item 2, and taps on headers are ignored.
			int headerViewsCount = mListView.getHeaderViewsCount();
			if (position < headerViewsCount) {
				return;
			}

			int _position = position - headerViewsCount;

			if (mAdapter == null || mAdapter.getItem(_position) == null) {
				return;
			}

			// The chosen conversation is kept in a field because the confirm handler and its
			// helpers read it later.
			conversation = (Conversation) mAdapter.getItem(_position);
			// A new dialog is created on each click, but it shows the shared layout, so label and
			// listeners are reset below.
			dialog = new AlertDialog.Builder(TransmitActivity.this).create();

			dialog.setCanceledOnTouchOutside(false);
			// Prefixes the conversation's username with a fixed "send to" label.
			tv1.setText("发送给"+conversation.getUsername());
			dialog.show();
			
			// The dialog layout is reused, so detach it from any previous parent first
			ViewGroup p = (ViewGroup) layout.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			dialog.getWindow().setContentView(layout);
			
			// Listeners are reattached on every click because the views are shared between
			// dialogs.
			tvCancel = (TextView) layout.findViewById(R.id.tv2);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			tvTrue = (TextView) layout.findViewById(R.id.tv3);
			tvTrue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (articleInfo != null) {
						groupidSer = "";
						
						// Three separate edits each commit synchronously to the "Transmit" file,
						// storing session id, username and group flag under "id", "username" and
						// "isGroup".
						SharedPreferences preferences = getSharedPreferences("Transmit", MODE_PRIVATE);
						preferences.edit()
						.putString("id", conversation.getSessionId())
						.commit();
						preferences.edit()
						.putString("username", conversation.getUsername())
						.commit();
						preferences.edit()
						.putString("isGroup", conversation.getIsChatGroup())
						.commit();
						
						// The message body is the JSON text built from the article by
						// `ArticleInfo`.
						String text = ArticleInfo.toJSONStringForSendEducationArticle(articleInfo);
						
							final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
							msg.setFrom(UserManager.getInstance().getVoipAccount());
							msg.setMsgTime(System.currentTimeMillis());
							// The user data is built with form number "50", which the chat rows
							// draw as an article card; work groups ("A") keep it too.
							String userInfo = UserDataMsg.josnToString(getUserDataMsg("50"));
							// Sessions whose id starts with "g" are addressed by the bare session
							// id; all others get a fixed prefix plus "#".
							if (isPeerChat()) {
								msg.setTo(conversation.getSessionId());
							} else {
								msg.setTo("YOUR_APP_ID#"
										+ conversation.getSessionId());
							}
							msg.setSessionId(conversation.getSessionId());
							msg.setDirection(ECMessage.Direction.SEND);
							
							msg.setUserData(userInfo);
							ECTextMessageBody msgBody = new ECTextMessageBody((text.toString()));
							msg.setBody(msgBody);
							try {
								 
								// Routing: "g" sessions send directly. Other sessions are checked
								// in the friend table: non-friends go through the server group
								// send with type 2 and the article id, and friends send directly.
								if (isPeerChat()) {
									manager2.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
										@Override
										public void onSendMessageComplete(ECError error, ECMessage message) {
											// A null error and error code 200 both count as
											// success; only then is the message stored and the
											// screen closed.
											if (error != null && error.errorCode != 200) {
												ToastUtil.showMessage("发送失败，请重新发送");
												return;
											}
											// The message is stored as sent only after the SDK
											// reports success.
											rowId = IMessageSqlManager.insertIMessage(msg, ECMessage.Direction.SEND.ordinal());
											ToastUtil.showMessage("发送成功");
											
											if (flg.equals("1")) {
												finish();
												dialog.dismiss();
											}else {
												finish();
												Intent intent = new Intent(TransmitActivity.this, DiagnosisInstructionActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												
												dialog.dismiss();
											}
										}
										@Override
										public void onProgress(String msgId, int totalByte, int progressByte) {
										}
										
									});
									msg.setId(rowId);
								} else {
									if (!isWhetheFriends()) {
										if (articleInfo != null) {
											sendGroupMsg(2,
													articleInfo.getArticleId());
										}
									} else {
										manager2.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
											@Override
											public void onSendMessageComplete(ECError error, ECMessage message) {
												if (error != null && error.errorCode != 200) {
													ToastUtil.showMessage("发送失败，请重新发送");
													return;
												}
												rowId = IMessageSqlManager.insertIMessage(msg, ECMessage.Direction.SEND.ordinal());
												
												ToastUtil.showMessage("发送成功");
												
												if (flg.equals("1")) {
													finish();
													dialog.dismiss();
												}else {
													finish();
													Intent intent = new Intent(TransmitActivity.this, DiagnosisInstructionActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													
													dialog.dismiss();
												}
											}
											
											@Override
											public void onProgress(String msgId, int totalByte, int progressByte) {
												
											}
										});
										msg.setId(rowId);
									}
								}
								// Runs whatever branch was taken and scrolls the list to its last
								// row; the message argument is not read.
								notifyIMessageListView(msg);
							} catch (Exception e) {
									
							}

					}
				}

				// Does nothing without network. The progress dialog shown here is hidden in both
				// `onEnd` and `onFailure`.
				private void sendGroupMsg(final int msgType, final String msgParam) {
					if(checkNetWork()){
					showDialog();
					APIService.getInstance().sendGroupMsg(TransmitActivity.this, stringtoJson(),
							msgType, msgParam, new HttpHandler() {
								@Override
								public void onEnd(String code, String message,
										JSONObject resultJo) {
									super.onEnd(code, message, resultJo);
									hideDialog();
									// Only the code "000" counts as success; any other code shows
									// a failure toast with the code appended.
									if ("000".equals(code)) {
										ToastUtil.showMessage("群发成功");

										// `articleInfo` was checked before this call, so the else
										// branch records the article title with message type "1".
										if (articleInfo == null) {
											structureECMessage(msgParam);
											setDataToDB(msgParam, "0");
										} else {
											structureECMessage(articleInfo
													.getTitle());
											setDataToDB(articleInfo.getTitle(),
													"1");
										}

										// Closes every activity registered in `PublicWay.qunfa`,
										// then empties it so they are not finished twice.
										if (!PublicWay.qunfa.isEmpty()) {

											for (Activity activity : PublicWay.qunfa) {
												activity.finish();
											}
											PublicWay.qunfa.clear();

										}
										if (flg.equals("1")) {
											finish();
											dialog.dismiss();
										}else {
											finish();
											Intent intent = new Intent(TransmitActivity.this, DiagnosisInstructionActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											dialog.dismiss();
										}

									} else {
										ToastUtil.showMessage("群发失败("
												+ code + ")");
									}
								}

								// Builds one mass-assistant record from the message text, current
								// time and recipient list.
								private void setDataToDB(String msg_param,String msgType) {
									MassAssistantBean bean = new MassAssistantBean();
									bean.setMsgParam(msg_param.toString());
									bean.setMsgTime(DateUtil.getSystemData());
									bean.setRecipientName(getNameArryList());
									// Three selected contacts give "3" followed by the fixed
									// recipient-count suffix.
									bean.setRecipientNum(new StringBuilder(String
											.valueOf(selectid.size())).append("位收信人:").toString());

									bean.setMsgType(msgType);
									if (articleInfo != null) {
										bean.setMsgParamId(articleInfo
												.getArticleId());
										String typenum = articleInfo.getType();
										// A non-empty type must be numeric text, since
										// `Integer.valueOf` throws otherwise.
										if (!TextUtils.isEmpty(typenum)) {
											bean.setTypeNum(Integer.valueOf(typenum));
										}
									}
									// The record is inserted only when the message text is
									// non-empty.
									if(!StringUtils.isEmpty(msg_param)){
										MassAssistantSqlManage.insert(bean);
									}
								}

								// Joins nicknames with commas and no trailing comma, e.g. A, B, C
								// gives "A,B,C"; an empty list gives "".
								private String getNameArryList() {
									StringBuffer arryName = new StringBuffer();
									int size = selectid.size();
									for (int i = 0; i < size; i++) {
										arryName.append(selectid.get(i)
												.getNickname());
										if ((i + 1) != size) {
											arryName.append(",");
										}
									}
									return arryName.toString();
								}

								// Records the mass message in the local mass-assistant conversation
								private void structureECMessage(String msg_prama) {
									ECMessage msg = ECMessage
											.createECMessage(ECMessage.Type.TXT);
									msg.setFrom(UserManager.getInstance().getVoipAccount());
									msg.setMsgTime(System.currentTimeMillis());
									msg.setTo("847582000051940qfzs");
									msg.setSessionId("847582000051940qfzs");
									msg.setDirection(ECMessage.Direction.SEND);
									
									ECTextMessageBody msgBody = new ECTextMessageBody(msg_prama);
									msg.setBody(msgBody);
									msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
									IMessageSqlManager.insertIMessage(msg,
											ECMessage.Direction.SEND.ordinal());
								}

								// Transport failure: hides the progress dialog and shows the
								// failure toast with the code.
								@Override
								public void onFailure(String code,
										String message) {
									super.onFailure(code, message);
									hideDialog();
									ToastUtil.showMessage("群发失败("
											+ code + ")");
								}
							});}
				
				}
				// Each contact becomes an object with `patientId`; `friendType` is 1 when its
				// group id is empty, otherwise 2 plus `groupId`. An empty contact list yields an
				// empty array.
				private JSONArray stringtoJson() {
					JSONArray jObj = new JSONArray();
					try {
						if (!selectid.isEmpty()) {
							for (int i = 0; i < selectid.size(); i++) {
								JSONObject j_Obj = new JSONObject();

								ECContacts info = selectid.get(i);
								j_Obj.put("patientId", info.getPatientsId());
								String groupId = info.getGroupId();
								if (StringUtils.isEmpty(groupId)) {
									j_Obj.put("friendType", 1);
								} else {
									j_Obj.put("groupId", groupId);
									j_Obj.put("friendType", 2);
								}

								jObj.put(j_Obj);
							}
							return jObj;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return jObj;
				}
				// Looks up the current conversation's session id in the local friend table.
				private boolean isWhetheFriends() {

					return ContactsPatientsSqlManager
							.isWhetheFriends(conversation.getSessionId());
				}

				private void notifyIMessageListView(ECMessage mess) {

					mListView.setSelection(mListView.getCount() - 1);
				}

				// A fresh `ChatOrderManage` supplies an order id; order id and state are set only
				// when the id is non-empty.
				private UserDataMsg getUserDataMsg(String formNum) {
					UserDataMsg ud = new UserDataMsg();
					mChatOrderManage = new ChatOrderManage();
					String unlockOrderId = mChatOrderManage.getOrderId();
					if (!StringUtils.isEmpty(unlockOrderId)) {
						ud.setUnlockOrderId(unlockOrderId);
						ud.setStatus(String.valueOf(mChatOrderManage.getState()));
					}
					ud.setUserHeadImage(UserManager.getInstance().getHeadImage());
					ud.setUserName(UserManager.getInstance().getRealName());
					ud.setUserPhone(UserManager.getInstance().getSavePhone());
					
					// When the group flag parses as "true" (case-insensitive), any form number
					// other than "2" becomes "1". So "50" turns into "1" for such conversations
					// and stays "50" otherwise.
					if(Boolean.parseBoolean(conversation.getIsChatGroup())){
						if ("2".equals(formNum)) {
							ud.setFormNum("2");
						}else {
							ud.setFormNum("1");
						}
					}else {
						ud.setFormNum(formNum);
					}
					
					// For "g" sessions, the group table lookup supplies the group name, server
					// group id and group chat id.
					if (isPeerChat()) {
						ud.setGroupName(conversation.getUsername());
						
						GroupsBean gbean = GroupSqlManagerNew.getGroupIdSer(conversation.getSessionId());
						 groupidSer = gbean.getGroupId();
						 
						ud.setGroupIdSer(groupidSer);
						if (!Boolean.getBoolean(conversation.getIsChatGroup())) {
							String groupsChatId = gbean.getGroupsChatId();
							ud.setGroupsChatId(groupsChatId);
						}
						
					}
					
					// Always tags the sender as user type "dc" with this user's id and VoIP
					// account.
					ud.setDoctorId(UserManager.getInstance().getSaveID());
					ud.setUserType("dc");
					ud.setUserVoip(UserManager.getInstance().getVoipAccount());
					return ud;
				}

				// Session ids starting with "g" are group sessions
				private boolean isPeerChat() {
					// True exactly when the session id starts with "g".
					return conversation.getSessionId().startsWith("g") ? true
							: false;
				}
			});
		}
	};

	/**
	 * Registered only for "abc" in `initView`. Both branches finish this screen, open
	 * `DiagnosisInstructionActivity` with clear-top and dismiss the dialog; only the toast text
	 * differs.
	 */
	public class MyReceivers extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("abc")) {
				ToastUtil.showMessage("发送成功");
				
				finish();
				Intent intent2 = new Intent(TransmitActivity.this, DiagnosisInstructionActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				
				dialog.dismiss();
			}else {
				ToastUtil.showMessage("发送失败，请重新发送");
				
				finish();
				Intent intent2 = new Intent(TransmitActivity.this, DiagnosisInstructionActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				
				dialog.dismiss();
			}
		}
		
	}

}
