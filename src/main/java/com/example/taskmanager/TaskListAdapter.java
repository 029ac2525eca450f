/*
 * Backs the running process list. Each row shows a RunningProcessItem's icon, label, RAM text and
 * type label, plus a kill button wired to a KillClickListener for that position. setItems swaps in
 * the list, which the listener also reads directly. getItem returns the label rather than the
 * item.
 */
package com.example.taskmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class TaskListAdapter extends BaseAdapter {
	final CWRunningListView listView;
	Context mContext;
	ArrayList items;
	LayoutInflater mInflater;

	public TaskListAdapter(CWRunningListView listView, Context context) {
		super();
		this.listView = listView;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ArrayList list) {
		items = list;
	}

	@Override
	public CharSequence getItem(int position) {
		return items == null ? null
				: ((RunningProcessItem) items.get(position)).label;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (items == null)
			return null;
		// Rows are inflated without a parent, and they are reused when the list passes convertView
		// back.
		if (view == null)
			view = mInflater.inflate(R.layout.task_list_item, null);
		RunningProcessItem item = (RunningProcessItem) items.get(position);
		if (item != null) {
			((ImageView) view.findViewById(R.id.running_task_icon))
					.setImageDrawable(item.icon);
			((TextView) view.findViewById(R.id.running_task_name))
					.setText(item.label);
			((TextView) view.findViewById(R.id.running_task_memory)).setText(
					"RAM: " + item.sizeText);
			// Foreground rows show allFilterLabel in red. Others show systemFilterLabel in white.
			String type = listView.allFilterLabel;
			if (!item.foreground)
				type = listView.systemFilterLabel;
			TextView typeView = (TextView) view
					.findViewById(R.id.running_task_type);
			// The package match ignores case. The top package's process gets emptyLabel and no kill
			// button.
			boolean isFocusedProcess = listView.topPackage != null
					&& listView.topPackage
							.compareToIgnoreCase(item.packageName) == 0;
			// The focused process is shown in red whatever its foreground flag.
			if (isFocusedProcess) {
				typeView.setTextColor(Color.RED);
				type = listView.emptyLabel;
			} else {
				if (item.foreground)
					typeView.setTextColor(Color.RED);
				else
					typeView.setTextColor(Color.WHITE);
			}
			typeView.setText(type);
			Button killButton = (Button) view
					.findViewById(R.id.running_task_kill);
			// INVISIBLE keeps the button's space, so rows stay aligned.
			if (isFocusedProcess)
				killButton.setVisibility(View.INVISIBLE);
			else
				killButton.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, so a reused row acts on its current
			// position.
			killButton.setOnClickListener(new KillClickListener(this, position));
		}
		return view;
	}
}
