/*
 * Walks the user through picking a Craigslist site and hands the result to a callback when the
 * dialog closes. The state button lists states from a resource array, and a choice starts
 * CityTask. CityTask downloads and parses the sites page, then fills the city button's list.
 * Choosing a city builds selectedSource and starts SubareaTask, which looks for sub-area links on
 * that city's page; choosing a sub-area edits the same selectedSource. A previously visited
 * location can replace all of this in one tap. The dismiss listener passes selectedSource to the
 * callback unless the back key was seen.
 */
package com.torvozo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvozo.AnalyticsHandler;
import com.torvozo.Func;
import com.torvozo.R;
import com.torvozo.activity.MainActivity;
import com.torvozo.data.CraigslistDataSource;
import com.torvozo.data.CraigslistDataSource.Location;
import com.torvozo.data.WebContentHelper;
import com.torvozo.exception.IncorrectContentException;
import com.torvozo.exception.InvalidResponseException;
import com.torvozo.exception.NoContentException;
import com.torvozo.exception.WebException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SiteChooserDialog extends Dialog
{
    /**
     * Set by the key listener when a back key event arrives; the dismiss listener reads it to skip
     * the callback, so backing out does not report a site.
     */
    private boolean backPressed = false;
    private Func callback;
    /**
     * The site being built. It stays null until a city or a previous location is picked, and it
     * goes back to null whenever a new state is chosen. The search button will not dismiss while
     * it is null, and the sub-area handlers write into its location, so a city must come first.
     */
    private CraigslistDataSource selectedSource;
    private Button stateButton;
    private Button cityButton;
    private Button subareaButton;
    private MainActivity activity;
    private Button previousSitesButton;
    
    /**
     * Inflates the layout and wires every button. City and sub-area start disabled and are enabled
     * only after their lists have loaded. previousLocations is sorted in place and then used
     * directly as the adapter's backing list.
     */
    public SiteChooserDialog(MainActivity activity, Func callback, List<Location> previousLocations) {
        super(activity, R.style.GSETheme_Dialog_NoTitleBar);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        this.activity = activity;
        this.callback = callback;

        
        setContentView(R.layout.site_chooser_dialog);
        
        cityButton = (Button) findViewById(R.id.siteChooserCity);
        subareaButton = (Button) findViewById(R.id.siteChooserSubarea);
        Button searchButton = (Button) findViewById(R.id.siteChooserButton);
        searchButton.setOnClickListener(makeSearchListener());
        
        OnKeyListener backListener =
        new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // onKey fires for both key-down and key-up. Either one sets the flag.
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    Log.d(SiteChooserDialog.class.getName(), "on back");
                    backPressed = true;
                }
                // Returning false leaves default back handling in place, so the dialog is still
                // cancelled and then dismissed, and the dismiss listener sees the flag.
                return false;
            }
        };
        setOnKeyListener(backListener);
        
        OnDismissListener dismissListener =
        new Dialog.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface arg0) {
                Log.d(SiteChooserDialog.class.getName(), "on dismiss");
                // Every dismissal lands here: the search button, a previous-location pick, or any
                // other close. The callback gets whatever selectedSource holds at that moment,
                // which is null if nothing was chosen.
                if (!backPressed)
                    SiteChooserDialog.this.callback.call(selectedSource);
            }
        };
        setOnDismissListener(dismissListener);
        
        stateButton = (Button) findViewById(R.id.siteChooserState);
        
        previousSitesButton = (Button) findViewById(R.id.frequentylChosenSites);
        // The sort needs Location to be Comparable. ArrayAdapter keeps a reference to this same
        // list, so removals made through the adapter also change the caller's list.
        Collections.sort(previousLocations);
        LocationAdapter locationAdapter = new LocationAdapter(activity, previousLocations);
        PreviousLocationClickListener listener = new PreviousLocationClickListener(activity, locationAdapter);
        previousSitesButton.setOnClickListener(listener);
        // With no saved locations the popup would open empty, so the button is disabled from the
        // start.
        if (previousLocations.isEmpty())
            previousSitesButton.setEnabled(false);
        
        stateButton.setOnClickListener(makeStateListener(activity));
        showStateHint();
        showCityHint();
        showSubareaHint();
        cityButton.setEnabled(false);
        subareaButton.setEnabled(false);
    }
    
    /**
     * This listener will be trigger when a the previous locations button is clicked.
     */
    class PreviousLocationClickListener implements View.OnClickListener
    {
        private final Activity activity;
        private final LocationAdapter adapter;
        
        public PreviousLocationClickListener(Activity activity, LocationAdapter adapter) {
            this.adapter = adapter;
            this.activity = activity;
        }
        
        @Override
        public void onClick(View v) {
            // The adapter can become empty after deletions, and then the click does nothing.
            if (!adapter.isEmpty()) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selection) {
                        // A saved location replaces any half-finished manual choice. The state,
                        // city and sub-area buttons go back to their hints and are disabled before
                        // the new source is set.
                        showStateHint();
                        showCityHint();
                        showSubareaHint();
                        cityButton.setEnabled(false);
                        subareaButton.setEnabled(false);
                        Location location = adapter.getItem(selection);
                        selectedSource  = new CraigslistDataSource(location);
                        // Closing the chooser here sends the new selectedSource to the callback
                        // through the dismiss listener.
                        dismiss();
                    }
                }).create();
                
                // The adapter needs the popup so that it can close it once the last saved location
                // has been deleted from a row.
                adapter.setPopupDialog(dialog);
                
                dialog.show();
                // Runs after show() so the width set here is applied to the window that now
                // exists. For example, a 1080-pixel portrait screen gives a width of 1080, and a
                // 1920-pixel landscape screen gives 1920 × 0.75 = 1440.
                sizeDialog(dialog);
            }
        }

        private void sizeDialog(Dialog dialog) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            double width = metrics.widthPixels;
            double factor = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1.0 : 0.75;
            int widthPix = (int) (width * factor);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = widthPix;
            dialog.getWindow().setAttributes(params);
        }
    };
    
    /**
     * Shows saved locations as rows, each with a label and a delete button. Label clicks are
     * forwarded to the hosting ListView so that the AlertDialog's item listener still fires.
     */
    class LocationAdapter extends ArrayAdapter<Location>
    {
        /**
         * This is the same list the ArrayAdapter holds, so after remove() it already reflects the
         * deletion and can be persisted as it is.
         */
        private final List<Location> locations;
        private Dialog popupDialog;

        public LocationAdapter(Activity activity, List<Location> previousLocations) {
            super(activity, android.R.layout.simple_spinner_item, previousLocations);
            this.locations = previousLocations;
        }

        public void setPopupDialog(Dialog dialog) {
            this.popupDialog = dialog;
        }

        /**
         * Recycled row views are reused, so every listener is rebound on each call to capture the
         * current position. Otherwise a reused row would act on an earlier entry.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(activity, R.layout.previous_location_list_item, null);
            }

            final View row = view;
            final TextView label = (TextView) view.findViewById(R.id.previousLocationLabel);
            final ImageButton deleteButton = (ImageButton) view.findViewById(R.id.previousLocationRemoveButton);
            deleteButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(activity)
                            .setMessage("Are you sure you want to remove this previous location?")
                            .setPositiveButton("Remove", 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // remove() updates the shared backing list and refreshes
                                        // the list. The whole remaining list is then saved through
                                        // the activity.
                                        remove(getItem(position));
                                        activity.persistPreviousLocations(locations);
                                        // Deleting the last entry disables the opener button and
                                        // closes the popup, so an empty list is never left on
                                        // screen.
                                        if (locations.size() == 0) {
                                            previousSitesButton.setEnabled(false);
                                            if (popupDialog != null)
                                                popupDialog.dismiss();
                                        }
                                    }
                                })
                           .setNegativeButton("Cancel", 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                            .show();
                    }

            });
            label.setText(getItem(position).toString());
            label.setOnTouchListener(
                new View.OnTouchListener () {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the touch go on to the click listener. The selector
                        // background only gives visual feedback.
                        label.setBackgroundResource(android.R.drawable.list_selector_background);
                        return false;
                    }
            });
            label.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        Log.d("position", String.valueOf(position));
                        // The label handles the click itself, so the ListView's own item click
                        // would never fire. performItemClick triggers the AlertDialog's adapter
                        // listener just as a normal row tap would.
                        if (parent instanceof ListView)
                            ((ListView) parent).performItemClick(row, position, getItemId(position));
                    }
            });
            return view;
        }
    }
    
    private View.OnClickListener makeStateListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The state names come from the states_array resource. The chosen name is later
                // matched as text against the sites page.
                final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                        activity, R.array.states_array, android.R.layout.simple_spinner_dropdown_item);
                new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selection) {
                        try {
                            String item = (String) adapter.getItem(selection);
                            stateButton.setText(item);
                            // A new state makes any city and sub-area invalid. Their buttons are
                            // reset and disabled and selectedSource is cleared before the city
                            // list is fetched again.
                            showSubareaHint();
                            subareaButton.setEnabled(false);
                            showCityHint();
                            cityButton.setEnabled(false);
                            selectedSource = null;
                            // Each choice starts a new task, because an AsyncTask instance can
                            // execute only once.
                            new CityTask(SiteChooserDialog.this.activity, item).execute();
                        } catch (Exception e) {
                            Log.e("com.torvozo", "Problem getting cities", e);
                            AnalyticsHandler.sendException("Problem getting cities", e);
                            Toast.makeText(SiteChooserDialog.this.activity, "There was a problem getting info. Your connection may be intermittent.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).create().show();
                                         
            }
        };
    }
    
    private View.OnClickListener makeSearchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a city or a saved location there is nothing to search, so the dialog
                // stays open and explains why.
                if (selectedSource == null) {
                    new AlertDialog.Builder(activity)
                        .setMessage("You must choose at least a city and state, or a previously visited location.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                } else {                    
                    // Dismissing here fires the dismiss listener, which passes the non-null
                    // selectedSource to the callback.
                    dismiss();
                }
            }
        };
    }
    

    
    /**
     * Fetches a city page on a background thread and collects the anchors inside the first element
     * with class sublinks under the element whose id is topban. Each anchor gives its href and
     * title.
     */
    class SubareaTask extends AsyncTask<String, Void, ArrayList<SiteEntry>>
    {
        /**
         * These are written in doInBackground and read on the UI thread in onPostExecute, hence
         * volatile.
         */
        private volatile Exception error;
        private volatile String pageContent;
        private volatile String url;
        private ProgressDialog progressDialog;
        private Activity activity;
                
        public SubareaTask(Activity activity) {
            this.activity = activity;
        }
        
        @Override
        protected void onPreExecute() {
            showSubareaHint();
            subareaButton.setEnabled(false);
            progressDialog = ProgressDialog.show(activity, null, "Checking for sub areas...", true);
        }
        
        @Override
        protected ArrayList<SiteEntry> doInBackground(String... params) {
            ArrayList<SiteEntry> subareas = new ArrayList<SiteEntry>();
            try {
                // The URL is kept so that the retry dialog can request the same page again.
                url = params[0];
                pageContent = fetchContent(url);
                Document doc = Jsoup.parse(pageContent);
                // If jsoup finds no topban element this returns null. The resulting
                // NullPointerException is caught below and reported as an error.
                Element header = doc.getElementById("topban");
                Elements subareaDivs = header.getElementsByClass("sublinks");
                // A page without sublinks gives an empty list. That is not an error: the sub-area
                // button simply stays disabled.
                if (!subareaDivs.isEmpty()) {
                    Elements listItems = subareaDivs.first().getElementsByTag("a");
                    for (Element e : listItems) {
                        String u = e.attr("href");
                        String name = e.attr("title");
                        subareas.add(new SiteEntry(u, name));
                    }
                }
            } catch (Exception e) {
                error = e;
                AnalyticsHandler.sendException("Problem getting sub areas", e);
                Log.e("com.torvozo", "Problem getting sub areas", e);
            }
            return subareas;
        }
        
        protected void onPostExecute(ArrayList<SiteEntry> result) {
            showSubareas(result);
        }
        
        protected void showSubareas(ArrayList<SiteEntry> subareas) {
            try {
                // If the progress dialog can no longer be dismissed, for example because its
                // window is gone, the result is dropped.
                progressDialog.dismiss();
            } catch (Exception e) {
                return;
            }
            // When the main activity is not active, no dialogs are shown.
            if (!MainActivity.isActive())
                return;
            if (error != null) {
                showRetryDialog("There was a problem getting sub areas from Craigslist. You may have a poor internet connection.");
            } else if (!subareas.isEmpty()) {
                // A "None" entry is put at index 0 so the user can clear a sub-area. The click
                // handler tests for which == 0 and does not use that entry's URL.
                subareas.add(0, new SiteEntry("", "None"));
                final SpinAdapter adapter = new SpinAdapter(activity, 
                         android.R.layout.simple_spinner_dropdown_item, subareas.toArray(new SiteEntry[0]));
                        
                subareaButton.setEnabled(true);
                subareaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        new AlertDialog.Builder(activity)
                            .setAdapter(adapter, 
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int which) {
                                            if (which == 0) { // none
                                                // Clearing sets both sub-area fields of the location
                                                // already held in selectedSource to null. This
                                                // depends on a city having been chosen first.
                                                selectedSource.location.subareaUrl = null;
                                                selectedSource.location.subarea = null;
                                                showSubareaHint();
                                            } else {
                                                SiteEntry subEntry = adapter.getItem(which);
                                                selectedSource.location.subareaUrl = subEntry.getFullUrl();
                                                selectedSource.location.subarea = subEntry.name;
                                                subareaButton.setText(subEntry.name);
                                            }
                                            arg0.dismiss();
                                        }

                                    }).create().show();
                    }
                });
            }
        }
        
        private void showRetryDialog(String message) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
            errorDialog.setTitle("Uh oh!");
            errorDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The retry uses a new task with the same URL.
                    new SubareaTask(SubareaTask.this.activity).execute(url);
                }
            });
            errorDialog.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            errorDialog.setMessage(message);
            AlertDialog alert = errorDialog.create();
            alert.show();
        }
        
    }
    
    /**
     * Downloads the Craigslist sites page and collects the city links for one state. The parse
     * result either fills the city button's list or, on failure, leads to a retry dialog.
     */
    class CityTask extends AsyncTask<Void, Void, ArrayList<SiteEntry>>
    {
        private volatile Exception error;
        private Activity activity;
        private volatile String state;
        private ProgressDialog progressDialog;
        
        public CityTask(Activity activity, String state) {
            this.activity = activity;
            this.state = state;
        }
        
        @Override
        protected void onPreExecute() {
            Log.d("debug", "pre execute for cities");
            showCityHint();
            progressDialog = ProgressDialog.show(activity, null, "Getting cities...", true);
        }
        
        @Override
        protected ArrayList<SiteEntry> doInBackground(Void... arg0) {
            Log.d("debug", "doInBackground for cities");
            final ArrayList<SiteEntry> cities = new ArrayList<SiteEntry>();
            String pageContent = null;
            try {
                pageContent = fetchContent("http://www.craigslist.org/about/sites");
                Log.d("debug", "parsing content for cities");
                Document doc = Jsoup.parse(pageContent);
                // For Washington, the city block is found from the link containing
                // bellingham.craigslist.org. Every anchor inside that link's grandparent is taken
                // as a city.
                if (state.equalsIgnoreCase("washington")) {
                    Element bellinghamLink = doc.getElementsByAttributeValueContaining("href", "bellingham.craigslist.org").first();
                    Elements cityLinks = bellinghamLink.parent().parent().getElementsByTag("a");
                    for (Element c : cityLinks) {
                        String url = c.attr("href");
                        String name = c.ownText();
                        cities.add(new SiteEntry(url, name));
                    }
                } else {
                    // getElementsMatchingOwnText treats the state name as a regular expression.
                    // The first element whose own text matches is used as the state heading.
                    Elements elements = doc.getElementsMatchingOwnText(state);
                    Element stateDiv = elements.first();
                    // A missing heading is turned into IncorrectContentException. showCities uses
                    // this type to show its own message.
                    if (stateDiv == null)
                        throw new IncorrectContentException("No state element found. Source: " + pageContent);

                    // The city links are expected in the element right after the heading. If there
                    // is no such sibling, the NullPointerException that follows is caught as a
                    // general error.
                    Element cityDiv = stateDiv.nextElementSibling();
                    Elements cityLinks = cityDiv.getElementsByTag("a");
                    Log.d("debug", "before for loop for cities");
                    for (Element c : cityLinks) {
                        String url = c.attr("href");
                        String name = c.ownText();
                        // For Florida, three entries are skipped and "south florida" is shown
                        // under another name. For example, "Miami / Dade" is dropped, and "South
                        // Florida" keeps its URL but is listed as "dade/broward/south beach".
                        if (state.equalsIgnoreCase("florida")) {
                            if (name.equalsIgnoreCase("broward county")) {
                                continue;
                            } else if (name.equalsIgnoreCase("miami / dade")) {
                                continue;
                            } else if (name.equalsIgnoreCase("palm beach county")) {
                                continue;
                            } else if (name.equalsIgnoreCase("south florida")) {
                                name = "dade/broward/south beach";
                            } 
                        }
                        cities.add(new SiteEntry(url, name));
                    }
                    Log.d("debug", "after for loop for cities");
                }
            } catch (Exception e) {
                error = e;
                AnalyticsHandler.sendException("Problem getting cities", e);
                Log.e("com.torvozo", "Problem getting cities", e);
            }

            return cities;
        }
        
        protected void onPostExecute(ArrayList<SiteEntry> result) {
            showCities(result);
        }
        
        protected void showCities(final ArrayList<SiteEntry> cities) {
            Log.d("debug", "post execute for cities");
            try {
                // A failed dismiss is ignored here. The result is still processed, unlike in
                // SubareaTask, which returns early.
                progressDialog.dismiss();
            } catch (Exception e) {
                
            }
            if (!MainActivity.isActive())
                return;
            // The error type decides the message. A missing state heading gets the public-wifi
            // hint, and any other failure gets the connection message.
            if (error instanceof IncorrectContentException) {
                showRetryDialog("We did not get any cities from Craigslist. Are you on public wifi? You may need to open your browser and click their usage agreement and then come back and try again.");
            } else if (error != null) {
                showRetryDialog("There was a problem getting cities from Craigslist. You may have a poor internet connection.");
            } else {
                // An empty city list without an error still enables the button. Its popup then has
                // no entries.
                final SpinAdapter adapter = new SpinAdapter(activity, 
                        android.R.layout.simple_spinner_dropdown_item, 
                        cities.toArray(new SiteEntry[0]));
                
                cityButton.setEnabled(true);
                cityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        new AlertDialog.Builder(activity)
                        .setAdapter(adapter, 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int which) {
                                        try {
                                            SiteEntry cityEntry = adapter.getItem(which);
                                            // Picking a city replaces selectedSource with a new
                                            // source for that city's URL and records the state and
                                            // city names. It then looks up sub-areas for the same
                                            // URL.
                                            selectedSource = new CraigslistDataSource(cityEntry.getFullUrl());
                                            selectedSource.location.state = state;
                                            selectedSource.location.city = cityEntry.name;
                                            cityButton.setText(cityEntry.name);
                                            new SubareaTask(SiteChooserDialog.this.activity).execute(cityEntry.getFullUrl());
                                            arg0.dismiss();
                                        } catch (Exception e) {
                                            Log.e("com.torvozo", "Problem getting cities", e);
                                            AnalyticsHandler.sendException("Problem getting cities", e);
                                            Toast.makeText(activity, "There was a problem getting info. Your connection may be intermittent.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).create().show();
                    } });
            }
        }
        
        private void showRetryDialog(String message) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
            errorDialog.setTitle("Uh oh!");
            errorDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The retry starts a new task for the same state.
                    new CityTask(activity, state).execute();
                }
            });
            errorDialog.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            errorDialog.setMessage(message);
            AlertDialog alert = errorDialog.create();
            alert.show();
        }
    }
    
    /**
     * Backs the city and sub-area popups with a fixed array and shows only each entry's name in
     * the framework's dropdown item layout.
     */
    public class SpinAdapter extends ArrayAdapter<SiteEntry> {

        private SiteEntry[] items;

        public SpinAdapter(Context context, int textViewResourceId,
                SiteEntry[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        public int getCount(){
            return items.length;
        }

        public SiteEntry getItem(int position) {
            return items[position];
        }

        public long getItemId(int position){
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return android.R.layout.simple_spinner_dropdown_item;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are inflated with the layout inflater of the dialog's activity field.
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            SiteEntry site = items[position];
            textView.setText(site.name);
            return view;
        }
    };
    
    /**
     * A link taken from a page, with its href and the text shown for it.
     */
    static class SiteEntry {
        private String url;
        private String name;
        
        public SiteEntry(String url, String name) {
            this.url = url;
            this.name = name;
        }

        public String getFullUrl() {
            String fq;
            if (url.startsWith("//")) {
                fq = "http:" + url;
            } else if (url.startsWith("http") || url.startsWith("/")) {
                fq = url;
            } else {
                throw new IllegalStateException("url does not match known pattern: " + url);
            }
            return fq;
        }
    }
    
    /**
     * The hint text also serves as the button's label until a value is chosen, so calling it
     * resets the choice on screen.
     */
    private void showSubareaHint() {
        subareaButton.setText("Sub-area (Optional)");
    }
    
    private void showStateHint() {
        stateButton.setText("State");
    }
    
    private void showCityHint() {
        cityButton.setText("City");
    }
    
    /**
     * Runs on the tasks' background threads. Any exception from WebContentHelper goes up to the
     * task's catch block, which records it as the error.
     */
    private String fetchContent(String url) throws InvalidResponseException, NoContentException, WebException {
        Log.d("debug", "getting content for " + url);
        return WebContentHelper.getContent(url);
    }
}
