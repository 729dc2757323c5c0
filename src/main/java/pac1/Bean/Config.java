package pac1.Bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings of the editor. A system property of the key's name wins, then config.properties of
 * the working folder, read once. A key that is set nowhere gives "", never null.
 */
public class Config
{
  private static final String configFileName = "config.properties";

  private static final Properties properties = loadConfigFile();

  private static Properties loadConfigFile()
  {
    Properties fileProperties = new Properties();
    File file = new File(configFileName);
    if (file.exists()) {
      try (FileInputStream in = new FileInputStream(file)) {
        fileProperties.load(in);
      } catch (IOException e) {
        System.err.println("Config: can not read " + configFileName + " - " + e);
      }
    }
    return fileProperties;
  }

  public static String getValue(String key)
  {
    String value = System.getProperty(key);
    if (value == null)
      value = properties.getProperty(key, "");
    return value.trim();
  }
}
