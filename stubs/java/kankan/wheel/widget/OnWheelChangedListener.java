// Listener for the small wheel widget replacement: told when the selected item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** Called with the previous and the new index of the selected item. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
