package melroZo;

import java.net.MalformedURLException;
import java.net.URL;

import pac1.Bean.Config;
import pac1.Bean.Log;

/**
 * The runlogic of the current script, taken from the settings.
 */
public class RunLogic
{
  private static final String className = "RunLogic";

  //Name of the default runlogic of a script
  public static final String defaultRunlogicName = "runlogic";

  //Base URL of the editor, against which the servlet path is resolved
  public static URL urlCodeBase = null;

  //Runlogic folder of the script
  public String rlRelativeDir = "/runlogic/";

  public boolean istypeC = false;

  public ScriptFlowData scriptFlowData = null;

  private String currentRunlogicName = defaultRunlogicName;

  public RunLogic()
  {
    Log.debugLog(className, "RunLogic", "", "", "Method Starts");
    scriptFlowData = new ScriptFlowData(Config.getValue("workspace"), Config.getValue("projName"), Config.getValue("subProjName"),
                                        Config.getValue("scriptName"), Config.getValue("scriptType"), Config.getValue("scriptPath"));
    istypeC = scriptFlowData.getScriptType().equals("C");

    if (!Config.getValue("runlogicName").equals(""))
      currentRunlogicName = Config.getValue("runlogicName");

    if (!Config.getValue("urlCodeBase").equals("")) {
      try {
        urlCodeBase = new URL(Config.getValue("urlCodeBase"));
      } catch (MalformedURLException e) {
        Log.stackTraceLog(className, "RunLogic", "", "", "Exception - ", e);
      }
    }
  }

  public String getCurrentRunlogicName() {
    return currentRunlogicName;
  }

  public boolean isDefaultRl() {
    return currentRunlogicName.equals(defaultRunlogicName);
  }

  public boolean isScriptTypeC() {
    return istypeC;
  }

  /**
   * File name of a runlogic file: 0 = serialized tree, 1 = source, 2 = id/path map, 3 = copy of
   * the source.
   */
  public static String getRunlogicFileNameByType(String rlName, int type, boolean isC, boolean dependOnNew)
  {
    String ext = isC ? ".c" : ".java";
    if (type == 0)
      return rlName + ".tree";
    else if (type == 1)
      return rlName + ext;
    else if (type == 2)
      return rlName + ".path";
    else
      return "." + rlName + ext;
  }
}
