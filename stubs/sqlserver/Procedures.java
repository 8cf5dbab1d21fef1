// Stand-in for SQL Server, used for runs and tests: the stored procedures the code calls with
// "{call owner.sp_Name(?,...)}". StandInDriver runs sp_Name(Connection, Object[] params) here and hands
// its return value (an Object[] when there are several) to the OUTPUT parameter(s).
package sqlserver;

public final class Procedures {
}
