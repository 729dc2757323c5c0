package pac1.Bean;

/**
 * Log lines of the editor: debug lines only when the setting debug is true, stack traces always.
 */
public class Log
{
  public static void debugLog(String className, String methodName, String arg1, String arg2, String msg)
  {
    if (Config.getValue("debug").equals("true"))
      System.out.println(className + "." + methodName + ": " + msg);
  }

  public static void stackTraceLog(String className, String methodName, String arg1, String arg2, String msg, Throwable ex)
  {
    System.err.println(className + "." + methodName + ": " + msg + ex);
    ex.printStackTrace();
  }
}
