package com.torvozo.data;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.torvozo.AnalyticsHandler;
import com.torvozo.exception.IncorrectContentException;
import com.torvozo.exception.InvalidResponseException;
import com.torvozo.exception.NoContentException;
import com.torvozo.exception.WebException;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the raw JSON from Craigslist, using thread pools to fetch the search
 * results and the post contents in parallel.
 */
public class CraigsListDataFetcher implements DataFetcher {
	private boolean forceRefresh;
	private List<Exception> exceptions = Collections.synchronizedList(new ArrayList<Exception>());
	private CraigslistDataSource dataSource;
	
	public CraigsListDataFetcher(CraigslistDataSource dataSource) {
		if (dataSource == null) {
			throw new IllegalArgumentException("Datasource cannot be null");
		}
		this.dataSource = dataSource;
	}
	
	/**
     * Gets the list of craigslist sales at the specified location
     * 
     * @return A list of {@link} SaleItem for each sale found
     * @throws UnsupportedEncodingException 
	 * @throws InterruptedException 
     */
	@Override
    public ArrayList<SaleItem> getData(boolean forceRefresh) throws UnsupportedEncodingException, InterruptedException {
        this.forceRefresh = forceRefresh;
        // a retry reuses this fetcher, so only this run's errors may count
        exceptions.clear();
        return getSearchData(null);
    }
    
	/**
	 * Gets the content for the given keyword search
	 * 
	 * @param keywords
	 * @return A list of @{link SaleItem} for each item found for the given
	 * 	keywords
	 * @throws UnsupportedEncodingException 
	 * @throws InterruptedException 
	 */
    public ArrayList<SaleItem> getSearchData(String keywords) throws UnsupportedEncodingException, InterruptedException {
    	Log.d("debug", "Getting CL data");
    	Set<SaleItem> items = Collections.synchronizedSet(new HashSet<SaleItem>());
    	// A null keyword adds no query parameter at all; an empty string still appends "&query="
    	// with an empty value.
    	String query = keywords == null ? "" : ("&query=" + URLEncoder.encode(keywords, "utf-8"));
    	// One thread is enough for the single top-level search; the GeoCluster searches it spawns
    	// run on their own pool inside SearchTask.
    	ExecutorService executor = Executors.newFixedThreadPool(1);
    	List<SearchTask> tasks = new ArrayList<SearchTask>();
    	tasks.add(new SearchTask(items, dataSource.getSearchString() + query, dataSource));
        for(SearchTask task : tasks) {
            executor.execute(task);
        }
        executor.shutdown();
        // Waits at most 70 seconds; after that the items gathered so far are returned and tasks
        // still running may keep adding to the shared set.
        executor.awaitTermination(70, TimeUnit.SECONDS);
        // Copied out of the synchronized set so the caller gets a plain list that later writes by
        // late tasks cannot change.
        return new ArrayList<SaleItem>(items);
    }
    
    /**
     * Populates the @{link SalesModel} with the craigslist post data
     * @param salesModel
     * @throws InterruptedException 
     */
    public void populateSalesWithContent(SalesModel salesModel) throws InterruptedException {
    	populateSalesWithContent(salesModel.getAll());
    }
    
    public void populateSalesWithContent(List<SaleItem> sales) throws InterruptedException {
    	ExecutorService executor = Executors.newFixedThreadPool(15);
    	
    	int size = sales.size();
        for (int i = 0; i < size; i++) {
            SaleItem item = sales.get(i);
            // Only fetch content for items that don't have a snippet yet
            if (StringUtils.isBlank(item.snippet)) {
                executor.execute(new SnippetFetcher(item));
            }
        }
        executor.shutdown();
        // A timeout here is not reported; items whose fetch has not finished simply keep a blank
        // snippet.
        executor.awaitTermination(70, TimeUnit.SECONDS);
    }
    
    @Override
	public List<Exception> getExceptions() {
		return exceptions;
	}
    
    /**
     * A convenience class that will fill in a any missing snippet description for Craigslist posts
     */
    static class SnippetFetcher implements Runnable {
        private SaleItem item;

        public SnippetFetcher(SaleItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            try {
                fetchSnippet(item);
            } catch (Exception e) {
            	// Failures are reported but not added to the fetcher's exception list, so one bad
            	// post never stops the others.
            	AnalyticsHandler.sendException("Problem fetching sales", e);
            }
        }

        private void fetchSnippet(SaleItem item) throws InvalidResponseException, NoContentException, WebException {
            String url = item.getUrl();
            String source = WebContentHelper.getContent(url, false);
            String field = "\"postingbody\">";
            int bodyStart = source.indexOf(field);
            if (bodyStart != -1) {
                // Assumes a closing section tag follows the body; if none does, bodyEnd is -1 and
                // substring throws, which run() catches.
                int bodyEnd = source.indexOf("</section>", bodyStart);
                // Skips past the marker itself, e.g. a marker at index 100 of length 14 starts the
                // body at 114.
                String html = source.substring(bodyStart + field.length(), bodyEnd);
                Spanned span = Html.fromHtml(html);
                item.snippet = span.toString().trim();
            }
        }
    }
    
    /**
     * Handles fetching the JSON data from Craigslist. Geo clusters are
     * fetched recursively on a separate thread pool.
     */
    class SearchTask implements Runnable {
        private final Set<SaleItem> items;
        private final String searchUrl;
		private final CraigslistDataSource source;

        public SearchTask(Set<SaleItem> items, String searchUrl, CraigslistDataSource source) {
            this.items = items;
            this.searchUrl = searchUrl;
            this.source = source;
        }

        @Override
        public void run() {
            ExecutorService executor = null;
            try {
            	if (!StringUtils.isBlank(searchUrl)) {
            		String res = WebContentHelper.getContent(searchUrl, forceRefresh);
            		JSONArray jsonArray = null;
            		try {
            			jsonArray = new JSONArray(res);
            		} catch (JSONException e) {
            			// Invalid JSON becomes an IncorrectContentException so the outer catch
            			// records it with the raw response.
            			throw new IncorrectContentException("No json found. Source=" + res);
            		}
            		// Only the first element of the top-level array holds listings; a missing or
            		// empty first element yields no items and no error.
            		JSONArray listings = jsonArray.optJSONArray(0);
            		if (listings != null && listings.length() != 0) {
            			int size = listings.length();
            			for (int i = 0; i < size; ++i) {
            				JSONObject entry = listings.getJSONObject(i);
            				String cluster = entry.optString("GeoCluster");
            				// An entry with a GeoCluster is a group of posts, so it is searched
            				// again by a nested task that writes into the same shared set.
            				if (!cluster.equals("")) {
            					if (executor == null) {
            						// The pool is created lazily, only when at least one cluster
            						// appears on this page.
            						executor = Executors.newFixedThreadPool(10);
            					}
            					executor.execute(new SearchTask(items, source.location.url + entry.getString("url"), source));
            				} else {
            					SaleItem item = new SaleItem();
            					item.lat = entry.getDouble("Latitude");
            					item.lng = entry.getDouble("Longitude");
            					item.setCraigslistId(entry.getString("PostingID"));
            					item.label = entry.getString("PostingTitle");
            					
            					String hostname = this.source.getHostname();
            					String url = entry.getString("PostingURL");
            					Log.d("PostingURL", url);
            					// Protocol-relative URLs get "http:" prepended; absolute
            					// craigslist URLs are kept and relative paths are joined to the
            					// location hostname.
            					if (url.startsWith("//")) {
            						item.setUrl("http:" + url);
            					} else if (url.contains("craigslist.org")){
                					if (url.startsWith("http")) {
                						item.setUrl(url);
                					} else {
                						item.setUrl("http:" + url);
                					}
            					} else {
            						item.setUrl(hostname + url);
            					}
            					items.add(item);
            				}
            			}
            			if (executor != null) {
            				executor.shutdown();
            				// Each nested level waits up to 70 seconds, so deep cluster nesting
            				// can outlast the outer 70-second wait in getSearchData.
            				executor.awaitTermination(70, TimeUnit.SECONDS);
            			}
            		}
            	}
            } catch (Exception e) {
            	// A pool left by a failed entry is shut down, so its threads end.
            	if (executor != null)
            		executor.shutdown();
            	// Errors are collected in the shared list so callers can inspect them through
            	// getExceptions after getData returns.
            	exceptions.add(e);
                Log.e("exception", "", e);
                AnalyticsHandler.sendException("problem getting sales list", e);
            }
        }
    }
}
