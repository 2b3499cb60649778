package oracle.xdo.template.pdf.exception;

/**
 * An input that the PDF form code cannot go on with.
 */
public class FatalException extends Exception
{
  public FatalException(String message)
  {
    super(message);
  }
}
