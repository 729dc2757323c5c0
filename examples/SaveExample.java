/*
 * The editor's part of a runlogic save: builds a small runlogic tree, prints its source and saves
 * it. Settings come from config.properties or -D options, as in the editor.
 *
 * Run: java -cp 'target/classes:target/lib/*' examples/SaveExample.java
 */
package examples;

import javax.swing.JTree;

import melroZo.RLSave;
import melroZo.RLTreeNode;
import melroZo.RunLogic;

public class SaveExample
{
  public static void main(String[] args)
  {
    RLTreeNode root = new RLTreeNode("root");
    RLTreeNode sequence = new RLTreeNode("Sequence1", "NS_CTRLBLOCK_SEQUENCE");
    root.add(sequence);
    sequence.add(new RLTreeNode("Login"));
    sequence.add(new RLTreeNode("Search"));

    RLTreeNode count = new RLTreeNode("Count1", "NS_CTRLBLOCK_COUNT");
    count.setMinMax(1, 3);
    count.add(new RLTreeNode("Search"));
    sequence.add(count);

    RLTreeNode percent = new RLTreeNode("Percent1", "NS_CTRLBLOCK_PERCENT");
    RLTreeNode browse = new RLTreeNode("Browse");
    browse.setProperty(70);
    RLTreeNode logout = new RLTreeNode("Logout");
    logout.setProperty(30);
    percent.add(browse);
    percent.add(logout);
    sequence.add(percent);

    RunLogic runLogic = new RunLogic();
    RLSave rlSave = new RLSave(runLogic, new JTree(root));
    System.out.println(rlSave.getFinalStringNew(runLogic.getCurrentRunlogicName(), runLogic.isDefaultRl()));

    StringBuffer error = new StringBuffer();
    boolean saved = rlSave.writeControlFlowFile(root, error);
    System.out.println("Saved: " + saved + (error.length() > 0 ? ", error: " + error : ""));
  }
}
