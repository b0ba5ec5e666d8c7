/*
 * Loads sale items from a list of DataFetchers on a background thread and gives them to a
 * SalesModel, showing a delayed progress dialog and then a dialog or toast on the UI thread.
 * onPreExecute clears the model and schedules message 10 for 200 ms later. If the fetch finishes
 * first, onPostExecute removes that message, so no progress dialog appears. Otherwise
 * ProgressHandler shows the dialog and stores it on the task, and onPostExecute dismisses it.
 * Exceptions from all fetchers go into one list, which decides whether the result is a
 * content-error dialog, a retry dialog, a count toast or a no-sales toast.
 */
package com.torvozo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torvozo.activity.MainActivity;
import com.torvozo.data.DataFetcher;
import com.torvozo.exception.IncorrectContentException;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PopulateMapTask extends  AsyncTask<Void, Integer, ArrayList<SaleItem>>{

    /**
     * Queried in list order; their items are concatenated into one result list.
     */
    private final ArrayList<DataFetcher> fetchers;
    /**
     * Passed to each fetcher's getData; the retry button always starts a new task with true.
     */
    private final boolean refresh;
    private ProgressDialog progressDialog = null;
    private SalesModel salesModel;
    /**
     * Written in doInBackground and read in onPostExecute.
     */
    private volatile ArrayList<Exception> errors = new ArrayList<Exception>();
    private MainActivity activity;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the task.
     */
    private Handler handler;


    public PopulateMapTask(ArrayList<DataFetcher> fetchers, MainActivity activity, SalesModel salesModel, boolean refresh){
        this.fetchers = fetchers;
        this.activity = activity;
        this.salesModel = salesModel;
        this.refresh = refresh;
        setMyProgressDialog(null);
        handler = new ProgressHandler(this);
    }

    @Override
    protected void onPreExecute() {
        salesModel.clear();
        handler.sendEmptyMessageDelayed(10, 200);
    }

    @Override
    protected ArrayList<SaleItem> doInBackground(Void... params) {
        Log.d("debug", "In PopulateMapTask");
        int size = this.fetchers.size();
        ArrayList<SaleItem> currentItems = new ArrayList<SaleItem>();
        // A fetcher that throws adds no items, and its getExceptions is not read; only the thrown
        // exception is recorded. A fetcher that returns adds its items and any exceptions it
        // collected.
        for (int i=0; i<size; i++){
            DataFetcher fetcher = fetchers.get(i);
            try{
                currentItems.addAll(fetcher.getData(refresh));
                errors.addAll(fetcher.getExceptions());
            }catch (Exception e){
                Log.e("com.torvozo", e.getMessage(), e);
                AnalyticsHandler.sendException("Problem fetching sales in PopulateMapTask", e);
                errors.add(e);
            }
        }
        return currentItems;
    }

    @Override
    protected void onPostExecute(ArrayList<SaleItem> currentItems) {
        try {
            // Removing the pending message first stops the progress dialog from being shown after
            // the results are already in.
            handler.removeMessages(10);

            ProgressDialog dialog = getMyProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }catch (Exception e){
            Log.d(PopulateMapTask.class.getName(), "Exception dismissing ProgressDialog", e);
            AnalyticsHandler.sendException("Exception dismissing ProgressDialog", e, false);
            // Returning here skips all result handling, so the model stays empty from
            // onPreExecute.
            return;
        }

        // Incorrect content takes precedence over other errors, and any error at all discards the
        // fetched items. For example, if one fetcher returns 5 items and another throws, the retry
        // dialog is shown and the 5 items are not added.
        if (hasIncorrectContent(this.errors)){
            if (MainActivity.isActive()) {
                final String message = "We did not get the content we expected. Are you on public wifi? " +
                        "You may need to open your browser and click their usage agreement and then come " +
                        "back and try again.";
                showErrorDialog(message, false);

                activity.purgeHttpCache();
            }
        }else if (!errors.isEmpty()){
            if (MainActivity.isActive()) {
                String message = "We had a problem getting garage sales."
                        + "\n\nYou may not have a good internet connection.";
                showErrorDialog(message, true);
            }
        }else if (currentItems != null && !currentItems.isEmpty()){
            // The toast count comes from the model's size after adding, not from currentItems; one
            // sale gives "1 sale found!", three give "3 sales found!".
            this.salesModel.addAllSales(currentItems);

            int numSales = this.salesModel.getSize();
            if (MainActivity.isActive()){
                Toast.makeText(activity, numSales + " sale" + (numSales == 1 ? "" : "s") + " found!", Toast.LENGTH_SHORT).show();
            }
            // Markers are refreshed even when the activity is not active, while the toast is shown
            // only when it is.
            this.salesModel.updateMarkers();
        }else if (MainActivity.isActive()){
            String previousMessage = "Drat! There are no garage sales listed that day. Try looking again later in the week.";
            Toast.makeText(activity, previousMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns at the first IncorrectContentException, including ones reported through a fetcher's
     * getExceptions.
     */
    private boolean hasIncorrectContent(final ArrayList<Exception> errors) {
        for (Exception error : errors){
            if (error instanceof IncorrectContentException){
                return true;
            }
        }

        return false;
    }

    /**
     * With showRetryOption, "Try Again" starts a new task over the same fetchers and model with
     * refresh forced to true; that task clears the model again before fetching.
     */
    private void showErrorDialog(String errorMessage, boolean showRetryOption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("Uh oh!");
        if (showRetryOption){
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    new PopulateMapTask(fetchers, activity, salesModel, true).execute();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }else {
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.setMessage(errorMessage);
        builder.create().show();
    }

    public ProgressDialog getMyProgressDialog() {
        return progressDialog;
    }

    public void setMyProgressDialog(final ProgressDialog myProgressDialog) {
        this.progressDialog = myProgressDialog;
    }

    /**
     * Handler to set progress dialog after delay
     */
    static class ProgressHandler extends Handler {
        /**
         * Held weakly, so a message still pending does not keep a finished task in memory.
         */
        private final WeakReference<PopulateMapTask> taskRef;

        public ProgressHandler(PopulateMapTask task) {
            taskRef = new WeakReference<PopulateMapTask>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the task has been collected, no dialog is shown. Otherwise an indeterminate
            // dialog is shown and stored for onPostExecute to dismiss.
            PopulateMapTask task = taskRef.get();
            if(task != null){
                task.setMyProgressDialog(ProgressDialog.show(task.activity, "Please wait...", "Fetching all garage sales...", true));
            }
        }
    }

}
