// Stand-in for SQL Server, used for runs and tests: the stored procedures the code calls with
// "{call owner.sp_Name(?,...)}". StandInDriver runs sp_Name(Connection, Object[] params) here and hands
// its return value (an Object[] when there are several) to the OUTPUT parameter(s).
package sqlserver;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class Procedures {
    /** sp_SchoolDairy(@xml, @SchCd, @Ac_Year, @Message, @UserName, @Result OUTPUT): one Steps_SchoolDairy row per Student; @Result = rows written. */
    public static Object sp_SchoolDairy(Connection c, Object[] p) throws Exception {
        String xml = String.valueOf(p[0]).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
        NodeList students = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<r>" + xml + "</r>"))).getElementsByTagName("Student");
        PreparedStatement st = c.prepareStatement("insert into Steps_SchoolDairy(schcd,TchId,SRNNo,Message,MsgDate,ac_year) values (?,?,?,?,GETDATE(),?)");
        for (int i = 0; i < students.getLength(); i++) {
            Element s = (Element) students.item(i);
            st.setObject(1, p[1]);
            st.setString(2, text(s, "TchId"));
            st.setString(3, text(s, "SRNNo"));
            st.setString(4, text(s, "Message"));
            st.setString(5, text(s, "Ac_Year"));
            st.executeUpdate();
        }
        return students.getLength();
    }

    private static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? null : n.item(0).getTextContent();
    }
}
