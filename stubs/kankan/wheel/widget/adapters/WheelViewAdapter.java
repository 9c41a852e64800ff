// Small working replacement of android-wheel's WheelViewAdapter: own code written from the app's calls.
// What a WheelView shows: a number of items, each built as a View.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Has no empty-item or data-observer methods, unlike android-wheel's.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view of item index (convertView reused when given); null for an index out of range. */
	View getItem(int index, View convertView, ViewGroup parent);
}
