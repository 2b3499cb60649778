/*
 * Keeps running aggregates (sum, count, distinct count, average, maximum and minimum) over rows of
 * a field view. The constructor walks a list of value expressions. Each expression whose functor
 * is in AGGREGATOR_SET gets an Operator, looked up by unary aggregation ID so that repeats share
 * one instance. Any other expression gets a CompositeOperator, and its unary sub-aggregations get
 * operators in mUnaryAggregationCache. The static evaluate methods clear an operator and feed it
 * the selected rows through increment, and evaluateBinaryOperator then binds every cached unary
 * result by ID and evaluates the expression at a given position against those values.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.formula.EvaluationContext;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.FormulaException;

/**
 * This API is used to keep running sum/count/max/min during scan.
 *
 */
public class DataAggregator implements IData {

  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.common.internal");
  
  /**
   * Functor types that get a dedicated Operator subclass; the constructor turns any other functor
   * into a CompositeOperator.
   */
  static Set<FUNC_TYPE> AGGREGATOR_SET = new HashSet<FUNC_TYPE>();
  static {
    AGGREGATOR_SET.add(FUNC_TYPE.SUM);
    AGGREGATOR_SET.add(FUNC_TYPE.COUNT);
    AGGREGATOR_SET.add(FUNC_TYPE.COUNT_DISTINCT);
    AGGREGATOR_SET.add(FUNC_TYPE.MAX);
    AGGREGATOR_SET.add(FUNC_TYPE.MIN);
    AGGREGATOR_SET.add(FUNC_TYPE.AVG);
  }
  
  /**
   * Base accumulator: mCount holds the number of accepted values and mValue the running result,
   * whose meaning each subclass sets. As a non-static inner class, each instance belongs to an
   * enclosing DataAggregator.
   */
  public abstract class Operator {
    int mCount = 0;
    double mValue = 0.0;
    boolean bIgnoreNull = true;
    boolean bInitDone = false;
    IValueExpression mValueExpression = null; 
    
    
    /**
     * Zeroes the counters only; every subclass but CompositeOperator then calls its own
     * initialize() to set its start value. The order matters for CountDistinct, whose mLOVs field
     * is assigned only after this constructor returns, so its initialize() could not run from
     * here.
     */
    public Operator (IValueExpression valueExpression) {
      _initialize();
      mValueExpression = valueExpression;
    }
    
    abstract void initialize();
    
    public abstract void increment(Object value);
    public abstract void increment(long value);
    public abstract void increment(int value);
    public abstract void increment(double value);
    
    /**
     * Returns whether the value is accepted and counts it if so; with bIgnoreNull true a null is
     * dropped. The primitive increment overloads box their argument, so it is never null there and
     * is always counted.
     */
    protected boolean preIncrement(Object value) {
      if (value == null && bIgnoreNull) 
        return false;
      
      mCount++;
      
      return true;
    }
    public int getCount() {
      return mCount;
    }
    public void setIgnoreNull(boolean isIgnoreNull) {
      this.bIgnoreNull = isIgnoreNull;
    }
    
    protected void _initialize() {
      bInitDone = false;
      mCount = 0;
      mValue = 0.0;
    }
    
    public double getValue() {
      return mValue;
    }
    
    public void setValue(double value) {
      this.mValue = value; 
    }
    
    /**
     * Delegates to the subclass initialize(), which for every subclass except CompositeOperator
     * also sets bIgnoreNull back to true, so a setIgnoreNull(false) made before evaluate() is
     * undone by the clear() it calls.
     */
    public void clear() {
      this.initialize();
    }
  }
  
  class Sum extends Operator {
    Sum (IValueExpression valueExpression) {
      super(valueExpression);
      initialize();
    }
    protected void initialize() {
      mValue = 0.0;
      bInitDone = true;
      mCount = 0;
      bIgnoreNull = true;
    }
 
    /**
     * Ignores bIgnoreNull and always drops null. Once the running sum is NaN, for example after a
     * NaN Number through increment(Object), no further value is counted or added, so the result
     * stays NaN.
     */
    protected boolean preIncrement(Object value) {
      if (Double.isNaN(mValue) || value == null) {
        return false;
      }
      
      mCount++;
      
      return true;
    }
 
    public void increment(Object value) {
      if (preIncrement(value)) {
        // The object must be a Number; for example, 2, null, 5 give mValue 7 and mCount 2.
        mValue += ((Number)value).doubleValue();
      }
    }
    
    public void increment(long value) {
      if (preIncrement(value)) {
        mValue += (double)value;
      }
    }
    
    public void increment(int value) {
      if (preIncrement(value)) {
        mValue += (double)value;
      }
    }
    
    public void increment(double value) {
      if (preIncrement(value)) {
        mValue += value;
      }
    }
  }
  
  
  class Count extends Operator {
    
    Count(IValueExpression valueExpression){ 
      super(valueExpression);
      initialize();
    }
    
    public void increment(Object value) {
      preIncrement(value);
    }
    
    public void increment(long value) {
      preIncrement(value);
    }
    
    public void increment(int value) {
      preIncrement(value);
    }
    
    public void increment(double value) {
      preIncrement(value);
    }
    @Override
    public double getValue() {
      // Reports the number of accepted values rather than mValue; for example, 4, null, 4 gives 2
      // while nulls are ignored.
      return mCount;
    }
    
    protected void initialize() {
      mValue = 0.0;
      bInitDone = true;
      bIgnoreNull = true;
      mCount = 0;
    }
    
  }

  class CountDistinct extends Operator {
    /**
     * Every value fed in, null included; distinctness follows equals(), so Integer 3 and Double
     * 3.0 count as two values while two Integer 3s count once.
     */
    Set<Object> mLOVs = new HashSet<Object>();
    
    CountDistinct(IValueExpression valueExpression){ 
      super(valueExpression);
      initialize();
    }
    
    @Override
    protected void initialize() {
      mValue = 0.0;
      mCount = 0;
      bIgnoreNull = true;
      bInitDone = true;
      mLOVs.clear();
    }
    @Override
    protected boolean preIncrement(Object value) {
      // Unlike the base method this keeps nulls: a null enters the set and counts as one distinct
      // value, and mCount counts every call.
      mLOVs.add(value);
      mCount++;
      return true;
   }

    
    /**
     * A pseudo increment method, we will cache each row's LOV.
     * We will only calculate the final count while the operation is done
     */
    public void increment(Object value) {
      preIncrement(value);
    }

    @Override
    public void increment(long value) {
      preIncrement(value);
    }

    @Override
    public void increment(int value) {
      preIncrement(value);
    }

    @Override
    public void increment(double value) {
      preIncrement(value);
    }

    @Override
    public double getValue() {
      // For example, 3, 3, 5 give mCount 3 but a result of 2.
      return mLOVs.size();
    }
    
  }
  class Average extends Operator {
    
    Average(IValueExpression valueExpression){ 
      super(valueExpression);
      initialize();
    }
    public double getValue() {
      // NaN when nothing was accepted, otherwise sum divided by count; for example, 2, 4, null
      // gives 6/2 = 3 because the null is neither added nor counted.
      return mCount == 0 ? Double.NaN: mValue/mCount;
    }
    
    protected void initialize() {
      mValue = 0.0;
      bInitDone = true;
      mCount = 0;
      bIgnoreNull = true;
    }
    
    public void increment(Object value) {
      if (preIncrement(value)) {
        mValue += ((Number)value).doubleValue();
      }
    }

    public void increment(long value) {
      if (preIncrement(value)) {
        mValue += (double)value;
      }
    }

    public void increment(int value) {
      if (preIncrement(value)) {
        mValue += (double)value;
      }
    }

    public void increment(double value) {
      if (preIncrement(value)) {
        mValue += value;
      }
    }
    
  }
  
  /**
   * Stored for expressions outside AGGREGATOR_SET; evaluateBinaryOperator computes such an
   * expression's value without reading this operator. Its initialize() is empty, so clear() leaves
   * mCount and mValue unchanged.
   */
  class CompositeOperator extends Operator {
    
    CompositeOperator(IValueExpression valueExpression){ 
      super(valueExpression);
    }
    public double getValue() {
      return mValue;
    }
    
    protected void initialize() {
    }
    
    @Override
    public void increment(Object value) {
      if (super.preIncrement(value)) {
        double dblVal = ((Number)value).doubleValue();
      
        if (mValue > dblVal) {
          mValue = dblVal;
        }
      }
    }

    @Override
    public void increment(long value) {
      
    }

    @Override
    public void increment(int value) {
     
    }

    @Override
    public void increment(double value) {
    
    }
    
  }
  
  class Max extends Operator {
    
    Max(IValueExpression valueExpression){ 
      super(valueExpression);
      initialize();
    }
    public double getValue() {
      return mValue;
    }
    
    protected void initialize() {
      mCount = 0;
      // Starting at negative infinity lets the first accepted value win, and it is also the result
      // when nothing was accepted; for example, 3, 7, 5 move mValue from -Infinity to 3 to 7.
      mValue = Double.NEGATIVE_INFINITY;
      bIgnoreNull = true;
      bInitDone = true;
    }
    
    public void increment(Object value) {
      if (super.preIncrement(value)) {
        double dblVal = ((Number)value).doubleValue();
      
        // A NaN never replaces mValue, because any comparison with NaN is false.
        if (mValue < dblVal) {
          mValue = dblVal;
        }
      }
    }

    public void increment(long value) {
      if (super.preIncrement(value)) {
        if (mValue < value) {
          mValue = (double)value;
        }
      }
    }

    public void increment(int value) {
      if (super.preIncrement(value)) {
        if (mValue < value) {
          mValue = (double)value;
        }
     }
    }

    public void increment(double value) {
      if (super.preIncrement(value)) {
        if (mValue < value) {
          mValue = value;
        }
     }
    }
  }
  
  class Min extends Operator {
    
    Min(IValueExpression valueExpression){ 
      super(valueExpression);
      initialize();
    }
    public double getValue() {
      return mValue;
    }
    
    protected void initialize() {
      mCount = 0;
      // Mirrors Max: starts at positive infinity, which is also the result when no value was
      // accepted.
      mValue = Double.POSITIVE_INFINITY;
      bIgnoreNull = true;
      bInitDone = true;
    }
    
    public void increment(Object value) {
      if (super.preIncrement(value)) {
        double dblVal = ((Number)value).doubleValue();
      
        if (mValue > dblVal) {
          mValue = dblVal;
        }
      }
    }

    public void increment(long value) {
      if (super.preIncrement(value)) {
        if (mValue > value) {
          mValue = (double)value;
        }
      }
    }

    public void increment(int value) {
      if (super.preIncrement(value)) {
        if (mValue > value) {
          mValue = (double)value;
        }
     }
    }

    public void increment(double value) {
      if (super.preIncrement(value)) {
        if (mValue > value) {
          mValue = value;
        }
      }
    }

    
  }
  
  /**
   * Stores the aggregator object for the value expression at the key.
   */
  Map <String, Operator> mOperatorMap = null;
  /**
   * Maps a position in mValueExpressions to its operator; positions whose expression was null have
   * no entry, so getOperator(int) returns null for them.
   */
  Map <Integer, Operator> mAggregatorMap = new HashMap<Integer, Operator>();
  /**
   * Maps a unary aggregation ID to an operator, for top-level unary aggregations and for unary
   * sub-aggregations of composite expressions; evaluateBinaryOperator binds every entry.
   */
  Map <String, Operator> mUnaryAggregationCache = new HashMap<String, Operator>();
  List<IValueExpression> mValueExpressions = new ArrayList<IValueExpression>();
    
  /**
   * Formula expressions stored along with the Data Aggregator
   * object, so that they can be evaluated taking the aggregation results.
   */
  List<Expression> mExpressions = null;
  
  /**
   * Aggregations which can be processed simply and result can be cached.
   */
  Map<String, Expression> mAggregationCache = new HashMap<String, Expression>();

  /**
   * Values of aggregations which are cached along with keys. These are the
   * results of aggregations that can be performed in a simple way.
   */
  Map<String, Number>mCachedValues = new HashMap<String, Number>();
  
  public DataAggregator() {
  }

  public void setExpressions(List<Expression> expressions) {
    mExpressions  = expressions;
  }
  
  public  List<Expression> getExpressions() {
    return mExpressions;
  }
  
  /**
   * Requires setExpressions first, since mExpressions starts null. Each expression's evaluation
   * context receives the map built so far and returns the map to keep, so results accumulate
   * across expressions; a FormulaException is printed and the remaining expressions still run.
   */
  public void populateCachedAggregates(List<Integer> indices) {
    mCachedValues.clear();
    for (Expression expr : mExpressions) {
      EvaluationContext ectx = expr.getEvaluationContext();
      try {
        mCachedValues = ectx.
          calculateSimpleAggregations(indices, mCachedValues);
      } catch (FormulaException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * getOperator looks in mOperatorMap first, so two aggregations with the same unary aggregation
   * ID, say at positions 0 and 3, map to one shared Operator. getOperator(IValueExpression) needs
   * mOperatorMap, which only this constructor creates.
   */
  public DataAggregator(List<IValueExpression> valueExpressions){
    mValueExpressions = valueExpressions;
    mOperatorMap = new HashMap <String, Operator>();

    int fcnt = valueExpressions != null? valueExpressions.size():0;
    
    for (int i = 0; i < fcnt; i ++) {
      IValueExpression valExpr = valueExpressions.get(i);
            
      if (valExpr != null) {
        FUNC_TYPE func = valExpr.getFunctorType();
        if (AGGREGATOR_SET.contains(func)) {
          Operator operator = getOperator(valExpr);
          
          mOperatorMap.put(valExpr.getUnaryAggregationID(), operator);
          mAggregatorMap.put(i, operator);
          
          if (valExpr.isUnaryAggregation()) {
            mUnaryAggregationCache.put(valExpr.getUnaryAggregationID(), operator);
          }
        } else {
          Operator operator = new CompositeOperator(valExpr);
         
          // Composite keys are the functor's enum name, an underscore and the position, so each
          // composite stays separate even when two share a functor; for example, position 2 gives
          // a key ending in _2.
          mOperatorMap.put(valExpr.getFunctorType().name() + "_" + i, operator);
          mAggregatorMap.put(i, operator);
          
          Set<IValueExpression> usedSubExpressions = valExpr.getSubAggregations();
          
          // cache an operator for each unary sub aggregation
          for (IValueExpression expr : usedSubExpressions) {
            
            if (expr.isUnaryAggregation()) {
              // This may be the operator already registered for a top-level aggregation with the
              // same ID; a newly made one is kept only in mUnaryAggregationCache.
              Operator oper = getOperator(expr); 
              
              String aggrID = expr.getUnaryAggregationID();
              
              mUnaryAggregationCache.put(aggrID, oper);
            }
          }
        }
      } else {
        // A null entry gets no operator, which leaves a gap in mAggregatorMap at this position.
        sLog.warning("Need to check if the formula node can be ignored!");
      }
    }
  }
  
  public List<IValueExpression> getValueExpressions()
  {
     return mValueExpressions;
  }
  
  
  public Operator getAggregator(String cacheKey) {
    return mUnaryAggregationCache.get(cacheKey);
  }
  
  public Operator getOperator(int index) {
    return mAggregatorMap.get(index);
  }
  
  public Map <String, Operator> getUnaryAggregatorCache()
  {
    return mUnaryAggregationCache;
  }
  
  /**
   * Resets only operators reached through mAggregatorMap; one held solely in
   * mUnaryAggregationCache for a composite's sub-aggregation keeps its totals.
   */
  public void initialize() {
    for (Map.Entry<Integer, Operator> ent : mAggregatorMap.entrySet()) {
      ent.getValue().initialize();
    }
  }
  
  public Map<Integer, Operator> getAggregatorMap() {
    return mAggregatorMap;
  }
  
  /**
   * Binds each cached unary aggregation ID to its operator's current result, so those operators
   * must be fed first. Before that the bindings hold start values, such as NaN for Average or
   * negative infinity for Max. The expression at the index is then evaluated against those
   * bindings.
   */
  public Object evaluateBinaryOperator(int index) {
    Map<String, Object> bindingValues = new HashMap<String, Object>();
    
    for (Map.Entry<String, Operator> ent : mUnaryAggregationCache.entrySet()) {
      bindingValues.put(ent.getKey(), ent.getValue().getValue());
    }
    
    IValueExpression value =  mValueExpressions.get(index).evaluate(bindingValues);
    
    return value.getValue();
  }
  
  static public boolean isCountFunctor(Operator op) {
    return op instanceof Count || op instanceof CountDistinct;
  }
  
  /**
   * When fieldViews is given and the operator's expression has sub-aggregations, only the first
   * one its iterator returns is evaluated at row i across fieldViews, and its result type and
   * value replace those of idfv; the empty-or-null test still reads idfv. The double, int and long
   * branches skip their type's MIN_VALUE as a missing-value marker.
   */
  private static void evaluateAt(Operator op, int i, IDataFieldView idfv, Map<String, IDataFieldView> fieldViews) {
    IData.TYPE ty = idfv.getType();
    IValueExpression valExp = null;
    if (fieldViews != null && op.mValueExpression.getSubAggregations().size() >= 1) {
      Iterator<IValueExpression> iter = op.mValueExpression.getSubAggregations().iterator();
      IValueExpression sube = iter.next();
      valExp = sube.evaluate(fieldViews, i);
      ty = valExp.getResultType();
    }
    if (!idfv.isEmptyOrNull(i)) {
      if (ty == IData.TYPE.DOUBLE) {
        double v = 0.0D;
        if (valExp != null) {
          v = ((Number)valExp.getValue()).doubleValue();
        } else {
          v = idfv.getDoubleValue(i);
        }
        // Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not the most negative
        // one; that value and NaN are skipped.
        if (v!=Double.MIN_VALUE && !Double.isNaN(v)) {
          op.increment(v);
        }
          
      } else if (ty == IData.TYPE.INTEGER) {
        int v = 0;
        
        if (valExp != null) {
          v = ((Number)valExp.getValue()).intValue();
        } else {
          v = idfv.getIntValue(i);
        }
        if (v!=Integer.MIN_VALUE) {
          op.increment(v);
        }
        
      } else if (ty == IData.TYPE.LONG) {
        long v = 0L;
        if (valExp != null) {
          v = ((Number)valExp.getValue()).longValue();
        } else {
          v = idfv.getLongValue(i);
        }
        
        if (v!=Long.MIN_VALUE) {
          op.increment(v);
        }
        
      } else {
        Object v = idfv.getValue(i);
        if (v != null) {
          op.increment(v);
        }
      }
    }
  }
  
  private static void evaluateExpressionAt(Operator op, int i, IExpressionFieldView ifv) {
    Object v = ifv.getValue(i);
    // Only Double results that are not NaN reach the operator; Integer, Long and null values are
    // passed over, so an Integer 5 adds nothing.
    if (v instanceof Double && !((Double)v).isNaN()) {
      op.increment(v);
    }
  }
  
  /**
   * evaluate aggregator defined with operator.
   * @param op
   * @param idfv
   * @param indices
   * @param fieldViews
   * @return
   */
  public static Object evaluate(Operator op, IDataFieldView idfv, List<Integer> indices, Map<String, IDataFieldView> fieldViews) {
    
    // Clearing first makes each call start from the operator's initial state instead of adding to
    // a previous run.
    op.clear();
    
    // A null index list means every row from 0 to size()-1; otherwise only the listed rows are
    // read, in list order, and a repeated index is counted again.
    if (indices == null) {
      int rcnt = idfv.size();
      for (int i = 0; i < rcnt; i ++) {
        evaluateAt(op, i, idfv, fieldViews);
      }
    } else {
      int rcnt = indices.size();
      for (int i = 0; i < rcnt; i ++) {
        evaluateAt(op, indices.get(i), idfv, fieldViews);
      }
    }
    return op.getValue();
  }
  
  /**
   * evaluate aggregator defined with operator.
   * @param op
   * @param ifv
   * @param indices
   * @return
   */
  public static Object evaluateExpression(Operator op, IExpressionFieldView ifv, List<Integer> indices) {
    
    op.clear();
    
    if (indices == null) {
      int rcnt = ifv.size();
      for (int i = 0; i < rcnt; i ++) {
        if (ifv.isPositional()) {
          // Positional views feed the 1-based position in the iteration, not a row value; with
          // indices [5, 9] the operator sees 1.0 and 2.0, so Sum yields 3.0 and Max yields 2.0.
          op.increment((i+1)*1.0D);
        } else {
          evaluateExpressionAt(op, i, ifv);
        }
      }
    } else {
      int rcnt = indices.size();
      for (int i = 0; i < rcnt; i ++) {
        if (ifv.isPositional()) {
          op.increment((i+1)*1.0D);
        } else {
          evaluateExpressionAt(op, indices.get(i), ifv);
        }
      }
    }
    return op.getValue();
  }
  
  /**
   * Evaluates the aggregation of the value expression over the field view.
   * @param valueExpression
   * @param idfv
   * @param indices
   * @return
   */
  public Object evaluate(IValueExpression valueExpression, IDataFieldView idfv, List<Integer> indices) {
    // The operator may be the shared one held in mOperatorMap, so this overwrites the totals that
    // evaluateBinaryOperator would bind. No fieldViews are passed, so sub-aggregations are not
    // evaluated. The functor must be one of the six aggregate types, since getOperator returns
    // null for any other.
    Operator op = getOperator(valueExpression);
    return evaluate(op, idfv, indices, null);
  }
  
  public Operator getOperator(IValueExpression valueExpression) {
    FUNC_TYPE functorType = valueExpression.getFunctorType();
    String valExprKey = valueExpression.getUnaryAggregationID();
    
    Operator operator = null;
    
    // Each aggregate case returns the operator registered under the unary aggregation ID, or else
    // a fresh one that is not stored, so repeated calls for an unregistered ID get separate
    // operators. Any other functor yields null.
    switch (functorType) {
      case SUM :
        operator = mOperatorMap.get(valExprKey);
        if (operator == null) {
          operator = new Sum(valueExpression);
        }
        break;
      case COUNT:
        operator = mOperatorMap.get(valExprKey);
        if (operator == null) {
          operator = new Count(valueExpression); 
        }
        break;
      case COUNT_DISTINCT:
        operator = mOperatorMap.get(valExprKey);
        if (operator == null) {
          operator = new CountDistinct(valueExpression); 
        }
        break;
      case MAX: 
        operator = mOperatorMap.get(valExprKey);
        if (operator == null) {
          operator = new Max(valueExpression);
        }
        break;
      case MIN:
        operator = mOperatorMap.get(valExprKey);
        if (operator == null) {
          operator = new Min(valueExpression);
        }
        break;
      case AVG:
        operator = mOperatorMap.get(valExprKey);
        if (operator == null) {
          operator = new Average(valueExpression);
        } 
        break;
      default:
        break;
    }
     return operator;
  }
}
