/*
 * Contract for an object that supplies a view, given a view to reuse and its parent, and lets
 * DataSetObserver instances subscribe and unsubscribe.
 */
package widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface ObservableViewSource {

    View createView(View convertView, ViewGroup parent);

    void registerObserver(DataSetObserver dataSetObserver);

    void unregisterObserver(DataSetObserver dataSetObserver);
}
