/*
 * Shows a screen where tags in one group are assigned to one patient, with two tag grids: the
 * patient's chosen tags and every tag in the group. The group and patient ids arrive as intent
 * extras. All group tags are read from the local database on a worker thread, and the patient's
 * current tags come from the server. Both results reach the UI through the handler, which rebuilds
 * the grids. Taps move tags between the selection and the full grid, and the right title button
 * sends the chosen ids to the server. On success it rewrites the local patient–tag relation rows,
 * broadcasts the change and closes.
 */
package com.welnetro.doctor.ui.contact.tag.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.PatientAndTagRelationSqlManager;
import com.welnetro.doctor.storage.TagSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.tag.bean.PatientAndTagRelation;
import com.welnetro.doctor.ui.contact.tag.bean.Tag;
import com.welnetro.doctor.ui.contact.view.FlowLayout;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给个人选择标签界面
 * @ClassName: TagPersonalChooseActivity 
 *
 */
public class TagPersonalChooseActivity extends BaseActivity {

    /**
     * Extra keys the caller uses to pass the group id and patient id; initData reads each one only
     * if present, so a missing extra leaves its field null.
     */
    public static final String TAGPERSONALCHOOSEACTIVITYGROUPID = "tagpersonalchooseactivitygroupid";
    public static final String TAGPERSONALCHOOSEACTIVITYPATIENTID = "tagpersonalchooseactivitypatientid";
    private TitleViewBlue title; 
    /**
     * Registered in initData and unregistered in onDestroy; each "tag_update" or
     * "tag_update_finished" broadcast makes the screen re-query the group's tags.
     */
    private MyBroadcastReceiver mBroadcastReceiver;//接收标签数据更新的广播
    
    private String groupId;
    private String patientid;//患者id
    /**
     * Replaced wholesale each time the handler receives message 2, so it always mirrors the latest
     * database query for groupId.
     */
    private ArrayList<Tag> allTags = new ArrayList<Tag>();  //记录全部标签数据
    /**
     * The editable selection: filled from the server, appended to by taps in the full grid, shrunk
     * by taps in the selected grid, and sent as ids on save in this order.
     */
    private ArrayList<Tag> patientTags = new ArrayList<Tag>();  //记录患者标签数据
    /**
     * Keyed by tag id and rebuilt by compareDara before each full-grid rebuild, so the selected
     * state of a chip is decided by id rather than by object identity.
     */
    private HashMap<String, Tag> patientMap = new HashMap<String, Tag>();//用于比较全部标签和患者标签是否一致
    
    private ScrollView tagScrollView;//标签界面
    private LinearLayout selectlayout;//患者已选标签
    private FlowLayout selectFlow;
    private LinearLayout allLayout;//所有标签
    private FlowLayout allFlow;
    /**
     * Inflated once and re-added as the last child of selectFlow on every loadSelectTag. The
     * removeAllViews call there detaches it first, which Android requires before a view can be
     * added to a parent again.
     */
    private View selectTagView;//选择标签后显示的最后一个标签(用于选择标签使用)
    private RelativeLayout emptyLayout;

    private LayoutInflater mInflater;
    /**
     * Parallel to allTags, so itemViews[i] is the label of allTags.get(i). Each label's view tag
     * holds a Boolean that records whether that chip is currently selected.
     */
    private TextView[] itemViews;//记录项数据的View
    private int addTagColor;//已选的标签文字颜色
    private int noAddTagColor;//未选的标签文字颜色
    private int paddingLeft;//侧边间距
    private int paddingBottom;//底部间距
    /**
     * A third of the screen width minus left and right padding. For example, a 1080 px width and
     * 12 px padding give 360 - 24 = 336 px per chip, so about three chips fit on each row.
     */
    private int itemWidth;//项的宽度
    
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent.hasExtra(TAGPERSONALCHOOSEACTIVITYGROUPID)){
            groupId = intent.getStringExtra(TAGPERSONALCHOOSEACTIVITYGROUPID);
        }
        if(intent.hasExtra(TAGPERSONALCHOOSEACTIVITYPATIENTID)){
            patientid = intent.getStringExtra(TAGPERSONALCHOOSEACTIVITYPATIENTID);
        }
        
        IntentFilter filter = new IntentFilter();
        // Both actions are handled the same way by MyBroadcastReceiver.
        filter.addAction("tag_update");
        filter.addAction("tag_update_finished");
        mBroadcastReceiver = new MyBroadcastReceiver();
        SystemVersionUtils.registerAppReceiver(this, mBroadcastReceiver, filter);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_personnal_choose_tag;
    }

    @Override
    protected void initView() {
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        title = (TitleViewBlue) findViewById(R.id.title);
        
        tagScrollView = (ScrollView) findViewById(R.id.tag_ScrollView);
        tagScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        selectlayout = (LinearLayout) findViewById(R.id.select_tag_layout);
        selectFlow = (FlowLayout) findViewById(R.id.select_tag_grid_view);
        allLayout = (LinearLayout) findViewById(R.id.all_tag_layout);
        allFlow = (FlowLayout) findViewById(R.id.all_tag_grid_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        
        selectTagView =  mInflater.inflate(R.layout.tag_last_text_view, selectFlow, false);
        
        Resources res = getResources();
        addTagColor = res.getColor(R.color.color_contact_chat_select);
        noAddTagColor = res.getColor(R.color.color_contact_name);
        paddingLeft = (int) res.getDimension(R.dimen.tag_item_left);
        paddingBottom = (int) res.getDimension(R.dimen.tag_padding_bottom);
        // Computed before loadSelectTag because every chip's layout width is taken from it.
        itemWidth = (DPIUtil.getWidth()/3) - paddingLeft - paddingLeft;
        
        // At this point patientTags is still empty, so this only places the trailing selectTagView
        // into the selected grid.
        loadSelectTag();

        // 新建标签
        findViewById(R.id.addTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagPersonalChooseActivity.this, AddTagActivity.class);
                intent.putExtra("groupId", groupId);
                // Request code 1; onActivityResult re-queries the database for any request code or
                // result.
                startActivityForResult(intent, 1);
            }
        });
        
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void onRightClick(int index) {

                // Reads patientTags when the button is pressed, so the ids sent are the current
                // on-screen selection, in the order the tags were chosen.
                List<Tag> tags = patientTags;
                List<Integer> tagId = new ArrayList<Integer>();
                int size = tags.size();
                for (int i = 0; i < size; i++) {
                    // Each tag id must be a decimal string; Integer.valueOf throws
                    // NumberFormatException otherwise, and the save request is then never sent.
                    tagId.add(Integer.valueOf(tags.get(i).getId()));
                }
                JSONArray tagIds = stringtoJson(tagId);
                setPatientTags(tagIds);
            }
            
            @Override
            public void OnLeftClick(int index) {
                finish();
            }
        });
    }

    @Override
    protected void refreshData() {
        // Nothing here queries the full tag list. The grid of all tags is filled only by
        // getAllTagFormDB, which runs on the tag broadcasts or when a started activity returns.
        loadTagsOfGroup();
        // Independent of the line above: the server result is applied through handler message 1,
        // whatever order the two complete in.
        getPatientTags();
    }
    
    /**
     * 下载分组下的标签
     * @Title: loadTagsOfGroup
     */
    private void loadTagsOfGroup() {
        TagSqlManager.loadTags(groupId);
    }

    /**
     * 从数据库获取分组下的所有标签,并更新本地布局
     * @Title: getAllTagFormDB 
     */
    private void getAllTagFormDB() {
        
        // 开启一条子线程用于查询分组下的标签
        new Thread(new Runnable() {

            @Override
            public void run() {
                
                // 从标签表查询该分组的标签
                List<Tag> tags = TagSqlManager.queryAll(groupId);
                // The query result is handed to the UI thread, which replaces allTags when it
                // handles message 2, so the list is only touched on the UI thread.
                // 通知UI线程更新标签
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = tags;
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 加载已选的标签 
     * @Title: loadSelectTag
     */
    private void loadSelectTag(){
        // Removes every chip, including selectTagView, so the grid is rebuilt from patientTags
        // alone.
        selectFlow.removeAllViews();
        
        if(patientTags != null && !patientTags.isEmpty()){
            for (int i=0;i<patientTags.size();i++) {
                // Positions match patientTags only until the next change, but every removal
                // rebuilds the grid, so each new listener's index is current. For example, tapping
                // B in [A, B, C] removes index 1, leaving [A, C], and the rebuild gives C index 1.
                final int index = i;
                View view = mInflater.inflate(R.layout.tag_bottom_text_view, selectFlow, false);
                view.setPadding(paddingLeft, paddingLeft, paddingLeft, 0);
                final Tag tag = patientTags.get(index);
                view.setTag(tag.getId());//记录当前标签id
                
                final TextView itemViews = (TextView) view.findViewById(R.id.column_tv);
                view.setBackgroundResource(R.drawable.choose_data_press);
                itemViews.setTextColor(addTagColor);
                itemViews.setTag(Integer.valueOf(index));//临时存储数据
                itemViews.setText(tag.getName());
                
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {

                        // Guards against a stale index if the list shrank before this listener
                        // ran.
                        if(index < patientTags.size()){
                            patientTags.remove(index);
                            loadSelectTag();
                            // The tag has already been removed from patientTags, so if
                            // changeFlowView falls back to a full rebuild, the chip comes out
                            // unselected.
                            changeFlowView(tag);
                        }
                    }
                });
                
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = itemWidth;
                lp.setMargins(paddingLeft, paddingLeft, paddingLeft, 0);
                selectFlow.addView(view, lp);
            }
        }
        
        // Added after all chosen tags, so selectTagView always stays the last child, and it is the
        // only child when nothing is selected.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) selectTagView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = itemWidth;
        lp.setMargins(paddingLeft, paddingLeft, paddingLeft, 0);
        
        selectFlow.addView(selectTagView, lp);
    }
    
    /**
     * 加载所有的标签 
     * @Title: loadAllTag
     */
    private void loadAllTag(){
        
        if (null != allTags && !allTags.isEmpty()) {

            // patientMap is rebuilt from patientTags on every reload, so it is empty when the
            // patient has no tags.
            compareDara();
            // Each rebuild also creates a new itemViews array sized to allTags, which is what
            // changeFlowView later checks against.
            allFlow.removeAllViews();
            
            int size = allTags.size();
            itemViews = new TextView[size];
            for (int i=0;i<size;i++) {
                
                final int index = i;
                View view = mInflater.inflate(R.layout.tag_bottom_text_view, allFlow, false);
                
                final Tag tag = allTags.get(index);
                // Read back by changeFlowView through the label's parent to find the chip for a
                // given tag id.
                view.setTag(tag.getId());//记录当前标签id
                
                itemViews[index] = (TextView) view.findViewById(R.id.column_tv);
                // Selection comes from patientMap, so a tag id that is already in patientTags
                // starts out highlighted.
                if(patientMap.containsKey(tag.getId())){
                    
                    view.setBackgroundResource(R.drawable.choose_data_press);
                    itemViews[index].setTextColor(addTagColor);
                    itemViews[index].setTag(Boolean.valueOf(true));//临时存储数据
                } else{
                    
                    view.setBackgroundResource(R.drawable.choose_data_normal);
                    itemViews[index].setTextColor(noAddTagColor);
                    itemViews[index].setTag(Boolean.valueOf(false));//临时存储数据;
                }
                itemViews[index].setText(tag.getName());
                

                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Reads the chip's live Boolean instead of patientMap, because taps change
                        // the Boolean without rebuilding this grid.
                        boolean flag = (Boolean) itemViews[index].getTag();
                        if(flag){
                            ToastUtil.showMessage("该标签已选择");
                        } else{
                            
                            // Appends the same Tag object held in allTags. Removing it from the
                            // selected grid later toggles this chip back through changeFlowView.
                            patientTags.add(tag);
                            loadSelectTag();
                            view.setBackgroundResource(R.drawable.choose_data_press);
                            itemViews[index].setTextColor(addTagColor);
                            itemViews[index].setTag(Boolean.valueOf(true));
                        }
                    }
                });
                
                // 长按查看标签详情
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent(TagPersonalChooseActivity.this, TagDetailsActivity.class);
                        intent.putExtra("tag", tag);
                        intent.putExtra("groupId", groupId);
                        // Request code 2; returning from the detail screen re-queries the
                        // database, so renamed or deleted tags are picked up.
                        startActivityForResult(intent, 2);
                        return true;
                    }
                });

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = itemWidth;
                lp.setMargins(paddingLeft, 0, paddingLeft, paddingBottom);
                allFlow.addView(view, lp);
            }
        } 
        
        // Both sections are shown only when allFlow has children after this call.
        isShowLayout(allFlow.getChildCount() > 0);
    }
    
    /**
     * 标签为空时,隐藏 已选标签 ALL标签  界面
     * @Title: isShowLayout 
     * @param flag 是否显示
     */
    private void isShowLayout(boolean flag){
        if(flag){
            selectlayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.VISIBLE);
        } else{
            selectlayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * 切换全部标签中对应标签的选中状态
     * @Title: changeFlowView 
     * @param tag
     */
    private void changeFlowView(Tag tag){
        if (null != allTags && allTags.size() != 0) {
            int size = allTags.size();
            // The array length matches allTags only while the grid is the one built from the
            // current list. When the lengths differ, the whole grid is rebuilt instead of toggled.
            // Since the handler always calls loadAllTag after filling allTags, itemViews exists
            // whenever allTags is non-empty.
            if(size == itemViews.length){
                
                for (int i=0;i<size;i++) {
                    ViewGroup parent = (ViewGroup) itemViews[i].getParent();
                    // Compares the tag id with the string form of the chip container's view tag,
                    // set in loadAllTag. Labels that are detached are skipped.
                    if(parent != null && StringUtils.isEquals(tag.getId(), String.valueOf(parent.getTag()))){

                        boolean flag = (Boolean) itemViews[i].getTag();
                        // Flips whatever state the chip has. When called from a removal, the chip
                        // was selected, so it turns unselected.
                        if(flag){
                            
                            parent.setBackgroundResource(R.drawable.choose_data_normal);
                            itemViews[i].setTextColor(noAddTagColor);
                            itemViews[i].setTag(Boolean.valueOf(false));//临时存储数据
                        } else{
                            parent.setBackgroundResource(R.drawable.choose_data_press);
                            itemViews[i].setTextColor(addTagColor);
                            itemViews[i].setTag(Boolean.valueOf(true));
                        }
                        // Only the first chip with a matching id is toggled.
                        break;
                    }
                }
            } else{
                
                loadAllTag();
            }
        } else{
            // With no tags in the group, both grids are cleared, including the trailing
            // selectTagView.
            allFlow.removeAllViews();
            selectFlow.removeAllViews();
        }
    }
    
    /**
     * 用于比较已选标签中的id 与标签中的Id 比较 
     * @Title: compareDara 
     */
    private void compareDara(){
        
        // Cleared first, so tags deselected since the last build do not stay highlighted. The map
        // stays empty if either list is empty, and tags with the same id collapse into one entry.
        patientMap.clear();
        if(!patientTags.isEmpty() && !allTags.isEmpty()){
            
            for (int i=0;i<patientTags.size();i++) {
                Tag tag = patientTags.get(i);
                patientMap.put(tag.getId(), tag);
            }
        }
    }
    
    /**
     * 获取病人已有标签
     * @Title: getPatientTags 
     */
    private void getPatientTags() {
        // With no network nothing is requested, so the selected grid keeps only selectTagView.
        if(checkNetWork()){
            showDialog();
            APIService.getInstance().getPatientTags(this, patientid, groupId, UserManager.getInstance().getSaveID(), 
                    new HttpHandler() {
                
                        @Override
                        public void onEnd(String code, String message, JSONObject resultJo) {
                            super.onEnd(code, message, resultJo);
                            
                            // "000" is the only success code handled here; any other code in onEnd
                            // just shows a toast with the code.
                            if ("000".equals(code)) {
                                
                                JSONArray tagListJSON = resultJo.optJSONArray("list");
                                if(tagListJSON != null){
                                    int length = tagListJSON.length();
                                    // An entry that is not a JSON object is logged and skipped.
                                    // Missing tagId or tagName fields become empty strings via
                                    // optString.
                                    for (int i=0 ; i < length ;i++) {
                                        try {
                                            JSONObject object = tagListJSON.getJSONObject(i);
                                            String tagId = object.optString("tagId");
                                            String tagName = object.optString("tagName");
                                            
                                            Tag tag = new Tag();
                                            tag.setId(tagId);
                                            tag.setGroupIdOfTag(groupId);
                                            tag.setName(tagName);
                                            
                                            // Parsed tags are appended to whatever patientTags
                                            // already holds.
                                            patientTags.add(tag);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                
                                // The grid rebuild is routed through the handler, so it runs on
                                // the thread that created the activity, the one that owns the
                                // handler's looper.
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.showMessage("数据加载失败(" + code + ")");
                            }
                        }
                        
                        @Override
                        public void onFailure(String code, String message) {
                            super.onFailure(code, message);
                            ToastUtil.showMessage("数据加载失败(" + code + ")");
                        }
                        
                        @Override
                        public void onFinish() {
                            // Runs after onEnd or onFailure, so the progress dialog closes on
                            // either outcome.
                            hideDialog();
                            super.onFinish();
                        }
                    });
        }
    }
    
    /**
     * 保存病人已有标签
     * @Title: setPatientTags
     * @param tagIds
     */
    public void setPatientTags(JSONArray tagIds) {
        if (checkNetWork()) {
            showDialog();

            APIService.getInstance().setPatientTags(this, patientid, groupId, UserManager.getInstance().getSaveID(),
                    tagIds, new HttpHandler() {

                        @Override
                        public void onEnd(String code, String message, JSONObject resultJo) {
                            super.onEnd(code, message, resultJo);

                            if ("000".equals(code)) {
                                ToastUtil.showMessage("设置成功");
                                // The local rows for this patient and group are deleted, then
                                // re-inserted from patientTags, so the relation table matches the
                                // saved selection exactly, including when the selection is empty.
                                PatientAndTagRelationSqlManager.deleteByPatientIdAndGroupId(patientid, groupId);
                                for (Tag tag : patientTags) {
                                    PatientAndTagRelationSqlManager.insert(new PatientAndTagRelation(patientid, tag.getId(), groupId));
                                }
                                
                                //发广播更新标签列表
                                PatientAndTagRelationSqlManager.sendBroadcastForPatientAndTagRelationTableChanged();
                                
                                // Closes only on success; on any failure the screen stays open
                                // with its selection intact, so the user can retry.
                                finish();
                            } else {
                                ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                            }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            super.onFailure(code, message);
                            // "2000" and "3008" get their own messages; every other failure code
                            // shows the generic retry message.
                            if("2000".equals(code)){
                                ToastUtil.showMessage("用户不存在(" + code + ")");
                            }else if("3008".equals(code)){
                                ToastUtil.showMessage("标签不存在(" + code + ")");
                            }else{
                                ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                            }

                        }
                        
                        @Override
                        public void onFinish() {
                            hideDialog();
                            super.onFinish();
                        }
                    });
        }
    }
    
    /**
     * 把标签id集合转为json数组 
     * @Title: stringtoJson 
     * @param tagId 标签id集合
     * @return JSONArray
     */
    private JSONArray  stringtoJson(List<Integer> tagId){
        // An empty list yields an empty JSON array; element order follows the input list.
        int size = tagId.size();
        JSONArray jArray = new JSONArray();
        for(int i = 0; i < size; i++)
            jArray.put(tagId.get(i));
        return jArray;
    }

    /**
     * Created with no looper argument while the activity is being constructed, so messages are
     * handled on that thread. Message 1 carries no payload, while message 2 carries the List<Tag>
     * read by getAllTagFormDB.
     */
    private Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both grids are rebuilt because the new selection changes which chips in the
                    // full grid are highlighted.
                    loadSelectTag();
                    loadAllTag();
                    break;
                case 2:
                    @SuppressWarnings("unchecked")
                    List<Tag> tags = (List<Tag>) msg.obj;
                    allTags.clear();
                    // A null or empty query result leaves allTags empty, which leads to the
                    // empty-state branch below.
                    if (null != tags && !tags.isEmpty()) {
                        allTags.addAll(tags);
                    }
                    
                    loadAllTag();
                    // With no tags, the empty layout replaces the whole scroll view, hiding the
                    // add-tag screen's selection grids along with it.
                    if (null != allTags && !allTags.isEmpty()) {
                        
                        emptyLayout.setVisibility(View.GONE);
                        tagScrollView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        tagScrollView.setVisibility(View.GONE);
                    }
                    break;
            }
        };
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so a cancelled AddTagActivity or
        // TagDetailsActivity still triggers a fresh query.
        super.onActivityResult(requestCode, resultCode, data);
        // 新建或修改了标签
        getAllTagFormDB();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if(mBroadcastReceiver != null){
            // Pairs with the registration in initData; the field is set there, so this runs
            // whenever initData ran.
            unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    private class MyBroadcastReceiver  extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both actions lead to the same re-query of the group's tags from the database.
            if (intent.getAction().equals("tag_update") 
                    || intent.getAction().equals("tag_update_finished")) {
                
                getAllTagFormDB();
            }
        }
    }
}
