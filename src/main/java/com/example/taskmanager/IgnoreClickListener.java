/*
 * Handles the remove button of an ignore-list row. The row's tag holds the package name, which is
 * removed from the stored list; the activity then refreshes and closes once the list is empty.
 */
package com.example.taskmanager;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener {

    final IgnoreListAdapter owner;

    IgnoreClickListener(IgnoreListAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View view) {
        String packageName = (String) view.getTag();

        IgnoreListPrefs.removeIgnoredPackage(owner.activity.mContext, packageName);
        owner.activity.refresh();

        if (owner.activity.count == 0) {
            owner.activity.finish();
        }
    }
}
