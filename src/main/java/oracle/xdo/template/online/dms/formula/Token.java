package oracle.xdo.template.online.dms.formula;

/**
 * The kinds of formula nodes.
 */
public class Token
{
  public enum TYPE { FIELD, LITERAL, SUM, COUNT, COUNTD, MAX, MIN, AVG,
                     ADD, SUBTRACT, MULTIPLY, DIVIDE }
}
