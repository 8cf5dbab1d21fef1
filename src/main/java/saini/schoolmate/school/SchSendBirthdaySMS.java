/*
 * Finds the students of the logged-in school and academic year whose date of birth falls on
 * today's day and month, shows each name and phone number in a grid with a check box, and hands a
 * comma-separated list of numbers to the compose screen. StudentLoad runs the query off the UI
 * thread and fills the parallel arrays StPhone, StName and EmailSelection, which the adapter and
 * both button handlers then read by grid position. onPostExecute attaches the adapter only after
 * loading ends, so the buttons find no numbers until then. One button sends every loaded number
 * and the other sends only the checked ones.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

/**
 * Lists students with a mobile number whose birthday is today and passes their phone numbers,
 * comma-separated, to SchComposeBirthdaySMS under the "Phone" extra.
 */
public class SchSendBirthdaySMS extends AppCompatActivity {

	/**
	 * Created in onCreate, and checkLogin runs before the user details are read from it.
	 */
	SessionManager session;
	/**
	 * SchCd and Ac_Year are read from the session in onCreate before StudentLoad starts, because
	 * its query binds both.
	 */
	String SchCd;
	String UserName;
	String Ac_Year;
	/**
	 * Dismissed in StudentLoad.onPostExecute once loading ends; the button handlers use their own
	 * local dialogs.
	 */
	ProgressDialog progressBar;
	/**
	 * Caches a row's views in its tag so a recycled row skips findViewById; id records the
	 * position last bound to the row.
	 */
	class ViewHolder {
		TextView txtview;
		CheckBox checkbox;
		int id;
	}

	/**
	 * Holds the mobile numbers loaded by StudentLoad and is used as the grid adapter's data; empty
	 * until a load succeeds.
	 */
	List<String> EmailList = new ArrayList<String>();

	/**
	 * The order matters: session fields are filled first, then the button listeners are set, and
	 * StudentLoad starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sch_send_birthday_sms);
		progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		session = new SessionManager(getApplicationContext());
		session.checkLogin();
		HashMap<String, String> user = session.getUserDetails();
		final String temp = user.get("Phone");
		UserName= user.get("email");
		SchCd= user.get("UDISECOCE");
		Ac_Year=user.get("AC_Year");
		
		final Button selectBtn = (Button) findViewById(R.id.btnSelectAll);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local dialog hides the field of the same name; with the button disabled it
				// blocks a second tap for the one-second delay below.
				final ProgressDialog progressBar = new ProgressDialog(
						SchSendBirthdaySMS.this, R.style.AppTheme_Dark_Dialog);
				selectBtn.setEnabled(false);
				progressBar.setIndeterminate(true);
				progressBar.setMessage("Loading  SMS page");
				progressBar.show();

				// Sends every loaded phone number, regardless of the check boxes
				String selected1 = null;
				int cnt2 = 0;
				// EmailSelection and StPhone are assigned only by StudentLoad or getMobile. Until
				// one of them has run, EmailSelection is empty and StPhone is null.
				for (int i = 0; i < EmailSelection.length; i++) {
					cnt2++;

					// Starting from null avoids a leading separator: phones "111" and "222" give
					// "111, 222". If nothing is loaded, selected1 stays null.
					if (selected1 == null) {
						selected1 = StPhone[i];
					} else {
						selected1 = selected1 + ", " + StPhone[i];
					}

				}

				if (cnt2 == 0) {
					Toast.makeText(getApplicationContext(),
							"Please select at least one Phone",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							"You've selected Total " + cnt2 + " Phone(s).",
							Toast.LENGTH_LONG).show();
					Log.d("SelectedEmail", selected1);
				}

				// The compose screen is started only when a phone was picked.
				Intent intent = new Intent(SchSendBirthdaySMS.this,
						SchComposeBirthdaySMS.class);
				Bundle extras = new Bundle();
				extras.putString("Phone", selected1);
				intent.putExtras(extras);
				if (cnt2 > 0) startActivity(intent);
				// Re-enables the button and closes the dialog after 1000 ms, whether or not the
				// compose screen was started.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						selectBtn.setEnabled(true);
						progressBar.dismiss();
					}
				}, 1000);

			}
		});

		// End Select All

		// Start Clear

		final Button ClearBtn = (Button) findViewById(R.id.btnClear);
		ClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog progressBar = new ProgressDialog(
						SchSendBirthdaySMS.this, R.style.AppTheme_Dark_Dialog);
				progressBar.setIndeterminate(true);
				progressBar.setMessage("Loading  Phone page");
				progressBar.show();
				ClearBtn.setEnabled(false);
				// Sends only the checked phone numbers
				String selected1 = null;
				int cnt2 = 0;
				// Only flagged rows count: flags {true, false, true} with phones a, b, c give "a,
				// c" and cnt2 = 2.
				for (int i = 0; i < EmailSelection.length; i++) {
					if (EmailSelection[i]) {
						cnt2++;

						if (selected1 == null) {
							selected1 = StPhone[i];
						} else {
							selected1 = selected1 + ", " + StPhone[i];
						}
					}
				}

				if (cnt2 == 0) {
					Toast.makeText(getApplicationContext(),
							"Please select at least one Phone",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"You've selected Total " + cnt2 + " Phone(s).",
							Toast.LENGTH_LONG).show();
					Log.d("SelectedEmail", selected1);
				}
				Intent intent = new Intent(SchSendBirthdaySMS.this,
						SchComposeBirthdaySMS.class);
				Bundle extras = new Bundle();
				extras.putString("Phone", selected1);
				intent.putExtras(extras);
				if (cnt2 > 0) startActivity(intent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ClearBtn.setEnabled(true);
						progressBar.dismiss();
					}
				}, 1000);
			}
		});

		// End Clear

		new StudentLoad().execute("");

	}

	/**
	 * StPhone, StName and EmailSelection always have the same length after a load, and index i in
	 * each is grid row i.
	 */
	private String[] StPhone;
	private String[] StName;
	private String StEmail;
	/**
	 * Starts empty, so the button loops run zero times before any load has finished.
	 */
	private boolean[] EmailSelection = new boolean[0];

	/**
	 * Loads every student with a mobile number in one class of a school for the current Ac_Year,
	 * returns the numbers, and replaces the shared arrays. Every selection is cleared. If there is
	 * no connection or an SQLException occurs, the arrays keep their old values.
	 */
	private List<String> getMobile(String stClassID, String schCd) {
		List<String> MobileList = new ArrayList<String>();
		try {
			Connection con = dbconnection.getConnection();
			PreparedStatement statement;
			if (con != null) {
				String querystr = "select STUDENTNAME,Mobile from  STEPS_STUDATA where schcd = ?"
						+ " and curClass = ?"
						+ " and  Ac_Year = ? ";
				statement = con.prepareStatement(querystr);
				statement.setString(1, schCd);
				statement.setString(2, stClassID);
				statement.setString(3, Ac_Year);
				ResultSet rs = statement.executeQuery();
				List<String> phones = new ArrayList<String>();
				List<String> names = new ArrayList<String>();
				while (rs.next()) {
					String mobile = rs.getString("MOBILE");
					// a student without a mobile number cannot be sent an SMS
					if (mobile == null) continue;
					MobileList.add(mobile);
					phones.add(mobile.toString());
					names.add(rs.getString("STUDENTNAME").toString());
				}
				StPhone = phones.toArray(new String[phones.size()]);
				StName = names.toArray(new String[names.size()]);
				EmailSelection = new boolean[phones.size()];
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return MobileList;

	}

	/**
	 * Counts the rows of a query by stepping through the result set; returns 0 with no connection,
	 * and only the rows counted so far if an SQLException occurs.
	 */
	int getRowsCount(String querystr) {
		Connection con;
		Statement statement;
		int rowCount = 0;
		try {
			con = dbconnection.getConnection();
			if (con != null) {
				statement = con.createStatement();
				ResultSet rs = statement.executeQuery(querystr);
				while (rs.next()) {
					rowCount++;
				}
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowCount;
	}

	/**
	 * getCount uses the list's size, but rows read StName and StPhone by position, so the list
	 * must match the arrays in length. StudentLoad keeps them matched by adding each mobile to
	 * both.
	 */
	public class EmailAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;
		private LayoutInflater mInflater;

		public EmailAdapter(Context c, List<String> list) {
			this.context = c;
			this.list = list;
		}

		public EmailAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself, not the phone string.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// Looked up on every call because the two-argument constructor does not set mInflater.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.emalcheckbox, null);
				holder.txtview = (TextView) view.findViewById(R.id.txtGrSchName);
				holder.checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The check box's id carries the row index to the click listener; it is reset on each
			// bind, so a recycled view gets its new position.
			holder.checkbox.setId(position);
			holder.txtview.setId(position);

			// Flips the stored flag and sets the box to match, so EmailSelection, not the widget,
			// holds the selection.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					if (EmailSelection[id]) {
						cb.setChecked(false);
						EmailSelection[id] = false;
					} else {
						cb.setChecked(true);
						EmailSelection[id] = true;
					}
				}
			});

			holder.txtview.setText(StName[position]);
			holder.checkbox.setText(StPhone[position]);

			// Restores the state from the array so a recycled row does not show the previous row's
			// check.
			holder.checkbox.setChecked(EmailSelection[position]);
			holder.id = position;

			return view;
		}
	}

	/**
	 * doInBackground queries the database off the UI thread and writes the shared arrays;
	 * onPostExecute then builds the grid on the UI thread.
	 */
	public class StudentLoad extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				List<String> MobileList = new ArrayList<String>();
				Connection con = dbconnection.getConnection();
				PreparedStatement statement;
				if (con != null) {
					
					// Today's day and month become two-digit text, so 5 March gives DD "05" and MM
					// "03"; both are bound as strings against the DOB's day and month.
					Date dt = Calendar.getInstance().getTime();
					String DD = (String) DateFormat.format("dd", dt);   
					String MM = (String) DateFormat.format("MM", dt);
					
					Log.d("hitesh Day",DD);
					Log.d("hitesh Month",MM);
					
					// Sorted by name, so grid rows appear in alphabetical order.
					String querystr = "select STUDENTNAME,Mobile from  STEPS_STUDATA where schcd = ?"
							+ " and Day(CONVERT(DateTime, DOB))= ?"
							+ " and  Month(CONVERT(DateTime, DOB)) = ?"
							+ " and   Ac_Year = ? order by STUDENTNAME";
					statement = con.prepareStatement(querystr);
					statement.setString(1, SchCd);
					statement.setString(2, DD);
					statement.setString(3, MM);
					statement.setString(4, Ac_Year);
					
					ResultSet rs = statement.executeQuery();
					List<String> phones = new ArrayList<String>();
					List<String> names = new ArrayList<String>();
					while (rs.next()) {
						String mobile = rs.getString("MOBILE");
						// a student without a mobile number cannot be sent an SMS
						if (mobile == null) continue;
						MobileList.add(mobile);
						phones.add(mobile.toString());
						names.add(rs.getString("STUDENTNAME").toString());
					}
					// New arrays replace the old ones, and the fresh boolean array leaves every
					// row unchecked.
					StPhone = phones.toArray(new String[phones.size()]);
					StName = names.toArray(new String[names.size()]);
					EmailSelection = new boolean[phones.size()];
					con.close();
					// EmailList is set only when a connection was obtained. If loading fails, it
					// keeps its previous value, which is empty on the first run.
					EmailList = MobileList;
				}
			} catch (IOError ei) {
				Log.d("hitesh", ei.getMessage().toString());
			} catch (AndroidRuntimeException ea) {
				Log.d("hitesh", ea.getMessage().toString());
			} catch (NullPointerException en) {
				Log.d("hitesh", en.getMessage().toString());
			} catch (Exception ex) {
				Log.d("hitesh Date Error", ex.getMessage().toString());
			}
			// Every failure above is only logged, so the task always finishes and onPostExecute
			// still runs with whatever EmailList holds.
			return "";

		}
		@Override
		protected void onPostExecute(String args) {
			try {
				// Any exception while attaching the grid is swallowed, leaving the screen without
				// rows.
				progressBar.dismiss();
				GridView listView = (GridView) findViewById(R.id.lv);
				listView.setTextFilterEnabled(true);
				// A new adapter wraps the current EmailList on each load, so the grid shows the
				// latest results.
				listView.setAdapter(new EmailAdapter(SchSendBirthdaySMS.this, EmailList));
			} catch (Exception ett) {
			}
		}
	}

}
