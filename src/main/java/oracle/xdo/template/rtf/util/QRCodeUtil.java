/*
 * Turns a text string into a QR code PNG image and returns it Base64-encoded, using the ZXing
 * library. generateQRCodeAsBase64 drives the path. generateQRCode turns the optional string
 * settings into ZXing encode hints and runs the encoder. generateBitMatrix then scales the module
 * grid into a pixel bitmap with a quiet-zone border, and the bitmap is written as PNG into memory
 * before Base64 encoding. Optional settings that are empty or can't be parsed are logged and
 * skipped rather than stopping the encode.
 */
package oracle.xdo.template.rtf.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;

/**
 * QRCode generator based on Zxing
 */
public class QRCodeUtil {

    /**
     * Blank border width, in modules, on each side of the symbol. generateBitMatrix doubles it
     * because the border appears on both sides.
     */
    private static final int QUIET_ZONE_CELLS = 4;
    private static final int DOT_PER_CELL = 4; // 4px/cell

    private static final String DEFAULT_CHARACTER_ENCODING = "UTF8";
    private static final String OUTPUT_IMAGE_FORMAT = "png";

    public static String generateQRCodeAsBase64(String dataString,
                                                String characterEncoding,
                                                String errorCorrectionLevel,
                                                String gs1Format,
                                                String maskPatern,
                                                String version) {
        
        QRCode qrcode = null;
        
        try {
          qrcode = generateQRCode(dataString, 
                                  characterEncoding,
                                  errorCorrectionLevel,
                                  gs1Format,
                                  maskPatern,
                                  version);
          
        
          BitMatrix bitmap = generateBitMatrix(qrcode);

          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          MatrixToImageWriter.writeToStream(bitmap,
                                          OUTPUT_IMAGE_FORMAT,
                                          bos);

          return Base64Util.encode(bos.toByteArray());
        }
        catch (Exception e)
        {
          Logger.log(e, 4);
        }
        
        // Any failure while encoding, drawing or writing falls back to returning the raw input
        // text. Callers therefore always get a string back, but must not assume it is Base64.
        return dataString;
    }

    private static QRCode generateQRCode(String dataString,
                                         String characterEncoding,
                                         String errorCorrectionLevel,
                                         String gs1Format,
                                         String maskPattern,
                                         String version) throws Exception
    {
        Map<EncodeHintType, Object> hintMap = new Hashtable<>();

        // Set character encoding, default is UTF8
        if (characterEncoding == null || characterEncoding.isEmpty())
        {
          hintMap.put(EncodeHintType.CHARACTER_SET, DEFAULT_CHARACTER_ENCODING);
        }
        else
        {
          hintMap.put(EncodeHintType.CHARACTER_SET, characterEncoding);
        }

        // Set error correction level, default is M
        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.M;

        if (errorCorrectionLevel != null && !errorCorrectionLevel.isEmpty())
        {
          try
          {
            // valueOf accepts only the exact enum constant names L, M, Q or H, and is
            // case-sensitive. Any other value is logged and the level stays at M.
            ecLevel = ErrorCorrectionLevel.valueOf(errorCorrectionLevel);
          }
          catch (IllegalArgumentException e)
          {
            Logger.log(e);
          }
        }

        // Set GS1 (FNC1) mode only when gs1Format is given
        if (gs1Format != null && !gs1Format.isEmpty())
        {
            // Boolean.valueOf yields true only for "true" in any letter case, so any other
            // non-empty text sets the hint to false.
            hintMap.put(EncodeHintType.GS1_FORMAT, Boolean.valueOf(gs1Format));
        }
        
        // Set maskPattern.
        // valid value from range 0 to 7.
        if (maskPattern != null && !maskPattern.isEmpty())
        {
          try 
          {
            // Out-of-range or non-numeric values are logged and no mask hint is set, which leaves
            // the choice of mask to the encoder.
            int ival = Integer.valueOf(maskPattern);
            if (ival >= 0 && ival < 8)
            {  
              hintMap.put(EncodeHintType.QR_MASK_PATTERN, ival);
            }
            else
              Logger.log("Invalid mask pattern: "+ ival, 5);
          } 
          catch (NumberFormatException e) 
          {
            Logger.log(e);
          }
        }
        
        // Set version
        if (version != null && !version.isEmpty())
        {
          try
          {
            // Only a parse failure is handled here. The parsed number is passed to the encoder
            // without a range check.
            hintMap.put(EncodeHintType.QR_VERSION, Integer.valueOf(version));
          }
          catch (NumberFormatException e) 
          {
            Logger.log(e);
          }
        }
        
        return Encoder.encode(dataString, ecLevel, hintMap);
    }

    private static BitMatrix generateBitMatrix(QRCode qrcode) throws Exception
    {
        ByteMatrix matrix = qrcode.getMatrix();
        final int sw = matrix.getWidth();    // source  width
        final int sh = matrix.getHeight();   // source  height
        // For a 21 by 21 module symbol: (21 + 4*2) * 4 = 116 pixels per side. The symbol starts at
        // pixel offset sob = 4*4 = 16.
        final int dw = (sw + (QUIET_ZONE_CELLS << 1)) * DOT_PER_CELL;    // destination  width
        final int dh = (sh + (QUIET_ZONE_CELLS << 1)) * DOT_PER_CELL;    // destination  height
        final int sob = DOT_PER_CELL * QUIET_ZONE_CELLS; // widthShadowOffset and heightShadowOffset

        BitMatrix bitmap = new BitMatrix(dw,dh);

        // Each source module becomes a 4 by 4 pixel square whose corner moves by DOT_PER_CELL per
        // module, starting after the quiet zone. Light modules and the border stay unset.
        for (int sy = 0, dy = sob; sy < sh; sy++, dy+=DOT_PER_CELL)
          for (int sx = 0, dx = sob; sx < sw; sx++, dx+=DOT_PER_CELL)
            if (matrix.get(sx, sy)==1) // when get returns 1 it is a black pixel
              bitmap.setRegion(dx, dy, DOT_PER_CELL, DOT_PER_CELL);

        return bitmap;
    }
}
