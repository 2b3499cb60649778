package oracle.xdo.template.mobile.dms.formula;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;

/**
 * A formula that cannot be evaluated. The message is the localized text of the key.
 */
public class FormulaException extends Exception {
  public FormulaException(String key, Object... args) {
    super(MessageUtil.format(key, args));
  }
}
