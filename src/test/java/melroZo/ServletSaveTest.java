package melroZo;

import static melroZo.RLSaveTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.ServletStandIn;

/**
 * Saves through the servlet stand-in, started on a free loopback port.
 */
public class ServletSaveTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private HttpServer server;

  @Before
  public void startStandIn() throws Exception
  {
    server = ServletStandIn.start(0, temp.getRoot());
    setting("urlCodeBase", "http://127.0.0.1:" + server.getAddress().getPort() + "/editor/");
    setting("operation", "");
    setting("workspace", "admin");
    setting("projName", "default");
    setting("subProjName", "default");
    setting("scriptName", "script1");
  }

  @After
  public void stopStandIn()
  {
    server.stop(0);
    RLSaveTest.clearSettings();
  }

  private File findWritten(String fileName) throws Exception
  {
    try (Stream<Path> files = Files.walk(temp.getRoot().toPath())) {
      // get() throws NoSuchElementException when no file of that name exists under the root, which
      // fails the test.
      return files.filter(p -> p.getFileName().toString().equals(fileName)).findFirst().get().toFile();
    }
  }

  @Test
  public void saveWritesFourFilesThroughServlet() throws Exception
  {
    // The stand-in finds the flow files in any script folder of that name under the workspace.
    RLSaveTest.writeFlows(new File(temp.getRoot(), "webapps/workspace/admin/flows/default/default/scripts/script1"));
    setting("scriptType", "C");
    RLTreeNode root = RLSaveTest.savedTree();
    StringBuffer error = new StringBuffer();

    // The error buffer is the assertion message, so a failed save shows the reason RLSave put
    // there.
    assertTrue(error.toString(), new RLSave(new RunLogic(), new JTree(root)).writeControlFlowFile(root, error));
    File runlogicDir = findWritten("runlogic.path").getParentFile();
    assertTrue(runlogicDir.getPath(), runlogicDir.getPath().endsWith("/default/default/scripts/script1/runlogic"));
    RLSaveTest.checkSavedFiles(runlogicDir);
    assertEquals("admin | Update Runlogic | Runlogic of script - 'script1' updated successfully\n",
                 new String(Files.readAllBytes(new File(temp.getRoot(), "audit.log").toPath())));
  }

  @Test
  public void legacySaveUploadsCtrlBlockTable() throws Exception
  {
    setting("scriptType", "LEGACY");
    RLTreeNode root = RLSaveTest.fullTree();
    RLSave rlSave = new RLSave(new RunLogic(), new JTree(root));

    assertTrue(rlSave.writeControlFlowFile(root, new StringBuffer()));
    File table = findWritten(".runlogic.c");
    assertTrue(table.getPath(), table.getPath().endsWith("/scripts/script1/runlogic/.runlogic.c"));
    assertEquals(rlSave.getFinalString(), new String(Files.readAllBytes(table.toPath())));
  }

  @Test
  public void saveFailsWhenServletDoesNotAnswer() throws Exception
  {
    try (ServerSocket socket = new ServerSocket(0)) {
      setting("urlCodeBase", "http://127.0.0.1:" + socket.getLocalPort() + "/editor/");
    }
    setting("scriptType", "C");
    RLTreeNode root = RLSaveTest.savedTree();
    StringBuffer error = new StringBuffer();

    assertFalse(new RLSave(new RunLogic(), new JTree(root)).writeControlFlowFile(root, error));
    assertTrue(error.toString(), error.toString().contains("saveRunLogicTreeData"));
    assertFalse(new File(temp.getRoot(), "audit.log").exists());
  }
}
