/*
 * Callback for driver data fetches: results list on success, message on failure.
 */
package com.bridavia.taximan;

import java.util.List;

public interface FetchDriverDataListener {
    public void onFetchComplete(List<DriverProperty> data);
    public void onFetchFailure(String msg);
}
