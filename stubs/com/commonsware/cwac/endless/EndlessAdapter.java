// Stand-in for the CWAC EndlessAdapter library (not served on Maven Central): wraps an adapter
// and, while more may come, ends the list with a pending row; showing that row loads the next
// part off the UI thread and appends it.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private View pendingView;
	private boolean keepOnAppending = true;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Runs off the UI thread and loads the next part.
	 *
	 * @return whether more may come after it
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Runs on the UI thread and adds what cacheInBackground loaded to the wrapped adapter.
	 */
	protected abstract void appendCachedData();

	/**
	 * @return whether to keep on appending after the failure
	 */
	protected boolean onException(View pendingView, Exception e) {
		return false;
	}

	public void restartAppending() {
		keepOnAppending = true;
		notifyDataSetChanged();
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	private boolean isPending(int position) {
		return position == wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
			new AppendTask().execute();
		}
		return pendingView;
	}

	class AppendTask extends AsyncTask<Void, Void, Exception> {
		private boolean more;

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				more = cacheInBackground();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error == null) {
				keepOnAppending = more;
				appendCachedData();
			} else {
				keepOnAppending = onException(pendingView, error);
			}
			pendingView = null;
			notifyDataSetChanged();
		}
	}
}
