/*
 * Lets a user pick teachers' email addresses from a checkable grid and pass them to the sendemail
 * screen. onCreate starts the GetTeacherEmail AsyncTask, which reads teacher names and emails from
 * the database into the parallel arrays SchName and SchEMail. It sizes those arrays, together with
 * the EmailSelection flags, using getRowsCount. EmailAdapter draws one checkbox row per address
 * and records each tap in EmailSelection by row position. Both buttons build a comma-separated
 * address string from those arrays and start sendemail with it as the "EmailTo" extra.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.sendemail;

public class SchEmailTchActivity extends AppCompatActivity {

    List<String> EmailList;
    private String[] SchName,SchEMail;
    /**
     * Starts as an empty array, so either button pressed before loading finishes finds no
     * addresses and starts sendemail with a null "EmailTo".
     */
    private boolean[] EmailSelection = new boolean[0];
    SessionManager session;
    String UserName;
    // Progress Dialog
    ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_email_tch);

        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        // Read from the session but not used anywhere in this class.
        String Phone = user.get("Phone");

        UserName = user.get("email");
        progressBar = new ProgressDialog(SchEmailTchActivity.this,R.style.AppTheme_Dark_Dialog);
        // Cancelable because GetTeacherEmail dismisses it only when at least one address is found;
        // with no results, back is the only way to close it.
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        GetTeacherEmail ob = new GetTeacherEmail();
        ob.execute("");
        progressBar.show();

        final Button selectBtn =(Button)this.findViewById(R.id.btnSelectAll);

        // GET ALL EMAILS

        selectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(SchEmailTchActivity.this,R.style.AppTheme_Dark_Dialog);
                // disable button
                selectBtn.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();

                int count = 0;
                String eList=null;
                for (int i = 0 ; i < EmailSelection.length; i++)
                {
                    if (true)
                    {
                        count++;
                        if(eList==null){
                            eList=SchEMail[i];
                        }
                        else {
                            eList += ", "+ SchEMail[i];
                        }

                    }
                }
                if (count == 0)
                {
                    Toast.makeText(getApplicationContext(),
                            "Please select at least one Email",
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            "You've selected Total " + count +" Email(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", eList );
                }
                // sendemail is started even when count is 0, in which case "EmailTo" is null.
                Intent intent = new Intent(SchEmailTchActivity.this,sendemail.class);
                Bundle bundle = new Bundle();
                bundle.putString("EmailTo",eList);
                intent.putExtras(bundle);
                startActivity(intent);

                // Keeps the button disabled and the dialog up for one second after the start call,
                // so a quick second tap cannot launch sendemail again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // enable button and then dismiss progress
                        selectBtn.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, 1000);
            }

        });

        final Button ClearBtn =(Button)this.findViewById(R.id.btnClear);
        ClearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(SchEmailTchActivity.this,R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();

                ClearBtn.setEnabled(false);

                int count = 0;
                String eList=null;
                // Unlike the select button, this loop adds only the addresses whose EmailSelection
                // flag is set; with flags false, true, true it joins the second and third
                // addresses and count is 2.
                for (int i = 0 ; i < EmailSelection.length; i++)
                {

                    if (EmailSelection[i]== true)
                    {
                        count++;
                        if(eList==null){
                            eList=SchEMail[i];
                        }
                        else {
                            eList += ", "+ SchEMail[i];
                        }
                    }
                }
                if (count == 0)
                {
                    Toast.makeText(getApplicationContext(),
                            "Please select at least one Email",
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            "You've selected Total " + count +" Email(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", eList );
                }
                Intent intent = new Intent(SchEmailTchActivity.this,sendemail.class);
                Bundle bundle = new Bundle();
                bundle.putString("EmailTo",eList);
                intent.putExtras(bundle);
                startActivity(intent);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // enable button and then dismiss progress
                        ClearBtn.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, 1000);
            }
        });



    }

    public class EmailAdapter extends BaseAdapter {
        private Context context;
        private List<String> lis;
        private LayoutInflater mInflater;

        /**
         * Only this constructor sets mInflater, and onPostExecute uses the other one, so getView
         * fetches the inflater again on every call.
         */
        public EmailAdapter() {
            super();
            mInflater = (LayoutInflater)SchEmailTchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public EmailAdapter(Context context, List<String> contactlist) {
            this.context = context;
            this.lis = contactlist;

        }

        public int getCount() {
            return lis.size();
        }

        /**
         * Returns the position itself, so callers read the row data from SchName and SchEMail
         * rather than from this method.
         */
        public Object getItem(int pos) {
            return pos;
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder holder;
            mInflater = (LayoutInflater)SchEmailTchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled rows reuse their views through the ViewHolder tag; only newly inflated rows
            // call findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.emalcheckbox, null);
                holder.txtview=(TextView)view.findViewById(R.id.txtGrSchName);
                holder.checkbox = (CheckBox) view.findViewById(R.id.checkBox1);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The row index is stored as the view id so the shared click listener can tell which
            // EmailSelection slot the tapped checkbox belongs to.
            holder.checkbox.setId(position);
            holder.txtview.setId(position);

            holder.checkbox.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    // The checked state is set from the flipped array flag, so the stored
                    // selection decides the row's state rather than the checkbox's own toggle.
                    if (EmailSelection[id] == true ){
                        cb.setChecked(false);
                        EmailSelection[id] = false;
                    }
                    else
                    {
                        cb.setChecked(true);
                        EmailSelection[id] = true;
                    }

                }
            });

            holder.txtview.setText(SchName[position]);
            holder.checkbox.setText(SchEMail[position]);
            // Reapplied on every bind so a recycled checkbox shows the flag for its new position
            // and not the one it last displayed.
            holder.checkbox.setChecked(EmailSelection[position]);
            holder.id = position;

            return view;
        }
    }
    class ViewHolder{
        TextView txtview;
        CheckBox checkbox ;
        int id;
    }

    /**
     * Runs the teacher query off the UI thread; the arrays it fills are read by the adapter only
     * after onPostExecute installs it.
     */
    public class GetTeacherEmail extends AsyncTask<String, String, String> {
        List<String> EmailList1 = new ArrayList<String>();
        @Override
        protected void onPostExecute(String string) {

            // With no rows the grid is never given an adapter, and the progress dialog stays open.
            if(EmailList1.size() > 0 )
            {
                EmailList =EmailList1;
                GridView gv = (GridView) findViewById(R.id.lv);

                gv.setTextFilterEnabled(true);
                gv.setAdapter(new EmailAdapter(SchEmailTchActivity.this, EmailList));

                progressBar.dismiss();

            }
        }

        protected String doInBackground(String... args) {

            try {
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    // The school-code placeholder is bound to the session's "email" value held in
                    // UserName, and "like" without wildcards acts as an exact match on 'Teacher'.
                    String sql = "select UserName ,email from userLogin  where ACCType like 'Teacher' and SchCd =?";
                    PreparedStatement st = con.prepareStatement(sql);
                    st.setString(1, UserName);
                    ResultSet rs = st.executeQuery();

                    // Runs the same query a second time on a new connection to learn how many rows
                    // to allocate, because the ResultSet above is read only forward.
                    int totalRows=getRowsCount(sql, UserName);
                    int i=0;
                    SchEMail=new String[totalRows];
                    SchName=new String[totalRows];
                    EmailSelection=new boolean[totalRows];

                    while (rs.next()) {
                        // JDBC matches column labels without regard to case, so "EMAIL" and
                        // "USERNAME" read the email and UserName columns selected above.
                        EmailList1.add(rs.getString("EMAIL"));
                        SchEMail[i]=rs.getString("EMAIL").toString();
                        SchName[i]=rs.getString("USERNAME").toString();
                        i++;
                    }

                    // Reached only when the query succeeds; after an SQLException the connection
                    // is not closed and any rows already read remain in the list.
                    con.close();
                } }
            catch (SQLException e)
            { e.printStackTrace();
            }


            return  "";

        }

    }
    /**
     * Counts rows by walking the whole result, giving 0 when no connection is available or the
     * query throws.
     */
    int getRowsCount(String sql, String schCd){
        int i=0;
        try {
            Connection con = dbconnection.getConnection();

            if (con != null) {
                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.setString(1, schCd);
                ResultSet rs = stmt.executeQuery();

                while( rs.next() ) {
                    i++;

                }

                con.close();
            } }
        catch (SQLException e)
        { e.printStackTrace();
        }
        return i;
    }
}
