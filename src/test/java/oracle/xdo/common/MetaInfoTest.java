/*
 * Checks that MetaInfo's strings agree: the short version is dotted digits, the full version is
 * product, space, short version, and the year has four digits.
 */
package oracle.xdo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MetaInfoTest
{
  @Test
  public void versionIsProductAndNumber()
  {
    assertTrue(MetaInfo.getVersionShort().matches("\\d+(\\.\\d+)+"));
    assertEquals(MetaInfo.getProduct() + " " + MetaInfo.getVersionShort(), MetaInfo.getVersion());
    assertTrue(MetaInfo.getYear().matches("\\d{4}"));
    MetaInfo.main(new String[0]);
  }
}
