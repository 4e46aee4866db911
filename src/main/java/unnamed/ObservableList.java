package unnamed;

import java.util.ArrayList;

/**
 * ArrayList that calls onChanged after each add, remove or clear. Removal through the iterator
 * goes through remove(int), so it is reported too.
 */
public abstract class ObservableList<T> extends ArrayList<T> {

    public abstract void onChanged();

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        onChanged();
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        onChanged();
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        onChanged();
        return removed;
    }

    /**
     * Reports only when an element was actually removed.
     */
    @Override
    public boolean remove(Object item) {
        boolean removed = super.remove(item);
        if (removed) {
            onChanged();
        }
        return removed;
    }

    @Override
    public void clear() {
        super.clear();
        onChanged();
    }

    /**
     * The last element, or null when the list is empty.
     */
    public T peekLast() {
        return isEmpty() ? null : get(size() - 1);
    }
}
