package melroZo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import pac1.Bean.Config;
import pac1.Bean.FileDataDto;
import pac1.Bean.KryoCompression;
import pac1.Bean.Log;

import pacServletClient.ServletReport;

/**
 * Builds runlogic source (C or Java) and ctrlBlock tables from the runlogic tree. It saves them
 * with the serialized tree and the id/path map.
 */
public class RLSave extends JPanel
{
  private int blockId;
  private int totalBlocks;

  /**
   * Control blocks in id order, filled by assignId.
   */
  private ArrayList<RLTreeNode> arrayListNode = new ArrayList<RLTreeNode>();

  private String ControlLogic = "";
  private String LogicBlockCtrl = "";
  private String LogicBlockElement = "";

  private String ControlLogicNew = "";
  public String RunLogicBlockCCode = "";
  private String ControlLogicFinalNew = "";
  private String strExternList = "";
  private int indent = 4;
  private String varCount="";  //If varCount has value then make it concat with the code.
  private String propSuffix="";
  //Error that stopped the generation, null if the generated code is complete
  private Exception genException = null;

  //Stores the flows used in the runlogic
  private Vector<String> vecUsedFlowNames = new Vector<String>();

  //Stores the unique id for each used flow for faster searching of the ids.
  private HashMap<String, Integer> hashMapFlowId = new HashMap<String, Integer>();


  //Control block types
  public static final int CTRLBLOCK_SEQUENCE = 1;
  /**
   * Values returned by getBlockTypeNum for the NS_CTRLBLOCK_* names.
   */
  public static final int CTRLBLOCK_COUNT    = 2;
  public static final int CTRLBLOCK_PERCENT  = 3;
  public static final int CTRLBLOCK_WEIGHT   = 4;
  public static final int CTRLBLOCK_DOWHILE  = 5;
  public static final int CTRLBLOCK_WHILE    = 6;
  public static final int CTRLBLOCK_SWITCH   = 7;
  public static final int CTRLBLOCK_IF       = 8;
  public static final int CTRLBLOCK_CONDITION = 9;
  public static final int CTRLBLOCK_ABANDON =  10;

  private static final String className = "RLSave";
  private RunLogic runLogic = null; 
  /**
   * Last id written to idWithTreePath, counting flows, blocks and pages.
   */
  private int nodeCount=0;
  private int counterIdForEachNode=0;  //incremented for each flow and page
  /**
   * Lines of "id:path" or "id:path|page".
   */
  private String idWithTreePath="";  
  /**
   * Page names per flow name, seeded from the server in init and filled on demand.
   */
  HashMap<String, Vector<String>> pageNameBasedOnFlow = new HashMap<String, Vector<String>>();

  private static final String strIncludeLine = "\n#include \"../../include/runlogic.h\"\n\n";
                                               
  /**
   * The UPDATE_USER_FLOW_COUNT macro carries its own semicolon when ENABLE_RUNLOGIC_PROGRESS is
   * defined and expands to nothing otherwise. This is why the calls written by
   * addUpdate_user_flow_count end without ';': with progress off they leave no stray empty
   * statement.
   */
  private static final String strIncludeLineNew = 
                                               "#include <stdio.h>\n" + 
                                               "#include <stdlib.h>\n" + 
                                               "#include <string.h>\n" +
                                               "#include \"ns_string.h\"\n" +
                                               "#ifdef ENABLE_RUNLOGIC_PROGRESS\n" +
                                               "  #define UPDATE_USER_FLOW_COUNT(count) update_user_flow_count(count);\n" +
                                               "#else\n" +
                                               "  #define UPDATE_USER_FLOW_COUNT(count)\n" +
                                               "#endif\n\n\n" +
                                               "extern int init_script();\n" + 
                                               "extern int exit_script();\n\n" + 
                                               "typedef void FlowReturn;";


  /**
   * Save runlogic.
   * @param runLogic
   * @param tree
   */
  public RLSave(RunLogic runLogic, JTree tree) {
  
    this.runLogic = runLogic;
    init(tree);
  }

  private void init(JTree tree) {

    Log.debugLog(className, "init", "", "", "Method Starts");
    LogicBlockElement = "";
    LogicBlockCtrl = "";
    ControlLogic = "";
    ControlLogicFinalNew = "";
    strExternList = "";
    RunLogicBlockCCode = "";
    ControlLogicNew = "";
    nodeCount = 0;
    counterIdForEachNode = 0;
    idWithTreePath = "";
  
    //traverseForAssignId() should be called before genControlLogic().
    traverseForAssignId(tree);

    // traverseForAssignId has already filled vecUsedFlowNames, which this request needs in order
    // to return the pages of every used flow. The result seeds pageNameBasedOnFlow so later page
    // lookups can skip per-flow fetches. In recording mode, or if the request throws, the map
    // stays empty and pages are fetched flow by flow on demand.
    try {
      if (!Config.getValue("operation").equals("Recording")) {
        StringBuffer error = new StringBuffer();
        ServletReport rpt = new ServletReport();
        pageNameBasedOnFlow = rpt.getPageListBasedOnUsedFlow(RunLogic.urlCodeBase, "../NetstormServlet", this.runLogic.scriptFlowData.getWorkspaceProfilePath(), this.runLogic.scriptFlowData.getProjName(), this.runLogic.scriptFlowData.getSubProjName(), this.runLogic.scriptFlowData.getScriptName(), vecUsedFlowNames, error);
      }
    } catch (Exception e) {
           e.printStackTrace();
    }
    //Generate control logic and logic block CCode  for the script
    genControlLogic();
   
    if (runLogic.scriptFlowData.getScriptType().equals("C") || runLogic.scriptFlowData.getScriptType().equals("JAVA")) { //For C and Java script
      genControlLogicNew();
      genControlLogicFinalNew();
    }
    // This must run after traverseForAssignId, so block ids and flow ids are already set. It must
    // also run after the page map is seeded, so incrementFlowForPage can advance the flow counter
    // by each flow's page count.
    traverseForGenLogicBlockCtrl(tree);
    runLogic.scriptFlowData.setUsedFlowNames(vecUsedFlowNames);
  }
 //Creates the ids starting from the first child of the given node
 private void getIdForEachNode(RLTreeNode node, String scriptPath, String operation)
 {
   // Only the first child of the root and its subtree are numbered, starting from id 0. The root
   // gets no line.
   if (node.getChildCount() > 0)
   {
    //checking the child in node
    node = (RLTreeNode) node.getChildAt(0);
    createIdForEachNode(node, scriptPath, operation);

   }
 }   
  
  //Recursive method to create ids for each flow node

    private void createIdForEachNode(RLTreeNode node, String scriptPath, String operation)
     {

    int nodeChildCount = node.getChildCount();
    String nodePath = getFullPathOfNode(node.getUserObjectPath());
    // Each line is "id:path", for example "3:Flow_Block3|Flow11". nodeCount and idWithTreePath are
    // reset only in init, so a second numbering on the same instance would be appended after the
    // first.
    idWithTreePath = idWithTreePath + nodeCount + ":" + nodePath + "\n";

    // Only leaves get page entries. Pages are cached by trimmed flow name. A null page list ends
    // the call, which skips nothing because a leaf has no children.
    if (nodeChildCount == 0)
     {
      if(pageNameBasedOnFlow.containsKey(node.getName().trim()) )
      {
       createIdForEachPage(pageNameBasedOnFlow.get(node.getName().trim()), nodePath);
      }
      else
      {
        //return vector of page name for the flow
        
        String flowName = node.getName().trim();
        Vector pageListVector = getPageListVectorForFlow(flowName, scriptPath, operation);
        if(pageListVector == null)
          return;
        pageNameBasedOnFlow.put(flowName, pageListVector);
        createIdForEachPage(pageListVector, nodePath);
      }
    }

     for (int i = 0; i < nodeChildCount; i++)
     {
       // The increment comes before each child so the child takes the next id. Pages take ids from
       // the same counter, so a flow's pages are numbered right after it and before its next
       // sibling.
       nodeCount++;  // this is incremented here to generate id for each node in continous manner
       createIdForEachNode((RLTreeNode) node.getChildAt(i), scriptPath, operation);
     }
    }

    private Vector getPageListVectorForFlow(String nodeName, String scriptPath, String operation) {

       // When operation is empty the pages come from the server
       // (element 1 of the reply). Otherwise they are read from the flow source under scriptPath.
       // Null means the pages could not be found.
       Vector pageList = null;

       //Without an operation the page list is fetched from the server, otherwise it is read from the flow file
       if (operation.equals ("")) {
         StringBuffer strBuffer = new StringBuffer();
         ServletReport report = new ServletReport();
         pageList = (Vector) report.getPagesAndTransactionsForFlow(RunLogic.urlCodeBase, "../NetstormServlet", this.runLogic.scriptFlowData.getWorkspaceProfilePath(),
         this.runLogic.scriptFlowData.getProjName(), this.runLogic.scriptFlowData.getSubProjName(), this.runLogic.scriptFlowData.getScriptName(), nodeName, strBuffer).get(1);
       } else 
         pageList = readFileAndGetPageName(nodeName, scriptPath);
       return pageList;
    } 

   /**
   * Reads the flow file of the script and returns the names of the pages used in it.
   */
    public Vector<String> readFileAndGetPageName(String nodeName, String scriptPath)
    {
      String line = "";
      BufferedReader input = null;
      String FILE_NAME = "";
      //converting the script path eg "../scripts/runlogic/" to "../scripts/"
      String pathOfSrciptFile = scriptPath.endsWith("runlogic/")?new File(scriptPath).getParent() + "/":scriptPath ;

      String[] arrPageFunctions={ 
                                  "ns_web_url", 
                                  "ns_smtp_send", 
                                  "ns_pop_get", 
                                  "ns_pop_stat", 
                                  "ns_pop_list", 
                                  "ns_ftp_get", 
                                  "ns_dns_query", 
                                  "ns_browser", 
                                  "ns_link", 
                                  "ns_button", 
                                  "ns_check_box", 
                                  "ns_edit_field", 
                                  "ns_form", 
                                  "ns_img_link", 
                                  "ns_map_area", 
                                  "ns_image_submit", 
                                  "ns_radio_group", 
                                  "ns_element", 
                                  "ns_list", 
                                  "ns_span", 
                                  "ns_ext_browser_url", 
                                  "ns_ldap_login", 
                                  "ns_ldap_add", 
                                  "ns_ldap_delete", 
                                  "ns_ldap_modify", 
                                  "ns_ldap_rename", 
                                  "ns_ldap_search", 
                                  "ns_ldap_logout", 
                                  "ns_jrmi_call", 
                                  "ns_jrmi_page", 
                                  "ns_jrmi_sub_step_start", 
                                  "ns_scroll"
                                  };
      
      Vector<String> pageNameVector = null;

      try
      {
          if (nodeName == null)
            return null;

          pageNameVector = new Vector<String>();

        // Other script types leave FILE_NAME empty, which names no file, so null is returned.
        if(runLogic.scriptFlowData.getScriptType().equals("C"))
          FILE_NAME = pathOfSrciptFile +  nodeName +".c";
        else if(runLogic.scriptFlowData.getScriptType().equals("JAVA"))
          FILE_NAME = pathOfSrciptFile + nodeName +".java";

        File file = new File(FILE_NAME);
        if (!file.exists()) {
            System.out.println("file not found - "+ FILE_NAME);
            return null;
        }

        input = new BufferedReader(new FileReader(file));
      
        //Read File Line By Line
        while ((line = input.readLine()) != null)   {
          String templine = line.trim();
          //Skip comment lines
          if(templine.equals(" ") || templine.startsWith("//") || templine.startsWith("/*"))
            continue;
         
          String strPageName = null;
          
          // The first function in array order that occurs anywhere in the line wins. contains() is
          // a plain substring test.
          for(int i = 0; i < arrPageFunctions.length; i++)
          { 
            if(templine.contains(arrPageFunctions[i]))
             {
              strPageName = getPageNameFromRegix(templine, arrPageFunctions[i]);
              break;
             }
          }
          //adding it one by one in vector is basically if page is more than 1 in flow
          if (strPageName != null )
          { 
                // Each page name is kept once, in first-seen order.
                if(!pageNameVector.contains(strPageName))
                  pageNameVector.add(strPageName);
          }

        }
        //close the file
        input.close();
       
       }
      catch (Exception e) {
         // Any read or parse failure gives null, the same result as a missing file.
         return null;
      } 
    
     return pageNameVector;   
    }

    public static String getPageNameFromRegix(String str, String pageFunction)
    {
      try {
            // For these calls the page name is the text between the first two double quotes. A
            // line without a quote throws, and the catch below returns null.
            if( pageFunction.equals("ns_jrmi_page") || pageFunction.equals("ns_jrmi_sub_step_start"))
            {
              String[] arrStr = str.split("\"");
              return arrStr[1]; 
            }

           // matches() needs the whole trimmed line to fit the pattern. Group 1 is the first
           // quoted argument: it starts with a letter and has at most 64 letters, digits or
           // underscores. Example: a line 'ns_web_url ("Login",' gives "Login".
           String patternStr = "^[[[ ]*[a-zA-Z]*[ .]*[a-zA-Z0-9_]*]*[ .]*[=][ ]*]*"+pageFunction+"[ ]*[(][\"][ ]*(([a-zA-Z]{1}[a-zA-Z0-9_]{0,63}))[\"][ ]*[,][ ]*[[ ]*[(][\"][ ]*(([a-zA-Z]{1}[a-zA-Z0-9_]{0,63}))[\"][ ]*[,][ ]]*]*$";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(str);
            if(matcher.matches())
              return matcher.group(1);
            else
              return null;
      } 
      catch(Exception e){
        e.printStackTrace();
      } 
      return null;   
    }

    private void createIdForEachPage(Vector pageNames,  String nodePath)
    {
           if(pageNames ==null)
               return;
 
          for( int i=0; i<pageNames.size() ; i++ )
             {  nodeCount++;
               // Each page line is "id:flowPath|page", for example "4:Flow_Block3|Flow11|Home".
               idWithTreePath = idWithTreePath + nodeCount + ":" + nodePath +"|"+ pageNames.get(i).toString() + "\n";
          } 
    } 
    //Updates the script with UPDATE_USER_FLOW_COUNT calls
    private void addUpdate_user_flow_count(int indent, Boolean braceOpened, String userMsg) {
      // Only C-style messages, which start with a quote followed by "Executing ", get a progress
      // call. Java messages and "NS Variable value" messages do not. When braceOpened is true a brace
      // was just opened, so the call goes one step (4 spaces) deeper.
      if (userMsg.trim().startsWith("\"Executing ")) {
        if (braceOpened)
          RunLogicBlockCCode +=  "\n" + appendIndent(indent + this.indent) + "UPDATE_USER_FLOW_COUNT(" + counterIdForEachNode + ")";
        else 
          RunLogicBlockCCode +=  "\n" + appendIndent(indent) + "UPDATE_USER_FLOW_COUNT(" + counterIdForEachNode + ")";
        counterIdForEachNode++; 
      }
    }

    //return the key combination of the path of a node for example = "Flow_Block3|Flow11"
    private String getFullPathOfNode(Object obj[]) 
    {     
      String str ="";
      try { 
            // Index 0 is the root and is skipped. Spaces become underscores and levels are joined
            // by '|'. Example: [root, "Flow Block3", "Flow11"] gives "Flow_Block3|Flow11".
            for(int j=1; j<obj.length; j++) {
              
              if(j==1)
                str = str + obj[j].toString().replace(" ", "_");
              else
                str = str + "|" + obj[j].toString().replace(" ", "_");
            }
      }catch(Exception e) 
        { 
          e.printStackTrace();
        }
      return str;
    }

    public String getFinalString()  {
      // Element arrays come before the ctrlBlock array that names them, and the counts follow.
      // This order keeps every C identifier declared before it is used.
      return strIncludeLine + LogicBlockElement + LogicBlockCtrl + ControlLogic;
    }

    public String getFinalStringNew(String rlName, boolean dependOnNew) {

      //C Script
      if (runLogic.scriptFlowData.getScriptType().equals("C")) {
        
        // C output: the includes, then the used-flow externs between Start/End marker comments,
        // then the function header. The generated note says the markers are used to find the used
        // flows, so keep their text and one declaration per line.
        strExternList = "\n\n// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it\n" +
                        "// Start - List of used flows in the runlogic";
        if (vecUsedFlowNames.size() != 0)  {
          for (int i = 0; i < vecUsedFlowNames.size(); i++) {
            strExternList += "\nextern FlowReturn " + vecUsedFlowNames.get(i) + "();";
          }
        }
        strExternList += "\n// End - List of used flows in the runlogic\n\n\n" + "void " + rlName + "()\n{"; 
        return strIncludeLineNew + strExternList + ControlLogicNew + RunLogicBlockCCode + ControlLogicFinalNew;
      }
      //Java Script
      else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {

        // Java output: one field per used flow named <flow>Obj, which the generated calls use as
        // <flow>Obj.execute(nsApi).
        strExternList = "\n" + "public class " + rlName + "\n{\n\n"+ appendIndent() + 
                        "// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it\n" + appendIndent() + "//Start - List of used flows in the runlogic";
        if (vecUsedFlowNames.size() != 0)  {
          for (int i = 0; i < vecUsedFlowNames.size(); i++) {
            strExternList += "\n" + appendIndent() + "//Initialise the " + vecUsedFlowNames.get(i) + " class";
            strExternList += "\n" + appendIndent() + vecUsedFlowNames.get(i) + " " +  vecUsedFlowNames.get(i) + "Obj = new " + vecUsedFlowNames.get(i) + "();";
          }
        }
        strExternList += "\n" + appendIndent() + "//End - List of used flows in the runlogic\n\n" + 
                         appendIndent() + "public void execute(NSApi nsApi) throws Exception\n"   + 
                         appendIndent() + "{"; 
        return getHeaderForRunLogicInJavaTypeScript(dependOnNew) + strExternList + ControlLogicNew + RunLogicBlockCCode + ControlLogicFinalNew;
      }
      else {  //For all other script types
        Log.debugLog(className, "getFinalStringNew", "", "", "unknown type of script.");
        return null;
      }
    }

    /**
    * This method traverses the runlogic tree and assigns unique Id to the tree nodes.
    */
    private void traverseForAssignId(JTree tree) {

      Log.debugLog(className, "traverseForAssignId", "", "", "Method Starts");
      TreeModel model = tree.getModel();

      //Reset the array each time the tree is saved to prevent appending of the same
      //values to existing ones
      resetArrayListNode();

      // Example: three control blocks leave blockId at 4 and totalBlocks at 3.
      blockId = 1;
      if (model != null) {
        RLTreeNode root = (RLTreeNode) tree.getModel().getRoot();
        root.printValues();
        assignId(model, root);
      }
      else
        Log.debugLog(className, "traverseForAssignId", "", "", "Tree is empty.");

      totalBlocks = blockId - 1;
    }

    /**
    * assignId assigns unique id to the node block. Called recursively for all blocks.
    */
    private void assignId(TreeModel model, RLTreeNode parent) {

      Log.debugLog(className, "assignId", "", "", "Method Starts");
      //Get the number of children for the node.
      int count = model.getChildCount(parent);

      for (int i = 0; i < count; i++) {  
        RLTreeNode node = (RLTreeNode) model.getChild(parent, i);

        //If node is a control block (node type 1)
        if (node.getNodeType() == 1) {
          // Control blocks are numbered from 1 in depth-first preorder, and arrayListNode is
          // filled in the same order. So index i of getArrBlockNodes holds the block with id i+1.
          node.setId(blockId);
          arrayListNode.add(node);

          blockId++;
        }

        // A control block without children is also a leaf. The node type check keeps its block id
        // from being replaced by a flow id.
        if (model.isLeaf(node)) {  //If it is leaf

          //Assign id to flow 
          //For C and Java script
          if ((runLogic.scriptFlowData.getScriptType().equals("C") || runLogic.scriptFlowData.getScriptType().equals("JAVA"))
               && (node.getNodeType() != 1)) {
            //Assign id to node and update the used flow list
            node.setId(updateUsedFlowList(node.getName()));          

            //Note: For C script type a node contains only one id.
            //If a node is used again then its id is retrived from the HashMap and
            //only one id is stored in the tree node.
         }
         node.printValues();
       }
       else {  //If it not a leaf
         node.printValues();
         assignId(model, node);
       }
     }
   }

   /**
   * Reset arrayListNode and make it empty
   */
   public void resetArrayListNode() {

     Log.debugLog(className, "resetArrayListNode", "", "", "Method Starts"); 
     arrayListNode  =  new ArrayList<RLTreeNode>();
   }

   public RLTreeNode[] getArrBlockNodes() {

     Log.debugLog(className, "getArrBlockNodes", "", "", "Method Starts");
     return arrayListNode.toArray(new RLTreeNode[arrayListNode.size()]);
   }

   //Generate fields to initialize the control logic.
   private void genControlLogic() {

     Log.debugLog(className, "genControlLogic", "", "", "Method Starts");

     // totalBlocks must already be set by traverseForAssignId.
     ControlLogic = "\nint numCtrlBlocks = " + totalBlocks + ";\n";
     ControlLogic += "\nint switchBlockDefaultValue = " + RLValidation.switchBlockDefaultValue + ";\n";
   }

   private void genControlLogicNew() {

     Log.debugLog(className, "genControlLogicNew", "", "", "Method Starts");

     if (runLogic.scriptFlowData.getScriptType().equals("C")) {

       ControlLogicNew = "\n" + appendIndent() + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing init_script()\");\n\n" + appendIndent() + "init_script();";

     } else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {
       ControlLogicNew = "\n" + appendIndent(4) + "//Logging\n" + appendIndent(4) + "int initStatus = init_script.execute(nsApi);";

     } else {
       Log.debugLog(className, "genControlLogicNew", "", "", "Unknown type of script");
     }
   }

   private void genControlLogicFinalNew() {

     Log.debugLog(className, "genControlLogicFinalNew", "", "", "Method Starts");

     if (runLogic.scriptFlowData.getScriptType().equals("C")) {
       ControlLogicFinalNew = "\n\n" + appendIndent() + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing ns_exit_session()\");\n" + 
                              appendIndent() + "ns_exit_session();\n}\n";

     } else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {
       ControlLogicFinalNew = "\n\n" + appendIndent(4) + "//logging\n" + appendIndent(4) + "nsApi.ns_end_session();" + 
                              "\n" + appendIndent() + "}\n\n}\n"; 

     } else {
       Log.debugLog(className, "genControlLogicFinalNew", "", "", "Unknown type of script");
     }
   }

   /**
    * traverseForGen traverses the runlogic tree and generates control block C code macros
    * resolved after assigning the unique ids to the blocks. 
    */
   private void traverseForGenLogicBlockCtrl(JTree tree) {

     Log.debugLog(className, "traverseForGenLogicBlockCtrl", "", "", "Method Starts");
     TreeModel model = tree.getModel();
     RLTreeNode root = (RLTreeNode) tree.getModel().getRoot();
     int count = model.getChildCount(root);
     try {
       if(count == 0)
         return;

       if (model != null) {
         // Only the first child of the root is generated, as the single top block.
         RLTreeNode node = (RLTreeNode) model.getChild(root, 0);

         if (node != null) { //If node is not null, only then generate the C Code for it
           LogicBlockCtrl = "\nLogicBlockCtrl ctrlBlock[] = {";
           // genLogicBlockCtrl must run before genRunRunLogicBlockCCode. It appends ":0:>" to bare
           // if/while/dowhile variable names, and setConditionCType and setConditionJavaType split
           // that name and read at least three fields.
           genLogicBlockCtrl(model, node);
           LogicBlockCtrl += "\n};\n";
         }

         //C and Java script
         if (runLogic.scriptFlowData.getScriptType().equals("C") 
             || runLogic.scriptFlowData.getScriptType().equals("JAVA")) {
              if(node != null) {
                genRunRunLogicBlockCCode(model, node, 0, propSuffix);
              }
         }

       }
       else
         Log.debugLog(className, "traverseForGenLogicBlockCtrl", "", "", "Tree is empty.");
      }catch(Exception ex)
      {
          genException = ex;
          Log.stackTraceLog(className, "traverseForGen", "", "", "Exception - ", ex);
      }
    }

  /**
   * genLogicBlockCtrl generates control block C code macros. It checks the number of children of the node and generates a block accordingly.
   */
  private void genLogicBlockCtrl(TreeModel model, RLTreeNode parent) {

    Log.debugLog(className, "genLogicBlockCtrl", "", "", "Method Starts");
    //Get the number of children of the node.
    int noOfChild = model.getChildCount(parent);

    if(parent.getNodeType() != 1){
   
       return;
    }  

    //A new control block is encountered. So creating the new element.
    if(parent.getBlockType().equals("NS_CTRLBLOCK_COUNT")) { //If it is block type
       // COUNT row: name, type, min, element array, max, empty variable, child count.
       LogicBlockCtrl += "\n\t{ \"" + parent.getName() + "\", " + 
                         parent.getBlockType() + ", " +  parent.getMin() +  ", elementsCtrBlock_" + 
                         parent.getId() + ", " + parent.getMax() + ", \"\", " + noOfChild + "},";

    } else if(parent.getBlockType().equals("NS_CTRLBLOCK_IF") 
              || parent.getBlockType().equals("NS_CTRLBLOCK_WHILE") 
                || parent.getBlockType().equals("NS_CTRLBLOCK_DOWHILE")) {
      
      //Without a condition the variable is compared as "> 0"
      if (!parent.getVariableName().contains(":")) {
        if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {
          // This changes the node itself, and the node is serialized later by
          // writeControlFlowFile, so the default condition is saved with the tree. Example:
          // "loopVar" becomes "loopVar:0:>", which is tested as loopVar > 0 with type Integer.
          parent.setVariableName(parent.getVariableName() + ":0:>");

        } else {
          parent.setVariableName(parent.getVariableName() + ":0:>");
        }
        parent.setIfBlockVariableType("Integer");
      }
      // IF/WHILE/DOWHILE row: name, type, child count, element array, 0, variable with its
      // condition fields, variable type.
      LogicBlockCtrl += "\n\t{ \"" + parent.getName() + "\", " +
                             parent.getBlockType() + ", " +
                             noOfChild + ", elementsCtrBlock_" + 
                             parent.getId() + ", 0, \"" + parent.getVariableName() + "\", " +  parent.getIfBlockVariableType() + "},";
    } else {       
      // Row for the other block types: name, type, child count, element array, 0, variable.
      LogicBlockCtrl += "\n\t{ \"" + parent.getName() + "\", " + 
                  parent.getBlockType() + ", " +
                  noOfChild + ", elementsCtrBlock_" + 
                  parent.getId() + ", 0, \"" + parent.getVariableName() + "\"},";
    }

    //Generate block elements
    LogicBlockElement += "\nLogicBlockElement elementsCtrBlock_" + parent.getId() + " [] = {";
    for (int i = 0; i < noOfChild; i++) {
       RLTreeNode node = (RLTreeNode) model.getChild(parent, i);
       int valInC = node.getNumId();
       // Block ids from assignId start at 1 while flow ids from updateUsedFlowList start at 0.
       // Only control blocks are lowered by one here.
       if(node.getNodeType() == 1)
         valInC = valInC - 1;
       //percent keeps the fractional property value
       if(parent.getBlockType().equals("NS_CTRLBLOCK_PERCENT"))  
        LogicBlockElement += "\n\t{" + node.getNodeType() + ", " + valInC + ", " +  node.getProperty(parent.getBlockType())  + "},";
       else
        LogicBlockElement += "\n\t{" + node.getNodeType() + ", " + valInC + ", " +  (int)node.getProperty(parent.getBlockType())  + "},";
    }
     LogicBlockElement += "\n};\n";

    //Recursive call for the children of parent node.
    for (int i = 0; i < noOfChild; i++) {
      // Recursing after the parent's row keeps ctrlBlock rows in the same depth-first order in
      // which assignId numbered the blocks. With a single top block, row id-1 therefore belongs to
      // block id.
      genLogicBlockCtrl(model, (RLTreeNode) model.getChild(parent, i));
    }
  }

  /**
   * Add given flow in used flow vector if not exists and return its id.
   * @param flowName, Name of the flow
   */
  private int updateUsedFlowList(String flowName) {

    //If the flow name does not exists in the used flow vector then add it.
    if (!vecUsedFlowNames.contains(flowName)) {
      // The id is the flow's position in first-use order. Example: flows A, B, A get 0, 1, 0.
      vecUsedFlowNames.add(flowName);

      //Set the control block id for the flow
      setFlowId(flowName, vecUsedFlowNames.size() - 1);

      //return the id of the flow
      return getFlowId(flowName);
    } else {  //If the flow already exists in the used flow vector then just return its id.
      return getFlowId(flowName);
    }
  }

  /**
   * Set id for the used flow
   * @param flowName, Name of the flow
   */
  private void setFlowId(String flowName, int controlId) {
    hashMapFlowId.put(flowName, controlId);
  }

  /**
   * Retrive the flow id of the flow
   * @param flowName, Name of the flow
   */
  private int getFlowId(String flowName) {
    // Only called for names already stored by setFlowId.
    return hashMapFlowId.get(flowName);
  }   

  /**
   * Get the block type number for a block type
   * @param blockType
   * @return
   */
  public int getBlockTypeNum(String blockType)  {
    
    // Unknown names give -1, which falls to the default branch of genRunRunLogicBlockCCode.
    int typeNum = -1;
    if (blockType.equals("NS_CTRLBLOCK_SEQUENCE"))
      typeNum = CTRLBLOCK_SEQUENCE;
    else if (blockType.equals("NS_CTRLBLOCK_COUNT"))
      typeNum = CTRLBLOCK_COUNT;
    else if (blockType.equals("NS_CTRLBLOCK_PERCENT"))
      typeNum = CTRLBLOCK_PERCENT;
    else if (blockType.equals("NS_CTRLBLOCK_WEIGHT"))
      typeNum = CTRLBLOCK_WEIGHT;
    else if (blockType.equals("NS_CTRLBLOCK_DOWHILE"))
      typeNum = CTRLBLOCK_DOWHILE;
    else if (blockType.equals("NS_CTRLBLOCK_WHILE"))
      typeNum = CTRLBLOCK_WHILE;
    else if (blockType.equals("NS_CTRLBLOCK_SWITCH"))
      typeNum = CTRLBLOCK_SWITCH;
    else if (blockType.equals("NS_CTRLBLOCK_IF"))
      typeNum = CTRLBLOCK_IF;
    else if (blockType.equals("NS_CTRLBLOCK_CONDITION"))
      typeNum = CTRLBLOCK_CONDITION;
    else if (blockType.equals("NS_CTRLBLOCK_ABANDON"))
      typeNum = CTRLBLOCK_ABANDON;

    return typeNum;
  }

  /**
   * genRunRunLogicBlockCCode generates control block C code. It checks the number of children 
   * of the node and generates a block accordingly.
   * This method will generate the code for the RunLogic block.
   */
  private void genRunRunLogicBlockCCode(TreeModel model, RLTreeNode parent, int indent, String propSuffix) {

    // Inside this method the parameter indent shadows the field. this.indent is the 4-space step,
    // and appendIndent adds the field value as a base on top of the number passed. Each nesting
    // level adds this.indent and each closing brace takes it back off.
    Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Method Starts");

    //Get the no of children for the node.
    int count = model.getChildCount(parent);
    int blockType = getBlockTypeNum(parent.getBlockType());
    float cumulativeValues[] = null;   //Cumulative property values of percent and weight blocks

    //Controlled if else block type using switch case
    switch (blockType) {

        case CTRLBLOCK_SEQUENCE:  //Case of block type "SEQUENCE"
          // varCount is set by a COUNT parent. It starts by closing the C string literal and then
          // adds the loop variables as printf arguments, so the message passed with it is left
          // unclosed. Example: "Executing sequence block - S1, SelectedCount = %d, Iteration =
          // %d",C1Count, C1Loop
          if(varCount != "")
          {
             if (runLogic.scriptFlowData.getScriptType().equals("C"))
               appendDebugLogCCode(indent, true, "\"Executing sequence block - " + parent.getName() + propSuffix  + varCount);  

             else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
               appendDebugLogCCode(indent+this.indent, false, "Executing sequence block - " + parent.getName() + propSuffix  + varCount);

             else Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Invalid script type");
          } else {

            if (runLogic.scriptFlowData.getScriptType().equals("C"))
               appendDebugLogCCode(indent, true, "\"Executing sequence block - " + parent.getName() + propSuffix + "\"");

            else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
               appendDebugLogCCode(indent+this.indent, false, "Executing sequence block - " + parent.getName() + propSuffix);

            else  Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Invalid script type");
          }
          break;

        case CTRLBLOCK_COUNT:  //Case of block type "COUNT"
          appendStartBlockForCount(indent, parent, varCount, propSuffix);
          break;
        
        case CTRLBLOCK_PERCENT: //case of block type "PERCENT"
          cumulativeValues = appendStartBlockForPctWt(model, indent, parent, "percent", varCount, propSuffix );
          break;

        case CTRLBLOCK_WEIGHT:
          cumulativeValues = appendStartBlockForPctWt(model, indent, parent, "weight", varCount, propSuffix);
          break;

        case CTRLBLOCK_DOWHILE:
          appendStartBlockForNsVarType(indent, parent, "dowhile", varCount, propSuffix);
          break;

        case CTRLBLOCK_WHILE:
          appendStartBlockForNsVarType(indent, parent, "while", varCount, propSuffix);
          break;

        case CTRLBLOCK_SWITCH:
          appendStartBlockForNsVarType(indent, parent, "switch", varCount, propSuffix);
          break;

        case CTRLBLOCK_IF:
          appendStartBlockForNsVarType(indent, parent, "if", varCount, propSuffix);
          break;

        case CTRLBLOCK_CONDITION:
          appendStartBlockForNsVarType(indent, parent, "condition", varCount, propSuffix);

        default:
          Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Invalid block type - " + blockType);
          break;
    } //end of switch

      //Call the control block for the children of parent node only if it is not a leaf node
      for (int i = 0; i < count; i++) { 

        RLTreeNode node = (RLTreeNode) model.getChild(parent, i);

        //Property value suffix for the debug logs of the child
        if(blockType == CTRLBLOCK_SWITCH || blockType == CTRLBLOCK_WEIGHT || blockType == CTRLBLOCK_PERCENT) 
          propSuffix = genPropCCode(parent, node, blockType);

        if(blockType == CTRLBLOCK_SWITCH) {
          int caseValue = (int)node.getProperty(parent.getBlockType());
          int indentintVal = (indent + this.indent);
          // The case label sits two steps deeper than the block, and indent is raised by the same
          // amount so the child sits under the label. Both break paths below lower it by two
          // again.
          if(RLTreeNode.isCaseDefault(node.getCaseValue()))
            appendRunLogicCCode(indentintVal + this.indent, "default:");
          else
            appendRunLogicCCode(indentintVal + this.indent, "case " + caseValue + ":");

          indent = (indentintVal + this.indent);
        }
        //append conditional statements in the script
        if (blockType == CTRLBLOCK_CONDITION) {
          String condStrResult = getConditionStatementToAdd(node);
          appendRunLogicCCode(indent + this.indent, condStrResult);  
          RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent) + "{";
          
          indent += this.indent;
        }
        
        //if condition is for count type. Add count in NS variables
        if(blockType ==CTRLBLOCK_COUNT) {
          // The count is set again for every child so each direct child block logs its parent's
          // selected count and current iteration. The names C1Count and C1Loop match the variables
          // declared by appendStartBlockForCount.
          varCount = ", SelectedCount = %d, Iteration = %d\"," + parent.getName() + "Count, " + parent.getName() + "Loop";
          indent += this.indent;
        }
       
        if(blockType == CTRLBLOCK_DOWHILE ||  blockType ==CTRLBLOCK_WHILE || blockType == CTRLBLOCK_IF ) {
          indent += this.indent;
        
        }
      
        if(blockType == CTRLBLOCK_PERCENT || blockType == CTRLBLOCK_WEIGHT) {
          if(blockType == CTRLBLOCK_PERCENT) {
            String blockVar = "percent";
            // Thresholds are cumulative percents times 100. Example: children 25.5 and 74.5 give
            // 2550 and 10000 against a random value in 1..10000. The if/else-if chain runs exactly
            // one child.
            if(i == 0) {
              appendRunLogicCCode(indent + this.indent, "if(" + parent.getName() + blockVar + " <= " + (int)(cumulativeValues[i] * 100));
              RunLogicBlockCCode += ")\n" + appendIndent(indent + this.indent) + "{";
            }
            else {
              appendRunLogicCCode(indent + this.indent, "else if(" + parent.getName() + blockVar + " <= " + (int)(cumulativeValues[i] * 100));
              RunLogicBlockCCode += ")\n" + appendIndent(indent + this.indent) + "{";
            }
           }
          else {
            String blockVar = "weight";
            if(i == 0) {
              // Weights are cumulative. Example: weights 3 and 5 give thresholds 3 and 8 against a
              // random value in 1..8, so the first child runs 3 times in 8.
              appendRunLogicCCode(indent + this.indent, "if(" + parent.getName() + blockVar + " <= " + (int)cumulativeValues[i]);
              RunLogicBlockCCode += ")\n" + appendIndent(indent + this.indent) + "{";
            }
            else {
              appendRunLogicCCode(indent + this.indent, "else if(" + parent.getName() + blockVar + " <= " + (int)cumulativeValues[i]);
              RunLogicBlockCCode += ")\n" + appendIndent(indent + this.indent) + "{";
            }
         }

           indent += this.indent;
        }
     
        if(node.getNodeType() == 1) {

          // An abandon child is not recursed into. C emits its progress call and ns_exit_session()
          // in its own braces, and Java emits nsApi.ns_end_session().
          if(getBlockTypeNum(node.getBlockType()) == CTRLBLOCK_ABANDON) {

            if (!runLogic.scriptFlowData.getScriptType().equals("JAVA")) {

              RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent) + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing Abandon block - " + node.getName() + "\");";
              RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent)+ "{";
              addUpdate_user_flow_count(indent + this.indent, true, "\"Executing Abandon block - " + node.getName());
              RunLogicBlockCCode += "\n" + appendIndent(indent + (this.indent * 2)) + "ns_exit_session();";
              RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent)+ "}";

            } else {
              RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent) + "//executing abandon block - " + node.getName();
              RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent) + "nsApi.ns_end_session();";
            }

          } else {
            genRunRunLogicBlockCCode(model, node, indent + this.indent, propSuffix);
          }

          if(blockType == CTRLBLOCK_SWITCH) {
            appendRunLogicCCode(indent + this.indent, "break;");
            indent = indent - (2 * this.indent);
          }

          // Closes the brace that was opened after the if/else-if or condition line for this
          // child, one step back out.
          if(blockType == CTRLBLOCK_PERCENT || blockType == CTRLBLOCK_WEIGHT || blockType == CTRLBLOCK_CONDITION) {
            indent = indent - this.indent;
            appendRunLogicCCode(indent + this.indent, "}");
          }

        } else {

          if(blockType == CTRLBLOCK_SWITCH || blockType == CTRLBLOCK_WEIGHT || blockType == CTRLBLOCK_PERCENT ) {
            if (runLogic.scriptFlowData.getScriptType().equals("C")) {
              appendRunLogicCCode(indent + this.indent, "NSDL2_RUNLOGIC(NULL, NULL, \"Executing flow - " + node.getName() + propSuffix + "\");");
              addUpdate_user_flow_count(indent + this.indent,false, "\"Executing flow - " + node.getName());
              // Advances the counter by this flow's page count, so the next UPDATE_USER_FLOW_COUNT
              // id comes after the ids of this flow's pages.
              incrementFlowForPage(node.getName());
            }
            else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
              appendRunLogicCCode(indent + this.indent, "//Executing flow - " + node.getName() + propSuffix + "\");");
            else
              Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Method Starts");
           } else {
                   if (runLogic.scriptFlowData.getScriptType().equals("C")) {
                      appendRunLogicCCode(indent + this.indent, "NSDL2_RUNLOGIC(NULL, NULL, \"Executing flow - " + node.getName() + "\");");
                      addUpdate_user_flow_count(indent + this.indent, false, "\"Executing flow - " + node.getName());
                      incrementFlowForPage(node.getName());
                   }
                   else if  (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
                           appendRunLogicCCode(indent + this.indent, "//Executing flow - " + node.getName());
                   else
                     Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Method Starts");
               }

          //For C script
          if (runLogic.scriptFlowData.getScriptType().equals("C"))
            appendRunLogicCCode(indent + this.indent, node.getName() + "();");

          //for Java script
          else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
            appendRunLogicCCode(indent + this.indent,  node.getName()+ "Obj.execute(nsApi);");
          else
            Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Method Starts");

        if(blockType == CTRLBLOCK_SWITCH) {
          appendRunLogicCCode(indent + this.indent, "break;");
          indent = indent - (2 * this.indent);
        }

        if(blockType == CTRLBLOCK_PERCENT || blockType == CTRLBLOCK_WEIGHT || blockType == CTRLBLOCK_CONDITION ) {
          indent = indent-this.indent;
          appendRunLogicCCode(indent + this.indent, "}");
        }

      }
    }  //end of for loop

    //for c type script
    if (blockType == CTRLBLOCK_WHILE || blockType == CTRLBLOCK_COUNT || blockType == CTRLBLOCK_IF) {

      // Closes the loop or if brace that the start helpers opened after the condition or for line.
      indent = indent - this.indent;
      appendRunLogicCCode(indent + this.indent, "}");
    }
     
    if(blockType == CTRLBLOCK_DOWHILE) {
 
      // The do-while condition is written here, after the body, as "}while(...);". The opening "do
      // {" was written by appendStartBlockForNsVarType.
      indent = indent - this.indent; 

      if (runLogic.scriptFlowData.getScriptType().equals("C")) {
        setConditionCType("}while", parent, indent + this.indent);
        RunLogicBlockCCode += ";\n";
      }

      else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {
        setConditionJavaType("}while", parent, indent + this.indent);
        RunLogicBlockCCode += ";\n";
      }

      else { 
         Log.debugLog(className, "genRunRunLogicBlockCCode", "", "", "Invalid script type");
      }
    }

    if(blockType == CTRLBLOCK_SWITCH) {
      appendRunLogicCCode(indent + this.indent, "}");
    }

    // Closes the brace that appendDebugLogCCode opened for this block with openBrace true.
    // Every C opener passes true, so each C block sits in its own braces. Java openers pass false
    // and get none.
    if(runLogic.scriptFlowData.getScriptType().equals("C"))
      appendRunLogicCCode(indent, "}");

    // Cleared at the end of every call, so blocks that are not direct children of a count block do
    // not log count variables.
    varCount = "";
  
}

  /*
   *Update the page count based on flows, 
   * name will be flow/node name
   */
  private void incrementFlowForPage(String flowName)
  {
   if(pageNameBasedOnFlow.containsKey(flowName))
     {
      counterIdForEachNode = counterIdForEachNode + pageNameBasedOnFlow.get(flowName).size();
     }
  else
    {
     String operation =  Config.getValue("operation");
     String scriptPath = "";
     if(!operation.equals(""))
      scriptPath = scriptPath + this.runLogic.scriptFlowData.getScriptAbsolPath()+ "/";
      
     //returns vector of page name for the flow, null if the pages could not be read
     Vector pageListVector = getPageListVectorForFlow(flowName, scriptPath, operation);
     if(pageListVector != null)
     {
       pageNameBasedOnFlow.put(flowName, pageListVector);
       counterIdForEachNode = counterIdForEachNode + pageListVector.size();
     }
     
    }
  }

  //this method return the condition to be appended in the script.eg. if (nsVar < 10)
  private String getConditionStatementToAdd(RLTreeNode node)
  {
   String condition = node.getCondition();
   String stType = node.getConditionType();
   String compType = node.getConditionOp();
   String nsVariable = node.getParamName();
   //escape quotes and backslashes of the value
   String variableValue = getSpecialChangedChar(node.getConditionValue());
   boolean ignoreCase = node.isConditionIgnoreCase();
   String codeToAppend = "";

   //last in the dropdown is else. writting the same
   if(condition.equalsIgnoreCase("else"))
     return "else";
   
   //for c type script value different from java
   if(runLogic.scriptFlowData.getScriptType().equalsIgnoreCase("C"))
   {
     if(stType.equalsIgnoreCase("String"))
       {
         if(ignoreCase)
           codeToAppend = "strcasecmp(ns_eval_string(\"{"+nsVariable+"}\"), \""+ variableValue + "\") " + compType + " 0";
         else
           codeToAppend = "strcmp(ns_eval_string(\"{"+nsVariable+"}\"), \""+ variableValue + "\") " + compType + "0";
       }
     else if(stType.equalsIgnoreCase("int") || stType.equalsIgnoreCase("Integer"))
       {
         //parsing string from int to handle space in text field
         variableValue = Integer.parseInt(variableValue.trim()) + "";
         codeToAppend = "ns_get_int_val(\""+ nsVariable + "\") " + compType + " " + variableValue; 
       }
     else if(stType.equalsIgnoreCase("double"))
       { 
         //parsing string from double to handle space in text field
         variableValue = Double.parseDouble(variableValue.trim()) + "";
         codeToAppend = "ns_get_double_val(\""+nsVariable + "\") " + compType + " " + variableValue;
       }
   }
   else
   {
     if(stType.equalsIgnoreCase("String"))
     {
       if(ignoreCase)
         codeToAppend = "nsApi.ns_eval_string(\"{"+nsVariable+"}\").compareToIgnoreCase(\""+ variableValue + "\") " + compType + " 0";
       else
         codeToAppend = "nsApi.ns_eval_string(\"{"+nsVariable+"}\").compareTo(\""+ variableValue + "\") " + compType + " 0";
     }
     else if(stType.equalsIgnoreCase("integer"))
     {
       //parsing string from int to handle space in text field
       variableValue = Integer.parseInt(variableValue.trim()) + "";
       codeToAppend = "nsApi.ns_get_int_val(\""+ nsVariable + "\") " + compType + " " + variableValue;
     }
     else if(stType.equalsIgnoreCase("double"))
     {
      //parsing string from double to handle space in text field
      variableValue = Double.parseDouble(variableValue.trim()) + "";
      codeToAppend = "nsApi.ns_get_double_val(\""+nsVariable + "\") " + compType + " " + variableValue;
     }
   }   

   // "else" returns without parentheses. Example: "if" with an Integer variable nsVar, operator
   // "<" and value " 10 " gives if(ns_get_int_val("nsVar") < 10). A non-numeric value throws out
   // of generation, traverseForGenLogicBlockCtrl logs it and leaves the rest ungenerated, and
   // writeControlFlowFile then saves nothing.
   return condition.trim() +"("+ codeToAppend + ")"; //(nsVar < 10)
    
  }

  private void appendRunLogicCCode(int indent, String val) {

    RunLogicBlockCCode += "\n" + appendIndent(indent) + val ;
  }

  //function to set the value of propery in C type script
  private String genPropCCode(RLTreeNode parent, RLTreeNode node, int blockType) {

    String strCVal = "";
    //setting as per the type of script
    if (blockType == CTRLBLOCK_PERCENT) {
      // Suffixes look like " (pct value = 25.5%)", " (wt value = 3)" or " (case value = 2)". They
      // are appended to the child's debug message.
      strCVal = " (pct value = " + node.getProperty(parent.getBlockType()) + "%)";//return of if
    } else if(blockType == CTRLBLOCK_WEIGHT) {

        strCVal = " (wt value = " + (int)node.getProperty(parent.getBlockType()) + ")" ;
    } else {
      strCVal = " (case value = " + (int)node.getProperty(parent.getBlockType()) + ")" ;
    }

    return strCVal;
  }

  private void appendDebugLogCCode(int indent, Boolean openBrace, String msg) {

     if (runLogic.scriptFlowData.getScriptType().equals("C")) {
       // For C, msg must be the full argument text, including its own quotes and any printf
       // arguments.
       RunLogicBlockCCode += "\n\n" + appendIndent(indent) + "NSDL2_RUNLOGIC(NULL, NULL, " + msg + ");";
       if( openBrace)
         RunLogicBlockCCode += "\n" + appendIndent(indent) + "{";
        addUpdate_user_flow_count(indent, openBrace, msg);
     } else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
       RunLogicBlockCCode += "\n\n" + appendIndent(indent) + "//" + msg;
     else     
       Log.debugLog(className, "appendDebugLogCCode", "", "", "Invalid script type");
  }

  /**
   * This method is called when user select a block type for generating code
   */
  public void appendStartBlockForNsVarType(int indentint, RLTreeNode parent, String blockType, String varCount, String propSuffix) {
    String nsV= parent.getVariableName();
    if (runLogic.scriptFlowData.getScriptType().equals("C")) {


      if(varCount != "")  
        appendDebugLogCCode(indentint, true, "\"Executing " + blockType + " block - " + parent.getName() + ". NS Variable = " + nsV + propSuffix + varCount);
      else if(blockType.equalsIgnoreCase("Condition"))
        appendDebugLogCCode(indentint, true, "\"Executing " + blockType + " block - " + parent.getName() + "\"");
      else if(blockType.equalsIgnoreCase("abandon"))
        appendDebugLogCCode(indentint, true, "\"Executing " + blockType + " block - " + parent.getName() + "\"");
      else
        appendDebugLogCCode(indentint, true, "\"Executing " + blockType + " block - " + parent.getName() + ". NS Variable = " + nsV + propSuffix + "\"");

      indentint = indentint + this.indent;
      // These == tests compare identity. They hold only because callers pass string literals, and
      // a string built at run time would not match.
      if(!(blockType == "if" || blockType == "while" || blockType == "dowhile")) {
       if(!blockType.equalsIgnoreCase("Condition")) {      
        // Switch blocks log the integer value here. Abandon blocks emit ns_exit_session() instead.
        // Condition blocks emit nothing more.
        if(!blockType.equalsIgnoreCase("abandon")) 
          appendDebugLogCCode(indentint, false, "\"NS Variable value for block - " + parent.getName() + " = %d\", ns_get_int_val(\"" + nsV + "\")");
        else
          RunLogicBlockCCode += "\n" + appendIndent(indentint) + "ns_exit_session();";
       }
      } else {
        // Field 0 of the variable name is the NS variable itself.
        String[] vaName = nsV.split(":");
        if(parent.getIfBlockVariableType().equals("String"))
          appendDebugLogCCode(indentint, false,"\"NS Variable value for block - " + parent.getName() + " = %s\", ns_eval_string(\"{" + vaName[0] + "}\")");
        else if(parent.getIfBlockVariableType().equals("Integer"))
          appendDebugLogCCode(indentint, false,"\"NS Variable value for block - " + parent.getName() + " = %d\", ns_get_int_val(\"" + vaName[0] + "\")");
        else if(parent.getIfBlockVariableType().equals("Double"))
          appendDebugLogCCode(indentint, false,"\"NS Variable value for block - " + parent.getName() + " = %f\", ns_get_double_val(\"" + vaName[0] + "\")");
        else
          Log.debugLog(className, "appendStartBlockForNsVarType", "", "", "Invalid user defind variable type in if block");
      }

      if(blockType == "switch")
        RunLogicBlockCCode += "\n" + appendIndent(indentint) + blockType + "(ns_get_int_val(\"" + parent.getVariableName() + "\"))\n" + appendIndent(indentint) + "{";

      //condition for if or while block to add
      if(blockType == "while")
      {
         setConditionCType(blockType, parent, indentint);

        //code to set the variable type and the condition to be set before the if condition start
        RunLogicBlockCCode += "\n" + appendIndent(indentint) + "{";
      }
      //condition added for dowhile block
      if(blockType == "dowhile")
         RunLogicBlockCCode += "\n" + appendIndent(indentint) + "do" + "\n" + appendIndent(indentint) + "{";
      
      if(blockType == "if")
      {

        setConditionCType(blockType, parent, indentint);

        //code to set the variable type and the condition to be set before the if condition start
        RunLogicBlockCCode += "\n" + appendIndent(indentint) + "{";
      }
  
    }
    else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {

      // For Java, appendDebugLogCCode writes the message as a // comment, so the quotes in it stay
      // as plain text.
      if(varCount != "")
        appendDebugLogCCode(indentint + this.indent, false, "\"Executing " + blockType + " block - " + parent.getName() + ". NS Variable = " + nsV + propSuffix + varCount);
      else
        appendDebugLogCCode(indentint + this.indent, false, "\"Executing " + blockType + " block - " + parent.getName() + ". NS Variable = " + nsV + propSuffix  + "\"");

      indentint = indentint + this.indent;
      if(!(blockType == "if" || blockType == "while" || blockType == "dowhile")) {
        appendDebugLogCCode(indentint, false, "\"NS Variable value for block - " + parent.getName() + " = nsApi.ns_get_int_val(\"" + nsV + "\")");
      } else {

        String[] vaName = nsV.split(":");
        if(parent.getIfBlockVariableType().equals("String"))
          appendDebugLogCCode(indentint, false,"\"NS Variable value for block - " + parent.getName() + " = nsApi.ns_eval_string(\"{" + vaName[0] + "}\")");
        else if(parent.getIfBlockVariableType().equals("Integer"))
          appendDebugLogCCode(indentint, false,"\"NS Variable value for block - " + parent.getName() + " = nsApi.ns_get_int_val(\"" + vaName[0] + "\")");
        else if(parent.getIfBlockVariableType().equals("Double"))
          appendDebugLogCCode(indentint, false,"\"NS Variable value for block - " + parent.getName() + " = nsApi.ns_get_double_val(\"" + vaName[0] + "\")");
        else
          Log.debugLog(className, "appendStartBlockForNsVarType", "", "", "Invalid user defind variable type in if block");
      }

      if(blockType == "switch")
        RunLogicBlockCCode += "\n" + appendIndent(indentint) + blockType + "(nsApi.ns_get_int_val(\"" + parent.getVariableName() + "\"))\n" + appendIndent(indentint) + "{";

      //Setting the while loop variables and condition
      if(blockType == "while") {

        setConditionJavaType(blockType, parent, indentint);

        //code to set the variable type and the condition to be set before the if condition start
        RunLogicBlockCCode += "\n" + appendIndent(indentint) + "{";
      }
      //condition added for dowhile block
      if(blockType == "dowhile")
         RunLogicBlockCCode += "\n" + appendIndent(indentint) + "do" + "\n" + appendIndent(indentint) + "{";

      if(blockType == "if") {

        setConditionJavaType(blockType, parent, indentint);

        //code to set the variable type and the condition to be set before the if condition start
        RunLogicBlockCCode += "\n" + appendIndent(indentint) + "{";
      }
    }
    else
      Log.debugLog(className, "appendStartBlockForNsVarType", "", "", "Invalid script type");
  }

  //for if and while loop 
  private void setConditionJavaType(String keyWord, RLTreeNode node, int indent)
  {
     String bblockValueType;
     String vaName[]=null;
     Log.debugLog(className, "setConditionJavaType", "", "", "method called.");

     bblockValueType = node.getIfBlockVariableType(); 
     // The variable name holds fields split on ':'. For Integer and Double it is
     // name:value:operator. For String it is name:value:code:operator, where code "ic" means
     // ignore case. A raw ':' in the value would shift the fields.
     vaName = node.getVariableName().split(":");
     String nsVariable = vaName[0];
     String value =  vaName[1];
     String strCOde = vaName[2];

     //for String
     String stOperator ="";

     if(bblockValueType.equals("String"))
     {   
        stOperator = vaName[3];
        //url decoding
        try{
           // The value is URL-decoded: %xx sequences are decoded and '+' becomes a space.
           value = URLDecoder.decode(value, "UTF-8"); 
        }catch(UnsupportedEncodingException ex)
        {
          Log.stackTraceLog(className, "setConditionJavaType", "", "", "Exception-", ex);
        }
        //escape quotes and backslashes of the value
        value = getSpecialChangedChar(value);
       // Example: "city:New%20York:ic:==" gives
       // if(nsApi.ns_eval_string("{city}").compareToIgnoreCase("New York")==0).
       if(strCOde.equals("ic"))
         RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(nsApi.ns_eval_string(\"{" + nsVariable + "}\").compareToIgnoreCase(\"" + value + "\")" + stOperator + "0)";
       else
         RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(nsApi.ns_eval_string(\"{" + nsVariable + "}\").compareTo(\"" + value + "\")" + stOperator + "0)";

     }
     // for Integer
     else if(bblockValueType.equals("Integer"))
     {
       RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(nsApi.ns_get_int_val(\"" + nsVariable +"\") " + strCOde + " " + value + ")";
     }
     else if(bblockValueType.equals("Double"))
     {
       RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(nsApi.ns_get_double_val(\"" + nsVariable +"\") " + strCOde + " " + value  + ")";
     }

     else
     {
        Log.debugLog(className, "setConditionJavaType", "", "", "Invalid user defind variable type in if block");
     }
  } 

  //For if and while block
  private void setConditionCType(String keyWord, RLTreeNode node, int indent) 
  {
     String bblockValueType;
     String vaName[]=null;
     Log.debugLog(className, "setConditionCType", "", "", "method called.");


     bblockValueType = node.getIfBlockVariableType(); 
     vaName = node.getVariableName().split(":");
     String nsVariable = vaName[0];
     String value =  vaName[1];
     String strCOde = vaName[2];

     if(bblockValueType.equals("String"))
     {
        //url decode
        try{
          value = URLDecoder.decode(value, "UTF-8"); 
         }catch(UnsupportedEncodingException ex)
         {
           Log.stackTraceLog(className, "setConditionCType", "", "", "Exception- ", ex);
         }

         //escape quotes and backslashes of the value
         value = getSpecialChangedChar(value);
         if(strCOde.equals("ic"))
           RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(strcasecmp(ns_eval_string(\"{" + nsVariable + "}\"), \"" + value + "\") " + vaName[3] + " 0)";
         else
           RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(strcmp(ns_eval_string(\"{" + nsVariable + "}\"), \"" + value + "\") " + vaName[3] + " 0)";
     }
     // for Integer
     else if(bblockValueType.equals("Integer"))
     {
        // Example: "count:0:>" with keyword "while" gives while(ns_get_int_val("count") > 0).
        RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(ns_get_int_val(\"" +nsVariable + "\") " + strCOde + " " + value + ")";
     }
     else if(bblockValueType.equals("Double"))
     {
        RunLogicBlockCCode += "\n" + appendIndent(indent) + keyWord + "(ns_get_double_val(\"" +nsVariable + "\") " + strCOde + " " + value + ")";
     }
     else 
     {
       Log.debugLog(className, "setConditionCType", "", "", "Invalid user defind variable type in if block");
     }
  }

  //Escapes the special characters for a string literal of the generated code.
  //Like '"' to '\"' and '\' to '\\'
  private String getSpecialChangedChar(String value)
  {
    StringBuffer strBuf = new StringBuffer();
    char[] charVal = value.toCharArray();
    for(int i=0; i<charVal.length;i++)
    {
      // Example: say "hi"\ becomes say \"hi\"\\ so it stays one literal in the generated source.
      if(charVal[i] == '"')
        strBuf.append("\\\"");
      else if(charVal[i] == '\\')
        strBuf.append("\\\\");
      else
        strBuf.append(charVal[i]);
    }
    return strBuf.toString(); 
  }

  /**
  * This method is called when user select a block type for generating code
  */
  public void appendStartBlockForCount(int indentint, RLTreeNode nod, String varCount, String propSuffix) {

    Log.debugLog(className, "appendStartBlockForCount", "", "", "Invalid script type");
    if (runLogic.scriptFlowData.getScriptType().equals("C")) {

      if(varCount != "")  
        appendDebugLogCCode(indentint, true, "\"Executing count block - " + nod.getName() + ". Min = " + nod.getMin() + 
                            ", Max = " +  nod.getMax() + propSuffix + varCount);
      else
        appendDebugLogCCode(indentint, true, "\"Executing count block - " + nod.getName() + ". Min = " + nod.getMin() + 
                            ", Max = " +  nod.getMax() + propSuffix + "\"");

      indentint = indentint + this.indent;
      // The block name is used as an identifier prefix. Example: block C1 with min 2 and max 5
      // declares C1Count = ns_get_random_number_int(2, 5) and loops C1Loop from 1 to C1Count
      // inclusive.
      RunLogicBlockCCode += "\n" + appendIndent(indentint) + "int " +  nod.getName() + "Count = ns_get_random_number_int(" + nod.getMin() + ", " + nod.getMax() + ");";
      RunLogicBlockCCode += "\n" + appendIndent(indentint) + "int " +  nod.getName() + "Loop;";
      RunLogicBlockCCode += "\n" + appendIndent(indentint) + " for(" + nod.getName() + "Loop = 1; " +  nod.getName() + "Loop <= " + nod.getName() 
                             + "Count; " + nod.getName() + "Loop++)\n" + appendIndent(indentint) + "{";
    }
    else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {  

      if(varCount != "")  
        appendDebugLogCCode(indentint + this.indent, false, "\"Executing count block - " + nod.getName() + ". Min = " + nod.getMin() + 
                            ", Max = " +  nod.getMax() + propSuffix + varCount);
      else
        appendDebugLogCCode(indentint + this.indent, false, "\"Executing count block - " + nod.getName() + ". Min = " + nod.getMin() + 
                            ", Max = " +  nod.getMax() + propSuffix + "\"");

      indentint = indentint + this.indent;
      RunLogicBlockCCode += "\n" + appendIndent(indentint) + "int " +  nod.getName() + "Count = nsApi.ns_get_random_number_int(" + nod.getMin() + ", " + nod.getMax() + ");";
      RunLogicBlockCCode += "\n" + appendIndent(indentint) + "for(int " +  nod.getName() + "Loop = 1; " +  nod.getName() + "Loop <= " + nod.getName() 
                             + "Count; " + nod.getName() + "Loop++)\n" + appendIndent(indentint) + "{";
    }
   else
   Log.debugLog(className, "appendStartBlockForCount", "", "", "Invalid script type");
  }

  /**
   * This method is called when user select a block type for generating code
   */
  private float[] appendStartBlockForPctWt(TreeModel model, int indent, RLTreeNode parent, String blockType, String varCount, String propSuffix ) {
      int noChild = model.getChildCount(parent);
      float[] cumulativeValues = new float[noChild];
      // total becomes the last cumulative value, the sum of all children. It stays 0 when
      // there are no children.
      float total = 0;
    
      for (int i = 0; i < noChild; i++) {
          RLTreeNode node = (RLTreeNode) model.getChild(parent, i);          
          // Cumulative values: properties 25, 25, 50 give 25, 50, 100. genRunRunLogicBlockCCode
          // uses the returned array as branch thresholds.
          if (i == 0)  // if it is first node then assign it own property value to cumulativeValues
            cumulativeValues[i] = node.getProperty(parent.getBlockType());
          else  // if it is not first node then add the property of previous prperty with its own
            cumulativeValues[i] = cumulativeValues[i - 1] + node.getProperty(parent.getBlockType());
      }     
      //The last cumulative value is the total of all the children
      if (noChild > 0)
        total = cumulativeValues[noChild -1];

      //code to add count to NS variable
      if(varCount != ""){
        if (runLogic.scriptFlowData.getScriptType().equals("C"))
          appendDebugLogCCode(indent, true,"\"Executing " + blockType + " block - " + parent.getName() + propSuffix + varCount);

        else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
          appendDebugLogCCode(indent + this.indent, false,"Executing " + blockType + " block - " + parent.getName() + propSuffix + varCount);

        else
          Log.debugLog(className, "appendStartBlockForPctWt", "", "", "Invalid script type");

      } else {

        if (runLogic.scriptFlowData.getScriptType().equals("C"))
          appendDebugLogCCode(indent, true,"\"Executing " + blockType + " block - " + parent.getName() + propSuffix + "\"");

        else if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
          appendDebugLogCCode(indent + this.indent, false, "Executing " + blockType + " block - " + parent.getName() + propSuffix);

        else
          Log.debugLog(className, "appendStartBlockForPctWt", "", "", "Invalid script type"); 
      }

      if (runLogic.scriptFlowData.getScriptType().equals("C")) {

        // Percent totals are scaled by 100 so two decimals survive. Example: a total of 100 gives
        // random range 1..10000.
        if(blockType.equals("percent"))
          RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent) + "int " + parent.getName() + blockType + " = ns_get_random_number_int(1, " + (int)(total * 100) + ");";//runlogic.pctwt
          else        
          RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent) + "int " + parent.getName() + blockType + " = ns_get_random_number_int(1, " + (int)total + ");";//runlogic.pctwt

      } else if (runLogic.scriptFlowData.getScriptType().equals("JAVA")) {

        if(blockType.equals("percent"))
          RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent)  + "int " + parent.getName() + blockType + " = nsApi.ns_get_random_number_int(1, " + (int)(total*100) + ");";
        else
          RunLogicBlockCCode += "\n" + appendIndent(indent + this.indent)  + "int " + parent.getName() + blockType + " = nsApi.ns_get_random_number_int(1, " + (int)total + ");";
      } else {
        Log.debugLog(className, "appendStartBlockForPctWt", "", "", "Invalid script type");
      }

      //Debug log to show the randomly generated value
      appendDebugLogCCode(indent + this.indent,false,"\"Percentage random number for block - " +  parent.getName() + " = %d\", " + parent.getName() + blockType);//debug logic

      RunLogicBlockCCode += "\n" ;  //white space between percent or weight

      return cumulativeValues;
   }

  /**
   * Saves the files of the current runlogic.
   */
   public boolean writeControlFlowFile(RLTreeNode root, StringBuffer error) {
     // Saves under the current runlogic name and relative directory.
     return writeControlFlowFile(root, runLogic.getCurrentRunlogicName(), error, runLogic.rlRelativeDir, runLogic.isDefaultRl());
   }

   public boolean writeControlFlowFile(RLTreeNode root, String relRlPath, StringBuffer error) {
     return writeControlFlowFile(root, relRlPath, error, runLogic.rlRelativeDir, runLogic.isDefaultRl());
   }


   public boolean writeControlFlowFile(RLTreeNode root, String relRlPath, StringBuffer error, String absolutePath, boolean dependOnNew) {
 
     Log.debugLog(className, "writeControlFlowFile", "", "", "Method Starts");
     String operation =  Config.getValue("operation");
     String path = "";

     //The generated code is incomplete, so nothing is saved
     if (genException != null) {
       error.append("Exception - " + genException);
       return false;
     }

     //Other than recording, the runlogic is saved in the workspace of the script
     if(!"Recording".equals(operation)) {
       //from save button
       path = "/webapps/workspace/" + runLogic.scriptFlowData.getWorkspaceProfilePath() + "/" + "cavisson" + "/" +
       runLogic.scriptFlowData.getProjName() + "/" + runLogic.scriptFlowData.getSubProjName() + "/" + "scripts" + "/" + runLogic.scriptFlowData.getScriptName() + absolutePath;
     }
     else {
       //from recording
       path = runLogic.scriptFlowData.getScriptAbsolPath() + "/" + absolutePath;
     }

     String strData = "";
     String strFullFileNameNew = path + ".runlogic.c";

     String strDataNew = getFinalString();

     long timeToSave = System.currentTimeMillis();
     //for legacy
     if (runLogic.scriptFlowData.getScriptType().equals("LEGACY")) { 

       // Legacy scripts send only the table-style output, named path + ".runlogic.c", to the
       // server. Nothing else is saved for them.
       strData = getFinalString();
       String userName = Config.getValue("userName");
       String groupName = Config.getValue("groupName");

       return writeLegacyDataToScript(error, strFullFileNameNew, strData, userName, groupName);
     }

     timeToSave = (System.currentTimeMillis() - timeToSave);
     Log.debugLog(className, "writeControlFlowFile", "", "", "The total time taken to save data = " + timeToSave );

     //Only C and java script have runlogic files
     if (!runLogic.scriptFlowData.getScriptType().equals("C") && !runLogic.scriptFlowData.getScriptType().equals("JAVA"))
       return true;

     Log.debugLog(className, "writeControlFlowFile", "", "", "runLogic.scriptFlowData.getScriptType() = " + runLogic.scriptFlowData.getScriptType());
     String runlogicExt = ".c";

     if (runLogic.scriptFlowData.getScriptType().equals("JAVA"))
       runlogicExt = ".java";//for java script

     strDataNew = getFinalStringNew(relRlPath, dependOnNew);
     byte[] byteArrForTreeRoot = getByteArrForTreeRoot(root);

     Log.debugLog(className, "writeControlFlowFile", "", "", "strDataNew = " + strDataNew);

     // This is the local save. getIdForEachNode runs first so idWithTreePath is complete before it
     // is written. Pages are read from the flow sources under path.
     if (!operation.equals("")) {
       //Writing the runlogic data, tree data and idWithTreePath on local
       getIdForEachNode(root, path, operation);

       String runlogicFileNameByType = RunLogic.getRunlogicFileNameByType(relRlPath, 1, runLogic.isScriptTypeC(), dependOnNew);
       Boolean runlogicWritten = writeControlFlowFile(error, path + runlogicFileNameByType, strDataNew.getBytes());

       runlogicFileNameByType = RunLogic.getRunlogicFileNameByType(relRlPath, 3, runLogic.isScriptTypeC(), dependOnNew);
       // The type 3 file gets the same generated source as type 1.
       Boolean runlogicCopyWritten = writeControlFlowFile(error, path + runlogicFileNameByType, strDataNew.getBytes());

       runlogicFileNameByType = RunLogic.getRunlogicFileNameByType(relRlPath, 0, runLogic.isScriptTypeC(), dependOnNew);
       writeControlFlowFile(error, path + runlogicFileNameByType, byteArrForTreeRoot);

       runlogicFileNameByType = RunLogic.getRunlogicFileNameByType(relRlPath, 2, runLogic.isScriptTypeC(), dependOnNew);
       writeControlFlowFile(error, path + runlogicFileNameByType, idWithTreePath.getBytes());

       // Both values come from the boolean writer, so the result is the success of the type 1
       // file. Failures of the other writes show only in error.
       if (runlogicWritten == null && runlogicCopyWritten == null) {
         return false;
       } else {
         return runlogicWritten;
       }
     }

     //Otherwise all the data is sent to the server to be saved there
     getIdForEachNode(root, "", "");
     // This is the remote save. Empty arguments make getIdForEachNode fetch pages from the server.
     String userName = Config.getValue("userName");
     String groupName = Config.getValue("groupName");
     String runlogicFileNameByType = RunLogic.getRunlogicFileNameByType(relRlPath, 1, runLogic.istypeC, dependOnNew);
     String runlogicFileNameByType3 = RunLogic.getRunlogicFileNameByType(relRlPath, 3, runLogic.istypeC, dependOnNew);
     String runlogicFileNameByType0 = RunLogic.getRunlogicFileNameByType(relRlPath, 0, runLogic.istypeC, dependOnNew);
     String runlogicFileNameByType2 = RunLogic.getRunlogicFileNameByType(relRlPath, 2, runLogic.istypeC, dependOnNew);

     // Names are listed as types 1, 3, 2, 0. The data is split into the string array (source, then
     // idWithTreePath) and the tree bytes.
     String[] strFileName = new String[] {runlogicFileNameByType , runlogicFileNameByType3, runlogicFileNameByType2, runlogicFileNameByType0};
     Object[] objArray = new Object[]{strDataNew, idWithTreePath};
     FileDataDto fDataDTO = new FileDataDto();
     fDataDTO.setByteArr(byteArrForTreeRoot);
     fDataDTO.setObjArray(objArray);
     fDataDTO.setStrFileArr(strFileName);

     //Create the KryoCompression object
     KryoCompression kryoCompression = new KryoCompression();
     byte[] byteArr = kryoCompression.serializeDTOObjectWithKryo(fDataDTO);
     Log.debugLog(className, "writeControlFlowToObjFile", "", "", "The compressed byte arr size - " + byteArr.length);

     ServletReport sr = new ServletReport();
     // "664" is the file mode requested on the server. A null reply counts as failure. The audit
     // log is written only after a non-null reply.
     Boolean result = sr.saveRunLogicTreeData(RunLogic.urlCodeBase, "../NetstormServlet",  byteArr, path, userName,  groupName, "664", error);
     if(result == null)
        return false;
     writeAuditLog(userName);
     return result;
  }
    
  private byte[] getByteArrForTreeRoot(RLTreeNode root)
  {
    Log.debugLog(className, "getByteArrForTreeRoot", "", "", "Method Starts");
    byte[] byteArr = new byte[0];
    try 
    {  
       ByteArrayOutputStream byteOutArr = new ByteArrayOutputStream();
       ObjectOutput objOut = null;
       try
       {  
          objOut = new ObjectOutputStream(byteOutArr);
          // Java serialization of the whole tree. On any failure the empty array is returned, so
          // an empty tree file is written.
          objOut.writeObject(root);       
          byteArr = byteOutArr.toByteArray();
          Log.debugLog(className, "getByteArrForTreeRoot", "", "", "The byte array size - " + byteArr.length);
       }
       finally
       {  
          try  
          {  
             if (objOut != null)  
             objOut.close();  
             
          }  
          catch (IOException ex)   {  }  
          try
          {  
            byteOutArr.close(); 
          }  
          catch (IOException ex) {  }
       }  
    }catch(Exception ex)
    {
      Log.stackTraceLog(className, "getByteArrFotTreeRoot", "", "", "Exception - ", ex);
    }
    return byteArr; 
  }
  
  private boolean writeControlFlowFile(StringBuffer error, String fullFilePath, byte[] strData) {
  
    Log.debugLog(className, "writeControlFlowFile", "", "", "Method Starts. The fullFilePath - " + fullFilePath);
    try {

      String operation =  Config.getValue("operation");
      String userName = Config.getValue("userName");
      String groupName = Config.getValue("groupName");

      //Nothing is written locally without an operation
      if (operation.equals("")) {
        // Without an operation nothing is written locally and success is reported.
        return true;
      } else {  //For writting the data on local.
        Log.debugLog(className, "writingfile", "", "", "Method Starts");
        //Create the folder(if require) where the file will be stored
        try {
          File dirFilePath= new File(fullFilePath);
          File dirFolderPath = dirFilePath.getParentFile(); 
          dirFolderPath.mkdirs();         
        } catch (Exception ex){}

        //writing the data in file
        FileOutputStream streamOut = new FileOutputStream(fullFilePath, false);
        // The file is overwritten, not appended. Folder creation errors are ignored, and a missing
        // folder then fails here.
        streamOut.write(strData);
        streamOut.close();
        return true;
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "writeControlFlowFile", "", "", "Exception - ", e);
      error.append("Exception - " + e);
      return false;
    }     
  }

  private boolean writeLegacyDataToScript(StringBuffer error, String fullFilePath, String strData, String userName, String groupName) {

    Log.debugLog(className, "writeLegacyDataToScript", "", "", "Method Starts");
    ServletReport sr = new ServletReport();
    Boolean ret = sr.FileUpload(RunLogic.urlCodeBase, "../NetstormServlet", strData, fullFilePath, userName,  groupName, "664" , "DATA", error); 
    if(ret == null)
      return false;
    return ret;
  }
    
  /**
   * Return the base indent.
   * @return
   */
  private String appendIndent() {
     return appendIndent(0);
  }
    
  private String appendIndent(int tempIndent) {
     String strIndent = "";
     // Example: appendIndent(8) gives 12 spaces, and appendIndent() gives 4.
     for(int i = 0 ; i < indent + tempIndent ; i++)
        strIndent += " ";

     return strIndent;
   }

   //Get the header for the script for Java 
   private String getHeaderForRunLogicInJavaTypeScript(boolean depOnNew) {

     Log.debugLog(className, "uploadingServer", "", "", "Method Starts");

     // With depOnNew the package gets a fixed prefix before the script name and flows need no
     // import. Otherwise the package is <script>.runlogic and imports <script>.*, where the flow
     // classes are.
     StringBuffer strBuffer = new StringBuffer();
     strBuffer.append("/*-----------------------------------------------------------------------------\n");
     strBuffer.append(appendIndent());
     strBuffer.append("Name: runlogic \n");
     strBuffer.append(appendIndent());
     strBuffer.append("runlogic details:\n");
     strBuffer.append(appendIndent());
     strBuffer.append("Modification History:\n");
     strBuffer.append("-----------------------------------------------------------------------------*/\n\n");

     //package name
     strBuffer.append("package " + (depOnNew?"com.cavisson.scripts.":"") + runLogic.scriptFlowData.getScriptName() + (depOnNew?"":".runlogic") +";\n");

     if (!depOnNew)
       strBuffer.append("\nimport " + runLogic.scriptFlowData.getScriptName() + ".*;\n");

     strBuffer.append("\nimport pacJnvmApi.NSApi;\n");

     return strBuffer.toString();
   }
 
   //Records the runlogic update in the audit log of the dashboard server
   private void writeAuditLog(String userName)
   { 
       try 
       {
         // The stream is opened only to send the request, and is closed unread. Any failure is
         // ignored.
         String protocol = RunLogic.urlCodeBase.getProtocol(); 
         String host = RunLogic.urlCodeBase.getHost();
         int port = RunLogic.urlCodeBase.getPort();
         String encode =  URLEncoder.encode("Update Runlogic", "UTF-8");
         String encodeDes =  URLEncoder.encode("Runlogic of script - '" + runLogic.scriptFlowData.getScriptName() + "' updated successfully", "UTF-8");
         String encodeUser = URLEncoder.encode(String.valueOf(userName), "UTF-8");
         String serverUrl = protocol + "://" + host  + ":" + port + "/DashboardServer/acl/auditLog/logsOfUserActivity?" + "userName=" + encodeUser + "&IP=" + host + "&description=" + encodeDes + "&module=Script" + "&activityName=" + encode; 
         URL url = new URL(serverUrl);
         url.openStream().close();
       }catch(Exception ex){}
   }
   public static void main(String[] s) {
        JTree tree = new JTree(new RLTreeNode("root"));
    RunLogic rl = new RunLogic();
    new RLSave(rl,tree);
    }
}
