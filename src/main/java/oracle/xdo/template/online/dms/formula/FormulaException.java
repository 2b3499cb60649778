package oracle.xdo.template.online.dms.formula;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;

/**
 * A formula that cannot be built or evaluated. The message is the localized text of the key.
 */
public class FormulaException extends Exception
{
  public FormulaException(String key, Object... args)
  {
    super(MessageUtil.format(key, args));
  }
}
