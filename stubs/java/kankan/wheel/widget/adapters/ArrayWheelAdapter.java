// Small working replacement for the wheel widget's array adapter: holds the items the wheel shows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    /** Number of items on the wheel. */
    public int getItemsCount() {
        return items.length;
    }

    /** Text shown for the item at index. */
    public CharSequence getItemText(int index) {
        // An out-of-range index throws here; the library returns null.
        return items[index].toString();
    }
}
