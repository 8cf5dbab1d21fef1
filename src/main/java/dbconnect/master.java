/*
 * Process-wide static values shared between screens and database lookups.
 */
package dbconnect;

public class master {
    /**
     * Read by dbconnection.getAllBlock as the district whose blocks are listed.
     */
    public static String District;
    public static String Ac_year;
}
