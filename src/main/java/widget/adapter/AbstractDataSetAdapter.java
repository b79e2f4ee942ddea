/*
 * Keeps a lazily created list of DataSetObservers and sends each one onChanged when
 * notifyDataSetChanged runs. createView returns null unless a subclass overrides it.
 */
package widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * <b>功能描述：</b>数据适配器的抽象实现<br>
 */
public abstract class AbstractDataSetAdapter implements ObservableViewSource {

    /**
     * Stays null until the first registerObserver call, so unregistering or notifying before then
     * does nothing.
     */
    private List<DataSetObserver> observers;

    @Override
    public View createView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerObserver(DataSetObserver dataSetObserver) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not checked, so an observer registered twice gets onChanged twice per
        // notification.
        observers.add(dataSetObserver);
    }

    @Override
    public void unregisterObserver(DataSetObserver dataSetObserver) {
        if (observers != null) {
            // LinkedList.remove drops only the first matching entry, so a twice-registered
            // observer stays registered once.
            observers.remove(dataSetObserver);
        }
    }

    // Subclasses call this when their data changes, so every registered observer hears of it.
    public void notifyDataSetChanged() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
