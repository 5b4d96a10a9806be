/*
 * Shows a vehicle's status screen: on creation it fetches a JSON array of readings and turns its
 * first eight entries into parallel arrays for a VehicleAdapter list. It also starts a second
 * request for the car picture, whose path comes from the first entry. Every request adds the
 * session cookie through AppController before it is queued. Tapping the user label opens a menu
 * whose first item sends a logout request. The one progress dialog field is shown only during
 * logout and is hidden on each response path.
 */
package com.renleria.autolink;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.renleria.autolink.adapter.VehicleAdapter;
import com.renleria.autolink.app.AppConfig;
import com.renleria.autolink.app.AppController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = VehicleDetailActivity.class.getSimpleName();
	/**
	 * Created in onCreate and reused; logout changes its message to the logout text, which stays
	 * for any later showing.
	 */
	private ProgressDialog pDialog;
	private RecyclerView recyclerView;
	private ImageView imgCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);

		pDialog = new ProgressDialog(this);
		// Not cancelable, so back cannot dismiss it while logout runs; only hideDialog closes it.
		pDialog.setCancelable(false);
		pDialog.setMessage("Loading ....");

		imgCar = (ImageView) findViewById(R.id.img_car);
		TextView txtUser = (TextView) findViewById(R.id.txt_user);

		txtUser.setOnClickListener(this);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		// Runs once per creation, so a recreated activity sends the request again.
		getOBDStatus();
	}

	@Override
	public void onClick(View v) {
		// Only the user label is registered with this listener; any other id is ignored.
		switch (v.getId()) {
		case R.id.txt_user:
			showUserDialog();
			break;
		default:
			break;
		}
	}

	private void getOBDStatus() {
		// GET to URL_OBD; the response must be an array of at least eight objects in a fixed
		// order, and row i of the list comes from entry i.
		JsonArrayRequest request = new JsonArrayRequest(Method.GET, AppConfig.URL_OBD, new Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Log.e(TAG, response + "");

				try {
					
					// getJSONObject throws JSONException when an index is missing or is not an
					// object, so a short array skips to the catch and no adapter is set.
					JSONObject objectBrand = response.getJSONObject(0);// Model
					JSONObject objectEngine = response.getJSONObject(1);// Engine
					JSONObject objectFuel = response.getJSONObject(2);// Fuel
					JSONObject objectMileage = response.getJSONObject(3); // Mileage
					JSONObject objectBattery = response.getJSONObject(4); // Battery
					JSONObject objectTemp = response.getJSONObject(5); // Temperature
					JSONObject objectLastRun = response.getJSONObject(6); // Last Run
					JSONObject objectSpeed = response.getJSONObject(7); // Speed

					String[] titles = { objectBrand.getString("title"), objectEngine.getString("title"),
							objectFuel.getString("title"), objectMileage.getString("title"), objectBattery.getString("title"),
							objectTemp.getString("title"), objectLastRun.getString("title"), objectSpeed.getString("title") };

					// Only the brand and battery rows carry a detail; the other slots are empty
					// strings so all four arrays stay length eight and aligned by index.
					String[] details = { objectBrand.getString("detail"), "", "", "", objectBattery.getString("detail"),
							"", "", "" };

					// Every row but the brand joins value and unit with one space, e.g. value 45
					// and unit km/h give "45 km/h".
					String[] subValues = { objectBrand.getString("value"), objectEngine.getString("value"),
							objectFuel.getString("value") + " " + objectFuel.getString("unit"),
							objectMileage.getString("value") + " " + objectMileage.getString("unit"),
							objectBattery.getString("value") + " " + objectBattery.getString("unit"),
							objectTemp.getString("value") + " " + objectTemp.getString("unit"),
							objectLastRun.getString("value") + " " + objectLastRun.getString("unit"),
							objectSpeed.getString("value") + " " + objectSpeed.getString("unit") };

					// Only the brand row has a subvalue; the rest are blank.
					String[] values = { objectBrand.getString("subvalue"), "", "", "", "", "", "", "" };

					// Removes every backslash, so an escaped path such as cars\/a.png becomes
					// cars/a.png before it is appended to URL_AUTOLINK.
					String url = objectBrand.getString("url").replace("\\", "");
					// The picture loads on its own request, so it may arrive before or after the
					// list is filled, and a failure there is only logged.
					getImageUrl(AppConfig.URL_AUTOLINK + url);
					
					// The img field picks a bundled logo by name.
					int brand = carBrand(objectBrand.getString("img"));
					
					// One entry per row, in the same order as titles.
					int[] icons = {brand, R.drawable.nozzle, 8888, R.drawable.icon_road,
							R.drawable.icon_battery, R.drawable.icon_temperature, R.drawable.icon_distance,
							R.drawable.icon_meter_b};

					RecyclerView.Adapter<VehicleAdapter.ViewHolder> adapter = new VehicleAdapter(icons, titles, details, subValues, values);
					recyclerView.setAdapter(adapter);

				} catch (Exception e) {
					// Any parse failure is only logged; the list is left as it was.
					Log.e(TAG, e.getMessage());
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "" + error.getMessage());
			}
		}) {

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Volley's base Request returns an immutable empty map, so it is swapped for a
				// HashMap before the cookie is added; a non-empty map from super is used as is.
				Map<String, String> headers = super.getHeaders();

				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				AppController.get().addSessionCookie(headers);
				Log.e(TAG, "Session Added");
				return headers;
			}
		};
		try {
			// Queued under TAG; a failure to queue is only logged and nothing retries.
			AppController.getInstance().addToRequestQueue(request, TAG);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void getImageUrl(String url) {

		// Fetches the car picture with the session cookie; max width and height of 0 tell Volley
		// not to scale the decoded bitmap down.
		ImageRequest imgRequest = new ImageRequest(url, new Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				// Volley delivers responses on the main thread, so the view can be set here.
				imgCar.setImageBitmap(response);
			}
		}, 0, 0, ScaleType.FIT_XY, Config.ARGB_8888, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getLocalizedMessage() + "");
			}
		}) {

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = super.getHeaders();

				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				AppController.get().addSessionCookie(headers);
				Log.e(TAG, "Session Added");
				return headers;
			}
		};

		try {
			AppController.get().addToRequestQueue(imgRequest, TAG);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * function to logout
	 * */
	private void logout() {

		String tag_string_req = "req_out";
		// Overwrites the shared dialog's text; it is not restored afterwards.
		pDialog.setMessage("Logging out ...");
		showDialog();
		Log.e("URL", AppConfig.URL_LOGIN);

		// Sends DELETE to the login URL with the session cookie attached by getHeaders below.
		StringRequest strReq = new StringRequest(Method.DELETE, AppConfig.URL_LOGIN, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e(TAG, "Logout Response: " + response.toString());
				// Closed before parsing so every response, valid JSON or not, dismisses the
				// dialog.
				hideDialog();

				try {
					JSONObject jObj = new JSONObject(response);

					// A missing code key throws JSONException and lands in the toast below; any
					// code other than 401 counts as success.
					if (jObj.getString("code").equals("401")) {
						// Error in logout. Get the error message
						String errorMsg = jObj.getString("message");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					} else {
						// Launch LoginActivity
						Intent intent = new Intent(VehicleDetailActivity.this, LoginActivity.class);
						startActivity(intent);
						// finish removes this screen, so back from the login screen does not
						// return here.
						finish();
					}
				} catch (JSONException e) {
					// JSON error
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Logout Error: " + error.getMessage());
				Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_LONG).show();
				// The error path hides the dialog too, so it does not stay open after a failed
				// request.
				hideDialog();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = super.getHeaders();

				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				AppController.get().addSessionCookie(headers);
				Log.e(TAG, "addSession");

				return headers;
			}
		};

		try {
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			// If queuing fails no callback will run, so the dialog is hidden here.
			hideDialog();
		}

	}

	private void showDialog() {
		// The guards keep show and dismiss from being called on a dialog already in that state.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	private void showUserDialog() {
		SharedPreferences prefs = getSharedPreferences("share_pref", Context.MODE_PRIVATE);
		// A missing key gives an empty value, so the menu line then shows only the label.
		String expire = prefs.getString("expire_pref", "");
		// setup the alert builder
		final CharSequence[] items = { "Logout", "Expire : " + expire, "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				Log.d(TAG, item + "");
				// Index 0 is Logout; the expiry line and Cancel fall to default and only close the
				// dialog, which setItems does after any tap.
				switch (item) {
				case 0:
					logout();
					break;

				default:
					break;
				}
			}
		});
		// create and show the alert builder
		AlertDialog alert = builder.create();
		alert.show();
	}

	private int carBrand(String brandName) {

		// Comparisons ignore case and the literal is the receiver, so a null name does not throw
		// and falls through to the app icon.
		if ("bmw".equalsIgnoreCase(brandName)) {
			return R.drawable.bmw;
		} else if ("chevrolet".equalsIgnoreCase(brandName)) {
			return R.drawable.chevrolet;
		} else if ("ford".equalsIgnoreCase(brandName)) {
			return R.drawable.ford;
		} else if ("honda".equalsIgnoreCase(brandName)) {
			return R.drawable.honda;
		} else if ("hyundai".equalsIgnoreCase(brandName)) {
			return R.drawable.hyundai;
		} else if ("isuzu".equalsIgnoreCase(brandName)) {
			return R.drawable.isuzu;
		} else if ("landrover".equalsIgnoreCase(brandName)) {
			return R.drawable.landrover;
		} else if ("lexus".equalsIgnoreCase(brandName)) {
			return R.drawable.lexus;
		} else if ("mazda".equalsIgnoreCase(brandName)) {
			return R.drawable.mazda;
		} else if ("mercedes".equalsIgnoreCase(brandName)) {
			return R.drawable.mercedes;
		} else if ("mitsubishi".equalsIgnoreCase(brandName)) {
			return R.drawable.mitsubishi;
		} else if ("nissan".equalsIgnoreCase(brandName)) {
			return R.drawable.nissan;
		} else if ("porsche".equalsIgnoreCase(brandName)) {
			return R.drawable.porsche;
		} else if ("suzuki".equalsIgnoreCase(brandName)) {
			return R.drawable.suzuki;
		} else if ("toyota".equalsIgnoreCase(brandName)) {
			return R.drawable.toyota;
		} else if ("volkswagen".equalsIgnoreCase(brandName)) {
			return R.drawable.volkswagen;
		} else {
			return R.drawable.app_icon;
		}
	}
}
