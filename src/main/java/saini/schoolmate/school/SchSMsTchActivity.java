/*
 * Lists the school's teachers that have phone numbers in a check-box grid and forwards chosen
 * numbers to an SMS screen. GetTeacherPhone queries the teachers in the background, fills the
 * parallel arrays SchName, SchPhone and PhoneSelection, then attaches a PhoneAdapter to the grid.
 * The adapter draws each name and number and flips PhoneSelection by grid position when a box is
 * clicked. The select-all button sends every loaded number to smssend, and the clear button sends
 * only the checked numbers to SchTchComposeSMS; both pass them as one comma-separated string under
 * the "Phone" extra.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.smssend;

public class SchSMsTchActivity extends AppCompatActivity {
    String UserName;
    List<String> EmailList;
    SessionManager session;
    ProgressDialog progressBar;

    /**
     * Parallel arrays indexed by grid position holding each teacher's name, number and checked
     * state; GetTeacherPhone.doInBackground replaces all three together.
     */
    private String[] SchPhone,SchName;
    /**
     * Starts empty, so both buttons see zero entries until the teachers have loaded.
     */
    private boolean[] PhoneSelection = new boolean[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_sms_tch);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        // Cancelable, so the user can close the spinner themselves; onPostExecute dismisses it
        // only when at least one phone was found.
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        new GetTeacherPhone().execute("");
        progressBar.show();
        final Button selectBtn = (Button)findViewById(R.id.btnSelectAll);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(SchSMsTchActivity.this, R.style.AppTheme_Dark_Dialog);
                // Disabled for one second, until the delayed runnable below re-enables it, so a
                // double tap cannot open two SMS screens.
                selectBtn.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  SMS page");
                progressDialog.show();

                int len = PhoneSelection.length;
                int cnt = 0;
                String SelectedPhone = null;
                // Every loaded phone is taken, regardless of the check boxes
                for (int i = 0; i < len; i++) {
                    cnt++;
                    // Builds "p1, p2, p3": the first number starts the string and each later one
                    // is appended after a comma and a space.
                    if (SelectedPhone == null) {
                        SelectedPhone = SchPhone[i];
                    } else {
                        SelectedPhone += ", " + SchPhone[i];
                    }
                }
                // Because every loaded phone is counted, cnt is 0 only when nothing has loaded.
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                } else {
                    // The joined string is passed to smssend under the "Phone" key.
                    Intent intent = new Intent(SchSMsTchActivity.this, smssend.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Phone", SelectedPhone);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "You've selected Total " + cnt + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", SelectedPhone);
                }
                // After 1000 ms the button is re-enabled and the dialog closed, whether or not an
                // SMS screen was opened.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                selectBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);


            }
        });

        final Button ClearBtn = (Button)findViewById(R.id.btnClear);
        ClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(SchSMsTchActivity.this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Phone page");
                progressDialog.show();
                ClearBtn.setEnabled(false);
                // Unlike the select-all button, this joins only positions whose PhoneSelection
                // entry is true; with the second and fourth boxes checked, SchPhone[1] and
                // SchPhone[3] are sent and cnt is 2.
                int len = PhoneSelection.length;
                int cnt = 0;
                String SelectedPhone = null;
                for (int i = 0; i < len; i++) {
                    if (PhoneSelection[i] == true) {
                        cnt++;
                        if (SelectedPhone == null) {
                            SelectedPhone = SchPhone[i];
                        } else {
                            SelectedPhone += ", " + SchPhone[i];
                        }
                    }
                }
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + cnt + " Phone(s).", Toast.LENGTH_LONG).show();
                    // Checked numbers go to the compose screen, not to smssend.
                    Intent intent = new Intent(SchSMsTchActivity.this, SchTchComposeSMS.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Phone", SelectedPhone);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Log.d("SelectedEmail", SelectedPhone);
                }
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                ClearBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);

            }
        });


    }

    /**
     * Caches a row's views in the inflated view's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView txtview;
        CheckBox checkbox;
        int id;

    }

    /**
     * Grid adapter over the loaded teachers: the row count comes from the list it is given, while
     * the shown text and checked state come from the activity's arrays at the same position.
     */
    public class PhoneAdapter extends BaseAdapter {
        private Context context;
        private List<String> lis;
        private LayoutInflater mInflater;

        public PhoneAdapter(Context context, List<String> lis) {
            this.context = context;
            this.lis = lis;
        }
        public PhoneAdapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return lis.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a list element.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = convertView;
            if (convertView == null)  {
                holder = new ViewHolder();
                vi = mInflater.inflate(R.layout.emalcheckbox,null);
                holder.txtview = (TextView) vi.findViewById(R.id.txtGrSchName);
                holder.checkbox = (CheckBox) vi.findViewById(R.id.checkBox1);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The view id is set to the position so the click listener can tell which
            // PhoneSelection entry to flip; this is redone on every bind because rows are
            // recycled.
            holder.checkbox.setId(position);
            holder.txtview.setId(position);
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    // PhoneSelection holds the state: the box is set to match the new array value,
                    // so the display follows the array.
                    if (PhoneSelection[id]) {
                        cb.setChecked(false);
                        PhoneSelection[id] = false;
                    } else {
                        cb.setChecked(true);
                        PhoneSelection[id] = true;
                    }
                }
            });
            holder.txtview.setText(SchName[position]);
            holder.checkbox.setText(SchPhone[position]);
            // Restores the stored state so a recycled row does not keep the check mark of the
            // teacher it showed before.
            holder.checkbox.setChecked(PhoneSelection[position]);
            holder.id = position;

            return vi;
        }

    }

    /**
     * Loads teacher names and phones on a background thread; onPostExecute fills the grid only
     * when at least one phone was found.
     */
    public class GetTeacherPhone extends AsyncTask<String, String, String> {

        /**
         * Collects the same numbers as SchPhone and is handed to the adapter as its list, so
         * getCount equals the array length.
         */
        List<String> phoneList = new ArrayList<String>();
        protected void onPostExecute(String result) {
            if(phoneList.size()>0)
            {
                EmailList=phoneList;

                GridView listView = (GridView) findViewById(R.id.lv);
                {
                    listView.setTextFilterEnabled(true);
                    listView.setAdapter(new PhoneAdapter(SchSMsTchActivity.this, EmailList));
                    progressBar.dismiss();

                }
            }
        }

        protected String doInBackground(String... strings) {
            Connection DbConn;
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // Matches accounts whose type is Teacher; the single parameter is filled with
                    // UserName, the session's "email" entry.
                    String query="select UserName ,Phone from userLogin  where ACCType like 'Teacher' and schcd =?";
                    PreparedStatement statement = DbConn.prepareStatement(query);
                    statement.setString(1, UserName);
                    ResultSet resultSet = statement.executeQuery();

                    List<String> phones = new ArrayList<String>();
                    List<String> names = new ArrayList<String>();
                    while (resultSet.next()) {
                        // a teacher without a phone number cannot be sent an SMS
                        if (resultSet.getString("Phone") == null) continue;
                        phoneList.add(resultSet.getString("Phone"));
                        phones.add(resultSet.getString("Phone").toString());
                        names.add(resultSet.getString("USERNAME").toString());
                    }
                    int count = phones.size(); // number of records the query returns
                    // The arrays are sized from the collected rows, so all three have the same
                    // length as phoneList, and PhoneSelection starts all false.
                    SchPhone= phones.toArray(new String[count]);
                    SchName=names.toArray(new String[count]);
                    PhoneSelection = new boolean[count];
                    DbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Counts the rows a query returns by stepping through the whole result set on the calling
     * thread; it returns 0 when there is no connection or the query fails.
     */
    int getRowsCount(String query) {

        int rows = 0;
        try {
            Connection DbConn = dbconnection.getConnection();
            if (DbConn != null) {
                Statement statement = DbConn.createStatement();
                ResultSet resultSet = statement.executeQuery(query);
                while (resultSet.next()) {
                    rows++;
                }
                DbConn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

}
