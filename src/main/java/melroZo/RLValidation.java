package melroZo;

/**
 * Values shared by the runlogic checks and the generated code.
 */
public class RLValidation
{
  //Case value that marks the default case of a switch block
  public static final int switchBlockDefaultValue = -1;
}
