/*
 * Gives each execute call a new DriverManager connection built from the stored URL, user and
 * password, passes it to the callback, routes any exception to the callback's handleException, and
 * closes the connection afterwards, logging any failure to close.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.DatabaseConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleJDBCExecutorImpl implements SimpleJDBCExecutor
{
  private final static Log logger = LogFactory.getLog(SimpleJDBCExecutorImpl.class);
  private final DatabaseConnection connectionInfo;
  
  public SimpleJDBCExecutorImpl(DatabaseConnection connectionInfo)
  {
    this.connectionInfo = connectionInfo;
  }

  @Override
  public void execute(SimpleJDBCExecutionCallback callback)
  {
    Connection connection = null;
    
    try
    {
      connection = getConnection();
      
      callback.doInConnection(connection);
    }
    catch(Exception e)
    {
      callback.handleException(e);
    }
    finally
    {
      try
      {
        // If getConnection throws, connection stays null, so no close is tried and the exception
        // has already gone to handleException.
        if(connection != null)
        {
          connection.close();
        }
      }
      catch(SQLException e)
      {
        logger.error(e);
      }
    }
  }

  @Override
  public DatabaseConnection getConnectionInfo()
  {
    return this.connectionInfo;
  }
  
  protected Connection getConnection()
    throws SQLException
  {
    return DriverManager.getConnection(getConnectionInfo().getJdbcUrl(),
                                       getConnectionInfo().getUser(),
                                       getConnectionInfo().getPassword());
  }
}
