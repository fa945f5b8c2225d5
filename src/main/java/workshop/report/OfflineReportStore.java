/*
 * Stores serialised report strings in a database table, keyed by the String hashCode of each
 * string. The constructor registers with DriveManager. The semaphore starts with no permits, so
 * save, remove, read and count block until onDatabaseReady has received the download database,
 * created the table if missing and released a permit. After that the permit lets only one caller
 * use the connection at a time. A later onDatabaseReady takes the permit before switching
 * connections and then gives it back.
 */
package workshop.report;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

public class OfflineReportStore implements DbModule 
{
	/**
	 * Also returned by getName as the module name.
	 */
	private static final String    TABLE_NAME                 = "TBL_OFFLINE_REPORT_KIPAS";
	private static final long      VERSION                    = 0;  
	/**
	 * HASHCODE receives data.hashCode(), and SAVED is always written as 0.
	 */
	private static final String    INSERT_SQL                 = "INSERT INTO " + TABLE_NAME + " (HASHCODE, SAVED, DATA)  VALUES ( ?, ?, ? )";
	private static final String    DELETE_SQL                 = "DELETE FROM " + TABLE_NAME + " WHERE HASHCODE = ?";
	private static final String	   SELECT_DATA_SQL            = "SELECT DATA FROM " + TABLE_NAME; 
	private static final String    COUNT_SQL                  = "SELECT COUNT(*) FROM " + TABLE_NAME;
	
    /**
     * Starts at zero permits, so every accessor waits for the first onDatabaseReady.
     */
    private final Semaphore        lock;
    private Connection             connection                 = null;
    
  
    public OfflineReportStore ()
    { 
        this.lock = new Semaphore(0);        
        
        DriveManager.getInstance().registerModule(this); 
    }
        
    @Override
    public void onDatabaseReady (Connection dbConnection, long version, DbType dbTypeId) throws SQLException
    {
    	// Other database types are ignored and release no permit.
    	if (dbTypeId != DbType.DB_TYPE_DOWNLOAD)
            return;            
    	
        synchronized(this)
        {
            boolean interrupted = false;
            try
            {            	
	            // On a repeat call, this waits for the permit, so any running accessor finishes on
	            // the old connection before the swap.
	            if (this.connection != null)
	            {
	                lock.acquire();
	                this.connection = null;
	            }	                
	            this.connection = dbConnection;
	            
	            // Looks the table up by its exact upper-case name in the system catalog.
	            String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME  + "'";
	            Statement statement = this.connection.createStatement();
	            try
	            {
	            ResultSet resultSet = statement.executeQuery(sql);  
	            
	            if (!resultSet.next())
	            	createTable();	                
	            
	            resultSet.close();
	            }
	            finally
	            {
	                statement.close();
	            }
            }
            catch (InterruptedException ex)
            {
                interrupted = true;
                ex.printStackTrace();
            }
            finally
            {
                // An interrupted wait holds no permit, so none is returned; after an SQLException
                // the permit is still released, and the exception then reaches the caller.
                if (!interrupted)
                    this.lock.release();
            }  
        }        
    }
    
    @Override
    public String getName() 
    {
        return TABLE_NAME;
    }    
    
    @Override
    public long getVersion() 
    {
        return VERSION;
    }
    
    /**
     * Blocks until the database is ready; SQL errors and interruption are printed, not thrown, so
     * callers cannot tell whether the row was stored.
     */
    public void save (String data)
    {
    	boolean acquired = false;
    	try 
    	{
            this.lock.acquire();	          
            acquired = true;
            insertRow(data);    		
    	}
    	catch (SQLException ex)
    	{
    		ex.printStackTrace();
    	}
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (acquired)
                this.lock.release();
        }
    }  
    
    /**
     * Deletes every row whose HASHCODE equals data.hashCode(), including duplicates and any other
     * string with the same hash.
     */
    public void remove (String data)
    {
    	boolean acquired = false;
    	try 
    	{
            this.lock.acquire();	          
            acquired = true;
            deleteRow(data);    		
    	}
    	catch (SQLException ex)
    	{
    		ex.printStackTrace();
    	}
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (acquired)
                this.lock.release();
        }
    }
    
    /**
     * Returns DATA from the first row the query yields, with no ORDER BY, or null when the table
     * is empty or an error occurs.
     */
    public String read ()
    {
    	String data = null;
    	boolean acquired = false;
    	try 
    	{
            this.lock.acquire();
            acquired = true;
            data = selectData();    		
    	}
    	catch (SQLException ex)
    	{
    		ex.printStackTrace();
    	}
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (acquired)
                this.lock.release();
        }
        return data;
    }
    
    public int count ()
    {
    	// Stays -1 when the query fails or the wait is interrupted.
    	int count = -1;
    	boolean acquired = false;
    	try 
    	{
            this.lock.acquire();    
            acquired = true;
            
            PreparedStatement pstmt = null;
            pstmt = connection.prepareStatement(COUNT_SQL);
            try
            {

			ResultSet resultSet = pstmt.executeQuery();
			
			while (resultSet.next()) 
				count = resultSet.getInt(1);
			
			resultSet.close();     		
            }
            finally
            {
                pstmt.close();
            }
    	}
    	catch (SQLException ex)
    	{
    		ex.printStackTrace();
    	}
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (acquired)
                this.lock.release();
        }
        return count;
    }
    
    private boolean createTable () throws SQLException
    {
        String sql = "CREATE TABLE " + TABLE_NAME + " (HASHCODE INT, SAVED INT, DATA LONG VARCHAR)";
        Statement statement = this.connection.createStatement();
               
        // execute returns true only for statements that produce a result set, so the value
        // returned here is false after CREATE TABLE.
        boolean result = statement.execute(sql);
        
        statement.close();        
        return result;     
    }    
    
    private void insertRow(String data) throws SQLException
	{
		PreparedStatement pstmt = null;
		
		pstmt = connection.prepareStatement(INSERT_SQL);
		try
		{
		// String.hashCode serves as the key, so different strings can collide on the same value.
		pstmt.setInt(1, data.hashCode());
		pstmt.setInt(2, 0);
		pstmt.setString(3, data);
		pstmt.execute();
		}
		catch (SQLException ex)
		{
			// The statement is closed before the rethrow; on success it is closed after the try.
			pstmt.close();
			throw ex;
		}
		
		pstmt.close();		
	}
    
    private void deleteRow(String data) throws SQLException
	{
		PreparedStatement pstmt = null;
		
		pstmt = connection.prepareStatement(DELETE_SQL);
		try
		{
		pstmt.setInt(1, data.hashCode());
		pstmt.execute();
		}
		catch (SQLException ex)
		{
			pstmt.close();
			throw ex;
		}
		
		pstmt.close();		
	}
    
    private String selectData() throws SQLException
    {
    	String result = null;
    	PreparedStatement pstmt = null;
    	
    	pstmt = connection.prepareStatement(SELECT_DATA_SQL);
    	
    	ResultSet resultSet;
    	try
    	{
    	resultSet = pstmt.executeQuery();
		if (resultSet.next()) 
			result = resultSet.getString("DATA");
		}
		catch (SQLException ex)
		{
			pstmt.close();
			throw ex;
		}
		
		pstmt.close();
		// The result set is closed after its statement; if no result was produced, the exception
		// has already left through the catch.
		resultSet.close();
		return result; 
    }
}
