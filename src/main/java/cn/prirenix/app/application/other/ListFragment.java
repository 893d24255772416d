/*
 * Wraps a ListView so that an adapter, a background choice and a long-click listener can be handed
 * over before or after the view exists. The setters store the value and apply it at once only when
 * the list is already built, and onCreateView applies whatever was stored. Item clicks go to the
 * host activity when it implements the nested OnItemClickListener, together with the stored
 * adapter. onDetach drops the listener, the list and the adapter.
 */
package cn.prirenix.app.application.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;

public class ListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private ListView _listView = null;
    private ListAdapter _adapter = null;
    private boolean _transparent = true;
    private OnItemClickListener _listener = null;
    private AdapterView.OnItemLongClickListener _itemLongClickListener = null;

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        _itemLongClickListener = itemLongClickListener;
        // Before onCreateView the listener is only stored, and onCreateView attaches it later.
        if (_listView != null)
            _listView.setOnItemLongClickListener(_itemLongClickListener);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        _listView = (ListView) view.findViewById(android.R.id.list);
        _listView.setSelected(true);
        if(_adapter != null) _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);
        _listView.setLongClickable(true);
        _listView.setOnItemLongClickListener(_itemLongClickListener);
        // Only the opaque case needs work here; a transparent fragment keeps the layout's own
        // background.
        if (!_transparent)
            view.setBackgroundColor(getResources().getColor(R.color.white_background_color));
        return view;
    }

    public void setTransparent(boolean transparent)
    {
        _transparent = transparent;
        View view = getView();
        // Before the view exists the flag is just stored for onCreateView.
        if (view != null)
        {
            int color = getResources().getColor(transparent?android.R.color.transparent : R.color.white_background_color);
            view.setBackgroundColor(color);
        }
    }

    public void setAdapter(final ListAdapter adapter)
    {
        if(_listView != null) _listView.setAdapter(adapter);
        _adapter = adapter;
    }

    public ListAdapter getAdapter()
    {
        return _adapter;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the interface leaves the listener null, so item
            // clicks are then ignored.
            _listener = (OnItemClickListener)activity;
        }
        catch (ClassCastException e)
        {
            _listener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
        // After detach the setters only store values again until a new view is created.
        _listView = null;
        _adapter = null;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter passed on is the one stored by setAdapter, not parent.getAdapter().
        if (_listener != null)
            _listener.onItemClick(parent, _adapter, view, position, id);
    }

    public void setEmptyText(CharSequence emptyText)
    {
        // Needs a created view, since _listView is used without a null check; the text is set only
        // when the list's empty view is a TextView.
        View emptyView = _listView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView)emptyView).setText(emptyText);
        }
    }

    public interface OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, ListAdapter adapter, View view, int position, long id);
    }
}
