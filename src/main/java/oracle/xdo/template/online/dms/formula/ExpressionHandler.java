/*
 * Turns a layout formula element, or a bare field path, into an Expression tree bound to one
 * ExpressionContext. The element constructor starts from the formula's first element child, and
 * create recurses through the parameter children of each function, taking each parameter's first
 * element child as its operand. Field paths are checked against the context's field types. Unknown
 * fields, unknown tags and functions that are not real functors raise FormulaException. Aggregates
 * become AggregateFunctionExpression nodes, and other functions become plain NUMBER nodes.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;
import oracle.xdo.template.online.dms.service.xpt.XPTExpression;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the formula of a template element: from a layout formula element (a function, field or
 * literal, with functions taking their operands in parameter elements) or from a field path.
 */
public class ExpressionHandler implements IData
{
  ExpressionContext mContext = null;
  Expression mExpression = null;

  public ExpressionHandler(XMLElement formula, ExpressionContext context) throws FormulaException
  {
    mContext = context;
    // The formula element's own tag is the parent named in any error about its top operand.
    mExpression = create(getOperand(formula), formula.getTagName());
  }

  public ExpressionHandler(String fieldPath, ExpressionContext context) throws FormulaException
  {
    mContext = context;
    // "binding" is the parent named in the INVALID_VAR message when the path is unknown.
    mExpression = createField(fieldPath, "binding");
  }

  public Expression getExpression()
  {
    return mExpression;
  }

  private Expression create(Element node, String parentTag) throws FormulaException
  {
    String tag = node.getTagName();
    if (tag.equals("field"))
      return createField(node.getTextContent(), parentTag);
    if (tag.equals("literal"))
    {
      TYPE type = XSL2TYPE.get(node.getAttribute("type"));
      // A type attribute the map doesn't know gives null and makes the literal a STRING; a known
      // type must share its name with a DATA_TYPE constant, or valueOf throws
      // IllegalArgumentException.
      ExpressionContext.DATA_TYPE dataType =
        type == null ? ExpressionContext.DATA_TYPE.STRING : ExpressionContext.DATA_TYPE.valueOf(type.name());
      return new Expression(Token.TYPE.LITERAL, dataType, node.getTextContent(), null, mContext);
    }
    String name = node.getAttribute("name");
    FUNC_TYPE func = XPTExpression.getFuncType(name);
    // The message names the function for a function element, and the tag for any other element.
    if (!tag.equals("function") || func == null || func == FUNC_TYPE.FIELD || func == FUNC_TYPE.CONSTANT)
      throw new FormulaException(ResourcesKeys.PARSE_ERROR, tag.equals("function")? name: tag, parentTag);

    List<Expression> args = new ArrayList<Expression>();
    // Only direct parameter children count, taken in document order.
    for (XMLElement param : DMSXmlUtil.getChildrenByTagName("parameter", node))
      args.add(create(getOperand(param), "parameter"));
    // COUNT_DISTINCT maps to the COUNTD token. Every other functor must have a Token.TYPE of the
    // same name, so SUM gives SUM.
    Token.TYPE token =
      func == FUNC_TYPE.COUNT_DISTINCT ? Token.TYPE.COUNTD : Token.TYPE.valueOf(func.name());
    // COUNT and COUNT_DISTINCT yield INTEGER, and the other aggregates yield NUMBER.
    if (XPTExpression.isUnary((XMLElement)node))
      return new AggregateFunctionExpression(func, token, func == FUNC_TYPE.COUNT ||
                                             func == FUNC_TYPE.COUNT_DISTINCT ?
                                             ExpressionContext.DATA_TYPE.INTEGER :
                                             ExpressionContext.DATA_TYPE.NUMBER, args, mContext);
    return new Expression(token, ExpressionContext.DATA_TYPE.NUMBER, null, args, mContext);
  }

  private Expression createField(String path, String parentTag) throws FormulaException
  {
    TYPE type = mContext.mFieldTypes.get(path);
    if (type == null)
      throw new FormulaException(ResourcesKeys.INVALID_VAR, path, parentTag, mContext.mFieldTypes.keySet());
    return new Expression(Token.TYPE.FIELD, ExpressionContext.DATA_TYPE.valueOf(type.name()), path, null,
                          mContext);
  }

  // The first element child
  private static Element getOperand(Element parent)
  {
    // Skips text, comment and whitespace nodes, and gives null when there is no element child.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        return (Element)n;
    return null;
  }
}
