package pac1.Bean;

/**
 * The files of a runlogic save sent to the servlet: the serialized tree (byteArr), the source and
 * id/path map (objArray) and the file names (strFileArr).
 */
public class FileDataDto
{
  private byte[] byteArr;
  private Object[] objArray;
  private String[] strFileArr;

  public byte[] getByteArr() {
    return byteArr;
  }

  public void setByteArr(byte[] byteArr) {
    this.byteArr = byteArr;
  }

  public Object[] getObjArray() {
    return objArray;
  }

  public void setObjArray(Object[] objArray) {
    this.objArray = objArray;
  }

  public String[] getStrFileArr() {
    return strFileArr;
  }

  public void setStrFileArr(String[] strFileArr) {
    this.strFileArr = strFileArr;
  }
}
