/*
 * Wraps one JDBC connection to a MySQL database. The constructor loads the driver class, connect
 * opens a connection after closing any earlier one, and the query methods run SQL text on it.
 * getQueryArrayList turns each result row into a map from column label to string value, and
 * executeUpdate returns the driver's update count. Both query methods need connect to have
 * succeeded first; without an open connection they run nothing and return an empty list or 0.
 * trimSimpleQuote is a standalone helper for text placed inside single-quoted SQL literals.
 */
package com.lannofen.common.tool.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Mysql
{
	
    /**
     * Null until connect succeeds and again after close; the query methods check it to decide
     * whether to run at all.
     */
    private Connection connection;
    
    public Mysql() throws Exception {
        try {

                // Loading the class by name registers the driver with DriverManager, so the URLs
                // later passed to connect can find it.
                Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException ex) {

                throw new Exception("Error : constructor@DBMysqlStandalone - " +
                                                        "Can't load mysql driver");
        }
    }
    
    
    public void connect(String data_base_url) throws Exception{
        
        try {

                // Closing first releases the old connection when reconnecting; if that close
                // fails, its exception propagates and no new connection is opened.
                close();
                connection = DriverManager.getConnection(data_base_url);
        }
        catch (SQLException ex) {

                throw new Exception("Error connect@Mysql : Can't open database connection");
        }	
    }
    
    
    
    public void connect(String data_base_url, String user_name, String encrypted_pass) throws Exception{
        
        try {

                close();
                connection = DriverManager.getConnection(data_base_url, user_name,
                                                                                                encrypted_pass);
        }
        catch (SQLException ex) {

                throw new Exception("Error connect@Mysql : Can't open database connection");
        }    
    }
    
    
    public void close() throws Exception{
        
        if (connection != null){
            
            try {
                
                connection.close();
                connection = null;
            }
            catch (SQLException ex){
                
                throw new Exception("Error close@Mysql : Can't close database connection");
            }        
        }
    }

 
    
    
    
    
    public List<HashMap<String, String>> getQueryArrayList(String sql_query) 
    throws SQLException{

        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        Statement stmt = null;
        ResultSet rs = null;

        if (connection != null){

            try {

                stmt = connection.createStatement();
                rs = stmt.executeQuery(sql_query);

                ResultSetMetaData rs_metadata = rs.getMetaData();
                // Adding one lets the loop run from 1 to the column count inclusive, since JDBC
                // columns are 1-based; with 3 columns nbr_cols is 4 and index takes 1, 2 and 3.
                int nbr_cols = rs_metadata.getColumnCount() + 1;

                HashMap<String, String> row;
                while (rs.next()){

                    row = new HashMap<String, String>();

                    for (int index = 1; index < nbr_cols; index++){

                            // Keyed by label, so two columns with the same label keep only the
                            // later value; SQL NULL becomes a null map value.
                            row.put(rs_metadata.getColumnLabel(index),
                                                                                  rs.getString(index));
                    }

                    result.add(row);
                }

            }
            catch (SQLException ex) {

                // Any SQLException from running the query or reading rows is replaced by one with
                // a fixed message.
                throw new SQLException("Error SQLException getQueryArrayList@Mysql : During process");
            }

            finally {

                try {

                    // The result set is closed before its statement, and a failure while closing
                    // is rethrown as it is.
                    if (rs != null) {

                            rs.close();
                    }

                    if (stmt != null) {

                            stmt.close();
                    }

                }
                catch (SQLException ex_sql){

                    throw ex_sql;
                }
            }
        }
        
        return result;
    }
    
    
    public int executeUpdate(String sql_query)
    throws SQLException{
        
        int count = 0;
        Statement stmt = null;

        if (connection != null){

            try {

                stmt = connection.createStatement();
                count = stmt.executeUpdate(sql_query);

            }
            catch (SQLException ex) {

                throw new SQLException("Error SQLException getQueryArrayList@Mysql : During process");
            }

            finally {

                try {

                    if (stmt != null) {

                            stmt.close();
                    }

                }
                catch (SQLException ex_sql){

                    throw ex_sql;
                }
            }
        }
        
        return count;
    }
 
    
    
    
    
    
    /**
     * Doubles each single quote, so it's becomes it''s; a null argument throws
     * NullPointerException.
     */
    public static String trimSimpleQuote(String toTrim) {
        return toTrim.replaceAll("'", "''");
    }
       
    
}
