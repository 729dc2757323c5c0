package pac1.Bean;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;

/**
 * Writes a FileDataDto with Kryo into a Deflater stream.
 */
public class KryoCompression
{
  private static final String className = "KryoCompression";

  /**
   * Kryo with the classes that a FileDataDto holds registered, in the order the reader needs.
   */
  public static Kryo createKryo()
  {
    Kryo kryo = new Kryo();
    kryo.register(FileDataDto.class);
    kryo.register(byte[].class);
    kryo.register(Object[].class);
    kryo.register(String[].class);
    return kryo;
  }

  public byte[] serializeDTOObjectWithKryo(FileDataDto fileDataDto)
  {
    Log.debugLog(className, "serializeDTOObjectWithKryo", "", "", "Method Starts");
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    Output output = new Output(new DeflaterOutputStream(byteOut));
    createKryo().writeObject(output, fileDataDto);
    // Closing the output finishes the Deflater stream.
    output.close();
    return byteOut.toByteArray();
  }
}
