/*
 * Lists tags for selection, each labelled with its name and a member count in parentheses taken
 * from a map keyed by tag id. setNewData copies both the list and the map into the adapter's own
 * collections, so later changes to the caller's objects do not reach the adapter. removeTag drops
 * the tag together with its count entry.
 */
package com.welnetro.doctor.ui.contact.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.contact.tag.bean.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagListAdapter extends BaseAdapter{
	/**
	 * Tag id to count; an id with no entry is shown as (0).
	 */
	private HashMap<String, Integer> countMap;
	private List<Tag> tagList;
	private Context context;

	public TagListAdapter(Context context, List<Tag> tagList, HashMap<String, Integer> map) {
		this.context = context;
		// The adapter's own collections are created before setNewData, so its clear and addAll
		// calls have targets.
		this.tagList = new ArrayList<Tag>();
		this.countMap = new HashMap<String, Integer>();
		setNewData(tagList, map);
	}
	
	public void setNewData(List<Tag> tagList, HashMap<String, Integer> map) {
		// A null argument leaves that collection unchanged; the view is refreshed either way.
		if (tagList != null) {
			this.tagList.clear();
			this.tagList.addAll(tagList);
		}
		if (map != null) {
			this.countMap.clear();
			this.countMap.putAll(map);
		}
		notifyDataSetChanged();
	}

	public void removeTag(Tag tag){
		if(tag != null){
			tagList.remove(tag);
			countMap.remove(tag.getId());
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
        return tagList != null ? tagList.size() : 0;
    }

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked; a position past the end returns null.
		return (tagList != null && position < tagList.size()) ? tagList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.select_tag_item, null);
        	holder = new ViewHolder();
            holder.tagView = (TextView)convertView.findViewById(R.id.tag);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

		String name = tagList.get(position).getName();
		// A tag named "Family" with count 3 shows "Family(3)"; one missing from the map shows
		// "Family(0)".
		Integer count = countMap.get(tagList.get(position).getId());
		if (count != null) {
			name += "(" + count + ")";
		} else {
			name += "(0)";
		}
        holder.tagView.setText(name);
		
		return convertView;
	}

	private class ViewHolder {
    	private TextView tagView;
    }
}
