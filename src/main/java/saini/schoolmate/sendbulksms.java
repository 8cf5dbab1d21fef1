/*
 * Lets the user pick a block, cluster or village, loads the matching schools' names and mobile
 * numbers into a checkbox grid, and forwards a comma-separated number string to smssend. The
 * spinner lists are filled from the DatabaseOpenHelper-backed dao classes. The grid rows come from
 * SQL run over a JDBC Connection from dbconnection.getConnection(). Each fetch method rebuilds the
 * shared arrays SchPhone, SchName and PhoneSelection as a side effect. EmailAdapter reads those
 * arrays to draw rows and writes PhoneSelection when a box is ticked. The two buttons then read
 * the same arrays to build the string they send.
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;
import dao.step_village;
import dao.steps_block;
import dao.steps_cluster;
import dao.steps_school;

import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class sendbulksms extends AppCompatActivity {
    private Spinner spinBlock,spinCRC,spinVillage,spinSCHMGT,spinSchool;

    /**
     * SchPhone, SchName and PhoneSelection are parallel arrays indexed by grid position. Each
     * fetch gives all three the same length, and a null MOBILE1 or SCHNAME is stored as an empty
     * string.
     */
    private String[] SchPhone;
    private String[] SchName;
    /**
     * Starts at length zero, so both button loops do nothing and send a null "Phone" extra until a
     * fetch has run.
     */
    private boolean[] PhoneSelection = new boolean[0];
    private String Schemail;
    /**
     * Holds the list from the last fetch. EmailAdapter takes its row count from it, which never
     * exceeds the length of the arrays.
     */
    List<String> EmailList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendbulksms);
        spinBlock = (Spinner) findViewById(R.id.spnrBlock);
        // No listener is set on this spinner. Its value is read only when a block, cluster or
        // village selection fires.
        spinSCHMGT=(Spinner)findViewById(R.id.spnrSchMGT);
        spinSchool=(Spinner)findViewById(R.id.spnrSchool);
        // Setting a new adapter normally makes a spinner report its first item. So
        // loadSpinnerBlock can trigger this listener, and the cluster and village loads inside it
        // can in turn trigger theirs.
        spinBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

       // "All Block" does nothing, so the grid and arrays keep whatever the previous selection
       // loaded.
       if(!spinBlock.getSelectedItem().toString().equals("All Block")) {
           final ProgressDialog progressDialog = new ProgressDialog(sendbulksms.this, R.style.AppTheme_Dark_Dialog);
           progressDialog.setIndeterminate(true);
           progressDialog.setMessage("Loading Cluster & Village ");
           progressDialog.show();
           loadSpinnerCRC(spinBlock.getSelectedItem().toString());
           // The arrays are reset before the fetch. If getConnection returns null, the fetch
           // leaves these empty arrays in place and EmailList comes back empty.
           SchPhone = new String[0];
           SchName = new String[0];
           PhoneSelection = new boolean[0];
           String ManagedBy;
           // This clause is appended unquoted after "schmgt" in the SQL. Choosing "Govt" gives
           // "schmgt in (1)", and any other value gives "schmgt not in (1)".
           if (spinSCHMGT.getSelectedItem().toString().equals("Govt"))
               ManagedBy = "in (1)";
           else ManagedBy = "not in (1)";
           EmailList = getEmailIdbyBlock(spinBlock.getSelectedItem().toString(), ManagedBy);

           GridView gv = (GridView) findViewById(R.id.lv);
           gv.setTextFilterEnabled(true);
           gv.setAdapter(new EmailAdapter(sendbulksms.this, EmailList));
           loadSpinnerVillage(spinBlock.getSelectedItem().toString());
           // All loading above runs synchronously inside this callback before the delayed dismiss
           // is posted. The dialog therefore closes one second after the loads return, not when
           // they finish.
           new android.os.Handler().postDelayed(
                   new Runnable() {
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
        // Spinner CRC
        spinCRC= (Spinner) findViewById(R.id.spnrCRC);
        // Unlike the block and village listeners, this one does not reset the arrays first. If
        // getConnection returns null, the previous selection's arrays stay, while the grid gets an
        // empty list and shows no rows.
        spinCRC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!spinCRC.getSelectedItem().toString().equals("Select Cluster")) {
                    final ProgressDialog progressDialog = new ProgressDialog(sendbulksms.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools.....");
                    progressDialog.show();
                    String ManagedBy;
                    if (spinSCHMGT.getSelectedItem().toString().equals("Govt"))
                        ManagedBy = "in (1)";
                    else ManagedBy = "not in (1)";
                    EmailList = getEmailIdbyCRC(spinCRC.getSelectedItem().toString(),ManagedBy);
                    GridView gv = (GridView) findViewById(R.id.lv);
                    gv.setTextFilterEnabled(true);
                    gv.setAdapter(new EmailAdapter(sendbulksms.this, EmailList));
                    loadSpinnerSchoolbyCRC(spinCRC.getSelectedItem().toString());
                    new android.os.Handler().postDelayed(
                            new Runnable() {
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
        // Spinner Village
        spinVillage= (Spinner) findViewById(R.id.spnrVill);
        // Same flow as the block listener, keyed on village name. The school spinner is filled
        // from the village's id instead of clusters and villages.
        spinVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!spinVillage.getSelectedItem().toString().equals("Select Village")) {
                    final ProgressDialog progressDialog = new ProgressDialog(sendbulksms.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools");
                    progressDialog.show();
                    SchPhone = new String[0];
                    SchName = new String[0];
                    PhoneSelection = new boolean[0];
                    String ManagedBy;
                    if (spinSCHMGT.getSelectedItem().toString().equals("Govt") )
                        ManagedBy="in (1)";
                    else ManagedBy="not in (1)";
                    EmailList = getEmailIdbyVillage(spinVillage.getSelectedItem().toString(),ManagedBy);
                    GridView gv = (GridView) findViewById(R.id.lv);
                    gv.setTextFilterEnabled(true);
                    gv.setAdapter(new EmailAdapter(sendbulksms.this, EmailList));
                    loadSpinnerSchool(spinVillage.getSelectedItem().toString());
                    new android.os.Handler().postDelayed(
                            new Runnable() {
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
        // Runs after the listeners are attached, so the first block the spinner reports goes
        // through the listener above.
        loadSpinnerBlock();
        final Button selectBtn = (Button) findViewById(R.id.btnSelectAll);
        // Ignores the checkboxes and joins every loaded number. With SchPhone {"A","","C"} the
        // result is "A, , C" with cnt 3, because empty entries from null mobiles are kept.
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(sendbulksms.this,  R.style.AppTheme_Dark_Dialog);
                selectBtn.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  SMS page");
                progressDialog.show();
                String  SelectedEmail = null;
                int cnt = 0;
                for (int i = 0; i < PhoneSelection.length; i++)
                {

                    cnt++;

                    // The first number starts the string and later ones get ", " in front, so
                    // there is no leading separator.
                    if (SelectedEmail == null )
                        SelectedEmail = SchPhone[i];
                     else
                        SelectedEmail =  SelectedEmail + ", " + SchPhone[i];

                }
                // With zero entries only a toast is shown. SelectedEmail stays null and is not
                // passed to Log.d.
                if (cnt == 0 )
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                else
                {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + cnt + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail",SelectedEmail);
                }

                // The SMS screen is started on both branches, so with nothing loaded it receives a
                // null "Phone" extra.
                Intent intObj = new Intent(sendbulksms.this, smssend.class);
                Bundle b = new Bundle();
                b.putString("Phone", SelectedEmail);

                intObj.putExtras(b);

                startActivity(intObj);
                // The button stays disabled for one second after startActivity, which blocks
                // repeated taps during that window.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                selectBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }
        });

        //for  clear button
        final Button ClearBtn = (Button) findViewById(R.id.btnClear);
        // Builds the same string as the other button, but only from rows whose PhoneSelection
        // entry is true, and also starts smssend.
        ClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(sendbulksms.this,  R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();
                ClearBtn.setEnabled(false);
                String  SelectedEmail = null;
                int cnt = 0;
                for (int i = 0; i < PhoneSelection.length; i++)
                {

                    // For example, with PhoneSelection {true,false,true} and SchPhone
                    // {"A","B","C"}, the loop sends "A, C" and cnt is 2.
                    if(PhoneSelection[i])
                    {
                        cnt++;

                        if (SelectedEmail == null )
                            SelectedEmail = SchPhone[i];
                        else
                            SelectedEmail =  SelectedEmail + ", " + SchPhone[i];
                    }
                }
                if (cnt == 0 )
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                else
                {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + cnt + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail",SelectedEmail);
                }

                Intent intObj = new Intent(sendbulksms.this, smssend.class);
                Bundle b = new Bundle();
                b.putString("Phone", SelectedEmail);

                intObj.putExtras(b);

                startActivity(intObj);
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
     * Maps the village name to its id through step_village, then lists that village's schools into
     * spinSchool. The id variable is named blockId but holds the village id.
     */
    private void loadSpinnerSchool(String villageName)
    {
        String blockId= new step_village(new DatabaseOpenHelper(this).getReadableDatabase()).getVillageId(villageName);
        List<String> allscholbyvill= new steps_school(new DatabaseOpenHelper(this).getReadableDatabase()).getAllScholByVill(blockId);
        ArrayAdapter<String> dataAdapterScholByVill = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,allscholbyvill);
        dataAdapterScholByVill.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSchool.setAdapter(dataAdapterScholByVill);
    }
    /**
     * Same two-step lookup: cluster name to cluster code through steps_cluster, then the schools
     * in that cluster.
     */
    private void loadSpinnerSchoolbyCRC(String clubterName)
    {
        String clutercode= new steps_cluster(new DatabaseOpenHelper(this).getReadableDatabase()).GetClusterIDbyName(clubterName);
        List<String> allscholbyCRC= new steps_school(new DatabaseOpenHelper(this).getReadableDatabase()).getAllScholByCRC(clutercode);
        ArrayAdapter<String> dataAdapterScholByCRC = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,allscholbyCRC);
        dataAdapterScholByCRC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSchool.setAdapter(dataAdapterScholByCRC);
    }

    private void loadSpinnerBlock() {
        // Passes a fixed code to getAllBlocks. The list it returns supplies every block name the
        // block listener can later look up.
        List<String> Allblock= new steps_block(new DatabaseOpenHelper(this).getReadableDatabase()).getAllBlocks("0607");
        Log.d("Block Reading","Step4");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,Allblock);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinBlock.setAdapter(dataAdapter);
    }
    /**
     * Resolves the block name to its id, then fills spinCRC with that block's clusters. Setting
     * this adapter can fire the cluster listener.
     */
    private void loadSpinnerCRC(String blocName){
        String blockid= new steps_block(new DatabaseOpenHelper(this).getReadableDatabase()).GetBlkId(blocName);
        List<String> Allblock= new steps_cluster(new DatabaseOpenHelper(this).getReadableDatabase()).getAllCluster(blockid);
        ArrayAdapter<String> dataAdapterCRC = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,Allblock);
        dataAdapterCRC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCRC.setAdapter(dataAdapterCRC);
    }
    /**
     * Resolves the block name to its id again and fills spinVillage. This adapter can likewise
     * fire the village listener.
     */
    private void loadSpinnerVillage(String Blkname){
        String blockId= new steps_block(new DatabaseOpenHelper(this).getReadableDatabase()).GetBlkId(Blkname);
        Log.w("Block Id is :",blockId);
        List<String> AllV= new step_village(new DatabaseOpenHelper(this).getReadableDatabase()).getAllVillage(blockId);

        ArrayAdapter<String> dataAdapterV = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,AllV);
        dataAdapterV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinVillage.setAdapter(dataAdapterV);
    }

    /**
     * The parameter is not used. The method reads every row of userLogin into maps and binds them
     * to the grid through a SimpleAdapter, replacing any EmailAdapter. It leaves the shared arrays
     * untouched, so both buttons still read the previous fetch.
     */
    void getEmailbyVillage(String blkname)
    {
        GridView gv = (GridView) findViewById(R.id.lv);
        List <Map<String, Object>> dataDB = new ArrayList<Map<String, Object>>();
        try

        {
            Connection con;

            con = dbconnection.getConnection();
            if (con != null)

            {
                Log.w("Connection", "open");

                Statement st = con.createStatement();

                ResultSet rs;

                rs = st.executeQuery("select *  from userLogin");

                while (rs.next())

                {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("SchName",rs.getString("UserName"));
                    data.put("Email", rs.getString("MOBILE1"));
                    dataDB.add(data);
                }
                String[] from = {"SchName", "MOBILE1"};
                int[] to = { R.id.txtGrSchName, R.id.checkBox1};
                SimpleAdapter adapte= new SimpleAdapter(this, dataDB,R.layout.emalcheckbox, from, to);
                gv.setAdapter(adapte);

                con.close();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }

    }

    /**
     * Counts by advancing the cursor to the end, so the same ResultSet has no rows left to read
     * afterwards. A SQLException partway through returns 0, not the partial count.
     */
    private int getRowCount(ResultSet resultSet) {
        int rowCount =0;
        try {
            while (resultSet.next()) {
                rowCount+=1;
            }
            return rowCount;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Returns the raw MOBILE1 values for schools in the named block that match the management
     * clause. It also rebuilds the three shared arrays, sized from the count query.
     */
    private List<String> getEmailIdbyBlock(String blkName,String ManagedBy)
    {
        List<String> EmailList=new ArrayList<String>();

        try

        {
            Connection con;

            con = dbconnection.getConnection();
            if (con != null)

            {
                Log.w("Connection", "open");
                Log.w("Loading School", blkName);

                Statement st = con.createStatement();

                ResultSet rs;
                // quotes in the name are doubled so it stays inside the SQL string literal
                String SQL="select schname ,Mobile1 from steps_master " +
                        "join STEPS_SCHOOL  on  steps_master.schcd = steps_school.schcd " +
                        " join steps_Block on steps_master.blkcd = steps_Block.blkcd " +
                        "where steps_Block.BLKNAME like '"+blkName.replace("'", "''")+"'" +
                        " and Steps_Master.Ac_Year='2016-17'   and Steps_Master.schmgt "+ ManagedBy ;


                rs = st.executeQuery(SQL);
               int i=0;
                // The arrays are sized by running the same query a second time on its own
                // connection. The loop below stops at that count, since i indexes straight into
                // arrays of length rows.
                int rows=getRowsCount(SQL);
                Log.w("Total  School " , blkName+"  "+ rows);
                SchPhone=new String [rows];
                SchName=new String [rows];
                PhoneSelection = new boolean [rows];

                // If the count and the first query disagree, whichever is smaller wins. With
                // rows=10 and 12 results, two schools are dropped. With rows=12 and 10 results,
                // indexes 10 and 11 stay null, but EmailList has 10 entries, so the grid never
                // reads them.
                while (i < rows && rs.next())

                {

                    // EmailList keeps a null mobile as null, while SchPhone gets "" for the same
                    // row. The grid and buttons display and send the array value.
                    EmailList.add(rs.getString("MOBILE1"));
                    SchPhone[i]= rs.getString("MOBILE1") != null ? rs.getString("MOBILE1") : "";
                    SchName[i]= rs.getString("SCHNAME") != null ? rs.getString("SCHNAME") : "";

                    i++;
                }
                con.close();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        // With no connection the list is empty and the arrays are not touched. On SQLException the
        // stack trace is printed and whatever was added before the failure is returned.
        return EmailList;
    }

    /**
     * Opens its own connection, so it counts a separate execution of the SQL, not the caller's
     * cursor. It returns 0 when getConnection gives null, and a partial count if iteration fails
     * midway.
     */
    int getRowsCount(String SQL)
    {
        int rows=0;
        ResultSet rs; Connection con;
        try {
            con = dbconnection.getConnection();
            if (con != null) {
                Statement st =  con.createStatement();
                rs = st.executeQuery(SQL);
                while (rs.next()) {
                    rows++;
                }
                con.close();
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Cluster variant of the block fetch: it joins steps_Cluster on Clucd and matches CLUNAME.
     * Sizing, null handling and the return value work the same way.
     */
    private List<String> getEmailIdbyCRC(String CRCName,String ManageBy)
    {
        List<String> EmailList=new ArrayList<String>();

        try

        { Connection con;
            con = dbconnection.getConnection();
            if (con != null)

            {   Log.w("Loading School", CRCName);
                Statement st = con.createStatement();
                ResultSet rs;


                String SQL="select schname ,Mobile1 from steps_master " +
                        "join STEPS_SCHOOL  on  steps_master.schcd = steps_school.schcd " +
                        " join steps_Cluster on steps_master.Clucd = steps_Cluster.Clucd " +
                        "where steps_Cluster.CLUNAME like '"+CRCName.replace("'", "''")+"'" +
                        " and Steps_Master.Ac_Year='2016-17'   and Steps_Master.schmgt "+ ManageBy;


                            rs = st.executeQuery(SQL);
                int i=0;
                int rows=getRowsCount(SQL);
                SchPhone=new String [rows];
                SchName=new String [rows];
                PhoneSelection = new boolean [rows];
                while (i < rows && rs.next())
                {

                    EmailList.add(rs.getString("MOBILE1"));
                    SchPhone[i]= rs.getString("MOBILE1") != null ? rs.getString("MOBILE1") : "";
                    SchName[i]= rs.getString("SCHNAME") != null ? rs.getString("SCHNAME") : "";
                    i++;
                }
                con.close();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return EmailList;
    }

    /**
     * Village variant: it joins steps_Village on Vilcd and matches VilNAME, otherwise filling the
     * arrays and list exactly as the block fetch does.
     */
    private List<String> getEmailIdbyVillage(String Village,String Managedby)
    {
        List<String> EmailList=new ArrayList<String>();

        try

        { Connection con;
            con = dbconnection.getConnection();
            if (con != null)

            {   Log.w("Connection", "open");
                Log.w("Loading School", Village);
                Statement st = con.createStatement();
                ResultSet rs;
                String SQL="select schname ,Mobile1 from steps_master " +
                        "join STEPS_SCHOOL  on  steps_master.schcd = steps_school.schcd " +
                        " join steps_Village on steps_master.Vilcd = steps_Village.Vilcd " +
                        "where steps_Village.VilNAME like '"+Village.replace("'", "''")+"'" +
                        " and Steps_Master.Ac_Year='2016-17'   and Steps_Master.schmgt "+ Managedby ;
                rs = st.executeQuery(SQL);
                int i=0;
                int rows=getRowsCount(SQL);
                SchPhone=new String [rows];
                SchName=new String [rows];
                PhoneSelection = new boolean[rows];

                while (i < rows && rs.next())

                {

                    EmailList.add(rs.getString("MOBILE1"));
                    SchPhone[i]= rs.getString("MOBILE1") != null ? rs.getString("MOBILE1") : "";
                    SchName[i]= rs.getString("SCHNAME") != null ? rs.getString("SCHNAME") : "";
                    i++;
                }
                con.close();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return EmailList;
    }
  /**
   * Draws one row per EmailList entry, with text from the outer SchName and SchPhone arrays. It
   * reads and writes the outer PhoneSelection array directly rather than copying it.
   */
  public class EmailAdapter extends BaseAdapter
    {
        private Context context;
        private List<String> lis;
        private LayoutInflater mInflater;
        /**
         * Only this constructor sets the inflater. The two-argument constructor used by the
         * listeners leaves it null, so getView fetches it.
         */
        public EmailAdapter()
        {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public EmailAdapter(Context context, List<String> lis)
        {
            this.context = context;
            this.lis = lis;
        }
        @Override
        public int getCount()
        {
            // getView indexes the outer arrays by position up to this count. The fetch methods
            // keep the list no longer than the arrays.
            return lis.size();
        }

        @Override
        public Object getItem(int pos)
        {
            // Returns the position itself, not the phone string.
            return pos;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }


        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            ViewHolder holder;
            // Fetched on every call because the two-argument constructor does not set it.
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(v == null)
            {
                v = mInflater.inflate(R.layout.emalcheckbox, null);
                holder = new ViewHolder();
                holder.txtview = (TextView) v.findViewById(R.id.txtGrSchName);
                holder.checkbox = (CheckBox) v.findViewById(R.id.checkBox1);
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)v.getTag();
            }

            // The position is stored as the view id so the shared click listener can recover which
            // row was tapped. The id is reset on every bind, so a recycled view points at its
            // current row.
            holder.checkbox.setId(pos);
            holder.txtview.setId(pos);

            // The handler sets the box from PhoneSelection rather than trusting the box's own
            // toggle. The flag is then flipped, keeping the two in step, so a tap on an unchecked
            // row marks it true.
            holder.checkbox.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    CheckBox cb = (CheckBox)v ;
                    int id = cb.getId();

                    if (PhoneSelection[id])
                    {
                        cb.setChecked(false);
                        PhoneSelection [id] = false;
                    }
                    else
                    {
                        cb.setChecked(true);
                        PhoneSelection [id] = true;
                    }
                }
            });
            holder.txtview.setText(SchName[pos]);
            holder.checkbox.setText(SchPhone[pos]);
            // A recycled view may still show the previous row's tick, so the checked state is
            // always restored from PhoneSelection.
            holder.checkbox.setChecked(PhoneSelection[pos]);
            holder.id = pos;
            return v;
        }
    }

    /**
     * Cached on each inflated row through setTag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder
    {
        TextView txtview;
        CheckBox checkbox;
        int id;
    }
}
