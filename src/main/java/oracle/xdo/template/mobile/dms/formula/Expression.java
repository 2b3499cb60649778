package oracle.xdo.template.mobile.dms.formula;

/**
 * A formula handed to the data aggregator.
 */
public interface Expression {
  EvaluationContext getEvaluationContext();
}
