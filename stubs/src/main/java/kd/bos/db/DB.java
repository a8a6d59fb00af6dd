// Stand-in for the platform's DB service (kd.bos): one H2 database (in memory, MODE=PostgreSQL, or the URL in
// the system property kd.db.url) whose tables are made at start from the metadata under /metadata.
package kd.bos.db;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class DB {
    private static Connection connection;

    private DB() {
    }

    public static synchronized Connection getConnection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(System.getProperty("kd.db.url",
                    "jdbc:h2:mem:tstpm;MODE=PostgreSQL;DB_CLOSE_DELAY=-1"), "sa", "");
                try (Statement st = connection.createStatement()) {
                    st.execute("CREATE SEQUENCE IF NOT EXISTS SEQ_ID START WITH 100000");
                }
                for (String id : metadataIds()) {
                    MainEntityType type = EntityMetadataCache.getDataEntityType(id);
                    if (type.hasTable()) {
                        createTables(type);
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    private static List<String> metadataIds() {
        List<String> ids = new ArrayList<>();
        URL dir = DB.class.getResource("/metadata");
        try {
            File[] files = dir == null ? null : new File(dir.toURI()).listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().endsWith(".json")) {
                    ids.add(f.getName().substring(0, f.getName().length() - 5));
                }
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IllegalStateException("metadata must be a folder on the class path", e);
        }
        return ids;
    }

    /** The column of a field: FNAME, or FXID for a basedata field x. */
    public static String column(DynamicProperty p) {
        return "F" + p.getName().toUpperCase() + (p.isBasedata() ? "ID" : "");
    }

    private static void createTables(MainEntityType type) throws SQLException {
        StringBuilder main = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getTable() + " (FID BIGINT PRIMARY KEY");
        List<String> more = new ArrayList<>();
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (p.isEntry()) {
                StringBuilder entry = new StringBuilder("CREATE TABLE IF NOT EXISTS " + entryTable(type, p)
                    + " (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT");
                for (IDataEntityProperty ep : p.getItemType().getProperties()) {
                    DynamicProperty e = (DynamicProperty) ep;
                    if (!"id".equals(e.getName()) && !"seq".equals(e.getName())) {
                        entry.append(", ").append(column(e)).append(' ').append(sqlType(e));
                    }
                }
                more.add(entry.append(')').toString());
            } else if (p.isMulBasedata()) {
                more.add("CREATE TABLE IF NOT EXISTS " + linkTable(type, p) + " (FPKID BIGINT AUTO_INCREMENT PRIMARY KEY, FID BIGINT, FBASEDATAID BIGINT)");
            } else if (!"id".equals(p.getName())) {
                main.append(", ").append(column(p)).append(' ').append(sqlType(p));
                // several forms may show one table: each adds the columns it names
                more.add("ALTER TABLE " + type.getTable() + " ADD COLUMN IF NOT EXISTS " + column(p) + ' ' + sqlType(p));
            }
        }
        try (Statement st = connection.createStatement()) {
            st.execute(main.append(')').toString());
            for (String sql : more) {
                st.execute(sql);
            }
        }
    }

    public static String entryTable(MainEntityType type, DynamicProperty entry) {
        return type.getTable() + "_" + entry.getName().toUpperCase();
    }

    public static String linkTable(MainEntityType type, DynamicProperty mul) {
        return type.getTable() + "_" + mul.getName().toUpperCase();
    }

    private static String sqlType(DynamicProperty p) {
        switch (p.getFieldType()) {
            case "long":
                return "BIGINT";
            case "integer":
                return "INT";
            case "decimal":
                return "DECIMAL(23,10)";
            case "boolean":
                return "CHAR(1)";
            case "date":
                return "TIMESTAMP";
            default:
                return p.isBasedata() ? "BIGINT" : "VARCHAR";
        }
    }

    public static long nextId() {
        try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR SEQ_ID")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new DataSet(sql, new ArrayList<>());
    }

    /** Runs a statement with bound parameters; returns the rows of a query, else the update count as one row. */
    public static List<Object[]> execute(String sql, List<Object> params, List<String> columns) {
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object v = params.get(i);
                ps.setObject(i + 1, v instanceof java.util.Date && !(v instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
            }
            List<Object[]> rows = new ArrayList<>();
            if (!ps.execute()) {
                rows.add(new Object[] {ps.getUpdateCount()});
                return rows;
            }
            try (ResultSet rs = ps.getResultSet()) {
                int n = rs.getMetaData().getColumnCount();
                if (columns != null) {
                    for (int i = 1; i <= n; i++) {
                        columns.add(rs.getMetaData().getColumnLabel(i));
                    }
                }
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }
}
