package oracle.xdo.template.mobile.dms.common.internal;

/**
 * One column of computed formula values, read by row index. A positional column stands for the
 * row position itself.
 */
public interface IExpressionFieldView {
  Object getValue(int index);

  int size();

  boolean isPositional();
}
