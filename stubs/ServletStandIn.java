/*
 * Stand-in for the editor's servlet and its audit-log service, which can't be had here.
 * It answers the calls of pacServletClient.ServletReport (a Java-serialized Object[] of the call's
 * name and arguments, answered with Object[] {result, message}) and the audit-log GET that
 * RLSave.writeAuditLog sends. Every path it is given is resolved under its root folder.
 * Owner and group of the written files can't be set by a non-root stand-in: they are not set.
 *
 * Start: java -cp 'target/classes:target/lib/*' stubs/ServletStandIn.java PORT ROOT
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import com.esotericsoftware.kryo.io.Input;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import melroZo.RLSave;
import pac1.Bean.FileDataDto;
import pac1.Bean.KryoCompression;

public class ServletStandIn
{
  private static final Pattern transactionPattern = Pattern.compile("ns_start_transaction\\s*\\(\\s*\"([^\"]+)\"");

  private final File root;

  private ServletStandIn(File root)
  {
    this.root = root;
  }

  /**
   * Starts the stand-in on the loopback address. Port 0 takes a free port.
   */
  public static HttpServer start(int port, File root) throws IOException
  {
    ServletStandIn standIn = new ServletStandIn(root);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", standIn::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Servlet stand-in on http://localhost:" + server.getAddress().getPort() + "/ with root " + args[1]);
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    try {
      if (exchange.getRequestMethod().equals("GET")) {
        writeAuditLog(exchange.getRequestURI().getRawQuery());
        reply(exchange, "OK".getBytes());
      } else {
        Object[] call = (Object[]) new ObjectInputStream(exchange.getRequestBody()).readObject();
        Object[] result = answer(call);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(byteOut)) {
          out.writeObject(result);
        }
        reply(exchange, byteOut.toByteArray());
      }
    } catch (Exception e) {
      e.printStackTrace();
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    }
  }

  private void reply(HttpExchange exchange, byte[] body) throws IOException
  {
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private Object[] answer(Object[] call) throws Exception
  {
    String name = (String) call[0];
    if (name.equals("getPageListBasedOnUsedFlow")) {
      HashMap<String, Vector<String>> pages = new HashMap<String, Vector<String>>();
      for (String flow : (Vector<String>) call[5]) {
        Vector<String>[] flowData = readFlow(call, flow);
        if (flowData != null)
          pages.put(flow, flowData[1]);
      }
      return new Object[] {pages, null};
    } else if (name.equals("getPagesAndTransactionsForFlow")) {
      Vector<String>[] flowData = readFlow(call, (String) call[5]);
      Vector<Vector<String>> result = new Vector<Vector<String>>();
      result.add(flowData == null ? null : flowData[0]);
      result.add(flowData == null ? null : flowData[1]);
      return new Object[] {result, null};
    } else if (name.equals("saveRunLogicTreeData")) {
      return saveRunLogicTreeData((byte[]) call[1], (String) call[2], (String) call[5]);
    } else if (name.equals("FileUpload")) {
      return writeFiles((String) call[2], new String[] {""}, new byte[][] {((String) call[1]).getBytes()}, (String) call[5]);
    }
    return new Object[] {null, "Unknown call - " + name};
  }

  /**
   * Returns {transactions, pages} of the flow in the script folder named by the call's workspace,
   * project, subproject and script arguments, or null when the flow has no file.
   */
  private Vector<String>[] readFlow(Object[] call, String flowName) throws IOException
  {
    File[] workspaceDirs = new File(root, "webapps/workspace/" + call[1]).listFiles();
    File flowFile = null;
    for (int i = 0; workspaceDirs != null && i < workspaceDirs.length && flowFile == null; i++) {
      File scriptDir = new File(workspaceDirs[i], call[2] + "/" + call[3] + "/scripts/" + call[4]);
      if (new File(scriptDir, flowName + ".c").exists())
        flowFile = new File(scriptDir, flowName + ".c");
      else if (new File(scriptDir, flowName + ".java").exists())
        flowFile = new File(scriptDir, flowName + ".java");
    }
    if (flowFile == null)
      return null;

    Vector<String> transactions = new Vector<String>();
    Vector<String> pages = new Vector<String>();
    try (BufferedReader input = new BufferedReader(new FileReader(flowFile))) {
      String line;
      while ((line = input.readLine()) != null) {
        String templine = line.trim();
        if (templine.startsWith("//") || templine.startsWith("/*"))
          continue;
        Matcher matcher = transactionPattern.matcher(templine);
        if (matcher.find() && !transactions.contains(matcher.group(1)))
          transactions.add(matcher.group(1));
        String page = templine.contains("ns_web_url") ? RLSave.getPageNameFromRegix(templine, "ns_web_url") : null;
        if (page != null && !pages.contains(page))
          pages.add(page);
      }
    }
    return new Vector[] {transactions, pages};
  }

  private Object[] saveRunLogicTreeData(byte[] data, String path, String mode)
  {
    FileDataDto fileDataDto;
    try (Input input = new Input(new InflaterInputStream(new ByteArrayInputStream(data)))) {
      fileDataDto = KryoCompression.createKryo().readObject(input, FileDataDto.class);
    } catch (Exception e) {
      return new Object[] {false, "Can not read the runlogic data - " + e};
    }
    String[] names = fileDataDto.getStrFileArr();
    Object[] texts = fileDataDto.getObjArray();
    return writeFiles(path, names, new byte[][] {((String) texts[0]).getBytes(), ((String) texts[0]).getBytes(), ((String) texts[1]).getBytes(), fileDataDto.getByteArr()}, mode);
  }

  /**
   * Writes each data under root + path + its name and applies the octal mode.
   */
  private Object[] writeFiles(String path, String[] names, byte[][] data, String mode)
  {
    try {
      for (int i = 0; i < names.length; i++) {
        File file = new File(root, path + names[i]);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data[i]);
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(toPermissionString(mode)));
      }
      return new Object[] {true, null};
    } catch (Exception e) {
      return new Object[] {false, "Can not write the file - " + e};
    }
  }

  //"664" gives "rw-rw-r--"
  private static String toPermissionString(String mode)
  {
    StringBuilder permissions = new StringBuilder();
    for (char digit : mode.toCharArray()) {
      int bits = digit - '0';
      permissions.append((bits & 4) != 0 ? 'r' : '-').append((bits & 2) != 0 ? 'w' : '-').append((bits & 1) != 0 ? 'x' : '-');
    }
    return permissions.toString();
  }

  private void writeAuditLog(String query) throws IOException
  {
    HashMap<String, String> params = new HashMap<String, String>();
    for (String param : query.split("&")) {
      String[] keyValue = param.split("=", 2);
      params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
    }
    try (FileWriter writer = new FileWriter(new File(root, "audit.log"), true)) {
      writer.write(params.get("userName") + " | " + params.get("activityName") + " | " + params.get("description") + "\n");
    }
  }
}
