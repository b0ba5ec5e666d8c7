/*
 * Pairs a sale with the date it was saved. Equality and hashing ignore the date and defer to the
 * sale, so a HashSet keeps one record per sale.
 */
package com.torvozo.model;

import java.util.Date;

public class SavedSale {
	private Date dateSaved;
	private SaleItem sale;

	/**
	 * Uses the current moment as the save date.
	 */
	public SavedSale(SaleItem sale) {
		this(sale, new Date());
	}

	public SavedSale(SaleItem sale, Date dateSaved) {
		this.sale = sale;
		this.dateSaved = dateSaved;
	}

	public Date getDateSaved() {
		return dateSaved;
	}

	public SaleItem getSale() {
		return sale;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sale == null) ? 0 : sale.hashCode());
		return result;
	}

	/**
	 * Two records match when their sales share the same latitude and longitude, whatever their
	 * save dates.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SavedSale other = (SavedSale) obj;
		if (sale == null) {
			if (other.sale != null)
				return false;
		} else if (!sale.equals(other.sale))
			return false;
		return true;
	}

}
