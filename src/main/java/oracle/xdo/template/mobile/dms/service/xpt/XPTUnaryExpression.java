/*
 * Evaluates one node of an expression that takes a single argument, either a field reference or an
 * aggregate over that argument. The map-based evaluate reads values from a bindings map, where
 * aggregates are keyed by getUnaryAggregationID. The row-based evaluate reads a field view at a
 * given row index. Both write into one result holder created in the constructor and return that
 * same holder, so each call overwrites the last result.
 */
package oracle.xdo.template.mobile.dms.service.xpt;

import java.util.Map;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;

public class XPTUnaryExpression extends XPTExpression {
	
	public XPTUnaryExpression(IData.FUNC_TYPE funcType, IData.TYPE argumentType,
			IData.TYPE resultType, String formulaName, String argument) {
		super(funcType, argumentType, resultType, formulaName);
		mResultExpression = new XPTValueHolder(mResultType);
		mArgument = argument;
	}

	@Override
	public IValueExpression evaluate(Map<String, Object> bindingValues) {
		Object val;
		switch(mFuncType) {
		
		case SUM:
		case COUNT:
		case COUNT_DISTINCT:
		case MAX:
		case MIN:
		case AVG:
			// Aggregates are precomputed by the caller and looked up by their unary aggregation
			// ID, e.g. SUM over "/r/amt" reads "SUM_/r/amt". A missing key sets a null result.
			String funcKey = getUnaryAggregationID();
			val = bindingValues.get(funcKey);
			mResultExpression.setValue(val);
			break;
			
		case FIELD:
			val = bindingValues.get(mArgument);
			mResultExpression.setValue(val);
			break;
			
		// Other function types return the holder unchanged, still holding whatever value an
		// earlier call left.
		default:
			; //do nothing
		}
		
		return mResultExpression;
	}

	@Override
	public boolean isUnaryFunctor() {
		return true;
	}
	
	@Override
	public boolean isUnaryAggregation() {
		switch(mFuncType) {
		
		case SUM:
		case COUNT:
		case COUNT_DISTINCT:
		case MAX:
		case MIN:
		case AVG:
			return true; 
		default:
			return false;
		}
	}	
	
	@Override
	public String getUnaryAggregationID() {
		Set<IValueExpression> subexps = getSubAggregations();
		if(subexps.size() == 1)
		{
			IValueExpression subexp = subexps.iterator().next();
			// With exactly one sub-aggregation, its hash code is appended so that nested
			// aggregates over the same argument get distinct keys.
			return (mFuncType.name() + "_" + mArgument + "#" + subexp.hashCode());
		}
		return mFuncType.name() + "_" + mArgument;
	}
		

	@Override
	public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews,
			int index) {
		switch(mFuncType) {		
		case FIELD:
					// Arguments starting with "/" are field paths; anything else is parsed as a
					// numeric literal, so "5" yields 5.0.
					if(mArgument.startsWith("/"))
					{
						IDataFieldView idf = fieldViews.get(mArgument);
						if(idf.isEmptyOrNull(index)) {
							mResultExpression.setValue(Double.NaN); //IGNORE EMPTY VALUE
							break;
						}
						Object objVal = idf.getValue(index);
						// For non-string result types, string cells are converted to double, so
						// "3.5" becomes 3.5.
						if(mResultType !=  IData.TYPE.STRING && objVal instanceof String)
							objVal = Double.parseDouble((String)objVal); //HERE WE TAKE THE RISK OF BEING NFE :)
						mResultExpression.setValue(objVal);
					}
					else
					{
						mResultExpression.setValue(Double.valueOf(mArgument));
					}
					break;
		default:
			;//do nothing for unarytpt function
		}
		return mResultExpression;
	}
	
	public void setPositionalAggregation()
	{
		// The aggregation ID then uses "position", e.g. "SUM_position".
		mArgument = "position";
	}
}
