/*
 * Lists question entries, each showing a name, a question count and a revenue figure. A divider is
 * drawn above any row whose type differs from the row before it, so entries of one type form a
 * visual block. The list comes from a constructor or setQuestionsBeans; after setQuestionsBeans
 * the adapter holds the caller's list object.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.pay.bean.QuestionsBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionTotalAdapter extends BaseAdapter {
	
	/**
	 * The first constructor starts with an empty ArrayList; the second stores the passed list
	 * itself, which may be null, and getCount treats null as zero rows.
	 */
	private List<QuestionsBean> incomeList;
	private LayoutInflater inflater;
	private Context context;

	public QuestionTotalAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		incomeList = new ArrayList<QuestionsBean>();
	}
	
	public QuestionTotalAdapter(Context context, List<QuestionsBean> questions) {
		super();
		this.context = context;
		this.incomeList = questions;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Clears the held list before swapping it, unless the same list is passed again; this also
	 * empties a list passed in earlier; null leaves it empty.
	 */
	public void setQuestionsBeans(List<QuestionsBean> incomeList) {
		if (this.incomeList != incomeList) {
			this.incomeList.clear();
		}
		if (incomeList != null) {
			this.incomeList = incomeList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return incomeList != null?incomeList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return incomeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.question_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.splitView = convertView.findViewById(R.id.split_view);
			viewHolder.questionName = (TextView) convertView.findViewById(R.id.questionName);
			viewHolder.totalQuestion = (TextView) convertView.findViewById(R.id.totalQuestion);
			
			viewHolder.revenuesName = (TextView) convertView.findViewById(R.id.revenues_name);
			viewHolder.revenuesNum = (TextView) convertView.findViewById(R.id.revenues_num);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row hides the divider before the check below decides again. A freshly
			// inflated row keeps whatever visibility the layout gives it.
			viewHolder.splitView.setVisibility(View.GONE);
		}
		QuestionsBean questions = incomeList.get(position);
		viewHolder.questionName.setText(questions.getName());
		// The count is turned into text and placed into the my_record_question_num string
		// resource.
		viewHolder.totalQuestion.setText(context.getString(R.string.my_record_question_num, String.valueOf(questions.getTotalQuestion())));

		// Joining with an empty string turns the value into text. If getIncomeVirtual returns an
		// int, passing it directly would select setText(int), which expects a resource id.
		viewHolder.revenuesNum.setText(questions.getIncomeVirtual() + "");
		// Row 0 has no previous row to compare with. For types 1, 1, 2, only row 2 gets the
		// divider made visible here.
		if(position > 0) {
			QuestionsBean tempQuestions = incomeList.get(position -1);
			// 类型变化时显示分隔线
			if(questions.getType() != tempQuestions.getType()) {
				viewHolder.splitView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		View splitView;
		TextView questionName;
		TextView totalQuestion;
		TextView revenuesName;
		TextView revenuesNum;
	}

}
