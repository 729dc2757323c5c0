package pac1.Bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings of the editor. A system property of the key's name wins, then config.properties of
 * the working folder. A key that is set nowhere gives "", never null.
 */
public class Config
{
  private static final String configFileName = "config.properties";

  public static String getValue(String key)
  {
    String value = System.getProperty(key);
    if (value != null)
      return value.trim();

    File file = new File(configFileName);
    if (!file.exists())
      return "";

    Properties properties = new Properties();
    try (FileInputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (IOException e) {
      Log.stackTraceLog("Config", "getValue", "", "", "Exception - ", e);
      return "";
    }
    return properties.getProperty(key, "").trim();
  }
}
