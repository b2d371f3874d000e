/*
 * Maps billing response codes to other integer codes; some inputs share a result, and any code not
 * listed falls back to 6.
 */
package dorvobex;

/**
 * Billing API error code converter.
 */
public class ErrorCodeConverter {
    public static int convert(int responseCode) {
        switch (responseCode) {
            case 0:
                return 0;
            case 1:
                return 12;
            case 8:
                return 101;
            case 9:
            case 1100:
                return 5;
            case 1103:
                return 106;
            case 1106:
            case 1119:
                return 103;
            case 5024:
                return 104;
            case 5025:
                return 105;
            // Any unmatched code lands here, so 5023 or a negative value returns 6.
            default:
                return 6;
        }
    }
}
