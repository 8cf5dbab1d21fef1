// Stand-in for SQL Server, used for runs and tests: the stored procedures the code calls with
// "{call owner.sp_Name(?,...)}". StandInDriver runs sp_Name(Connection, Object[] params) here and hands
// its return value (an Object[] when there are several) to the OUTPUT parameter(s).
package sqlserver;

public final class Procedures {

    /**
     * sp_ChkMarkAttendance(@xml, @SchCd, @Class, @Section, @Stream, @Ac_Year, @Result OUTPUT): records today's
     * attendance of the class in steps_attendance, each in-school student Present unless the XML (the absent and
     * leave rows, several top-level steps_attendance elements) gives another status. Returns 1 when the day was
     * marked, 0 when no row was written, 2 when the class's day was already marked.
     */
    public static Object sp_ChkMarkAttendance(java.sql.Connection c, Object[] p) throws Exception {
        String schcd = (String) p[1], cls = (String) p[2], section = (String) p[3], stream = p[4] == null ? "" : (String) p[4],
                year = (String) p[5];
        java.sql.PreparedStatement st = c.prepareStatement("select count(*) from steps_attendance where schcd=? and stClass=? and stSection=?"
                + " and isnull(stream,'')=? and Ac_year=? and AttDate=CURRENT_DATE");
        st.setString(1, schcd);
        st.setString(2, cls);
        st.setString(3, section);
        st.setString(4, stream);
        st.setString(5, year);
        java.sql.ResultSet rs = st.executeQuery();
        if (rs.next() && rs.getInt(1) > 0) return 2;
        String xml = ((String) p[0]).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
        org.w3c.dom.NodeList students;
        try {
            students = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader("<root>" + xml + "</root>"))).getElementsByTagName("Student");
        } catch (org.xml.sax.SAXException e) {
            throw new java.sql.SQLException("XML parsing: " + e.getMessage());
        }
        java.sql.PreparedStatement ins = c.prepareStatement("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,"
                + "AttDate,status,stream,SRNNo) values (?,?,?,?,?,?,CURRENT_DATE,?,?,?)");
        java.util.Map<String, String> marked = new java.util.HashMap<>();
        int rows = 0;
        for (int i = 0; i < students.getLength(); i++) {
            org.w3c.dom.Element s = (org.w3c.dom.Element) students.item(i);
            marked.put(text(s, "SRNNo"), text(s, "Status"));
            rows += insert(ins, schcd, text(s, "StName"), text(s, "stFatherName"), section, cls, year, text(s, "Status"), stream, text(s, "SRNNo"));
        }
        st = c.prepareStatement("select StudentName,FatherName,SRNNo from Steps_studata where SchCd=? and CurClass=? and ClSec=?"
                + " and Ac_Year=? and Status='InSchool'" + (stream.isEmpty() ? "" : " and Stream=?"));
        st.setString(1, schcd);
        st.setString(2, cls);
        st.setString(3, section);
        st.setString(4, year);
        if (!stream.isEmpty()) st.setString(5, stream);
        rs = st.executeQuery();
        while (rs.next()) {
            if (!marked.containsKey(rs.getString(3))) {
                rows += insert(ins, schcd, rs.getString(1), rs.getString(2), section, cls, year, "Present", stream, rs.getString(3));
            }
        }
        return rows > 0 ? 1 : 0;
    }

    private static String text(org.w3c.dom.Element e, String tag) {
        org.w3c.dom.NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? null : n.item(0).getTextContent();
    }

    private static int insert(java.sql.PreparedStatement ins, String... values) throws java.sql.SQLException {
        for (int i = 0; i < values.length; i++) ins.setString(i + 1, values[i]);
        return ins.executeUpdate();
    }
}
