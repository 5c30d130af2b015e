/*
 * List adapter for RecordCase entries. Each row shows the case type, date, description and a grid
 * of image thumbnails sized by AutoJustSizeController. Each inflated row gets its own
 * RecordCaseImageAdapter, which is reused when the row is recycled, and the grid is refilled only
 * when the case's image list object changes. Tapping the row content or empty grid space opens
 * RecordCaseDetailActivity for the RecordCase stored in that view's tag, along with the current
 * RecordInfo. The launch goes through the host fragment's activity with request code 6.
 */
package com.welnetro.doctor.ui.health;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.AutoJustSizeController;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view.MyGridView;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.RecordInfo;
import com.welnetro.doctor.ui.toolkit.medicalrecords.activity.MedicalRecordsFragment;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecordCaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, MyGridView.OnTouchInvalidPositionListener,View.OnClickListener {
    private Context context;
    private List<RecordCase> list;
    private MedicalRecordsFragment fragment;
    private AutoJustSizeController controller;//用于控制病历信息的九宫格样式

    public RecordCaseAdapter(Context context,List<RecordCase> list,MedicalRecordsFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment=fragment;
        controller=new AutoJustSizeController(DPIUtil.dip2px(67), DPIUtil.dip2px(4), DPIUtil.getWidth() - DPIUtil.dip2px(91) - DPIUtil.dip2px(33));
    }

    //当前的随访信息
    private RecordInfo recordInfo;

    public void setRecordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end, which is why getView checks recordCase for
        // null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordCase recordCase=(RecordCase)getItem(position);
        Holder holder;
        if(convertView==null)
        {
            convertView= LayoutInflater.from(context).inflate(R.layout.li_record_case,parent,false);
            holder=new Holder();
            ViewAttacher.attach(convertView, holder);
            convertView.setTag(holder);

            // Each new row gets an image adapter with no list. Its first bind therefore sees a
            // different reference and fills the grid.
            RecordCaseImageAdapter adapter = new RecordCaseImageAdapter(context, null);
            holder.gv.setAdapter(adapter);
            holder.gv.setOnItemClickListener(this);
            holder.gv.setOnTouchInvalidPositionListener(this);

            // Click listeners are attached once per inflated view. The tags set on each bind tell
            // them which case was tapped.
            holder.lyContent.setOnClickListener(this);
        }else{
            holder=(Holder)convertView.getTag();
        }
        // Tags are reassigned on every bind because a recycled view still carries the previous
        // row's case.
        holder.lyContent.setTag(recordCase);
        holder.gv.setTag(recordCase);
        if(recordCase!=null)
        {
            String description=recordCase.getDescription();
            if(TextUtils.isEmpty(description))
            {
                holder.tvDescription.setVisibility(View.GONE);
                holder.tvDescription.setText("");
            }else{
                holder.tvDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(recordCase.getDescription());
            }

            CaseType caseType=recordCase.getCaseType();
            if(caseType!=null)
                holder.tvCaseType.setText(caseType.getName());
            holder.tvDate.setText(recordCase.getCasedate());

            holder.gv.setTag(recordCase);
            RecordCaseImageAdapter adapter = (RecordCaseImageAdapter) holder.gv.getAdapter();
            List<CaseImage> imageList = recordCase.getImageList();
            //如果adapter使用的list引用不相等则需要重新加载份九宫格,使用引用相等来判断避免了每次都要加载一遍九宫格
            if (adapter.getList() != recordCase.getImageList()) {
                // An empty list hides the grid and clears the adapter's list. A later case bound
                // to this row with images then differs by reference and is loaded.
                if (imageList.isEmpty()) {
                    holder.gv.setVisibility(View.GONE);
                    adapter.setList(null);
                    adapter.notifyDataSetChanged();
                } else {
                    holder.gv.setVisibility(View.VISIBLE);
                    holder.gv.setNumColumns(controller.getColumnNum());
                    holder.gv.setHorizontalSpacing(controller.getSpacing());
                    holder.gv.setVerticalSpacing(controller.getSpacing());
                    adapter.setList(recordCase.getImageList());
                    // Runs after setList because the height is computed from the adapter's new
                    // count.
                    adjustGridview(holder.gv);
                    adapter.notifyDataSetChanged();
                }
            }
        }


        return convertView;
    }


    private void adjustGridview(GridView gv) {
        ListAdapter adapter = gv.getAdapter();
        // For example, 5 images in 3 columns gives ceil(5/3) = 2 rows, so the height is 2 image
        // sizes plus 1 spacing. It is only called with at least one image, so the row count is
        // never 0 here.
        int row = (int) Math.ceil((double) adapter.getCount() / controller.getColumnNum());
        ViewGroup.LayoutParams lp = gv.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = controller.getImageSize() * row + (row - 1) * controller.getSpacing();
        gv.setLayoutParams(lp);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onTouchInvalidPosition(MyGridView gridView, int position) {
       RecordCase recordCase=(RecordCase)gridView.getTag();
        gotoRecordCaseEditActivity(recordCase);
        return true;
    }

    private void gotoRecordCaseEditActivity(RecordCase recordCase)
    {
        //跳转到查看详细信息页面
        Intent intent=new Intent(context,RecordCaseDetailActivity.class);
        intent.putExtra("record_info", recordInfo);
        intent.putExtra("record_case", recordCase);
        // Started from the fragment's activity, so the result arrives in that activity's
        // onActivityResult with request code 6.
        fragment.getActivity().startActivityForResult(intent,6);
    }


    //点击进入详细信息界面
    @Override
    public void onClick(View v) {
        RecordCase recordCase=(RecordCase)v.getTag();
        gotoRecordCaseEditActivity(recordCase);
    }

    /**
     * Uses the outer adapter's controller, so every thumbnail cell has the same size and spacing
     * the grid height was computed with.
     */
    public class RecordCaseImageAdapter extends BaseAdapter {
        private Context context;
        private List<CaseImage> list;

        public RecordCaseImageAdapter(Context context, List<CaseImage> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<CaseImage> getList() {
            return list;
        }

        public void setList(List<CaseImage> list) {
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gr_case_img, parent, false);
                // GridView children need AbsListView layout params. Each cell is a square whose
                // side is the controller's image size.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(controller.getImageSize(), controller.getImageSize());
                convertView.setLayoutParams(lp);
            }
            ImageView iv = (ImageView) convertView;
            if (position < getCount()) {
                CaseImage caseImage = (CaseImage) getItem(position);
                // Universal Image Loader loads the thumbnail URL into the cell using the shared
                // list display options.
                ImageLoader.getInstance().displayImage(caseImage.getThumbnailUrl(), iv, ImageLoaderConfig.opList);
            }
            return convertView;
        }
    }
    private static SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd hh-mm");

    /**
     * Caches a row's child views in its convertView tag, so recycled rows skip view lookups.
     */
    class Holder {
        TextView tvDate;
        TextView tvDescription;
        MyGridView gv;
        TextView tvCaseType;
        LinearLayout lyContent;
        View vLineBottom;
        View vPoint;

    }
}
