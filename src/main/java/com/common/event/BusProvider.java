/*
 * Holds the one Otto Bus instance that every getInstance caller shares.
 */
package com.common.event;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
