package pacServletClient;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import pac1.Bean.Log;

/**
 * Client of the editor's servlet. Each call POSTs a Java-serialized Object[] of its name and its
 * arguments to the servlet, and reads back a Java-serialized Object[] {result, message}.
 */
public class ServletReport
{
  private static final String className = "ServletReport";

  /**
   * Sends one call and returns its result. A message in the reply is appended to error.
   */
  private Object sendRequest(URL urlCodeBase, String servletPath, Object[] call, StringBuffer error) throws Exception
  {
    Log.debugLog(className, "sendRequest", "", "", "Method Starts. call - " + call[0]);
    HttpURLConnection connection = (HttpURLConnection) new URL(urlCodeBase, servletPath).openConnection();
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/octet-stream");
    try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
      out.writeObject(call);
    }
    Object[] reply;
    try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
      reply = (Object[]) in.readObject();
    }
    if (reply[1] != null)
      error.append(reply[1]);
    return reply[0];
  }

  /**
   * Same as sendRequest, but a failed request is appended to error and gives null.
   */
  private Object sendRequestOrNull(URL urlCodeBase, String servletPath, Object[] call, StringBuffer error)
  {
    try {
      return sendRequest(urlCodeBase, servletPath, call, error);
    } catch (Exception e) {
      Log.debugLog(className, "sendRequestOrNull", "", "", "Exception - " + e);
      error.append("Error in request " + call[0] + " - " + e);
      return null;
    }
  }

  /**
   * Returns the pages of each used flow. Throws when the request fails.
   */
  public HashMap<String, Vector<String>> getPageListBasedOnUsedFlow(URL urlCodeBase, String servletPath, String workspace, String projName, String subProjName, String scriptName, Vector<String> usedFlowNames, StringBuffer error) throws Exception
  {
    return (HashMap<String, Vector<String>>) sendRequest(urlCodeBase, servletPath, new Object[] {"getPageListBasedOnUsedFlow", workspace, projName, subProjName, scriptName, usedFlowNames}, error);
  }

  /**
   * Returns {transactions, pages} of the flow, or two nulls when the request fails.
   */
  public Vector getPagesAndTransactionsForFlow(URL urlCodeBase, String servletPath, String workspace, String projName, String subProjName, String scriptName, String flowName, StringBuffer error)
  {
    Vector result = (Vector) sendRequestOrNull(urlCodeBase, servletPath, new Object[] {"getPagesAndTransactionsForFlow", workspace, projName, subProjName, scriptName, flowName}, error);
    if (result == null) {
      result = new Vector();
      result.add(null);
      result.add(null);
    }
    return result;
  }

  public Boolean saveRunLogicTreeData(URL urlCodeBase, String servletPath, byte[] data, String path, String userName, String groupName, String mode, StringBuffer error)
  {
    return (Boolean) sendRequestOrNull(urlCodeBase, servletPath, new Object[] {"saveRunLogicTreeData", data, path, userName, groupName, mode}, error);
  }

  public Boolean FileUpload(URL urlCodeBase, String servletPath, String data, String path, String userName, String groupName, String mode, String dataType, StringBuffer error)
  {
    return (Boolean) sendRequestOrNull(urlCodeBase, servletPath, new Object[] {"FileUpload", data, path, userName, groupName, mode, dataType}, error);
  }
}
