/*
 * Holds one task row's icon, text and kill button views, along with the package name the row
 * shows.
 */
package com.example.taskmanager;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class TaskViewHolder {
	ImageView iconView;
	TextView descriptionView;
	TextView nameView;
	Button killButton;
	String packageName;
}
