package app.base.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import java.util.List;

/**
 * Base of the list delegates that take any item and any holder: subclasses implement
 * isForViewType, createViewHolder and bindViewHolder and cast to their own types. Written in
 * Java so that Kotlin subclasses may declare the list parameters as List or MutableList.
 */
public abstract class AbstractDelegate extends AbsListItemAdapterDelegate<Object, Object, RecyclerView.ViewHolder> {

    @Override
    protected abstract boolean isForViewType(Object item, List<Object> items, int position);

    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    protected abstract void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List<Object> payloads);

    @Override
    protected final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    protected final void onBindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        bindViewHolder(item, viewHolder, payloads);
    }
}
