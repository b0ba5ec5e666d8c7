/*
 * Source of sale items: getData returns the fetched items, and getExceptions the errors gathered
 * during that fetch.
 */
package com.torvozo.data;

import com.torvozo.model.SaleItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public interface DataFetcher {
	public ArrayList<SaleItem> getData(boolean forceRefresh) throws UnsupportedEncodingException, InterruptedException;
	public List<Exception> getExceptions();
}
