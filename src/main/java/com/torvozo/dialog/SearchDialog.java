/*
 * Shows a list of sale items in a dialog, either every sale for the chosen day or the results of a
 * search, with matching words colored in each row. Rows arrive ten at a time: EndlessSaleAdapter
 * takes the next slice of the full list in cacheInBackground and hands it to
 * CraigsListDataFetcher, then appends it to the wrapped SaleListAdapter, which binds each row's
 * text, save checkbox and buttons. Selection lives in SalesModel and on each SaleItem. The
 * check-all box and the row checkboxes write through to the model, and the list is redrawn by
 * invalidating its views. The list view's tag holds the dialog, so a row can set needsRefresh
 * after opening a webpage, and the flag is consumed when the dialog regains focus.
 */
package com.torvozo.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.torvozo.AnalyticsHandler;
import com.torvozo.R;
import com.torvozo.activity.MainActivity;
import com.torvozo.data.CraigsListDataFetcher;
import com.torvozo.data.CraigslistDataSource;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SearchDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Used for resources, the data source, the activity's click handlers and launching navigation
	 * or pages.
	 */
	public MainActivity mainActivity;
	private SalesModel salesModel;
	
	/**
	 * The full result list; never null after construction. The endless adapter pages through it,
	 * but check-all and the color chooser act on all of it at once.
	 */
	private final ArrayList<SaleItem> saleItems;
	private final ListView listView;
	private CheckBox checkAllBox;
	
	/**
	 * Set by a row's webpage button and cleared in onWindowFocusChanged once the list has been
	 * redrawn.
	 */
	private boolean needsRefresh = false;
	
	/**
	 * A null searchTerms means "show all" mode: the title names the chosen day, the show-all
	 * button is disabled and no text is highlighted. A null saleItems is replaced with an empty
	 * list so size() and iteration stay valid.
	 */
	public SearchDialog(ArrayList<SaleItem> saleItems, final List<String> searchTerms, MainActivity activity, SalesModel model)
	{
		super(activity, R.style.GSETheme_Dialog);
		
		this.mainActivity = activity;
		this.salesModel = model;
		
		this.saleItems = saleItems == null ? new ArrayList<SaleItem>() : saleItems;
		
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_results);
		
		updateDialogWidth();
		
		TextView searchTitle = (TextView)findViewById(R.id.searchTitle);
		// Scales the title to 1.4 times its layout size, so a 20px title becomes 28px.
		searchTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTitle.getTextSize() * 1.4F);
		if (searchTerms == null)
			searchTitle.setText("Showing all " + this.saleItems.size() + " sales for " + CraigslistDataSource.getDayString(mainActivity.datasource.chosenDay));
		else
			searchTitle.setText(this.saleItems.size() + " sale(s) found for the search " + buildSearchSummary(searchTerms) + "!");
		
		listView = (ListView)findViewById(R.id.searchListView);
		
		// The adapter gets the full list but displays nothing until its first page has been cached
		// and appended.
		EndlessSaleAdapter endlessAdapter = new EndlessSaleAdapter(this, activity, R.layout.list_row, R.id.listTextView, this.saleItems, searchTerms);
		listView.setAdapter(endlessAdapter);
		
		// sets tag on listView so rows can reach this dialog
		listView.setTag(this);
		
		final Button showAllSalesButton = (Button) findViewById(R.id.showAllSalesButton);		
		// Showing all sales is handled by the activity's own listener, so this dialog keeps no
		// state for it.
		showAllSalesButton.setOnClickListener(mainActivity.new ShowAllSalesOnClickListener());
		if (searchTerms == null)
			showAllSalesButton.setEnabled(false);
		
		Button backToSearchButton = (Button) findViewById(R.id.searchOkButton);
		backToSearchButton.setOnClickListener(this);
		
		final Button showAllColorButton = (Button) findViewById(R.id.showAllColorButton);
		// Starts disabled; only checking the check-all box enables it.
		showAllColorButton.setEnabled(false);
		showAllColorButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showColorChooser(SearchDialog.this.saleItems);
			}
			
		});
		
		checkAllBox = (CheckBox)findViewById(R.id.checkAll);
		checkAllBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, showAllSalesButton.getTextSize());
		checkAllBox.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Acts on every sale in the list, including rows that have not been loaded into
				// the adapter yet.
				int len = SearchDialog.this.saleItems.size();
				boolean checked = checkAllBox.isChecked();
				
				for (int i = 0; i < len; i++)
				{
					SaleItem item = SearchDialog.this.saleItems.get(i);
					if (!checked)
						model.unselectSale(item);
					else
						model.selectSale(item);
				}
				
				// enables/disables the color button if needed
				showAllColorButton.setEnabled(checked);
				
				// Redraws the visible rows so getView re-reads item.isSelected() and the row
				// checkboxes match the model.
				listView.invalidateViews();
				
				AnalyticsHandler.sendUIEvent("SaveAllButton", null);
			}
			
		});
	}
	
	/**
	 * Opens a single-choice color list and applies the picked hue to every item in list. Names and
	 * swatch hues come from two resource arrays that are read by the same index.
	 */
	private void showColorChooser(final ArrayList<SaleItem> list)
	{
		final String[] color_names = mainActivity.getResources().getStringArray(R.array.colors_array);
		final int[] color_floats = mainActivity.getResources().getIntArray(R.array.colors_floats_array);
		
		// if user wants to select color then show the color chooser
		AlertDialog.Builder select_color_dialog = new AlertDialog.Builder(mainActivity);
		select_color_dialog.setTitle("Choose a Color");
		ArrayAdapter<String> color_adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_dropdown_item, color_names)
		{

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View row, ViewGroup parent)
			{
				if (row == null)
					row = mainActivity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
				TextView color_text_view = (TextView)row.findViewById(android.R.id.text1);
				color_text_view.setText(color_names[position]);
				// Each swatch uses the hue from the resource array at full saturation and value.
				color_text_view.setBackgroundColor(Color.HSVToColor(new float[] {color_floats[position], 1, 1}));
				
				return row;
			}
			
		};
		// -1 preselects no entry. Positions 0 to 8 map to fixed hues in the switch below, and a
		// position outside that range leaves the items unchanged with the dialog still open.
		select_color_dialog.setSingleChoiceItems(color_adapter, -1, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					dialog.dismiss();
					applyColor(240f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:DarkBlue");
					break;
				case 1:
					dialog.dismiss();
					applyColor(210f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Blue");
					break;
				case 2:
					dialog.dismiss();
					applyColor(180f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Cyan");
					break;
				case 3:
					dialog.dismiss();
					applyColor(120f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Green");
					break;
				case 4:
					dialog.dismiss();
					applyColor(60f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Yellow");
					break;
				case 5:
					dialog.dismiss();
					applyColor(30f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Orange");
					break;
				case 6:
					dialog.dismiss();
					applyColor(330f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Rose");
					break;
				case 7:
					dialog.dismiss();
					applyColor(300f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Magenta");
					break;
				case 8:
					dialog.dismiss();
					applyColor(270f);
					AnalyticsHandler.sendUIEvent("ColorChange", "ChangeAllColorChangeFromList:Purple");
					break;
				}
			}
			
			// Writes the same hue to each item in turn. The list is not redrawn here.
			private void applyColor(float color)
			{
				for (SaleItem item : list)
					item.setSelectedMarkerColor(color);
			}
			
		});
		
		AlertDialog color_dialog = select_color_dialog.create();
		color_dialog.show();
	}
	
	/**
	 * Called from outside when the device rotates, because the width is computed from the current
	 * orientation.
	 */
	public void orientationChanged()
	{
		updateDialogWidth();
	}
	
	/**
	 * Sets the window width to a share of the screen width, e.g. 1080px in landscape gives
	 * (int)(1080 × 0.75) = 810px, while portrait gives the full 1080px.
	 */
	private void updateDialogWidth()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		
		// set dialog's width depending on orientation:
		// portrait = 100%
		// landscape = 75%
		double widthPercent = mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : .75;
		int dialogWidth = (int) (screenWidth * widthPercent);
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.width = dialogWidth;
		getWindow().setAttributes(params);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// if dialog required a refresh then do it before showing again
		if (needsRefresh && hasFocus)
		{
			// Done on regaining focus, so rows pick up any changes made while another screen
			// covered the dialog.
			listView.invalidateViews();
			needsRefresh = false;
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	/*
	 * Builds a nice string for displaying what the search terms are
	 */
	private String buildSearchSummary(final List<String> searchTerms)
	{
		// Joins the terms with single spaces inside one pair of quotes, e.g. ["red", "bike"] gives
		// 'red bike' and an empty list gives ''.
		StringBuilder s = new StringBuilder();
		int len = searchTerms.size();
		
		s.append("'");
		for (int i = 0; i < len; i++)
		{
			String searchTag = searchTerms.get(i);
			s.append(searchTag);
			
			if (i + 1 < len)
				s.append(" ");
		}
		s.append("'");
		
		return s.toString();
	}
	
	/**
	 * Registered only on the back-to-search button, which cancels the dialog.
	 */
	@Override
	public void onClick(View v)
	{
		cancel();
	}

	/**
	 * setChecked does not run the box's click listener, so the model selections and the color
	 * button stay as they are.
	 */
	public void resetSavedCheckbox()
	{
		checkAllBox.setChecked(false);
	}
	
	/**
	 * Redraws before showing so that reused rows reflect selections changed while the dialog was
	 * hidden.
	 */
	public void showAgain()
	{
		listView.invalidateViews();
		show();
	}
	
	@Override
	public void show()
	{
		Log.d("show()", "in show");
		
		// Closes the activity's open info windows before the dialog appears.
		mainActivity.closeOpenInfoWindows();
		super.show();
	}
	
	/**
	 * Caches a row's child views. It is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder
	{
		TextView titleText;
		TextView snippetText;
		Button gotoButton;
		Button webpageButton;
		CheckBox saveCheckbox;
		Button changeColorButton;
		Button navButton;
	}
	
	/**
	 * Starts with an empty list. EndlessSaleAdapter appends pages to it, and getView binds each
	 * sale to a row.
	 */
	class SaleListAdapter extends ArrayAdapter<SaleItem>
	{
		private Dialog d;
		private List<String> searchTerms;
		
		public SaleListAdapter(final Context context, final int resource, final int textViewResourceId, final List<SaleItem> objects, final List<String> searchTerms, final Dialog d)
		{
			super(context, resource, textViewResourceId, objects);
			
			this.d = d;
			this.searchTerms = searchTerms;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			ViewHolder matchingViewHolder;
			
			if (null == convertView)
			{
				// Inflating with the parent but without attaching lets the list view's layout
				// params apply to the row.
				row = d.getLayoutInflater().inflate(R.layout.list_row, parent, false);
				
				matchingViewHolder = new ViewHolder();
				matchingViewHolder.webpageButton = (Button)row.findViewById(R.id.webpageButton);
				matchingViewHolder.navButton = (Button)row.findViewById(R.id.navButton);
				matchingViewHolder.snippetText = (TextView)row.findViewById(R.id.listTextView);
				matchingViewHolder.titleText = (TextView)row.findViewById(R.id.listTitle);
				// Titles are drawn at 1.25 times the snippet's text size.
				matchingViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, matchingViewHolder.snippetText.getTextSize() * 1.25F);
				matchingViewHolder.gotoButton = (Button)row.findViewById(R.id.gotoButton);
				matchingViewHolder.saveCheckbox = (CheckBox)row.findViewById(R.id.saveCheckbox);
				matchingViewHolder.changeColorButton = (Button)row.findViewById(R.id.listChangeColorButton);
				matchingViewHolder.saveCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, matchingViewHolder.gotoButton.getTextSize());
				
				row.setTag(matchingViewHolder);
			}
			else
			{
				row = convertView;
				// On a recycled row every listener below is set again, because each one captures
				// the item now bound to the row.
				matchingViewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The list view's tag is the owning SearchDialog, set in the constructor.
			final SearchDialog currentSearchDialog = (SearchDialog)parent.getTag();
			
			final SaleItem item = getItem(position);
			
			matchingViewHolder.titleText.setText(highlightSearchTerms(item.label));
			matchingViewHolder.snippetText.setText(highlightSearchTerms(item.getSnippet()));
			matchingViewHolder.webpageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A null or empty URL makes the button do nothing, and no refresh is
					// requested.
					if (item.getUrl() != null && !item.getUrl().equals(""))
					{
						mainActivity.saleDetailHandler.showCraigslistPage(item);
						currentSearchDialog.needsRefresh = true;
						AnalyticsHandler.sendUIEvent("WebPageButton", null);
					}
				}
			});
			
			matchingViewHolder.gotoButton.setOnClickListener(mainActivity.new ZoomToSaleClickHandler());
			// The activity's zoom handler reads the sale from the button's tag.
			matchingViewHolder.gotoButton.setTag(item);
			
			final ViewHolder finalHolder = matchingViewHolder;
			// The listener is attached before setChecked below. setChecked does not fire click
			// listeners, so binding a row never changes the model.
			matchingViewHolder.saveCheckbox.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					boolean saveItem = ((CheckBox)v).isChecked();
					if (!saveItem)
						salesModel.unselectSale(item);
					else
						salesModel.selectSale(item);
					
					// enables/disables the color button if needed
					finalHolder.changeColorButton.setEnabled(saveItem);
					
					AnalyticsHandler.sendUIEvent("SaleSaved", "SavedFromList:" + String.valueOf(saveItem));
				}
				
			});
			matchingViewHolder.saveCheckbox.setChecked(item.isSelected());
			// A row's color button is usable only while its sale is selected.
			matchingViewHolder.changeColorButton.setEnabled(item.isSelected());
			matchingViewHolder.changeColorButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					showColorChooser(item);
				}
				
			});
			
			matchingViewHolder.navButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mainActivity.launchNavigation(item);
					AnalyticsHandler.sendUIEvent("NavButton", "NavFromList");
				}
				
			});
			
			return row;
		}
		
		/**
		 * Same chooser as the dialog-level one, but it changes only this item, preselects its
		 * current color index and shows that entry in bold and underlined.
		 */
		private void showColorChooser(final SaleItem item)
		{
			final String[] color_names = mainActivity.getResources().getStringArray(R.array.colors_array);
			final int[] color_floats = mainActivity.getResources().getIntArray(R.array.colors_floats_array);
			
			// if user wants to select color then show the color chooser
			AlertDialog.Builder select_color_dialog = new AlertDialog.Builder(mainActivity);
			select_color_dialog.setTitle("Choose a Color");
			ArrayAdapter<String> color_adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_dropdown_item, color_names)
			{

				@SuppressLint("InflateParams")
				@Override
				public View getView(int position, View row, ViewGroup parent)
				{
					if (null == row)
						row = mainActivity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
					TextView color_text_view = (TextView)row.findViewById(android.R.id.text1);
					color_text_view.setText(color_names[position]);
					color_text_view.setBackgroundColor(Color.HSVToColor(new float[] {color_floats[position], 1, 1}));
					
					if (position == item.getColorIndexSelected())
					{
						color_text_view.setTypeface(color_text_view.getTypeface(), Typeface.BOLD);
						color_text_view.setPaintFlags(color_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					}
					
					return row;
				}
				
			};
			// The item's current color index is preselected in the list.
			select_color_dialog.setSingleChoiceItems(color_adapter, item.getColorIndexSelected(), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case 0:
						dialog.dismiss();
						item.setSelectedMarkerColor(240f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:DarkBlue");
						break;
					case 1:
						dialog.dismiss();
						item.setSelectedMarkerColor(210f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Blue");
						break;
					case 2:
						dialog.dismiss();
						item.setSelectedMarkerColor(180f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Cyan");
						break;
					case 3:
						dialog.dismiss();
						item.setSelectedMarkerColor(120f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Green");
						break;
					case 4:
						dialog.dismiss();
						item.setSelectedMarkerColor(60f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Yellow");
						break;
					case 5:
						dialog.dismiss();
						item.setSelectedMarkerColor(30f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Orange");
						break;
					case 6:
						dialog.dismiss();
						item.setSelectedMarkerColor(330f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Rose");
						break;
					case 7:
						dialog.dismiss();
						item.setSelectedMarkerColor(300f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Magenta");
						break;
					case 8:
						dialog.dismiss();
						item.setSelectedMarkerColor(270f);
						AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromList:Purple");
						break;
					}
				}
				
			});
			
			AlertDialog color_dialog = select_color_dialog.create();
			color_dialog.show();
		}
		
		/**
		 * Without search terms the text is returned unstyled. Otherwise each occurrence of each
		 * term gets a color span. Matching runs against the lowercased text, so only terms
		 * supplied in lower case can match, and the spans are placed at the same indices in the
		 * original text.
		 */
		private Spannable highlightSearchTerms(final String text)
		{
			Spannable result;
			
			if (searchTerms == null)
				result = new SpannableString(text);
			else
			{
				String lowerCase = text.toLowerCase();
				result = new SpannableString(text);
				for (String searchTag : searchTerms)
				{
					// Loop through multiple instances of the same search term. Highlight all instances.
					int start = TextUtils.indexOf(lowerCase, searchTag);
					// Searching resumes at the end of each match, e.g. "Red Bike, red" with the
					// term "red" gets spans at 0–3 and 10–13, and overlapping occurrences are not
					// found.
					while (start >= 0)
					{
						ForegroundColorSpan coloredSpan = new ForegroundColorSpan(0xFFFF7E00);
						result.setSpan(coloredSpan, start, start + searchTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = TextUtils.indexOf(lowerCase, searchTag, start + searchTag.length());
					}
				}
			}
			
			return result;
		}
		
	}
	
	/**
	 * Pages through the full list ten sales at a time. EndlessAdapter runs cacheInBackground off
	 * the UI thread and then appendCachedData on it, with cachedItems carrying the slice from one
	 * call to the other.
	 */
	class EndlessSaleAdapter extends EndlessAdapter
	{
		private List<SaleItem> items;
		
		/**
		 * Can pass the list size after the last page, e.g. with 25 items it goes 0, 10, 20, 30.
		 */
		private int loadedCount = 0;
		/**
		 * A subList view of items. It is set in cacheInBackground and cleared once it has been
		 * appended.
		 */
		private List<SaleItem> cachedItems;
		
		private final Dialog d;
		
		public EndlessSaleAdapter(final Dialog d, final Context context, final int resource, final int textViewResourceId, final List<SaleItem> objects, final List<String> searchTerms)
		{
			// R.layout.pending is the row shown while the next page is being loaded.
			super(context, new SaleListAdapter(context, resource, textViewResourceId, new ArrayList<SaleItem>(), searchTerms, d), R.layout.pending);
			
			this.d = d;
			this.items = objects;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void appendCachedData()
		{
			if (cachedItems != null && !cachedItems.isEmpty())
			{
				SaleListAdapter wrappedAdapter = (SaleListAdapter)getWrappedAdapter();
				
				// addAll exists only from Honeycomb on, so older versions add the items one at a
				// time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					wrappedAdapter.addAll(cachedItems);
				else
				{
					for (SaleItem item : cachedItems)
						wrappedAdapter.add(item);
				}
				
				// Cleared so that a later call without new data cannot append the same slice
				// again.
				cachedItems = null;
			}
		}
		
		@Override
		protected boolean cacheInBackground() throws InterruptedException
		{
			boolean haveMore = false;
			int len = items.size();
			
			// With 25 items the third call takes subList(20, 25), sets loadedCount to 30 and
			// returns false, and that return ends the paging.
			if (len > loadedCount)
			{
				int endRange = loadedCount + 10;
				
				CraigsListDataFetcher fetcher = new CraigsListDataFetcher(mainActivity.datasource);
				
				cachedItems = items.subList(loadedCount, endRange > len ? len : endRange);
				// The slice is given to the fetcher before appendCachedData shows it, so its rows
				// are bound only after this call returns.
				fetcher.populateSalesWithContent(cachedItems);
				
				loadedCount = endRange;
				haveMore = len > loadedCount;
			}
			
			return haveMore;
		}
		
		@Override
		protected boolean onException(View pendingView, Exception e)
		{
			// Logs the failure, reports it to analytics and shows an error dialog. Try Again
			// restarts appending, and Cancel closes both the error dialog and this search dialog.
			Log.e("com.torvozo", "error", e);
			
			AnalyticsHandler.sendException("Error getting sale content in Endless Adapter", e);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

			builder.setTitle("Uh oh!");
			builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					restartAppending();
				}

			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					d.cancel();
				}
				
			});
			builder.setMessage("There was a problem getting your search details. You may have a bad internet connection.");
			
			AlertDialog adialog = builder.create();
			
			adialog.show();
			
			return false;
		}

		
		
	}
	
}
