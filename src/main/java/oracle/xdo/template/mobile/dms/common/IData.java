package oracle.xdo.template.mobile.dms.common;

/**
 * The functor and value types shared by the value expressions and the data aggregator.
 */
public interface IData {
  /** The six aggregates, a field reference and a constant. */
  enum FUNC_TYPE { SUM, COUNT, COUNT_DISTINCT, MAX, MIN, AVG, FIELD, CONSTANT }

  enum TYPE { STRING, DOUBLE, INTEGER, LONG }
}
