/*
 * Sorts AppEntry2 items by label using a Collator for the default locale, so letters order by
 * language rules rather than raw character codes. A null left item or left label gives -1, and a
 * null right item or right label gives 1.
 */
package com.example.taskmanager;

import java.text.Collator;
import java.util.Comparator;

class ActivityLabelComparator implements Comparator
{
	final CWIgnoreListActivity activity;
	private final Collator collator;
    
    ActivityLabelComparator(CWIgnoreListActivity activity)
    {
    	this.activity = activity;
    	collator = Collator.getInstance();
    }

	public final int compareItems(AppEntry2 item1, AppEntry2 item2)
	{
		int compare;
		if (item1 == null || item1.label == null)
			compare = -1;
		else
		if (item2 == null || item2.label == null)
			compare = 1;
		else
		{
			String name1 = item1.label == null ? item1.packageName : item1.label.toString();
			String name2 = item2.label == null ? item2.packageName : item2.label.toString();
			compare = collator.compare(name1, name2);
		}
		return compare;
	}
        
    @Override
    public int compare(Object object1, Object object2)
    {
        return compareItems ((AppEntry2)object1, (AppEntry2)object2);
    }
}
