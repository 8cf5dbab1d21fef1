/*
 * Holds the remote SQL Server access for the app through the jTDS JDBC driver, plus lookups used
 * to fill cascading pick lists and to check user accounts. getConnection opens a fresh connection
 * on each call and returns null on failure. Every lookup treats null as "server unreachable" and
 * returns its fallback at once. List lookups start with a "Select …" prompt, except the two
 * UserLogin lookups. The geography tables are linked through code prefixes: the first 4 characters
 * of a block code are its district code, the first 6 characters of a cluster or village code are
 * its block code, and the first 9 characters of a school code are its village code.
 */
package dbconnect;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class dbconnection {
    /**
     * The caller owns the returned connection and must close it; each lookup below does so after
     * reading its rows.
     */
    public static Connection getConnection() {
        Connection conn = null;
        // permitAll lifts StrictMode checks for the calling thread, so this network call does not
        // throw NetworkOnMainThreadException when it runs on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // Loads the jTDS driver class by name so that it registers with DriverManager before
            // the connect call.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            // A schoolmate.db.url system property, when set, replaces the built-in JDBC URL.
            conn = DriverManager.getConnection(System.getProperty("schoolmate.db.url", "jdbc:jtds:sqlserver://203.0.113.10/app_db;integratedSecurity=true;user=DB_USER;password=DB_PASSWORD;"));
        } catch (Exception ex) {
            // callers take a null connection as "server not reachable"
            Log.w("Connection", "" + ex.getMessage());
        }
        // Null here means loading the driver or connecting failed; the reason goes only to the
        // log.
        return conn;
    }
    /**
     * Returns the UserName of every account with the given account type. There is no prompt entry,
     * so an unreachable server gives an empty list.
     */
    public List<String> getAllLabels(String AccType) {
        List<String> lables = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM UserLogin where AccType =?";
        try {
            Connection con = getConnection();
            if (con == null) return lables;
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, AccType);
            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                lables.add(rs.getString("UserName"));
            }
            // clossing connection
            con.close();

        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return lables;
    }
    public List<String> getAllLabels(String AccType, String Distcode) {
        List<String> lables = new ArrayList<String>();
        // Filters by account type and district, matching the first 4 characters of the block code.
        // For example, Distcode "0601" matches blkcd "060103".
        String selectQuery = "SELECT  * FROM UserLogin where AccType =? and SUBSTRING(blkcd,1,4) =?";
        try {
            Connection con = getConnection();
            if (con == null) return lables;
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, AccType);
            st.setString(2, Distcode);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                lables.add(rs.getString("UserName"));
            }
            // clossing connection
            con.close();

        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return lables;
    }
    public List<String> getAllDistrict() {
        List<String> district = new ArrayList<String>();
        // The prompt goes in before connecting, so even on failure the list holds one entry.
        district.add("Select District");
        try {
            Connection con = getConnection();
            if (con == null) return district;
            Log.w("Connection", "open");
            String selectQuery = "SELECT  DistName FROM  Steps_District";
            PreparedStatement st = con.prepareStatement(selectQuery);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                district.add(rs.getString("DistName"));
            }
            // clossing connection
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return district;
    }
    /**
     * Takes no argument and reads the district name from the static master.District, so a caller
     * must set that field first; while it is null, no block matches.
     */
    public List<String> getAllBlock() {
        List<String> district = new ArrayList<String>();
        district.add("Select Block");
        // Picks blocks whose code starts with the code of the named district.
        String selectQuery = "SELECT  BlkName FROM Steps_Block where SUBSTRING(blkcd,1,4)  in (select distcd from steps_District where distName=?)";
        try {
            Connection con = getConnection();
            if (con == null) return district;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, master.District);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                district.add(rs.getString("BlkName"));
            }
            // clossing connection
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return district;
    }
    public List<String> getAllCRC(String BlkName) {
        List<String> crc = new ArrayList<String>();
        crc.add("Select Cluster");
        // Clusters belong to the named block when the first 6 characters of CLUCD equal the
        // block's code.
        String selectQuery = "SELECT  CluName FROM Steps_Cluster where SUBSTRING(clucd,1,6)  in (select blkcd from steps_Block where blkName =?)";
        try {
            Connection con = getConnection();
            if (con == null) return crc;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, BlkName);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                crc.add(rs.getString("CluName"));
            }
            // clossing connection
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return crc;
    }
    public List<String> getAllVillage(String BlkName) {
        List<String> village = new ArrayList<String>();
        village.add("Select Village");
        // Uses the same 6-character block prefix, applied to the village code.
        String selectQuery = "SELECT  VilName FROM Steps_Village where SUBSTRING(vilcd,1,6) in (select blkcd from steps_Block where blkName =?)";
        try {
            Connection con = getConnection();
            if (con == null) return village;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, BlkName);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                village.add(rs.getString("VilName"));
            }
            // clossing connection
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return village;
    }
    public String getDSESchCode(String SchName) {
        // Maps a school name to its school code through steps_school, then reads SUPVAR1 for that
        // code from Steps_Master.
        String selectQuery = "SELECT  SUPVAR1 FROM Steps_Master where schcd in (select schcd from steps_school where schname =?)";
        String DSESchCode = null;
        try {
            Connection con = getConnection();
            if (con == null) return DSESchCode;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, SchName);
            ResultSet rs = st.executeQuery();
            // Only the first row is used, so duplicate school names give whichever row the server
            // returns first.
            if (rs.next()) {
                DSESchCode = rs.getString("SUPVAR1");
            }
            // clossing connection
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return DSESchCode;
    }
    /**
     * Returns null both when the name is unknown and when the server cannot be reached.
     */
    public String getSchCode(String SchoolName) {
        String selectQuery = "SELECT  schcd FROM Steps_School where schname =?";
        String SchCode = null;
        try {
            Connection con = getConnection();
            if (con == null) return SchCode;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, SchoolName);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                SchCode = rs.getString("schCd");
            }
            // clossing connection
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return SchCode;
    }
    /**
     * Static, so callers can use it without an instance. Returns true if at least one UserLogin
     * row has this email and AccStatus 'Active'.
     */
    public static boolean checkAccStatus(String currentusername) {
        boolean valid = false;
        String selectQuery = "SELECT  * FROM UserLogin where email=? and AccStatus='Active'";
        try {
            Connection con = getConnection();
            if (con != null) {
                PreparedStatement st = con.prepareStatement(selectQuery);
                st.setString(1, currentusername);
                ResultSet rs = st.executeQuery();
                // The account is valid when there is any first row; how many rows match does not
                // matter.
                valid = rs.next();
                con.close();
            }
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return valid;
    }
    public List<String> getAllSchool(String VillageName) {
        List<String> cat = new ArrayList<String>();
        cat.add("Select School");
        // Schools belong to the named village when the first 9 characters of the school code equal
        // the village code.
        String selectQuery = "SELECT  schName FROM Steps_School where SUBSTRING(schcd,1,9) in (select vilcd from steps_village where vilname =?)";
        try {
            Connection con = getConnection();
            if (con == null) return cat;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, VillageName);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                cat.add(rs.getString("schName"));
            }
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return cat;
    }
    public List<String> getAllSchoolByCluster(String CRCodeName) {
        List<String> cat = new ArrayList<String>();
        cat.add("Select School");
        // Goes through steps_master to link schools to clusters by cluster code, rather than by a
        // code prefix.
        String selectQuery = "SELECT  schName FROM Steps_School where schcd in (select schcd from steps_master where clucd  in (select clucd from steps_cluster where cluname =?))";
        try {
            Connection con = getConnection();
            if (con == null) return cat;
            Log.w("Connection", "open");
            PreparedStatement st = con.prepareStatement(selectQuery);
            st.setString(1, CRCodeName);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                cat.add(rs.getString("schName"));
            }
            con.close();
        } catch (SQLException e) {
            Log.w("Connection", e.getMessage());
        }
        return cat;
    }

}
