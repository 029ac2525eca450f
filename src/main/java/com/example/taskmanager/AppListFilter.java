/*
 * Filters the adapter's package-to-label map on a worker thread and hands the result back to the
 * adapter for display. performFiltering reads appLabelMap under the adapter's filterLock and
 * builds a new map. publishResults stores that map as filteredMap and asks the adapter to rebuild
 * its list.
 */
package com.example.taskmanager;

import android.widget.Filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AppListFilter extends Filter {
	final AppListAdapter adapter;
	
	AppListFilter(AppListAdapter adapterIn) {
		adapter = adapterIn;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		FilterResults filterResults = new FilterResults();
		
		if (constraint != null && constraint.length() != 0) {
			String prefix = constraint.toString().toLowerCase();
			// The leading space finds the prefix at the start of a later word, e.g. "box" matches
			// "Mail box" but not "Inbox".
			String indexKey = " " + prefix;
			HashMap results = new HashMap();
			
			synchronized (adapter.filterLock) {
				// Match at the start of the text or at the start of any word
				for (Iterator iterator = adapter.appLabelMap.keySet().iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					String item = (String) adapter.appLabelMap.get(key);
					if (item != null) {
						String itemLower = item.toLowerCase();
						if (itemLower.startsWith(prefix) || itemLower.indexOf(indexKey) != -1) {
							results.put(key, itemLower);
						}
					}
				}
			}
			
			filterResults.values = results;
			filterResults.count = results.size();
		} else {
			synchronized (adapter.filterLock) {
				// An empty constraint publishes a copy of the whole map, so later changes to
				// appLabelMap do not alter the published result.
				filterResults.values = new HashMap(adapter.appLabelMap);
				filterResults.count = adapter.appLabelMap.size();
			}
		}

		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.filteredMap = (Map) results.values;
		adapter.refreshFilteredList();
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}

}
