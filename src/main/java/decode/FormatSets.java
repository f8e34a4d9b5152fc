/*
 * Three shared EnumSets of formats. The decode thread merges all three into one reader hint, so a
 * format left out of all of them is never looked for.
 */
package decode;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * The formats the decoders look for, in three groups: linear codes, QR codes and the other
 * two-dimensional codes the app can make.
 */
public final class FormatSets {
    public static final Set<BarcodeFormat> oneDFormats = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    public static final Set<BarcodeFormat> qrFormats = EnumSet.of(BarcodeFormat.QR_CODE);
    /**
     * PDF_417 is a stacked code but is grouped here with the matrix codes.
     */
    public static final Set<BarcodeFormat> matrixFormats = EnumSet.of(BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.AZTEC, BarcodeFormat.PDF_417);
}
