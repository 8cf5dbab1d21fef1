/*
 * Lets a user narrow schools by block, cluster or village and by management type, shows the
 * matching schools' names and emails as a checkbox grid, and hands a comma-joined address string
 * to the sendemail activity. Spinner contents come from a local database through the dao helper
 * classes, while names and emails come from a JDBC connection obtained from dbconnection. The
 * three parallel arrays SchEMail, SchName and EmailSelection are shared state: each getEmailIdby*
 * call rebuilds them, EmailAdapter reads and ticks them, and the two buttons read them. A block
 * selection fills the cluster and village spinners and reloads the grid. A cluster or village
 * selection reloads the grid and the school spinner.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners, the delayed runnables and the inner adapter all run on the main thread and share
 * these fields, so no locking guards them.
 */
public class sendbulkemail extends AppCompatActivity {
    private String Schemail;
    /**
     * One tick flag per grid row, where index i matches SchEMail[i] and SchName[i]; it starts
     * empty so the buttons see zero rows before any filter is chosen.
     */
    private boolean [] EmailSelection = new boolean[0];
    /**
     * Addresses for the rows now in the grid, in query order; each getEmailIdby* call replaces the
     * whole array rather than appending to it.
     */
    private  String [] SchEMail;
    private  String [] SchName;
    int count;

    /**
     * The list returned by the last getEmailIdby* call; the adapter takes its row count from this
     * list but its text from the arrays, so both must come from the same call.
     */
    List<String> EmailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendbulkemail);

        // spinSCHMGT is only read in this class; its selected text picks the management filter in
        // each selection listener.
        spinBlock = (Spinner) findViewById(R.id.spnrBlock);
        spinSCHMGT = (Spinner) findViewById(R.id.spnrSchMGT);
        spinSchool = (Spinner) findViewById(R.id.spnrSchool);
        spinBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                // Skips the placeholder entry "All Block"; any other name triggers the cluster,
                // grid and village reloads below, all synchronously inside this callback.
                if(!spinBlock.getSelectedItem().toString().equals("All Block")) {
                    final ProgressDialog progressDialog = new ProgressDialog(sendbulkemail.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Cluster & Village ");
                    progressDialog.show();

                    loadSpinnerCRC(spinBlock.getSelectedItem().toString());
                    // These empty arrays remain only if getEmailIdbyBlock gets no connection.
                    // On a successful query it replaces them with arrays sized to the row count.
                    SchEMail = new String [0];
                    SchName = new String [0];
                    EmailSelection = new boolean[0];
                    String SchMGT;
                    // Turns the management spinner into an SQL fragment appended after
                    // Steps_Master.schmgt: "Govt" gives "schmgt in (1)", and any other text gives
                    // "schmgt not in (1)".
                    if(spinSCHMGT.getSelectedItem().toString().equals("Govt") )
                    {
                        SchMGT = "in (1)";
                    }
                    else
                        {
                            SchMGT ="not in (1)";
                        }
                    // Must run after the array reset above and before the adapter is built,
                    // because it refills the arrays that EmailAdapter indexes by position.
                    EmailList = getEmailIdbyBlock(spinBlock.getSelectedItem().toString() , SchMGT);


                    GridView emaillv = (GridView) findViewById(R.id.lv);
                    emaillv.setTextFilterEnabled(true);
                    // A new adapter is bound on every selection; earlier ticks are gone because
                    // the arrays have been replaced.
                    emaillv.setAdapter(new EmailAdapter(sendbulkemail.this, EmailList));
                    // Load the villages of the selected block into the village spinner
                    loadSpinnerVillage(spinBlock.getSelectedItem().toString());


                    // The queries above have already finished when this is posted, so the dialog
                    // closes a fixed second after loading rather than when loading ends.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                     progressDialog.dismiss();
                                }
                            }, 1000);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinCRC = (Spinner) findViewById(R.id.spnrCRC);
        spinCRC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                // Skips the "Select Cluster" placeholder; any other cluster name reloads the grid
                // and the school spinner.
                if(!spinCRC.getSelectedItem().toString().equals("Select Cluster")) {
                    final ProgressDialog progressDialog = new ProgressDialog(sendbulkemail.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools.....");
                    progressDialog.show();
                    String SchMGT;
                    if(spinSCHMGT.getSelectedItem().toString().equals("Govt") )
                    {
                        SchMGT = "in (1)";
                    }
                    else
                    {
                        SchMGT ="not in (1)";
                    }
                    // Unlike the block and village handlers, this one does not reset the arrays
                    // first; if no connection is obtained they keep the previous rows while
                    // EmailList is empty, so the grid shows nothing.
                    EmailList = getEmailIdbyCRC(spinCRC.getSelectedItem().toString() , SchMGT);
                    GridView emaillv = (GridView) findViewById(R.id.lv);
                    emaillv.setTextFilterEnabled(true);
                    emaillv.setAdapter(new EmailAdapter(sendbulkemail.this, EmailList));

                        // Fills the school spinner with the cluster's schools; that spinner's
                        // selection is not read anywhere in this class.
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinVillage = (Spinner) findViewById(R.id.spnrVill);
        spinVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                // Skips the "Select Village" placeholder; any other village name rebuilds the grid
                // from the village-scoped query.
                if(!spinVillage.getSelectedItem().toString().equals("Select Village")) {
                    final ProgressDialog progressDialog = new ProgressDialog(sendbulkemail.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools");
                    progressDialog.show();

                    // Cleared first so that a query with no connection leaves an empty selection
                    // instead of the previous filter's rows.
                    SchEMail = new String [0];
                    SchName = new String [0];
                    EmailSelection = new boolean[0];

                    String SchMGT;
                    if(spinSCHMGT.getSelectedItem().toString().equals("Govt") )
                    {
                        SchMGT = "in (1)";
                    }
                    else
                    {
                        SchMGT ="not in (1)";
                    }

                    EmailList = getEmailIdbyVillage(spinVillage.getSelectedItem().toString() , SchMGT);
                    GridView emaillv = (GridView) findViewById(R.id.lv);
                    emaillv.setTextFilterEnabled(true);
                    emaillv.setAdapter(new EmailAdapter(sendbulkemail.this, EmailList));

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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listeners are registered and spinCRC and spinVillage are assigned before this call,
        // so a block selection delivered afterwards finds every spinner that the loaders write to
        // already set.
        loadSpinnerBlock();

//---Select all button---
        final Button selectBtn = (Button) findViewById(R.id.btnSelectAll);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(sendbulkemail.this, R.style.AppTheme_Dark_Dialog);
                // The button stays disabled until the delayed runnable re-enables it, so repeated
                // taps within that second don't start the email screen again.
                selectBtn.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();


                String selectedemailid = null;
                int count = 0;
                // The tick value is ignored: count ends equal to EmailSelection.length and every
                // address is joined. Example: SchEMail {a@x, b@y, c@z} gives "a@x, b@y, c@z" and
                // count 3, whatever EmailSelection holds.
                for(boolean checked : EmailSelection){
                    count ++;
                    if(selectedemailid == null)
                        selectedemailid = SchEMail[count-1];
                    else
                        selectedemailid = selectedemailid + ", " +  SchEMail[count-1];
                }

                if(count == 0){
                    Toast.makeText(getApplicationContext(),
                            "Please select at least one Email", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(),
                            "You've selected Total " + count + " Email(s).", Toast.LENGTH_LONG).show();

                    Log.d("SelectedEmail" ,selectedemailid );
                }

                // Passing email Id to EMAIL activity

                Intent myIntent = new Intent(sendbulkemail.this, sendemail.class);
                // sendemail is started in both branches; when count is 0, EmailTo carries null.
                Bundle MyBundle = new Bundle();
                MyBundle.putString("EmailTo", selectedemailid);
                myIntent.putExtras(MyBundle);
                startActivity(myIntent);

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                selectBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);

            }
        });


        // Despite its id, this button collects the ticked addresses and forwards them to
        // sendemail; it does not untick anything.
        final Button ClearBtn = (Button) findViewById(R.id.btnClear);
        ClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(sendbulkemail.this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();
                ClearBtn.setEnabled(false);


                String selectedemailid = null;
                int count = 0;
                // Only ticked rows are collected, in grid order. Example: SchEMail {a@x, b@y, c@z}
                // with EmailSelection {true, false, true} gives "a@x, c@z" and count 2.
                for(int i = 0; i < EmailSelection.length; i++){
                    if(EmailSelection[i]){
                        count ++;
                        if(selectedemailid == null)
                            selectedemailid = SchEMail[i];
                        else
                            selectedemailid = selectedemailid + ", " +  SchEMail[i];
                    }
                }

                if(count == 0){
                    Toast.makeText(getApplicationContext(),
                            "Please select at least one Email", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(),
                            "You've selected Total " + count + " Email(s).", Toast.LENGTH_LONG).show();

                    Log.d("SelectedEmail" ,selectedemailid );
                }

                // Passing email Id to EMAIL activity

                Intent myIntent = new Intent(sendbulkemail.this, sendemail.class);
                Bundle MyBundle = new Bundle();
                // As with the other button, a selection of zero still opens sendemail, and EmailTo
                // is then null.
                MyBundle.putString("EmailTo", selectedemailid);
                myIntent.putExtras(MyBundle);
                startActivity(myIntent);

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
    private Spinner spinBlock;
    private Spinner spinSCHMGT;
    private Spinner spinSchool;
    private Spinner spinCRC;
    // School Level Filtering
    private Spinner spinVillage;
    /**
     * Resolves the village name to its id in the local database, then lists that village's schools
     * into spinSchool; each lookup opens its own readable database through a new helper.
     */
    private void loadSpinnerSchool(String village) {
        step_village vill = new step_village(new DatabaseOpenHelper(this).getReadableDatabase());
        String villcode = vill.getVillageId(village);

        steps_school abc = new steps_school(new DatabaseOpenHelper(this).getReadableDatabase());
        List<String> SchoolList = abc.getAllScholByVill(villcode);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, SchoolList);
        listAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinSchool.setAdapter(listAdapter);
    }
    /**
     * Same two-step lookup as loadSpinnerSchool, but it goes from cluster name to cluster id and
     * then to that cluster's schools.
     */
    private void loadSpinnerSchoolbyCRC(String crc) {
            steps_cluster crcl = new steps_cluster(new DatabaseOpenHelper(this).getReadableDatabase());
            String clucd = crcl.GetClusterIDbyName(crc);
            steps_school abc = new steps_school(new DatabaseOpenHelper(this).getReadableDatabase());
            List<String> SchoolList = abc.getAllScholByCRC(clucd);
            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SchoolList);
            listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSchool.setAdapter(listAdapter);

    }

    /**
     * This is the only spinner loader that onCreate calls directly; the cluster, village and
     * school spinners are filled later from the selection listeners.
     */
    private void loadSpinnerBlock() {

        steps_block abc = new steps_block(new DatabaseOpenHelper(this).getReadableDatabase());
        List<String> BlockList = abc.getAllBlocks("0607");
        Log.d("Block Reading", "Step4");

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, BlockList);
        listAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinBlock.setAdapter(listAdapter);

    }
    /**
     * Looks up the block id by name, then puts that block's clusters into spinCRC.
     */
    private void loadSpinnerCRC(String Block) {
        steps_block sb = new steps_block(new DatabaseOpenHelper(this).getReadableDatabase());
        String blcd = sb.GetBlkId(Block);
        steps_cluster abc = new steps_cluster(new DatabaseOpenHelper(this).getReadableDatabase());
        List<String> ClusterList = abc.getAllCluster(blcd);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ClusterList);
        listAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinCRC.setAdapter(listAdapter);

    }
    /**
     * Uses the same name-to-id lookup as loadSpinnerCRC, but fills spinVillage with the block's
     * villages.
     */
    private void loadSpinnerVillage(String Block) {
        steps_block sb = new steps_block(new DatabaseOpenHelper(this).getReadableDatabase());
        String blcd = sb.GetBlkId(Block);
        Log.w("Block Id is :",blcd);

        step_village abc = new step_village(new DatabaseOpenHelper(this).getReadableDatabase());
        List<String> Villageslist = abc.getAllVillage(blcd);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Villageslist);

        listAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        spinVillage.setAdapter(listAdapter);

    }
   /**
    * Binds every userLogin row to the grid through a SimpleAdapter: UserName goes into the name
    * view and Email into the checkbox text. The selection arrays are left unchanged, so the
    * buttons act on whatever rows the last getEmailIdby* call stored.
    */
   void getEmailbyVillage(String villageCode)
   {
       GridView emaillv = (GridView) findViewById(R.id.lv);
       List<Map<String, String>> EmailList = new ArrayList<>();
       try{
           Connection con = dbconnection.getConnection();
           if(con != null){
               Log.w("Connection","open");
               Statement stmt = con.createStatement();
               String sql =  "select *  from userLogin";
               ResultSet result = stmt.executeQuery(sql);
               while(result.next()){
                   Map<String, String> datanum=  new HashMap<String, String>();
                   datanum.put("SchName", result.getString("UserName"));
                   datanum.put("Email", result.getString("Email"));
                   EmailList.add(datanum);
               }
               final String[] listProperties = {"SchName" , "Email"};
               SimpleAdapter sAdap;
               sAdap = new SimpleAdapter(this, EmailList, R.layout.emalcheckbox, listProperties, new int[]{R.id.txtGrSchName,R.id.checkBox1});
               emaillv.setAdapter(sAdap);
               con.close();
           }
       }
       catch(SQLException e){
           e.printStackTrace();
       }

   }
    /**
     * Counts rows by moving the cursor to its end, so the caller can read no rows from that
     * ResultSet afterwards; on a SQL failure it returns 0 even if some rows were already counted.
     */
    private int getRowCount(ResultSet resultSet)
    {
        int count = 0;
        try
        {
            while (resultSet.next())
            {
                count ++;
            }
            return count;
        }
        catch (SQLException exp)
        {
            exp.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the email of every school in the named block that has one, with the chosen management
     * filter. As a side effect it replaces the three selection arrays, which clears all ticks.
     * Returns an empty list when no connection is obtained or the query fails.
     */
    private List<String> getEmailIdbyBlock(String Block , String SchMGT)
    {
        List<String> schoolemail = new ArrayList<>();
        try{
            Connection con = dbconnection.getConnection();
            if(con != null){
                Log.w("Connection","open");
                Log.w("Loading School" , Block);

                // SchMGT is inserted as SQL text rather than bound, so it must be one of the two
                // fragments built by the listeners; the block name is the only bound parameter,
                // and LIKE matches it as given unless it contains % or _.
                String sql =  "select schname ,email from steps_master" +
                        " join STEPS_SCHOOL  on  steps_master.schcd = steps_school.schcd" +
                        "  join steps_Block on steps_master.blkcd = steps_Block.blkcd" +
                        " where steps_Block.BLKNAME like ? and email is not null" +
                        " and Steps_Master.Ac_Year='2016-17'   and Steps_Master.schmgt "+ SchMGT ;
                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.setString(1, Block);
                ResultSet result = stmt.executeQuery();
                int count = 0;
                // The same query runs a second time on its own connection only to size the arrays;
                // c must equal the number of rows read below for every index to fit.
                int c = getRowsCount(sql, Block);
                Log.w("Total  School " ,Block +"  "+c);

                 SchEMail = new String [c];
                 SchName = new String [c];
                 EmailSelection = new boolean[c];

                // Fills the returned list and both arrays in step, so list position i, SchEMail[i]
                // and SchName[i] describe the same school.
                while(result.next())
                {
                    schoolemail.add(result.getString("EMAIL"));
                    SchEMail[count] = result.getString("EMAIL").toString();
                    SchName[count] = result.getString("SCHNAME").toString();
                    count ++;
                }
                con.close();

            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        return schoolemail;

    }

    /**
     * Counts the rows of a parameterless query on a new connection; it yields 0 when no connection
     * is obtained and the partial count if iteration throws.
     */
    int getRowsCount(String sql)
    {
        int count=0;
        try
        {
            Connection con = dbconnection.getConnection();
            if(con != null) {
                Statement stmt = con.createStatement();
                ResultSet result = stmt.executeQuery(sql);
                while (result.next())
                {
                    count ++;
                }
                con.close();
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }

            return count;
    }

    // Counts the rows of a query that takes a single string parameter
    int getRowsCount(String sql, String param)
    {
        // The getEmailIdby* methods call this to size their arrays before they read their own
        // result set; the count is 0 without a connection.
        int count=0;
        try
        {
            Connection con = dbconnection.getConnection();
            if(con != null) {
                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.setString(1, param);
                ResultSet result = stmt.executeQuery();
                while (result.next())
                {
                    count ++;
                }
                con.close();
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }

            return count;
    }



    /**
     * Works like getEmailIdbyBlock with the same columns and filters, but joins through
     * steps_Cluster on Clucd and matches CLUNAME; it replaces the three arrays only when a
     * connection is obtained.
     */
    private List<String> getEmailIdbyCRC(String CRC, String SchMGT)
    {
        List<String> schoolemail = new ArrayList<>();
        try{
            Connection con = dbconnection.getConnection();
            if(con != null){
                Log.w("Loading School" , CRC);

                String sql =  "select schname ,email from steps_master" +
                        " join STEPS_SCHOOL  on  steps_master.schcd = steps_school.schcd" +
                        "  join steps_Cluster on steps_master.Clucd = steps_Cluster.Clucd" +
                        " where steps_Cluster.CLUNAME like ? and email is not null" +
                        " and Steps_Master.Ac_Year='2016-17'   and Steps_Master.schmgt "+ SchMGT ;

                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.setString(1, CRC);
                ResultSet result = stmt.executeQuery();
                int count = 0;
                // Sizes the arrays from a second run of the same cluster query, so the row count
                // must not change between the two runs.
                int c = getRowsCount(sql, CRC);
                SchEMail = new String [c];
                SchName = new String [c];
                EmailSelection = new boolean[c];

                while(result.next())
                {

                    schoolemail.add(result.getString("EMAIL"));
                    SchEMail[count] = result.getString("EMAIL").toString();
                    SchName[count] = result.getString("SCHNAME").toString();
                    count ++;
                }
                con.close();
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        return schoolemail;

    }

    /**
     * Works like getEmailIdbyBlock, but joins through steps_Village on Vilcd and matches VilNAME,
     * which the village listener passes in as the spinner text.
     */
    private  List<String> getEmailIdbyVillage(String Village,String SchMGT)
    {
        List<String> schoolemail = new ArrayList<>();
        try{
            Connection con = dbconnection.getConnection();
            if(con != null){
                Log.w("Connection","open");
                Log.w("Loading School" , Village);

                String sql =  "select schname ,email from steps_master" +
                        " join STEPS_SCHOOL  on  steps_master.schcd = steps_school.schcd" +
                        "  join steps_Village on steps_master.Vilcd = steps_Village.Vilcd" +
                        " where steps_Village.VilNAME like ? and email is not null" +
                        " and Steps_Master.Ac_Year='2016-17'   and Steps_Master.schmgt "+ SchMGT ;

                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.setString(1, Village);
                ResultSet result = stmt.executeQuery();
                 int count = 0;
               int c = getRowsCount(sql, Village);
                SchEMail = new String [c];
                SchName = new String [c];
                EmailSelection = new boolean[c];
                while(result.next())
                {

                    schoolemail.add(result.getString("EMAIL"));
                    SchEMail[count] = result.getString("EMAIL").toString();
                    SchName[count] = result.getString("SCHNAME").toString();
                    count ++;
                }

                con.close();
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        return schoolemail;

    }


    /**
     * Holds the two views of a recycled grid row in the row's tag so getView can skip
     * findViewById; id is written but never read in this class.
     */
    class ViewHolder{
        TextView txtview;
        CheckBox checkbox;
        int id;
    }
    /**
     * The row count comes from lis, while row text and tick state come from the activity's arrays;
     * lis is only sized, so it must be the list returned together with those arrays.
     */
    public class EmailAdapter  extends BaseAdapter{
        private Context context;
        private  List<String> lis;


        public EmailAdapter(Context context, List<String> lis) {
            this.context = context;
            this.lis = lis;
        }

        /**
         * Sets only the inflater, which getView fetches again on every call anyway.
         */
        public EmailAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       }
        @Override
        public int getCount() {
            return lis.size();
        // returns the number of records
       }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the email; code that needs the address reads
            // SchEMail at that index.
            return i;
           // returns the item at a specific position
        }

        @Override
        public long getItemId(int i) {
            return i;
          // returns the id of an item in a specific position
       }
        private LayoutInflater mInflater;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on every call, so getView does not depend on which
            // constructor ran.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so layout parameters on the row's root element are
                // not applied against the grid.
                convertView = mInflater.inflate(R.layout.emalcheckbox, null);
                viewHolder.txtview = (TextView) convertView.findViewById(R.id.txtGrSchName);
                viewHolder.checkbox= (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Views are recycled, so the ids are reset on every bind; the click handler reads the
            // checkbox id back as the row index into EmailSelection.
            viewHolder.checkbox.setId(position);
            viewHolder.txtview.setId(position);
            // A click has already toggled the box; the handler then sets it from the flipped array
            // value so box and array agree. Example: EmailSelection[2] is false and row 2 is
            // tapped, so the array becomes true and the box is checked.
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    if (EmailSelection[id]){
                        cb.setChecked(false);
                        EmailSelection[id] = false;
                    } else {
                        cb.setChecked(true);
                        EmailSelection[id] = true;
                    }
                }
            });
            // Indexes the arrays by position, which holds only while their length equals
            // lis.size().
            viewHolder.txtview.setText( SchName[position]);
            viewHolder.checkbox.setText( SchEMail[position]);
            // Restores the stored tick so a recycled view does not show the previous row's state.
            viewHolder.checkbox.setChecked(EmailSelection[position]);
            viewHolder.id = position;
            return convertView;
        }

    }

}
