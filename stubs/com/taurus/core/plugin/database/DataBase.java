// Stand-in for the Taurus framework's DataBase plugin (no registry serves the framework): runs the given
// SQL over JDBC and returns one TObject per row, keyed by column label. The JDBC URL is the system
// property db.url, by default jdbc:mariadb://localhost:3306/test?user=root.
package com.taurus.core.plugin.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

public class DataBase {

	public static DataBase use() {
		return new DataBase();
	}

	public ITArray executeQueryByTArray(String sql) throws SQLException {
		String url = System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test?user=root");
		try (Connection connection = DriverManager.getConnection(url);
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			ITArray rows = TArray.newInstance();
			while (rs.next()) {
				ITObject row = TObject.newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value instanceof Integer) {
						row.putInt(meta.getColumnLabel(i), (Integer) value);
					} else {
						row.putString(meta.getColumnLabel(i), value == null ? null : value.toString());
					}
				}
				rows.addTObject(row);
			}
			return rows;
		}
	}
}
