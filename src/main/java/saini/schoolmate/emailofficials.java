/*
 * Lets the user filter accounts by block and account group, lists their names and email addresses
 * in a checkbox grid, and passes chosen addresses to sendemail. Changing either spinner calls
 * getEmailIdbyGroup, which queries userLogin over JDBC and fills three index-aligned arrays
 * (SchEMail, SchName and EmailSelection) alongside the list it returns. EmailAdapter renders rows
 * from those arrays and records checkbox state in EmailSelection. The two buttons read the arrays
 * to build a comma-separated address string and start sendemail with it under the key EmailTo.
 * Every reload replaces the arrays, which also clears earlier selections.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class emailofficials extends AppCompatActivity {
    private Spinner spinBlock,spinUsrGroup;
    /**
     * Starts empty so the button loops run zero times before any list is loaded; after a load it
     * holds one flag per row, aligned with SchEMail and SchName.
     */
    private boolean EmailSelection[] = new boolean[0];
    List<String> EmailList;
    /**
     * Both arrays are indexed like EmailSelection and the grid positions: index k holds the k-th
     * row of the last query.
     */
    private String[] SchName, SchEMail;

    /**
     * Caches one row's text view and checkbox in the row view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView txtview;
        CheckBox checkbox;
        int id;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailofficials);
        spinBlock = (Spinner) findViewById(R.id.spnrBlock);
        //loading spinner block
        loadSpinnerBlock();
        spinUsrGroup = (Spinner) findViewById(R.id.spnroffGroup);
        //listener on spinner for Email generation
        spinUsrGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Groups whose name contains "Admin" load nothing and leave the current grid and
                // arrays as they are.
                if (spinUsrGroup.getSelectedItem().toString().contains("Admin")) {
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(emailofficials.this,R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("UserName and Email ");
                    progressDialog.show();
                    // The query runs here on the UI thread before the delayed dismissal is posted,
                    // so the dialog closes one second after the grid has already been filled.
                    EmailList = getEmailIdbyGroup(spinBlock.getSelectedItem().toString(),spinUsrGroup.getSelectedItem().toString());
                    GridView listView = (GridView) findViewById(R.id.lv);
                    listView.setTextFilterEnabled(true);
                    // A new adapter is built on each reload and reads its rows from the freshly
                    // replaced arrays.
                    listView.setAdapter(new EmailAdapter(emailofficials.this,EmailList));
                    new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //listener on spinner for Email generation
        spinBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The placeholder "Select Block" loads nothing; any other block reloads the grid,
                // filtered by the current group selection as well.
                if (!"Select Block".equals(spinBlock.getSelectedItem().toString())) {
                    final ProgressDialog progressDialog = new ProgressDialog(emailofficials.this,R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("UserName & Email");
                    progressDialog.show();
                    EmailList = getEmailIdbyGroup(spinBlock.getSelectedItem().toString(), spinUsrGroup.getSelectedItem().toString());
                    GridView listView = (GridView) findViewById(R.id.lv);
                    listView.setTextFilterEnabled(true);
                    listView.setAdapter(new EmailAdapter(emailofficials.this,EmailList));
                    new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final Button selectBtn = (Button) findViewById(R.id.btnSelectAll);
        // listener on button click
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when no address is collected, and is then passed to sendemail as null
                // under EmailTo.
                String selectedIds = null;
                int count = 0;
                final ProgressDialog progressDialog = new ProgressDialog(emailofficials.this,R.style.AppTheme_Dark_Dialog);
                selectBtn.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();

                // This loop ignores the EmailSelection flags and appends every loaded address;
                // with rows a, b and c the result is "a, b, c" and count is 3.
                for (int i = 0; i < EmailSelection.length; i++) {
                    count++;
                    if (selectedIds == null)
                        selectedIds = SchEMail[i];
                    else
                        selectedIds = selectedIds + ", " + SchEMail[i];
                }
                // count is zero only when no rows are loaded, and sendemail is started in either
                // case.
                if (count == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Email", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),"You've selected Total " + count + " Email(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", selectedIds);
                }
                Intent i = new Intent(emailofficials.this, sendemail.class);
                Bundle mybundle = new Bundle();
                mybundle.putString("EmailTo", selectedIds);
                i.putExtras(mybundle);
                startActivity(i);
                // Re-enables the button and closes the dialog one second later, by which time
                // sendemail is already starting.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                selectBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);


            }
        });
        final Button ClearBtn = (Button) findViewById(R.id.btnClear);
        //listener on button click
        ClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedIds = null;
                final ProgressDialog progressDialog = new ProgressDialog(emailofficials.this,R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();
                int count = 0;
                ClearBtn.setEnabled(false);

                // Only rows whose EmailSelection flag is set are joined; for example, flags [true,
                // false, true] over a, b and c give "a, c" and a count of 2.
                for (int i = 0; i < EmailSelection.length; i++) {
                    if (EmailSelection[i]) {
                        count++;
                        if (selectedIds == null)
                            selectedIds = SchEMail[i];
                        else
                            selectedIds = selectedIds + ", " + SchEMail[i];
                    }
                }
                // With no checked rows a toast asks for a selection, but sendemail is still
                // started with a null EmailTo.
                if (count == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Email", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),"You've selected Total " + count + " Email(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", selectedIds);
                }
                Intent i = new Intent(emailofficials.this, sendemail.class);
                Bundle mybundle = new Bundle();
                mybundle.putString("EmailTo", selectedIds);
                i.putExtras(mybundle);
                startActivity(i);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                ClearBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }
        });
    }
    //adapter for Email Grid List
    public class EmailAdapter extends BaseAdapter {
        /**
         * Only the list's size is used; row contents come from SchName and SchEMail, so the list
         * must come from the same getEmailIdbyGroup call that filled those arrays.
         */
        private List<String> emails;
        private Context context;
        private LayoutInflater mInflater;

        /**
         * Only this constructor sets the inflater; the two-argument one does not, and getView
         * covers that by fetching the inflater on every call.
         */
        public EmailAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public EmailAdapter(Context context,List<String> Email){
           this.context=context;
            emails=Email;
        }
        @Override
        public int getCount() {
            return emails.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the email address.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.emalcheckbox, null);
                holder.txtview = (TextView) convertView.findViewById(R.id.txtGrSchName);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position is stored as the checkbox's view id so the click handler can index
            // EmailSelection; it is set again on every bind because recycled views move to new
            // positions.
            holder.checkbox.setId(position);
            holder.txtview.setId(position);

            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    // EmailSelection is the source of truth: the flag is flipped and the checkbox
                    // is set to match it, so the visible state follows the array rather than the
                    // widget's own toggle.
                    if (EmailSelection[id]) {
                        cb.setChecked(false);
                        EmailSelection[id] = false;

                    } else {
                        cb.setChecked(true);
                        EmailSelection[id] = true;
                    }
                }
            });
            holder.txtview.setText(SchName[position]);
            holder.checkbox.setText(SchEMail[position]);
            // Restores the stored flag on a recycled view, which would otherwise keep the check
            // state of the row it last showed.
            holder.checkbox.setChecked(EmailSelection[position]);
            holder.id = position;
            return convertView;
        }
    }
    //load Spinner with blocks
    private void loadSpinnerBlock() {

        // Block names come from the local SQLite database through steps_block, not from the JDBC
        // server, and getAllBlocks is called with the fixed argument shown.
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(this);
        steps_block step3_block = new steps_block(databaseOpenHelper.getReadableDatabase());
        List<String> listBlock = step3_block.getAllBlocks("0607");
        Log.d("Block Reading", "Step4");
        ArrayAdapter<String> spinBlockAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, listBlock);

        spinBlockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinBlock.setAdapter(spinBlockAdapter);
    }
    /**
     * Counts rows by executing the query on its own connection and stepping through every result;
     * returns 0 if no connection is made or the query fails.
     */
    int getRowsCount(String Qry) {

        int rows = 0;
        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(Qry);
                while (rs.next()) {
                    rows++;
                }
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }
    //Generating Email ID on the basis of selected Group
    private List<String> getEmailIdbyGroup(String spinBlock, String usrGr) {
        List<String> emailsList = new ArrayList<>();
        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {
                Log.w("Connection", "open");
                Log.w("Loading School",spinBlock);
                // usrGr and the block name are placed inside LIKE patterns, so any % or _ in them
                // act as wildcards; accounts with a null email are excluded.
                String qry = "select UserName ,email from userLogin  where ACCType like '"+ usrGr+"' and email is not null";
                // "All Block" skips the block filter; any other name limits accounts to the blkcd
                // values of blocks whose name matches it.
                if (!"All Block".equals(spinBlock)) qry += " and blkcd in (select blkcd from steps_Block where BLKNAME like '" + spinBlock + "')";
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(qry);
                int k=0;
                // The same query is run a second time through getRowsCount, so the arrays can be
                // given a fixed length before rows are copied into them.
                int rows = getRowsCount(qry);
                SchEMail = new String[rows];
                SchName = new String[rows];
                // The new flags are all false, which drops every earlier selection on each reload.
                EmailSelection = new boolean[rows];
                while (rs.next()) {
                    // JDBC matches column labels regardless of case, so "EMAIL" and "USERNAME"
                    // find the email and UserName columns selected above.
                    emailsList.add(rs.getString("EMAIL"));
                    SchEMail[k] = rs.getString("EMAIL").toString();
                    SchName[k] = rs.getString("USERNAME").toString();
                    k++;
                }
                // On an SQLException the returned list holds only the rows read before the
                // failure.
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return emailsList;
    }
}
