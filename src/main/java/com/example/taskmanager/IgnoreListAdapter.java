/*
 * Binds the rows of CWIgnoreListActivity by reading its count, packageNames and appEntries
 * directly each time a row is drawn. Each row shows an icon, a label and the package name, plus a
 * visible button whose tag carries that row's package name.
 */
package com.example.taskmanager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class IgnoreListAdapter extends BaseAdapter {
	private Context context;		
	
	final CWIgnoreListActivity activity;
	public IgnoreListAdapter(CWIgnoreListActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the activity's count live, so a reload changes the row count without needing a new
		// adapter.
		return activity.count;
	}

	@Override
	public Object getItem(int i) {
		// The position itself serves as both the item and its id.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A position at or past count is logged, and no view is returned.
		if (position >= activity.count) {
			Log.w("IgnoreListActivity", "Invalid view position:" + position + ", actual size is:" + activity.count);
			return null;
		}

		// Check if an existing view is being reused, otherwise inflate the view
		TaskViewHolder viewHolder;
		// A new row is inflated and its child views are cached in a TaskViewHolder stored as the
		// view's tag. A recycled row reuses that holder.
		if (view == null) {
			view = activity.mInflater.inflate(R.layout.ignore_list_row, null);

			viewHolder = new TaskViewHolder();
			viewHolder.nameView = (TextView) view.findViewById(R.id.app_name);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.app_icon);
			viewHolder.descriptionView = (TextView) view.findViewById(R.id.app_description);
			viewHolder.killButton = (Button) view.findViewById(R.id.kill_button);
			viewHolder.killButton.setVisibility(View.VISIBLE);
			viewHolder.killButton.setOnClickListener(new IgnoreClickListener(this));
			view.setTag(viewHolder);
		} else {
			viewHolder = (TaskViewHolder) view.getTag();
		}

		final String packageName = (String) activity.packageNames.get(position);
		final AppEntry2 appEntry = (AppEntry2) activity.appEntries.get(packageName);

		if (viewHolder != null) {
			// A package without an AppEntry2, such as one that is listed but not installed, gets
			// the default icon and shows its package name twice.
			if (appEntry == null)
			{
				viewHolder.iconView.setImageDrawable(activity.defaultIcon);
				viewHolder.nameView.setText(packageName);
				viewHolder.descriptionView.setText(packageName);
			} else {
				viewHolder.iconView.setImageDrawable(appEntry.icon != null ? appEntry.icon : activity.defaultIcon);
				viewHolder.nameView.setText(appEntry.label != null ? appEntry.label : packageName);
				viewHolder.descriptionView.setText(packageName);
			}
			viewHolder.packageName = packageName;
			// The tag is set again on every bind because a recycled button still holds its
			// previous row's package name.
			viewHolder.killButton.setTag(packageName);
		}

		return view;

	}

}
