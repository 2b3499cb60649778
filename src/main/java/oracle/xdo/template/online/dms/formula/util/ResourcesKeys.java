package oracle.xdo.template.online.dms.formula.util;

/**
 * Keys of the formula messages that the formula engine raises.
 */
public interface ResourcesKeys
{
  String PARSE_ERROR = "PARSE_ERROR";
  String INVALID_VAR = "INVALID_VAR";
  String EVAL_ERROR = "EVAL_ERROR";
}
