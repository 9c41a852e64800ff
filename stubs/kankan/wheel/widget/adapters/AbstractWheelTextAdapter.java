// Small working replacement of android-wheel's AbstractWheelTextAdapter: own code written from the
// app's calls. Builds each item as a TextView (or as a layout holding one) showing getItemText(index).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private final int mItemResource;
	private final int mItemTextResource;

	/** Items are plain TextViews made in code. */
	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	/**
	 * Items are inflated from the layout itemResource (0: a plain TextView), whose TextView
	 * itemTextResource (0: the layout's root) gets the text.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		mItemResource = itemResource;
		mItemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			if (mItemResource != 0) {
				view = LayoutInflater.from(context).inflate(mItemResource, parent, false);
			} else {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				// Text size 18 here; android-wheel's adapter defaults to 24 and also sets a text
				// color and a bold sans-serif typeface.
				tv.setTextSize(18);
				tv.setPadding(0, 6, 0, 6);
				view = tv;
			}
		}
		TextView text = (TextView) (mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view);
		text.setText(getItemText(index));
		return view;
	}
}
