package oracle.xdo.flowgenerator.docx;

/**
 * A run of text in one direction, written as one w:r element.
 */
public class RunString
{
	public RunString(String text, boolean isRTL)
	{
		mText = text;
		mIsRTL = isRTL;
	}

	public String getText()
	{
		return mText;
	}

	public boolean isRTL()
	{
		return mIsRTL;
	}

	private String mText;
	private boolean mIsRTL;
}
