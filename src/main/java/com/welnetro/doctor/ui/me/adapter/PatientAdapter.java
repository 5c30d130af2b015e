/*
 * ListView adapter that shows one row per Shedule entry, with the patient, the content and an
 * arrangement label. Rows are recycled. getView inflates patients_item only when no convertView is
 * passed, caching its three TextViews in a ViewHolder stored as the view's tag. Otherwise it
 * reuses that holder and rebinds it to the entry at the requested position.
 */
package com.welnetro.doctor.ui.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.me.bean.Shedule;

import java.util.List;

public class PatientAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Shedule> shedule;

    public PatientAdapter(Context context, List<Shedule> shedule) {
        this.context = context;
        this.shedule = shedule;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter reports zero rows instead of failing.
        return shedule == null ? 0 : shedule.size();
    }

    @Override
    public Object getItem(int position) {
        return shedule.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so the same entry gets a different id if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.patients_item, null);
            holder = new ViewHolder();
            holder.patient = (TextView) convertView.findViewById(R.id.patient);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.confirm = (TextView) convertView.findViewById(R.id.confirm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.patient.setText(shedule.get(position).getPatient());
        holder.content.setText(shedule.get(position).getContent());
        String confirmContent = "";
        // Only a confirm value of exactly 1 shows 已安排; 0, 2 or any other value shows 未安排.
        if (shedule.get(position).getConfirm()==1){
            confirmContent = "已安排";
        }else {
            confirmContent = "未安排";
        }
        holder.confirm.setText(confirmContent);


        return convertView;
    }

    class ViewHolder {
        TextView patient;
        TextView content;
        TextView confirm;
    }
}
