/*
 * Lets the user pick phone numbers of accounts and hand them to the SMS screen. The block spinner
 * is filled from a local SQLite helper. A change on either spinner (other than "All Block" or
 * "Admin") queries userLogin for the chosen account type, fills three parallel arrays and shows
 * them in a grid of checkboxes through PhoneAdapter. The adapter's checkboxes write into
 * PhoneSelection, and two buttons read it back: one takes every loaded phone, the other only the
 * ticked ones. Both pass the comma-joined list to smssend under the "Phone" extra, and since the
 * arrays are replaced on each reload, earlier ticks are lost.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;
import dao.steps_block;

import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class smsofficials extends AppCompatActivity {

    /**
     * Both listeners read the selected items of both spinners, so each spinner needs an entry
     * before either listener runs.
     */
    private Spinner spinBlock,spinUsrGroup;
    /**
     * PhoneSelection, SchName and SchPhone are parallel: index i in each is the same user row. Until
     * getSMSbyGroup first fills them PhoneSelection is empty, so both buttons find no phone.
     */
    private boolean[] PhoneSelection = new boolean[0];
    private String[] SchName;
    private String[] SchPhone;
    /**
     * Holds the Phone values from the latest getSMSbyGroup call; the grid adapter takes its row
     * count from this list.
     */
    List<String> EmailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsofficials);

        spinBlock = (Spinner) findViewById(R.id.spnrBlock);
        // Fills spinBlock before its selection listener is attached below.
        loadSpinnerBlock();
        spinUsrGroup = (Spinner) findViewById(R.id.spnroffGroup);
        spinUsrGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "Admin" leaves the grid and arrays as they were; any other group
                // reloads them.
                if(!spinUsrGroup.getSelectedItem().toString().equals("Admin")) {
                    final ProgressDialog progressDialog = new ProgressDialog(smsofficials.this,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("UserName and Phone");
                    progressDialog.show();

                    // Loading runs on this thread and returns before the dismiss is scheduled, so
                    // the dialog closes one second after loading finishes.
                    EmailList = getSMSbyGroup(spinBlock.getSelectedItem().toString(), spinUsrGroup.getSelectedItem().toString());
                    GridView lv = (GridView) findViewById(R.id.lv);
                    lv.setTextFilterEnabled(true);
                    // A new adapter each time makes the grid rebuild from the freshly replaced
                    // arrays.
                    lv.setAdapter(new PhoneAdapter(smsofficials.this, EmailList));

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();

                                }
                            }, 1000);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spinBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same reload as the group listener, skipped when the block is "All Block"; the
                // rows are chosen by the group spinner's current value.
                if(!spinBlock.getSelectedItem().toString().equals("All Block")) {
                    final ProgressDialog progressDialog = new ProgressDialog(smsofficials.this,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("UserName & Email");
                    progressDialog.show();

                    EmailList = getSMSbyGroup(spinBlock.getSelectedItem().toString(), spinUsrGroup.getSelectedItem().toString());
                    GridView lv = (GridView) findViewById(R.id.lv);
                    lv.setTextFilterEnabled(true);
                    lv.setAdapter(new PhoneAdapter(smsofficials.this, EmailList));

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();

                                }
                            }, 1000);

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Sends every loaded phone to smssend, ticked or not.
        final Button selectBtn = (Button) findViewById(R.id.btnSelectAll);
        selectBtn.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(smsofficials.this,
                        R.style.AppTheme_Dark_Dialog);
                // Disabled while the dialog shows and re-enabled by the posted Runnable one second
                // later, so repeat taps in that window are ignored.
                selectBtn.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  SMS page");
                progressDialog.show();

                String PhoneList = null;
                int cnt = 0;
                // Select all phones regardless of the checkbox state
                for (int i = 0, l = PhoneSelection.length; i < l; i++) {
                    cnt++;
                    // For SchPhone {"98", "", "97"} this builds "98, , 97"; an empty phone still
                    // adds its ", " separator.
                    if (PhoneList == null)
                        PhoneList = SchPhone[i];
                    else
                        PhoneList = PhoneList + ", " + SchPhone[i];
                }

                // cnt is zero only when no rows are loaded, for example before any spinner
                // selection or for a group with no accounts.
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone",
                            Toast.LENGTH_LONG).show();
                     } else {


                    // smssend reads this list from the "Phone" extra and, because it contains
                    // commas when more than one phone is loaded, sends to each part.
                    Intent intent = new Intent(smsofficials.this, smssend.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Phone", PhoneList);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(), "You've selected Total " + cnt + " Phone(s).",
                            Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", PhoneList);
                }

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                selectBtn.setEnabled(true);
                                progressDialog.dismiss();

                            }
                        }, 1000);


            }
        });


        // Sends to smssend only the rows whose PhoneSelection entry is true; the ticks themselves
        // stay as they are.
        final Button ClearBtn = (Button) findViewById(R.id.btnClear);
        ClearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(smsofficials.this,
                        R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Phone page");
                progressDialog.show();
                ClearBtn.setEnabled(false);

                String PhoneList = null;
                int cnt = 0;
                // Collect only the checked phones
                for (int i = 0, l = PhoneSelection.length; i < l; i++) {
                    // With PhoneSelection {true, false, true} and SchPhone {"a", "b", "c"}, the
                    // list becomes "a, c" and cnt becomes 2.
                    if (PhoneSelection[i]) {
                        cnt++;
                        if (PhoneList == null)
                            PhoneList = SchPhone[i];
                        else
                            PhoneList = PhoneList + ", " + SchPhone[i];

                    }
                }

                // Reached when nothing is ticked; no screen is started.
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone",
                            Toast.LENGTH_LONG).show();


                } else {

                    Toast.makeText(getApplicationContext(), "You've selected Total " + cnt + " Phone(s).",
                            Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(smsofficials.this, smssend.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Phone", PhoneList);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    Log.d("SelectedEmail", PhoneList);
                }
                new android.os.Handler().postDelayed(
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
     * Reads block names from the local SQLite database through steps_block and shows them in
     * spinBlock using the platform's plain spinner layouts, in the order getAllBlocks returns
     * them.
     */
    private void loadSpinnerBlock() {
        // database handler
        DatabaseOpenHelper db = new DatabaseOpenHelper(this);

        // Spinner Drop down elements
        List<String> lables = new steps_block(db.getReadableDatabase()).getAllBlocks("0607");
        Log.d("Block Reading", "Step4");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinBlock.setAdapter(dataAdapter);

    }

    /**
     * Counts rows by running sql on its own connection and stepping through every result. It
     * returns 0 when no connection is available or when an SQLException is thrown before the loop.
     */
    int getRowsCount(String sql){
        int rsetcnt=0;
        try {

            Connection con = null;
            con = dbconnection.getConnection();
            if (con != null) {
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    rsetcnt++;
                }

                con.close();
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rsetcnt;

    }

    /**
     * Replaces SchPhone, SchName and PhoneSelection with arrays for the accounts whose AccType
     * matches Group through LIKE, and returns their phones. Group is placed in the SQL text
     * between single quotes. When getConnection returns null, the arrays keep their previous
     * contents while the returned list is empty. On an SQLException the list holds whatever rows
     * were added before it.
     */
    private List<String> getSMSbyGroup(String block, String Group) {

        List<String> labels = new ArrayList<>();

        try {

            Connection con = null;
            con = dbconnection.getConnection();
            if (con != null) {
                Statement stmt = con.createStatement();
                String sql="";

                sql="select UserName ,Phone from userLogin  where ACCType like '"+Group+"'";

                ResultSet rs = stmt.executeQuery(sql);
                int cnt=0;
                // The arrays are sized by a second run of the same query; rows beyond that count
                // (or all, when the count fails) are left out.
                int rsetcnt=getRowsCount(sql);
                // All three arrays are created together with one length, so every index stays
                // aligned and all earlier ticks are dropped.
                SchPhone = new String[rsetcnt];
                SchName = new String[rsetcnt];
                PhoneSelection = new boolean[rsetcnt];
                while (cnt < rsetcnt && rs.next()) {
                    // adding to list
                    labels.add(rs.getString("Phone"));
                    // labels and SchPhone hold the same rows in the same order. The adapter
                    // takes its count from labels but its text from the arrays, where a null column
                    // is kept as "" (smssend skips an empty number).
                    SchPhone[cnt] = rs.getString("Phone") != null ? rs.getString("Phone") : "";
                    // The SELECT names UserName but this reads USERNAME; JDBC matches column
                    // labels without regard to case.
                    SchName[cnt] = rs.getString("USERNAME") != null ? rs.getString("USERNAME") : "";
                    cnt++;
                }
                con.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return labels;
    }

    /**
     * Shows one grid cell per entry of lis. Each cell takes its name and phone from SchName and
     * SchPhone at the same position and keeps its checkbox in step with PhoneSelection. As an
     * inner class it reads the activity's current arrays, so they must be at least as long as lis.
     */
    public class PhoneAdapter extends BaseAdapter {


        private Context context;
        private LayoutInflater mInflater;
        private List<String> lis;

        /**
         * Only obtains the inflater; the activity builds its adapters with the two-argument
         * constructor.
         */
        public PhoneAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public PhoneAdapter(Context context, List<String> lis) {
            this.context = context;
            this.lis = lis;
        }

        @Override
        public int getCount() {
            return lis.size();
        }

        /**
         * Returns the position itself rather than a list entry.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The inflater is fetched from the activity on every call, so it is set whichever
            // constructor built the adapter.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled views keep their ViewHolder in the tag, so the two findViewById lookups
            // happen only when a cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater
                        .inflate(R.layout.emalcheckbox, null);


                holder.txtview = (TextView) convertView.findViewById(R.id.txtGrSchName);
                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.checkBox1);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkbox id is set to the row position, so the click listener attached on each
            // bind finds the right PhoneSelection index even after the view is recycled for
            // another row.
            holder.checkbox.setId(position);
            holder.txtview.setId(position);


            holder.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    // Flips the stored state and mirrors it to the box: a tap on row 2 while
                    // PhoneSelection[2] is false sets both to true.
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
            // Restoring the checked state on each bind stops a recycled cell from showing the tick
            // of the row it displayed before.
            holder.checkbox.setChecked(PhoneSelection[position]);
            holder.id = position;


            return convertView;
        }
    }

    /**
     * Caches a cell's two child views; id records the position the cell was last bound to.
     */
    class ViewHolder {
        TextView txtview;
        CheckBox checkbox;
        int id;
    }

}
