package melroZo;

import javax.swing.tree.DefaultMutableTreeNode;

import pac1.Bean.Log;

/**
 * A node of the runlogic tree: a flow (node type 0) or a control block (node type 1). The user
 * object is the node's name.
 */
public class RLTreeNode extends DefaultMutableTreeNode
{
  private static final String className = "RLTreeNode";

  private String name;
  private int nodeType;
  private String blockType;
  private int id = 0;
  private int min = 0;
  private int max = 0;
  private String variableName = "";
  private String ifBlockVariableType = "";

  //Percent, weight or case value of this node in its parent block
  private float property = 0;

  //Fields of a child of a condition block
  private String condition = "";
  private String conditionType = "";
  private String conditionOp = "";
  private String paramName = "";
  private String conditionValue = "";
  private boolean conditionIgnoreCase = false;

  /**
   * Creates a flow.
   */
  public RLTreeNode(String name)
  {
    this(name, "", 0);
  }

  /**
   * Creates a control block of the given NS_CTRLBLOCK_* type.
   */
  public RLTreeNode(String name, String blockType)
  {
    this(name, blockType, 1);
  }

  private RLTreeNode(String name, String blockType, int nodeType)
  {
    super(name);
    this.name = name;
    this.blockType = blockType;
    this.nodeType = nodeType;
  }

  public String getName() {
    return name;
  }

  public int getNodeType() {
    return nodeType;
  }

  public String getBlockType() {
    return blockType;
  }

  public int getId() {
    return id;
  }

  public int getNumId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }

  //Range of a count block
  public void setMinMax(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public String getVariableName() {
    return variableName;
  }

  public void setVariableName(String variableName) {
    this.variableName = variableName;
  }

  public String getIfBlockVariableType() {
    return ifBlockVariableType;
  }

  public void setIfBlockVariableType(String ifBlockVariableType) {
    this.ifBlockVariableType = ifBlockVariableType;
  }

  /**
   * Returns the percent, weight or case value of this node for a parent of those block types,
   * 0 for other parents.
   */
  public float getProperty(String parentBlockType)
  {
    if (parentBlockType.equals("NS_CTRLBLOCK_PERCENT") || parentBlockType.equals("NS_CTRLBLOCK_WEIGHT")
        || parentBlockType.equals("NS_CTRLBLOCK_SWITCH"))
      return property;
    return 0;
  }

  public void setProperty(float property) {
    this.property = property;
  }

  public int getCaseValue() {
    return (int) property;
  }

  public static boolean isCaseDefault(int caseValue) {
    return caseValue == RLValidation.switchBlockDefaultValue;
  }

  //"if", "else if" or "else"
  public String getCondition() {
    return condition;
  }

  public String getConditionType() {
    return conditionType;
  }

  public String getConditionOp() {
    return conditionOp;
  }

  public String getParamName() {
    return paramName;
  }

  public String getConditionValue() {
    return conditionValue;
  }

  public boolean isConditionIgnoreCase() {
    return conditionIgnoreCase;
  }

  /**
   * Sets the condition of a child of a condition block.
   */
  public void setCondition(String condition, String conditionType, String conditionOp, String paramName, String conditionValue, boolean conditionIgnoreCase)
  {
    this.condition = condition;
    this.conditionType = conditionType;
    this.conditionOp = conditionOp;
    this.paramName = paramName;
    this.conditionValue = conditionValue;
    this.conditionIgnoreCase = conditionIgnoreCase;
  }

  public void printValues()
  {
    Log.debugLog(className, "printValues", "", "", "name = " + name + ", nodeType = " + nodeType + ", blockType = " + blockType + ", id = " + id);
  }
}
