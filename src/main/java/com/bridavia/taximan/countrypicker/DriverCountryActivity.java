package com.bridavia.taximan.countrypicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridavia.taximan.DriverSignupActivity;
import com.bridavia.taximan.R;

import java.util.Arrays;

/**
 * Lists the countries of R.array.country_names; a pick opens the driver sign-up form with the
 * country's name, dialing code and currency. PassengerCountryActivity opens the passenger's.
 */
public class DriverCountryActivity extends ListActivity implements CountryPickerListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.country_names)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		onSelectCountry(getResources().getStringArray(R.array.country_names)[position],
				getResources().getStringArray(R.array.country_codes)[position]);
	}

	@Override
	public void onSelectCountry(String name, String code)
	{
		int position = Arrays.asList(getResources().getStringArray(R.array.country_names)).indexOf(name);
		Intent intent = new Intent(this, signupActivity());
		intent.putExtra("user_country", name);
		intent.putExtra("user_country_code", code);
		intent.putExtra("user_country_curency", getResources().getStringArray(R.array.country_currencies)[position]);
		startActivity(intent);
	}

	/**
	 * The sign-up form that a pick opens.
	 */
	protected Class<?> signupActivity()
	{
		return DriverSignupActivity.class;
	}
}
