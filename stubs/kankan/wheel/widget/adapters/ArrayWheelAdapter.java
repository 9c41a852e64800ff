// Small working replacement of android-wheel's ArrayWheelAdapter: own code written from the app's calls.
// A wheel adapter over an array; each item shows its element's toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Throws for an index out of range, where android-wheel returns null.
		T item = mItems[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}
}
