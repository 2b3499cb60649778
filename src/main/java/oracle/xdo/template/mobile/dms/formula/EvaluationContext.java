package oracle.xdo.template.mobile.dms.formula;

import java.util.List;
import java.util.Map;

/**
 * Evaluates a formula against its data.
 */
public interface EvaluationContext {
  /**
   * Computes the simple aggregates of the formula over the given rows, puts them into the cache
   * and returns it.
   */
  Map<String, Number> calculateSimpleAggregations(List<Integer> rows, Map<String, Number> cache)
    throws FormulaException;
}
