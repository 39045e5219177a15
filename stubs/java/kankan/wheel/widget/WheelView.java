// Small working replacement for the wheel widget, on android.widget.NumberPicker.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends FrameLayout {
    private final NumberPicker picker;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private boolean cyclic;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        // Pick by scrolling/tapping only; keep the soft keyboard out of it.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                    l.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
        addView(picker, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the adapter's items; the selection goes back to the first item. */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        String[] labels = new String[adapter.getItemsCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = adapter.getItemText(i).toString();
        }
        // Clear the old labels first so the range and the labels never disagree.
        picker.setDisplayedValues(null);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        // Unlike the library's setCurrentItem, this reset reaches no changing listener, since
        // NumberPicker.setValue notifies no one.
        picker.setValue(0);
        picker.setWrapSelectorWheel(cyclic);
    }

    /** Whether the wheel wraps from the last item back to the first. */
    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        picker.setWrapSelectorWheel(isCyclic);
    }

    /** Registers a listener told about every change of the selected item. */
    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            changingListeners.add(listener);
        }
    }
}
