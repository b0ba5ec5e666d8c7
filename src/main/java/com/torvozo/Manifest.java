package com.torvozo;

/**
 * Used to provide permission and metadata attributes for the manifest asset
 */

public final class Manifest {

    /**
     * Permission names used as manifest attributes.
     */
    public static final class permission {

        public static final String MAPS_RECEIVE = "com.torvozo.permission.MAPS_RECEIVE";
    }
}
