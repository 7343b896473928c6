/*
 * Callback for a chosen country, giving its name and code.
 */
package com.bridavia.taximan.countrypicker;

public interface CountryPickerListener {
                void onSelectCountry(String name, String code);
}
