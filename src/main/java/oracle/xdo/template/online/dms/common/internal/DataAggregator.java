/*
 * Computes cube aggregates (sum, count, distinct count, average, max, min) by feeding row values
 * one at a time into stateful Operator objects. The list constructor builds one Operator per value
 * expression, keyed by list position, and shares an operator between expressions with the same
 * unary aggregation ID. An expression whose root is not an aggregation gets a CompositeOperator,
 * plus operators for its unary sub-aggregations. The static evaluate methods clear an operator,
 * drive it over all rows or a chosen row list of a field view, then read its result.
 * evaluateBinaryOperator combines the current values of the unary operators into a composite
 * expression's value, so those operators must be fed first.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.FormulaException;

/**
 * A simple aggregator class for the cube elements that only evaluates incrementally
 * input values and provides the aggregates
 *
 */
public class DataAggregator implements IData
{
  protected static Logger sLog =
      DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.common.internal");
    
  /**
   * Functor types that map straight to an Operator subclass; the static block fills it, and the
   * constructor uses it to choose between a direct operator and a CompositeOperator.
   */
  static Set<FUNC_TYPE> AGGREGATOR_SET = new HashSet<FUNC_TYPE>();
    
  /** Cube data aggregation operator */
  abstract public class Operator
  {
    /**
     * Number of values accepted by preIncrement; Average divides by it and Count reports it.
     */
    int mCount = 0;
    /**
     * Running result; each subclass sets its own starting value (0, or an infinity for Max and
     * Min), and evaluateAt may set it to NaN to mark that only empty rows have been seen.
     */
    double mValue = 0;
    /**
     * While true, the base preIncrement skips nulls; every subclass initialize sets it back to
     * true, so setIgnoreNull lasts only until the next clear.
     */
    boolean bIgnoreNull = true;
    boolean bInitDone = false;
    IValueExpression mValueExpression = null;
    /**
     * Inner (non-static) class, so each operator belongs to a DataAggregator instance. _initialize
     * resets the shared state, then each subclass constructor calls its own initialize for its
     * starting values.
     */
    public Operator(IValueExpression valueExpression)
    {
      _initialize();
      mValueExpression = valueExpression;
    }
    
    abstract void initialize();
    public abstract void increment(Object valObj);
    public abstract void increment(long val);
    public abstract void increment(int val);
    public abstract void increment(double val);
        
    /**
     * Returns whether the value should be folded in, and counts it when it is; nulls are rejected
     * only while bIgnoreNull is set.
     */
    protected boolean preIncrement(Object valObj)
    {
      if(valObj == null && bIgnoreNull)
      {
        return false;
      }
      ++mCount;
      return true;
    }
        
    public int getCount(){return mCount;}
        
    public void setIgnoreNull(boolean isIgnoreNull)
    {
      bIgnoreNull = isIgnoreNull;
    }
        
    protected void _initialize()
    {
      bInitDone = false;
      mCount = 0;
      mValue = 0;
    }
        
    public double getValue() {return mValue;}
        
    public void setValue(double val) {mValue = val;}
        
    /**
     * Delegates to the subclass initialize, so the result, count and bIgnoreNull return to that
     * subclass's starting values; the static evaluate methods call it before each pass.
     */
    public void clear() { initialize(); }
  }
    
  /**
   * Sum operator - incrementally sums the input values
   *
   */
  class Sum extends Operator
  {
    Sum(IValueExpression valueExpression){ super(valueExpression); initialize();}
        
    protected void initialize()
    {
      mValue = 0;
      bInitDone = true;
      mCount = 0;
      bIgnoreNull = true;
    }
    
    /**
     * Unlike the base check, nulls are always rejected, and once the sum is NaN no further values
     * are counted or added.
     */
    protected boolean preIncrement(Object vObj)
    {
      if(!Double.isNaN(this.mValue) && vObj != null)
      {
        ++super.mCount;
        return true;
      }
      return false;
    }
        
    public void increment(Object valObj)
    {
      // A non-Number object fails the cast with a ClassCastException; Average, Max and Min cast
      // the same way.
      if(this.preIncrement(valObj))
        super.mValue += ((Number)valObj).doubleValue();
    }
    public void increment(long val)
    {
      if(this.preIncrement(Long.valueOf(val)))
        super.mValue += val;
    }
    public void increment(int val)
    {
      if(this.preIncrement(Integer.valueOf(val)))
        super.mValue += val;
    }
    public void increment(double val)
    {
      if(this.preIncrement(Double.valueOf(val)))
        super.mValue += val;
    }
  }
    
  /**
   * Count operator - incrementally counts the input values
   *
   */
  class Count extends Operator
  {
    Count(IValueExpression valueExpression){ super(valueExpression); initialize();}
    /**
     * Only preIncrement matters here: it bumps mCount for each non-null value, and getValue
     * reports that count, so mValue plays no part in the result.
     */
    public void increment(Object val)
    {
      this.preIncrement(val);
    }
    public void increment(long val)
    {
      this.preIncrement(Long.valueOf(val));
    }
    public void increment(int val)
    {
      this.preIncrement(Integer.valueOf(val));
    }
    public void increment(double val)
    {
      this.preIncrement(Double.valueOf(val));
    }
        
    /**
     * Reports the count even when evaluateAt has stored NaN in mValue, so an input of only empty
     * rows yields 0 rather than NaN.
     */
    public double getValue(){ return super.mCount; }
        
    protected void initialize()
    {
      mValue = 0;
      bInitDone = true;
      bIgnoreNull = true;
      mCount = 0;
    }
  }
    
  /**
   * The CountDistinct operator
   *
   */
  class CountDistinct extends Operator
  {
    /**
     * Distinct values seen; set equality keeps Integer 1 and Long 1 as two entries, and a null is
     * stored as one entry.
     */
    Set<Object> mLOVs = new HashSet<Object>();
    CountDistinct(IValueExpression valueExpression){ super(valueExpression); initialize();}
    protected void initialize()
    {
      mValue = 0;
      mCount = 0;
      bIgnoreNull = true;
      bInitDone = true;
      mLOVs.clear();
    }
    
    /**
     * Ignores bIgnoreNull: every value, null included, is added to the set and counted, but
     * getValue reports only the set size, so feeding 3, 3, 5 gives a count of 3 and a result of 2.
     */
    protected boolean preIncrement(Object valObj)
    {
      mLOVs.add(valObj);
      ++mCount;
      return true;
    }
        
    public void increment(Object valObj)
    {
      this.preIncrement(valObj);
    }
    
    /**
     * Increment distinct value count operator
     * @param val The long value
     */
    public void increment(long val)
    {
      this.preIncrement(Long.valueOf(val));
    }
    /**
     * Increment distinct value count operator
     * @param val The int value
     */
    public void increment(int val)
    {
      this.preIncrement(Integer.valueOf(val));
    }
    /**
     * Increment distinct value count operator
     * @param val The double value
     */
    public void increment(double val)
    {
      this.preIncrement(Double.valueOf(val));
    }
        
    public double getValue(){ return mLOVs.size(); }
  }
    
  /**
   * The Average operator class 
   *
   */
  class Average extends Operator
  {
    Average(IValueExpression valueExpression){ super(valueExpression); initialize();}
        
    /**
     * Running sum over the accepted count, for example 2, 4 and 9 give 15 / 3 = 5; with no
     * accepted values the result is NaN instead of a division by zero.
     */
    public double getValue() { return (mCount==0)?Double.NaN:mValue/mCount; }
        
    protected void initialize()
    {
      mValue = 0;
      bInitDone = true;
      mCount = 0;
      bIgnoreNull = true;
    }
    public void increment(Object val) 
    { 
      if(this.preIncrement(val))
        mValue += ((Number)val).doubleValue();
    }
    public void increment(long val) 
    { 
      if(this.preIncrement(Long.valueOf(val)))
        mValue += val; 
    }
    public void increment(int val) 
    { 
      if(this.preIncrement(Integer.valueOf(val)))
        mValue += val; 
    }
    public void increment(double val) 
    { 
      if(this.preIncrement(Double.valueOf(val)))
        mValue += val; 
    }
  }
    
  /**
   * The max operator class
   *
   */
  class Max  extends Operator
  {
    Max(IValueExpression valueExpression){super(valueExpression); initialize();}
        
    public double getValue(){ return mValue; }
        
    /**
     * Starts at negative infinity so any finite first value replaces it; with no values the result
     * stays negative infinity.
     */
    protected void initialize()
    {
      mCount = 0;
      mValue = Double.NEGATIVE_INFINITY;
      bIgnoreNull = true;
      bInitDone = true;
    }
    
    public void increment(Object val) 
    {
      if(super.preIncrement(val))
      {
        double dblVal = ((Number)val).doubleValue(); 
        if(this.mValue < dblVal)
          this.mValue = dblVal;
      }
    }
        
    public void increment(long valObj) 
    {
      if(super.preIncrement(Long.valueOf(valObj)))
      {      
        if(this.mValue < valObj)
          this.mValue = valObj;
      }
    }
        
    public void increment(int val) 
    {
      if(super.preIncrement(Integer.valueOf(val)))
      {
        if(this.mValue < val)
          this.mValue = val;
      }
    }
        
    public void increment(double val) 
    {
      if(super.preIncrement(Double.valueOf(val)))
      {
        if(this.mValue < val)
          this.mValue = val;
      }
    }
  }
    
    
  class Min extends Operator
  {
    Min(IValueExpression valueExpression){super(valueExpression); initialize();}
        
    public double getValue(){ return mValue; }
        
    /**
     * Mirror of Max: starts at positive infinity so any finite first value replaces it, and with
     * no values the result stays positive infinity.
     */
    protected void initialize()
    {
      mCount = 0;
      mValue = Double.POSITIVE_INFINITY;
      bIgnoreNull = true;
      bInitDone = true;
    }
    
    public void increment(Object val) 
    {
      if(super.preIncrement(val))
      {
        double dblVal = ((Number)val).doubleValue(); 
        if(this.mValue > dblVal)
          this.mValue = dblVal;
      }
    }
        
    public void increment(long valObj) 
    {
      if(super.preIncrement(Long.valueOf(valObj)))
      {      
        if(this.mValue > valObj)
          this.mValue = valObj;
      }
    }
        
    public void increment(int val) 
    {
      if(super.preIncrement(Integer.valueOf(val)))
      {
        if(this.mValue > val)
          this.mValue = val;
      } 
    }
        
    public void increment(double val) 
    {
      if(super.preIncrement(Double.valueOf(val)))
      {
        if(this.mValue > val)
          this.mValue = val;
      }
    }
  }
    
  /**
   * Stands for an expression whose root is not an aggregation; evaluateBinaryOperator derives such
   * an expression's value from the unary operators' values, not from this object's state.
   */
  class CompositeOperator extends Operator
  {
    CompositeOperator(IValueExpression valueExpression)
    {
      super(valueExpression);
    }

    public double getValue(){ return mValue; }
        
    /**
     * Empty, so clear and DataAggregator.initialize leave this operator's count and value as they
     * are; only the constructor's _initialize resets them.
     */
    protected void initialize()
    {
    }
    
    public void increment(Object val) 
    {
      if(super.preIncrement(val))
      {
        double dblVal = ((Number)val).doubleValue(); 
        if(this.mValue > dblVal)
          this.mValue = dblVal;
      }
    }
        
    public void increment(long valObj) 
    {
    }
        
    public void increment(int val) 
    {
    }
        
    public void increment(double val) 
    {
    }
  }

  /**
   * Operators keyed by unary aggregation ID, or by functor name, underscore and list index for
   * composite roots; getOperator looks here first, so expressions with equal IDs share one
   * instance. Stays null with the no-arg constructor.
   */
  Map<String, Operator> mOperatorMap = null;
  /**
   * Operator for each value expression, keyed by its position in the list given to the
   * constructor; null entries in that list get no key.
   */
  Map<Integer, Operator> mAggregatorMap = new HashMap<Integer, Operator>();
  /**
   * Operators for unary aggregations keyed by aggregation ID, including sub-aggregations of
   * composite expressions; these supply the bindings in evaluateBinaryOperator.
   */
  Map<String, Operator> mUnaryAggregationCache = new HashMap<String, Operator>();
  List<IValueExpression> mValueExpressions = new ArrayList<IValueExpression>();
  List<Expression>mExpressions = null;
  
  Map<String, Expression> mAggregationCache = new HashMap<String, Expression>();
  /**
   * Aggregates computed by populateCachedAggregates, built up across all expressions in one pass.
   */
  Map<String, Number> mCachedValues = new HashMap<String, Number>();
  
  /**
   * Set the expressions to be evaluated
   * @param expressions The list of expressions
   */
  public void setExpressions(List<Expression>expressions)
  {
    mExpressions = expressions;
  }
  
  /**
   * Returns the expressions set
   * @return The list of expressions
   */
  public List<Expression> getExpressions(){ return mExpressions;}
  
  /**
   * Given the array of indices to aggregate, computes the aggregates
   * @param indices The array of indices
   */
  public void populateCachedAggregates(List<Integer> indices)
  {
    // Cleared first so results for an earlier index list do not carry into this one.
    mCachedValues.clear();
    
    for(Expression expr:mExpressions)
    {
      EvaluationContext ectx = expr.getEvaluationContext();
      try
      {
        // The map is passed in and replaced by the returned map, so each expression's context can
        // add to what earlier expressions produced; setExpressions must have been given a non-null
        // list before this runs.
        mCachedValues = ectx.calculateSimpleAggregations(indices, mCachedValues);
      }
      catch(FormulaException ex)
      {
        // A failing expression is reported and skipped, and the loop goes on with the map as it
        // stood.
        ex.printStackTrace();
      }
    }
  }

  
  public DataAggregator(){}
  
  /**
   * The constructor taking a list of value expressions.
   * This class assume that the value expressions are already separated from
   * the string of the form Sum(#a#b)/Sum(#b#c). In other words, the input value 
   * expression list includes Sum(#a#b) and Sum(#b#c) separately.
   *
   * @param valueExpressions The value expression list
   */
  public DataAggregator(List<IValueExpression> valueExpressions)
  {
    mValueExpressions = valueExpressions;
    // Only this constructor creates the map, so getOperator and the instance evaluate need it.
    mOperatorMap = new HashMap<String, Operator>();
    int fcnt = (valueExpressions != null)?valueExpressions.size():0;
    for(int i = 0; i < fcnt; ++i) 
    {
      IValueExpression valExpr = valueExpressions.get(i);
      if(valExpr != null) // TODO: Need to see if we can ignore the null node?
      {
        FUNC_TYPE func = valExpr.getFunctorType();
        if(AGGREGATOR_SET.contains(func))
        {
          // getOperator returns the already registered operator when an earlier expression had the
          // same unary aggregation ID, so two Sum expressions with one ID at positions 0 and 2
          // both map to a single instance and are fed together.
          Operator operator = this.getOperator(valExpr);
          mOperatorMap.put(valExpr.getUnaryAggregationID(), operator);
          mAggregatorMap.put(i, operator);
          if(valExpr.isUnaryAggregation())
            mUnaryAggregationCache.put(valExpr.getUnaryAggregationID(), operator);
        }
        else
        {
          //This is the case in which the root of the value expression is a binary expression
          Operator operator = new CompositeOperator(valExpr); 
          // The index keeps the key unique, since several composite roots can share a functor
          // type.
          mOperatorMap.put(valExpr.getFunctorType().name()+"_"+i, operator);
          mAggregatorMap.put(i, operator);
          
          // This is to pick up all sub-unary aggregations
          Set<IValueExpression> usedSubExpressions = valExpr.getSubAggregations();
          // Sub-aggregation operators are not stored in mOperatorMap, so one is shared with a
          // top-level aggregation only when that aggregation appears earlier in the list; a later
          // top-level one with the same ID gets a new operator and replaces this cache entry.
          for(IValueExpression expr:usedSubExpressions)
          {
            if(expr.isUnaryAggregation())
            {
              Operator oper = getOperator(expr);
              String aggrID = expr.getUnaryAggregationID();
              mUnaryAggregationCache.put(aggrID, oper);
            }
          }
        }
      }
      else
      {
        // Null entries are logged and get no operator, leaving a gap in the position keys of
        // mAggregatorMap.
        sLog.warning("Need to check if the formula node can be ignored!");
      }
    }    
  }

  /**
   * Returns the value expressions used by this data aggregator
   * @return The value expression list
   */
  public List<IValueExpression> getValueExpressions(){ return this.mValueExpressions; }
  
  /**
   * Returns the Operator corresponding to the unary aggregation ID
   * @param cacheKey The key
   * @return Operator
   */
  public Operator getAggregator(String cacheKey)
  {
    return mUnaryAggregationCache.get(cacheKey);
  }
  
  /**
   * Returns the n-th value expression operator
   * @param index The index
   * @return Operator
   */
  public Operator getOperator(int index)
  {
    // Returns null for a position whose expression was null.
    return mAggregatorMap.get(Integer.valueOf(index));
  }
  
  /**
   * Returns all the unary aggregation cache
   * @return The Map<String, Operator> containing a list of key:values, 
   * where a key is the unary aggregation ID of a value expression. 
   */
  public Map<String, Operator> getUnaryAggregatorCache(){return this.mUnaryAggregationCache;}
  
  /**
   * Initializes the data operators
   */
  public void initialize()
  {
    // Resets only operators reachable by list position; sub-aggregation operators held only in the
    // unary cache keep their state, and CompositeOperator's initialize does nothing.
    for(Map.Entry<Integer, Operator> ent:mAggregatorMap.entrySet())
      ent.getValue().initialize();
  }
  
  /**
   * Returns the internal aggregator map
   * @return The data aggregator map keyed by the value expression index.
   */
  public Map<Integer, Operator> getAggregatorMap(){ return mAggregatorMap; }
  
  /**
   * Evaluates the i-th binary operator and returns the value
   * @param index The index of the internal aggregator list
   * @return Object
   */
  public Object evaluateBinaryOperator(int index)
  {
    // Binds each unary aggregation ID to its operator's current value, so the operators must
    // already have been fed; with two unary sums at 10 and 4, a quotient expression yields 2.5.
    Map<String, Object> bindingValues = new HashMap<String, Object>();
    for(Map.Entry<String, Operator>ent:mUnaryAggregationCache.entrySet())
      bindingValues.put(ent.getKey(), ent.getValue().getValue()); 
    
    IValueExpression value = mValueExpressions.get(index).evaluate(bindingValues);
    return value.getValue(); 
  }

    public static boolean isCountFunctor(Operator op)
    {
        return (op instanceof Count) || (op instanceof CountDistinct);
    }
    
    private static void evaluateAt(Operator op, int i, IDataFieldView idfv, Map<String, IDataFieldView> fieldViews)
    {
        TYPE ty = idfv.getType();
        IValueExpression valExp = null;
        
        if(fieldViews != null)
        {
            // Only the first sub-aggregation returned by the set's iterator is evaluated at row i,
            // and its result type then replaces the field view's type. The instance evaluate
            // passes null fieldViews, so it always reads the field view directly.
            if(op.mValueExpression.getSubAggregations().size()>=1)
            {
                Iterator<IValueExpression> iter = op.mValueExpression.getSubAggregations().iterator();
                IValueExpression sube = iter.next();
                valExp = sube.evaluate(fieldViews, i);
                ty = valExp.getResultType();
            }
        }
        
        // Empty or null rows are not fed; if nothing has been accepted yet and the value is still
        // 0, the value becomes NaN, so an input of only empty rows reports NaN (Count and
        // CountDistinct report from their own counters instead).
        if(!idfv.isEmptyOrNull(i))
        {
            Double check = op.getValue();
            // Undoes that NaN marker before feeding: for Sum over rows empty, 3, 5, the first row
            // sets NaN, the second resets to 0 and adds 3, the third adds 5, giving 8.
            if(check.isNaN())
              op.setValue(0d);
            
            if(ty == TYPE.DOUBLE)
            {
                double v = 0d;
                if(valExp != null)
                    v = ((Number)valExp.getValue()).doubleValue();
                else
                    v = idfv.getDoubleValue(i);
                        
                // Values equal to Double.MIN_VALUE, and NaN, are not fed; the integer and long
                // branches likewise skip their type's MIN_VALUE.
                if(v != Double.MIN_VALUE && !Double.isNaN(v))
                    op.increment(v);
            }
            else if(ty == TYPE.INTEGER)
            {
                int v = 0;
                if(valExp != null)
                    v = ((Number)valExp.getValue()).intValue();
                else
                    v = idfv.getIntValue(i);
                        
                if(v != Integer.MIN_VALUE) op.increment(v);
            }
            else if(ty == TYPE.LONG)
            {
                long v = 0;
                if(valExp != null)
                    v = ((Number)valExp.getValue()).longValue();
                else
                    v = idfv.getLongValue(i);
                        
                if(v != Long.MIN_VALUE) op.increment(v);
            }
            else
            {
                // Other types pass the field view's raw row value, not the sub-aggregation result.
                Object v = idfv.getValue(i);
                if(v != null) op.increment(v);
            }            
        }
        else if(op.getCount()==0 && op.getValue()==0d)
          op.setValue(Double.NaN);
    }
    
    private static void evaluateExpressionAt(Operator op, int i, IExpressionFieldView ifv)
    {
      // Only Double values that are not NaN are fed; numbers of other boxed types are dropped.
      Object v = ifv.getValue(i);
      
      // Only non-NaN double values are aggregated
      if((v instanceof Double) && !((Double)v).isNaN())
        op.increment(v);
    }
      
    public static Object evaluate(Operator op, IDataFieldView idfv, List<Integer> indices, 
                                  Map<String, IDataFieldView>fieldViews)
    {
        // Clearing first makes each call independent of earlier feeds to the same operator.
        op.clear();
        // With null indices every row is visited; otherwise only the listed row numbers, in list
        // order, and a duplicate row number is fed twice.
        if(indices == null)
        {
            int rcnt = idfv.size();
            for(int i = 0; i < rcnt; ++i)
                evaluateAt(op, i, idfv, fieldViews);
        }
        else
        {
            int rcnt = indices.size();
            for(int i = 0; i < rcnt; ++i)
                evaluateAt(op, indices.get(i), idfv, fieldViews);
        }
        // The primitive result is returned boxed as a Double.
        return op.getValue();
    }
  
    public static Object evaluateExpression(Operator op, IExpressionFieldView ifv, List<Integer>indices)
    {
      op.clear();
      if(indices == null)
      {
        int rcnt = ifv.size();
        // A positional view feeds the 1-based position instead of a row value: Sum over three rows
        // gives 1 + 2 + 3 = 6.
        for(int i = 0; i < rcnt; ++i)
          if(ifv.isPositional())
            op.increment((i + 1) * 1d);
          else
            evaluateExpressionAt(op, i, ifv);
      }
      else
      {
        int rcnt = indices.size();
        // Here the position is the ordinal within indices, not the row number, so indices 7 and 9
        // feed 1 and 2.
        for(int i = 0; i < rcnt; ++i)
          if(ifv.isPositional())
            op.increment((i + 1) * 1d);
          else
            evaluateExpressionAt(op, indices.get(i), ifv);
      }
      return op.getValue();      
    }
    
  /**
   * Runs after the field initializer has created the set and before any instance exists, so every
   * constructor sees all six functors.
   */
  static 
  {
    AGGREGATOR_SET.add(FUNC_TYPE.SUM);
    AGGREGATOR_SET.add(FUNC_TYPE.COUNT);
    AGGREGATOR_SET.add(FUNC_TYPE.COUNT_DISTINCT);
    AGGREGATOR_SET.add(FUNC_TYPE.MAX);
    AGGREGATOR_SET.add(FUNC_TYPE.MIN);
    AGGREGATOR_SET.add(FUNC_TYPE.AVG);
  };
  
  /**
   * Goes through getOperator, so a registered operator is shared and gets cleared by this call;
   * the expression must have one of the six aggregation functors, since other functors give no
   * operator.
   */
  public Object evaluate(IValueExpression valueExpression,
                         IDataFieldView idfv,
                         List<Integer>indices)
    {
        Operator op = getOperator(valueExpression);
        return evaluate(op, idfv, indices, null);
    }
  
  /**
   * Returns the operator for an aggregation value expression
   * @param  valueExpression  A value expression
   * @return  Operator or null when the expression is not aggregator
   */
    public Operator getOperator(IValueExpression valueExpression)
    {
        // For the six aggregation functors, returns the operator registered under the expression's
        // unary aggregation ID, or else a new unregistered one; other functors give null.
        FUNC_TYPE functorType = valueExpression.getFunctorType();
        String valExprKey = valueExpression.getUnaryAggregationID();
        Operator operator = null;
        switch(functorType)
        {
        case AVG: 
            operator = this.mOperatorMap.get(valExprKey); 
            if(operator == null) operator = new Average(valueExpression); 
            break;
        case SUM: 
            operator = this.mOperatorMap.get(valExprKey); 
            if(operator == null) operator = new Sum(valueExpression); 
            break;
        case COUNT: 
            operator = this.mOperatorMap.get(valExprKey); 
            if(operator == null) operator = new Count(valueExpression); 
            break;
        case COUNT_DISTINCT: 
            operator = this.mOperatorMap.get(valExprKey); 
            if(operator == null) operator = new CountDistinct(valueExpression); 
            break;
        case MAX: 
            operator = this.mOperatorMap.get(valExprKey); 
            if(operator == null) operator = new Max(valueExpression); 
            break;
        case MIN: 
            operator = this.mOperatorMap.get(valExprKey); 
            if(operator == null) operator = new Min(valueExpression); 
            break;
        default: 
          break;
        }
        return operator;
    }
  
}
