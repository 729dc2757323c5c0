/*
 * Tests drive RLSave through the same RunLogic and JTree pair the example builds, configuring it
 * only through system properties, which Config.getValue reads before config.properties. Helpers
 * build runlogic trees and flow files; each test calls setting before newRLSave, because RunLogic
 * reads every setting in its constructor, and tearDown removes those properties so no value leaks
 * into the next test. The tests check the generated C and Java sources by running gcc and the
 * system Java compiler on them, check the control block table of getFinalString, the page names
 * read from flow files, and the four files a recording save writes.
 */
package melroZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTree;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generation and local saves, through RLSave as the editor uses it.
 */
public class RLSaveTest
{
  /**
   * A fresh folder per test, deleted after it; scripts, saved runlogics and compiler input all go
   * there.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Keys set through setting, so that clearSettings removes exactly those system properties and
   * nothing else.
   */
  private static final List<String> settings = new ArrayList<String>();

  /**
   * Must run before new RunLogic(), since the constructor reads the settings once; a key set twice
   * is listed twice, which clearSettings handles because clearing a property again does nothing.
   */
  static void setting(String key, String value)
  {
    settings.add(key);
    System.setProperty(key, value);
  }

  /**
   * JUnit runs this after each test, including failed ones, so a failed test still removes its
   * settings.
   */
  @After
  public void tearDown()
  {
    clearSettings();
  }

  static void clearSettings()
  {
    for (String key : settings)
      System.clearProperty(key);
    settings.clear();
  }

  /**
   * A null type makes a flow; otherwise a block of type "NS_CTRLBLOCK_" + type. The property is
   * read back only under a percent, weight or switch parent, e.g. block(p1, "Flow1", null, 25.5f)
   * gives Flow1 a 25.5 percent share of P1.
   */
  static RLTreeNode block(RLTreeNode parent, String name, String type, float property)
  {
    RLTreeNode node = type == null ? new RLTreeNode(name) : new RLTreeNode(name, "NS_CTRLBLOCK_" + type);
    node.setProperty(property);
    parent.add(node);
    return node;
  }

  /**
   * A sequence holding one block of each type.
   */
  static RLTreeNode fullTree()
  {
    RLTreeNode root = new RLTreeNode("root");
    RLTreeNode s1 = block(root, "S1", "SEQUENCE", 0);
    block(s1, "Flow1", null, 0);
    RLTreeNode c1 = block(s1, "C1", "COUNT", 0);
    c1.setMinMax(1, 3);
    block(c1, "Flow2", null, 0);
    block(block(c1, "S2", "SEQUENCE", 0), "Flow1", null, 0);
    RLTreeNode p1 = block(s1, "P1", "PERCENT", 0);
    // 25.5 and 74.5 sum to 100; the C test expects the thresholds 2550 and 10000 against a random
    // number from 1 to 10000, that is the running percent sum times 100.
    block(p1, "Flow1", null, 25.5f);
    RLTreeNode w1 = block(p1, "W1", "WEIGHT", 74.5f);
    // Weights 3 and 5: the C test expects a random number from 1 to 8, their sum, and a first
    // branch at 3.
    block(w1, "Flow2", null, 3);
    block(w1, "Flow3", null, 5);
    RLTreeNode sw1 = block(s1, "SW1", "SWITCH", 0);
    sw1.setVariableName("sv");
    block(sw1, "Flow1", null, 1);
    // The default case of SW1, expected as "default:" rather than a case label.
    block(sw1, "Flow2", null, RLValidation.switchBlockDefaultValue);
    block(sw1, "A1", "ABANDON", 2);
    RLTreeNode if1 = block(s1, "IF1", "IF", 0);
    if1.setVariableName("ifv");
    block(if1, "Flow1", null, 0);
    RLTreeNode wh1 = block(s1, "WH1", "WHILE", 0);
    // Written as name:value:operator; the C test expects while(ns_get_int_val("wv") < 5) from it.
    wh1.setVariableName("wv:5:<");
    wh1.setIfBlockVariableType("Integer");
    block(wh1, "Flow2", null, 0);
    RLTreeNode dw1 = block(s1, "DW1", "DOWHILE", 0);
    // The C test expects strcasecmp on "a b" compared with == 0, so "ic" makes the comparison
    // ignore case and the value is URL-decoded.
    dw1.setVariableName("dv:a%20b:ic:==");
    dw1.setIfBlockVariableType("String");
    block(dw1, "Flow3", null, 0);
    RLTreeNode cd1 = block(s1, "CD1", "CONDITION", 0);
    // The padded " 10 " is expected as a plain 10 in the if line.
    block(cd1, "Flow1", null, 0).setCondition("if", "Integer", "<", "nsVar", " 10 ", false);
    block(cd1, "Flow2", null, 0).setCondition("else if", "String", "==", "sVar", "abc", true);
    RLTreeNode s3 = block(cd1, "S3", "SEQUENCE", 0);
    s3.setCondition("else", "", "", "", "", false);
    block(s3, "Flow3", null, 0);
    return root;
  }

  /**
   * The script type is set first because the RunLogic built here reads it in its constructor.
   */
  private RLSave newRLSave(String scriptType, RLTreeNode root)
  {
    setting("scriptType", scriptType);
    return new RLSave(new RunLogic(), new JTree(root));
  }

  @Test
  public void cSourceHoldsEveryBlockAndCompiles() throws Exception
  {
    setting("scriptPath", temp.getRoot().getPath());
    String source = newRLSave("C", fullTree()).getFinalStringNew("runlogic", true);

    // An expected line matches when a trimmed source line equals it or is the NSDL2_RUNLOGIC debug
    // call ending with it.
    for (String line : new String[] {"extern FlowReturn Flow3();", "void runlogic()", "Executing sequence block - S1\");",
                                     "for(C1Loop = 1; C1Loop <= C1Count; C1Loop++)", "Executing sequence block - S2, SelectedCount = %d, Iteration = %d\",C1Count, C1Loop);",
                                     "int P1percent = ns_get_random_number_int(1, 10000);", "if(P1percent <= 2550)",
                                     "else if(P1percent <= 10000)", "int W1weight = ns_get_random_number_int(1, 8);", "if(W1weight <= 3)",
                                     "switch(ns_get_int_val(\"sv\"))", "case 1:", "default:", "Executing Abandon block - A1\");",
                                     "if(ns_get_int_val(\"ifv\") > 0)", "while(ns_get_int_val(\"wv\") < 5)", "do",
                                     "}while(strcasecmp(ns_eval_string(\"{dv}\"), \"a b\") == 0);", "if(ns_get_int_val(\"nsVar\") < 10)",
                                     "else if(strcasecmp(ns_eval_string(\"{sVar}\"), \"abc\") == 0)", "else", "ns_exit_session();"})
      assertTrue(line, Arrays.asList(source.split("\n")).stream().anyMatch(l -> l.trim().equals(line) || l.trim().equals("NSDL2_RUNLOGIC(NULL, NULL, \"" + line)));
    // A coarse balance check: braces inside string literals are counted as well.
    assertEquals(source.chars().filter(c -> c == '{').count(), source.chars().filter(c -> c == '}').count());

    // A C compiler accepts it, given declarations of the ns_* calls.
    File dir = temp.newFolder("c");
    Files.write(new File(dir, "runlogic.c").toPath(), source.getBytes());
    // Prototypes of every ns_* call and helper the source makes, so that -Werror does not fail on
    // undeclared functions.
    Files.write(new File(dir, "ns_string.h").toPath(), ("void NSDL2_RUNLOGIC(void *a, void *b, const char *format, ...);\n" +
        "int ns_get_random_number_int(int min, int max);\nint ns_get_int_val(const char *name);\ndouble ns_get_double_val(const char *name);\n" +
        "char *ns_eval_string(const char *name);\nint ns_exit_session(void);\nvoid update_user_flow_count(int count);\n").getBytes());
    // Compiled with and without ENABLE_RUNLOGIC_PROGRESS, so the code on both sides of that macro
    // is checked.
    for (String define : new String[] {"-DNONE", "-DENABLE_RUNLOGIC_PROGRESS"}) {
      // -fsyntax-only checks without writing output; merged stderr lets the diagnostics be read,
      // and reading them fully before waitFor keeps gcc from blocking on a full pipe.
      Process gcc = new ProcessBuilder("gcc", "-fsyntax-only", "-Werror", define, "runlogic.c").directory(dir).redirectErrorStream(true).start();
      String output = new String(gcc.getInputStream().readAllBytes());
      assertEquals(output, 0, gcc.waitFor());
    }
  }

  @Test
  public void javaSourceCompilesWithBothPackageHeaders() throws Exception
  {
    setting("scriptName", "script1");
    setting("scriptPath", temp.getRoot().getPath());
    RLSave rlSave = newRLSave("JAVA", fullTree());
    // With dependOnNew true the package must end in ".script1"; with false it must be exactly
    // script1.runlogic with an import of script1.*.
    for (boolean dependOnNew : new boolean[] {true, false}) {
      String source = rlSave.getFinalStringNew("runlogic", dependOnNew);
      Matcher packageLine = Pattern.compile("package ([\\w.]+);").matcher(source);
      assertTrue(packageLine.find());
      assertEquals(dependOnNew, packageLine.group(1).endsWith(".script1"));
      assertEquals(!dependOnNew, packageLine.group(1).equals("script1.runlogic") && source.contains("import script1.*;"));
      // The flow classes are in the runlogic's package, or in the script's package that it imports.
      String flowPackage = dependOnNew ? packageLine.group(1) : "script1";

      File dir = temp.newFolder();
      List<String> files = new ArrayList<String>();
      // Stubs of NSApi and init_script with just the members the generated source calls, so it
      // compiles on its own.
      String[][] classes = {{"runlogic", source}, {"NSApi", "package pacJnvmApi; public class NSApi { public int ns_get_random_number_int(int min, int max) { return min; }" +
          " public int ns_get_int_val(String name) { return 0; } public double ns_get_double_val(String name) { return 0; }" +
          " public String ns_eval_string(String name) { return name; } public void ns_end_session() {} }"},
          {"init_script", "package " + flowPackage + "; public class init_script { public static int execute(pacJnvmApi.NSApi nsApi) { return 0; } }"}};
      for (String[] javaClass : classes)
        files.add(Files.write(new File(dir, javaClass[0] + ".java").toPath(), javaClass[1].getBytes()).toString());
      for (String flow : new String[] {"Flow1", "Flow2", "Flow3"})
        files.add(Files.write(new File(dir, flow + ".java").toPath(), ("package " + flowPackage + "; public class " + flow +
            " { public void execute(pacJnvmApi.NSApi nsApi) {} }").getBytes()).toString());
      // "-d" goes first so class files land in dir; the remaining arguments are the source files.
      files.addAll(0, Arrays.asList("-d", dir.getPath()));
      ByteArrayOutputStream errors = new ByteArrayOutputStream();
      // run returns 0 only on a clean compile; the compiler messages become the failure text.
      assertEquals(errors.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, errors, files.toArray(new String[0])));
    }
  }

  @Test
  public void ctrlBlockTableMatchesTree()
  {
    RLTreeNode root = new RLTreeNode("root");
    RLTreeNode s1 = block(root, "S1", "SEQUENCE", 0);
    block(s1, "Flow1", null, 0);
    RLTreeNode c1 = block(s1, "C1", "COUNT", 0);
    c1.setMinMax(2, 5);
    RLTreeNode sw1 = block(c1, "SW1", "SWITCH", 0);
    sw1.setVariableName("sv");
    block(sw1, "Flow2", null, 4);
    block(sw1, "Flow1", null, RLValidation.switchBlockDefaultValue);
    block(s1, "Flow2", null, 0);

    // Flows in a LEGACY table keep 0 in the second column; the C run below numbers them instead.
    String table = newRLSave("LEGACY", root).getFinalString();
    // S1's rows in child order: Flow1, then C1 marked 1 with table index 1, then Flow2.
    assertTrue(table, table.contains("LogicBlockElement elementsCtrBlock_1 [] = {\n\t{0, 0, 0},\n\t{1, 1, 0},\n\t{0, 0, 0},\n};"));
    // SW1's rows carry the case values 4 and -1 in the third column.
    assertTrue(table, table.contains("LogicBlockElement elementsCtrBlock_3 [] = {\n\t{0, 0, 4},\n\t{0, 0, -1},\n};"));
    // A row holds name, type, child count and element array; C1 has 5, its max, where S1 and SW1
    // have 0.
    assertTrue(table, table.contains("LogicBlockCtrl ctrlBlock[] = {" +
                                     "\n\t{ \"S1\", NS_CTRLBLOCK_SEQUENCE, 3, elementsCtrBlock_1, 0, \"\"}," +
                                     "\n\t{ \"C1\", NS_CTRLBLOCK_COUNT, 2, elementsCtrBlock_2, 5, \"\", 1}," +
                                     "\n\t{ \"SW1\", NS_CTRLBLOCK_SWITCH, 2, elementsCtrBlock_3, 0, \"sv\"},\n};"));
    // numCtrlBlocks is 3 because only S1, C1 and SW1 are blocks; the table ends with the default
    // case value.
    assertTrue(table.endsWith("int numCtrlBlocks = 3;\n\nint switchBlockDefaultValue = -1;\n"));
    // The element arrays come before the table that names them.
    assertTrue(table.indexOf("elementsCtrBlock_3 [] =") < table.indexOf("ctrlBlock[]"));

    // A C script numbers the flows in first-use order.
    table = newRLSave("C", root).getFinalString();
    // Flow1 is used first and gets 0, Flow2 next and gets 1, so the second Flow2 row reads {0, 1,
    // 0}.
    assertTrue(table, table.contains("elementsCtrBlock_1 [] = {\n\t{0, 0, 0},\n\t{1, 1, 0},\n\t{0, 1, 0},\n};"));
    assertTrue(table, table.contains("elementsCtrBlock_3 [] = {\n\t{0, 1, 4},\n\t{0, 0, -1},\n};"));
  }

  @Test
  public void ifWithoutConditionIsComparedAboveZero()
  {
    RLTreeNode root = new RLTreeNode("root");
    RLTreeNode if1 = block(root, "IF1", "IF", 0);
    if1.setVariableName("loopVar");
    block(if1, "Flow1", null, 0);

    RLSave rlSave = newRLSave("JAVA", root);
    // Building the RLSave alone rewrites an IF variable without a condition, before any generation
    // runs.
    assertEquals("loopVar:0:>", if1.getVariableName());
    assertEquals("Integer", if1.getIfBlockVariableType());
    assertTrue(rlSave.getFinalString().contains("{ \"IF1\", NS_CTRLBLOCK_IF, 1, elementsCtrBlock_1, 0, \"loopVar:0:>\", Integer},"));
    assertTrue(rlSave.getFinalStringNew("runlogic", true).contains("if(nsApi.ns_get_int_val(\"loopVar\") > 0)"));
  }

  static File writeFlows(File scriptDir) throws Exception
  {
    scriptDir.mkdirs();
    // Login.c holds a commented ns_web_url line, a transaction and the page Home twice; only Home
    // and Login are expected, once each, in first-seen order.
    Files.write(new File(scriptDir, "Login.c").toPath(), ("int Login()\n{\n  // ns_web_url (\"Commented\",\n" +
        "  ns_start_transaction(\"LoginTx\");\n  ns_web_url (\"Home\",\n    \"URL=http://localhost/\");\n" +
        "  ns_web_url (\"Login\",\n    \"URL=http://localhost/login\");\n  ns_web_url (\"Home\",\n    \"URL=http://localhost/\");\n}\n").getBytes());
    Files.write(new File(scriptDir, "Search.c").toPath(), "int Search()\n{\n  ns_web_url (\"SearchPage\",\n    \"URL=http://localhost/s\");\n}\n".getBytes());
    return scriptDir;
  }

  /**
   * A sequence of Login, Search, an abandon block and Missing, whose flow file is not there.
   */
  static RLTreeNode savedTree()
  {
    RLTreeNode root = new RLTreeNode("root");
    RLTreeNode s1 = block(root, "Sequence 1", "SEQUENCE", 0);
    block(s1, "Login", null, 0);
    block(s1, "Search", null, 0);
    block(s1, "Ab1", "ABANDON", 0);
    block(s1, "Missing", null, 0);
    return root;
  }

  /**
   * Ids follow the tree depth first, with each page numbered right after its flow; the space in
   * "Sequence 1" becomes "_", and Missing, which has no file, gets no pages.
   */
  static final String savedPathMap = "0:Sequence_1\n1:Sequence_1|Login\n2:Sequence_1|Login|Home\n3:Sequence_1|Login|Login\n" +
                                     "4:Sequence_1|Search\n5:Sequence_1|Search|SearchPage\n6:Sequence_1|Ab1\n7:Sequence_1|Missing\n";

  /**
   * Checks the four files of a saved runlogic and returns the source.
   */
  static String checkSavedFiles(File runlogicDir) throws Exception
  {
    // The copy .runlogic.c must equal the source exactly.
    String source = new String(Files.readAllBytes(new File(runlogicDir, "runlogic.c").toPath()));
    assertTrue(source.contains("void runlogic()"));
    assertEquals(source, new String(Files.readAllBytes(new File(runlogicDir, ".runlogic.c").toPath())));
    assertEquals(savedPathMap, new String(Files.readAllBytes(new File(runlogicDir, "runlogic.path").toPath())));
    // runlogic.tree must deserialize with Java serialization back to the tree, with Search as the
    // second child of the sequence.
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(runlogicDir, "runlogic.tree")))) {
      RLTreeNode root = (RLTreeNode) in.readObject();
      assertEquals("Search", ((RLTreeNode) root.getChildAt(0).getChildAt(1)).getName());
    }
    return source;
  }

  @Test
  public void recordingSaveWritesFourFilesInScriptFolder() throws Exception
  {
    File scriptDir = writeFlows(temp.newFolder("script1"));
    setting("operation", "Recording");
    setting("scriptPath", scriptDir.getPath());
    RLTreeNode root = savedTree();
    StringBuffer error = new StringBuffer();

    // A recording save writes into the runlogic folder of scriptPath.
    assertTrue(newRLSave("C", root).writeControlFlowFile(root, error));
    String source = checkSavedFiles(new File(scriptDir, "runlogic"));
    // Each counter id is the node's id in the path map: Login has two pages, Search one, Ab1 and
    // Missing none.
    assertTrue(source.contains("UPDATE_USER_FLOW_COUNT(1)\n        Login();"));
    assertTrue(source.contains("UPDATE_USER_FLOW_COUNT(4)\n        Search();"));
    assertTrue(source.contains("UPDATE_USER_FLOW_COUNT(6)\n            ns_exit_session();"));
    assertTrue(source.contains("UPDATE_USER_FLOW_COUNT(7)\n        Missing();"));
    assertEquals("", error.toString());

    // A condition value that is not a number stops the generation, so that save fails and leaves
    // the saved files as they were.
    RLTreeNode badRoot = new RLTreeNode("root");
    // "ten" cannot be parsed as the Integer value, so generation throws.
    RLTreeNode cd1 = block(block(badRoot, "Sequence 1", "SEQUENCE", 0), "CD1", "CONDITION", 0);
    block(cd1, "Login", null, 0).setCondition("if", "Integer", "<", "nsVar", "ten", false);
    assertFalse(newRLSave("C", badRoot).writeControlFlowFile(badRoot, error));
    // The buffer is still empty from the good save, so this text comes only from the failed one.
    assertTrue(error.toString().contains("NumberFormatException"));
    // The first save's files must be unchanged after the failed save.
    assertEquals(source, checkSavedFiles(new File(scriptDir, "runlogic")));
  }

  @Test
  public void pageNamesOfFlowFile() throws Exception
  {
    File scriptDir = writeFlows(temp.newFolder("script1"));
    setting("scriptPath", scriptDir.getPath());
    // The page Lookup appears twice and must be listed once.
    Files.write(new File(scriptDir, "Remote.c").toPath(), "  ns_jrmi_page(\"Lookup\", 1);\n  ns_jrmi_page(\"Lookup\", 2);\n".getBytes());
    RLSave rlSave = newRLSave("C", new RLTreeNode("root"));

    // Login.c is in the script folder, yet the test expects it to be found when the runlogic
    // folder is passed.
    assertEquals(Arrays.asList("Home", "Login"), rlSave.readFileAndGetPageName("Login", scriptDir.getPath() + "/runlogic/"));
    assertEquals(Arrays.asList("Lookup"), rlSave.readFileAndGetPageName("Remote", scriptDir.getPath() + "/"));
    assertNull(rlSave.readFileAndGetPageName("Missing", scriptDir.getPath() + "/"));
    // Spaces before the bracket and text before the call are allowed; a name beginning with a
    // digit or an argument without quotes gives null.
    assertEquals("Login", RLSave.getPageNameFromRegix("  ns_web_url (\"Login\",", "ns_web_url"));
    assertEquals("Home", RLSave.getPageNameFromRegix("status = ns_web_url(\"Home\",", "ns_web_url"));
    assertNull(RLSave.getPageNameFromRegix("ns_web_url (\"1Login\",", "ns_web_url"));
    assertNull(RLSave.getPageNameFromRegix("ns_jrmi_page(name);", "ns_jrmi_page"));
  }

  @Test
  public void blockListAndTypeNumbers()
  {
    RLTreeNode[] blocks = newRLSave("C", fullTree()).getArrBlockNodes();
    String[] names = new String[blocks.length];
    for (int i = 0; i < blocks.length; i++) {
      names[i] = blocks[i].getName();
      // Ids run 1 to n in the depth-first order of the blocks; flows are not in the list.
      assertEquals(i + 1, blocks[i].getId());
    }
    assertArrayEquals(new String[] {"S1", "C1", "S2", "P1", "W1", "SW1", "A1", "IF1", "WH1", "DW1", "CD1", "S3"}, names);

    RLSave rlSave = newRLSave("C", new RLTreeNode("root"));
    String[] types = {"SEQUENCE", "COUNT", "PERCENT", "WEIGHT", "DOWHILE", "WHILE", "SWITCH", "IF", "CONDITION", "ABANDON"};
    for (int i = 0; i < types.length; i++)
      assertEquals(i + 1, rlSave.getBlockTypeNum("NS_CTRLBLOCK_" + types[i]));
    // Only the full NS_CTRLBLOCK_ name is known; anything else gives -1.
    assertEquals(-1, rlSave.getBlockTypeNum("SEQUENCE"));
  }

  @Test
  public void unknownScriptTypeGeneratesNothing() throws Exception
  {
    setting("operation", "Recording");
    setting("scriptPath", temp.getRoot().getPath());
    RLTreeNode root = fullTree();
    RLSave rlSave = newRLSave("PYTHON", root);
    // An unknown script type gives no source at all.
    assertNull(rlSave.getFinalStringNew("runlogic", true));
    // The save still reports success but creates no runlogic folder.
    assertTrue(rlSave.writeControlFlowFile(root, new StringBuffer()));
    assertFalse(new File(temp.getRoot(), "runlogic").exists());
  }

  @Test
  public void mainRunsWithoutException()
  {
    // main builds its own tree and RunLogic, so only the settings it reads are set here.
    setting("operation", "Recording");
    setting("scriptType", "C");
    RLSave.main(new String[0]);
  }
}
