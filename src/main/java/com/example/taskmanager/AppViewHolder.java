/*
 * Holds the name, size, icon, state-icon and action-button views of one list row.
 */
package com.example.taskmanager;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	TextView nameView;
	Button actionButton;
	TextView sizeView;
	ImageView iconView;

	ImageView stateIcon;
}
