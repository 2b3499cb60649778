package oracle.xdo.flowgenerator.docx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class BidiRunSplitterTest
{
  private static String runs(String text, boolean rtlPara)
  {
    StringBuilder sb = new StringBuilder();
    for (Object o : BidiRunSplitter.splitIntoRuns(text, rtlPara))
    {
      RunString rs = (RunString)o;
      sb.append(rs.isRTL() ? "R[" : "L[").append(rs.getText()).append(']');
    }
    return sb.toString();
  }

  @Test
  public void splitsMixedTextIntoDirectionalRuns()
  {
    assertEquals("L[Hello ]R[\u05e9\u05dc\u05d5\u05dd]L[ world]",
                 runs("Hello \u05e9\u05dc\u05d5\u05dd world", false));
    // in a right-to-left paragraph the spaces around Latin text join the Arabic runs, and
    // numbers stay in the run they follow
    assertEquals("R[\u0645\u0631\u062d\u0628\u0627 ]L[abc def]R[ \u0633\u0644\u0627\u0645 12]",
                 runs("\u0645\u0631\u062d\u0628\u0627 abc def \u0633\u0644\u0627\u0645 12",
                      true));
    assertEquals("L[plain text]", runs("plain text", true));
  }
}
