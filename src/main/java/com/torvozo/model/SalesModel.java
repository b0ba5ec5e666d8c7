package com.torvozo.model;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torvozo.AnalyticsHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Maintains the list of known sales.
 */
public class SalesModel {

    /**
     * Pointer to the map.
     */
    private GoogleMap map;

    /**
     * This represents if the user wants to hide unsaved sales or not. An
     * unsaved sale is defined as not being selected.
     */
    private boolean hideUnsavedSales = false;

    /**
     * Formatting object for legacy saved dates.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Preferences where saved sales are stored.
     */
    private SharedPreferences preferences;

    /**
     * Data model.
     */
    private ArrayList<SaleItem> sales;

    /**
     * Public flag that clear() resets; it is never set to true in this class.
     */
    public boolean hasContent = false;

    private HashSet<SavedSale> savedSales;

    /**
     * Constructor
     *
     * @param map
     * @param preferences
     */
    public SalesModel(GoogleMap map, SharedPreferences preferences) {
        this.map = map;
        this.preferences = preferences;
        sales = new ArrayList<SaleItem>();
        // Saved sales load before legacy ones so that legacy entries are merged into the same set,
        // and entries already present by position are kept as they are.
        savedSales = loadSavedSales();
        HashSet<LegacySale> legacySales = loadLegacySales();
        addLegacySales(legacySales);
    }

    /**
     * Converts the legacy sales {@link LegacySale}s to {@link SavedSale}s and
     * stores them to the saved sales collection to be persistent on the next
     * save.
     *
     * @param legacySales
     */
    private void addLegacySales(HashSet<LegacySale> legacySales) {
        Iterator<LegacySale> iterator = legacySales.iterator();
        while (iterator.hasNext()) {
            LegacySale legacySale = iterator.next();

            // The item is flagged selected through the field directly, then given its hue; no
            // marker exists yet, so no icon changes.
            SaleItem saleItem = new SaleItem();
            saleItem.lat = legacySale.position.latitude;
            saleItem.lng = legacySale.position.longitude;
            saleItem.selected = true;
            saleItem.setSelectedMarkerColor(legacySale.hue);

            SavedSale savedSale = new SavedSale(saleItem, legacySale.date);
            savedSales.add(savedSale);
        }
    }

    /**
     * Adds all sales to the internal data model, removing duplicates, and
     * applies the saved selections to them.
     *
     * @param saleItems
     */
    public void addAllSales(ArrayList<SaleItem> saleItems) {
        sales.addAll(saleItems);

        // remove duplicates
        HashSet<SaleItem> cleanedUp = new HashSet<SaleItem>(sales);
        sales.clear();
        sales.addAll(cleanedUp);
        // Only marks selection state; markers are not rebuilt here.
        applySavedSelections();
    }

    /**
     * Clears the data model (removes all entries) and clears the map markers.
     * This should be done prior to finding a new set of sales.
     */
    public void clear() {
        hasContent = false;
        sales.clear();
        updateMarkers();
    }

    /**
     * Returns the total number of sale items in the model.
     */
    public int getSize() {
        // The null check is defensive; the constructor always creates the list.
        return (sales == null) ? 0 : sales.size();
    }

    /**
     * Returns all of the {@link SaleItem}s in the model.
     */
    public ArrayList<SaleItem> getAll() {
        return new ArrayList<SaleItem>(sales);
    }

    /**
     * Returns a sale at the given index.
     *
     * @param i
     */
    public SaleItem get(int i) {
        return sales.get(i);
    }

    /**
     * Gets a {@link SaleItem} at the requested latitude and longitude.
     *
     * @param lat
     * @param lng
     * @return null if the coordinates was unable to be found
     */
    public SaleItem get(double lat, double lng) {
        SaleItem item = null;
        final int size = getSize();
        for (int i = 0; i < size; i++) {
            SaleItem temp = get(i);
            // Exact double equality, so the coordinates must match the stored values bit for bit,
            // which is the same rule equals uses.
            if (temp.lat == lat && temp.lng == lng) {
                item = temp;
                break;
            }
        }
        return item;
    }

    /**
     * Finds a {@link SaleItem} based on its id.
     *
     * @param id
     * @return null if not found
     */
    public SaleItem getByCraigslistId(String id) {
        SaleItem item = null;
        final int size = getSize();
        for (int i = 0; i < size; i++) {
            SaleItem temp = get(i);
            String tempId = temp.getCraigslistId();
            if (tempId != null && tempId.equals(id)) {
                item = temp;
                break;
            }
        }
        return item;
    }

    /**
     * Gets a {@link SaleItem} at the requested marker
     *
     * @param marker
     * @return null if the marker was unable to be found
     */
    public SaleItem get(Marker marker) {
        SaleItem item = null;
        final int size = getSize();
        for (int i = 0; i < size; i++) {
            SaleItem temp = get(i);
            // Every item must already have a marker, or getMarker() returns null and this throws.
            if (temp.getMarker().equals(marker)) {
                item = temp;
                break;
            }
        }
        return item;
    }

    /**
     * True if the user does want to hide unsaved sales, false if not.
     */
    public boolean getHideUnsavedSales() {
        return hideUnsavedSales;
    }

    /**
     * Set if this model should show unsaved sales or not.
     *
     * @param hideUnsavedSales
     */
    public void setHideUnsavedSales(boolean hideUnsavedSales) {
        this.hideUnsavedSales = hideUnsavedSales;
        updateMarkerVisibility();
    }

    /**
     * Takes a list of Craigslist sales and compares it to the sales currently
     * in the model. A sale already in the model is returned as the existing
     * instance. A new sale is added to the model, marked as selected if it
     * matches a saved sale, and given a pin on the map.
     *
     * @param craiglistModel
     * @return a list representing the current list of {@link SaleItem}s on the
     * map
     */
    public ArrayList<SaleItem> getOrAddItems(ArrayList<SaleItem> craiglistModel) {
        ArrayList<SaleItem> result = new ArrayList<SaleItem>();
        Iterator<SaleItem> iterator = craiglistModel.iterator();
        while (iterator.hasNext()) {
            SaleItem item = iterator.next();
            // contains and indexOf use coordinate equality, so an incoming item with the same
            // position is replaced by the instance already in the model, keeping its marker and
            // selection.
            if (sales.contains(item))
                result.add(sales.get(sales.indexOf(item)));
            else {
                sales.add(item);

                // The first saved sale at the same position wins.
                if (savedSales != null) {
                    Iterator<SavedSale> iter = savedSales.iterator();
                    while (iter.hasNext()) {
                        SavedSale saved = iter.next();
                        SaleItem savedItem = saved.getSale();
                        if (savedItem.equals(item)) {
                            item.setSelected(true);
                            item.setSelectedMarkerColor(savedItem.getSelectedMarkerColor());
                            break;
                        }
                    }
                }

                MarkerOptions options = new MarkerOptions().position(
                        new LatLng(item.lat, item.lng)).title(
                        StringUtils.abbreviate(item.label, 15));

                if (item.isSelected())
                    options.icon(BitmapDescriptorFactory
                            .defaultMarker(item.getSelectedMarkerColor()));
                // The marker must be attached before updateMarkerVisibility runs, since that
                // method dereferences every item's marker.
                item.setMarker(map.addMarker(options));
                result.add(item);
            }
        }
        updateMarkerVisibility();
        return result;
    }

    /**
     * <p>
     * Updates the sales on the map view with the sales currently in our data
     * model. This method essentially returns the map to the state that the
     * model expects it to be.
     * </p>
     * <p>
     * Note that calling this method will favor the data model over the the
     * state of the markers in terms of selected status.
     * </p>
     */
    public void updateMarkers() {
        // Removes every marker on the map, including ones this model did not add, then recreates
        // one per sale from model state.
        map.clear();
        int size = sales.size();
        for (int i = 0; i < size; i++) {
            SaleItem item = sales.get(i);
            MarkerOptions options = new MarkerOptions().position(
                    new LatLng(item.lat, item.lng)).title(
                    StringUtils.abbreviate(item.label, 15));
            if (item.isSelected())
                options.icon(BitmapDescriptorFactory
                        .defaultMarker(item.getSelectedMarkerColor()));
            item.setMarker(map.addMarker(options));
        }
        updateMarkerVisibility();
    }

    /**
     * Updates the visibility of the markers based on the
     * <i>hideUnsavedSales</i> setting.
     */
    private void updateMarkerVisibility() {
        if (hideUnsavedSales) {
            Iterator<SaleItem> iterator = sales.iterator();
            while (iterator.hasNext()) {
                SaleItem item = iterator.next();
                // When hiding, selected markers are left alone rather than shown, so they keep
                // whatever visibility they already had.
                if (item.isSelected() == false)
                    item.getMarker().setVisible(false);
            }
        } else {
            Iterator<SaleItem> iterator = sales.iterator();
            while (iterator.hasNext()) {
                SaleItem item = iterator.next();
                item.getMarker().setVisible(true);
            }
        }
    }

    /**
     * Marks all of the sales that have been selected as "unselected," and clear
     * all data from the currently saved sales.
     */
    public void clearSelected() {
        int size = getSize();
        SaleItem item = null;
        for (int i = 0; i < size; i++) {
            item = get(i);
            item.setSelected(false);
            // The hue is reset along with the flag so a later reselection starts from the default
            // colour.
            item.setSelectedMarkerColor(SaleItem.DEFAULT_COLOR);
        }
        if (savedSales != null)
            savedSales.clear();

        updateMarkerVisibility();
        // Writes the now empty saved set, so cleared selections are lost from preferences too.
        persistSavedSales();
    }

    /**
     * Selects all of the marked {@link SavedSale}s. Marked sales that are not
     * in the data model are skipped.
     */
    private void applySavedSelections() {
        if (savedSales != null) {
            Iterator<SavedSale> iterator = savedSales.iterator();
            while (iterator.hasNext()) {
                SavedSale savedSale = iterator.next();
                SaleItem sale = savedSale.getSale();
                // Lookup is by position, so a saved sale only applies when a sale with the exact
                // same coordinates is loaded.
                SaleItem item = get(sale.lat, sale.lng);
                if (item != null) {
                    item.setSelected(true);
                    item.setSelectedMarkerColor(sale.getSelectedMarkerColor());
                }
            }
        }
    }

    /**
     * Creates a collection of all of the {@link SavedSale}s currently in the
     * data model. Use to persist in shared preferences.
     */
    public HashSet<SavedSale> getSavedSalesFromMap() {
        final int size = getSize();
        HashSet<SavedSale> savedSales = new HashSet<SavedSale>();
        // Every selected sale is stamped with the current time, which restarts its seven-day
        // expiry on each persist.
        Date today = new Date();
        for (int i = 0; i < size; i++) {
            SaleItem item = get(i);
            if (item.isSelected())
                savedSales.add(new SavedSale(item, today));
        }
        return savedSales;
    }

    /**
     * Loads the saved sales stored as JSON, skipping ones saved more than
     * seven days ago.
     */
    private HashSet<SavedSale> loadSavedSales() {
        HashSet<SavedSale> result = new HashSet<SavedSale>();

        Calendar expirationDate = new GregorianCalendar();
        // The cutoff is seven days before now. An entry stamped exactly at the cutoff or later is
        // kept.
        expirationDate.add(Calendar.DATE, -7);
        Date minimumDate = expirationDate.getTime();

        String json = preferences.getString("saved.sales.json", "[]");
        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat("MM/dd/yyyy").create();
            // Any parse failure, including malformed JSON or a missing date, is reported and
            // leaves the set built so far. The result may be partial but is never null.
            List<SavedSale> savedSales = gson.fromJson(json, new TypeToken<List<SavedSale>>() {
            }.getType());

            Iterator<SavedSale> iterator = savedSales.iterator();
            while (iterator.hasNext()) {
                SavedSale ss = iterator.next();
                if (!minimumDate.after(ss.getDateSaved()))
                    result.add(ss);
            }
        } catch (Exception ex) {
            AnalyticsHandler.sendException("Problem getting saved sales. JSON=" + json, ex);
        }

        return result;
    }

    /**
     * Loads sales stored in the comma-separated legacy preferences, skipping
     * ones saved more than seven days ago.
     */
    private HashSet<LegacySale> loadLegacySales() {
        Calendar expirationDate = new GregorianCalendar();
        expirationDate.add(Calendar.DATE, -7);
        Date minimumDate = expirationDate.getTime();

        String latitude = preferences.getString("saved.sales.lat", "");
        String longitude = preferences.getString("saved.sales.lng", "");
        String savedDate = preferences.getString("saved.sales.date", "");
        String savedHue = preferences.getString("saved.sales.hue", "");

        HashSet<LegacySale> savedSales = null;
        // If there are no stored latitudes there is nothing to migrate, so an empty set is
        // returned.
        if (latitude.equals("")) {
            savedSales = new HashSet<LegacySale>();
            return savedSales;
        } else {
            savedSales = new HashSet<LegacySale>();
        }

        StringTokenizer latTokens = new StringTokenizer(latitude, ",");
        StringTokenizer lngTokens = new StringTokenizer(longitude, ",");
        StringTokenizer dateTokens = new StringTokenizer(savedDate, ",");
        StringTokenizer hueTokens = new StringTokenizer(savedHue, ",");
        // Stops at the shortest of the three required lists; hues are optional, and when they run
        // out the default is used.
        while (latTokens.hasMoreTokens() && lngTokens.hasMoreTokens() && dateTokens.hasMoreTokens()) {
            String lat = latTokens.nextToken();
            String lng = lngTokens.nextToken();
            String dateText = dateTokens.nextToken();
            // accept a default hue when none was stored
            String hue = "" + SaleItem.DEFAULT_COLOR;
            if (hueTokens.hasMoreTokens())
                hue = hueTokens.nextToken();

            Date date;
            try {
                date = dateFormat.parse(dateText);
            } catch (Exception e) {
                AnalyticsHandler.sendException("reconstitutingSavedSales", e);
                // An unparsable date skips only that entry, and the loop moves on to the next one.
                continue;
            }

            if (!minimumDate.after(date)) {
                LegacySale ss = new LegacySale();
                ss.date = date;
                // Double.valueOf throws on a bad coordinate token, which is not caught here and
                // aborts the whole load.
                ss.position = new LatLng(Double.valueOf(lat),
                        Double.valueOf(lng));
                // A hue that is not a number falls back to the default instead of throwing.
                ss.hue = NumberUtils.toFloat(hue, SaleItem.DEFAULT_COLOR);
                savedSales.add(ss);
            }
        }
        return savedSales;
    }

    /**
     * Marks a provided {@link SaleItem} as "not selected." This should hide the
     * item on the map if the <i>hideUnsavedSales</i> is true, and remove it
     * from the <i>savedSales</i> collection.
     *
     * @param item
     */
    public void unselectSale(SaleItem item) {
        item.setSelected(false);
        if (hideUnsavedSales)
            item.getMarker().setVisible(false);
        // SavedSale equality depends only on the sale's coordinates, so a new wrapper removes the
        // stored entry.
        savedSales.remove(new SavedSale(item));
    }

    /**
     * Marks a provided {@link SaleItem} as selected. This should show the item
     * on the map if it is currently hidden.
     *
     * @param item
     */
    public void selectSale(SaleItem item) {
        item.setSelected(true);
        item.getMarker().setVisible(true);
        SavedSale ss = new SavedSale(item);
        // Removing first is required, since add would keep the old entry with its old date and
        // hue.
        savedSales.remove(ss);
        savedSales.add(ss);
    }

    /**
     * Persists any (created or removed) {@link SavedSale}s to the shared
     * preferences to be stored off.
     */
    public void persistSavedSales() {
        HashSet<SavedSale> savedFromMap = getSavedSalesFromMap();
        if (savedSales == null)
            savedSales = savedFromMap;
        else {
            // Saved sales not shown on the map are kept; ones that are shown are replaced with the
            // fresh ones carrying today's date.
            savedSales.removeAll(savedFromMap);
            savedSales.addAll(savedFromMap);
        }

        Gson gson = new GsonBuilder()
                .setDateFormat("MM/dd/yyyy").create();
        String json = gson.toJson(savedSales);
        Log.d("saved sales json", json);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("saved.sales.json", json);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * A sale saved in the legacy comma-separated preferences format.
     */
    static class LegacySale {
        /**
         * Equality and hashing use only position; the date and hue do not take part.
         */
        LatLng position;
        Date date;
        float hue;

        private LegacySale() {
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((position == null) ? 0 : position.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            LegacySale other = (LegacySale) obj;
            if (position == null) {
                if (other.position != null)
                    return false;
            } else if (!position.equals(other.position))
                return false;
            return true;
        }

    }
}
