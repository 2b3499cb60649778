/*
 * Turns strings into QR codes as base64 PNGs with QRCodeUtil, then reads them back with ZXing to
 * check the text and the error-correction level. decode goes from base64 to bytes, then to an
 * ImageIO image, a luminance source and a hybrid binarizer, and finally to QRCodeReader. Data that
 * QRCodeUtil cannot encode comes back as the input string.
 */
package oracle.xdo.template.rtf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class QRCodeUtilTest
{
  private static Result decode(String base64) throws Exception
  {
    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
      new BufferedImageLuminanceSource(ImageIO.read(
        new ByteArrayInputStream(Base64.getDecoder().decode(base64)))))));
  }

  @Test
  public void pngDecodesBackToTheData() throws Exception
  {
    // Latin text with umlauts and ß, plus CJK characters, checks that non-ASCII text survives the
    // encoding.
    String data = "INV-0042 Gr\u00fc\u00dfe \u65e5\u672c";
    // With a null encoding the non-ASCII text must still decode exactly.
    Result low = decode(QRCodeUtil.generateQRCodeAsBase64(data, null, "L", null, "3", null));
    assertEquals(data, low.getText());
    assertEquals("L", low.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

    // The same data with UTF-8 named and level H must also decode exactly.
    Result high = decode(QRCodeUtil.generateQRCodeAsBase64(data, "UTF-8", "H", "false", null, "10"));
    assertEquals(data, high.getText());
    assertEquals("H", high.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
  }

  @Test
  public void dataThatDoesNotFitIsReturnedAsIs()
  {
    String data = "0123456789".repeat(10);
    // 100 digits at level H, with "1" as the last argument, must return the input string instead
    // of an image.
    assertEquals(data, QRCodeUtil.generateQRCodeAsBase64(data, null, "H", null, null, "1"));
  }
}
