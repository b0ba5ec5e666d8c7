/*
 * Builds the JSON search URL for a Craigslist location, dated to the next day that falls on a
 * chosen weekday, and holds the Location records that describe a city or subarea. getSearchString
 * joins Location.url and subareaUrl with the date from getCalendarForDay, which depends on
 * chosenDay as set through setDay. getHostname cuts the scheme and host out of the same url.
 * Location supplies equality, hashing, ordering and a display string built from a table of full
 * state names and their abbreviations.
 */
package com.torvozo.data;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Handles converting a location into Craigslist URLs
 * 
 * Example CL urls:
 * Statewide locations:
 * http://newhaven.craigslist.org/jsonsearch/sub/gms/?
 * http://watertown.craigslist.org/jsonsearch/sub/gms/?
 * 
 * Normal locations
 *  http://syracuse.craigslist.org/jsonsearch/gms/?
 *  
 *  Subareas - separate json lookup for each one:
 *  http://cna.craigslist.org/jsonsearch/gms/?
 *  http://cna.craigslist.org/jsonsearch/raleigh/gms/?
 *  http://cna.craigslist.org/jsonsearch/charlotte/gms/?
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class CraigslistDataSource {
	// The values match java.util.Calendar's DAY_OF_WEEK numbering, Sunday 1 through Saturday 7,
	// which getCalendarForDay compares against directly.
	public static final int SUNDAY = 1;
	public static final int MONDAY = 2;
	public static final int TUESDAY = 3;
	public static final int WEDNESDAY = 4;
	public static final int THURSDAY = 5;
	public static final int FRIDAY = 6;
	public static final int SATURDAY = 7;
	// Defaults to Friday; setDay accepts only the values 1 through 7.
	public int chosenDay = FRIDAY;
	
	public Location location;
	// Formats the sale date as a four-digit year, month and day joined by hyphens; these
	// characters pass through URL encoding unchanged.
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	public CraigslistDataSource(Location location) {
		this.location = location;
	}
	
	// Builds a Location with only url set; city, state, subarea and subareaUrl stay null, so
	// getSearchString takes the plain path without a subarea.
	public CraigslistDataSource(String url) {
		this.location = new Location();
		this.location.url = url;
	}
	
	// Accepts only the seven day constants and throws IllegalArgumentException for any other
	// value, leaving chosenDay unchanged.
	public void setDay(int day) {
		switch (day) {
		case SUNDAY:
		case MONDAY:
		case TUESDAY:
		case WEDNESDAY:
		case THURSDAY:
		case FRIDAY:
		case SATURDAY:
			chosenDay = day;
			break;
		default:
			throw new IllegalArgumentException("Improper day set: " + day);
		}
	}
	
	// Without a subarea the path is url + /jsonsearch/gms/?. With one, subareaUrl sits between
	// jsonsearch and gms with no separators added, so it must carry its own leading and trailing
	// slashes; for example /raleigh/ gives url/jsonsearch/raleigh/gms/?. The sale_date parameter
	// follows the question mark directly.
	public String getSearchString() throws UnsupportedEncodingException {
		String searchUrl = location.subareaUrl == null ? location.url + "/jsonsearch/gms/?" : 
			(location.url + "/jsonsearch" + location.subareaUrl + "gms/?");
		Calendar calendar = getCalendarForDay();
		String encoded = URLEncoder.encode(this.df.format(calendar.getTime()), "utf-8");
		searchUrl += "sale_date=" + encoded;
		Log.d("getSearchUrl", searchUrl);
		return searchUrl;
	}
	
	/**
	 * Gets the next date, starting from today, that falls on the chosen day.
	 */
	public Calendar getCalendarForDay() {
		// Starts at the current date and time and steps forward one day at a time. If today is
		// already chosenDay it returns today; otherwise, for example, Wednesday (4) with chosenDay
		// Friday (6) takes two steps. For any value from 1 to 7 the loop ends within six steps.
		Calendar cal = new GregorianCalendar();
		int day = cal.get(Calendar.DAY_OF_WEEK);
		while (day != chosenDay) {
			cal.add(Calendar.DATE, 1);
			day = cal.get(Calendar.DAY_OF_WEEK);
		}
		return cal;
	}
	
	/**
	 * @return The state plus the city if the city is different than the state
	 */
	public String getCityAndState() {
		// The comparison ignores case, so city new york with state New York gives just New York;
		// city and state must both be non-null here.
		return location.city.toLowerCase().equals(location.state.toLowerCase()) ? 
				location.state : location.city + ", " + location.state;
	}
	
	public String getHostname() {
		int end = location.url.indexOf("/", 10);
		return end == -1 ? location.url : location.url.substring(0, end);
	}
	
	// Maps a day constant to its English name; any other value throws IllegalArgumentException.
	public static String getDayString(int day) {
		String str = "";
    	switch (day) {
    	case SUNDAY:
    		str = "Sunday";
    		break;
    	case MONDAY:
    		str = "Monday";
    		break;
    	case TUESDAY:
    		str = "Tuesday";
    		break;
    	case WEDNESDAY:
    		str = "Wednesday";
    		break;
    	case THURSDAY:
    		str = "Thursday";
    		break;
    	case FRIDAY:
    		str = "Friday";
    		break;
    	case SATURDAY:
    		str = "Saturday";
    		break;
    	default:
    		throw new IllegalArgumentException("Improper day");
    	}
    	return str;
	}
	
	/**
	 * A known craigslist location
	 */
	public static class Location implements Comparable<Location> {
		/**
		 * equals and hashCode use all five string fields, while toString and compareTo use only
		 * state, city and subarea.
		 */
		public String city;
		public String state;
		public String subarea;
		public String url;
		public String subareaUrl;
		/**
		 * Rebuilt by the constructor for each Location; transient keeps it out of Java
		 * serialization. It maps 51 full names: the 50 states and the District of Columbia.
		 */
		private transient HashMap<String, String> statesToAbbrev = new HashMap<String, String>();
		
		public Location() {
			populateStates();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// A state name missing from the table gives a null lookup, which StringBuilder writes
			// as the text null. For example, state Ohio, city Dayton and subarea north give OH,
			// Dayton - north.
			sb.append(stateLongNameToAbbrev(state)).append(", ");
			sb.append(city);
			if (subarea != null) {
				sb.append(" - ").append(subarea);
			}
			return sb.toString();
		}
		
		@Override
		public int hashCode() {
			// Uses the usual multiplier of 31 over the same five fields that equals compares, with
			// null counted as 0, so equal locations hash alike.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((city == null) ? 0 : city.hashCode());
			result = prime * result + ((state == null) ? 0 : state.hashCode());
			result = prime * result + ((subarea == null) ? 0 : subarea.hashCode());
			result = prime * result + ((subareaUrl == null) ? 0 : subareaUrl.hashCode());
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Location other = (Location) obj;
			if (city == null) {
				if (other.city != null) {
					return false;
				}
			} else if (!city.equals(other.city)) {
				return false;
			}
			if (state == null) {
				if (other.state != null) {
					return false;
				}
			} else if (!state.equals(other.state)) {
				return false;
			}
			if (subarea == null) {
				if (other.subarea != null) {
					return false;
				}
			} else if (!subarea.equals(other.subarea)) {
				return false;
			}
			if (subareaUrl == null) {
				if (other.subareaUrl != null) {
					return false;
				}
			} else if (!subareaUrl.equals(other.subareaUrl)) {
				return false;
			}
			if (url == null) {
				if (other.url != null) {
					return false;
				}
			} else if (!url.equals(other.url)) {
				return false;
			}
			return true;
		}

		private void populateStates() {
			statesToAbbrev.put("Alabama", "AL");
			statesToAbbrev.put("Alaska", "AK");
			statesToAbbrev.put("Arizona", "AZ");
			statesToAbbrev.put("Arkansas", "AR");
			statesToAbbrev.put("California", "CA");
			statesToAbbrev.put("Colorado", "CO");
			statesToAbbrev.put("Connecticut", "CT");
			statesToAbbrev.put("Delaware", "DE");
			statesToAbbrev.put("District of Columbia", "DC");
			statesToAbbrev.put("Florida", "FL");
			statesToAbbrev.put("Georgia", "GA");
			statesToAbbrev.put("Hawaii", "HI");
			statesToAbbrev.put("Idaho", "ID");
			statesToAbbrev.put("Illinois", "IL");
			statesToAbbrev.put("Indiana", "IN");
			statesToAbbrev.put("Iowa", "IA");
			statesToAbbrev.put("Kansas", "KS");
			statesToAbbrev.put("Kentucky", "KY");
			statesToAbbrev.put("Louisiana", "LA");
			statesToAbbrev.put("Maine", "ME");
			statesToAbbrev.put("Maryland", "MD");
			statesToAbbrev.put("Massachusetts", "MA");
			statesToAbbrev.put("Michigan", "MI");
			statesToAbbrev.put("Minnesota", "MN");
			statesToAbbrev.put("Mississippi", "MS");
			statesToAbbrev.put("Missouri", "MO");
			statesToAbbrev.put("Montana", "MT");
			statesToAbbrev.put("Nebraska", "NE");
			statesToAbbrev.put("Nevada", "NV");
			statesToAbbrev.put("New Hampshire", "NH");
			statesToAbbrev.put("New Jersey", "NJ");
			statesToAbbrev.put("New Mexico", "NM");
			statesToAbbrev.put("New York", "NY");
			statesToAbbrev.put("North Carolina", "NC");
			statesToAbbrev.put("North Dakota", "ND");
			statesToAbbrev.put("Ohio", "OH");
			statesToAbbrev.put("Oklahoma", "OK");
			statesToAbbrev.put("Oregon", "OR");
			statesToAbbrev.put("Pennsylvania", "PA");
			statesToAbbrev.put("Rhode Island", "RI");
			statesToAbbrev.put("South Carolina", "SC");
			statesToAbbrev.put("South Dakota", "SD");
			statesToAbbrev.put("Tennessee", "TN");
			statesToAbbrev.put("Texas", "TX");
			statesToAbbrev.put("Utah", "UT");
			statesToAbbrev.put("Vermont", "VT");
			statesToAbbrev.put("Virginia", "VA");
			statesToAbbrev.put("Washington", "WA");
			statesToAbbrev.put("West Virginia", "WV");
			statesToAbbrev.put("Wisconsin", "WI");
			statesToAbbrev.put("Wyoming", "WY");
		}
		
		/**
		 * Exact, case-sensitive lookup by full state name; an abbreviation or any other unknown
		 * text returns null.
		 */
		private String stateLongNameToAbbrev(String longName) {
			return statesToAbbrev.get(longName);
		}

		@Override
		public int compareTo(Location another) {
			// Orders by the display string, so locations sort by state abbreviation, then city,
			// then subarea; a location without a subarea sorts before the same city with one.
			return toString().compareTo(another.toString());
		}
	}
}
