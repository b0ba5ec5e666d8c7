package com.torvozo.model;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

/**
 * Represents a garage sale item from Craigslist. The <code>label</code>
 * is the on-screen text (title of the item), and the <code>url</code> is the
 * link to the Craigslist post regarding the item. The <code>lat</code> and
 * <code>lng</code> fields are used to place the item in its proper location.
 */
public class SaleItem {

    /**
     * The default hue used to represent a selected sale.
     */
    public static final transient float DEFAULT_COLOR = 120;

    /**
     * Hue value standing for "unselected".
     */
    public static final transient float UNSELECTED = 0;

    /**
     * The display text, which ends up being the title of the sale item. It is
     * only displayed when the item is touched.
     */
    public transient String label;

    /**
     * The latitude and longitude of the item location.
     */
    public double lat, lng;

    /**
     * Text corresponding to the sale.
     */
    public transient String snippet;

    /**
     * Specifies if this saleItem has been selected by the user. Used to
     * determine if a sale has been set to be saved.
     */
    public transient boolean selected;

    /**
     * <p/>
     * Specifies the HUE of the color of the selected marker on the map. Note
     * that this needs to be a float from 0 to 360, and not a color, as when we
     * save it off we will save this number so we will have to convert it back
     * to a float.
     * </p>
     * <p/>
     * Defaults to {@link #DEFAULT_COLOR}.
     * </p>
     */
    private float selectedMarkerColor = SaleItem.DEFAULT_COLOR;

    /**
     * The unique id associated with the Craigslist site.
     */
    private String craigslistId;

    /**
     * Reference to the pin on the Google map. This lets us do things like check
     * which pin is being selected, as well as check visibility of pins
     * programatically.
     */
    private transient Marker marker;

    /**
     * The URL associated with this sale location. Shows the full Craigslist
     * posting for the item.
     */
    private transient String url;

    /**
     * Sets the hue of the selected marker and updates the marker icon.
     *
     * @param hue
     */
    public void setSelectedMarkerColor(float hue) {
        selectedMarkerColor = hue;
        changeMarkerColor();
    }

    /**
     * Returns the color selected.
     */
    public float getSelectedMarkerColor() {
        return selectedMarkerColor;
    }

    /**
     * Passes in if this object is selected. Warning: sets the color of the
     * selected marker as well.
     *
     * @param selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        changeMarkerColor();
    }

    /**
     * Rebuilds the pin icon from the current state: selected pins take the stored hue, others the
     * default marker. Does nothing until a marker is attached.
     */
    private void changeMarkerColor() {
        if (marker != null) {
            // Setting the icon can close the open info window, so its state is read first and the
            // window reopened afterwards.
            boolean shown = marker.isInfoWindowShown();
            if (selected)
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(selectedMarkerColor));
            else
                marker.setIcon(BitmapDescriptorFactory.defaultMarker());

            if (shown)
                marker.showInfoWindow();
        }
    }

    /**
     * Returns if this object is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the pin on the Google map associated with this sale item.
     *
     * @param marker
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Gets the pin for this sale.
     */
    public Marker getMarker() {
        return marker;
    }

    /**
     * Sets the URL corresponding to the Craigslist post.
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets the URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the snippet for this Craigslist post. If the snippet was not
     * set, a blank string is returned.
     */
    public String getSnippet() {
        return (snippet == null) ? "" : snippet;
    }

    /**
     * Returns associated Craigslist id.
     */
    public String getCraigslistId() {
        return craigslistId;
    }

    /**
     * Sets the Craigslist id associated with this sale.
     * @param craigslistId
     */
    public void setCraigslistId(String craigslistId) {
        this.craigslistId = craigslistId;
    }

    @Override
    public int hashCode() {
        // Hashes only lat and lng, matching equals; label, url, id and colour are ignored, so two
        // posts at the same spot count as one sale.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        SaleItem other = (SaleItem) obj;
        // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0 differs from -0.0,
        // staying consistent with hashCode.
        if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
            return false;
        if (Double.doubleToLongBits(lng) != Double.doubleToLongBits(other.lng))
            return false;
        return true;
    }

    /**
     * Gets the index of the selected hue, or -1 if it is not one of the known hues.
     */
    public int getColorIndexSelected() {
        // Exact float comparison against nine fixed hues in a fixed order; any other hue, such as
        // one loaded from older data, yields -1. For example 120, the default, gives index 3.
        int index = -1;
        if (selectedMarkerColor == 240)
            index = 0;
        else if (selectedMarkerColor == 210)
            index = 1;
        else if (selectedMarkerColor == 180)
            index = 2;
        else if (selectedMarkerColor == 120)
            index = 3;
        else if (selectedMarkerColor == 60)
            index = 4;
        else if (selectedMarkerColor == 30)
            index = 5;
        else if (selectedMarkerColor == 330)
            index = 6;
        else if (selectedMarkerColor == 300)
            index = 7;
        else if (selectedMarkerColor == 270)
            index = 8;

        return index;
    }


}
