package melroZo;

import java.util.Vector;

/**
 * The script whose runlogic is edited: where it is and which flows the runlogic uses.
 */
public class ScriptFlowData
{
  private String workspaceProfilePath;
  private String projName;
  private String subProjName;
  private String scriptName;
  private String scriptType;
  private String scriptAbsolPath;
  private Vector<String> usedFlowNames = new Vector<String>();

  public ScriptFlowData(String workspaceProfilePath, String projName, String subProjName, String scriptName, String scriptType, String scriptAbsolPath)
  {
    this.workspaceProfilePath = workspaceProfilePath;
    this.projName = projName;
    this.subProjName = subProjName;
    this.scriptName = scriptName;
    this.scriptType = scriptType;
    this.scriptAbsolPath = scriptAbsolPath;
  }

  public String getWorkspaceProfilePath() {
    return workspaceProfilePath;
  }

  public String getProjName() {
    return projName;
  }

  public String getSubProjName() {
    return subProjName;
  }

  public String getScriptName() {
    return scriptName;
  }

  //C, JAVA or LEGACY
  public String getScriptType() {
    return scriptType;
  }

  //Folder of the script on this machine
  public String getScriptAbsolPath() {
    return scriptAbsolPath;
  }

  public void setUsedFlowNames(Vector<String> usedFlowNames) {
    this.usedFlowNames = usedFlowNames;
  }
}
