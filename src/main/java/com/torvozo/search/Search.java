package com.torvozo.search;

import com.torvozo.data.CraigsListDataFetcher;
import com.torvozo.data.CraigslistDataSource;
import com.torvozo.model.SaleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search of the chosen Craigslist site for the chosen day.
 */
public class Search {
	private final CraigslistDataSource dataSource;

	public Search(CraigslistDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the sales Craigslist finds for the keywords
	 * @throws Exception the first error the fetcher recorded, so the caller can offer a retry
	 */
	public ArrayList<SaleItem> getSearchResults(String keywords) throws Exception {
		// A new fetcher on each call, so only this search's errors are read.
		CraigsListDataFetcher fetcher = new CraigsListDataFetcher(dataSource);
		ArrayList<SaleItem> results = fetcher.getSearchData(keywords);
		List<Exception> exceptions = fetcher.getExceptions();
		if (!exceptions.isEmpty()) {
			// Only the first error is thrown, and any results gathered alongside it are dropped.
			throw exceptions.get(0);
		}
		return results;
	}
}
