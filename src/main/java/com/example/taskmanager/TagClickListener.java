/*
 * On a click, uninstalls the package named in the clicked view's tag through the owner adapter's
 * applicationsView.
 */
package com.example.taskmanager;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final AppListAdapter owner;

    TagClickListener(AppListAdapter owner) {
        this.owner = owner;
    }

    @Override
	public void onClick(View view) {
        owner.applicationsView.uninstallPackage((String) view.getTag());
    }
}
