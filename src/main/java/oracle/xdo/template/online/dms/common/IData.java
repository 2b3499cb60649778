package oracle.xdo.template.online.dms.common;

import java.util.Map;

/**
 * The functor and value types shared by the value expressions, the data aggregator and the
 * formula bindings.
 */
public interface IData
{
  /**
   * The six aggregates, a field reference, a literal constant and the four arithmetic operators.
   * A layout function name is the lower-case constant name, e.g. "count_distinct" or "divide".
   */
  enum FUNC_TYPE { SUM, COUNT, COUNT_DISTINCT, MAX, MIN, AVG, FIELD, CONSTANT,
                   ADD, SUBTRACT, MULTIPLY, DIVIDE }

  enum TYPE { STRING, DOUBLE, INTEGER, LONG, BOOLEAN, DATE }

  /** The type of a layout literal, keyed by its type attribute. */
  Map<String, TYPE> XSL2TYPE = Map.of("xsd:string", TYPE.STRING, "xsd:double", TYPE.DOUBLE,
                                      "xsd:integer", TYPE.INTEGER, "xsd:long", TYPE.LONG,
                                      "xsd:boolean", TYPE.BOOLEAN, "xsd:date", TYPE.DATE);
}
